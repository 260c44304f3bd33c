/*
 * Tests the menu screen, the dish search, the dish detail with its quantity buttons, and the
 * ingredient editor, each from a freshly started app. Some tests first change a dish in the
 * backend's data, such as a required choice or a minimum quantity, and then check how the screens
 * react. Prices are compared as the formatted text the screens show, so each expected value is a
 * sum of dish and ingredient prices times the quantity.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanbevo.citypizza.CityPizza.MainActivity;
import com.lanbevo.citypizza.CityPizza.R;

import org.junit.Test;

/** The menu, the search, the dish and its ingredients. */
public class MenuTest extends OrderingTest {

    @Test
    public void menuShowsSectionsDishesAndTheCartBar() {
        MainActivity ma = startApp();
        loginAs("mario.rossi@example.com", "prova123");
        OrderActivity menu = openMenu(ma, "DELIVERY", "Menu");
        LinearLayout sections = menu.findViewById(R.id.llSectionScroll);
        // The section bar draws each section name padded with two spaces on each side, one per
        // line.
        assertEquals("  Pizze  \n  Fritti  \n  Bibite  \n", textOf(sections));
        AbsListView grid = menu.findViewById(R.id.listPietanze);
        // Tapping the third section moves the grid's selection to the first dish of that section.
        sections.getChildAt(2).performClick();
        assertEquals(4, grid.getSelectedItemPosition()); // Bibite starts at the fifth dish
        // The grid holds all six dishes of the three sections, not just the selected one.
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(textOf(row(grid, 1)).contains("Diavola"));
        assertTrue(textOf(row(grid, 1)).contains("7.50 €"));
        // The cart bar stays hidden while the cart is empty.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.viewCart).getVisibility());

        addDish(menu, "Diavola", 2);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.viewCart).getVisibility());
        // Two Diavola at 7.50 each make 15.00 before the credit.
        assertEquals("2", text(menu, R.id.txtQuantCart));
        assertEquals("10.00 €", text(menu, R.id.txtPrice)); // less the user's 5.00 credit (getUser)
        // The row of a dish already in the cart also shows its quantity.
        assertTrue(textOf(row(grid, 1)).contains("Diavola x 2"));
    }

    @Test
    public void searchFindsTheTypedDishAndOpensIt() {
        OrderActivity menu = openMenu(startApp(), "TAKEAWAY", "Menu");
        addDish(menu, "Margherita", 1);
        menu.findViewById(R.id.imgSearch).performClick();
        CercaPietanzaActivity search = next(menu, CercaPietanzaActivity.class);
        // The search screen first loads all six dishes, before any text is typed.
        waitFor(() -> search.pietanze.size() == 6);

        ((EditText) search.findViewById(R.id.edtSearch)).setText("salame");
        search.findViewById(R.id.bttSearch).performClick();
        // Searching salame leaves one dish, and the match need not be in the title, since the row
        // found is Diavola.
        waitFor(() -> search.pietanze.size() == 1);
        AbsListView list = search.findViewById(R.id.listPietanze);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, "Diavola");
        PietanzaDetailActivity detail = next(search, PietanzaDetailActivity.class);
        assertEquals("Diavola", text(detail, R.id.txtTitle));
        detail.findViewById(R.id.bttAddToOrder).performClick();
        returnTo(search);
        // The search screen's cart bar also counts the Margherita added earlier: 6.50 plus 7.50
        // makes 14.00.
        assertEquals("14.00 €", text(search, R.id.txtPrice)); // its cart bar
    }

    @Test
    public void dishQuantityMovesThePriceAndRequiredChoicesOpenTheEditor() throws Exception {
        synchronized (backend) {
            // The first dish, Margherita, gets one required choice, so adding it opens the
            // ingredient editor instead of adding it at once.
            backend.data.getJSONArray("pietanze").getJSONObject(0).put("NumVarObbligo", "1");
        }
        OrderActivity menu = openMenu(startApp(), "DELIVERY", "Menu");
        tapRow(menu.findViewById(R.id.listPietanze), "Margherita");
        PietanzaDetailActivity detail = next(menu, PietanzaDetailActivity.class);
        assertEquals("1", text(detail, R.id.txtQuant));
        assertEquals("6.50 €", text(detail, R.id.txtPrice));
        // This button raises the quantity: two taps from 1 give 3, and 3 × 6.50 gives 19.50. The
        // bttMinus2 button then lowers it to 2 and 13.00.
        detail.findViewById(R.id.bttMinus).performClick();
        detail.findViewById(R.id.bttMinus).performClick();
        assertEquals("3", text(detail, R.id.txtQuant));
        assertEquals("19.50 €", text(detail, R.id.txtPrice));
        detail.findViewById(R.id.bttMinus2).performClick();
        assertEquals("2", text(detail, R.id.txtQuant));
        assertEquals("13.00 €", text(detail, R.id.txtPrice));

        // Because of the required choice, this tap only opens the editor; nothing reaches the cart
        // yet.
        detail.findViewById(R.id.bttAddToOrder).performClick();
        ModificaIngredientiActivity editor = next(detail, ModificaIngredientiActivity.class);
        waitFor(() -> editor.ingredienti.size() > 0);
        AbsListView list = editor.findViewById(R.id.listFilter);
        row(list, find(list, "Olive")).performClick();
        editor.findViewById(R.id.bttCompletato).performClick();
        returnTo(detail);
        // Olive adds 0.50 to each dish: 2 × (6.50 + 0.50) = 14.00.
        assertEquals("14.00 €", text(detail, R.id.txtPrice));
        detail.findViewById(R.id.bttAddToOrder).performClick();
        assertTrue(detail.isFinishing());
        returnTo(menu);
        assertEquals("2", text(menu, R.id.txtQuantCart)); // added once, after the choice
        assertEquals("14.00 €", text(menu, R.id.txtPrice));
    }

    @Test
    public void aDishIsAddedAtTheMinimumItShows() throws Exception {
        synchronized (backend) {
            // The second dish, Diavola, gets a minimum orderable quantity of 2.
            backend.data.getJSONArray("pietanze").getJSONObject(1).put("MinOrdinabile", "2");
        }
        OrderActivity menu = openMenu(startApp(), "TAKEAWAY", "Menu");
        PietanzaDetailActivity detail = addDish(menu, "Diavola", 1);
        // With quantity 1, addDish taps no button, so the 2 shown comes from the minimum, and that
        // quantity is what reaches the cart.
        assertEquals("2", text(detail, R.id.txtQuant));
        assertEquals("2", text(menu, R.id.txtQuantCart));
    }

    @Test
    public void ingredientsRemoveBaseAddExtrasUpToTheLimitAndOneExclusive() {
        OrderActivity menu = openMenu(startApp(), "DELIVERY", "Menu");
        tapRow(menu.findViewById(R.id.listPietanze), "Margherita");
        PietanzaDetailActivity detail = next(menu, PietanzaDetailActivity.class);
        detail.findViewById(R.id.bttModificaIngredienti).performClick();
        ModificaIngredientiActivity editor = next(detail, ModificaIngredientiActivity.class);
        // Once loaded, the editor lists eight ingredients for Margherita.
        waitFor(() -> editor.ingredienti.size() == 8);
        AbsListView list = editor.findViewById(R.id.listFilter);
        assertTrue(textOf(row(list, find(list, "Olive"))).contains("Olive ( +0.50 € )"));

        // Basilico is removed and the two toppings are added. The second dough replaces the first,
        // as the summary below shows.
        for (String name : new String[]{"Basilico", "Mozzarella di bufala", "Salame piccante", "Impasto integrale", "Impasto senza glutine"}) {
            row(list, find(list, name)).performClick();
        }
        row(list, find(list, "Olive")).performClick();
        // Olive would be a third extra, over the limit of two, so the editor refuses it with a
        // dialog and leaves it out of the price.
        assertTrue(textOf(dialog().getCustomView()).contains("Puoi aggiungere al massimo 2 ingredienti"));
        editor.findViewById(R.id.bttCompletato).performClick();

        returnTo(detail);
        // The summary marks the removed ingredient with -, the chosen exclusive one with • and the
        // extras with +; whitespace is collapsed before comparing.
        assertEquals("- Basilico • Impasto senza glutine + Mozzarella di bufala + Salame piccante",
                text(detail, R.id.txtVariazioni).replaceAll("\\s+", " ").trim());
        assertEquals("11.00 €", text(detail, R.id.txtPrice)); // 6.50 + 1.50 + 1.00 + 2.00
    }
}

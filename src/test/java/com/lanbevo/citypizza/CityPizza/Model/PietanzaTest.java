/*
 * Loads one dish from a JSON row shaped like the menu data and attaches two copies of a 0.50 extra
 * to check getTotalPrice. The dish costs 5.00, has a 1.00 PriceFirstAdd and MinOrdinabile 2. The
 * asserts show the total is (base + surcharge + extras) × quantity, with a fresh dish counting its
 * minimum quantity. PrezzoFisso is filled into the template, so the same dish can be tried with
 * the fixed price off and on.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dish price rule that the dish and cart screens show: base, first-add surcharge, variations, quantity. */
@RunWith(RobolectricTestRunner.class)
public class PietanzaTest {

    /**
     * The %s is the only format slot and takes PrezzoFisso. The IMGCOVER value "pizza.png|x" is
     * loaded as the image "pizza.png", as the first test asserts.
     */
    private static final String DISH = "[{\"IDResource\":\"12\",\"Title\":\"Margherita\",\"Price\":\"5.00\",\"IDService\":\"1\","
            + "\"Ingredienti\":\"Pomodoro\",\"Summary\":\"\",\"ServiceName\":\"Pizze\",\"PriceFirstAdd\":\"1.00\",\"FullPrice\":\"0\","
            + "\"ServiceType\":\"F\",\"PrezzoFisso\":\"%s\",\"Popolare\":\"\",\"NumVarAmmesse\":\"3\",\"PrioritaDesc\":\"0\",\"NumVarObbligo\":\"0\","
            + "\"MinOrdinabile\":\"2\",\"MaxOrdinabile\":\"10\",\"UnitMisQta\":\"N\",\"UnitMisPrezzo\":\"N\",\"UnitMisMoltiplica\":\"1\","
            + "\"UnitMisStep\":\"1\",\"Content\":[{\"Type\":\"IMGCOVER\",\"Value\":\"pizza.png|x\"}],\"RichiedePesata\":\"0\"}]";

    private static final String EXTRA = "[{\"Name\":\"Bufala\",\"Description\":\"\",\"IDIngrediente\":\"7\",\"Active\":\"0\",\"Prezzo\":\"0.50\","
            + "\"IDTipoIngrediente\":\"2\",\"TipoIngrediente\":\"Extra\",\"Molteplicita\":\"N\"}]";

    /**
     * Each extra is a separate Ingrediente loaded from row 0 of EXTRA, so the variation count is 2
     * and each adds its 0.50.
     */
    private Pietanza dishWithTwoExtras(String prezzoFisso) throws Exception {
        Pietanza p = new Pietanza();
        p.loadData(new JSONArray(String.format(DISH, prezzoFisso)), 0);
        for (int i = 0; i < 2; i++) {
            Ingrediente extra = new Ingrediente();
            extra.loadData(new JSONArray(EXTRA), 0);
            p.variazioni.add(extra);
        }
        return p;
    }

    @Test
    public void priceAddsSurchargeAndExtrasTimesMinimumQuantity() throws Exception {
        Pietanza p = dishWithTwoExtras("0");
        assertEquals("pizza.png", p.img);
        assertEquals(2, p.getVariazioniCount());
        // Quantity is not set, so MinOrdinabile 2 applies: (5 + 1 + 0.5 + 0.5) × 2 = 14.00.
        assertEquals((5 + 1 + 0.5 + 0.5) * 2, p.getTotalPrice(), 0.001);
        p.quantita = 3;
        // Once quantita is 3 it replaces the minimum: 7.00 × 3 = 21.00.
        assertEquals((5 + 1 + 0.5 + 0.5) * 3, p.getTotalPrice(), 0.001);
    }

    @Test
    public void fixedPriceIgnoresExtrasButKeepsSurcharge() throws Exception {
        Pietanza p = dishWithTwoExtras("1");
        // With PrezzoFisso "1" the extras add nothing, but the surcharge still does: (5 + 1) × 2 =
        // 12.00.
        assertEquals((5 + 1) * 2, p.getTotalPrice(), 0.001);
    }
}

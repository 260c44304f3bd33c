/*
 * Builds one list row per cart entry, putting the quantity, the dish name and its changes into an
 * HTML string that the title view renders with Html.fromHtml. Entries whose feb is "C" or "B" swap
 * the quantity prefix for other text and hide the trash icon. A "B" row shows the logged user's
 * credit against the order total, both read from Utility.mem(). A new row view is inflated on
 * every call, and hideDelete hides the trash icon on all rows.
 */
package com.lanbevo.citypizza.CityPizza.Carrello;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class CartAdapter extends ArrayAdapter<Pietanza> {
    int crtLayout;
    private List<Pietanza> items;
    private Context context;
    private int wCol;
    /**
     * When true, every row's trash icon is made invisible, on top of the per-row hiding for "C"
     * and "B" entries.
     */
    private Boolean hideDelete;

    public CartAdapter(Context context, List<Pietanza> items, int wCol, int crtLayout, Boolean hideDelete) {
        super(context,crtLayout, items);
        this.crtLayout = crtLayout;
        this.items = items;
        this.context = context;
        this.wCol = wCol;
        this.hideDelete = hideDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(crtLayout, parent, false);

        Pietanza  pietanza = items.get(position);

        Custom custom = new Custom();

        TextView txtCartItem = (TextView)rowView.findViewById(R.id.txtItemTitle);
        // Accumulated HTML for the title; each branch leaves a "<small>" tag open so the detail
        // lines that follow render small until the closing tag is appended.
        String testOut = "";
        // "N" or no unit marks a plain count, shown as "2x"; any other unit is glued to the
        // quantity, so 500 with "g" shows as "500g x".
        if(pietanza.UnitMisQta == null || pietanza.UnitMisQta.equals("N")){
            testOut = "<b><font color='#850002'>" + pietanza.quantita+ "x" + "</font></b> " + pietanza.value + "<small>";
        }else{
            testOut = "<b><font color='#850002'>" + pietanza.quantita+pietanza.UnitMisQta + " x" + "</font></b> " + pietanza.value+ "<small>";
        }


        TextView txtPriceTitle = (TextView)rowView.findViewById(R.id.txtPriceTitle);
        ImageView imgTrash = (ImageView)rowView.findViewById(R.id.imgTrash);


        // The price is set here first so the "B" branch can replace it and the weighing asterisk
        // can extend whatever text ends up shown.
        txtPriceTitle.setText(Utility.getPriceFormat(pietanza.getTotalPrice()));


        //E CUPON IN CARRELLO
        if(pietanza.feb != null && pietanza.feb.equals("C")){
            // Coupon rows drop the quantity prefix and keep only the name, with the price in red
            // and no delete icon.
            testOut = "<b><font color='#850002'> </font></b> " + pietanza.value+ "<small>";
            txtPriceTitle.setTextColor(Color.parseColor("#d90000"));
            imgTrash.setVisibility(View.INVISIBLE);
        }


        // For a credit row, the remaining credit is the credit minus the order total, floored at
        // zero. For example, credit 10 and total 25 give 0, and the price shows -10. Credit 30 and
        // total 25 give 5, and the price shows -25.
        if(pietanza.feb != null && pietanza.feb.equals("B")){

            Double creditoUtente = Utility.mem().getUserLogged(Utility.mem().ma).credito;
            Double rimanente = null;
            if(Utility.mem().ordine.calcolaPrice(true,false) > creditoUtente){
                rimanente = 0.0;
            }else{
                rimanente = creditoUtente - Utility.mem().ordine.calcolaPrice(true,false);
            }

            testOut = "<b><font color='#850002'> </font></b> " + Utility.mem().getLbl("CREDITOUTENTE") + "<br/><small>" + Utility.mem().getLbl("RESIDUO") +": "+ Utility.getPriceFormat(rimanente) ;

            txtPriceTitle.setTextColor(Color.parseColor("#d90000"));
            txtCartItem.setTextColor(Color.parseColor(Utility.mem().ColorTabBar));
            imgTrash.setVisibility(View.INVISIBLE);
            // rimanente unboxes for this comparison. It is zero both when the total exceeds the
            // credit and when the two are equal, and in both cases the full credit is shown as the
            // deduction.
            if(rimanente == 0){
                txtPriceTitle.setText("-" + Utility.getPriceFormat(Utility.mem().getUserLogged(Utility.mem().ma).credito));

            }else {
                txtPriceTitle.setText("-" + Utility.getPriceFormat(Utility.mem().ordine.calcolaPrice(true, false)));
            }
        }

        if(pietanza.variazioneEsclusiva != null){
            testOut += "<br/>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#00911f'> • " + pietanza.variazioneEsclusiva.nome + " (+ "+ Utility.getPriceFormat(pietanza.variazioneEsclusiva.prezzo)+")</font>";
        }


        // Each removed ingredient becomes a red "-" line and each added variation a green "+" line
        // with its price. Both lists must be non-null.
        for(int i=0;i<pietanza.ingDaTogliere.size();i++){
            testOut += "<br/>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#910007'> - " + pietanza.ingDaTogliere.get(i).nome + "</font>";
        }


        for(int i=0;i<pietanza.variazioni.size();i++){

            testOut += "<br/>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#00911f'> + " + pietanza.variazioni.get(i).nome + " (+ "+ Utility.getPriceFormat(pietanza.variazioni.get(i).prezzo)+")</font>";
        }

        testOut += "</small>";

        // A RichiedePesata of "1" appends an asterisk to the displayed price, including the
        // overridden price of a "B" row.
        if(pietanza.RichiedePesata != null && pietanza.RichiedePesata.equals("1")){
            txtPriceTitle.setText(txtPriceTitle.getText() + "*");
        }

        // Html.fromHtml turns the tags into styled text; the colour set above for "B" rows applies
        // only where the HTML sets no font colour.
        txtCartItem.setText(Html.fromHtml(testOut));

        if(hideDelete){
            imgTrash.setVisibility(View.INVISIBLE);
        }

        custom.setFontText(txtCartItem,true,20);
        custom.setFontText(txtPriceTitle,false,18);

        return rowView;
    }
}

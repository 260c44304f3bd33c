/*
 * Turns each reservation into one list row, with the day and time on two lines, the translated
 * status on a coloured background, and the party size with its label and the booker's name.
 * getView inflates a new row on each call and fills it from the item at that position in the list
 * passed to the constructor. It applies fonts through Custom.
 */
package com.lanbevo.citypizza.CityPizza.ui.Ordini;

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
import com.lanbevo.citypizza.CityPizza.Model.Prenotazione;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class PrenotazioniAdapter extends ArrayAdapter<Prenotazione> {
    /**
     * Stored from the constructor but never read in this adapter.
     */
    private int wCol;
    /**
     * Layout resource inflated for every row; it must contain txtDataOra, txtStatus, txtAddress,
     * imgPaypal and txtPrice.
     */
    int crtLayout;
    private List<Prenotazione> items;
    private Context context;
    public PrenotazioniAdapter(Context context,  List<Prenotazione> items,  int wColumn, int resourceId) {
        super(context, resourceId, items);
        crtLayout = resourceId;
        this.items = items;
        this.context = context;
        wCol = wColumn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(crtLayout, parent, false);
        Prenotazione prenotazione = items.get(position);
        final TextView txtDataOra = (TextView) mView.findViewById(R.id.txtDataOra);
        // The "<br>" becomes a line break once passed through Html.fromHtml, so the day sits above
        // the time; any markup in either field is rendered too.
        String data = prenotazione.giorno+"<br>"+prenotazione.orario;
        txtDataOra.setText(Html.fromHtml(data));

        final TextView txtStatus =  (TextView) mView.findViewById(R.id.txtStatus);
        final TextView txtAddress =  (TextView) mView.findViewById(R.id.txtAddress);
        txtStatus.setText(Utility.mem().getLbl(prenotazione.status));
        // For example, 4 people for Rossi gives "4 " + the PERSONE label + " - Rossi".
        String dett = prenotazione.persone+" "+ Utility.mem().getLbl("PERSONE")+" - "+prenotazione.nome;

        txtAddress.setText(dett);
        final ImageView imgPayPal =  (ImageView) mView.findViewById(R.id.imgPaypal);
        // INVISIBLE rather than GONE, so the PayPal icon and the price keep their space in the
        // row.
        imgPayPal.setVisibility(View.INVISIBLE);
        final TextView txtPrice =  (TextView) mView.findViewById(R.id.txtPrice);
        txtPrice.setVisibility(View.INVISIBLE);
        // Only the exact status "ANNULLATA" gets a red background; every other status uses the
        // pricecolor resource.
        if (!prenotazione.status.equals("ANNULLATA"))
        {
            txtStatus.setBackgroundColor(getContext().getResources().getColor(R.color.pricecolor));
        }
        else
        {
            txtStatus.setBackgroundColor(Color.parseColor("#FF0000")) ;
        }
        Custom cst = new Custom();
        cst.setFontText(txtDataOra, true, 18);
        cst.setFontText(txtAddress, false,  18);
        cst.setFontTextLeaveColor(txtStatus, false, 18);

        return mView;
    }



}

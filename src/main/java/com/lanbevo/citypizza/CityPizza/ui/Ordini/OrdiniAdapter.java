/*
 * Renders each Ordine as a list row showing the date/time, the address or payment name, the
 * formatted total, a PayPal icon, and a status cell. The status cell's text and background come
 * from the order status and then from the payment state. The status text is built in two passes:
 * first a label for status codes "1" to "5", then a suffix for PayPal, Stripe or payment id "2".
 * Each row calls equals or toUpperCase on payType, status, pagato and pagatoStatus, so these must
 * be non-null for every order.
 */
package com.lanbevo.citypizza.CityPizza.ui.Ordini;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Ordine;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class OrdiniAdapter extends ArrayAdapter<Ordine> {

    private Context context;
    private List<Ordine> items;
    private int wCol;
    int crtLayout;

    private CheckedTextView lastChecked;

    public OrdiniAdapter(Context context, List<Ordine> items, int w, int layout) {
        super(context, layout, items);
        this.crtLayout = layout;
        this.items = items;
        this.context = context;
        this.wCol = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated for each position.
        View v = inflater.inflate(crtLayout, parent, false);

        Ordine o = items.get(position);

        TextView txt = (TextView) v.findViewById(R.id.txtDataOra);
        txt.setText(o.dataora);

        txt = (TextView) v.findViewById(R.id.txtAddress);
        // For payment id "3", the row shows the payment name instead of the address and colours
        // the status cell darkGray. That background stays only if none of the status or payment
        // branches below sets another one.
        if (o.payType.id.equals("3")) {
            txt.setText(o.payType.nome);
            ((TextView) v.findViewById(R.id.txtStatus)).setBackgroundColor(getContext().getResources().getColor(R.color.darkGray));
        } else {
            txt.setText(o.address);
        }

        txt = (TextView) v.findViewById(R.id.txtPrice);
        txt.setText(Utility.getPriceFormat(o.total));

        ImageView img = v.findViewById(R.id.imgPaypal);
        // The match on the payment name ignores case; for example, "PayPal Express" shows the
        // icon. INVISIBLE keeps the icon's space in the layout.
        if (o.payType.nome.toUpperCase().contains("PAYPAL")) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.INVISIBLE);
        }

        txt = (TextView) v.findViewById(R.id.txtStatus);
        // A status outside "1" to "5" leaves the status text as the layout's default, and no
        // background is set here.
        if (o.status.equals("1")) {
            txt.setText(Utility.mem().getLbl("Ordine ricevuto"));
            txt.setBackgroundColor(getContext().getResources().getColor(R.color.pricecolor));
        } else if (o.status.equals("2")) {
            txt.setText(Utility.mem().getLbl("In lavorazione"));
            txt.setBackgroundColor(Color.parseColor("#038cfc"));
        } else if (o.status.equals("3")) {
            txt.setText(Utility.mem().getLbl("In arrivo"));
            txt.setBackgroundColor(Color.parseColor("#fcad03"));
        } else if (o.status.equals("4")) {
            txt.setText(Utility.mem().getLbl("Consegnato"));
            txt.setBackgroundColor(getContext().getResources().getColor(R.color.darkGray));
        } else if (o.status.equals("5")) {
            txt.setText(Utility.mem().getLbl("Annullato"));
            txt.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
        }

        // The payment suffix is appended to the status text set above, and the background is
        // replaced. For example, status "2" with PayPal and pagato "1" gives the "In lavorazione"
        // label, then " - ", then the "PAGATO" label.
        if (o.payType.nome.toUpperCase().contains("PAYPAL")) {
            // A cancelled order (status "5") never shows as paid; it falls through to the
            // in-verification or unpaid wording even when pagato is "1".
            if (o.pagato.equals("1")  && !o.status.equals("5")) {
                txt.setText(txt.getText().toString() + " - " + Utility.mem().getLbl("PAGATO"));
                txt.setBackgroundColor(Color.parseColor("#25B000"));
            } else {
                if (o.pagatoStatus.equals("IN VERIFICA")) {
                    txt.setText(txt.getText().toString() + " - " + Utility.mem().getLbl("In Verifica"));
                    txt.setBackgroundColor(Color.parseColor("#d47f00"));
                } else {
                    txt.setText(txt.getText().toString() + " - " + Utility.mem().getLbl("NON PAGATO"));
                    txt.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
            }
        } else if (o.payType.nome.toUpperCase().contains("STRIPE")) {
            if (o.pagato.equals("1")  && !o.status.equals("5")) {
                txt.setText(txt.getText().toString() + " - " + Utility.mem().getLbl("PAGATO"));
                txt.setBackgroundColor(Color.parseColor("#25B000"));
            } else {
                if (o.pagatoStatus.equals("IN VERIFICA")) {
                    txt.setText(txt.getText().toString() + " - " + Utility.mem().getLbl("In Verifica"));
                    txt.setBackgroundColor(Color.parseColor("#d47f00"));
                } else {
                    txt.setText(txt.getText().toString() + " - " + Utility.mem().getLbl("NON PAGATO"));
                    txt.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
            }
        } else if (o.payType.id.equals("2")) {
            txt.setText(txt.getText().toString() + " - " + Utility.mem().getLbl("Paga alla consegna"));
            txt.setBackgroundColor(Color.parseColor("#038cfc"));

        }

        Custom t = new Custom();
        t.setFontText((TextView) v.findViewById(R.id.txtDataOra), true,18);
        t.setFontText((TextView) v.findViewById(R.id.txtAddress), false,18);
        t.setFontTextLeaveColor((TextView) v.findViewById(R.id.txtStatus), false,18);
        t.setFontTextLeaveColor((TextView) v.findViewById(R.id.txtPrice), false,20);

        return v;

    }
}

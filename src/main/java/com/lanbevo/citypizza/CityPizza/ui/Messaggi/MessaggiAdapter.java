/*
 * Turns each Messaggio in the backing list into a list row built from the layout id given to the
 * constructor. It fills in the date/time, title and description, then applies Custom's fonts at
 * fixed sizes.
 */
package com.lanbevo.citypizza.CityPizza.ui.Messaggi;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Messaggio;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class MessaggiAdapter extends ArrayAdapter<Messaggio> {

    private Context context;
    private List<Messaggio> items;
    private int wCol;
    int crtLayout;

    private CheckedTextView lastChecked;

    public MessaggiAdapter(Context context, List<Messaggio> items, int w, int layout) {
        super(context, layout, items);
        this.crtLayout = layout;
        this.items = items;
        this.context = context;
        this.wCol = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call. It is attached to parent only for layout
        // parameters, so no state carries over between rows.
        View v = inflater.inflate(crtLayout, parent, false);

        Messaggio o = items.get(position);
        // A null entry still yields a row, left with whatever the layout defines.
        if (o != null) {
            TextView txt = (TextView) v.findViewById(R.id.txtDataOra);
            txt.setText(o.dataora);
            txt = (TextView) v.findViewById(R.id.txtTitle);
            // The stored title is used as a label key and resolved through getLbl, so the row
            // shows the looked-up text rather than the raw title.
            txt.setText(Utility.mem().getLbl(o.title));
            Log.i("GINGU", o.title);
            txt = (TextView) v.findViewById(R.id.txtDescr);
            txt.setText(o.description);

            Custom t = new Custom();
            t.setFontText((TextView) v.findViewById(R.id.txtTitle),true,18);
            t.setFontText((TextView) v.findViewById(R.id.txtDescr),false,16);
            t.setFontText((TextView) v.findViewById(R.id.txtDataOra),false,14);



        }

        return v;

    }
}

/*
 * Shows a list of PrenotazioneItem entries as rows inflated from the layout passed to the
 * constructor, writing each item's id in black when its abilitato flag is true and struck through
 * in red when it is false.
 */
package com.lanbevo.citypizza.CityPizza.PrenotaTavolo;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.PrenotazioneItem;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class TestoPrenoAdapter extends ArrayAdapter<PrenotazioneItem> {

    /**
     * Layout resource inflated for every row; the same id is handed to the ArrayAdapter
     * superclass.
     */
    int crtLayout;
    /**
     * The list given to the superclass; getView reads rows from it by position.
     */
    private List<PrenotazioneItem> items;
    private Context context;
    private CheckedTextView lastChecked;
    private int wCol;

    public TestoPrenoAdapter(Context context, List<PrenotazioneItem> objects, int wCol, int crtLayout) {
        super(context, crtLayout, objects);
        this.crtLayout = crtLayout;
        this.items = objects;
        this.context = context;
        this.wCol = wCol;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so text, font and
        // colour are set from scratch each time.
        v = vi.inflate(crtLayout, parent, false);

        PrenotazioneItem i = items.get(position);
        Custom cst = new Custom();

        TextView id = (TextView) v.findViewById(R.id.txtItem);
        //Modifica font Text
        cst.setFontText(id, false, 18);
        if (i.abilitato) {
            id.setText(i.id);
            id.setTextColor(Color.parseColor("#000000"));
        } else {
            // Html.fromHtml turns the strike tag into a strikethrough span around the id.
            id.setText(Html.fromHtml("<strike>" + i.id + "</strike>"));
            id.setTextColor(Color.parseColor("#FF0000"));
        }

        return v;
    }


}

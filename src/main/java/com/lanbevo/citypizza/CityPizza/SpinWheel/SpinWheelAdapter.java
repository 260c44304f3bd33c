/*
 * Turns a list of prizes into ListView rows. Each call to getView inflates the given layout, picks
 * an icon by the prize's symbol and sets the title in a custom font. For the eight known symbols,
 * a bundled drawable is shown first, then Picasso loads folder/SYMBOL.png from the server into the
 * same ImageView.
 */
package com.lanbevo.citypizza.CityPizza.SpinWheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Premio;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpinWheelAdapter extends ArrayAdapter<Premio> {

    /**
     * Layout resource inflated for every row. It is the same id handed to the ArrayAdapter
     * superclass.
     */
    int crtLayout;
    /**
     * The list passed in by the caller; getView reads prizes from it by position.
     */
    private List<Premio> items;
    private Context context;
    /**
     * Column value given by the caller; SpinWheelActivity passes 100.
     */
    private int wCol;
    private CheckedTextView lastChecked;



    public SpinWheelAdapter(Context context, List<Premio> items, int col, int textViewResourceId) {
        super(context, textViewResourceId, items);
        this.crtLayout=textViewResourceId;
        this.items = items;
        this.context = context;
        this.wCol = col;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View row = layoutInflater.inflate(crtLayout, parent, false);
        Custom cs = new Custom();
        Premio premio = items.get(position);

        ImageView imgIcon = (ImageView) row.findViewById(R.id.imgIcon);

        String folder =  Utility.mem().baseURL +  Utility.mem().ma.getResources().getString(R.string.folder)+"/";
        // The eight symbols match the wheel slots built in SpinWheelActivity. FARFALLA uses the
        // farfallina drawable and QUADRI the quadrifoglio drawable. Any other symbol keeps
        // whatever icon the layout defines.
        if (premio.symbol.equals("STELLA")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.stella));
            Picasso.get().load(   folder+"STELLA.png").into(imgIcon);
        } else if (premio.symbol.equals("ARCOBALENO")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.arcobaleno));
            Picasso.get().load(   folder+"ARCOBALENO.png").into(imgIcon);
        } else if (premio.symbol.equals("CUPCAKE")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.cupcake));
            Picasso.get().load(   folder+"CUPCAKE.png").into(imgIcon);
        } else if (premio.symbol.equals("PALLONCINI")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.palloncini));
            Picasso.get().load(   folder+"PALLONCINI.png").into(imgIcon);
        } else if (premio.symbol.equals("SMILE")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.smile));
            Picasso.get().load(   folder+"SMILE.png").into(imgIcon);
        } else if (premio.symbol.equals("FIORELLINO")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.fiorellino));
            Picasso.get().load(   folder+"FIORELLINO.png").into(imgIcon);
        } else if (premio.symbol.equals("FARFALLA")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.farfallina));
            Picasso.get().load(   folder+"FARFALLA.png").into(imgIcon);
        } else if (premio.symbol.equals("QUADRI")) {
            imgIcon.setImageDrawable(getContext().getResources().getDrawable( R.drawable.quadrifoglio));
            Picasso.get().load(   folder+"QUADRI.png").into(imgIcon);
        }



        TextView txTitle = (TextView) row.findViewById(R.id.txTitlePremio);
        // The title comes from the server data parsed by Premio.loadData.
        txTitle.setText(premio.title);
        cs.setFontText(txTitle, false,20);



        return row;
    }
}

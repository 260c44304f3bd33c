/*
 * Draws each filter row and turns taps into selections kept in Utility.mem().ma. A sort entry sets
 * the single typeOrder id, while a location tag is added to or removed from the filtriAgg list. A
 * header with the type's label appears only on the first row of each run of equal types. Rows are
 * re-inflated on every getView call, so each row rebuilds its checked look from that shared state.
 * Each item's el points at the newest view built for it, which the click handler uses to uncheck
 * the other sort rows.
 */
package com.lanbevo.citypizza.CityPizza.Aggregatore.Lista;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.FilterItem;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class FiltriAggAdapter extends ArrayAdapter<FilterItem> {

    private FilterAggActivity act;
    private List<FilterItem> items;
    private Context context;
    private int wCol;
    int crtLayout;

    public FiltriAggAdapter(Context context, List<FilterItem> categories, int w, int lay, FilterAggActivity fact) {
        super(context, lay, categories);
        crtLayout = lay;
        items = categories;
        this.context = context;
        wCol = w;
        act = fact;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a fresh row with no leftover check state.
        View rowView = inflater.inflate(this.crtLayout, parent, false);
        FilterItem fitem = items.get(position);

        TextView ingredientHeader = (TextView) rowView.findViewById(R.id.txtNomeSezione);
        CheckedTextView ingredientNome = (CheckedTextView) rowView.findViewById(R.id.txtNomeIngrediente);

        // The position tag tells the shared click handler which item the row belongs to; it is
        // read back with parseInt.
        rowView.setTag(position);

        fitem.el = ingredientNome;

        Custom custom = new Custom();

        // Traced: for random, distance and tag A, the header shows on rows 0 and 2 at a height of
        // 75 pixels. Row 1 sets it to height 0, so no gap appears.
        if (position == 0 || !items.get(position - 1).type.equals(fitem.type)) {
            ViewGroup.LayoutParams params = ingredientHeader.getLayoutParams();
            params.height = 75;
            ingredientHeader.setLayoutParams(params);
            ingredientHeader.setText(custom.getCustomFont(Utility.mem().getLbl(fitem.type), true));
        } else {
            ViewGroup.LayoutParams params = ingredientHeader.getLayoutParams();
            params.height = 0;
            ingredientHeader.setLayoutParams(params);
        }



        Log.i("GINGU", fitem.value);
        ingredientNome.setText(custom.getCustomFont(fitem.value, true));


        rowView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckedTextView cheked = (CheckedTextView) v.findViewById(R.id.txtNomeIngrediente);
                        int posClicked = Integer.parseInt(v.getTag().toString());
                        FilterItem fstatus = items.get(posClicked);

                        // Se è ordinamento lo devo togliere (no multi sel)
                        if (fstatus.type.equals("ORDINAPER")) {
                            // Trovo e spengo
                            for (int ip = 0; ip < items.size(); ip++) {
                                if (items.get(ip).type.equals("ORDINAPER")) {
                                    if (items.get(ip).el != null) {
                                        setActiveOrNot(items.get(ip).el, false);
                                        Utility.mem().ma.typeOrder = "";
                                    }


                                }
                            }
                        }
                        // When the tapped row is its item's current el, the sort loop above has
                        // already unchecked it, so a sort tap reaches the else branch and ends
                        // selected. Example: with distance active, tapping random clears both and
                        // sets typeOrder to random; tapping random again selects it again.
                        if (cheked.isChecked()) {
                            cheked.setChecked(false);
                            setActiveOrNot(cheked, false);
                            // Lo elimino
                            if (fstatus.type.equals("ORDINAPER")) { // Se era ordinamento
                                Utility.mem().ma.typeOrder = "";
                            } else if (fstatus.type.equals("SELEZIONATIPO")) { // Se era tagslocation
                                List<FilterItem> tagsL = Utility.mem().ma.filtriAgg;
                                for (int il = 0; il < tagsL.size(); il++) {
                                    // Tags are matched by id, the same key getView uses to restore
                                    // checks.
                                    if (tagsL.get(il).id.equals(fstatus.id)) {
                                        Utility.mem().ma.filtriAgg.remove(tagsL.get(il));
                                    }
                                }
                            }
                        } else {
                            cheked.setChecked(true);
                            setActiveOrNot(cheked, true);
                            if (fstatus.type.equals("ORDINAPER")) {
                                Utility.mem().ma.typeOrder = fstatus.id;
                            } else if (fstatus.type.equals("SELEZIONATIPO")) { // Se era tagslocation
                                Utility.mem().ma.filtriAgg.add(fstatus);
                            }
                        }



                    }
                });
        // Restores the look from shared state. A sort row is checked only when its id equals
        // typeOrder, and a tag row when any filtriAgg entry has its id. Rows of other types stay
        // unchecked.
        if (fitem.type.equals("ORDINAPER") && fitem.id.equals(Utility.mem().ma.typeOrder)) {
            setActiveOrNot(ingredientNome, true);
        } else if (fitem.type.equals("SELEZIONATIPO")) { // Se era tagslocation
            for (int il = 0; il < Utility.mem().ma.filtriAgg.size(); il++) {
              if (fitem.id.equals(Utility.mem().ma.filtriAgg.get(il).id)) {
                    setActiveOrNot(ingredientNome, true);
                }
            }
        }



        return rowView;
    }

    /**
     * Sets both the checked state and the look. Active rows get the cart color and the ingsel
     * mark, tinted and shrunk by resize. Inactive rows lose the mark and return to the text color.
     */
    private void setActiveOrNot(CheckedTextView ist, Boolean active) {
        if (active) {
            ist.setChecked(true);
            ist.setTextColor(Color.parseColor(Utility.mem().ColorCart));
            Drawable d = getContext().getResources().getDrawable(R.drawable.ingsel);
            d.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
            ist.setCheckMarkDrawable(resize(d));
        } else {
            ist.setChecked(false);
            ist.setCheckMarkDrawable(null);
            ist.setTextColor(Color.parseColor(Utility.mem().ColorText));
        }
    }

    /**
     * Measures t with its width capped at the display width and its height unbounded, and returns
     * the resulting height in pixels.
     */
    public static int getHeight(TextView t) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth(t.getContext()), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        t.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = t.getMeasuredHeight();
        return measuredHeight;
    }

    public static int screenWidth(Context ctx) {
        return ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Precondition: image must be a BitmapDrawable, or the cast throws. The bitmap is scaled
     * without filtering to a square of 12 dp, converted by Utility. The tint is set again because
     * the new drawable does not carry the filter set on the original.
     */
    private Drawable resize(Drawable image) {
        int size = (int) Utility.convertDpToPixel(12, getContext());
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(d, size, size, false);
        BitmapDrawable db = new BitmapDrawable(getContext().getResources(), bitmapResized);
        db.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
        return db;
    }

}

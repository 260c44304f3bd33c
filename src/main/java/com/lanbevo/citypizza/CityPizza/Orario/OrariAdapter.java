/*
 * Shows the delivery time slots as single-choice rows and writes the chosen slot into the shared
 * order held by Utility.mem(). getView builds each row and marks it checked when its Orario id
 * matches the order's current slot. A tap clears the previously checked row, which is tracked in
 * lastChecked, and then either toggles the tapped row off or makes it the new selection.
 * setActiveOrNot and resize handle the look of a checked row: text in the cart colour and a small
 * tinted check mark.
 */
package com.lanbevo.citypizza.CityPizza.Orario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Orario;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class OrariAdapter extends ArrayAdapter<Orario> {
    /**
     * Row that was last shown as checked; a tap unchecks it before the new choice is applied, so
     * at most one visible row looks selected.
     */
    private CheckedTextView lastChecked;
    private Context context;
    int crtLayout;
    private List<Orario> items;
    private int wCol;

    public OrariAdapter(Context ctx, List<Orario> values, int wCol
            , int crtLayout) {
        super(ctx, crtLayout, values);
        this.crtLayout = crtLayout;
        this.items = values;
        this.context = ctx;
        this.wCol = wCol;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row's check
        // state is rebuilt from the order every time.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(crtLayout, parent, false);
        Orario orario = items.get(position);

        Custom c = new Custom();

        final CheckedTextView ch = (CheckedTextView) rowView.findViewById(R.id.chTxtOrario);
        c.setFontText(ch, false, 20);
        ch.setText(orario.value);
        // The tag carries the row's Orario so the click listener can store it in the order without
        // looking up the position again.
        ch.setTag(orario);
        // The selection is matched by id, not by object identity, so a slot list reloaded from the
        // server still shows the earlier choice.
        if (Utility.mem().ordine.orario != null && Utility.mem().ordine.orario.id.equals(orario.id)) {
            setActiveOrNot(ch, true);
            lastChecked = ch;
        } else
            setActiveOrNot(ch, false);
        ch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is read before lastChecked is cleared, because lastChecked may
                // be this same view; reading it afterwards would always give false and the row
                // could never be toggled off.
                boolean checked = ((CheckedTextView) v).isChecked();
                // unchecked old element
                if (lastChecked != null) {
                    setActiveOrNot(lastChecked, false);

                }


                CheckedTextView cc = (CheckedTextView) v;
                // Tapping the row that is already checked deselects it and clears the order's
                // slot, so the order can be left with no slot chosen.
                if (checked) {
                    setActiveOrNot(cc, false);
                    Utility.mem().ordine.orario = null;
                } else {
                    Utility.mem().ordine.orario = (Orario) cc.getTag();

                    setActiveOrNot(cc, true);
                }
                lastChecked = cc;

            }
        });
        return rowView;
    }

    private void setActiveOrNot(CheckedTextView myTextView, Boolean active) {
        if (active) {
            myTextView.setChecked(true);
            myTextView.setTextColor(Color.parseColor(Utility.mem().ColorCart));
            // The check mark is tinted with the same cart colour as the text, then shrunk by
            // resize.
            Drawable dr = getContext().getResources().getDrawable(R.drawable.ingsel);
            dr.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
            myTextView.setCheckMarkDrawable(resize(dr));

        } else {
            myTextView.setChecked(false);
            myTextView.setCheckMarkDrawable(null);
            myTextView.setTextColor(getContext().getResources().getColor(R.color.black));

        }
    }

    /**
     * Scales the check mark to a square 12 dp wide; for example, if the conversion gives 24 px,
     * the bitmap becomes 24×24. The cast requires the drawable resource to be bitmap-based. The
     * tint is applied again because the new BitmapDrawable does not carry the original's colour
     * filter.
     */
    private Drawable resize(Drawable image) {
        int size = (int) Utility.convertDpToPixel(12, getContext());
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size, size, false);
        Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmapResized);
        drawable.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}

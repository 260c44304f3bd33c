/*
 * Shows delivery points as checkable rows and keeps the chosen one in
 * Utility.mem().crtPuntoConsegna. When typeCaller is "CART", a positive price is appended to the
 * name; otherwise only the name is shown. A row renders checked when its id matches the stored
 * point, so the selection survives re-inflation. A click unmarks the previously marked row and
 * then stores or clears the selection, without notifying the hosting activity.
 */
package com.lanbevo.citypizza.CityPizza.Citta;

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
import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class CittaAdapter extends ArrayAdapter<PuntoConsegna> {
    int crtLayout;
    private List<PuntoConsegna> items;
    private Context context;
    private int wCol;
    /**
     * Compared with "CART" in every getView call, so it must not be null.
     */
    public String typeCaller;
    /**
     * Row most recently marked selected, used to unmark it on the next click. Because rows are
     * re-inflated, it may point to a view no longer shown.
     */
    private CheckedTextView lastChecked = null;

    public CittaAdapter(Context context, List<PuntoConsegna> items, int wCol, int crtLayout, String typeCaller) {
        super(context,crtLayout, items);
        this.crtLayout = crtLayout;
        this.items  = items;
        this.context = context;
        this.wCol = wCol;
        this.typeCaller = typeCaller;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(crtLayout, parent, false);

      PuntoConsegna  pl = items.get(position);


        CheckedTextView txtItemTitle = (CheckedTextView) rowView.findViewById(R.id.chTxtOrario);
        String testoMostra = pl.nome;


        if(typeCaller.equals("CART")){
           // For example, a prezzo of 2.0 shows the name followed by "(+" and the formatted 2.0.
           // Zero or negative prices show the name alone.
           if(pl.prezzo > 0){
               txtItemTitle.setText(testoMostra + " (+" + Utility.getPriceFormat(pl.prezzo) +")");
           }else{
               txtItemTitle.setText(testoMostra);
           }
        }else{

            txtItemTitle.setText(testoMostra);
        }

        txtItemTitle.setTag(pl);

        // Ids are compared with equals, so matching is by value. A null stored point leaves every
        // row unchecked.
        if(Utility.mem().crtPuntoConsegna != null && Utility.mem().crtPuntoConsegna.id.equals(pl.id) ){
            setActiveOrNot(txtItemTitle,true);
            lastChecked = txtItemTitle;
        }else{
            setActiveOrNot(txtItemTitle,false);
        }

        txtItemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous row is unmarked first, so clicking the row that is already
                // lastChecked finds it unchecked and re-selects it. The clearing branch runs only
                // for a checked row that is not lastChecked.
                if(lastChecked != null){
                    setActiveOrNot(lastChecked,false);
                }
                CheckedTextView txtView = (CheckedTextView) view;
                if(txtView.isChecked()){
                    setActiveOrNot(txtView,false);
                    Utility.mem().crtPuntoConsegna = null;
                }else{

                    // The tag set during getView supplies the model that becomes the current
                    // delivery point.
                    Utility.mem().crtPuntoConsegna = (PuntoConsegna) txtView.getTag();
                    setActiveOrNot(txtView,true);
                }
                lastChecked = txtView;
            }
        });




        return rowView;
    }

    /**
     * Selected rows get ColorCart text and a tinted check mark; unselected rows get black text and
     * no mark.
     */
    private void setActiveOrNot(CheckedTextView txtView,Boolean active){
        if(active){
            txtView.setChecked(true);
            txtView.setTextColor(Color.parseColor(Utility.mem().ColorCart));
            Drawable icCheck = getContext().getResources().getDrawable(R.drawable.ingsel);
            icCheck.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);

            txtView.setCheckMarkDrawable(resize(icCheck));
        }else{
            txtView.setChecked(false);
            txtView.setCheckMarkDrawable(null);
            txtView.setTextColor(getContext().getResources().getColor(R.color.black));
        }
    }

    private Drawable resize(Drawable image) {
        // The icon is scaled to a 12dp square, truncated to whole pixels. The cast requires the
        // drawable to be a BitmapDrawable.
        int pxToSet = (int) Utility.convertDpToPixel(12,getContext());
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b,pxToSet,pxToSet, false);
        BitmapDrawable completetBitmap = new BitmapDrawable(getContext().getResources(),bitmapResized);
        // The tint is reapplied because the new BitmapDrawable does not inherit the colour filter
        // set on the source drawable.
        completetBitmap.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
        return completetBitmap;
    }
}

/*
 * Lists payment types as checkable rows. Names containing STRIPE or PAYPAL are replaced by
 * localized labels, and a positive extra charge is shown after the name. The chosen type lives in
 * Utility.mem().ordine.payType. Each row renders checked when its id matches that value, and a
 * click updates it and then asks the hosting LastStepCartActivity to refresh its total. The
 * context passed in must be that activity, or the click's cast fails.
 */
package com.lanbevo.citypizza.CityPizza.Carrello;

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
import com.lanbevo.citypizza.CityPizza.Model.TipoPagamento;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class TipoPagamentoAdapter extends ArrayAdapter<TipoPagamento> {
    int crtLayout;
    private List<TipoPagamento> items;
    private Context context;
    private int wCol;
    /**
     * Row most recently marked selected, used to uncheck it when another row is clicked. Because
     * rows are re-inflated, it may refer to a view no longer on screen.
     */
    private CheckedTextView lastChecked = null;

    public TipoPagamentoAdapter(Context context, List<TipoPagamento> items, int wCol, int crtLayout) {
        super(context,crtLayout, items);
        this.crtLayout = crtLayout;
        this .items = items;
        this.context = context;
        this.wCol = wCol;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(crtLayout, parent, false);

        TipoPagamento pagamento = items.get(position);


        CheckedTextView txtTipoPagamento = (CheckedTextView) rowView.findViewById(R.id.chTxtTipoPag);
        String toMostra = pagamento.nome;
        // The match is a case-insensitive substring test, so a name like "Stripe card" also maps
        // to STRIPEITEM. STRIPE is checked before PAYPAL.
        if (toMostra.toUpperCase().contains("STRIPE")) {
            toMostra = Utility.mem().getLbl("STRIPEITEM");
        } else if (toMostra.toUpperCase().contains("PAYPAL")) {
            toMostra = Utility.mem().getLbl("PAYPALITEM");
        }
        // For example, an extra of 1.5 shows as the name followed by "(+" and the formatted 1.5.
        // Zero or negative extras show the name only.
        if (pagamento.extra > 0) {
            txtTipoPagamento.setText(toMostra + " (+" + Utility.getPriceFormat(pagamento.extra) + ")");
        } else {
            txtTipoPagamento.setText(toMostra);
        }

        // The tag carries the model so the click handler can store it as the order's payment type.
        txtTipoPagamento.setTag(pagamento);


        if(Utility.mem().ordine.payType != null && Utility.mem().ordine.payType.id.equals(pagamento.id)){
            setActiveOrNot(txtTipoPagamento,true);
            lastChecked = txtTipoPagamento;
        }else{
            setActiveOrNot(txtTipoPagamento,false);
        }

        txtTipoPagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous row is unchecked before the toggle test. So clicking the row that
                // is already lastChecked finds it unchecked and selects it again, and the clearing
                // branch runs only for a checked row that is not lastChecked.
                if(lastChecked != null){
                    setActiveOrNot(lastChecked,false);
                }
                CheckedTextView txtView = (CheckedTextView) view;
                if(txtView.isChecked()){
                    setActiveOrNot(txtView,false);
                    Utility.mem().ordine.payType = null;
                }else{
                    Utility.mem().ordine.payType = (TipoPagamento) txtView.getTag();
                    setActiveOrNot(txtView,true);

                }
                lastChecked = txtView;


                // refreshTotalPrice runs after every change to payType, including when it is
                // cleared to null.
                LastStepCartActivity act =(LastStepCartActivity) context;
                act.refreshTotalPrice();

            }
        });
        Custom custom = new Custom();
        custom.setFontText(txtTipoPagamento,false,18);
        return rowView;
    }


    /**
     * Selected rows get ColorCart text and a tinted, resized check mark; unselected rows get black
     * text and no mark.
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
        // The tint is applied again because the new BitmapDrawable does not carry the colour
        // filter set on the source drawable.
        completetBitmap.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
        return completetBitmap;
    }
}

/*
 * Fills one list row per dish, building a fresh row from the chosen layout on every call. A
 * section header is shown only where the dish's section differs from the one in the previous row.
 * The price is struck through with the current price in red when there is a discount, and the
 * image loads through Picasso with rounded corners. A dish already in the order from Utility.mem()
 * is marked and its title shows the ordered quantity.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.RoundedTransformation;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PietanzeListAdapter extends ArrayAdapter<Pietanza> {

	/**
	 * The same layout is passed to ArrayAdapter and inflated for each row.
	 */
	int crtLayout;
	
	private Context context;
    private List<Pietanza> items;
    
    private int wCol;
    
    public PietanzeListAdapter(Context c, List<Pietanza> pl, int w, int layout) {
            super(c, layout, pl);
            crtLayout = layout;
            items = pl;
            context = c;
            wCol = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is never reused, so no settings
            // from an earlier row carry over.
            View rowView = inflater.inflate(crtLayout, parent, false);

            Pietanza item = items.get(position);

		Custom c = new Custom();

		TextView txt = (TextView) rowView.findViewById(R.id.txtSezione);

		// The header collapses to zero height when the previous item has the same sezione.
		// Example: sections A, A, B show headers on rows 0 and 2. The text shown comes from
		// serviceName, not sezione.
		if(position!=0&&items.get(position-1).sezione.equals(item.sezione)) {
			ViewGroup.LayoutParams lp = txt.getLayoutParams();
			lp.height=0;
			txt.setLayoutParams(lp);
		} else {
			Log.i("GINGU","POSITION:"+position);
			ViewGroup.LayoutParams lp = txt.getLayoutParams();
			lp.height=c.getSectionHeight();
			txt.setLayoutParams(lp);

			txt.setText(item.serviceName);
			txt.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			txt.getLayoutParams().height = c.getSectionHeight();
			txt.setPadding(20,0,0,5);


			c.colorSection(txt);
			c.setFontSection(txt);
		}

		// In kiosk mode every header is collapsed, overriding the decision above.
		if(Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")){
			ViewGroup.LayoutParams lp = txt.getLayoutParams();
			lp.height=0;
			txt.setLayoutParams(lp);
		}

		TextView txtTitle = (TextView)rowView.findViewById(R.id.txtTitle);
		TextView txtDescr = (TextView) rowView.findViewById(R.id.txtDescr);


		// When PrioritaDesc is "1" the subtitle wins and the summary is the fallback; otherwise
		// the summary wins and the subtitle is the fallback.
		if (item.PrioritaDesc.equals("1")) {
			if (!item.subtitle.equals("")) {
				txtDescr.setText(item.subtitle);
			} else {
				txtDescr.setText(item.summary);
			}
		} else {
			if(item.summary.equals("")) {
				txtDescr.setText(item.subtitle);
			} else {
				txtDescr.setText(item.summary);
			}
		}

		TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
		// A full price above the current price counts as a discount. Example: 8 and 6 show 8
		// struck through, then 6 in red, each formatted by getPriceFormat. Any unit other than "N"
		// adds "/unit".
		if (item.FullPrice>item.price) {
			if (item.UnitMisPrezzo.equals("N")) {
				txtPrice.setText(Html.fromHtml("<strike>" + Utility.getPriceFormat(item.FullPrice)+"</strike> <font color='red'>"+Utility.getPriceFormat(item.price)+"</font>"));
			} else {
				txtPrice.setText(Html.fromHtml("<strike>" + Utility.getPriceFormat(item.FullPrice)+"</strike> <font color='red'>"+Utility.getPriceFormat(item.price)+"/"+item.UnitMisPrezzo+"</font>"));
			}
		} else {
			if (item.UnitMisPrezzo.equals("N")) {
				txtPrice.setText(Utility.getPriceFormat(item.price));
			} else {
				txtPrice.setText(Utility.getPriceFormat(item.price)+"/"+item.UnitMisPrezzo);
			}
		}

		ImageView img = (ImageView) rowView.findViewById(R.id.imgCover);
		ViewGroup.LayoutParams lp2 = img.getLayoutParams();

		// Only type "F" crops the image to fill; everything else is fitted whole.
		if (item.feb.equals("F")) {
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		Log.i("GINGU IMG",item.img);
		if (!item.img.equals("")) {
			Log.i("GINGU","ROUNDO:"+item.img);
			img.setVisibility(View.VISIBLE);
			// The image slot is 340 pixels wide. Kiosk mode loads the full image and makes it and
			// the description 340 pixels high; otherwise the "thumb_"-prefixed file is loaded.
			lp2.width = 340;
			if(Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")){
				ViewGroup.LayoutParams lp3 = txtDescr.getLayoutParams();
				lp3.height=340;
				txtDescr.setLayoutParams(lp3);
				lp2.height = 340;
				Picasso.get()
					.load(Utility.mem().baseURLimage + item.img)
					.transform(new RoundedTransformation(10, 4))
					.into(img);
			} else {
				Picasso.get()
					.load(Utility.mem().baseURLimage + "thumb_"+item.img)
					.transform(new RoundedTransformation(10, 4))
					.into(img);
			}
		} else {
			// Without an image the slot shrinks to 5 pixels and turns invisible, so the text
			// starts almost at the edge.
			lp2.width = 5;
			img.setVisibility(View.INVISIBLE);
		}
		img.setLayoutParams(lp2);


		View view = rowView.findViewById(R.id.viewSelected);

		// quantPietanza looks the dish up by code in the shared order; any positive amount shows
		// the marker and writes the title as "name x qty", adding the unit unless it is "N".
		int qta = Utility.mem().ordine.quantPietanza(item.code);
		if (qta>0) {
			view.setVisibility(View.VISIBLE);

			if (item.UnitMisQta.equals("N"))
				txtTitle.setText(item.value+" x "+qta);
			else
				txtTitle.setText(item.value+" x "+qta+" "+item.UnitMisQta);

			txtTitle.setTextColor(Color.parseColor(Utility.mem().ColorCart));
			view.getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.MULTIPLY);
		} else {
			view.setVisibility(View.INVISIBLE);
			txtTitle.setText(item.value);
			txtTitle.setTextColor(Color.parseColor(Utility.mem().ColorText));
		}

		if (!item.pop.equals("")) {
			txt = (TextView) rowView.findViewById(R.id.txtPop);
			txt.setText(item.pop);
			c.setFontText(txt,false,20);
			txt.setTextColor(Utility.mem().ma.getResources().getColor(R.color.pop));
		}

		c.setFontText(txtTitle,true,22);
		c.setFontText(txtDescr,false,18);
		c.setStyle(txtDescr, "DESCRIZIONEPRODOTTO");

		c.setFontText(txtPrice,false,18);

		return rowView;
    }
}

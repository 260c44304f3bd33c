/*
 * Shows each address string as a tappable CheckedTextView row and keeps the parent search screen
 * in step with the row the user picks. A tap unchecks the previously tapped row if it is still
 * checked, then toggles the tapped one through setActiveOrNot. Checking a row tints its text, adds
 * a resized, tinted check mark, shows the confirm button and copies the text into
 * parent.currentAddress; unchecking reverses all of that. setParent must be called before any row
 * is tapped, because setActiveOrNot reaches the parent's views and fields through it.
 */
package com.lanbevo.citypizza.CityPizza.Aggregatore;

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
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class AddressAdapter  extends ArrayAdapter<String> {

    private List<String> items;
    int crtLayout;
    private int wCol;
    private Context context;
    public SearchAddressActivity parent;
    private CheckedTextView lastChecked;

    //==========
    public AddressAdapter(Context context, List<String> items,int cols,int layoutResID)
    {
        // The same list goes to ArrayAdapter, so the row count and getView's items.get(position)
        // both read one source.
        super(context, layoutResID, items);
        crtLayout=layoutResID;
        this.items = items;
        this.context=context;
        this.wCol=cols;
    }

    /**
     * Must run before the first tap; setActiveOrNot dereferences parent for the confirm button,
     * the search field, currentAddress and hideKeyboard.
     */
    public void setParent(SearchAddressActivity p)
    {
        parent=p;

    }

    /**
     * Inflates a new row on every call instead of reusing convertView, so check state lives only
     * in the row views and in lastChecked, never in items.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v;
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(crtLayout, parent,false);
        final String cData = items.get(position);
        Custom custom=new Custom();


        final CheckedTextView chkAction = (CheckedTextView) v.findViewById(R.id.chTxtAddress);
        // The row text is styled with the title font span from Custom.getCustomFont.
        chkAction.setText(custom.getCustomFont(cData,true));

        //=========
        chkAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               final CheckedTextView c=(CheckedTextView)v;
               // Example: row A is checked and row B is tapped, so A is unchecked first; B was
               // unchecked, so it becomes checked. Tapping B again unchecks it and clears
               // currentAddress.
               if(lastChecked!=null && lastChecked!=c && lastChecked.isChecked()) setActiveOrNot(lastChecked,false);
               if(c.isChecked())
               {
                   setActiveOrNot(c,false);
               }
               else
               {
                   setActiveOrNot(c,true);
               }
              // The last tapped row is recorded, so checking another row unchecks it first.
              lastChecked=c;
            }
        });

        return v;
    }


    //===========
    private void setActiveOrNot(CheckedTextView chkAction, Boolean active)
    {

        // The confirm button lives in the parent activity's layout, not in the row.
        final Button bttSearch= (Button)parent.findViewById(R.id.bttCompletato);

        if(active)//ATTIVA
        {
            chkAction.setChecked(true);

            // Color.parseColor throws IllegalArgumentException if ColorCart is not a valid colour
            // string.
            chkAction.setTextColor(Color.parseColor(Utility.mem().ColorCart));
            // The filter set here is lost when resize copies the pixels into a new BitmapDrawable,
            // which is why resize applies it again.
            Drawable unwrappedDrawable =  getContext().getResources().getDrawable(R.drawable.ingsel);
            unwrappedDrawable.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
            chkAction.setCheckMarkDrawable(resize(unwrappedDrawable));
            bttSearch.setVisibility(View.VISIBLE);
            // toString drops the font span, so currentAddress holds plain text.
            parent.currentAddress=chkAction.getText().toString();
        }
        else//DISATTIVA
        {

            chkAction.setChecked(false);
            chkAction.setCheckMarkDrawable(null);
            chkAction.setTextColor(getContext().getResources().getColor(R.color.black));
            bttSearch.setVisibility(View.INVISIBLE);
            parent.currentAddress="";
        }

         // Runs for both states, so any tap also takes focus off the search field and hides the
         // keyboard.
         EditText edtSearchAddress=parent.findViewById(R.id.edtSearchAddress);
         edtSearchAddress.clearFocus();
        parent.hideKeyboard();
    }

    private Drawable resize(Drawable image)
    {

     // The cast truncates, so a result of 31.5 pixels gives a 31 by 31 check mark.
     int size = (int) Utility.convertDpToPixel(12,getContext()); // check mark size: 12dp
         // Only a BitmapDrawable works here; any other drawable type throws ClassCastException.
         Bitmap b = ((BitmapDrawable) image).getBitmap();
        // filter=false scales with nearest-neighbour sampling.
        Bitmap scaledB = Bitmap.createScaledBitmap(b, size, size, false);
        Drawable outputImg=new BitmapDrawable(getContext().getResources(),scaledB);
        outputImg.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
        return outputImg;
    }

}

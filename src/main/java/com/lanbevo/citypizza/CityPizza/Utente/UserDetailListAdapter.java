/*
 * Renders a list of UserDetail entries. Each getView call inflates a fresh row from the layout id
 * given to the constructor, then fills in the entry's value and its icon, which is optional. EMAIL
 * rows hide the change marker and are drawn in the button color, while other rows show the marker
 * in the normal text color.
 */
package com.lanbevo.citypizza.CityPizza.Utente;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.UserDetail;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class UserDetailListAdapter extends ArrayAdapter<UserDetail> {
    private List<UserDetail> items;
    private Context context;
    private int wCol;
    int crtLayout;

    public UserDetailListAdapter(Context context, List<UserDetail> objects,int lw, int resource) {
        super(context, resource,objects);
        this.crtLayout = resource;
        this.items = objects;
        this.context = context;
        wCol = lw;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row from crtLayout instead of reusing convertView.
        View view = layoutInflater.inflate(crtLayout, parent, false);
        UserDetail crtP = items.get(position);

        TextView txtValue = (TextView)view.findViewById(R.id.txtDettaglio);
        txtValue.setText(crtP.value);

        ImageView imgIcon = (ImageView)view.findViewById(R.id.imgDettaglio);
        // An icon of -1 means the entry has no icon. INVISIBLE keeps the image's space so values
        // stay aligned across rows.
        if (crtP.icon!=-1) {
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setImageResource(crtP.icon);
        }
        else
        {
            imgIcon.setVisibility(View.INVISIBLE);
        }


        ImageView imgCambialo = (ImageView)view.findViewById(R.id.imgCambialo);
        // type is compared with equals on the entry, so it must not be null.
        if (crtP.type.equals("EMAIL"))
        {
            imgCambialo.setVisibility(View.INVISIBLE);
            txtValue.setTextColor(Color.parseColor(Utility.mem().ColorBgBtn));
        }
        else {
            imgCambialo.setVisibility(View.VISIBLE);
            txtValue.setTextColor(Color.parseColor(Utility.mem().ColorText));
        }

        Custom cst = new Custom();
        cst.setFontText((TextView)(view.findViewById(R.id.txtDettaglio)),true,20);
        cst.setFontTextLeaveColor((TextView)(view.findViewById(R.id.txtDettaglio)),false,20);
        return view;
    }
}

/*
 * Renders one row per Location: name, address, tags, an optional distance and a cover image loaded
 * by Picasso from the base image URL. servizioAttivo decides between the open and closed look.
 * Open rows get the normal bullet, white text and a full-color cover. Closed rows get a red
 * bullet, dark text and a grey, half-transparent cover. Every call inflates a new row, so no
 * styling carries over between positions.
 */
package com.lanbevo.citypizza.CityPizza.Aggregatore.Lista;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Location;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAggAdapter extends ArrayAdapter<Location> {

    private List<Location> items;
    private Context context;
    private int wCol;
    int crtLayout;
    private CheckedTextView lastChecked;

    public HomeAggAdapter(Context context, List<Location> categories, int w, int lay) {
        super(context, lay, categories);
        crtLayout = lay;
        items = categories;
        this.context = context;
        wCol = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(this.crtLayout, parent, false);
        Location fitem = items.get(position);

        Custom custom = new Custom();

        TextView nome = (TextView) rowView.findViewById(R.id.txtNome);
        nome.setText(custom.getCustomFont(fitem.name, true));

        TextView infos = (TextView) rowView.findViewById(R.id.txtAddress);
        infos.setText(custom.getCustomFont(fitem.address, false));

        ImageView cover = (ImageView) rowView.findViewById(R.id.imgCover);
        // An empty name skips the load and the layout's own image stays; the field must not be
        // null, as equals is called on it. Picasso loads asynchronously, so the image can appear
        // after the row.
        if (!fitem.ImageCopertina.equals("")) {
            Log.i("GINGU", Utility.mem().baseURLimage+fitem.ImageCopertina);
            Picasso.get().load(Utility.mem().baseURLimage + fitem.ImageCopertina).into(cover);
        }


        TextView tags = (TextView) rowView.findViewById(R.id.txtTags);
        tags.setText(custom.getCustomFont(fitem.Tags, false));

        // Without a distance, the layout's own text for txtDistance is left in place.
        if (fitem.distance != null) {
            TextView dist = (TextView) rowView.findViewById(R.id.txtDistance);
            dist.setText(custom.getCustomFont(fitem.getDistanceTxt(), true));
        }


        TextView statusBullet = (TextView) rowView.findViewById(R.id.txtStatusBullet);
        // Only the exact string 1 counts as open; any other value, 0 included, gets the closed
        // look.
        if (fitem.servizioAttivo.equals("1")) { // Aperto
            statusBullet.setBackgroundResource(R.drawable.round_corner);
            nome.setTextColor(Color.parseColor("#FFFFFF"));
            infos.setTextColor(Color.parseColor("#FFFFFF"));
            setUnlocked(cover);

        } else { // Chiuso
            statusBullet.setBackgroundResource(R.drawable.round_corner_red);
            nome.setTextColor(Color.parseColor("#222222"));
            infos.setTextColor(Color.parseColor("#222222"));
            setLocked(cover);
        }

        return rowView;
    }

    /**
     * Saturation 0 turns the image grey; alpha 128 of 255 makes it about half transparent.
     */
    public static void setLocked(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(filter);
        v.setImageAlpha(128);
    }

    /**
     * Undoes setLocked by clearing the filter and restoring full opacity.
     */
    public static void setUnlocked(ImageView v) {
        v.setColorFilter(null);
        v.setImageAlpha(255);
    }


}

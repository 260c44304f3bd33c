/*
 * Shows a dish's ingredient options as a checklist split into sections, and edits the dish's
 * variations when a row is tapped. getView builds each row from an Ingrediente and from the dish
 * held by the owning ModificaIngredientiActivity (act.p). The checked state comes from the dish's
 * exclusive choice, its added variations and the base ingredients marked for removal. The row
 * click handler changes those same collections and then stores the dish back into
 * Utility.mem().pda.p. setActiveOrNot draws checked and unchecked rows, and resize shrinks the
 * tinted check mark.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Ingrediente;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class IngredientiAdapter extends ArrayAdapter<Ingrediente> {


    private Context context;
    private int wCol;
    int  crtLayout;
    /**
     * Same list handed to the superclass; a row's tag holds a position that indexes into it.
     */
    private List<Ingrediente> items;
    /**
     * Owning screen, read for its dish p, whose variation lists the rows display and change.
     */
    private ModificaIngredientiActivity act;
    public IngredientiAdapter(Context context,List<Ingrediente> items,int wCol,int crtLayout,ModificaIngredientiActivity act) {
        super(context, crtLayout, items);
        this.crtLayout = crtLayout;
        this.items = items;
        this.context = context;
        this.wCol = wCol;
        this.act = act;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater vi =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the view bound to an ingredient through crt.el
        // is always the latest one built for that position.
        View v = vi.inflate(crtLayout, parent, false);
        Ingrediente crt = items.get(position);
        Custom custom = new Custom();
        TextView txtNomeSezione = v.findViewById(R.id.txtNomeSezione);

        CheckedTextView txtNomeIngrediente= v.findViewById(R.id.txtNomeIngrediente);
        custom.setFontText(txtNomeIngrediente,false,20);
        // Keeps the row's checkbox on the model so a later tap on an exclusive item can clear the
        // check on every other exclusive row.
        crt.el = txtNomeIngrediente;
        Log.i("GINGU", "CHECKED:" + crt.active);
        // The click handler reads this tag back to find the tapped item.
        v.setTag(position);
        if (crt.prezzo>0) {
            // On a fixed-price dish ("1"), priced non-exclusive extras show no surcharge;
            // exclusive ones always show it, for example "Name ( +price )".
            if (act.p.PrezzoFisso.equals("1") && !crt.isEsclusive) {
                txtNomeIngrediente.setText(crt.nome);
            }else{
                txtNomeIngrediente.setText(crt.nome + " ( +" + Utility.getPriceFormat(crt.prezzo) + " )");

            }
        }else{
            txtNomeIngrediente.setText(crt.nome);
        }

        if (act.p.variazioneEsclusiva!=null) {
            // The dish's current exclusive choice is forced active so it shows as selected when
            // the list is built.
            if (crt.id.equals(act.p.variazioneEsclusiva.id)) {
                crt.active = true;
                setActiveOrNot(txtNomeIngrediente, crt.active);
            }
        }
        if (!crt.isEsclusive) {


                // A non-exclusive item counts as checked if it is flagged active or already among
                // the dish's variations. A base ingredient is then unchecked if it is in the
                // removal list.
                Boolean ret = crt.active;
                if (!crt.active) {
                    if (act.p.getVariazione(crt.id) != null) {
                        ret = true;
                    }
                }

            //set active if its not in p.ingToRemove list
            if (crt.diBase) {
                if (act.p.getVariazioneIngDaTogliere(crt.id) != null) {
                    ret = false;
                }
            }
            setActiveOrNot(txtNomeIngrediente, ret);
        }

        // A section header appears only where the ingredient type differs from the previous row,
        // so grouping works only when items of one type are adjacent. Position 0 always gets a
        // header.
        if (position == 0 || !( items.get(position-1).IDTipoIngrediente.equals(crt.IDTipoIngrediente) ) ) {
            ViewGroup.LayoutParams params = txtNomeSezione.getLayoutParams();
            params.height = custom.getSectionHeight();
            txtNomeSezione.setLayoutParams(params);
            txtNomeSezione.setText(crt.TipoIngrediente);
            txtNomeSezione.getLayoutParams().height = custom.getSectionHeight();
            custom.colorSection(txtNomeSezione);
            custom.setFontSection(txtNomeSezione);

        }else{
            ViewGroup.LayoutParams params = txtNomeSezione.getLayoutParams();
            // Hidden headers stay in the layout with zero height, so every row has the same
            // structure.
            params.height = 0;
            txtNomeSezione.setLayoutParams(params);
        }

        Log.i("GINGU",crt.descrizione);
        // When a description exists, the label becomes HTML with the description on a smaller
        // second line. The row height is tripled further down to fit it.
        if (!crt.descrizione.equals("")) {
            txtNomeIngrediente.setText(
                        Html.fromHtml(
                                txtNomeIngrediente.getText() +
                                        "<br/><small>" +
                                        crt.descrizione +
                                        "</small>"
                        )
            );
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckedTextView txtNomeIngrediente= v.findViewById(R.id.txtNomeIngrediente);

                // The tag holds the position set when the row was built, which selects the tapped
                // ingredient.
                int pos = Integer.parseInt(v.getTag().toString());

                Ingrediente crt = items.get(pos);
                boolean checked = txtNomeIngrediente.isChecked();

                // Exclusive items behave like radio buttons: every exclusive row with a bound view
                // is cleared before the tapped one is toggled.
                if (crt.isEsclusive) {
                    for (int i=0;i<items.size();i++) {
                        if (items.get(i).isEsclusive && items.get(i).el!=null) {
                            setActiveOrNot(items.get(i).el,false);
                        }
                    }
                }

                if (checked) {
                    txtNomeIngrediente.setChecked(false);
                    setActiveOrNot(txtNomeIngrediente,false);
                    if (crt.isEsclusive) {
                        act.p.variazioneEsclusiva = null;
                    }else {
                        // Unchecking an added extra removes it from the variations. Unchecking a
                        // base ingredient that is not a variation adds it to the removal list
                        // instead.
                        Ingrediente variaz = act.p.getVariazione(crt.id);
                        if (variaz != null) {
                            act.p.variazioni.remove(variaz);
                        }else{
                            if (crt.diBase) {
                                act.p.ingDaTogliere.add(crt);
                            }
                        }
                    }

                }else{
                    Log.i("GINGU ", "" + act.p.NumVarAmmesse);
                    Log.i("GINGU","" + act.p.getVariazioniCount());
                    // Only priced, non-exclusive additions count against the limit. For example,
                    // with NumVarAmmesse 2 and two variations already chosen, a third priced extra
                    // shows the message with [NUMAGGIUNTE] replaced by 2 and stays unchecked.
                    if ( act.p.NumVarAmmesse<=act.p.getVariazioniCount() && crt.prezzo!=0 && !crt.isEsclusive) {
                        Utility.showMsg(act,Utility.mem().getLbl("ERRMAXVARIAZIONIRAGGIUNTO").replace("[NUMAGGIUNTE]", act.p.NumVarAmmesse + ""));
                    }else{
                        txtNomeIngrediente.setChecked(true);

                        setActiveOrNot(txtNomeIngrediente,true);

                        if (crt.isEsclusive) {
                            act.p.variazioneEsclusiva = crt;
                        } else {
                            // Checking an extra adds it to the variations. Checking a base
                            // ingredient undoes its removal by dropping the matching entry from
                            // ingDaTogliere.
                            if (!crt.diBase) {
                                act.p.variazioni.add(crt);
                            }else{
                                Ingrediente rem = act.p.getVariazioneIngDaTogliere(crt.id);
                                if (rem!=null) {
                                    act.p.ingDaTogliere.remove(rem);
                                    //remove ingrediente ingDaTogliere
                                }
                            }
                        }
                    }

                }

                // Writes the edited dish back to shared memory after every tap, whether or not
                // anything changed.
                Utility.mem().pda.p = act.p;

            }
        });

        ViewGroup.LayoutParams params = txtNomeIngrediente.getLayoutParams();

        if (!crt.descrizione.equals("")) {
            // Multiplies the height from the layout; this assumes the layout gives a fixed pixel
            // height rather than a wrap or match value.
            params.height =  params.height*3;
        }
        txtNomeIngrediente.setLayoutParams(params);

        return v;
    }

    /**
     * Checked rows get the cart colour for their text and a check mark tinted in the same colour.
     * Unchecked rows lose the check mark and use the normal text colour.
     */
    private void setActiveOrNot(CheckedTextView txtNomeIngrediente, Boolean active)
    {
        if(active)
        {
            txtNomeIngrediente.setChecked(true);
            txtNomeIngrediente.setTextColor(Color.parseColor(Utility.mem().ColorCart));
            Drawable newcheck = getContext().getResources().getDrawable(R.drawable.ingsel);
            newcheck.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);
            txtNomeIngrediente.setCheckMarkDrawable(resize(newcheck));
        }else{
            //rimuovi check
            txtNomeIngrediente.setChecked(false);
            txtNomeIngrediente.setCheckMarkDrawable(null);
            txtNomeIngrediente.setTextColor(Color.parseColor(Utility.mem().ColorText));
        }

    }
    /**
     * Measures the view with its width capped at the screen width and no height limit, so the
     * result is the height the text needs when wrapped.
     */
    public static int getHeight(TextView v) {
        int width = screenWidth(v.getContext());
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    public static int screenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Gives the default display's width in pixels as reported by Display.getWidth.
        return display.getWidth();
    }

    private Drawable resize(Drawable image) {
        int size = (int)Utility.convertDpToPixel(12, getContext());
        // The cast requires the drawable to be bitmap-based; any other drawable type throws
        // ClassCastException.
        Bitmap b = ((BitmapDrawable)image).getBitmap();
        // Scales to a 12dp square with filtering off. The tint is set again because the new
        // BitmapDrawable does not carry the source's colour filter.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size, size, false);

        BitmapDrawable formatDrawable = new BitmapDrawable(getContext().getResources(), bitmapResized);
        formatDrawable.setColorFilter(Color.parseColor(Utility.mem().ColorCart), PorterDuff.Mode.SRC_ATOP);

        return formatDrawable;
    }
}

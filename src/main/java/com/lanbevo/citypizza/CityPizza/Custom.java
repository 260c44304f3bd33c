/*
 * Custom extends AppCompatActivity but is created with new as a plain helper by the screens, which
 * call its methods without starting it as an activity. Most methods are hooks with empty bodies or
 * fixed return values. The working ones build font spans (getCustomFont), load asset fonts
 * (getFont) and show a styled dialog (skinDialog). All three use Utility.mem().ma as their
 * Context, so that field must be set before they are called.
 */
package com.lanbevo.citypizza.CityPizza;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.TypefaceSpan;

public class Custom extends AppCompatActivity {

    public String orderByDefault="";
    ///ACCESSO AGLI EVENTI "pre' ed "onPOST"
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void customCoverDetail(ImageView par_imgCover) {
    }

    public String getBasePath() {
        return "";
    }

    /**
     * Returns -1 for every fragment name.
     */
    public int getCustomFragment(String fragName) {

        return -1;
    }

    public void initCustomViewHome() {
    }
    public int getSectionHeight() {
        return 85;
    }

    //OPERAZIONI DI CUSTOMIZZAZIONE

    public void setFontButton(Button bttSource, boolean par_reg, int whichStyle, boolean toUpper) {
    }

    /**
     * This and the other void styling hooks in the class have empty bodies, so calls leave the
     * passed views unchanged.
     */
    public void setFontText(TextView sourcetxt, boolean reg, int stile) {


    }

    public void setFontTextLeaveColor(TextView sourcetxt, boolean reg, int stile) {


    }

    public void setIconMenu(int indice,BottomNavigationItemView item) {

    }

    public void setCustomActionBar(ActionBar ac) {

    }
    public void setNavigationTypeface(BottomNavigationView navigationView) {

    }

    public boolean isDetailFullscreen() {
        return false;
    }

    public void setButtonSection(Button b) {

    }

    public void setFontSection(TextView b){

    }

    /**
     * Only writes a log line.
     */
    public void test() {
        Log.i("GINGU", "SONO IN SPRINGFIELD");
    }

    public void colorSection(TextView txtTitle) {

    }


    /**
     * Returns false for any title, button and layout.
     */
    public boolean skinAlert(String title, Button button, LinearLayout linLay)
    {
        return false;
    }

    /**
     * Builds a header-style dialog with an empty title and description, a white header colour
     * resource and llBoxFiller as its content with zero padding. show() displays it at once, and
     * the returned Dialog lets the caller dismiss it.
     */
    public Dialog skinDialog(LinearLayout llBoxFiller)
    {

        MaterialStyledDialog.Builder dialogHeader = new MaterialStyledDialog.Builder(Utility.mem().ma)
                .setDescription("")
                .setTitle("")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setHeaderColor(R.color.white)
                .setCustomView(llBoxFiller,0, 0, 0, 0);

        Dialog dialog = dialogHeader.show();
        return dialog;
    }

    public Typeface getFont(String fontName) {
        // Example: getFont("Name") loads "fonts/Name.ttf"; createFromAsset throws a
        // RuntimeException if that asset does not exist.
        return Typeface.createFromAsset(Utility.mem().ma.getAssets(), "fonts/" + fontName + ".ttf");
    }

    /**
     * isTitle picks between two font file names, which are passed bare to TypefaceSpan. The span
     * covers the whole text; an empty string gives a zero-length span.
     */
    public Spannable getCustomFont(String text, boolean isTitle)
    {
       String newFont;
        if(isTitle)
        {
            newFont="Poppins-SemiBold.ttf";

        }
        else
        {
            newFont="SourceSansPro-Regular.ttf";
        }

        Spannable styledText = new SpannableString(text);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end from taking this font.
        styledText.setSpan(new TypefaceSpan(Utility.mem().ma.getApplicationContext(), newFont), 0, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * Every mode, including DESCRIZIONEPRODOTTO, leaves txt unchanged; a null mode throws
     * NullPointerException from the string switch.
     */
    public void setStyle(TextView txt, String mode) {

        switch(mode) {
            case "DESCRIZIONEPRODOTTO":

                break;
            default:
        }


    }

}

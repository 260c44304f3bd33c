/*
 * A text span that draws with a typeface loaded from the assets' fonts folder. It sets the same
 * paint for measuring and for drawing, so the measured widths match the drawn text.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a span of text with a font from the assets, "fonts/" + fileName.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String fileName) {
        // createFromAsset throws if the font file is missing.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
        // The subpixel flag is added to the flags the paint already has, which are kept.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}

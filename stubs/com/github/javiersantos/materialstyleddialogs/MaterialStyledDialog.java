// Stand-in for MaterialStyledDialogs' MaterialStyledDialog: a dialog with a coloured header,
// built and shown by afollestad MaterialDialog 0.9.6.0 (stubs/).
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * A MaterialDialog whose custom view is laid out as a coloured header (holding the icon or the
 * title, depending on the Style), then the description, then the caller's own view. The buttons,
 * their callbacks and cancelling are MaterialDialog's own. Instances come from Builder.show().
 * MaterialDialog needs an AppCompat-themed context.
 */
public class MaterialStyledDialog extends MaterialDialog {

    private MaterialStyledDialog(MaterialDialog.Builder dialogBuilder) {
        super(dialogBuilder);
    }

    public static class Builder {
        /** Translucent black laid over the header colour by withDarkerOverlay(true). */
        private static final int DARKER_OVERLAY = 0x55000000;

        private final Context context;
        private final MaterialDialog.Builder dialogBuilder;
        private CharSequence title;
        private CharSequence description;
        private Style style = Style.HEADER_WITH_ICON;
        private int iconRes;
        private ImageView.ScaleType headerScaleType;
        private boolean headerColorSet;
        private int headerColor;
        private boolean darkerOverlay;
        private View customView;
        private int customViewLeft;
        private int customViewTop;
        private int customViewRight;
        private int customViewBottom;

        public Builder(Context context) {
            this.context = context;
            this.dialogBuilder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /** The icon drawable resource shown in the header with Style.HEADER_WITH_ICON. */
        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /** How the header icon is scaled. */
        public Builder setHeaderScaleType(ImageView.ScaleType scaleType) {
            this.headerScaleType = scaleType;
            return this;
        }

        /** The header colour as a color resource id. */
        public Builder setHeaderColor(int colorRes) {
            return setHeaderColorInt(ContextCompat.getColor(context, colorRes));
        }

        /** The header colour as a color value. */
        public Builder setHeaderColorInt(int color) {
            this.headerColor = color;
            this.headerColorSet = true;
            return this;
        }

        public Builder withDarkerOverlay(boolean darkerOverlay) {
            this.darkerOverlay = darkerOverlay;
            return this;
        }

        /** The caller's view, shown below the description with the given margins in dp. */
        public Builder setCustomView(View view, int left, int top, int right, int bottom) {
            this.customView = view;
            this.customViewLeft = left;
            this.customViewTop = top;
            this.customViewRight = right;
            this.customViewBottom = bottom;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialogBuilder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            dialogBuilder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            dialogBuilder.negativeText(text);
            return this;
        }

        public Builder setNeutralText(CharSequence text) {
            dialogBuilder.neutralText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            dialogBuilder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            dialogBuilder.onNegative(callback);
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public MaterialStyledDialog show() {
            dialogBuilder.customView(buildContentView(), true);
            MaterialStyledDialog dialog = new MaterialStyledDialog(dialogBuilder);
            dialog.show();
            return dialog;
        }

        private View buildContentView() {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setGravity(Gravity.CENTER);
            header.setPadding(dp(24), dp(24), dp(24), dp(24));
            header.setBackground(headerBackground());
            content.addView(header, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (style == Style.HEADER_WITH_ICON && iconRes != 0) {
                // The icon is static here; the library animates it by default.
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconRes);
                if (headerScaleType != null) {
                    icon.setScaleType(headerScaleType);
                }
                header.addView(icon, new LinearLayout.LayoutParams(dp(64), dp(64)));
                addText(content, title, 20, true);
            } else {
                TextView headerTitle = new TextView(context);
                headerTitle.setText(title);
                headerTitle.setTextColor(Color.WHITE);
                headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                headerTitle.setTypeface(Typeface.DEFAULT_BOLD);
                headerTitle.setGravity(Gravity.CENTER);
                header.addView(headerTitle, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            addText(content, description, 16, false);

            if (customView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(dp(customViewLeft), dp(customViewTop), dp(customViewRight), dp(customViewBottom));
                content.addView(customView, params);
            }
            return content;
        }

        /** Adds a text line below the header; nothing is added for a null or empty text. */
        private void addText(LinearLayout content, CharSequence text, int sizeSp, boolean bold) {
            if (text == null || text.length() == 0) {
                return;
            }
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            if (bold) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            }
            view.setPadding(dp(24), dp(16), dp(24), 0);
            content.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /** The header colour (the theme's colorPrimary, or grey, when none was set), darkened if asked. */
        private Drawable headerBackground() {
            int color = headerColorSet ? headerColor : themeColorPrimary();
            Drawable colorDrawable = new ColorDrawable(color);
            if (!darkerOverlay) {
                return colorDrawable;
            }
            return new LayerDrawable(new Drawable[] { colorDrawable, new ColorDrawable(DARKER_OVERLAY) });
        }

        private int themeColorPrimary() {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                    && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            return Color.GRAY;
        }

        private int dp(int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}

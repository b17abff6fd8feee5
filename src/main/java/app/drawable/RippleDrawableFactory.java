/*
 * Builds a circular ripple drawable whose press color comes from the theme's colorControlHighlight
 * attribute and whose content is an opaque white oval inset on every side.
 */
package app.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

import com.dalratix.av.musiccastcontroller.R;

import app.content.ContextColors;

import app.theme.ThemeUtils;

public abstract class RippleDrawableFactory {

    /**
     * strokeWidth is used as the inset in pixels on all four sides.
     */
    public static Drawable createRipple(Context context, int strokeWidth) {
        return buildRipple(context, strokeWidth);
    }

    private static Drawable buildRipple(Context context, int inset) {
        GradientDrawable mask = new GradientDrawable();
        // -1 is 0xFFFFFFFF, opaque white.
        mask.setColor(-1);
        mask.setShape(GradientDrawable.OVAL);
        Drawable content = new InsetDrawable(mask, inset, inset, inset, inset);

        ColorStateList defaultColor = ColorStateList.valueOf(Color.TRANSPARENT);
        ColorStateList pressColor = null;
        TypedValue rippleValue = ThemeUtils.resolveAttribute(context, R.attr.colorControlHighlight);

        if (rippleValue != null) {
            // A non-zero resourceId means the attribute points at a color resource, possibly a
            // state list; otherwise data holds the raw ARGB color.
            if (rippleValue.resourceId != 0) {
                pressColor = ContextColors.getColorStateList(context, rippleValue.resourceId);
            } else {
                pressColor = ColorStateList.valueOf(rippleValue.data);
            }
        }

        // Falls back to transparent when resolveAttribute gave null.
        if (pressColor == null)
            pressColor = defaultColor;

        return new RippleDrawable(pressColor, null, content);
    }
}

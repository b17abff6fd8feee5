/*
 * Applies window insets to a bottom sheet view. It reads insets for type masks 7 and 32, stores
 * the first one's top in the behavior's w, and, according to the behavior's flags o, p, q, s, t
 * and u, adds insets to the view's initial padding or sets its margins. It then calls K() when o
 * or restoreState is set, and returns the insets unchanged.
 */
package app.sheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.n0_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.g0_2;

import app.animation2.WindowInsetsImpl;
import app.animation2.WindowInsetsState;
import app.graphics.EdgeInsets;
import app.widget.LayoutDirections;

public final class BottomSheetInsetsListener implements g0_2 {
    public final Object sheet;
    public final boolean restoreState;

    public BottomSheetInsetsListener(Object sheet, boolean restoreState) {
        this.sheet = sheet;
        this.restoreState = restoreState;
    }

    @Override
    public final WindowInsetsState n(View view, WindowInsetsState insets, n0_2 initialPadding) {
        WindowInsetsImpl compat = insets.impl;
        EdgeInsets systemBarInsets = compat.getInsets(7);
        EdgeInsets imeInsets = compat.getInsets(32);
        BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) sheet;
        sheetBehavior.w = systemBarInsets.top;
        boolean isRtl = LayoutDirections.isRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean shouldLayout = false;
        if (sheetBehavior.o) {
            sheetBehavior.v = insets.getSystemWindowInsetBottom();
            paddingBottom = initialPadding.d + sheetBehavior.v;
        }
        if (sheetBehavior.p) {
            // In RTL layouts the initial padding fields a and c swap sides before the left and
            // right insets are added.
            paddingLeft = (isRtl ? initialPadding.c : initialPadding.a) + systemBarInsets.left;
        }
        if (sheetBehavior.q) {
            paddingRight = (isRtl ? initialPadding.a : initialPadding.c) + systemBarInsets.right;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins are written only when they differ, and shouldLayout records whether new layout
        // params must be set.
        if (sheetBehavior.s && params.leftMargin != systemBarInsets.left) {
            params.leftMargin = systemBarInsets.left;
            shouldLayout = true;
        }
        if (sheetBehavior.t && params.rightMargin != systemBarInsets.right) {
            params.rightMargin = systemBarInsets.right;
            shouldLayout = true;
        }
        // This branch already applies any left or right change, so the else-if avoids a second
        // setLayoutParams call.
        if (sheetBehavior.u && params.topMargin != systemBarInsets.top) {
            params.topMargin = systemBarInsets.top;
            view.setLayoutParams(params);
        } else if (shouldLayout) {
            view.setLayoutParams(params);
        }
        // Top padding is left as it was.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (restoreState) {
            // Only when restoreState is set is the bottom of the mask 32 insets stored in m.
            sheetBehavior.m = imeInsets.bottom;
        }
        if (sheetBehavior.o || restoreState) {
            sheetBehavior.K();
        }
        return insets;
    }
}

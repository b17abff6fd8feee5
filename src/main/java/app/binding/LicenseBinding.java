package app.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the licence layout (fragment_license), read by LicenseDialogFragment by letter: c the
 * back button, d the header, e to h the four licence texts (play services, ixdavan, lottie, icons),
 * i the title; b() is the root. The variant passed to the constructor is not kept.
 */
public final class LicenseBinding {
    public final LinearLayout root;
    public final LinearLayout c;
    public final FrameLayout d;
    public final TextView e;
    public final TextView f;
    public final TextView g;
    public final TextView h;
    public final TextView i;

    public LicenseBinding(LinearLayout root, LinearLayout btnBack, FrameLayout header, TextView textGaLicense,
            TextView textIxdavanLicense, TextView textLottieLicense, TextView textMaterialDesignIconsLicense,
            TextView textTitle, int variant) {
        this.root = root;
        this.c = btnBack;
        this.d = header;
        this.e = textGaLicense;
        this.f = textIxdavanLicense;
        this.g = textLottieLicense;
        this.h = textMaterialDesignIconsLicense;
        this.i = textTitle;
    }

    public LinearLayout b() {
        return root;
    }
}

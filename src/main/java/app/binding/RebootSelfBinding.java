/*
 * Holds the views of the self-reboot panel as final fields that the constructor sets once. The
 * caller looks up each view and passes it in, and getRoot returns the outer layout to attach.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Views of the self-reboot panel (fragment_reboot_self) that RebootDialogFragment reads through
 * the binding.
 */
public final class RebootSelfBinding {
    public final LinearLayout root;
    public final AppCompatButton btnReboot;
    public final ImageView imgLogoOpening;
    public final ImageView imgMcssNoDevices;
    public final TextView textCountDown;

    /**
     * Each argument is stored as given with no null check, so a view that was not found only fails
     * later, when its field is used.
     */
    public RebootSelfBinding(LinearLayout root, AppCompatButton btnReboot, ImageView imgLogoOpening,
            ImageView imgMcssNoDevices, TextView textCountDown) {
        this.root = root;
        this.btnReboot = btnReboot;
        this.imgLogoOpening = imgLogoOpening;
        this.imgMcssNoDevices = imgMcssNoDevices;
        this.textCountDown = textCountDown;
    }

    public LinearLayout getRoot() {
        return root;
    }
}

/*
 * Holds the app settings screen's views, found by id in an inflated fragment_app_settings tree.
 * Callers go through bind, which checks all sixteen ids before the private constructor repeats the
 * lookups, so a returned binding has every field set. The language and location tab rows each have
 * a layout, a button and a value view. The keep screen, volume fade, notification, attach
 * notification and demo mode rows have only a layout and a switch.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Views of the app settings layout (fragment_app_settings) that AppSettingsDialogFragment reads
 * through the binding.
 */
public final class FragmentAppSettingsBinding {
    public final LinearLayout rootView;
    public final LinearLayout appLanguageLayout;
    public final LinearLayout appLanguageButton;
    public final TextView appLanguageText;
    public final LinearLayout showLocationTabLayout;
    public final LinearLayout showLocationTabButton;
    public final SwitchCompat showLocationTabSwitch;
    public final LinearLayout keepScreenLayout;
    public final SwitchCompat keepScreenSwitch;
    public final LinearLayout volumeFadeLayout;
    public final SwitchCompat volumeFadeSwitch;
    public final LinearLayout showNotificationLayout;
    public final SwitchCompat showNotificationSwitch;
    public final LinearLayout attachNotificationLayout;
    public final SwitchCompat attachNotificationSwitch;
    public final LinearLayout demoModeLayout;
    public final SwitchCompat demoModeSwitch;

    /**
     * Runs only from bind, after every id is found. The root itself is not in that check and must
     * be a LinearLayout, or the cast throws ClassCastException.
     */
    private FragmentAppSettingsBinding(View root) {
        rootView = (LinearLayout) root;
        appLanguageLayout = root.findViewById(R.id.layout_app_language);
        appLanguageButton = root.findViewById(R.id.btn_app_language);
        appLanguageText = root.findViewById(R.id.text_app_language_value);
        showLocationTabLayout = root.findViewById(R.id.layout_show_location_tab);
        showLocationTabButton = root.findViewById(R.id.btn_show_location_tab);
        showLocationTabSwitch = root.findViewById(R.id.switch_show_location_tab);
        keepScreenLayout = root.findViewById(R.id.layout_keep_screen);
        keepScreenSwitch = root.findViewById(R.id.switch_keep_screen);
        volumeFadeLayout = root.findViewById(R.id.layout_volume_fade);
        volumeFadeSwitch = root.findViewById(R.id.switch_volume_fade);
        showNotificationLayout = root.findViewById(R.id.layout_show_notification);
        showNotificationSwitch = root.findViewById(R.id.switch_show_notification);
        attachNotificationLayout = root.findViewById(R.id.layout_attach_notification_to_volume);
        attachNotificationSwitch = root.findViewById(R.id.switch_attach_notification);
        demoModeLayout = root.findViewById(R.id.layout_demo_mode);
        demoModeSwitch = root.findViewById(R.id.switch_demo_mode);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    public static FragmentAppSettingsBinding bind(View root) {
        // Sixteen ids, in the constructor's lookup order. Adding a field without its id here
        // leaves it unchecked, and a layout missing that view would leave the field null.
        int[] ids = {R.id.layout_app_language, R.id.btn_app_language, R.id.text_app_language_value,
                R.id.layout_show_location_tab, R.id.btn_show_location_tab, R.id.switch_show_location_tab,
                R.id.layout_keep_screen, R.id.switch_keep_screen, R.id.layout_volume_fade, R.id.switch_volume_fade,
                R.id.layout_show_notification, R.id.switch_show_notification,
                R.id.layout_attach_notification_to_volume, R.id.switch_attach_notification,
                R.id.layout_demo_mode, R.id.switch_demo_mode};
        for (int id : ids) {
            if (root.findViewById(id) == null) {
                // For example, a layout without switch_keep_screen passes the first seven ids and
                // throws here on the eighth, with a message ending in :id/switch_keep_screen.
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
            }
        }
        return new FragmentAppSettingsBinding(root);
    }
}

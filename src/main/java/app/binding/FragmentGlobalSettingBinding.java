/*
 * Holds the settings tab's views, found by id in an inflated fragment_global_setting tree. inflate
 * creates the tree and passes it to bind. bind builds the binding first and then checks all
 * fourteen ids, returning the already built object only when every view is present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Views of the settings tab (fragment_global_setting) that GlobalSettingFragment reads.
 */
public final class FragmentGlobalSettingBinding {
    /**
     * The root is a LinearLayoutCompat here, unlike the LinearLayout roots of the other layouts'
     * bindings.
     */
    public final LinearLayoutCompat rootLayout;
    public final LinearLayout roomsButton;
    public final TextView roomsCountText;
    public final ImageView firmwareBadge;
    public final LinearLayout appSettingsButton;
    public final LinearLayout voiceAssistantButton;
    public final LinearLayout developerButton;
    public final TextView developerValueText;
    public final LinearLayout tipsButton;
    public final LinearLayout releaseNotesButton;
    public final LinearLayout informationButton;
    public final LinearLayout diagnosticsButton;
    public final LinearLayout licenseButton;
    public final LinearLayout registrationButton;
    public final LinearLayout agreementButton;

    /**
     * Stores whatever findViewById returns, null included. Only bind's later check keeps a binding
     * with missing views from reaching a caller.
     */
    private FragmentGlobalSettingBinding(View root) {
        rootLayout = (LinearLayoutCompat) root;
        roomsButton = root.findViewById(R.id.btn_global_rooms);
        roomsCountText = root.findViewById(R.id.text_global_rooms_count);
        firmwareBadge = root.findViewById(R.id.img_global_firmware_badge);
        appSettingsButton = root.findViewById(R.id.btn_global_app_settings);
        voiceAssistantButton = root.findViewById(R.id.btn_global_voice_assistant);
        developerButton = root.findViewById(R.id.btn_global_developer_endpoint);
        developerValueText = root.findViewById(R.id.text_global_developer_endpoint_value);
        tipsButton = root.findViewById(R.id.btn_global_tips);
        releaseNotesButton = root.findViewById(R.id.btn_global_release_notes);
        informationButton = root.findViewById(R.id.btn_global_information);
        diagnosticsButton = root.findViewById(R.id.btn_global_diagnostics);
        licenseButton = root.findViewById(R.id.btn_global_license);
        registrationButton = root.findViewById(R.id.btn_global_user_registration);
        agreementButton = root.findViewById(R.id.btn_global_user_agreement);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    public static FragmentGlobalSettingBinding bind(View root) {
        // The binding is built before the check, so the root cast runs first: a root that is not a
        // LinearLayoutCompat throws ClassCastException before any missing child view is reported.
        FragmentGlobalSettingBinding binding = new FragmentGlobalSettingBinding(root);
        // Ids follow the field order, so the first absent view in that order is the one the
        // exception names.
        int[] ids = {R.id.btn_global_rooms, R.id.text_global_rooms_count, R.id.img_global_firmware_badge,
                R.id.btn_global_app_settings, R.id.btn_global_voice_assistant, R.id.btn_global_developer_endpoint,
                R.id.text_global_developer_endpoint_value, R.id.btn_global_tips, R.id.btn_global_release_notes,
                R.id.btn_global_information, R.id.btn_global_diagnostics, R.id.btn_global_license,
                R.id.btn_global_user_registration, R.id.btn_global_user_agreement};
        for (int id : ids) {
            if (root.findViewById(id) == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
            }
        }
        return binding;
    }

    public static FragmentGlobalSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false to the inflater so the parent only supplies layout
        // params. The view is added by hand below, and parent must then be non-null.
        View root = inflater.inflate(R.layout.fragment_global_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // When attachToParent is true, the view is already in the parent before bind checks it.
        return bind(root);
    }
}

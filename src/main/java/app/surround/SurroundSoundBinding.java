/*
 * Binds the sound screen's layout. inflate builds the view tree, looks up each needed view by ID
 * and fails at once when one is missing. The constructor then stores the results as final fields.
 */
package app.surround;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Views of fragment_mc_surround_sound (SurroundSettingsFragment): the header with back button and
 * room caption, and the test-tone row (contentLayout) with its switch.
 */
public final class SurroundSoundBinding {
    public final LinearLayout rootLayout;
    public final View backButton;
    public final TextView captionText;
    public final View contentLayout;
    public final SwitchCompat toggleSwitch;

    public SurroundSoundBinding(LinearLayout rootLayout, View backButton, TextView captionText, View contentLayout,
                                SwitchCompat toggleSwitch) {
        this.rootLayout = rootLayout;
        this.backButton = backButton;
        this.captionText = captionText;
        this.contentLayout = contentLayout;
        this.toggleSwitch = toggleSwitch;
    }

    public static SurroundSoundBinding inflate(LayoutInflater inflater) {
        // With no parent, the XML root's layout_ attributes are not turned into layout params. The
        // caller attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_mc_surround_sound, null, false);
        return new SurroundSoundBinding((LinearLayout) root, required(root, R.id.btn_back),
                (TextView) required(root, R.id.text_title), required(root, R.id.btn_test_tone),
                (SwitchCompat) required(root, R.id.switch1));
    }

    /**
     * Returns the view with the given ID under root, or throws NullPointerException naming the
     * resource. A layout missing btn_back, text_title, btn_test_tone or switch1 therefore fails
     * inside inflate instead of at a later use.
     */
    private static View required(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}

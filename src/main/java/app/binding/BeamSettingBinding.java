package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dalratix.av.musiccastcontroller.R;

/**
 * The test-tone row of the beam settings layout (fragment_beam_setting) that BeamSettingFragment
 * reads through the binding: rootContainer is the row (btn_beam_test_tone), the click target, and
 * spacerTwo the check box (check_beam_test_tone) that shows the state.
 */
public final class BeamSettingBinding {
    public final LinearLayout root;
    public final LinearLayout rootContainer;
    public final AppCompatCheckBox spacerTwo;

    private BeamSettingBinding(View rootView) {
        root = (LinearLayout) rootView;
        rootContainer = rootView.findViewById(R.id.btn_beam_test_tone);
        spacerTwo = rootView.findViewById(R.id.check_beam_test_tone);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    public static BeamSettingBinding bind(View rootView) {
        int[] ids = {R.id.btn_beam_test_tone, R.id.check_beam_test_tone};
        for (int id : ids) {
            if (rootView.findViewById(id) == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
            }
        }
        return new BeamSettingBinding(rootView);
    }
}

/*
 * Binds the four text buttons of the registration prompt. The static bind method looks each one up
 * under the inflated root and fails fast if any is absent, then builds the holder from the found
 * views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.views.ViewFinder;

import com.dalratix.av.musiccastcontroller.R;

/**
 * Views of the user registration prompt (fragment_user_registration_global) that
 * RegistrationPromptFragment reads through the binding.
 */
public final class UserRegistrationGlobalBinding {
    public final LinearLayout root;
    public final TextView btnAlreadyRegistered;
    public final TextView btnLater;
    public final TextView btnNever;
    public final TextView btnRegistration;

    public UserRegistrationGlobalBinding(LinearLayout root, TextView btnAlreadyRegistered, TextView btnLater,
            TextView btnNever, TextView btnRegistration) {
        this.root = root;
        this.btnAlreadyRegistered = btnAlreadyRegistered;
        this.btnLater = btnLater;
        this.btnNever = btnNever;
        this.btnRegistration = btnRegistration;
    }

    /**
     * Binds the inflated layout. A missing view throws with its resource name, as a generated
     * binding does.
     */
    public static UserRegistrationGlobalBinding bind(View view) {
        // The order of this array must match the constructor call below: views[0] becomes
        // btnAlreadyRegistered and views[3] becomes btnRegistration. Reordering one without the
        // other swaps the buttons.
        int[] ids = {R.id.btn_already_registered, R.id.btn_later, R.id.btn_never, R.id.btn_registration};
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The result is assigned straight to TextView, so the view found for each id must be a
            // TextView.
            views[i] = ViewFinder.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // getResourceName gives the full package:type/entry name of the id, so the message
                // names the view that is missing rather than a bare integer.
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        // The root itself is not looked up. A view that is not a LinearLayout throws
        // ClassCastException here.
        return new UserRegistrationGlobalBinding((LinearLayout) view, views[0], views[1], views[2], views[3]);
    }
}

/*
 * Builds a themed dialog from an inflated layout, looks up a spinner bar, a horizontal bar and a
 * message text by ID, and throws from the constructor if any of the three is absent. Callers swap
 * the spinner for a determinate bar with showDeterminateProgress and set text through setMessage;
 * each show clears the text first.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

import app.views.ViewFinder;

public final class CustomProgressDialog extends Dialog {

    public final ProgressBar normalProgress;
    public final ProgressBar horizontalProgress;
    public final TextView messageView;

    public CustomProgressDialog(Context context) {
        super(context, R.style.Theme_CustomProgressDialog);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_progress_dialog, null, false);
        // id always holds the ID of the lookup under way, so the exception below names the first
        // view that was not found.
        int id = R.id.progress_custom_progress_dialog_horizontal;
        ProgressBar horizontal = (ProgressBar) ViewFinder.find(rootView, R.id.progress_custom_progress_dialog_horizontal);
        if (horizontal != null) {
            id = R.id.progress_custom_progress_dialog_normal;
            ProgressBar normal = (ProgressBar) ViewFinder.find(rootView, R.id.progress_custom_progress_dialog_normal);
            if (normal != null) {
                id = R.id.text_custom_progress;
                TextView messageText = (TextView) ViewFinder.find(rootView, R.id.text_custom_progress);
                if (messageText != null) {
                    // The layout root must be a FrameLayout, or this cast throws.
                    setContentView((FrameLayout) rootView);
                    this.normalProgress = normal;
                    this.horizontalProgress = horizontal;
                    this.messageView = messageText;
                    return;
                }
            }
        }

        // Reached only after a null lookup; e.g. if the horizontal bar is found but the spinner is
        // not, id is the spinner's ID.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void showDeterminateProgress(int max) {
        ProgressBar normal = this.normalProgress;
        if (normal != null) {
            normal.setVisibility(View.GONE);
        }

        ProgressBar horizontal = this.horizontalProgress;
        if (horizontal != null) {
            horizontal.setVisibility(View.VISIBLE);
            horizontal.setMax(max);
            // Progress restarts at 0 on each call, so a reused dialog does not keep an earlier
            // value.
            horizontal.setProgress(0);
        }
    }

    public final void setMessage(String message) {
        this.messageView.setText(message);
    }

    @Override
    public final void show() {
        super.show();
        // Text is cleared after the base show, so a message set before show is lost; call
        // setMessage after showing.
        this.messageView.setText("");
    }
}

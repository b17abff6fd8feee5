/*
 * Shows a full-screen agreement dialog that closes itself only after the user accepts.
 * onCreateDialog inflates the layout, checks that each required view is present, keeps them in an
 * AlarmBinding and shows iconView dimmed. The privacy-policy checkbox then brightens or dims
 * iconView through onCheckedChanged. A click on btn_agree either stores the analytics choice and
 * the agreement flag in shared preferences and dismisses, or shows a warning snackbar.
 * onCreateDialog must run before the other callbacks, since each of them reads binding.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dalratix.av.musiccastcontroller.R;

import app.alexa.ViewUtils;
import app.analytics2.AnalyticsHelper;
import app.base.ManagedFragment;
import app.binding.AlarmBinding;
import app.reporting.LocationPrefs;
import app.rooms.Checks;
import app.ui.util.UiHelper;
import app.views.ViewFinder;

public final class UserAgreementDialog extends ManagedFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnKeyListener {

    /**
     * Set in onCreateDialog. Every callback reads it and calls Checks.throwUninitializedProperty
     * if it is still null.
     */
    public AlarmBinding binding;
    /**
     * Created at the end of onCreateDialog, and used by onClick to switch analytics collection on
     * or off.
     */
    public AnalyticsHelper helper;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Checks.checkNotNullExpressionValue(layoutInflater, "requireActivity().layoutInflater");
        // Inflated with no parent and not attached, because the view is later placed into the
        // Dialog as its content.
        final View viewTemplate = layoutInflater.inflate(R.layout.fragment_user_agreement, null, false);
        // i always holds the id of the view currently being looked up, so a failed lookup's
        // exception can name that id.
        int i = R.id.btn_agree;
        final TextView textView = (TextView) ViewFinder.findChildViewById(viewTemplate, R.id.btn_agree);
        if (textView != null) {
            i = R.id.checkbox_user_agreement_firebase;
            final AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) ViewFinder.findChildViewById(viewTemplate, R.id.checkbox_user_agreement_firebase);
            if (appCompatCheckBox != null) {
                i = R.id.checkbox_user_agreement_pp;
                final AppCompatCheckBox appCompatCheckBox2 = (AppCompatCheckBox) ViewFinder.findChildViewById(viewTemplate, R.id.checkbox_user_agreement_pp);
                if (appCompatCheckBox2 != null) {
                    i = R.id.layout_setting_header;
                    final FrameLayout frameLayout = (FrameLayout) ViewFinder.findChildViewById(viewTemplate, R.id.layout_setting_header);
                    if (frameLayout != null) {
                        i = R.id.scrollView1;
                        // Some views, such as this ScrollView, are only checked for presence and
                        // are not kept in the binding.
                        if ((ScrollView) ViewFinder.findChildViewById(viewTemplate, R.id.scrollView1) != null) {
                            i = R.id.text_title;
                            final TextView textView2 = (TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_title);
                            if (textView2 != null) {
                                i = R.id.text_user_agreement_agree_desc;
                                if ((TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_agree_desc) != null) {
                                    i = R.id.text_user_agreement_desc1;
                                    final TextView textView4 = (TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_desc1);
                                    if (textView4 != null) {
                                        i = R.id.text_user_agreement_notice1;
                                        if ((TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_notice1) != null) {
                                            i = R.id.text_user_agreement_notice2;
                                            final TextView textView6 = (TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_notice2);
                                            if (textView6 != null) {
                                                i = R.id.text_user_agreement_notice3;
                                                final TextView textView7 = (TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_notice3);
                                                if (textView7 != null) {
                                                    i = R.id.text_user_agreement_notice4;
                                                    final TextView textView8 = (TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_notice4);
                                                    if (textView8 != null) {
                                                        i = R.id.text_user_agreement_notice5;
                                                        if ((TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_notice5) != null) {
                                                            i = R.id.text_user_agreement_notice_detail;
                                                            if ((TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_notice_detail) != null) {
                                                                i = R.id.text_user_agreement_notice_detail2;
                                                                if ((TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_notice_detail2) != null) {
                                                                    i = R.id.text_user_agreement_url;
                                                                    if ((TextView) ViewFinder.findChildViewById(viewTemplate, R.id.text_user_agreement_url) != null) {
                                                                        // The inflated root must be a LinearLayout, since it
                                                                        // is cast directly and passed to AlarmBinding as its
                                                                        // first argument.
                                                                        final LinearLayout linearLayout = (LinearLayout) viewTemplate;
                                                                        this.binding = new AlarmBinding(linearLayout, textView, appCompatCheckBox, appCompatCheckBox2, frameLayout, textView2, textView4, textView6, textView7, textView8);
                                                                        this.fragmentView = linearLayout;
                                                                        ViewUtils.applyLayoutSize(linearLayout, -1, -1);
                                                                        AlarmBinding alarmBinding = this.binding;
                                                                        if (alarmBinding != null) {
                                                                            alarmBinding.iconView.setOnClickListener(this);
                                                                            // iconView starts at alpha 0.3, matching the
                                                                            // unchecked privacy-policy box, and onCheckedChanged
                                                                            // raises it to 1.0 once that box is checked.
                                                                            alarmBinding.iconView.setAlpha(0.3f);
                                                                            // A stored location id selects the update wording
                                                                            // and pre-checks iconContainer with the saved
                                                                            // "analytics_collection" value, which is false if
                                                                            // never saved. Without one, the first-time wording
                                                                            // is shown and iconContainer keeps its state from
                                                                            // the layout.
                                                                            if (LocationPrefs.getCurrentLocationId(requireActivity()) != null) {
                                                                                alarmBinding.titleText.setText(R.string.text_fb_pp_update);
                                                                                ((TextView) alarmBinding.characterCount).setText(R.string.text_fb_pp_update_desc);
                                                                                boolean collectionEnabled = requireActivity().getSharedPreferences("option.dat", 0).getBoolean("analytics_collection", false);
                                                                                ((AppCompatCheckBox) alarmBinding.iconContainer).setChecked(collectionEnabled);
                                                                            } else {
                                                                                alarmBinding.titleText.setText(R.string.text_fb_pp);
                                                                                ((TextView) alarmBinding.characterCount).setText(R.string.text_fb_pp_desc);
                                                                            }
                                                                            ((AppCompatCheckBox) alarmBinding.decor1).setOnCheckedChangeListener(this);
                                                                            ((AppCompatCheckBox) alarmBinding.iconContainer).setOnCheckedChangeListener(this);
                                                                            // requestWindowFeature must be called before the
                                                                            // dialog gets its content, which happens on the next
                                                                            // call.
                                                                            final Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                                                            dialog.requestWindowFeature(1);
                                                                            final View contentView = this.fragmentView;
                                                                            ViewUtils.applyDialogWindow(ViewUtils.setDialogContent(contentView, -1, -1, dialog, contentView), -1, -1, dialog, 32);
                                                                            // Sends key events through onKey, so releasing the
                                                                            // back key does not close the dialog.
                                                                            dialog.setOnKeyListener(this);
                                                                            // Created after the dialog is built. onClick assumes
                                                                            // this field is non-null once the dialog is showing.
                                                                            this.helper = new AnalyticsHelper(requireActivity(), 19);
                                                                            return dialog;
                                                                        }
                                                                        Checks.throwUninitializedProperty("binding");
                                                                        throw null;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any missing view ends here, with i naming the last id looked up; for example, a layout
        // without text_title reports that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(viewTemplate.getResources().getResourceName(i)));
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        Checks.checkNotNullParameter(compoundButton, "buttonView");
        // Only the privacy-policy box changes iconView. iconContainer shares this listener, but
        // its changes fall through with no effect.
        if (compoundButton.getId() == R.id.checkbox_user_agreement_pp) {
            // Only the alpha changes here; iconView stays clickable, and onClick checks decor1's
            // state itself.
            if (b) {
                final AlarmBinding binding = this.binding;
                if (binding != null) {
                    final View agreeButton = binding.iconView;
                    agreeButton.setAlpha(1.0f);
                    return;
                }
                Checks.throwUninitializedProperty("binding");
                throw null;
            }
            final AlarmBinding binding = this.binding;
            if (binding != null) {
                final View agreeButton = binding.iconView;
                agreeButton.setAlpha(0.3f);
                return;
            }
            Checks.throwUninitializedProperty("binding");
            throw null;
        }
    }

    @Override
    public void onClick(final View view) {
        Checks.checkNotNullParameter(view, "v");
        // Clicks from any view other than btn_agree are ignored.
        if (view.getId() == R.id.btn_agree) {
            final AlarmBinding binding = this.binding;
            if (binding != null) {
                // decor1 must be checked to proceed; otherwise a snackbar with
                // text_fb_warning_agreement is shown and the dialog stays open.
                if (((AppCompatCheckBox) binding.decor1).isChecked()) {
                    final AlarmBinding binding2 = this.binding;
                    if (binding2 != null) {
                        AnalyticsHelper helper;
                        SharedPreferences.Editor editor;
                        // iconContainer's state drives both the helper call and the stored
                        // "analytics_collection" value. When a location id is present, that value
                        // is shown as the box's preset the next time the dialog opens.
                        if (((AppCompatCheckBox) binding2.iconContainer).isChecked()) {
                            helper = this.helper;
                            Checks.checkNotNull(helper);
                            helper.enableCollection();
                            editor = requireActivity().getSharedPreferences("option.dat", 0).edit();
                            editor.putBoolean("analytics_collection", true);
                        }
                        else {
                            helper = this.helper;
                            Checks.checkNotNull(helper);
                            helper.disableCollection();
                            editor = requireActivity().getSharedPreferences("option.dat", 0).edit();
                            editor.putBoolean("analytics_collection", false);
                        }
                        // The analytics choice is committed before the agreement flag, so a stored
                        // agreement always has a stored choice. commit() writes synchronously, so
                        // both values are saved before dismiss closes the dialog.
                        editor.commit();
                        // The agreement is kept in a separate file, "user_agreement.dat", under
                        // "user_agreement_privacy_policy_2", apart from the analytics option in
                        // "option.dat".
                        final SharedPreferences.Editor edit = requireActivity().getSharedPreferences("user_agreement.dat", 0).edit();
                        edit.putBoolean("user_agreement_privacy_policy_2", true);
                        edit.commit();
                        // Dismisses only after both commits, so closing the dialog never leaves
                        // the agreement unsaved.
                        this.dismiss();
                        return;
                    }
                    Checks.throwUninitializedProperty("binding");
                    throw null;
                }
                else {
                    UiHelper.showViewSnackbarRes(view, R.string.text_fb_warning_agreement, 0);
                }
                return;
            }
            Checks.throwUninitializedProperty("binding");
            throw null;
        }
    }

    // Swallows the release of the back key so the dialog stays open.
    @Override
    public boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        // Any other key, and the back key's down event, return false and are left to the dialog's
        // default handling.
        return n == 4 && keyEvent != null && keyEvent.getAction() == 1;
    }
}

/*
 * Shows a full-window settings dialog where the user turns a development mode on or off, picks one
 * endpoint key from a fixed list, and types a URL and topic that apply when the key "ccs_other" is
 * chosen. onCreateDialog must run first, because it builds the binding, the key list and its
 * adapter, and every other method reads them. The choices live in one shared preferences file.
 * onResume copies them back into the views, while clicks and row picks write them straight away.
 * onPause saves the typed text and asks a GlobalSettingFragment, found by tag, to refresh.
 * setManualSectionVisible holds the single rule for which sections show.
 */
package app.ui;

import android.os.Bundle;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import app.adapters.CcsEndpointSelectAdapter;
import app.alexa.ViewUtils;
import app.base.ManagedFragment;
import app.binding.CcsDevelopmentBinding;
import app.rooms.Checks;
import app.views.ViewFinder;
import com.dalratix.av.musiccastcontroller.R;

public final class CcsDevelopmentFragment extends ManagedFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set in onCreateDialog. The lifecycle methods and listeners below dereference it without a
     * null check.
     */
    public CcsDevelopmentBinding binding;
    public CcsEndpointSelectAdapter selectAdapter;
    /**
     * Endpoint keys in display order. The same list is handed to the adapter, so a clicked row
     * position indexes straight into it.
     */
    public final ArrayList items = new ArrayList();


    /**
     * The manual sign-in layout shows only when visible is true and the adapter's selection is
     * "ccs_other". Every other path falls through to the last line, which hides it. With visible
     * true and a different key selected, the heading and list stay shown but the other-endpoint
     * heading is hidden.
     */
    public final void setManualSectionVisible(boolean visible) {
        if (visible) {
            ((TextView) binding.sectionSelectEndpoint).setVisibility(View.VISIBLE);
            ((ListView) binding.listEndpoints).setVisibility(View.VISIBLE);
            // Relies on selectAdapter already existing, so this can only run after onCreateDialog.
            if (Checks.areEqual((String) selectAdapter.selected, "ccs_other")) {
                ((TextView) binding.sectionOtherEndpoint).setVisibility(View.VISIBLE);
                ((LinearLayout) binding.layoutManualSignin).setVisibility(View.VISIBLE);
                // Returning here skips the final line, which would otherwise hide the sign-in
                // layout again.
                return;
            }
            ((TextView) binding.sectionOtherEndpoint).setVisibility(View.GONE);
        } else {
            ((TextView) binding.sectionSelectEndpoint).setVisibility(View.GONE);
            ((ListView) binding.listEndpoints).setVisibility(View.GONE);
            ((TextView) binding.sectionOtherEndpoint).setVisibility(View.GONE);
        }
        ((LinearLayout) binding.layoutManualSignin).setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // commit writes synchronously. The typed URL and topic are therefore stored before the
        // parent settings screen is asked to refresh below.
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("alexa_setup.dat", 0).edit();
        editor.putString("alexa_last_manual_url", ((EditText) binding.editUrl).getText().toString());
        editor.putString("alexa_last_manual_topic", ((EditText) binding.editTopic).getText().toString());
        editor.commit();
        // Looked up by tag in the parent fragment manager. When no fragment with that tag is
        // attached, the refresh is simply skipped.
        GlobalSettingFragment globalSettingFragment = (GlobalSettingFragment) getParentFragmentManager().findFragmentByTag("GlobalSettingFragment");
        if (globalSettingFragment != null) {
            globalSettingFragment.updateAlexaStatus();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("alexa_setup.dat", 0);
        boolean enabledDevelopment = sharedPreferences.getBoolean("alexa_development_mode", false);
        ((SwitchCompat) binding.switchUseDevelopment).setChecked(enabledDevelopment);
        // When no key has been stored yet, this default string becomes the adapter's selection.
        String selected = sharedPreferences.getString("endpoint_id", "IFA/CEDIA Demo");
        Checks.checkNotNull(selected);
        selectAdapter.selected = selected;
        selectAdapter.notifyDataSetChanged();
        // Called after the selection is set, because the visibility of the manual section depends
        // on it.
        setManualSectionVisible(enabledDevelopment);
        String _s = sharedPreferences.getString("alexa_last_manual_url", "");
        // An empty stored value leaves the field's current text untouched, so saving a blank field
        // never clears what is shown on resume.
        if (_s != null && _s.length() > 0) {
            ((EditText) binding.editUrl).setText(_s);
        }
        if ((_s = sharedPreferences.getString("alexa_last_manual_topic", "")) != null && _s.length() > 0) {
            ((EditText) binding.editTopic).setText(_s);
        }
    }

    @Override
    public final void onClick(View v) {
        Checks.checkNotNullParameter(v, "v");
        int id = v.getId();
        // Only the back row and the development row are handled. A click from any other view does
        // nothing.
        if (id == R.id.btn_back) {
            dismiss();
        } else if (id == R.id.btn_ccs_use_development) {
            // The tap lands on the whole row, so the switch state is flipped here by XOR with
            // true. It is then stored and applied to the sections at once.
            boolean enabledDevelopment = ((SwitchCompat) binding.switchUseDevelopment).isChecked() ^ true;
            ((SwitchCompat) binding.switchUseDevelopment).setChecked(enabledDevelopment);
            SharedPreferences.Editor editor = requireActivity().getSharedPreferences("alexa_setup.dat", 0).edit();
            editor.putBoolean("alexa_development_mode", enabledDevelopment);
            editor.commit();
            setManualSectionVisible(enabledDevelopment);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long l) {
        // Both stay empty unless "ccs_other" is picked. string2 then holds the URL and string
        // holds the topic, which are saved below.
        String string = "";
        String string2 = string;
        // position comes from the list view backed by the adapter built over items, so each row
        // maps to the key at the same index.
        Object item = this.items.get(index);
        Checks.checkNotNullExpressionValue(item, "items[position]");
        String string4 = (String) item;
        this.selectAdapter.selected = string4;
        this.selectAdapter.notifyDataSetChanged();
        if (Checks.areEqual(string4, "ccs_other")) {
            string2 = ((EditText) binding.editUrl).getText().toString();
            string = ((EditText) binding.editTopic).getText().toString();
            // The other-endpoint sections are revealed only while development mode is on.
            // Otherwise their visibility is left as it was.
            if (((SwitchCompat) binding.switchUseDevelopment).isChecked()) {
                ((TextView) binding.sectionOtherEndpoint).setVisibility(View.VISIBLE);
                ((LinearLayout) binding.layoutManualSignin).setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView) binding.sectionOtherEndpoint).setVisibility(View.GONE);
            ((LinearLayout) binding.layoutManualSignin).setVisibility(View.GONE);
        }
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("alexa_setup.dat", 0).edit();
        editor.putString("endpoint_id", string4);
        // The typed URL and topic are saved with the key only for "ccs_other". Picking any other
        // key keeps the previously stored values.
        if (Checks.areEqual(string4, "ccs_other")) {
            editor.putString("alexa_last_manual_url", string2);
            editor.putString("alexa_last_manual_topic", string);
        }
        editor.commit();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Checks.checkNotNullExpressionValue(layoutInflater, "requireActivity().layoutInflater");
        View view = layoutInflater.inflate(R.layout.fragment_ccs_development_setting, null, false);
        // id of the view being looked up, reported if it is missing
        int missingId = R.id.btn_back;
        LinearLayout btnBack = (LinearLayout) ViewFinder.findChildViewById(view, R.id.btn_back);
        if (btnBack != null) {
            // Moving missingId ahead of each lookup makes the exception name the first view that
            // is absent. For example, if btn_back is found but btn_ccs_use_development is not, the
            // message reports btn_ccs_use_development.
            missingId = R.id.btn_ccs_use_development;
            LinearLayout btnUseDevelopment = (LinearLayout) ViewFinder.findChildViewById(view, R.id.btn_ccs_use_development);
            if (btnUseDevelopment != null) {
                missingId = R.id.editText_alexa_topic_for_manual;
                EditText editTopic = (EditText) ViewFinder.findChildViewById(view, R.id.editText_alexa_topic_for_manual);
                if (editTopic != null) {
                    missingId = R.id.editText_alexa_url_for_manual;
                    EditText editUrl = (EditText) ViewFinder.findChildViewById(view, R.id.editText_alexa_url_for_manual);
                    if (editUrl != null) {
                        missingId = R.id.layout_alexa_signin_for_manual;
                        LinearLayout layoutManualSignin = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layout_alexa_signin_for_manual);
                        if (layoutManualSignin != null) {
                            missingId = R.id.layout_setting_header;
                            FrameLayout layoutHeader = (FrameLayout) ViewFinder.findChildViewById(view, R.id.layout_setting_header);
                            if (layoutHeader != null) {
                                missingId = R.id.listview_ccs_endpoint;
                                ListView listEndpoints = (ListView) ViewFinder.findChildViewById(view, R.id.listview_ccs_endpoint);
                                if (listEndpoints != null) {
                                    missingId = R.id.section_ccs_other_endpoint;
                                    TextView sectionOtherEndpoint = (TextView) ViewFinder.findChildViewById(view, R.id.section_ccs_other_endpoint);
                                    if (sectionOtherEndpoint != null) {
                                        missingId = R.id.section_ccs_select_endpoint;
                                        TextView sectionSelectEndpoint = (TextView) ViewFinder.findChildViewById(view, R.id.section_ccs_select_endpoint);
                                        if (sectionSelectEndpoint != null) {
                                            missingId = R.id.switch_ccs_use_development;
                                            SwitchCompat switchUseDevelopment = (SwitchCompat) ViewFinder.findChildViewById(view, R.id.switch_ccs_use_development);
                                            if (switchUseDevelopment != null) {
                                                missingId = R.id.text_title;
                                                TextView textTitle = (TextView) ViewFinder.findChildViewById(view, R.id.text_title);
                                                if (textTitle != null) {
                                                    // Reached only when all eleven lookups returned a
                                                    // view. The root is cast to LinearLayout, so the
                                                    // inflated layout's top element must be one.
                                                    LinearLayout root = (this.binding = new CcsDevelopmentBinding((LinearLayout) view, btnBack,
                                                            btnUseDevelopment, editTopic, editUrl, layoutManualSignin, layoutHeader,
                                                            listEndpoints, sectionOtherEndpoint, sectionSelectEndpoint,
                                                            switchUseDevelopment, textTitle, 4)).getRoot();
                                                    // The root is kept in fragmentView, which is later
                                                    // passed in as the dialog's content.
                                                    this.fragmentView = root;
                                                    ViewUtils.setLayoutSize(root, -1, -1);
                                                    ((LinearLayout) binding.btnBack).setOnClickListener(this);
                                                    ((LinearLayout) binding.btnUseDevelopment).setOnClickListener(this);
                                                    // Appends thirteen keys with "ccs_other" last.
                                                    // Because items is a field, the adapter and
                                                    // onItemClick both read this same list.
                                                    ArrayList list = this.items;
                                                    ViewUtils.addAll(list, "ccs_demo", "ccs_amazon_cert", "ccs_qa", "ccs_tester");
                                                    ViewUtils.addAll(list, "ccs_app", "ccs_dev", "ccs_dev2", "ccs_dev3");
                                                    ViewUtils.addAll(list, "ccs_soft", "ccs_lang1", "ccs_v1_cert", "ccs_reset");
                                                    list.add("ccs_other");
                                                    // The adapter's selection is filled in later, by
                                                    // onResume from preferences or by onItemClick.
                                                    this.selectAdapter = new CcsEndpointSelectAdapter(requireActivity(), R.layout.row_ccs_endpoint, list, 0);
                                                    ((ListView) binding.listEndpoints).setOnItemClickListener(this);
                                                    ((ListView) binding.listEndpoints).setAdapter(this.selectAdapter);
                                                    // Each call creates a fresh Dialog that uses the
                                                    // panel theme and shows the bound root view.
                                                    Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                                    dialog.requestWindowFeature(1);
                                                    View contentView = this.fragmentView;
                                                    ViewUtils.setWindowSize(ViewUtils.setDialogContent(contentView, -1, -1, dialog, contentView), -1, -1, dialog, 32);
                                                    return dialog;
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
        // getResourceName turns the numeric id into its full resource name, so the message is
        // readable.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Fragments need a public no-argument constructor so that the framework can recreate them.
     */
    public CcsDevelopmentFragment() {
    }
}

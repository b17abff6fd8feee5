/*
 * Shows third-party license texts in a dialog. onCreateDialog inflates the layout, checks that
 * every required child view exists, and wraps them in a LicenseBinding. It then wires the back
 * button to this fragment's onClick, which dismisses the dialog, and fills three text views from
 * asset files through readAssetText. Both methods call requireActivity(), so they must run while
 * the fragment is attached.
 */
package app.ui;

import android.os.Bundle;

import android.app.Dialog;
import app.binding.LicenseBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.alexa.ViewUtils;
import app.base.ManagedFragment;
import app.rooms.Checks;
import app.views.ViewFinder;

public final class LicenseDialogFragment extends ManagedFragment implements View.OnClickListener {
    /**
     * Set in onCreateDialog; each asset text is written through it.
     */
    public LicenseBinding binding;
    /**
     * Looked up from the root view so its visibility and click listener can be set.
     */
    public View backButton;

    // Reads a text asset line by line; any failure while reading or closing yields an empty string.
    public final String readAssetText(String assetName) {
        BufferedReader reader = null;
        InputStream stream = null;
        // Starts empty, so a missing asset or a failure on open returns "".
        String data = "";
        try {
            stream = requireActivity().getAssets().open(assetName);
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a trailing newline; lines "a" and "b"
                // give "a\nb\n".
                data += line + "\n";
            }
        }
        catch (Exception e) {
            data = "";
        }
        finally {
            try {
                if (stream != null) {
                    // The stream is closed before the reader that wraps it; the null checks cover
                    // an open that failed.
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Exception e2) {
                // A failure while closing also discards text that was read in full.
                data = "";
            }
        }
        return data;
    }

    @Override
    public final void onClick(View view) {
        Checks.checkNotNullParameter(view, "v");
        // Clicks from any other view are ignored.
        if(view.getId() == R.id.btn_back) {
            dismiss();
        }
    }

    // Builds the license dialog; a missing child view ends in a NullPointerException naming its id.
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        Checks.checkNotNullExpressionValue(inflater, "requireActivity().layoutInflater");
        // Inflated with no parent, so the root's XML layout params are not applied; its size is
        // set through ViewUtils.setLayoutSize below.
        View view = inflater.inflate(R.layout.fragment_license, null, false);
        // id always holds the view being looked up, so the exception at the end names the first
        // required child that was missing.
        int id = R.id.btn_back;
        LinearLayout nullaboutBackLayoutView = (LinearLayout) ViewFinder.findChildViewById(view, R.id.btn_back);
        if (nullaboutBackLayoutView != null) {
            id = R.id.layout_setting_header;
            FrameLayout nullaboutHeaderLayoutView = (FrameLayout) ViewFinder.findChildViewById(view, R.id.layout_setting_header);
            if (nullaboutHeaderLayoutView != null) {
                id = R.id.text_ga_license;
                TextView textGaLicense = (TextView) ViewFinder.findChildViewById(view, R.id.text_ga_license);
                if (textGaLicense != null) {
                    id = R.id.text_ixdavan_license;
                    TextView textIxdavanLicense = (TextView) ViewFinder.findChildViewById(view, R.id.text_ixdavan_license);
                    if (textIxdavanLicense != null) {
                        id = R.id.text_lottie_license;
                        TextView textLottieLicense = (TextView) ViewFinder.findChildViewById(view, R.id.text_lottie_license);
                        if (textLottieLicense != null) {
                            id = R.id.text_material_design_icons_license;
                            TextView textMaterialDesignIconsLicense = (TextView) ViewFinder.findChildViewById(view, R.id.text_material_design_icons_license);
                            if (textMaterialDesignIconsLicense != null) {
                                id = R.id.text_title;
                                TextView textTitleView = (TextView) ViewFinder.findChildViewById(view, R.id.text_title);
                                if (textTitleView != null) {
                                    // The binding is built only after all seven child views are
                                    // found; b() returns the root layout, which becomes
                                    // fragmentView.
                                    LinearLayout licenseLayoutView = (binding = new LicenseBinding((LinearLayout) view, nullaboutBackLayoutView, nullaboutHeaderLayoutView, textGaLicense, textIxdavanLicense, textLottieLicense, textMaterialDesignIconsLicense, textTitleView, 4)).b();
                                    View perant = fragmentView = licenseLayoutView;

                                    ViewUtils.setLayoutSize(perant, -1, -1);
                                    perant = fragmentView;

                                    Checks.checkNotNull(perant);
                                    // Looked up again from the root view, then made visible and
                                    // given this fragment as its click listener.
                                    backButton = perant.findViewById(R.id.btn_back);
                                    Checks.checkNotNull(backButton);
                                    backButton.setVisibility(View.VISIBLE);
                                    View back = backButton;
                                    Checks.checkNotNull(back);
                                    back.setOnClickListener(this);

                                    // binding is reread before each text is set.
                                    LicenseBinding bind = binding;
                                    if (bind == null) Checks.throwUninitializedPropertyAccessException("binding");
                                    ((TextView) bind.e).setText(readAssetText("googleplayservices-License.txt"));
                                    bind = binding;
                                    if (bind == null) Checks.throwUninitializedPropertyAccessException("binding");
                                    ((TextView) bind.g).setText(readAssetText("Lottie-License.txt"));
                                    bind = binding;
                                    if (bind == null) Checks.throwUninitializedPropertyAccessException("binding");
                                    ((TextView) bind.h).setText(readAssetText("MaterialDesignIcons-License.txt"));
                                    // requestWindowFeature(1) asks for a window without a title
                                    // and must run before content is attached, which the next line
                                    // does.
                                    Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                    dialog.requestWindowFeature(1);
                                    perant = fragmentView;
                                    ViewUtils.applyWindowLayout(ViewUtils.attachContent(perant, -1, -1, dialog, perant), -1, -1, dialog, 32);
                                    return dialog;
                                } else {
                                    id = R.id.text_title;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null; the message ends with the resource name, such
        // as "<package>:id/text_title".
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}

package app.binding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Views of the developer-endpoint layout (fragment_ccs_development_setting), in layout id order;
 * CcsDevelopmentFragment casts each to its widget type. AccountCopyDialog fills the same shape
 * from fragment_account_copy (back button first) and reads only the root and btnBack. The variant
 * passed to the constructor is not kept.
 */
public final class CcsDevelopmentBinding {
    public final LinearLayout root;
    public final View btnBack;
    public final View btnUseDevelopment;
    public final View editTopic;
    public final View editUrl;
    public final View layoutManualSignin;
    public final View layoutHeader;
    public final View listEndpoints;
    public final View sectionOtherEndpoint;
    public final View sectionSelectEndpoint;
    public final View switchUseDevelopment;
    public final View textTitle;

    public CcsDevelopmentBinding(LinearLayout root, View btnBack, View btnUseDevelopment, View editTopic,
            View editUrl, View layoutManualSignin, View layoutHeader, View listEndpoints,
            View sectionOtherEndpoint, View sectionSelectEndpoint, View switchUseDevelopment, View textTitle,
            int variant) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnUseDevelopment = btnUseDevelopment;
        this.editTopic = editTopic;
        this.editUrl = editUrl;
        this.layoutManualSignin = layoutManualSignin;
        this.layoutHeader = layoutHeader;
        this.listEndpoints = listEndpoints;
        this.sectionOtherEndpoint = sectionOtherEndpoint;
        this.sectionSelectEndpoint = sectionSelectEndpoint;
        this.switchUseDevelopment = switchUseDevelopment;
        this.textTitle = textTitle;
    }

    public LinearLayout getRoot() {
        return root;
    }
}

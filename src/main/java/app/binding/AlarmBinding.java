package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Views of the user agreement panel (fragment_user_agreement), in the order UserAgreementDialog
 * passes them: iconView is the agree button, decor1 the box that must be ticked to agree,
 * iconContainer the analytics box, titleText the title and characterCount the first description.
 */
public final class AlarmBinding {
    public final LinearLayout root;
    public final View iconView;
    public final View iconContainer;
    public final View decor1;
    public final FrameLayout header;
    public final TextView titleText;
    public final View characterCount;
    public final TextView notice2;
    public final TextView notice3;
    public final TextView notice4;

    public AlarmBinding(LinearLayout root, TextView agreeButton, AppCompatCheckBox analyticsBox, AppCompatCheckBox policyBox,
            FrameLayout header, TextView titleText, TextView description, TextView notice2, TextView notice3, TextView notice4) {
        this.root = root;
        this.iconView = agreeButton;
        this.iconContainer = analyticsBox;
        this.decor1 = policyBox;
        this.header = header;
        this.titleText = titleText;
        this.characterCount = description;
        this.notice2 = notice2;
        this.notice3 = notice3;
        this.notice4 = notice4;
    }
}

/*
 * Binds one of two different row layouts into a single set of fields, one constructor per layout.
 * The fields are typed as plain View wherever the two layouts put unrelated widget classes in the
 * same slot. The getters return the same fields under other names, so what a getter yields depends
 * on which constructor built the binding.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class ItemRowBinding {

    public final TextView subtitle;
    public final TextView title;
    public final FrameLayout checkContainer;
    public final View countText;
    public final View favoriteIcon;
    public final View checkIcon;
    public final View shareIcon;
    public final View musicIcon;
    public final View radioIcon;

    /**
     * In the checkbox layout, field names do not match parameter names. For example, the musicIcon
     * text view is stored in countText and checkboxOne is stored in musicIcon, so check the
     * assignments below rather than the names before using a field.
     */
    public ItemRowBinding(
            LinearLayout outerLayout,
            TextView title,
            AppCompatCheckBox checkboxOne,
            AppCompatCheckBox checkboxTwo,
            FrameLayout checkContainer,
            TextView subtitle,
            TextView musicIcon,
            TextView playIcon,
            TextView radioIcon,
            TextView shareIcon
    ) {
        this.subtitle = subtitle;
        this.title = title;
        this.checkContainer = checkContainer;
        this.countText = musicIcon;
        this.favoriteIcon = playIcon;
        this.checkIcon = radioIcon;
        this.shareIcon = shareIcon;
        this.musicIcon = checkboxOne;
        this.radioIcon = checkboxTwo;
    }

    /**
     * In the image and layout variant, each parameter goes into the field of the same name.
     */
    public ItemRowBinding(
            LinearLayout outerLayout,
            ImageView countText,
            FrameLayout checkContainer,
            FrameLayout shareIcon,
            TextView title,
            TextView subtitle,
            ImageView favoriteIcon,
            ImageView checkIcon,
            LinearLayout musicIcon,
            LinearLayout radioIcon
    ) {
        this.countText = countText;
        this.checkContainer = checkContainer;
        this.shareIcon = shareIcon;
        this.title = title;
        this.subtitle = subtitle;
        this.favoriteIcon = favoriteIcon;
        this.checkIcon = checkIcon;
        this.musicIcon = musicIcon;
        this.radioIcon = radioIcon;
    }

    /*
     * The names AlreFenDialogFragment reads the second constructor's views by (fragment_alrefen_main:
     * the tab bar, the two tab images and texts, and the standard tab button).
     */
    public View getCheckboxOne() {
        // musicIcon is an AppCompatCheckBox under the first constructor but a LinearLayout under
        // the second, so only cast it to a checkbox when you know which constructor was used.
        return musicIcon;
    }

    public View getArrowView() {
        // Returns radioIcon's text view from the first constructor, or the checkIcon image from
        // the second.
        return checkIcon;
    }

    public View getDetailView() {
        // Returns playIcon from the first constructor, or the favoriteIcon image from the second.
        return favoriteIcon;
    }

    public TextView getSubtitleText() {
        return subtitle;
    }

    public TextView getTitleText() {
        return title;
    }

    public View getBadgeView() {
        // Returns a TextView or a FrameLayout, depending on the constructor used.
        return shareIcon;
    }
}

package app.json;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Merged app class. Popup-helper role (constructor with the anchor view): the widget and
 * notification popup activities put their content in a PopupWindow shown at the tapped widget's
 * corner; dismissing it reaches the activity through the window's dismiss listener.
 */
public final class AmazonMusicConfig {
    private View anchor;
    private PopupWindow popupWindow;
    private View contentView;

    public AmazonMusicConfig(View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());
        this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap beside the popup or back closes it.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        this.contentView = view;
        this.popupWindow.setContentView(view);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Shows the popup with its top-left corner at (x, y) in screen coordinates.
     */
    public void showAt(int x, int y) {
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}

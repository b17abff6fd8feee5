package com.dalratix.av.musiccastcontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Search field whose drop-down lists every entry, even for empty text. popupSuppressed is true
 * while a key press that closed the drop-down is being handled, so the editor action of that same
 * key (the search key) does not search at once.
 */
public class ShowAllAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public boolean popupSuppressed;

    public ShowAllAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowAllAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key that closes an open drop-down only closes it.
        popupSuppressed = isPopupShowing()
                && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_BACK);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        // The listener has seen this action; the next key press searches normally.
        popupSuppressed = false;
    }
}

/*
 * Caps the length of text typed into an EditText and updates the owning fragment as the text
 * changes. Type 0 serves AddToPlaylistFragment: it limits the URL-encoded UTF-8 form to 256 bytes
 * and enables the parent dialog's positive button only for non-empty text. Any other type serves
 * RoomSettingsFragment: it limits the raw UTF-8 bytes to 64 and clears pendingName once the text
 * no longer matches it. Only afterTextChanged does real work.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.base.ManagedFragment;
import app.rooms.Checks;
import app.search.AlertDialogFragment;
import app.ui.RoomSettingsFragment;
import app.ui.util.UiHelper;

import kotlin.text.Charsets;

import java.net.URLEncoder;
import java.nio.charset.Charset;

public final class RoomNameWatcher implements TextWatcher {
    /**
     * Cast to AddToPlaylistFragment for type 0 and to RoomSettingsFragment for other types, so the
     * type must match the fragment passed in.
     */
    public final ManagedFragment item;
    public final EditText param;
    public final int type;

    public RoomNameWatcher(EditText editText, ManagedFragment managedFragment, int i) {
        this.type = i;
        this.param = editText;
        this.item = managedFragment;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String string;
        int i2 = this.type;
        EditText editText = this.param;
        Charset forName;
        byte[] bytes;
        switch (i2) {
            case 0:
                Checks.checkNotNullParameter(editable, "s");
                // The catch for this try ignores any exception, including the checked
                // UnsupportedEncodingException that URLEncoder.encode declares.
                try {
                    string = URLEncoder.encode(editable.toString(), "UTF-8");
                    Checks.checkNotNullExpressionValue(string, "encode(s.toString(), \"UTF-8\")");
                    Charset charset = Charsets.UTF_8;
                    bytes = string.getBytes(charset);
                    Checks.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                    // Measures the encoded form: "é" becomes "%C3%A9", six bytes, so 43 such
                    // characters give 258 bytes and are trimmed, while a space encodes to a single
                    // "+".
                    if (bytes.length > 256) {
                        string = UiHelper.trimUrlEncodedToMaxBytes(editable.toString());
                        // setText fires this watcher again, and the nested call re-checks the
                        // trimmed text; moving the selection to the end keeps the cursor after the
                        // last character.
                        editText.setText(string);
                        editText.setSelection(string.length());
                    }
                    // Reads the EditText rather than editable, so the trimmed value is what
                    // decides the button state.
                    if (editText.getText().toString().length() > 0) {
                        AlertDialogFragment alertDialogFragment = ((AddToPlaylistFragment) this.item).parentFragment;
                        Checks.checkNotNull(alertDialogFragment);
                        alertDialogFragment.setPositiveButtonEnabled(true);
                    } else {
                        AlertDialogFragment alertDialogFragment2 = ((AddToPlaylistFragment) this.item).parentFragment;
                        Checks.checkNotNull(alertDialogFragment2);
                        alertDialogFragment2.setPositiveButtonEnabled(false);
                    }
                } catch (Exception unused) {
                }
                return;
            default:
                try {
                    if (editable != null) {
                        String obj = editable.toString();
                        forName = Charset.forName("UTF-8");
                        Checks.checkNotNullExpressionValue(forName, "forName(charsetName)");
                        bytes = obj.getBytes(forName);
                        Checks.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                        // Limits the raw UTF-8 bytes: 22 three-byte characters make 66 bytes and
                        // go to trimStringToMaxBytes with a 64-byte limit.
                        if (bytes.length > 64) {
                            string = UiHelper.trimStringToMaxBytes(64, editable.toString());
                            editText.setText(string);
                            editText.setSelection(string.length());
                        }
                    }
                    // Clears pendingName as soon as the text differs from it; a null editable
                    // compares as the string "null".
                    if (!Checks.areEqual(((RoomSettingsFragment) this.item).pendingName, String.valueOf(editable))) {
                        ((RoomSettingsFragment) this.item).pendingName = "";
                    }
                } catch (Exception unused2) {
                }
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.type) {
            case 0:
                Checks.checkNotNullParameter(charSequence, "s");
                return;
            default:
                Checks.checkNotNullParameter(charSequence, "s");
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.type) {
            case 0:
                Checks.checkNotNullParameter(charSequence, "s");
                return;
            default:
                Checks.checkNotNullParameter(charSequence, "s");
                return;
        }
    }
}

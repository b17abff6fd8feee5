/*
 * Caps the UTF-8 byte size of an EditText's contents as the user types. The classId chosen at
 * construction picks the cap: 0 to 5 allow 128 bytes, 6 allows 96, and any other value allows 64.
 * Only afterTextChanged acts. It encodes the current text and, when the text is too long, replaces
 * the field's text with a byte-trimmed copy from UiHelper and moves the cursor to the end. The
 * other two callbacks only check their CharSequence against null.
 */
package app.rooms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.ui.util.UiHelper;

import java.nio.charset.Charset;

// Trims the field's text when its UTF-8 size exceeds the limit of the selected variant.
public final class ByteLimitWatcher implements TextWatcher {
    /**
     * Selects the byte cap used in afterTextChanged. It is final, so the same cap applies to every
     * edit for the life of the watcher.
     */
    public final int classId;
    /**
     * Field that receives the trimmed text. The size check reads the Editable passed to the
     * callback, not this field, so the watcher should be attached to this same EditText or the
     * trimmed text lands in a different field.
     */
    public final EditText editText;

    /**
     * The int argument becomes classId with no range check, so an unknown value falls into the
     * 64-byte default.
     */
    public ByteLimitWatcher(EditText editText, int i) {
        this.classId = i;
        this.editText = editText;
    }

    /**
     * Every branch does the same null check on s and nothing else, so classId has no effect here
     * and the three position arguments are ignored.
     */
    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int i, int i2, int i3) {
        switch (this.classId) {
            case 0:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 1:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 2:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 3:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 4:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 5:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 6:
                Checks.checkParameterNotNull(s, "s");
                return;
            default:
                Checks.checkParameterNotNull(s, "s");
                return;
        }
    }

    /**
     * Like onTextChanged, each branch only null-checks s and changes no state.
     */
    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        switch (this.classId) {
            case 0:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 1:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 2:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 3:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 4:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 5:
                Checks.checkParameterNotNull(s, "s");
                return;
            case 6:
                Checks.checkParameterNotNull(s, "s");
                return;
            default:
                Checks.checkParameterNotNull(s, "s");
                return;
        }
    }

    /**
     * Enforces the cap after each edit. Calling setText from inside this callback makes Android
     * deliver the watcher callbacks again for the new text. That nested pass re-measures the text
     * and rewrites it only if it is still over the cap, so the size test has to stay ahead of
     * setText.
     */
    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.classId) {
            case 0:
                // A null Editable returns at once and leaves the field untouched.
                if (editable != null) {
                    try {
                        String text = editable.toString();
                        Charset charset = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset, "forName(charsetName)");
                        // The cap counts encoded bytes, not characters. 100 ASCII letters are 100
                        // bytes and pass, while 50 characters that each take three bytes in UTF-8
                        // are 150 bytes and get trimmed.
                        byte[] bytes = text.getBytes(charset);
                        Checks.checkExpressionValueNotNull(bytes, "this as java.lang.String).getBytes(charset)");
                        // The comparison is strict, so text of exactly 128 bytes is kept as it is.
                        if (bytes.length > 128) {
                            // The text is read again from the Editable rather than reusing the
                            // local copy; both hold the same contents at this point.
                            String trimmed = UiHelper.trimStringToMaxBytes(128, editable.toString());
                            EditText editText = this.editText;
                            editText.setText(trimmed);
                            // setSelection takes a char index, and the trimmed length puts the
                            // cursor after the last kept character, so typing continues at the end
                            // of the shortened text.
                            editText.setSelection(trimmed.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            // Variants 1 to 5 repeat variant 0 step for step, with the same 128-byte cap.
            case 1:
                if (editable != null) {
                    try {
                        String text2 = editable.toString();
                        Charset charset2 = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset2, "forName(charsetName)");
                        byte[] bytes2 = text2.getBytes(charset2);
                        Checks.checkExpressionValueNotNull(bytes2, "this as java.lang.String).getBytes(charset)");
                        if (bytes2.length > 128) {
                            String trimmed2 = UiHelper.trimStringToMaxBytes(128, editable.toString());
                            EditText editText2 = this.editText;
                            editText2.setText(trimmed2);
                            editText2.setSelection(trimmed2.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 2:
                if (editable != null) {
                    try {
                        String text3 = editable.toString();
                        Charset charset3 = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset3, "forName(charsetName)");
                        byte[] bytes3 = text3.getBytes(charset3);
                        Checks.checkExpressionValueNotNull(bytes3, "this as java.lang.String).getBytes(charset)");
                        if (bytes3.length > 128) {
                            String trimmed3 = UiHelper.trimStringToMaxBytes(128, editable.toString());
                            EditText editText3 = this.editText;
                            editText3.setText(trimmed3);
                            editText3.setSelection(trimmed3.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 3:
                if (editable != null) {
                    try {
                        String text4 = editable.toString();
                        Charset charset4 = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset4, "forName(charsetName)");
                        byte[] bytes4 = text4.getBytes(charset4);
                        Checks.checkExpressionValueNotNull(bytes4, "this as java.lang.String).getBytes(charset)");
                        if (bytes4.length > 128) {
                            String trimmed4 = UiHelper.trimStringToMaxBytes(128, editable.toString());
                            EditText editText4 = this.editText;
                            editText4.setText(trimmed4);
                            editText4.setSelection(trimmed4.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 4:
                if (editable != null) {
                    try {
                        String text5 = editable.toString();
                        Charset charset5 = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset5, "forName(charsetName)");
                        byte[] bytes5 = text5.getBytes(charset5);
                        Checks.checkExpressionValueNotNull(bytes5, "this as java.lang.String).getBytes(charset)");
                        if (bytes5.length > 128) {
                            String trimmed5 = UiHelper.trimStringToMaxBytes(128, editable.toString());
                            EditText editText5 = this.editText;
                            editText5.setText(trimmed5);
                            editText5.setSelection(trimmed5.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 5:
                if (editable != null) {
                    try {
                        String text6 = editable.toString();
                        Charset charset6 = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset6, "forName(charsetName)");
                        byte[] bytes6 = text6.getBytes(charset6);
                        Checks.checkExpressionValueNotNull(bytes6, "this as java.lang.String).getBytes(charset)");
                        if (bytes6.length > 128) {
                            String trimmed6 = UiHelper.trimStringToMaxBytes(128, editable.toString());
                            EditText editText6 = this.editText;
                            editText6.setText(trimmed6);
                            editText6.setSelection(trimmed6.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 6:
                if (editable != null) {
                    try {
                        String text7 = editable.toString();
                        Charset charset7 = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset7, "forName(charsetName)");
                        byte[] bytes7 = text7.getBytes(charset7);
                        Checks.checkExpressionValueNotNull(bytes7, "this as java.lang.String).getBytes(charset)");
                        // Variant 6 uses a 96-byte cap. 32 three-byte characters (96 bytes) are
                        // kept, while 33 (99 bytes) are trimmed.
                        if (bytes7.length > 96) {
                            String trimmed7 = UiHelper.trimStringToMaxBytes(96, editable.toString());
                            EditText editText7 = this.editText;
                            editText7.setText(trimmed7);
                            editText7.setSelection(trimmed7.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            // Any classId outside 0 to 6 uses a 64-byte cap; 22 three-byte characters (66 bytes)
            // already exceed it.
            default:
                if (editable != null) {
                    try {
                        String text8 = editable.toString();
                        Charset charset8 = Charset.forName("UTF-8");
                        Checks.checkExpressionValueNotNull(charset8, "forName(charsetName)");
                        byte[] bytes8 = text8.getBytes(charset8);
                        Checks.checkExpressionValueNotNull(bytes8, "this as java.lang.String).getBytes(charset)");
                        if (bytes8.length > 64) {
                            String trimmed8 = UiHelper.trimStringToMaxBytes(64, editable.toString());
                            EditText editText8 = this.editText;
                            editText8.setText(trimmed8);
                            editText8.setSelection(trimmed8.length());
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
        }
    }
}

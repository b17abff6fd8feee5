package app.json;

import java.util.Locale;

import com.dalratix.av.musiccastcontroller.R;

/**
 * An error code as the user sees it. Kind 4 is the surround (stereo pair) build or release error
 * the device reports: its value is the code as seven hex digits, one per speaker position (0 the
 * room itself, 1 and 2 surround left and right, 3 surround centre, 4 and 5 stereo left and right,
 * 6 subwoofer). A zero digit means that speaker is fine; otherwise the digit says what failed: 1
 * it is in a link group, 2 it already belongs to another stereo pair or surround group, 3 it is
 * under another link control, anything else is unknown.
 */
public final class ErrorCode {
    public final int code;
    public final int kind;

    public ErrorCode(int code, int kind) {
        this.code = code;
        this.kind = kind;
    }

    public final String getValue() {
        return String.format(Locale.ENGLISH, "%07X", code);
    }

    /**
     * The code shown in messages and analytics, after its "-6" prefix.
     */
    public final String getCode() {
        return getValue();
    }

    public final String getCodeSuffix() {
        return getCode();
    }

    /**
     * Title of a speaker's error digit.
     */
    public static int getErrorTitle(int digit) {
        switch (digit) {
            case 1:
                return R.string.text_mcss_error_title_link;
            case 2:
                return R.string.text_mcss_status_ch_overlap;
            case 3:
                return R.string.text_mcss_error_title_link_control;
            default:
                return R.string.text_mcss_error_title_unknown;
        }
    }

    /**
     * Description of a speaker's error digit; surround picks the surround wording over the
     * stereo one where they differ.
     */
    public static int getErrorDescription(int digit, boolean surround) {
        switch (digit) {
            case 1:
                return R.string.text_mcss_error_link_desc;
            case 2:
                return surround ? R.string.text_mcss_error_other_mcss_desc_surr : R.string.text_mcss_error_other_mcss_desc_stereo;
            case 3:
                return surround ? R.string.text_mcss_error_link_control_desc_surr : R.string.text_mcss_error_link_control_desc_stereo;
            default:
                return R.string.text_mcss_error_unknown_desc;
        }
    }
}

/*
 * Holds the broadcast text and numeric codes from one tuner reply. Strings start null and ints
 * start 0.
 */
package app.model;

import java.util.Objects;

public final class RdsSnapshot extends ProgramBase {

    public String programType = null;

    public String programService = null;

    public String radioText = null;

    public String ensemble = null;


    public int pty = 0;

    public int pi = 0;

    public int ecc = 0;

    public int tp = 0;


    public int ta = 0;


    public String alternatives = null;

    public String time = null;

    public String date = null;

    public String language = null;

    /**
     * Compares the fields one by one. ecc and the inherited frequency, region and label are left
     * out, so snapshots differing only there are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof RdsSnapshot) {
            RdsSnapshot other = (RdsSnapshot) object;
            // Objects.equals makes a null string equal only to null, and the int codes use ==.
            // Because ecc is skipped, a snapshot that differs only in ecc counts as unchanged.
            return Objects.equals(programType, other.programType)
                    && Objects.equals(programService, other.programService)
                    && Objects.equals(radioText, other.radioText) && Objects.equals(ensemble, other.ensemble)
                    && pty == other.pty && pi == other.pi && tp == other.tp && ta == other.ta
                    && Objects.equals(alternatives, other.alternatives) && Objects.equals(time, other.time)
                    && Objects.equals(date, other.date) && Objects.equals(language, other.language);
        }
        return false;
    }
}

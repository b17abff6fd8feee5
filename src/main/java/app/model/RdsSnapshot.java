package app.model;

/**
 * programType and the fields below are compared by equals; ecc is not.
 */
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
     * Compares the concatenated fields. ecc and the inherited frequency, region and label are left
     * out, so snapshots differing only there are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof RdsSnapshot) {
            RdsSnapshot other = (RdsSnapshot) object;
            return (programType + programService
                    + radioText + ensemble + pty + pi + tp + ta + alternatives + time + date + language).equals
                    (other.programType + other.programService
                            + other.radioText + other.ensemble + other.pty + other.pi + other.tp + other.ta
                            + other.alternatives + other.time + other.date + other.language);
        }
        return false;
    }
}

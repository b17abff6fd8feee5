/*
 * Holds the device's DSP version and feature statuses; a fresh instance reports 0.0.0 and all
 * Unavailable, so DspController's availability checks stay false until a real reply replaces it.
 */
package dsp.params;

import java.io.Serializable;

public final class DspInfo implements Serializable {
    public String version;
    public String levelStatus;
    public String timeStatus;
    public String cinemaStatus;
    public String surroundStatus;
    public String surroundBackStatus;
    public String heightStatus;

    public DspInfo() {
        this.version = "0.0.0";
        this.levelStatus = "Unavailable";
        this.timeStatus = "Unavailable";
        this.cinemaStatus = "Unavailable";
        this.surroundStatus = "Unavailable";
        this.surroundBackStatus = "Unavailable";
        this.heightStatus = "Unavailable";
    }
}

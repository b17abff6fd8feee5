package app.model;

/**
 * One range_step entry of the device's features: a setting's lowest and highest value and the
 * step between values.
 */
public final class ParamRange {
    public final int min;
    public final int max;
    public final int step;

    public ParamRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }
}

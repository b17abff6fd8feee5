/*
 * Groups the named DSP parameters of one sound program and reads or writes them by param name.
 * computeInitRatio turns the set's leading param back into the -1..1 ratio that
 * DspController.setParamRatio takes, using that param's custom min, mid and max.
 */
package dsp.params;

import app.rooms.Checks;
import app.settings.Helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class DspParamSet implements Serializable {
    public final String name;
    public final ArrayList<DspParam> params;

    public DspParamSet(String name) {
        this.name = name;
        ProgramNames.getCategory(name);
        this.params = new ArrayList<>();
    }

    /**
     * Returns the first param with that name, or null when none matches.
     */
    public final DspParam findParam(String paramName) {
        for (DspParam dspParam : this.params) {
            if (Checks.areEqual(paramName, dspParam.name)) {
                return dspParam;
            }
        }
        return null;
    }

    /**
     * Reads the first present of Room_Size, Init_Dly and Sur_Room_Size; with none of them the
     * ratio is 0.
     */
    public final float computeInitRatio() {
        DspParam dspParam = this.findParam("Room_Size");
        if (dspParam == null) {
            dspParam = this.findParam("Init_Dly");
            if (dspParam == null) {
                dspParam = this.findParam("Sur_Room_Size");
                if (dspParam == null) {
                    return 0.0F;
                }
            }
        }

        float result = 0.0F;
        Integer value = dspParam.value;
        if (value != null) {
            Integer min = dspParam.minValue;
            if (min != null) {
                Integer max = dspParam.maxValue;
                if (max != null) {
                    Integer mid = dspParam.midValue;
                    // A missing value or bound, or a mid equal to min or max, leaves the result at
                    // 0.
                    if (mid != null && !min.equals(mid) && !mid.equals(max)) {
                        // Value min..mid maps to -1..0, mid..max maps to 0..1
                        if (value <= min) {
                            result = -1.0F;
                        } else if (value <= mid) {
                            result = Helpers.difference(dspParam.midValue, value) / Helpers.difference(dspParam.minValue, mid);
                        } else if (value > max) {
                            result = 1.0F;
                        } else {
                            result = Helpers.difference(dspParam.midValue, value) / Helpers.difference(dspParam.midValue, max);
                        }
                    }
                }
            }
        }

        Checks.checkNotNullExpressionValue(String.format(Locale.ENGLISH, "init %s : %f(%d) %d/%d/%d",
                dspParam.name, result, dspParam.getValue(), dspParam.minValue, dspParam.midValue, dspParam.maxValue),
                "format(locale, format, *args)");
        return result;
    }

    /**
     * Sets the first param with that name through setValue, so the value is clamped; a null value
     * or unknown name changes nothing.
     */
    public final void setParamValue(String paramName, Integer nullableValue) {
        if (nullableValue != null) {
            Iterator<DspParam> iterator = this.params.iterator();

            while(iterator.hasNext()) {
                DspParam it = iterator.next();
                if (Checks.areEqual(paramName, it.name)) {
                    it.setValue(nullableValue);
                    return;
                }
            }
        }

    }

    /**
     * The param named paramName, or null (same as findParam).
     */
    public final DspParam getParam(String paramName) {
        return findParam(paramName);
    }

    /**
     * Sets the first param named paramName, clamped (same as setParamValue).
     */
    public final void setParam(String paramName, int value) {
        setParamValue(paramName, value);
    }
}

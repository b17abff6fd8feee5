/*
 * Models one DSP parameter as a raw integer with two sets of bounds. The constructor fixes hard
 * limits, unit and decimal places from the parameter name; setValue clamps to these limits and
 * getDisplayValue formats with them. The custom min, mid and max come from
 * DspController.loadCustomParams and are what setParamRatio and computeInitRatio map ratios onto.
 * A name outside the constructor's list gets no limits, so setValue ignores it and getDisplayValue
 * returns an empty string.
 */
package dsp.params;

import app.rooms.Checks;
import app.settings.Helpers;

import java.io.Serializable;
import java.util.Locale;

public final class DspParam implements Serializable {
    public final String name;
    public Integer value;
    /**
     * Hard limits used by setValue; null for unknown names.
     */
    public Integer minLimit;
    public Integer maxLimit;
    public String unit;
    /**
     * The raw value is the shown number times 10 to this power, e.g. Rev_Time 10..50 with 1 place
     * shows as 1.0 s to 5.0 s.
     */
    public Integer decimalPlaces;
    /**
     * Custom ratio bounds, separate from the hard limits.
     */
    public Integer minValue;
    public Integer maxValue;
    public Integer midValue;

    public DspParam(String name) {
        this.name = name;
        switch (name) {
            case "Room_Size":
            case "Sur_Room_Size":
            case "Sur_Back_Room_Size":
                this.setLimits(1, 20, 1, "");
                break;
            case "Liveness":
            case "Sur_Liveness":
            case "Sur_Back_Liveness":
            case "Height_Balance":
                this.setLimits(0, 10, 0, "");
                break;
            case "Lvl":
            case "Front_Rear_Balance":
            case "Left_Right_Balance":
                this.setLimits(-5, 5, 0, "");
                break;
            case "Init_Dly":
                this.setLimits(1, 99, 0, "ms");
                break;
            case "Sur_Init_Dly":
            case "Sur_Back_Init_Dly":
                this.setLimits(1, 49, 0, "ms");
                break;
            case "Rev_Dly":
                this.setLimits(0, 250, 0, "ms");
                break;
            case "Rev_Time":
                this.setLimits(10, 50, 1, "s");
                break;
            case "Rev_Lvl":
                this.setLimits(0, 100, 0, "%");
                break;
            case "DSP_Lvl":
                this.setLimits(-6, 3, 0, "dB");
                break;
            default:
                this.setLimits((Integer)null, (Integer)null, (Integer)null, (String)null);
                break;
        }
        this.value = (Integer)null;
    }

    /**
     * Returns an empty string when the value, limits, unit or decimal places are missing.
     */
    public final String getDisplayValue() {
        if (this.getValue() == null || this.decimalPlaces == null || this.unit == null || this.minLimit == null || this.maxLimit == null) {
            return "";
        }
        else {
            // Scale value
            float scaled = (float)((Number)this.getValue()).intValue();
            // Moves the raw value 0.1 away from zero before scaling, e.g. 25 with 1 place becomes
            // 25.1 then 2.51, printed as "2.5 s".
            scaled += (float)(scaled < 0.0F ? -0.1 : 0.1);
            int places = this.decimalPlaces;

            for (int i = 0; i < places; ++i) {
                scaled /= 10.0F;
            }

            // A "%" unit has to be escaped for the second format call
            String unitText = Checks.areEqual("%", this.unit) ? "%%" : this.unit;
            Locale locale = Locale.ENGLISH;
            // Builds the pattern from decimalPlaces and unit, e.g. 1 and s give "%.1f s"; an empty
            // unit leaves a trailing space.
            String format = Helpers.formatLocale(new Object[]{this.decimalPlaces, unitText}, 2, locale, "%%.%df %s", "format(locale, format, *args)");

            String result = Helpers.formatLocale(new Object[]{scaled}, 1, locale, format, "format(locale, format, *args)");
            // Return substring (trim empty space before/after)
            int start = 0;
            int end = result.length() - 1;
            boolean startFound = false;
            while (start <= end) {
                boolean isSpace = Checks.compare(result.charAt(!startFound ? start : end), 32) <= 0;

                if (!startFound) {
                    if (!isSpace) {
                        startFound = true;
                    } else {
                        ++start;
                    }
                } else if (isSpace) {
                    --end;
                } else {
                    break;
                }
            }
            return Helpers.substringRange(end, 1, result, start);

        }
    }

    public final Integer getValue() {
        Integer value = this.value;
        return value == null ? null : value;
    }

    public final void setLimits(Integer minValue, Integer maxValue, Integer decimals, String unit) {
        this.minLimit = minValue;
        this.maxLimit = maxValue;
        this.decimalPlaces = decimals;
        this.unit = unit;
    }

    /**
     * Stores the value clamped to minLimit..maxLimit, e.g. 60 on Rev_Time becomes 50; a null value
     * or missing limits leave the old value as it was.
     */
    public final void setValue(Integer valueInt) {
        if (this.minLimit != null && this.maxLimit != null && valueInt != null) {
            Integer clamped;
            if ((int)valueInt < this.minLimit) {
                clamped = this.minLimit;
                this.value = clamped;
            } else {
                if ((int)valueInt > this.maxLimit) {
                    clamped = this.maxLimit;
                    this.value = clamped;
                } else {
                    clamped = valueInt;
                    this.value = clamped;
                }
            }
        }
    }
}

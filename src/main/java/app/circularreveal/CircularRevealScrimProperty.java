/*
 * Exposes a CircularRevealWidget's scrim color as an animatable Integer property, forwarding reads
 * and writes to the widget's getScrimColor and setScrimColor.
 */
package app.circularreveal;

import android.util.Property;

/**
 * A property that allows setting and getting the scrim color behind a {@link
 * CircularRevealWidget}.
 */
public final class CircularRevealScrimProperty extends Property<CircularRevealWidget, Integer> {

    public static final CircularRevealScrimProperty circularRevealScrimColor =
            new CircularRevealScrimProperty(Integer.class, "circularRevealScrimColor");

    public CircularRevealScrimProperty(Class<Integer> type, String name) {
        super(type, name);
    }

    @Override
    public Integer get(CircularRevealWidget object) {
        return object.getScrimColor();
    }

    @Override
    public void set(CircularRevealWidget object, Integer value) {
        // The value is unboxed to int here, so a null value throws NullPointerException.
        object.setScrimColor(value);
    }
}

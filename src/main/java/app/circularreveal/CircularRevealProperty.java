package app.circularreveal;

import android.util.Property;

/**
 * A property that allows setting and getting the reveal info from a {@link CircularRevealWidget}.
 */
public final class CircularRevealProperty extends Property<CircularRevealWidget, RevealInfo> {

    /**
     * RevealInfo has no built-in evaluator, so animators using this property need
     * CircularRevealEvaluator.
     */
    public static final CircularRevealProperty circularReveal =
            new CircularRevealProperty(RevealInfo.class, "circularReveal");

    public CircularRevealProperty(Class<RevealInfo> type, String name) {
        super(type, name);
    }

    @Override
    public RevealInfo get(CircularRevealWidget object) {
        return object.getRevealInfo();
    }

    @Override
    public void set(CircularRevealWidget object, RevealInfo value) {
        object.setRevealInfo(value);
    }
}

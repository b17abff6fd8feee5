package window2;

/**
 * The default entry of WindowDefaults; it carries no settings of its own.
 */
public final class WindowDefaultsProvider implements WindowDefaults {
    public static final WindowDefaultsProvider INSTANCE = new WindowDefaultsProvider();

    private WindowDefaultsProvider() {
    }
}

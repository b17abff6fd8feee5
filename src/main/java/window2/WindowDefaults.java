/*
 * Exposes the shared WindowDefaultsProvider instance as an interface constant.
 */
package window2;

public interface WindowDefaults {
    WindowDefaultsProvider DEFAULT = WindowDefaultsProvider.INSTANCE;
}

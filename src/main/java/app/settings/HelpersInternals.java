/*
 * Static helpers. One formats a message into a builder. Two return one-element iterators over a
 * new dispatcher factory and a new exception handler. The last throws on any non-null element.
 */
package app.settings;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import app.concurrent.ExceptionHandler;
import app.concurrent.android.DispatcherFactory;
import app.concurrent.android.PreHandler;
import app.context.Element;

/**
 * kotlinx.coroutines service-loader stand-ins and a cast check R8 had merged into Helpers. Nothing
 * in the app calls them.
 */
public final class HelpersInternals {
    public static void formatInto(Object[] args, int length, String format, String message, StringBuilder builder) {
        // Only the first length values reach the format: with a three-element args and length 2,
        // the third is dropped. A length past the array pads with nulls.
        String result = String.format(format, Arrays.copyOf(args, length));
        Checks.checkNotNullExpressionValue(result, message);
        builder.append(result);
    }
    
    public static Iterator loadDispatcherFactories() {
        try {
            return Arrays.asList(new kotlinx.coroutines.internal.n_2[]{new DispatcherFactory()}).iterator();
        } catch (Throwable e) {
            // Any failure while building the instance surfaces as a ServiceConfigurationError,
            // with the original throwable kept as its cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadFallbackDispatchers() {
        try {
            return Arrays.asList(new ExceptionHandler[]{new PreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static void checkNullThrowCast(Element element) {
        // Null passes silently, and any non-null element throws.
        if (element != null) {
            throw new ClassCastException();
        }
    }
}

/*
 * Keyed set of elements that can be folded, searched, reduced by key and combined.
 */
package app.context;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    Object fold(Object obj, Function2 operation);

    CoroutineContext minusKey(Key key);

    Element get(Key key);

    CoroutineContext plus(CoroutineContext coroutineContext);
}

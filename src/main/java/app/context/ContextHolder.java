/*
 * Exposes a Kotlin library context and accepts a resume value.
 */
package app.context;

import kotlin.coroutines.CoroutineContext;

public interface ContextHolder {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}

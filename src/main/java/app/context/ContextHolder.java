package app.context;

/**
 * Pairs a context with a callback that receives the value to continue with.
 */
public interface ContextHolder {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}

/*
 * Single shared key for storing and finding an Interceptor element.
 */
package app.context;

public final class InterceptorKey implements Key {
    public static final InterceptorKey instance = new InterceptorKey();
}

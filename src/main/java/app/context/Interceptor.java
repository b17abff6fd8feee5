/*
 * Element type that ContextFoldOp finds through InterceptorKey and keeps apart.
 */
package app.context;

public interface Interceptor extends Element {
    public static final int $r8$clinit = 0;
}

/*
 * Two shared fold operations over context elements, picked by mode. Mode 0 joins element texts
 * into one comma-separated string; any other mode adds an element into an accumulated context,
 * replacing any entry with the same key and keeping an interceptor apart from the other elements.
 */
package app.context;

import app.rooms.Checks;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ContextFoldOp extends Lambda implements Function2 {
    public static final ContextFoldOp toStringFolder = new ContextFoldOp(0);
    public static final ContextFoldOp mergeFolder = new ContextFoldOp(1);
    public final int mode;

    public ContextFoldOp(int mode) {
        super(2);
        this.mode = mode;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                String str = (String) obj;
                Element next = (Element) obj2;
                Checks.checkNotNullParameter(str, "acc");
                Checks.checkNotNullParameter(next, "element");
                // An empty accumulator means this is the first element, so no separator is added:
                // folding A then B gives "A", then "A, B".
                if (str.length() == 0) {
                    return next.toString();
                }
                return str + ", " + next;
            default:
                CoroutineContext context = (CoroutineContext) obj;
                Element element = (Element) obj2;
                Checks.checkNotNullParameter(context, "acc");
                Checks.checkNotNullParameter(element, "element");
                // The element's old entry is removed first so its key appears only once; if
                // nothing else remains, the element alone is the result.
                CoroutineContext minusKey = context.minusKey(element.getKey());
                EmptyContext emptyContext = EmptyContext.instance;
                if (minusKey == emptyContext) {
                    return element;
                }
                InterceptorKey interceptorKey = InterceptorKey.instance;
                // An interceptor found in the rest is lifted out and passed first to the outermost
                // CombinedContext, e.g. rest X with I, plus Y, gives CombinedContext(I,
                // CombinedContext(Y, X)).
                Interceptor interceptor = (Interceptor) minusKey.get(interceptorKey);
                if (interceptor == null) {
                    return new CombinedContext(element, minusKey);
                }
                CoroutineContext minusKey2 = minusKey.minusKey(interceptorKey);
                if (minusKey2 == emptyContext) {
                    return new CombinedContext(interceptor, element);
                }
                return new CombinedContext(interceptor, new CombinedContext(element, minusKey2));
        }
    }
}

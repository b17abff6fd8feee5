/*
 * Wraps a single Context, which the constructor checks against null before storing it.
 */
package app.rooms;

import android.content.Context;

public final class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        Checks.checkParameterNotNull(context, "context");
        this.context = context;
    }
}

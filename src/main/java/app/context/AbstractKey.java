/*
 * Key that keeps a cast function and the root key it is derived from.
 */
package app.context;

import app.rooms.Checks;

import classref.KClassRef;

import kotlin.jvm.functions.Function1;

public abstract class AbstractKey implements Key {
    public final Function1 type;
    public final Key topKey;

    public AbstractKey(Key baseKey, KClassRef safeCast) {
        Checks.checkNotNullParameter(baseKey, "baseKey");
        this.type = safeCast;
        // Taking the base key's own topKey flattens chains, so nested abstract keys all point at
        // one root.
        this.topKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topKey : baseKey;
    }
}

/*
 * A suspend lambda that writes one key into a mutable preferences object and hands the result to
 * PackageClickListener. create copies key, owner and value into a new instance and stores the
 * preferences argument. invokeSuspend then sets or removes the key and calls applyPreferences.
 * invoke chains these steps and returns Unit.
 */
package session.config;

import app.context.ContextHolder;
import app.coroutines.SuspendLambda;
import app.datastore.MutablePreferences;
import app.datastore.PreferenceKey;
import app.functions.ContinuationFunction;
import app.lang.Unit;
import app.rooms.Checks;

public final class PreferenceKeyUpdate extends SuspendLambda implements ContinuationFunction {

    public Object preferences;
    public final Object value;
    public final PreferenceKey key;
    public final PackageClickListener owner;


    public PreferenceKeyUpdate(PreferenceKey key, PackageClickListener owner, Object value, ContextHolder continuation) {

        super(2, continuation);
        this.value = value;
        this.key = key;
        this.owner = owner;
    }

    @Override
    public final ContextHolder create(Object o, ContextHolder continuation) {
        PreferenceKeyUpdate preferenceKeyUpdate = new PreferenceKeyUpdate(key, owner, value, continuation);
        preferenceKeyUpdate.preferences = o;
        return preferenceKeyUpdate;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        Checks.checkResult(o);

        MutablePreferences prefs = (MutablePreferences) preferences;
        PreferenceKey preference = this.key;

        // Stores the value, or removes the key when the value is null.
        Object obj2 = this.value;
        if (obj2 != null) {
            // getClass() here only forces a null check on prefs before it is used.
            prefs.getClass();
            Checks.checkParameter(preference, "key");
            prefs.set(preference, obj2);
        } else {
            prefs.getClass();
            Checks.checkParameter(preference, "key");
            // ensureMutable is called before prefs.map is changed directly.
            prefs.ensureMutable();
            prefs.map.remove(preference);
        }

        // The owner receives the preferences after the change, whether the key was set or removed.
        PackageClickListener.applyPreferences(owner, prefs);

        return Unit.INSTANCE;
    }

    @Override
    final public Object invoke(Object obj, Object obj2) {

        // invoke runs the body immediately, so the update happens within the caller's call.
        PreferenceKeyUpdate preferenceKeyUpdate = (PreferenceKeyUpdate) create((MutablePreferences) obj, (ContextHolder) obj2);
        Unit unit = Unit.INSTANCE;
        preferenceKeyUpdate.invokeSuspend(unit);
        return unit;
    }
}

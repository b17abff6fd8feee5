/*
 * A suspend lambda that logs a failed remote config fetch under the SessionConfigFetcher tag,
 * including the error text it was created with. invoke builds a fresh instance through create that
 * holds the String argument, then runs that instance's body at once with Unit.
 */
package session.config;

import android.util.Log;

import app.context.ContextHolder;
import app.coroutines.SuspendLambda;
import app.functions.ContinuationFunction;
import app.lang.Unit;
import app.rooms.Checks;

public final class FetchErrorHandler extends SuspendLambda implements ContinuationFunction {

    public Object configError;

    @Override
    public final ContextHolder create(Object obj, ContextHolder continuation) {
        FetchErrorHandler fetchErrorHandler = new FetchErrorHandler(2, continuation);
        fetchErrorHandler.configError = obj;
        return fetchErrorHandler;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        Checks.checkResult(o);
        // configError arrives as Object in create but is cast to String here. invoke only ever
        // passes a String.
        Log.e("SessionConfigFetcher", "Error failing to fetch the remote configs: " + ((String) configError));
        return Unit.INSTANCE;
    }

    @Override
    final public Object invoke(Object o, Object o2) {
        FetchErrorHandler fetchErrorHandler = (FetchErrorHandler) create((String) o, (ContextHolder) o2);
        Unit unit = Unit.INSTANCE;
        fetchErrorHandler.invokeSuspend(unit);
        return unit;
    }

    /**
     * create always passes 2 as the first argument to the superclass.
     */
    public FetchErrorHandler(int i, ContextHolder continuation) {
        super(i, continuation);
    }
}

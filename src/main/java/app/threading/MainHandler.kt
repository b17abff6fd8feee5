package app.threading

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException

/**
 * Construction is private; the companion holds the only code, and its init runs once, when the
 * class is first loaded.
 */
class MainHandler private constructor() {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // A failure while creating the handler is ignored
            val instance = kotlin.runCatching { MainThreadHandler(Companion.createMainHandler(Looper.getMainLooper())) }.getOrNull()
        }

        /**
         * Creates an asynchronous Handler for the given looper. From Android P (API 28) it uses
         * Handler.createAsync; below that it tries the hidden (Looper, Callback, boolean) constructor
         * with async set to true.
         *
         * If that constructor is missing, it uses the standard constructor.
         *
         * @param[looper] The looper to use.
         */
        @JvmStatic
        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun createMainHandler(looper: Looper): Handler {
            // createAsync is static, so it is looked up by reflection and invoked with a null
            // receiver.
            return if (android.os.Build.VERSION.SDK_INT >= 28) {
                // Running on Pie or higher
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(
                    null,
                    looper
                ) as Handler
            } else {
                // Try invoking the hidden constructor with the 3 argument signature
                try {
                    // Boolean::class.java is the primitive boolean type, which matches the
                    // (Looper, Callback, boolean) signature. Only NoSuchMethodException falls
                    // back; other reflection errors reach the caller.
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.java
                    ).newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    // Running on pre Pie without the hidden constructor
                    Handler(looper)
                }
            }
        }

    }
}

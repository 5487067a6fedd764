/*
 * Hands kotlinx.coroutines fixed, directly constructed providers: the Android main dispatcher
 * factory and the Android exception pre-handler, each returned in a new one-element iterator on
 * every call.
 */
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

public final class CoroutineServiceLoader {
    /**
     * Always yields exactly one factory, AndroidDispatcherFactory; no other dispatcher factories are
     * looked up.
     */
    public static Iterator loadMainDispatchers() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            // Any Throwable from construction, Errors included, is rewrapped as
            // ServiceConfigurationError, keeping its message and original cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

}

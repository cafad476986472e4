/*
 * Each method constructs exactly one Android coroutine implementation and returns it as a
 * one-element iterator, so callers iterating these services see a single fixed provider. Any
 * Throwable during construction is rethrown as ServiceConfigurationError, keeping the original as
 * its cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Fixed iterators over the Android coroutine services, used in place of ServiceLoader lookups.
public final class CoroutineServiceLoaderKt {
    /**
     * A new AndroidExceptionPreHandler is created on each call, and it is the iterator's only
     * element.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            AndroidExceptionPreHandler androidExceptionPreHandler = new AndroidExceptionPreHandler();
            return Arrays.asList(new CoroutineExceptionHandler[]{androidExceptionPreHandler}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * The iterator offers AndroidDispatcherFactory as its single MainDispatcherFactory, freshly
     * created per call.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            AndroidDispatcherFactory androidDispatcherFactory = new AndroidDispatcherFactory();
            return Arrays.asList(new MainDispatcherFactory[]{androidDispatcherFactory}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}

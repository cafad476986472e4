package unnamed;

import android.HAMAS.UiHelper;

import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import mark.via.Resolver;

// Fixed iterators over the Android coroutine services, used in place of ServiceLoader lookups.
public final class CoroutineServiceLoaderKt {
    /**
     * Yields one AndroidExceptionPreHandler, and rethrows any construction failure as
     * ServiceConfigurationError, as ServiceLoader iteration would.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            AndroidExceptionPreHandler androidExceptionPreHandler = new AndroidExceptionPreHandler();
            return UiHelper.toIterator(Resolver.wrap(new CoroutineExceptionHandler[]{androidExceptionPreHandler}));
        } catch (Throwable e) {
            // The original throwable stays attached as the cause.
            throw new ServiceConfigurationError(Resolver.messageOf(e), e);
        }
    }

    /**
     * Same contract, yielding one AndroidDispatcherFactory.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            AndroidDispatcherFactory androidDispatcherFactory = new AndroidDispatcherFactory();
            return UiHelper.toIterator(Resolver.wrap(new MainDispatcherFactory[]{androidDispatcherFactory}));
        } catch (Throwable e) {
            throw new ServiceConfigurationError(Resolver.messageOf(e), e);
        }
    }
}

package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import org.junit.Test;

public class CoroutineServiceLoaderKtTest {

    @Test
    public void eachLoaderYieldsItsOneService() {
        Iterator handlers = CoroutineServiceLoaderKt.loadExceptionHandlers();
        assertTrue(handlers.next() instanceof AndroidExceptionPreHandler);
        assertFalse(handlers.hasNext());
        Iterator factories = CoroutineServiceLoaderKt.loadDispatcherFactories();
        assertTrue(factories.next() instanceof AndroidDispatcherFactory);
        assertFalse(factories.hasNext());
    }
}

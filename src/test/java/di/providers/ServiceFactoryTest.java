/*
 * Checks that LocalServiceFactory and RemoteServiceFactory each hand out one shared factory
 * instance. Each get() on that factory yields a new, non-null Service.
 */
package di.providers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import dagger.internal.Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {

    @Test
    public void factoriesAreSharedAndAskTheModuleEachTime() {
        assertSame(LocalServiceFactory.create(), LocalServiceFactory.create());
        assertSame(RemoteServiceFactory.create(), RemoteServiceFactory.create());
        for (Factory<Service> factory : new Factory[] {LocalServiceFactory.create(), RemoteServiceFactory.create()}) {
            final Service service = factory.get();
            assertNotNull(service);
            // Two calls giving distinct objects shows that the factory does not keep what it
            // provides.
            assertNotSame(service, factory.get());
        }
    }
}

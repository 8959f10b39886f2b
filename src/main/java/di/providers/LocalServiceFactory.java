/*
 * Supplies Service to Dagger from ServiceModule.localService: get and the static provideService
 * both return it, throwing if it is null, while create hands out one shared factory built lazily
 * by the nested holder class.
 */
package di.providers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalServiceFactory implements Factory<Service> {
  @Override
  public Service get() {
    return provideService();
  }

  public static LocalServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Service provideService() {
    Service service = ServiceModule.localService();
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }

  private static final class InstanceHolder {
    private static final LocalServiceFactory INSTANCE = new LocalServiceFactory();
  }
}

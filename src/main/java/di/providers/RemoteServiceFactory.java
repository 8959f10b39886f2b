/*
 * Supplies Service to Dagger from ServiceModule.remoteService: get delegates to the static
 * provideService, which throws if the module returns null, and create always returns one factory
 * held by the nested holder class.
 */
package di.providers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteServiceFactory implements Factory<Service> {
  @Override
  public Service get() {
    return provideService();
  }

  public static RemoteServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Service provideService() {
    Service service = ServiceModule.remoteService();
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }

  private static final class InstanceHolder {
    private static final RemoteServiceFactory INSTANCE = new RemoteServiceFactory();
  }
}

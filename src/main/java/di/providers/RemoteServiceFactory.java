package di.providers;

/**
 * Stateless factory. The holder class creates the single shared instance on the first create()
 * call, and get() asks ServiceModule again on every call.
 */
public final class RemoteServiceFactory implements x2.b_2<Service> {
  @Override
  public Service get() {
    return provideService();
  }

  public static RemoteServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Service provideService() {
    Service service = ServiceModule.remoteService();
    x2.d_2.c(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }

  private static final class InstanceHolder {
    private static final RemoteServiceFactory INSTANCE = new RemoteServiceFactory();
  }
}

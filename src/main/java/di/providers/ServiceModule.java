package di.providers;

/**
 * Provides a new Service on every call, for the local and the remote factory alike.
 */
public final class ServiceModule {
  private ServiceModule() {
  }

  public static Service localService() {
    return new Service();
  }

  public static Service remoteService() {
    return new Service();
  }
}

package di.providers;

/**
 * The service handed out by ServiceModule; it holds no state.
 */
public class Service {
}

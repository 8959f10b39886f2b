package base;

/**
 * The Application base class of the app; AdMobAppOpen keeps it to register its callbacks.
 */
public class BaseApplication extends android.app.Application {
}

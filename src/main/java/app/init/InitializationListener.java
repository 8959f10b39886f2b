package app.init;

/** Told once the ads SDK has finished initializing. */
public interface InitializationListener {
    void onInitializationComplete();
}

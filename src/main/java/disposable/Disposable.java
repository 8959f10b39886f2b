/*
 * Contract for a resource that can be released and queried afterwards.
 */
package disposable;

public interface Disposable {
    void dispose();
    boolean isDisposed();
}

package disposable;

/**
 * Keeps disposables: remove also disposes the item, delete only takes it out.
 */
public interface DisposableContainer {
    boolean add(Disposable d);

    boolean remove(Disposable d);

    boolean delete(Disposable d);
}

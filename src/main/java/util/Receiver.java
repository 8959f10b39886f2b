package util;

/**
 * Takes a value handed over by another component, such as the result of a background task.
 */
public interface Receiver<T> {
    void receive(T t);
}

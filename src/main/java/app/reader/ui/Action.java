package app.reader.ui;

/**
 * Receives the result of a piece of work: onResult when it is done, onError when it failed.
 */
public interface Action<T> {
    void onResult(T result);

    void onError(Exception error);
}

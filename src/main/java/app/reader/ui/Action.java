package app.reader.ui;

/**
 * Receives the result of a piece of work: a(result) when it is done, b(error) when it failed.
 */
public interface Action<T> {
    void a(T result);

    void b(Exception error);
}

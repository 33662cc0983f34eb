package androidx.lifecycle;

/** The project's observer of a changing value: d is told each new value. */
public interface t_2<T> {
    void d(T value);
}

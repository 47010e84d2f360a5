package d.a;

import java.util.Comparator;
import java.util.List;

/**
 * Static forwarders. Each overload passes its arguments unchanged to q.a or h.a and returns their
 * result.
 */
public final class g extends q {
    public static <T> List<T> a(Iterable<? extends T> iterable) {
        return q.a(iterable);
    }

    public static <T> List<T> a(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return q.a(iterable, comparator);
    }

    public static <T> List<T> a(T element) {
        return h.a(element);
    }
}

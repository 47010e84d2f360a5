package d.e.b;

import java.io.Serializable;

/**
 * Mutable box around one value. toString gives its string form, or "null" when empty.
 */
public final class g<T> implements Serializable {
    public T element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}

package d.e.b;

import java.io.Serializable;

/**
 * Mutable box around one int. toString gives just the value, e.g. 7 becomes "7".
 */
public final class f_2 implements Serializable {
    public int element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}

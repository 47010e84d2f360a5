package d.c.a;

import d.i;

/**
 * Static forwarders. Each overload hands its arguments unchanged to g.a or h.a and returns that
 * result without change.
 */
public final class b_2 extends h {
    public static <T> d.c.e_2<T> a(d.c.e_2<? super T> continuation) {
        return g.a(continuation);
    }

    public static <T> d.c.e_2<i> a(d.e.a.a_2<? super d.c.e_2<? super T>, ? extends Object> block, d.c.e_2<? super T> completion) {
        return g.a(block, completion);
    }

    public static <R, T> d.c.e_2<i> a(d.e.a.b_2<? super R, ? super d.c.e_2<? super T>, ? extends Object> block, R receiver,
            d.c.e_2<? super T> completion) {
        return g.a(block, receiver, completion);
    }


    public static Object a() {
        return h.a();
    }
}

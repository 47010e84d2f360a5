package d.e.b;

public class j {
    /**
     * Removes this class's frames from the trace, so it starts at the caller.
     */
    private static <T extends Throwable> T a(T throwable) {
        d_2.a(throwable, j.class.getName());
        return throwable;
    }

    /**
     * True only for a d.c_2 whose computed arity equals the requested one.
     */
    public static boolean b(Object function, int arity) {
        return function instanceof d.c_2 && a(function) == arity;
    }

    public static void a(Object instance, String typeName) {
        // A null instance is reported as "null cannot be cast to …".
        a((instance == null?"null":instance.getClass().getName()) + " cannot be cast to " + typeName);
    }

    public static void a(String message) {
        ClassCastException exception = new ClassCastException(message);
        a(exception);
    }

    /**
     * Always throws. The return type only lets callers write "throw".
     */
    public static ClassCastException a(ClassCastException exception) {
        exception = (ClassCastException) a((Throwable) exception);
        throw exception;
    }

    /**
     * c_2 reports its own arity, a_2 counts as 1 and b_2 as 2. Anything else gives -1.
     */
    public static int a(Object function) {
        return function instanceof c_2?((c_2)function).getArity():(function instanceof d.e.a.a_2?1:(function instanceof d.e.a.b_2?2:-1));
    }

    /**
     * Returns the function unchanged, and null passes through. A mismatch throws
     * ClassCastException, e.g. "… cannot be cast to kotlin.jvm.functions.Function2".
     */
    public static Object a(Object function, int arity) {
        if(function != null && !b(function, arity)) {
            a(function, "kotlin.jvm.functions.Function" + arity);
        }

        return function;
    }

}

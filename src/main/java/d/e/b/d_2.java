package d.e.b;

import java.util.Arrays;

public class d_2 {
    /**
     * Private constructor: only the static helpers are used.
     */
    private d_2() {
    }

    public static void a() {
        d.d_2 exception = new d.d_2();
        throw a(exception);
    }

    /**
     * Throws IllegalArgumentException naming the caller's class, method and parameter when value
     * is null.
     */
    public static void b(Object value, String paramName) {
        if(value == null) {
            a(paramName);
        }

    }

    /**
     * Throws IllegalStateException "<message> must not be null" when value is null.
     */
    public static void a(Object value, String message) {
        if(value == null) {
            IllegalStateException exception = new IllegalStateException(message + " must not be null");
            throw a(exception);
        }
    }

    private static void a(String paramName) {
        // Index 3 depends on the exact call depth from b's caller. Adding or removing a frame in
        // between reports the wrong method.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();
        IllegalArgumentException exception = new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName);
        throw a(exception);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null is never equal to a non-null.
     */
    public static boolean a(Object first, Object second) {
        return first == null?second == null:first.equals(second);
    }

    /**
     * Removes this class's own frames, so the trace starts at the code that called the check.
     */
    private static <T extends Throwable> T a(T throwable) {
        a(throwable, d_2.class.getName());
        return throwable;
    }

    // Drops every stack frame up to the last one belonging to the given class.
    static <T extends Throwable> T a(T throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int lastIndex = -1;
        int length = stackTrace.length;

        // The last match wins, e.g. [d_2, d_2, Foo, Bar] keeps [Foo, Bar]. With no match the full
        // trace is kept.
        for(int index = 0; index < length; ++index) {
            if(classNameToDrop.equals(stackTrace[index].getClassName())) {
                lastIndex = index;
            }
        }

        int start = lastIndex + 1;
        StackTraceElement[] trimmed = Arrays.copyOfRange(stackTrace, start, length);
        throwable.setStackTrace(trimmed);
        return throwable;
    }
}

package d.e.b;

public class h {
    private static final i a;
    private static final d.g.b_2[] b;

    public static String a(e_2 type) {
        return a.a(type);
    }

    public static String a(c_2 klass) {
        return a.a(klass);
    }

    static {
        // The reflective factory is loaded by name. If any of the four listed errors occurs, the
        // plain i() is used instead.
        i factory = null;
        try {
            factory = (i) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // falls back to the default factory below
        }
        a = factory == null ? new i() : factory;

        b = new d.g.b_2[0];
    }
}

package app.resources2;

/**
 * Id ресурсов
 */
public final class ResourceIds {
    /**
     * Compile-time constants are inlined into callers, so changing one requires recompiling its
     * users.
     */
    public static final int firstId = 2131296537;
    public static final int secondId = 2131296856;
    public static final int thirdId = 2131296979;
}

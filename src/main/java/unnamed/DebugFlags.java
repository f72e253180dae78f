/*
 * Holds one global debug switch, a boxed Boolean fixed at false.
 */
package unnamed;

public final class DebugFlags {
    public static final Boolean DEBUG = false;
}

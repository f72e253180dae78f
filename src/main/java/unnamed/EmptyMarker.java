/*
 * Shared JsonElement for an empty value; every EmptyMarker equals every other and has one fixed
 * hash code.
 */
package unnamed;

public final class EmptyMarker extends JsonElement {
    public static final EmptyMarker INSTANCE = new EmptyMarker();

    @Deprecated
    public EmptyMarker() {
    }

    public int hashCode() {
        return EmptyMarker.class.hashCode();
    }

    public boolean equals(Object other) {
        return this == other || other instanceof EmptyMarker;
    }
}

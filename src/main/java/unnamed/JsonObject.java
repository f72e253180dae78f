package unnamed;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

/**
 * An object type in Json: a collection of name-value pairs where names are strings and values
 * are {@link JsonElement}s. A {@code null} value is stored as {@link EmptyMarker#INSTANCE}.
 */
public final class JsonObject extends JsonElement {
    /**
     * LinkedTreeMap keeps insertion order, so getEntries iterates members in the order they were
     * first added. Re-putting an existing name replaces the value but keeps its position.
     */
    private final LinkedTreeMap<String, JsonElement> map = new LinkedTreeMap<String, JsonElement>();

    /**
     * Adds a member, which is a name-value pair, to self.
     *
     * @param memberName name of the member.
     * @param member the member object.
     */
    public void putMember(String memberName, JsonElement member) {
        // The map never holds null, so a null member and an explicit EmptyMarker member compare
        // equal.
        if (member == null) {
            member = EmptyMarker.INSTANCE;
        }
        map.put(memberName, member);
    }

    /**
     * Returns a set of members of this object. The set of members is backed by this object so
     * changes to this object are reflected by the set returned.
     *
     * @return a set of members of this object.
     */
    public Set<Map.Entry<String, JsonElement>> getEntries() {
        return map.entrySet();
    }

    /**
     * Map equality ignores member order, so two objects with the same members in a different order
     * are equal.
     */
    @Override public boolean equals(Object o) {
        return (o == this) || (o instanceof JsonObject
                && ((JsonObject)o).map.equals(map));
    }

    @Override public int hashCode() {
        return map.hashCode();
    }
}

package cz.welnorex.jizdnirady.common;

import app.util.ObjectUtils;

/**
 * A timetable combination id with a place name; two pairs are equal when both parts are.
 */
public class CombIdNamePair {
    public final String combId;
    public final String name;

    public CombIdNamePair(String combId, String name) {
        this.combId = combId;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CombIdNamePair)) {
            return false;
        }
        CombIdNamePair other = (CombIdNamePair) o;
        return ObjectUtils.equalsNullSafe(combId, other.combId) && ObjectUtils.equalsNullSafe(name, other.name);
    }

    @Override
    public int hashCode() {
        return (combId == null ? 0 : combId.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }
}

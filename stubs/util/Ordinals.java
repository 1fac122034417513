// Stands in for the shrinker's helper that reads an enum stored as its ordinal plus one (0 is null).
package util;

public final class Ordinals {
    public static int ordinalOf(int stored) {
        if (stored == 0) {
            throw new NullPointerException();
        }
        return stored - 1;
    }
}

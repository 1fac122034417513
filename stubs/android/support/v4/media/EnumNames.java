// Stands in for the shrinker's name helpers of OutputPrefixType stored as its ordinal plus one.
package android.support.v4.media;

import util.Ordinals;

public final class EnumNames {
    private static final String[] OUTPUT_PREFIX_TYPES = {"UNKNOWN_PREFIX", "TINK", "LEGACY", "RAW", "CRUNCHY",
            "UNRECOGNIZED"};

    /** name(): throws for null (0). */
    public static String outputPrefixName(int stored) {
        return OUTPUT_PREFIX_TYPES[Ordinals.ordinalOf(stored)];
    }

    /** String.valueOf(): "null" for null (0). */
    public static String outputPrefixTypeName(int stored) {
        return stored == 0 ? "null" : outputPrefixName(stored);
    }
}

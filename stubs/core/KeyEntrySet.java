// Stands in for the crypto library's keyset of entries with a primary and annotations.
package core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KeyEntrySet {
    public final KeysetAnnotations annotations;
    public final KeyEntry primary;
    public final List<KeyEntry> entries;

    public KeyEntrySet(KeysetAnnotations annotations, KeyEntry primary, List<KeyEntry> entries) {
        this.annotations = annotations;
        this.primary = primary;
        this.entries = entries;
    }

    /**
     * Entries that share a key ID form one group, in order of first appearance.
     */
    public Collection<List<KeyEntry>> getEntryGroups() {
        Map<Integer, List<KeyEntry>> groups = new LinkedHashMap<>();
        for (KeyEntry entry : entries) {
            groups.computeIfAbsent(entry.keyId, id -> new ArrayList<>()).add(entry);
        }
        return groups.values();
    }
}

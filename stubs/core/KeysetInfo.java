// Stands in for the crypto library's keyset info: annotations, entries and the primary key ID.
package core;

import java.util.List;

public final class KeysetInfo {
    public final KeysetAnnotations annotations;
    public final List<KeysetInfoEntry> entries;
    public final Integer primaryKeyId;

    public KeysetInfo(KeysetAnnotations annotations, List<KeysetInfoEntry> entries, Integer primaryKeyId) {
        this.annotations = annotations;
        this.entries = entries;
        this.primaryKeyId = primaryKeyId;
    }
}

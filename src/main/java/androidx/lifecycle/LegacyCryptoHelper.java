/*
 * Collects unrelated static helpers and small interface callbacks in one stateless class.
 * Preference widget attribute id arrays and MPEG audio lookup tables sit beside helpers that
 * decode an MPEG audio frame header into a frame length or a samples-per-frame count, turn a
 * keyset's entries into an immutable info list, and build an AES-GCM-SIV key from its serialized
 * protobuf form. Field arithmetic modulo 2^255 - 19 works on ten signed limbs of alternately 26
 * and 25 bits. Multiply and square build 19 partial limbs, reduceHigh folds the top nine back with
 * factor 19, reduceCarry then normalizes, and packFieldElement turns a result into 32
 * little-endian bytes. The only shared state is the static final tables and instances.
 */
package androidx.lifecycle;

import android.support.v4.media.EnumNames;
import android.view.View;

import app.tasks.SuccessContinuation;
import app.tasks.Task;
import app.tasks.TaskImpl;

import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import core.AesGcmSivKeyBuilder;
import core.AesGcmSivParams;
import core.Arithmetic;
import core.Callback;
import core.FloatSwitch;
import core.Holder;
import core.IntOption;
import core.KeyDeserializer;
import core.KeyEntry;
import core.KeyEntrySet;
import core.KeyState;
import core.KeysetAnnotations;
import core.KeysetInfo;
import core.KeysetInfoEntry;
import core.Releasable;
import core.Secrets;
import core.SerializedKey;
import core.Serialization;
import core.SivVariant;
import core.ValueHandler;

import flags.FlagValues;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import keys.CryptoKey;

import provider.ValueSupplier;

import util.Ordinals;

/**
 * Keeps no instance fields, so every instance behaves the same; the interface methods below either
 * do nothing, return a fixed value, or act only on their argument.
 */
public class LegacyCryptoHelper implements Callback, ValueHandler, KeyDeserializer, SuccessContinuation,
        ValueSupplier {
    // Styleable attribute sets for the preference widgets
    public static final int[] CHECKABLE_ATTRS = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, com.fullFast.safevpn.app.R.attr.disableDependentsState,
            com.fullFast.safevpn.app.R.attr.summaryOff, com.fullFast.safevpn.app.R.attr.summaryOn};
    /**
     * Holds twelve ids: the six platform dialog attributes, followed by six app attributes of the
     * same names in alphabetical order.
     */
    public static final int[] DIALOG_ATTRS = {android.R.attr.dialogTitle, android.R.attr.dialogMessage,
            android.R.attr.dialogIcon, android.R.attr.positiveButtonText, android.R.attr.negativeButtonText,
            android.R.attr.dialogLayout, com.fullFast.safevpn.app.R.attr.dialogIcon,
            com.fullFast.safevpn.app.R.attr.dialogLayout, com.fullFast.safevpn.app.R.attr.dialogMessage,
            com.fullFast.safevpn.app.R.attr.dialogTitle, com.fullFast.safevpn.app.R.attr.negativeButtonText,
            com.fullFast.safevpn.app.R.attr.positiveButtonText};
    public static final int[] SIMPLE_SUMMARY_ATTRS = {com.fullFast.safevpn.app.R.attr.useSimpleSummaryProvider};
    /**
     * Same ids as ENTRIES_ATTRS in the same order, with useSimpleSummaryProvider appended as a
     * fifth entry.
     */
    public static final int[] ENTRIES_SUMMARY_ATTRS = {android.R.attr.entries, android.R.attr.entryValues,
            com.fullFast.safevpn.app.R.attr.entries, com.fullFast.safevpn.app.R.attr.entryValues,
            com.fullFast.safevpn.app.R.attr.useSimpleSummaryProvider};
    public static final int[] ENTRIES_ATTRS = {android.R.attr.entries, android.R.attr.entryValues,
            com.fullFast.safevpn.app.R.attr.entries, com.fullFast.safevpn.app.R.attr.entryValues};
    /**
     * Platform ids come first and app ids follow alphabetically; app ids such as
     * allowDividerAbove, enableCopying and isPreferenceVisible have no platform counterpart in
     * this list.
     */
    public static final int[] PREFERENCE_ATTRS = {android.R.attr.icon, android.R.attr.persistent,
            android.R.attr.enabled, android.R.attr.layout, android.R.attr.title, android.R.attr.selectable,
            android.R.attr.key, android.R.attr.summary, android.R.attr.order, android.R.attr.widgetLayout,
            android.R.attr.dependency, android.R.attr.defaultValue, android.R.attr.shouldDisableView,
            android.R.attr.fragment, android.R.attr.singleLineTitle, android.R.attr.iconSpaceReserved,
            com.fullFast.safevpn.app.R.attr.allowDividerAbove, com.fullFast.safevpn.app.R.attr.allowDividerBelow,
            com.fullFast.safevpn.app.R.attr.defaultValue, com.fullFast.safevpn.app.R.attr.dependency,
            com.fullFast.safevpn.app.R.attr.enableCopying, com.fullFast.safevpn.app.R.attr.enabled,
            com.fullFast.safevpn.app.R.attr.fragment, com.fullFast.safevpn.app.R.attr.icon,
            com.fullFast.safevpn.app.R.attr.iconSpaceReserved, com.fullFast.safevpn.app.R.attr.isPreferenceVisible,
            com.fullFast.safevpn.app.R.attr.key, com.fullFast.safevpn.app.R.attr.layout,
            com.fullFast.safevpn.app.R.attr.order, com.fullFast.safevpn.app.R.attr.persistent,
            com.fullFast.safevpn.app.R.attr.selectable, com.fullFast.safevpn.app.R.attr.shouldDisableView,
            com.fullFast.safevpn.app.R.attr.singleLineTitle, com.fullFast.safevpn.app.R.attr.summary,
            com.fullFast.safevpn.app.R.attr.title, com.fullFast.safevpn.app.R.attr.widgetLayout};
    public static final int[] ORDERING_ATTRS = {android.R.attr.orderingFromXml,
            com.fullFast.safevpn.app.R.attr.initialExpandedChildrenCount,
            com.fullFast.safevpn.app.R.attr.orderingFromXml};
    public static final int[] MAX_SIZE_ATTRS = {android.R.attr.maxWidth, android.R.attr.maxHeight,
            com.fullFast.safevpn.app.R.attr.maxHeight, com.fullFast.safevpn.app.R.attr.maxWidth};
    public static final int[] SEEK_BAR_ATTRS = {android.R.attr.layout, android.R.attr.max,
            com.fullFast.safevpn.app.R.attr.adjustable, com.fullFast.safevpn.app.R.attr.min,
            com.fullFast.safevpn.app.R.attr.seekBarIncrement, com.fullFast.safevpn.app.R.attr.showSeekBarValue,
            com.fullFast.safevpn.app.R.attr.updatesContinuously};
    /**
     * Same ids in the same order as TOGGLE_ATTRS, so either array can be read with the same
     * indices.
     */
    public static final int[] SWITCH_ATTRS = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            com.fullFast.safevpn.app.R.attr.disableDependentsState, com.fullFast.safevpn.app.R.attr.summaryOff,
            com.fullFast.safevpn.app.R.attr.summaryOn, com.fullFast.safevpn.app.R.attr.switchTextOff,
            com.fullFast.safevpn.app.R.attr.switchTextOn};
    public static final int[] TOGGLE_ATTRS = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            com.fullFast.safevpn.app.R.attr.disableDependentsState, com.fullFast.safevpn.app.R.attr.summaryOff,
            com.fullFast.safevpn.app.R.attr.summaryOn, com.fullFast.safevpn.app.R.attr.switchTextOff,
            com.fullFast.safevpn.app.R.attr.switchTextOn};
    public static final String[] MPEG_MIME_TYPES = {"audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg"};
    /**
     * Indexed by the two-bit sampling-rate field of the header, where value 3 is rejected by both
     * header parsers; these are the MPEG-1 rates, halved for MPEG-2 and quartered for MPEG-2.5 in
     * getMp3FrameLength.
     */
    public static final int[] MPEG_SAMPLE_RATES = {44100, 48000, 32000};
    /**
     * Each bitrate table holds 14 entries for header bitrate indices 1 to 14, read at bitrateIndex
     * - 1; indices 0 and 15 are rejected before any lookup.
     */
    public static final int[] MPEG1_LAYER1_BITRATES = {32000, 64000, 96000, 128000, 160000, 192000, 224000,
            256000, 288000, 320000, 352000, 384000, 416000, 448000};
    public static final int[] MPEG2_LAYER1_BITRATES = {32000, 48000, 56000, 64000, 80000, 96000, 112000,
            128000, 144000, 160000, 176000, 192000, 224000, 256000};
    public static final int[] MPEG1_LAYER2_BITRATES = {32000, 48000, 56000, 64000, 80000, 96000, 112000,
            128000, 160000, 192000, 224000, 256000, 320000, 384000};
    public static final int[] MPEG1_LAYER3_BITRATES = {32000, 40000, 48000, 56000, 64000, 80000, 96000,
            112000, 128000, 160000, 192000, 224000, 256000, 320000};
    /**
     * Shared by MPEG-2 and MPEG-2.5 for both layer II and layer III.
     */
    public static final int[] MPEG2_LAYER2_3_BITRATES = {8000, 16000, 24000, 32000, 40000, 48000, 56000,
            64000, 80000, 96000, 112000, 128000, 144000, 160000};
    /**
     * Separate instances of the stateless class, distinct only by identity.
     */
    public static final LegacyCryptoHelper DEFAULT_INSTANCE = new LegacyCryptoHelper();
    public static final LegacyCryptoHelper INSTANCE_B = new LegacyCryptoHelper();
    public static final IntOption TWO_CONFIG = new IntOption(2);
    public static final FloatSwitch SWITCH_FLOAT_FUNC = new FloatSwitch();
    public static final LegacyCryptoHelper INSTANCE_C = new LegacyCryptoHelper();
    public static final Holder INSTANCE_E = new Holder(null);
    /**
     * Byte offset in the 32-byte output where each limb's lowest bits land; with SHIFT_AMOUNTS it
     * gives limb i's start bit as 8 * offset + shift, e.g. limb 1 at 3 * 8 + 2 = bit 26 and limb 5
     * at 16 * 8 + 0 = bit 128.
     */
    public static final int[] BIT_OFFSETS_25519 = {0, 3, 6, 9, 12, 16, 19, 22, 25, 28};
    public static final int[] SHIFT_AMOUNTS = {0, 2, 3, 5, 6, 0, 1, 3, 4, 6};
    /**
     * Low-bit masks for even limbs (2^26 - 1) and odd limbs (2^25 - 1), selected with i & 1.
     */
    public static final int[] BIT_MASKS = {67108863, 33554431};
    /**
     * Limb widths selected by i & 1: even limbs carry 26 bits and odd limbs 25, so ten limbs span
     * 255 bits.
     */
    public static final int[] BIT_WIDTHS = {26, 25};
    public static final LegacyCryptoHelper INSTANCE_D = new LegacyCryptoHelper();

    public LegacyCryptoHelper() {
    }

    /**
     * Builds an immutable KeysetInfo from every entry of every group in iteration order, then
     * checks that the primary key id, when a primary exists, appears among them. A null primary
     * gives a null primary id and skips the check. A primary whose id is absent, including when
     * there are no entries at all, ends in an IllegalStateException wrapping the
     * GeneralSecurityException.
     */
    public static KeysetInfo convertKeyset(KeyEntrySet keysetHandle) {
        ArrayList arrayList = new ArrayList();
        KeysetAnnotations emptyAnnotations = KeysetAnnotations.EMPTY;
        KeysetAnnotations annotations = keysetHandle.annotations;
        Iterator<List<KeyEntry>> it = keysetHandle.getEntryGroups().iterator();
        while (it.hasNext()) {
            for (KeyEntry key : it.next()) {
                // Status codes 3, 4 and 5 map to ENABLED, DISABLED and DESTROYED; any other code,
                // including 2, fails the whole conversion.
                int statusIndex = key.status - 2;
                KeyState status;
                if (statusIndex == 1) {
                    status = KeyState.ENABLED;
                } else if (statusIndex == 2) {
                    status = KeyState.DISABLED;
                } else if (statusIndex == 3) {
                    status = KeyState.DESTROYED;
                } else {
                    throw new IllegalStateException("Unknown key status");
                }
                int keyId = key.keyId;
                String keyType = key.typeUrl;
                // The prefix is 34 characters long, so the type URL checked in parseParameters
                // becomes tink.AesGcmSivKey; URLs without this prefix are kept whole.
                if (keyType.startsWith("type.googleapis.com/google.crypto.")) {
                    keyType = keyType.substring(34);
                }
                String prefix = EnumNames.outputPrefixName(key.outputPrefixType);
                arrayList.add(new KeysetInfoEntry(status, keyId, keyType, prefix));
            }
        }
        KeyEntry primary = keysetHandle.primary;
        Integer primaryKeyId = primary == null ? null : Integer.valueOf(primary.keyId);
        try {
            if (primaryKeyId != null) {
                int primaryId = primaryKeyId.intValue();
                int size = arrayList.size();
                int index = 0;
                // Linear search that stops at the first entry carrying the primary id; several
                // entries sharing that id are not rejected.
                while (true) {
                    if (index >= size) {
                        throw new GeneralSecurityException("primary key ID is not present in entries");
                    }
                    int entryId = ((KeysetInfoEntry) arrayList.get(index)).keyId;
                    index++;
                    if (entryId == primaryId) {
                        break;
                    }
                }
            }
            return new KeysetInfo(annotations, Collections.unmodifiableList(arrayList), primaryKeyId);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes the frame size in bytes from a 32-bit MPEG audio header. It returns -1 for a missing
     * sync word or any reserved field value: version 1, layer 0, bitrate index 0 or 15, or
     * sampling index 3. Version 3 selects the MPEG-1 tables and versions 2 and 0 the MPEG-2 ones;
     * layer value 3 is layer I, 2 is layer II and 1 is layer III.
     */
    public static int getMp3FrameLength(int frameHeader) {
        if (!isMp3FrameSync(frameHeader)) {
            return -1;
        }
        int version = (frameHeader >>> 19) & 3;
        if (version == 1) {
            return -1;
        }
        int layer = (frameHeader >>> 17) & 3;
        if (layer == 0) {
            return -1;
        }
        int bitrateIndex = (frameHeader >>> 12) & 15;
        if (bitrateIndex == 0 || bitrateIndex == 15) {
            return -1;
        }
        int samplingRateIndex = (frameHeader >>> 10) & 3;
        if (samplingRateIndex == 3) {
            return -1;
        }
        // For example, sampling index 0 gives 44100 Hz for version 3, 22050 for version 2 and
        // 11025 for version 0.
        int sampleRate = MPEG_SAMPLE_RATES[samplingRateIndex];
        if (version == 2) {
            sampleRate /= 2;
        } else if (version == 0) {
            sampleRate /= 4;
        }
        int padding = (frameHeader >>> 9) & 1;
        if (layer == 3) {
            int bitrate = version == 3 ? MPEG1_LAYER1_BITRATES[bitrateIndex - 1] : MPEG2_LAYER1_BITRATES[bitrateIndex - 1];
            return ((12 * bitrate) / sampleRate + padding) * 4;
        }
        // Picks the MPEG-1 layer II or layer III table for version 3, and the shared MPEG-2 table
        // for versions 2 and 0.
        int bitrate2 = version == 3 ? layer == 2 ? MPEG1_LAYER2_BITRATES[bitrateIndex - 1] : MPEG1_LAYER3_BITRATES[bitrateIndex - 1] : MPEG2_LAYER2_3_BITRATES[bitrateIndex - 1];
        if (version == 3) {
            // MPEG-1 layers II and III use factor 144. For the other versions layer III passes 72
            // and layer II passes 144, with the padding bit passed as the last argument in both
            // cases.
            return Arithmetic.mulDivAdd(bitrate2, 144, sampleRate, padding);
        }
        return Arithmetic.mulDivAdd(layer == 1 ? 72 : 144, bitrate2, sampleRate, padding);
    }

    @Override
    public Object getSize() {
        // Reads the current default flag value, narrows it to int and returns it boxed as an
        // Integer.
        return (int) FlagValues.DEFAULT.get().value();
    }

    /**
     * Accepts only the AES-GCM-SIV type URL and rejects any other with IllegalArgumentException
     * rather than GeneralSecurityException. The value bytes are parsed as an AesGcmSivKey protobuf
     * with no extensions. Only version 0 and a 16- or 32-byte key pass, and the serialized output
     * prefix type picks the variant.
     */
    @Override
    public CryptoKey parseParameters(Serialization serialized) throws GeneralSecurityException {
        if (!((SerializedKey) serialized).typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
        }
        try {
            AesGcmSivKey keyFormat = AesGcmSivKey.parseFrom(((SerializedKey) serialized).value, ExtensionRegistryLite.getEmptyRegistry());
            if (keyFormat.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            // The key length in bytes doubles as the parameter key size, so a 32-byte key yields
            // parameters of size 32.
            Integer keySize = keyFormat.getKeyValue().size();
            if (keySize != 16 && keySize != 32) {
                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize));
            }
            int outputPrefixType = ((SerializedKey) serialized).outputPrefixType;
            // Ordinals 1 to 4 map to TINK, CRUNCHY, NO_PREFIX and CRUNCHY, so two different prefix
            // types share the CRUNCHY variant; any other ordinal throws with the prefix type's
            // name in the message.
            int prefixOrdinal = Ordinals.ordinalOf(outputPrefixType);
            SivVariant variant;
            if (prefixOrdinal == 1) {
                variant = SivVariant.TINK;
            } else if (prefixOrdinal == 2) {
                variant = SivVariant.CRUNCHY;
            } else if (prefixOrdinal == 3) {
                variant = SivVariant.NO_PREFIX;
            } else if (prefixOrdinal == 4) {
                variant = SivVariant.CRUNCHY;
            } else {
                throw new GeneralSecurityException("Unable to parse OutputPrefixType: "
                        + EnumNames.outputPrefixTypeName(outputPrefixType));
            }
            if (keySize == null) {
                throw new GeneralSecurityException("Key size is not set");
            }
            AesGcmSivParams sivParams = new AesGcmSivParams(keySize, variant);
            AesGcmSivKeyBuilder builder = new AesGcmSivKeyBuilder();
            builder.parameters = sivParams;
            // The builder takes the key bytes through Secrets.copyOf and the id requirement
            // straight from the serialized form.
            builder.keyBytes = Secrets.copyOf(keyFormat.getKeyValue().toByteArray());
            builder.idRequirement = ((SerializedKey) serialized).idRequirement;
            return builder.build();
        } catch (InvalidProtocolBufferException e) {
            // A malformed protobuf becomes a GeneralSecurityException with a fixed message, so
            // callers see one checked exception type for every unparsable value.
            throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
        }
    }

    /**
     * Orders null before any non-null value; the same reference, including two nulls, compares as
     * 0 without calling compareTo.
     */
    public static final int compareNullable(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo((Object) b);
    }

    /**
     * Euclidean distance computed in double through Math.hypot and narrowed to float; points (0,0)
     * and (3,4) give 5.
     */
    public static float distance2D(float x, float y, float x2, float y2) {
        return (float) Math.hypot((double) (x2 - x), (double) (y2 - y));
    }

    /**
     * Linear interpolation with t unclamped: t = 0 gives a and t = 1 gives b; with a = 0, b = 8
     * and t = 0.25 the result is 2; any t outside 0..1 extrapolates.
     */
    public static float lerpFloat(float a, float b, float t) {
        return t * b + (1.0f - t) * a;
    }

    /**
     * Grows an accumulator that starts as null, becomes the first value itself, and turns into an
     * ArrayList of capacity 4 on the second value; later values are added in place. Callers must
     * store the returned object, since the first two calls return a different one. A first value
     * that is itself an ArrayList is taken as the accumulator and receives the later values.
     */
    public static final Object appendValue(Object appendValue, Object value) {
        if (appendValue == null) {
            appendValue = value;
        } else if (!(appendValue instanceof ArrayList)) {
            ArrayList arrayList = new ArrayList(4);
            arrayList.add(appendValue);
            arrayList.add(value);
            appendValue = arrayList;
        } else {
            ((ArrayList) appendValue).add(value);
        }
        return appendValue;
    }

    public static void setViewLifecycleOwner(View view, LifecycleOwner lifecycleOwner) {
        // Stores the owner as the view's tag under the lifecycle owner id, replacing any owner
        // tagged there before; passing null stores null.
        view.setTag(com.fullFast.safevpn.app.R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }

    /**
     * Multiplies into a 19-limb scratch array and copies the ten reduced limbs out last, so left
     * may be the same array as either input.
     */
    public static void multiplyFieldElement(long[] left, long[] right, long[] b) {
        long[] jArr = new long[19];
        multiplyRaw(jArr, right, b);
        reduceHigh(jArr);
        reduceCarry(jArr);
        System.arraycopy(jArr, 0, left, 0, 10);
    }

    // Products of two odd-indexed limbs are doubled because those limbs hold 25 bits
    public static void multiplyRaw(long[] out, long[] fe1, long[] fe2) {
        // Schoolbook product: out[k] sums fe1[i] * fe2[j] over every i + j = k with no reduction,
        // so input limbs must be small enough that each sum stays within long range.
        out[0] = fe1[0] * fe2[0];
        out[1] = (fe1[0] * fe2[1]) + (fe1[1] * fe2[0]);
        out[2] = (fe1[0] * fe2[2]) + (fe1[1] * 2 * fe2[1]) + (fe1[2] * fe2[0]);
        out[3] = (fe1[0] * fe2[3]) + (fe1[1] * fe2[2]) + (fe1[2] * fe2[1]) + (fe1[3] * fe2[0]);
        out[4] = (fe1[0] * fe2[4]) + 2 * ((fe1[1] * fe2[3]) + (fe1[3] * fe2[1])) + (fe1[2] * fe2[2]) + (fe1[4] * fe2[0]);
        out[5] = (fe1[0] * fe2[5]) + (fe1[1] * fe2[4]) + (fe1[2] * fe2[3]) + (fe1[3] * fe2[2]) + (fe1[4] * fe2[1]) + (fe1[5] * fe2[0]);
        out[6] = (fe1[0] * fe2[6]) + 2 * ((fe1[1] * fe2[5]) + (fe1[3] * fe2[3]) + (fe1[5] * fe2[1])) + (fe1[2] * fe2[4]) + (fe1[4] * fe2[2]) + (fe1[6] * fe2[0]);
        out[7] = (fe1[0] * fe2[7]) + (fe1[1] * fe2[6]) + (fe1[2] * fe2[5]) + (fe1[3] * fe2[4]) + (fe1[4] * fe2[3]) + (fe1[5] * fe2[2]) + (fe1[6] * fe2[1]) + (fe1[7] * fe2[0]);
        out[8] = (fe1[0] * fe2[8]) + 2 * ((fe1[1] * fe2[7]) + (fe1[3] * fe2[5]) + (fe1[5] * fe2[3]) + (fe1[7] * fe2[1])) + (fe1[2] * fe2[6]) + (fe1[4] * fe2[4]) + (fe1[6] * fe2[2]) + (fe1[8] * fe2[0]);
        out[9] = (fe1[0] * fe2[9]) + (fe1[1] * fe2[8]) + (fe1[2] * fe2[7]) + (fe1[3] * fe2[6]) + (fe1[4] * fe2[5]) + (fe1[5] * fe2[4]) + (fe1[6] * fe2[3]) + (fe1[7] * fe2[2]) + (fe1[8] * fe2[1]) + (fe1[9] * fe2[0]);
        out[10] = 2 * ((fe1[1] * fe2[9]) + (fe1[3] * fe2[7]) + (fe1[5] * fe2[5]) + (fe1[7] * fe2[3]) + (fe1[9] * fe2[1])) + (fe1[2] * fe2[8]) + (fe1[4] * fe2[6]) + (fe1[6] * fe2[4]) + (fe1[8] * fe2[2]);
        out[11] = (fe1[2] * fe2[9]) + (fe1[3] * fe2[8]) + (fe1[4] * fe2[7]) + (fe1[5] * fe2[6]) + (fe1[6] * fe2[5]) + (fe1[7] * fe2[4]) + (fe1[8] * fe2[3]) + (fe1[9] * fe2[2]);
        out[12] = 2 * ((fe1[3] * fe2[9]) + (fe1[5] * fe2[7]) + (fe1[7] * fe2[5]) + (fe1[9] * fe2[3])) + (fe1[4] * fe2[8]) + (fe1[6] * fe2[6]) + (fe1[8] * fe2[4]);
        out[13] = (fe1[4] * fe2[9]) + (fe1[5] * fe2[8]) + (fe1[6] * fe2[7]) + (fe1[7] * fe2[6]) + (fe1[8] * fe2[5]) + (fe1[9] * fe2[4]);
        out[14] = 2 * ((fe1[5] * fe2[9]) + (fe1[7] * fe2[7]) + (fe1[9] * fe2[5])) + (fe1[6] * fe2[8]) + (fe1[8] * fe2[6]);
        out[15] = (fe1[6] * fe2[9]) + (fe1[7] * fe2[8]) + (fe1[8] * fe2[7]) + (fe1[9] * fe2[6]);
        out[16] = 2 * ((fe1[7] * fe2[9]) + (fe1[9] * fe2[7])) + (fe1[8] * fe2[8]);
        out[17] = (fe1[8] * fe2[9]) + (fe1[9] * fe2[8]);
        out[18] = 2 * fe1[9] * fe2[9];
    }

    /**
     * Returns samples per frame after the same header checks as getMp3FrameLength: 384 for layer
     * I, 1152 for layer II, 1152 for MPEG-1 layer III, and 576 for layer III of versions 2 and 0.
     */
    public static int getMp3SamplesPerFrame(int frameHeader) {
        if (!isMp3FrameSync(frameHeader)) {
            return -1;
        }
        int version = (frameHeader >>> 19) & 3;
        if (version == 1) {
            return -1;
        }
        int layer = (frameHeader >>> 17) & 3;
        if (layer == 0) {
            return -1;
        }
        int bitrateIndex = (frameHeader >>> 12) & 15;
        if (bitrateIndex == 0 || bitrateIndex == 15 || ((frameHeader >>> 10) & 3) == 3) {
            return -1;
        }
        int samples = 1152;
        if (layer != 1) {
            if (layer != 2) {
                samples = 384;
            }
        } else if (version != 3) {
            samples = 576;
        }
        return samples;
    }

    /**
     * Normalizes limbs 0..9 to alternating 26- and 25-bit widths, passing carries upward two limbs
     * per pass; h must hold at least 11 limbs. Division truncates toward zero, so a negative limb
     * stays negative with a magnitude below its width.
     */
    public static void reduceCarry(long[] h) {
        // Cleared first because reduceHigh already folded h[10] into h[0] and left its value in
        // place; limb 9's carry is then collected here from zero.
        h[10] = 0;
        int i = 0;
        while (i < 10) {
            long h2 = h[i];
            long carry = h2 / 67108864;
            h[i] = h2 - (carry << 26);
            int i2 = i + 1;
            h[i2] = h[i2] + carry;
            long h3 = h[i2];
            long carry2 = h3 / 33554432;
            h[i2] = h3 - (carry2 << 25);
            // On the last pass, with i = 8, this carry out of limb 9 lands in h[10] at weight
            // 2^255.
            h[i + 2] = h[i + 2] + carry2;
            i += 2;
        }
        long[] h4 = h;
        // Fold the overflow limb back in as 19 * h[10]
        h4[0] = h4[0] + (h4[10] << 4);
        h4[0] = h4[0] + (h4[10] << 1);
        h4[0] = h4[0] + h4[10];
        h4[10] = 0;
        // One more carry from h[0] into h[1], since adding 19 * h[10] can push h[0] past 26 bits;
        // h[1] itself is not normalized again.
        long h5 = h4[0];
        long carry4 = h5 / 67108864;
        h4[0] = h5 - (carry4 << 26);
        h4[1] = h4[1] + carry4;
    }

    // Folds limbs 10..18 into 0..8 by multiplying them with 19
    public static void reduceHigh(long[] h) {
        // Each limb 10 + i sits exactly 2^255 above limb i, and 2^255 is 19 modulo 2^255 - 19, so
        // h[i] gains 16 + 2 + 1 = 19 times the high limb. The high limbs keep their values
        // afterwards.
        h[8] = h[8] + (h[18] << 4);
        h[8] = h[8] + (h[18] << 1);
        h[8] = h[8] + h[18];
        h[7] = h[7] + (h[17] << 4);
        h[7] = h[7] + (h[17] << 1);
        h[7] = h[7] + h[17];
        h[6] = h[6] + (h[16] << 4);
        h[6] = h[6] + (h[16] << 1);
        h[6] = h[6] + h[16];
        h[5] = h[5] + (h[15] << 4);
        h[5] = h[5] + (h[15] << 1);
        h[5] = h[5] + h[15];
        h[4] = h[4] + (h[14] << 4);
        h[4] = h[4] + (h[14] << 1);
        h[4] = h[4] + h[14];
        h[3] = h[3] + (h[13] << 4);
        h[3] = h[3] + (h[13] << 1);
        h[3] = h[3] + h[13];
        h[2] = h[2] + (h[12] << 4);
        h[2] = h[2] + (h[12] << 1);
        h[2] = h[2] + h[12];
        h[1] = h[1] + (h[11] << 4);
        h[1] = h[1] + (h[11] << 1);
        h[1] = h[1] + h[11];
        h[0] = h[0] + (h[10] << 4);
        h[0] = h[0] + (h[10] << 1);
        h[0] = h[0] + h[10];
    }

    /**
     * Squares with the product formula specialized for equal inputs: cross terms appear once with
     * factor 2, and with factor 4 where both indices are odd, combining symmetry with the 25-bit
     * limb doubling, e.g. 4 * in[1] * in[3] in t[4]. Reduction and copy-out match
     * multiplyFieldElement, so out may be the same array as in.
     */
    public static void squareFieldElement(long[] out, long[] in) {
        long[] t = new long[19];
        t[0] = in[0] * in[0];
        t[1] = (in[0] * 2) * in[1];
        t[2] = (2 * in[0] * in[2]) + (2 * in[1] * in[1]);
        t[3] = (2 * in[1] * in[2]) + (2 * in[0] * in[3]);
        t[4] = (in[2] * in[2]) + (4 * in[1] * in[3]) + (2 * in[0] * in[4]);
        t[5] = (2 * in[2] * in[3]) + (2 * in[1] * in[4]) + (2 * in[0] * in[5]);
        t[6] = (2 * in[3] * in[3]) + (2 * in[2] * in[4]) + (2 * in[0] * in[6]) + (4 * in[1] * in[5]);
        t[7] = (2 * in[3] * in[4]) + (2 * in[2] * in[5]) + (2 * in[1] * in[6]) + (2 * in[0] * in[7]);
        t[8] = (in[4] * in[4]) + (2 * in[2] * in[6]) + (2 * in[0] * in[8]) + (4 * in[1] * in[7]) + (4 * in[3] * in[5]);
        t[9] = (2 * in[4] * in[5]) + (2 * in[3] * in[6]) + (2 * in[2] * in[7]) + (2 * in[1] * in[8]) + (2 * in[0] * in[9]);
        t[10] = (2 * in[2] * in[8]) + (4 * in[3] * in[7]) + (4 * in[1] * in[9]) + (2 * in[5] * in[5]) + (2 * in[4] * in[6]);
        t[11] = (2 * in[3] * in[8]) + (2 * in[4] * in[7]) + (2 * in[5] * in[6]) + (2 * in[2] * in[9]);
        t[12] = (in[6] * in[6]) + (2 * in[4] * in[8]) + (4 * in[3] * in[9]) + (4 * in[5] * in[7]);
        t[13] = (2 * in[6] * in[7]) + (2 * in[5] * in[8]) + (2 * in[4] * in[9]);
        t[14] = (2 * in[7] * in[7]) + (2 * in[6] * in[8]) + (4 * in[5] * in[9]);
        t[15] = (2 * in[7] * in[8]) + (2 * in[6] * in[9]);
        t[16] = (in[8] * in[8]) + (4 * in[7] * in[9]);
        t[17] = 2 * in[8] * in[9];
        t[18] = 2 * (in[9] * in[9]);
        reduceHigh(t);
        reduceCarry(t);
        System.arraycopy(t, 0, out, 0, 10);
    }

    /**
     * Limb-wise difference with no carry, so limbs may go negative and stay unnormalized until a
     * later multiply, square or pack carries them; r may alias a or b.
     */
    public static void subtractFieldElement(long[] r, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            r[i] = a[i] - b[i];
        }
    }

    /**
     * Limb-wise sum with no carry, so repeated additions grow limbs past their widths until a
     * later multiply, square or pack carries them; r may alias a or b.
     */
    public static void addFieldElement(long[] r, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            r[i] = a[i] + b[i];
        }
    }

    /**
     * Produces the canonical 32-byte little-endian encoding. It works on a copy so inH is
     * untouched, makes every limb non-negative, carries into exact widths, subtracts the modulus
     * once if the value is still at least 2^255 - 19, and then packs the limbs into bytes.
     */
    public static byte[] packFieldElement(long[] inH) {
        long[] h = Arrays.copyOf(inH, 10);
        // Carry negative limbs upward until every limb is non-negative
        for (int k = 0; k < 2; k++) {
            // Limbs are taken to fit in an int. For a negative limb the sign-masked shift yields a
            // positive borrow: hi = -5 at width 26 gives carry 1, h[i] = 2^26 - 5, and the next
            // limb drops by 1; non-negative limbs give carry 0. Two passes run because limb 9's
            // borrow wraps to h[0] as 19 times its value and can make h[0] negative again.
            int i = 0;
            while (i < 9) {
                long hi = h[i];
                int width = BIT_WIDTHS[i & 1];
                int carry = -(int) (((hi >> 31) & hi) >> width);
                h[i] = hi + (carry << width);
                i++;
                h[i] = h[i] - carry;
            }
            long carry2 = h[9];
            int carry3 = -(int) (((carry2 >> 31) & carry2) >> 25);
            h[9] = carry2 + (carry3 << 25);
            h[0] = h[0] - (carry3 * 19);
        }
        // A final borrow step for h[0] alone, moving any negative part left there into h[1].
        long carry4 = h[0];
        int carry5 = -(int) (((carry4 >> 31) & carry4) >> 26);
        h[0] = carry4 + (carry5 << 26);
        h[1] = h[1] - carry5;
        for (int k2 = 0; k2 < 2; k2++) {
            int i2 = 0;
            while (i2 < 9) {
                // Now the carries are positive: each limb is masked to its width and the excess
                // goes to the next limb, twice over so a carry created late in the first pass is
                // spread as well.
                long hi2 = h[i2];
                long carry6 = hi2 >> BIT_WIDTHS[i2 & 1];
                h[i2] = BIT_MASKS[i2 & 1] & hi2;
                i2++;
                h[i2] = h[i2] + ((int) carry6);
            }
        }
        // Bits of limb 9 above its 25 are worth 2^255 each and wrap into h[0] as 19 times their
        // count.
        long carry7 = h[9];
        h[9] = carry7 & 0x1ffffffL;
        h[0] = h[0] + (((int) (carry7 >> 25)) * 19);
        // All ones when the value is at least 2^255 - 19, so the modulus gets subtracted once
        int mask = ~(((int) h[0] - 67108845) >> 31);
        for (int j = 1; j < 10; j++) {
            // bits is all ones only when limb j equals its width mask. The shift-and-AND chain
            // leaves bit 31 set only if all 32 bits were set, so after >> 31 the mask stays all
            // ones only when every limb 1..9 is at its maximum, with no branch on the value.
            int bits = ~((int) h[j] ^ BIT_MASKS[j & 1]);
            int low = bits & (bits << 16);
            int low2 = low & (low << 8);
            int low3 = low2 & (low2 << 4);
            int low4 = low3 & (low3 << 2);
            mask &= (low4 & (low4 + low4)) >> 31;
        }
        // Subtracts 2^255 - 19 limb by limb only when mask is all ones: 2^26 - 19 from h[0], 2^25
        // - 1 from odd limbs and 2^26 - 1 from the other even limbs; with a zero mask nothing
        // changes.
        h[0] = h[0] - (0x3ffffed & mask);
        long oddMask = 0x1ffffff & mask;
        h[1] = h[1] - oddMask;
        for (int i3 = 2; i3 < 10; i3 += 2) {
            h[i3] = h[i3] - (0x3ffffff & mask);
            h[i3 + 1] = h[i3 + 1] - oddMask;
        }
        // Moves each limb up to its bit position inside its first byte, so limb 1 shifts by 2 to
        // start at bit 26.
        for (int j3 = 0; j3 < 10; j3++) {
            h[j3] = h[j3] << SHIFT_AMOUNTS[j3];
        }
        byte[] s2 = new byte[32];
        // Each limb is ORed into four consecutive bytes from its offset; neighbouring limbs share
        // a boundary byte, and OR merges them because their bit ranges follow each other without
        // overlap, with limb 9 ending in byte 31.
        for (int i4 = 0; i4 < 10; i4++) {
            s2[BIT_OFFSETS_25519[i4]] = (byte) (((long) s2[BIT_OFFSETS_25519[i4]]) | (h[i4] & 255));
            s2[BIT_OFFSETS_25519[i4] + 1] = (byte) (((long) s2[BIT_OFFSETS_25519[i4] + 1]) | ((h[i4] >> 8) & 255));
            s2[BIT_OFFSETS_25519[i4] + 2] = (byte) (((long) s2[BIT_OFFSETS_25519[i4] + 2]) | ((h[i4] >> 16) & 255));
            s2[BIT_OFFSETS_25519[i4] + 3] = (byte) (((long) s2[BIT_OFFSETS_25519[i4] + 3]) | ((h[i4] >> 24) & 255));
        }
        return s2;
    }

    public static boolean isMp3FrameSync(int frameHeader) {
        // -2097152 is 0xFFE00000, the top 11 bits; a header passes only when every one of them is
        // set, which is the frame sync pattern.
        return (frameHeader & (-2097152)) == -2097152;
    }

    /**
     * Does nothing, as the class holds no state to clear.
     */
    @Override
    public void clear() {
    }

    @Override
    public Task continueWithTask(Object result) {
        // Ignores the result and returns a new task on which setResult(Boolean.TRUE) has already
        // been called.
        TaskImpl task = new TaskImpl();
        task.setResult(Boolean.TRUE);
        return task;
    }

    /**
     * Casts the resource to Releasable and delegates to it, so a resource of any other type throws
     * ClassCastException and null throws NullPointerException.
     */
    @Override
    public void release(Object resource) {
        ((Releasable) resource).release();
    }

}

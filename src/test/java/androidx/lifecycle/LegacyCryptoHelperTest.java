/*
 * Checks several LegacyCryptoHelper helpers under Robolectric: MPEG audio header parsing,
 * arithmetic on curve25519 field elements held as ten limbs, conversion of a keyset into
 * KeysetInfo, parsing of serialized AES-GCM-SIV keys into parameters, and two Android and task
 * utilities. The field tests compare each helper result with the same arithmetic done in
 * BigInteger modulo P. limbs splits a number into limbs, and packed reads a result back as a
 * number. Each test builds its own inputs, so no state passes between them.
 */
package androidx.lifecycle;

import static org.junit.Assert.*;

import android.view.View;

import app.tasks.TaskImpl;

import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.protobuf.ByteString;

import core.AesGcmSivParams;
import core.KeyEntry;
import core.KeyEntrySet;
import core.KeyState;
import core.KeysetAnnotations;
import core.KeysetInfo;
import core.SerializedKey;
import core.SivVariant;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import keys.CryptoKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyCryptoHelperTest {
    /**
     * P is 2^255 − 19, the curve25519 prime that every expected field result is reduced by.
     */
    static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    static final String URL = "type.googleapis.com/google.crypto.tink.AesGcmSivKey";
    /**
     * Integer prefix codes passed to KeyEntry and SerializedKey; parseKey maps each to a
     * SivVariant, and UNKNOWN must be rejected.
     */
    static final int TINK = 2, LEGACY = 3, RAW = 4, CRUNCHY = 5, UNKNOWN = 1;

    @Test
    public void mp3Header() {
        int h = 0xFFFB9064; // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, no padding
        // With no padding, 144 × 128000 / 44100 truncates to 417 bytes, and an MPEG-1 Layer III
        // frame holds 1152 samples.
        assertEquals(417, LegacyCryptoHelper.getMp3FrameLength(h));
        assertEquals(1152, LegacyCryptoHelper.getMp3SamplesPerFrame(h));
        // Each variant breaks one header field: it clears sync bit 21, sets the version bits to
        // 01, zeroes the layer bits, sets the bitrate index to 0 or to 15, or sets the sample-rate
        // bits to 3. Both parsers must return -1 for every variant.
        int[] bad = {h & ~(1 << 21), h & ~(3 << 19) | 1 << 19, h & ~(3 << 17), h & ~(15 << 12), h | 15 << 12,
                h | 3 << 10};
        for (int b : bad) {
            assertEquals(-1, LegacyCryptoHelper.getMp3FrameLength(b));
            assertEquals(-1, LegacyCryptoHelper.getMp3SamplesPerFrame(b));
        }
    }

    static long[] limbs(BigInteger v) {
        long[] r = new long[10];
        // Limbs alternate between 26 and 25 bits, low first, so bit offsets run 0, 26, 51, 77 and
        // so on. A value of P or more is split as it is, which leaves the reduction to
        // packFieldElement.
        for (int i = 0, bit = 0; i < 10; bit += 26 - (i & 1), i++) {
            r[i] = v.shiftRight(bit).longValue() & ((1L << (26 - (i & 1))) - 1);
        }
        return r;
    }

    static BigInteger packed(long[] h) {
        // packFieldElement gives 32 little-endian bytes; reversing them to big-endian lets
        // BigInteger read the value as unsigned.
        byte[] le = LegacyCryptoHelper.packFieldElement(h);
        byte[] be = new byte[32];
        for (int i = 0; i < 32; i++) {
            be[i] = le[31 - i];
        }
        return new BigInteger(1, be);
    }

    @Test
    public void curve25519() {
        // a sits just below P and b just above 2^254, so a + b passes P and b − a is negative;
        // only the packed value modulo P is compared.
        BigInteger a = P.subtract(BigInteger.valueOf(123456789)), b = BigInteger.ONE.shiftLeft(254).add(BigInteger.TEN);
        long[] sum = new long[10], diff = new long[10], out = new long[10];
        LegacyCryptoHelper.addFieldElement(sum, limbs(a), limbs(b));
        LegacyCryptoHelper.subtractFieldElement(diff, limbs(b), limbs(a));
        LegacyCryptoHelper.multiplyFieldElement(out, sum, diff);
        assertEquals(a.add(b).multiply(b.subtract(a)).mod(P), packed(out));
        LegacyCryptoHelper.squareFieldElement(out, limbs(a));
        assertEquals(a.multiply(a).mod(P), packed(out));
        // P must pack to 0 and P + 10 to 10, so packing fully reduces a value that is not yet
        // below P.
        assertEquals(BigInteger.ZERO, packed(limbs(P)));
        assertEquals(BigInteger.TEN, packed(limbs(P.add(BigInteger.TEN))));
    }

    @Test
    public void keysetInfo() {
        // Key id 7 is primary; the first arguments 3, 4 and 5 come out as ENABLED, DISABLED and
        // DESTROYED.
        KeyEntry primary = new KeyEntry(3, 7, URL, TINK);
        KeysetInfo info = LegacyCryptoHelper.convertKeyset(new KeyEntrySet(KeysetAnnotations.EMPTY, primary,
                Arrays.asList(primary, new KeyEntry(4, 8, "custom/Key", RAW), new KeyEntry(5, 9, URL, LEGACY))));
        assertEquals(Integer.valueOf(7), info.primaryKeyId);
        assertEquals(Arrays.asList(KeyState.ENABLED, KeyState.DISABLED, KeyState.DESTROYED),
                Arrays.asList(info.entries.get(0).status, info.entries.get(1).status, info.entries.get(2).status));
        // The type.googleapis.com/google.crypto. part is stripped from the Tink URL, while a
        // custom URL passes through unchanged.
        assertEquals("tink.AesGcmSivKey", info.entries.get(0).typeUrl);
        assertEquals("custom/Key", info.entries.get(1).typeUrl);
        assertEquals("LEGACY", info.entries.get(2).prefix);
        // The primary id 1 matches no entry, because the only entry has id 2, so conversion must
        // throw.
        assertThrows(IllegalStateException.class, () -> LegacyCryptoHelper.convertKeyset(new KeyEntrySet(
                KeysetAnnotations.EMPTY, new KeyEntry(3, 1, URL, TINK), Arrays.asList(new KeyEntry(3, 2, URL, TINK)))));
    }

    /**
     * Builds an AesGcmSivKey proto whose key bytes have the given length; only that length matters
     * to the checks.
     */
    static CryptoKey parse(String url, int version, int size, int prefix, Integer id) throws GeneralSecurityException {
        ByteString proto = AesGcmSivKey.newBuilder().setVersion(version)
                .setKeyValue(ByteString.copyFrom(new byte[size])).build().toByteString();
        return new LegacyCryptoHelper().parseParameters(new SerializedKey(url, proto, prefix, id));
    }

    @Test
    public void parseKey() throws Exception {
        // Pairs of key size and prefix code. LEGACY and CRUNCHY both map to the CRUNCHY variant
        // and RAW maps to NO_PREFIX. A RAW key carries a null id requirement, and the others carry
        // 42.
        int[][] cases = {{16, TINK}, {32, LEGACY}, {16, RAW}, {32, CRUNCHY}};
        SivVariant[] variants = {SivVariant.TINK, SivVariant.CRUNCHY, SivVariant.NO_PREFIX, SivVariant.CRUNCHY};
        for (int i = 0; i < 4; i++) {
            Integer id = cases[i][1] == RAW ? null : 42;
            CryptoKey key = parse(URL, 0, cases[i][0], cases[i][1], id);
            AesGcmSivParams params = (AesGcmSivParams) key.parameters;
            assertEquals(cases[i][0], params.keySize);
            assertEquals(variants[i], params.variant);
            assertEquals(id, key.idRequirement);
        }
        // Rejected inputs: a wrong type URL, key version 1, a 24-byte key, and an unknown prefix
        // code, whose message ends in UNKNOWN_PREFIX.
        assertThrows(IllegalArgumentException.class, () -> parse(URL + "x", 0, 16, TINK, 1));
        assertThrows(GeneralSecurityException.class, () -> parse(URL, 1, 16, TINK, 1));
        assertThrows(InvalidAlgorithmParameterException.class, () -> parse(URL, 0, 24, TINK, 1));
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> parse(URL, 0, 16, UNKNOWN, 1));
        assertTrue(e.getMessage().endsWith("UNKNOWN_PREFIX"));
    }

    @Test
    public void viewOwnerAndTask() {
        View view = new View(RuntimeEnvironment.getApplication());
        // A lambda owner returning a null Lifecycle; only its identity is read back from the view.
        LifecycleOwner owner = () -> null;
        LegacyCryptoHelper.setViewLifecycleOwner(view, owner);
        assertSame(owner, ViewTreeLifecycleOwner.get(view));
        // Even with a null argument, continueWithTask returns a TaskImpl already completed with
        // Boolean.TRUE.
        TaskImpl task = (TaskImpl) new LegacyCryptoHelper().continueWithTask(null);
        assertTrue(task.complete);
        assertEquals(Boolean.TRUE, task.result);
    }
}

package app.signature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureHash {

    @NonNull
    public static final String getSignatureHash(@NonNull Context context) {
        try {
            // 64 is PackageManager.GET_SIGNATURES, which is required for the signatures field to
            // be filled.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
            StringBuilder sb = new StringBuilder();

            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            int length = signatures.length;
            for (int i = 0; i < length; i++) {
                Signature signature = signatures[i];
                messageDigest.update(signature.toByteArray());
                // digest() also resets the MessageDigest, so each signature is hashed on its own.
                // A 20-byte SHA-1 gives 28 Base64 characters, and flag 0 adds a line break after
                // them.
                sb.append(Base64.encodeToString(messageDigest.digest(), 0));
                sb.append(":");
            }

            // Drops the trailing ":". With no signatures the result is "".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            String sb2 = sb.toString();
            return sb2;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }


}

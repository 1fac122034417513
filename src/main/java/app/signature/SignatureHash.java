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
            // GET_SIGNATURES is required for the signatures field to be filled.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder sb = new StringBuilder();

            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            int length = signatures.length;
            for (int i = 0; i < length; i++) {
                Signature signature = signatures[i];
                messageDigest.update(signature.toByteArray());
                // digest() also resets the MessageDigest, so each signature is hashed on its own.
                // A 20-byte SHA-1 gives 28 Base64 characters, and the DEFAULT flag adds a line
                // break after them.
                sb.append(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
                sb.append(":");
            }

            // Drops the trailing ":". With no signatures the result is "".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }


}

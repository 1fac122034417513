/*
 * Reads a stored Google sign-in account from a private SharedPreferences file, through one
 * process-wide instance. getInstance builds that instance lazily under a static lock and binds it
 * to the application context. getSignInAccount makes two reads through getPref. The first gets the
 * id stored under defaultGoogleSignInAccount. The second gets the JSON stored under a key built
 * from that id, which is then parsed into an account.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public final class GoogleSignInCache {
    @GuardedBy("sLk")
    public static GoogleSignInCache sInstance;

    public static final ReentrantLock sLk = new ReentrantLock();
    
    @GuardedBy("mLk")
    public final SharedPreferences prefs;
    public final ReentrantLock mLk = new ReentrantLock();

    @NonNull
    public static GoogleSignInCache getInstance(@NonNull Context context) {
        Objects.requireNonNull(context, "null reference");
        sLk.lock();
        try {
            // The null check and the construction both run under sLk, so concurrent first calls
            // create only one instance.
            if (sInstance == null) {
                sInstance = new GoogleSignInCache(context.getApplicationContext());
            }
            return sInstance;
        } finally {
            sLk.unlock();
        }
    }

    public GoogleSignInCache(Context context) {
        super();
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent, and mLk serializes access to prefs.
     */
    public final String getPref(String key) {
        mLk.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            mLk.unlock();
        }
    }

    @Nullable
    public final GoogleSignInAccount getSignInAccount() {
        String storedDefaultGoogleSignInAccount = getPref("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(storedDefaultGoogleSignInAccount)) {
            int length = String.valueOf(storedDefaultGoogleSignInAccount).length();
            // For an id of "abc" the key becomes "googleSignInAccount:abc". The 20 extra
            // characters of capacity cover the prefix and the colon.
            StringBuilder sb = new StringBuilder(length + 20);
            sb.append("googleSignInAccount").append(":").append(storedDefaultGoogleSignInAccount);
            String accountJson = getPref(sb.toString());
            if (accountJson != null) {
                try {
                    // A stored value that is not valid JSON yields null rather than an exception.
                    return GoogleSignInAccount.zab(accountJson);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}

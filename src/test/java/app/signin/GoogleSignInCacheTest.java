/*
 * Checks how GoogleSignInCache finds the stored account in the sign-in shared preferences. The
 * lookup needs a default account id plus a JSON entry under googleSignInAccount:<id>. It gives
 * null when either one is missing or when the JSON cannot be parsed.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInCacheTest {
    @Test
    public void findsTheDefaultAccountOrNull() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.signin", 0);
        GoogleSignInCache cache = GoogleSignInCache.getInstance(app);
        assertNull(cache.getSignInAccount());
        prefs.edit().putString("defaultGoogleSignInAccount", "42").commit();
        // An id with no matching account entry still gives null.
        assertNull(cache.getSignInAccount());

        prefs.edit().putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"a@b.c\","
                + "\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"o\"}").commit();
        // The parse only needs the listed fields; an expirationTime of 0 does not stop the account
        // from being returned.
        assertEquals("a@b.c", cache.getSignInAccount().getEmail());

        // A truncated JSON entry gives null rather than throwing.
        prefs.edit().putString("googleSignInAccount:42", "{\"id\":").commit();
        assertNull(cache.getSignInAccount());
    }
}

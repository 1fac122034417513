/*
 * Installs a package record that gives the app itself two signatures, then checks the exact string
 * getSignatureHash builds from them.
 */
package app.signature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureHashTest {
    @Test
    public void hashesEachSignatureOfTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature("01"), new Signature("02")};
        shadowOf(app.getPackageManager()).installPackage(info);

        // Each signature gives one Base64 digest followed by a newline, and the digests are joined
        // with a colon in signature order.
        assertEquals("v4tFMNjSRt10rFOhNHG7oXlB3/c=\n:xOohuzZbvur18sZUiD5W0R5DxE4=\n",
                SignatureHash.getSignatureHash(app));
    }
}

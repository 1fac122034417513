/*
 * Drives the app under Robolectric through launch, a settle period and each tap named in the taps
 * property, recording after every step. Each record prints the top screen's texts and any latest
 * toast, then the reports received since the last record, and saves a numbered image. An unknown
 * tap name, or a button text not on the top screen, fails the test.
 */
import com.aa.bb.full.app.FullApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import servers.LoopbackServers
import support.LoopbackRunner
import support.Screens
import java.io.File

/**
 * Starts the app as a user does and plays the taps of -Dtaps (connect, disconnect, close-ad,
 * back, setting), printing each screen's texts and saving it under target/screens/.
 * Run: mvn -q test -Dtest=AppStart -Dtaps=connect,close-ad,back,disconnect,setting
 */
@RunWith(LoopbackRunner::class)
@Config(application = FullApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val screens = Screens()
        var shot = 0
        var reported = 0
        fun show(step: String) {
            // shot++ numbers the images in step order, so the third step, connect, is saved as
            // 02-connect- plus the top activity's class name.
            val name = "%02d-%s-%s".format(shot++, step, screens.top.javaClass.simpleName)
            println("[$name] " + screens.texts().joinToString(" | "))
            ShadowToast.getLatestToast()?.let { println("  toast: " + ShadowToast.getTextOfLatestToast()); ShadowToast.reset() }
            // Only reports not yet printed are shown. Each prints up to 24 characters after the
            // riyadh key, or session when the body has no such key.
            LoopbackServers.reports.drop(reported).forEach { println("  report: " + it.body.substringAfter("\"riyadh\":", "session").take(24)) }
            reported = LoopbackServers.reports.size
            screens.save(File("target/screens/$name.png"))
        }
        fun button(text: String) = screens.find(text) ?: error("no \"$text\" on ${screens.top.javaClass.simpleName}")
        screens.launch()
        show("launch")
        // The launch gets a longer settle than each tap before the loaded record.
        screens.settle(16.0)
        show("loaded")
        // A missing or empty taps property gives no taps, so only the launch and loaded records
        // are made.
        val taps = System.getProperty("taps", "").split(",").filter { it.isNotBlank() }
        for (tap in taps) {
            when (tap) {
                "back" -> screens.back()
                "close-ad" -> screens.tap(button("Close"))
                "connect" -> screens.tap(button("Connect"))
                "disconnect" -> screens.tap(button("Disconnect"))
                "setting" -> screens.tap(button("Settings"))
                else -> error("unknown tap $tap")
            }
            screens.settle(8.0)
            show(tap)
        }
    }
}

package support

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Runs the app as a fresh process pointed at the loopback servers: the set-up runs inside the
 * sandbox before FullApplication is created.
 */
class LoopbackRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // The class is loaded through the test class's sandbox loader, so setUp changes the
        // sandbox's copies of the app's objects. It runs before super, so before the application
        // exists.
        Class.forName(Loopback::class.java.name, true, bootstrappedMethod.declaringClass.classLoader)
            .getMethod("setUp").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

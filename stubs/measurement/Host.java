// Stands in for the measurement host (measurement): its logger (error lines go to logcat under
// "Measurement") and its utilities (hand bytes to a receiver in a bundle).
package measurement;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import ipc.BundleReceiver;

public class Host {
    private final Logger logger = new Logger();
    private final Utils utils = new Utils();

    public Logger logger() {
        return logger;
    }

    public Utils utils() {
        return utils;
    }

    public static final class Logger {
        public final Channel error = new Channel();
    }

    public static final class Channel {
        public void log(String message) {
            Log.e("Measurement", message);
        }

        public void logValue(String message, Object value) {
            Log.e("Measurement", message + ": " + value);
        }
    }

    public static final class Utils {
        public void sendBytes(BundleReceiver receiver, byte[] bytes) {
            Bundle data = new Bundle();
            data.putByteArray("r", bytes);
            try {
                receiver.send(data);
            } catch (RemoteException e) {
                Log.e("Measurement", "Failed to return bytes to the receiver", e);
            }
        }
    }
}

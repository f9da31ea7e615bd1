/**
 * Gate for starting or continuing a journey from the cover menu. No billing or network check is
 * behind it in this build, so every device is supported.
 */
public final class DeviceCheck {
    public static boolean isSupported() {
        return true;
    }
}

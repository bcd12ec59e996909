/*
 * Stand-in for the Sunmi pay kernel SDK (sunmi.paylib), the vendor library of the card reader
 * built into Sunmi terminals. Compile-level only: there is no such device on this host, so the
 * pay service never connects. Only the members that the Sunmi drivers use are here.
 */
package sunmi.paylib;

import android.content.Context;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

public class SunmiPayKernel {

    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    /**
     * Set once the pay service is connected; on this host it never is.
     */
    public ReadCardOptV2 mReadCardOptV2;

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the pay service. No Sunmi pay service runs on this host, so neither callback is called.
     */
    public void initPaySDK(Context context, ConnectCallback callback) {
    }

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }
}

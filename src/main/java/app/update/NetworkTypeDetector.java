package app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypeDetector {

    public ConnectivityManager connectivityManager;

    public NetworkTypeDetector(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // 0 = none, 1 = wifi, 2 = mobile, 3 = mobile wap, 4 = WiMAX, 5 = other
    public int getNetworkType() {
        try {
            NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return 0;
            }
            if (!activeNetworkInfo.isAvailable()) {
                return 0;
            }
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    String extraInfo = activeNetworkInfo.getExtraInfo();
                    boolean is3gWap = "3gwap".equals(extraInfo) || "uniwap".equals(extraInfo);
                    return is3gWap ? 3 : 2;
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_WIMAX:
                    return 4;
                default:
                    return 5;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isNetworkAvailable() {
        return getNetworkType() != 0;
    }

    public boolean isWifi() {
        return getNetworkType() == 1;
    }
}

/*
 * Sorts the active connection into one of six fixed labels and reads the carrier name.
 * getNetworkType returns NETWORK_NONE when no active network is connected, NETWORK_WIFI for Wi-Fi,
 * and NETWORK_OTHER for any other non-mobile type. Mobile links are sorted by subtype: LTE gives
 * 4G, HSPA gives 3G, EDGE gives 2G, and unknown or unlisted subtypes give NETWORK_OTHER.
 * getOperatorName never returns null.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.StringDecoder;

public final class NetworkUtils {

    /**
     * Callers should compare results against these constants, since they are the only values
     * getNetworkType returns.
     */
    public static final String NETWORK_2G = StringDecoder.decode(new byte[]{}, "");
    public static final String NETWORK_3G = StringDecoder.decode(new byte[]{}, "");
    public static final String NETWORK_4G = StringDecoder.decode(new byte[]{}, "");
    public static final String NETWORK_WIFI = StringDecoder.decode(new byte[]{}, "");
    public static final String NETWORK_OTHER = StringDecoder.decode(new byte[]{}, "");
    public static final String NETWORK_NONE = StringDecoder.decode(new byte[]{}, "");

    public static String getNetworkType(Context context) {
        // The cast requires the fixed service name to yield a ConnectivityManager. A null active
        // network falls through to NETWORK_NONE.
        ConnectivityManager myNetSys = (ConnectivityManager)context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        NetworkInfo networkInfo = myNetSys.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //WIFI
                return NETWORK_WIFI;
            }
            String networkType;
            // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, is reported
            // as NETWORK_OTHER.
            if(networkInfo.getType() != ConnectivityManager.TYPE_MOBILE){
                networkType = NETWORK_OTHER;
            }else{
                switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = NETWORK_OTHER;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = NETWORK_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = NETWORK_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = NETWORK_4G;
                    break;
                default:
                    networkType = NETWORK_OTHER;
                }
            }
            return networkType;
        }
        return NETWORK_NONE;
    }

    /**
     * 获取运营商名称
     */
    public static String getOperatorName(Context ctx) {
        // The network operator name is preferred. When it is empty, the SIM operator name is used,
        // and a null from that becomes an empty string.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        String operator = tm.getNetworkOperatorName();
        if (TextUtils.isEmpty(operator)) {
            operator = tm.getSimOperatorName();
        }
        if (operator == null) {
            operator = "";
        }
        return operator;
    }
}

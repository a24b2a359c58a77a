/*
 * Opens an app's listing in a store app, or on the web when that fails. tryOpenInStore asks
 * ShareHelper whether the target app is installed, then sends a market URL pinned to storePackage.
 * openInStoreOrBrowser falls back to webUrlPrefix plus the package.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.StringDecoder;

public final class StoreLauncher {
    public final static String storePackage = StringDecoder.decode(new byte[]{}, "");
    public final static String webUrlPrefix = StringDecoder.decode(new byte[]{}, "");
    public final static String marketUrlPrefix = StringDecoder.decode(new byte[]{}, "");
    
    
    /**
     * This is plain concatenation with no encoding: a package "a.b" gives marketUrlPrefix followed
     * by "a.b".
     */
    public static String buildMarketUrl(String appPackage){
        return marketUrlPrefix + appPackage;
    }
    
    public static void openInStoreOrBrowser(Context context,String appPackage){
        if(!tryOpenInStore(context,appPackage)){
            // Unlike the store intent, this one sets no FLAG_ACTIVITY_NEW_TASK and has no try
            // block, so a failure to start reaches the caller.
            Intent launcherIntent = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(webUrlPrefix + appPackage));
            context.startActivity(launcherIntent);
        }
    }
    
    public static boolean tryOpenInStore(Context context,String appPackage){
        boolean result = false;
        // Any exception, including a failed startActivity, is swallowed and leaves the result
        // false, which triggers the web fallback.
        try {
            if(ShareHelper.isTargetAppInstalled(context)){
                Intent launcherIntent = new Intent(StringDecoder.decode(new byte[]{}, ""));
                launcherIntent.setData(Uri.parse(buildMarketUrl(appPackage)));
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage limits resolution to the store app, so no other handler of the URL is
                // offered.
                launcherIntent.setPackage(storePackage);
                context.startActivity(launcherIntent);
                result = true;
            }
        }catch (Exception e){
        }
        return result;
    }
}

package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Process;
import android.util.Log;
import android.webkit.WebView;

import io.belnetia.event.AccelerationStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Network acceleration's bookkeeping: whether it is on, the data it used against the free
 * quota and the plans granted since, the domains that go through it and the web views it
 * serves. The tunnel itself (JNIHelper's native engine behind Android's VpnService) is the
 * host's: the data used is what the app's network traffic counted while it ran.
 */
public class VpnManager {

    /** Free data before any plan, in bytes. */
    public static final long FREE_QUOTA = 100L * 1024 * 1024;
    /** Data each plan grants, in bytes: plan 0 after a rewarded ad, plan 2 after a share. */
    public static final long[] PLAN_QUOTAS = {50L * 1024 * 1024, 100L * 1024 * 1024, 20L * 1024 * 1024};

    private static final String PREFS = "vpn_manager";
    private static final VpnManager INSTANCE = new VpnManager();

    private final Set<String> proxyRules = new HashSet<>();
    private final List<WebView> webViews = new ArrayList<>();
    private Context context;
    private SharedPreferences prefs;
    private boolean stopWhenOverLimit;
    private boolean running;
    private long usedTraffic;
    private long trafficLimit = FREE_QUOTA;
    private long trafficBaseline;

    public static VpnManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        usedTraffic = prefs.getLong("used", 0);
        trafficLimit = prefs.getLong("limit", FREE_QUOTA);
        proxyRules.addAll(prefs.getStringSet("rules", new HashSet<String>()));
    }

    public synchronized void setStopWhenOverLimit(boolean stop) {
        stopWhenOverLimit = stop;
    }

    /** Whether the user left acceleration on. */
    public synchronized boolean isVpnEnabled() {
        return prefs != null && prefs.getBoolean("enabled", false);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Starts acceleration; false when no data is left. */
    public synchronized boolean start() {
        if (running) {
            return true;
        }
        if (context == null || isOverLimit()) {
            return false;
        }
        trafficBaseline = appTraffic();
        setRunning(true);
        return true;
    }

    public synchronized void stop() {
        if (running) {
            usedTraffic = getUsedTraffic();
            setRunning(false);
        }
    }

    /** Data used so far, in bytes. */
    public synchronized long getUsedTraffic() {
        long used = usedTraffic;
        if (running) {
            used += Math.max(0, appTraffic() - trafficBaseline);
        }
        return used;
    }

    public synchronized long getTrafficLimit() {
        return trafficLimit;
    }

    /** Whether the data is used up; with stop-when-over-limit on, running acceleration stops. */
    public synchronized boolean isOverLimit() {
        boolean over = getUsedTraffic() >= trafficLimit;
        if (over && running && stopWhenOverLimit) {
            stop();
        }
        return over;
    }

    public synchronized void addPlanQuota(int plan) {
        trafficLimit += PLAN_QUOTAS[plan];
        save();
    }

    public synchronized void addProxyRule(String domain) {
        proxyRules.add(domain);
        save();
    }

    public synchronized void removeProxyRule(String domain) {
        proxyRules.remove(domain);
        save();
    }

    /** Hands a setting to the tunnel, which is the host's: here it is only logged. */
    public synchronized void sendCommand(String key, String value) {
        Log.i("VpnManager", "command " + key + "=" + value);
    }

    public synchronized void addWebView(WebView webView) {
        webViews.add(webView);
    }

    public synchronized void removeWebView(WebView webView) {
        webViews.remove(webView);
    }

    private void setRunning(boolean running) {
        this.running = running;
        prefs.edit().putBoolean("enabled", running).apply();
        save();
        for (WebView webView : new ArrayList<>(webViews)) {
            webView.reload();
        }
        EventBus.getDefault().post(new AccelerationStateEvent(running));
    }

    private void save() {
        if (prefs != null) {
            prefs.edit().putLong("used", usedTraffic).putLong("limit", trafficLimit)
                    .putStringSet("rules", new HashSet<>(proxyRules)).apply();
        }
    }

    private static long appTraffic() {
        int uid = Process.myUid();
        return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
    }
}

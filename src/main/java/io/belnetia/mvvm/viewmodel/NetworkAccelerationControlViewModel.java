/*
 * Reports remaining VPN traffic as formatted bytes and as a percentage, plus the running state,
 * under three keys. It also starts or stops the VPN and stores the new state in a preference.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;

import com.StringDecoder;

import io.belnetia.common.util.DialogHelper;
import io.belnetia.common.util.PreferenceStore;
import io.belnetia.common.util.VpnManager;

public class NetworkAccelerationControlViewModel extends BaseAndroidViewModel {
    public static final String savedTimeKey = StringDecoder.decode(new byte[]{}, "");
    public static final String savedPercentKey = StringDecoder.decode(new byte[]{}, "");
    public static final String acceleratingKey = StringDecoder.decode(new byte[]{}, "");

    public NetworkAccelerationControlViewModel(@NonNull Application application) {
        super(application);
    }

    public void refreshStats() {
        long used = VpnManager.getInstance().getUsedTraffic();
        long limit = VpnManager.getInstance().getTrafficLimit();
        // Clamps usage to the limit so the remaining amount is never negative: with a limit of
        // 1000 and 1200 used, remaining is 0 bytes and 0 percent.
        if (used > limit) {
            used = limit;
        }

        postValue(NetworkAccelerationControlViewModel.savedTimeKey, DialogHelper.formatBytes(limit - used));
        // Float math is truncated to int: 333 remaining of 1000 gives 33.3, posted as 33.
        postValue(NetworkAccelerationControlViewModel.savedPercentKey, (int)(((limit - used) * 100.0f) / limit));
        postValue(NetworkAccelerationControlViewModel.acceleratingKey, VpnManager.getInstance().isRunning());
    }

    public void setAccelerationEnabled(boolean enabled) {
        VpnManager vpn = VpnManager.getInstance();
        if (enabled) {
            // The preference is set only when the VPN was stopped and start() returned true; if it
            // is already running, nothing happens.
            if (!vpn.isRunning() && vpn.start()) {
                PreferenceStore.putBoolean(getAppContext(), StringDecoder.decode(new byte[]{}, ""), true);
            }
        } else if (vpn.isRunning()) {
            // The preference is set to false right after stop(), without checking any result.
            vpn.stop();
            PreferenceStore.putBoolean(getAppContext(), StringDecoder.decode(new byte[]{}, ""), false);
        }
    }
}

/*
 * Reacts to the broadcast that the share chooser sends back after a target is picked, by adding
 * plan quota through VpnManager and posting an AccelerationEnabledEvent on the default EventBus.
 */
package io.belnetia.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.StringDecoder;

import org.greenrobot.eventbus.EventBus;

import io.belnetia.common.util.VpnManager;
import io.belnetia.event.AccelerationEnabledEvent;

public class ChooserItemBroadcastReceiver extends BroadcastReceiver {

    public static final String CHOOSER_ACTION = StringDecoder.decode(new byte[]{}, "");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing constant-first keeps a null action from throwing, and any other action is
        // ignored.
        if (CHOOSER_ACTION.equals(action)) {
            VpnManager.getInstance().addPlanQuota(2);
            EventBus.getDefault().post(new AccelerationEnabledEvent());
        }
    }
}

/*
 * Tests the acceleration switch, the share-for-more-data flow and two pages, watching the
 * VpnManager instance and events on the default EventBus. The test registers itself in setUp: an
 * AccelerationStateEvent adds its enabled Boolean to events, and an AccelerationEnabledEvent adds
 * the event itself, so the list keeps the order of posting. Teardown stops the VPN and
 * unregisters, so the next test starts with acceleration off and no subscriber left behind.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;
import android.widget.Button;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import io.belnetia.R;
import io.belnetia.broadcastreceiver.ChooserItemBroadcastReceiver;
import io.belnetia.common.util.ShareHelper;
import io.belnetia.common.util.VpnManager;
import io.belnetia.event.AccelerationEnabledEvent;
import io.belnetia.event.AccelerationStateEvent;
import io.belnetia.mvvm.viewmodel.NetworkAccelerationControlViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkAccelerationTest {

    /**
     * Holds Booleans from state events and event objects from more-data events in posting order;
     * assertions index into it by position.
     */
    private final List<Object> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final VpnManager vpn = VpnManager.getInstance();

    /**
     * No thread mode is given, so EventBus delivers on the posting thread and the list is filled
     * before the posting call returns.
     */
    @Subscribe
    public void onState(AccelerationStateEvent event) {
        events.add(event.enabled);
    }

    @Subscribe
    public void onMoreData(AccelerationEnabledEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // The manager is initialized before the subscriber is registered.
        vpn.init(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        vpn.stop();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void switchTurnsAccelerationOnAndOff() {
        NetworkAccelerationControlViewModel model = new NetworkAccelerationControlViewModel(app);
        // Turning acceleration on and off must post exactly two state events, true then false,
        // with no more-data event between them.
        model.setAccelerationEnabled(true);
        assertTrue(vpn.isRunning());
        assertTrue(vpn.isVpnEnabled());
        model.setAccelerationEnabled(false);
        assertFalse(vpn.isRunning());
        assertFalse(vpn.isVpnEnabled());
        assertEquals(2, events.size());
        assertEquals(true, events.get(0));
        assertEquals(false, events.get(1));
    }

    @Test
    public void sharingGrantsMoreDataOnceAnAppIsChosen() {
        EasyFragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
        // The limit is read first so the later checks are relative to the current quota rather
        // than a fixed number.
        long limit = vpn.getTrafficLimit();
        assertTrue(ShareHelper.startShareChooser(activity, "text", null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        boolean callback = false;
        // Every extra is scanned for an IntentSender, the callback the chooser uses to report the
        // picked app, without depending on the extra's key.
        for (String key : chooser.getExtras().keySet()) {
            callback |= chooser.getExtras().get(key) instanceof IntentSender;
        }
        assertTrue(callback);
        // Opening the chooser alone leaves the limit unchanged.
        assertEquals(limit, vpn.getTrafficLimit());

        // Calling onReceive directly with CHOOSER_ACTION stands in for the system reporting a
        // choice; the limit then grows by PLAN_QUOTAS[2] and the first recorded event is an
        // AccelerationEnabledEvent.
        new ChooserItemBroadcastReceiver().onReceive(app, new Intent(ChooserItemBroadcastReceiver.CHOOSER_ACTION));
        assertEquals(limit + VpnManager.PLAN_QUOTAS[2], vpn.getTrafficLimit());
        assertTrue(events.get(0) instanceof AccelerationEnabledEvent);
    }

    @Test
    public void controlPageOpensUntilItsHiddenKeysCollide() {
        EasyFragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
        NetworkAccelerationControlView page = new NetworkAccelerationControlView();
        page.show(activity, false);
        // The ad-or-share setting is read under a hidden key: "" equals the hidden choice, so ads.
        assertEquals(activity.getString(R.string.watch_ad_to_get_more_free_data),
                ((Button) page.getView().findViewById(R.id.btn_get_more_free_data)).getText().toString());
        // The remaining data, its percent and the state are all posted under the key "": the
        // percent binding gets the remaining-data text.
        assertThrows(ClassCastException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void acceleratedWebsitesPageStopsAtTheHiddenDatabaseName() {
        EasyFragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
        // Showing the page throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new AcceleratedDomainListView().show(activity, true));
    }
}

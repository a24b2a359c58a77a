/*
 * Runs MainActivity under Robolectric without overriding the application and checks how far each
 * start path gets: a plain launcher start, a start with acceleration left on, and starts carrying
 * a page URL or a download-manager action. Several tests assert the exception at which startup
 * stops, so a change that lets startup go further will fail them. The remaining tests call
 * singletons the activity uses directly: push-message conversion, ad loading, rewarded ads and
 * analytics logging. Shared singletons and hooks are reset in tearDown so tests do not see one
 * another's state.
 */
package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.common.util.AdLoader;
import io.belnetia.common.util.NotificationHelper;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.db.model.Item;
import io.belnetia.mvvm.view.BrowserView;
import io.belnetia.mvvm.view.DownloadManagerView;
import io.belnetia.pojo.TabManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The app as Android starts it: MainApplication, then MainActivity. On a first start the
 * operator check stops onCreate (the telephony service's name is hidden); a user who left
 * acceleration on skips that check, so the other jobs start from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Undoes the computation-scheduler hook set by the rate-prompt test; otherwise later tests
        // would keep running their timers on its TestScheduler.
        RxJavaPlugins.reset();
        // Tabs stay in the TabManager singleton across tests unless released here, and the
        // notification test counts them.
        TabManager.getInstance().release();
        // Puts back the remote-config default that the ads test changes to "true".
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("", ""));
    }

    /**
     * commit writes the enabled flag and used byte count synchronously, so they are stored before
     * VpnManager.init runs; the rate test passes 2 * 1024 * 1024 = 2097152 as the used amount.
     */
    private static void leaveAccelerationOn(Application app, long usedBytes) {
        app.getSharedPreferences("vpn_manager", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true).putLong("used", usedBytes).commit();
        io.belnetia.common.util.VpnManager.getInstance().init(app);
    }

    /** Starts from a notification that opens a page, so the browser shows it instead of its home. */
    private ActivityController<MainActivity> startWithPage(String url, long usedBytes) {
        // setup runs create, start, postCreate, resume and visible, and the idle afterwards runs
        // work posted during startup.
        leaveAccelerationOn(app, usedBytes);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("", url)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void firstStartShowsTheBrowserThenStopsAtTheHiddenTelephonyService() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // create is expected to throw NullPointerException, yet by then the activity has already
        // pushed a BrowserView on its view stack.
        assertThrows(NullPointerException.class, controller::create);
        assertTrue(controller.get().getViewStack().top() instanceof BrowserView);
    }

    @Test
    public void returningUserReachesTheBrowserHomeUntilItsHistoryTab() {
        leaveAccelerationOn(app, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The home page's History tab stops at the hidden database name when it is first laid out.
        assertThrows(IllegalArgumentException.class, controller::setup);
        assertTrue(controller.get().getViewStack().top() instanceof BrowserView);
        // Exactly one page is on the stack: nothing else was pushed before setup threw.
        assertEquals(1, controller.get().getViewStack().size());
    }

    @Test
    public void ratePromptComesAfterEnoughDataOnTheTimer() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler lookup now returns this TestScheduler, so its timers fire
        // only when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ActivityController<MainActivity> controller = startWithPage("http://news.test/", 2 * 1024 * 1024);
        // With the virtual clock still at zero, the timer has not fired and no dialog exists.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Moving the virtual clock 31 s fires the timer; idling the main looper then runs what it
        // posted, which shows the prompt.
        clock.advanceTimeBy(31, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());

        // The timer ends with the activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        clock.advanceTimeBy(31, TimeUnit.SECONDS);
        // The looper stays idle after a second 31 s advance, so the destroyed activity's timer
        // posted no new work.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void notificationPayloadOpensItsUrlInATab() {
        ActivityController<MainActivity> controller = startWithPage("http://news.test/story", 0);
        // The payload URL becomes the current tab's URL unchanged.
        assertEquals("http://news.test/story", TabManager.getInstance().getCurrentTab().getUrl());
        // Leaving and coming back does not open it again.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, TabManager.getInstance().getTabs().size());
    }

    @Test
    public void downloadManagerIntentOpensTheDownloads() {
        leaveAccelerationOn(app, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("", "http://news.test/")).setup();
        controller.newIntent(new Intent(Intent.ACTION_MAIN)
                .putExtra(MainActivity.EXTRA_ACTION, MainActivity.ACTION_DOWNLOAD_MANAGER));
        assertTrue(controller.get().getViewStack().top() instanceof DownloadManagerView);
    }

    @Test
    public void pushMessageBecomesANotificationRecordUntilTheHiddenDatabase() {
        // A TTL of 2419200 s is 28 days; the data value 42 is read both as the item id and as the
        // start delay.
        RemoteMessage message = new RemoteMessage.Builder("app").addData("", "42").setTtl(2419200).build();
        Item item = NotificationHelper.fromRemoteMessage(message);
        assertEquals(42, item.id);
        // The TTL is kept in milliseconds: 2419200 * 1000 = 2419200000, beyond int range, which is
        // why the literal is made long.
        assertEquals(2419200L * 1000, item.ttl);
        // The delay ("42" too) counts in seconds from now.
        long delay = item.startTime - System.currentTimeMillis();
        // 42 s is 42000 ms; the lower bound of 40000 allows up to 2 s between building the item
        // and reading the clock here.
        assertTrue(String.valueOf(delay), delay > 40000 && delay <= 42000);
        // The service converts the same message and stores it, and that store throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new FCMService().onMessageReceived(message));
    }

    @Test
    public void adsLoadOnlyWhenTheStandInIsToldTo() {
        AdView adView = new AdView(app);
        // Before the remote-config flag is set, loadAd leaves the view with no listener.
        AdLoader.loadAd(adView);
        assertEquals(null, adView.getAdListener());
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("", "true"));
        // One-element arrays let the lambda and the anonymous listener set a flag the test can
        // read afterwards.
        boolean[] loaded = new boolean[1];
        AdLoader.loadAdWithListener(adView, () -> loaded[0] = true);
        // Calling onAdLoaded directly checks that loadAdWithListener forwards it to the given
        // callback.
        adView.getAdListener().onAdLoaded();
        assertTrue(loaded[0]);

        RewardedAdManager rewarded = RewardedAdManager.getInstance();
        // The activity is only built, never taken through create.
        rewarded.initialize(Robolectric.buildActivity(MainActivity.class).get());
        boolean[] granted = new boolean[1];
        rewarded.setListener(new RewardedAdManager.NoOpRewardedAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                granted[0] = true;
            }
        });
        // showAd returns 1 here; the test then fires onRewarded itself through the cast, which
        // relies on RewardedAdManager also being the SDK's RewardedVideoAdListener.
        assertEquals(1, rewarded.showAd());
        ((RewardedVideoAdListener) rewarded).onRewarded(null);
        assertTrue(granted[0]);
        // The manager is a singleton, so it is destroyed before the test ends.
        rewarded.destroy();
    }

    @Test
    public void eventsAndErrorsGoToTheAnalyticsStandIns() {
        // Clearing the log first means only lines written by this test are scanned.
        ShadowLog.clear();
        AnalyticsLogger.logEvent("start", "source", "test");
        new AnalyticsLogger(app).error(new IllegalStateException("boom"));
        boolean event = false;
        boolean error = false;
        // An event counts when it is logged under the FirebaseAnalytics tag with a message
        // starting with its name; an error counts when it is logged under Crashlytics at ERROR
        // with the throwable attached.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            event |= "FirebaseAnalytics".equals(item.tag) && item.msg.startsWith("start");
            error |= "Crashlytics".equals(item.tag) && item.type == Log.ERROR && item.throwable != null;
        }
        assertTrue(event);
        assertTrue(error);
    }
}

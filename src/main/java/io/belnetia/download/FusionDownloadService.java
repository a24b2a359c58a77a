/*
 * Extends DefaultDownloadService to supply an AppDownloadConfig, keep a progress notification
 * current, and periodically reach MainProcessService through a RemoteServiceProxy.
 * onServiceCreated builds the proxy, registers onEvent with EventHub and loads the app name, which
 * later callbacks rely on. onEvent turns task-count events into showNotification calls.
 * onStartCommand starts one 15-minute timer on the io scheduler that asks the remote service to
 * purge old entries, and onDestroy disposes that timer. The static start method launches the
 * service only below API 26.
 */
package io.belnetia.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.uc.android.library.easydownload.service.DefaultDownloadService;
import cn.uc.android.library.easydownload.model.TaskCounts;
import cn.uc.android.library.easyipc.EventHub;
import cn.uc.android.library.easyipc.RemoteServiceProxy;
import cn.uc.library.easydownload.DownloadConfig;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.app.MainProcessService;
import io.belnetia.app.MaintainableService;

import java.util.concurrent.TimeUnit;

public class FusionDownloadService extends DefaultDownloadService {

    private static final String EXTRA_KEY = com.a_2.a(new byte[]{}, "");
    private static final String EXTRA_VALUE = com.a_2.a(new byte[]{}, "");

    /**
     * Created in onServiceCreated; refreshService calls it from the io scheduler.
     */
    private MaintainableService remoteService;
    private AppDownloadConfig downloadConfig = new AppDownloadConfig();
    /**
     * Stays non-null after the first onStartCommand subscribes, so repeated start commands do not
     * stack timers.
     */
    private Disposable timerSubscription;
    private String appName;

    @Override
    protected void onServiceCreated() {
        remoteService = new RemoteServiceProxy(this, MainProcessService.class).create(MaintainableService.class);
        EventHub.getInstance().addListener(this::onEvent);
        appName = getResources().getString(R.string.app_name);
    }

    private void onEvent(String event, Object arg) {
        // Only one event name is handled. Its argument is cast to TaskCounts, so that event must
        // carry one or the cast throws ClassCastException.
        if (com.a_2.a(new byte[]{}, "").equals(event)) {
            TaskCounts counts = (TaskCounts) arg;
            // Downloading and waiting tasks both count as in progress. For example, 2 downloading,
            // 3 waiting and 4 done of 9 gives showNotification(5, 4, 9).
            showNotification(counts.downloading + counts.waiting, counts.done, counts.total);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timerSubscription == null) {
            // The initial delay of 0 makes the first purge run at once, then every 15 minutes.
            timerSubscription = Observable
                    .interval(0L, 15L, TimeUnit.MINUTES)
                    .doOnNext(this::refreshService)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
        // The system will not recreate the service after killing it, so the timer runs only until
        // the next kill.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is null if onStartCommand never ran, hence the guard.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
    }

    /**
     * The tick value is ignored; each emission causes one purge call.
     */
    private void refreshService(Long tick) {
        remoteService.purgeOldEntries();
    }

    public void showNotification(int inProgress, int completed, int maxProgress) {
        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(com.a_2.a(new byte[]{}, ""));
        // Without the system service, nothing is shown.
        if (manager == null) {
            return;
        }

        String channelId = com.a_2.a(new byte[]{}, "");
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            String name = com.a_2.a(new byte[]{}, "");
            // Low importance with no sound, no badge and no DND bypass keeps repeated progress
            // updates quiet.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setBypassDnd(false);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainProcessService.class);
        intent.putExtra(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(intent);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent resultPendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_small)
                .setContentTitle(appName)
                .setContentText(com.a_2.a(new byte[]{}, "") + inProgress
                        + com.a_2.a(new byte[]{}, "") + completed
                        + com.a_2.a(new byte[]{}, "") + maxProgress
                        + com.a_2.a(new byte[]{}, ""))
                .setContentIntent(resultPendingIntent);

        // Keep the notification pinned while downloads are running
        if (inProgress > 0) {
            builder.setOngoing(true).setAutoCancel(false);
        } else {
            // With nothing in progress, the notification can be swiped away and is dismissed when
            // tapped.
            builder.setOngoing(false).setAutoCancel(true);
        }
        // The fixed id 1 makes each call replace the same notification instead of adding a new
        // one.
        manager.notify(1, builder.build());
    }

    @Override
    protected DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FusionDownloadService.class);
        intent.putExtra(EXTRA_KEY, EXTRA_VALUE);
        // On API 26 and later this method starts nothing.
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(intent);
        }
    }
}

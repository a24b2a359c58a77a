/*
 * Turns pushed messages into stored Item records and shows them as system notifications, either at
 * once or later through a scheduled job. fromRemoteMessage builds an Item whose startTime is now
 * plus an optional delay and whose ttl comes from the message. scheduleNotification then either
 * stores the item and schedules a job for a future start, or shows it straight away while it is
 * still inside its ttl window. The shown flag on each stored Item is the shared state that keeps a
 * notification from being shown twice across the immediate path, the job callback and the due-item
 * sweep. showNotification builds each notification with optional downloaded images and a tap
 * intent to MainActivity that carries the item payload.
 */
package io.belnetia.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.StringDecoder;
import com.bumptech.glide.Glide;
import com.fensadex.LogUtil;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.app.MainActivity;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.NotificationDao;
import io.belnetia.db.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {

    /**
     * The KEY_ constants are the keys fromRemoteMessage reads from the message data map; the value
     * under KEY_DELAY is a count of seconds.
     */
    public static final String KEY_BODY = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_ICON = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_ID = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_IMAGE = StringDecoder.decode(new byte[]{}, "");
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_LINK = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_TITLE = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_DELAY = StringDecoder.decode(new byte[]{}, "");
    /**
     * Gives each notification a new id, which is also used as the PendingIntent request code. It
     * starts at 0, so the first id is 1, and it lives only in memory, so it starts again at 0
     * after a process restart.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Shows every item that loadItems returns for the current time, marks each one shown, and
     * writes them all back in one updateAll call. The write is skipped when nothing was due. If
     * showing an item throws, the loop stops and none of the items are written back.
     */
    private static void markDueNotifications(NotificationDao notificationDao, Context context) {
        List<Item> entries = notificationDao.loadItems(System.currentTimeMillis());
        List<Item> valid = new ArrayList<>();
        for (Item item : entries) {
            showNotification(context, item);
            item.shown = true;
            valid.add(item);
        }
        if (!valid.isEmpty()) {
            notificationDao.updateAll(valid);
        }
    }

    /**
     * Logs how many items fetchItems returned for the current time, then handles each one. For
     * each item, its job is re-registered and the due sweep runs.
     */
    public static void processDueNotifications(Context context) {
        NotificationDao notificationDao = AppDatabase.getInstance(context).getNotificationDao();
        List<Item> entries = notificationDao.fetchItems(System.currentTimeMillis());
        Log.i(TAG, StringDecoder.decode(new byte[]{}, "") + entries.size());
        for (Item item : entries) {
            processEntry(context, notificationDao, item);
        }
    }

    /**
     * Re-registers the item's job, then shows whatever is already due. The sweep runs once per
     * entry, so later calls mostly find nothing left, because earlier calls have already marked
     * those items shown.
     */
    private static void processEntry(Context context, NotificationDao notificationDao, Item item) {
        scheduleJob(context, item, notificationDao);
        markDueNotifications(notificationDao, context);
    }


    /**
     * Handles three cases by time. If startTime is in the future, the item is stored and
     * scheduled. If now falls between startTime and startTime + ttl, it is shown at once and
     * recorded as shown. Once past that window, nothing happens. Example: startTime 1000, ttl
     * 60000, now 30000 gives an immediate show. An id that is already stored as shown only
     * triggers the due sweep.
     */
    public static void scheduleNotification(Context context, Item sn) {
        NotificationDao notificationDao = AppDatabase.getInstance(context).getNotificationDao();
        Item stored = notificationDao.findItem(sn.id);

        if (stored != null && stored.shown) {
            markDueNotifications(notificationDao, context);
            return;
        }

        if (sn.startTime > System.currentTimeMillis()) {
            notificationDao.insert(sn);
            scheduleJob(context, sn, notificationDao);
            markDueNotifications(notificationDao, context);
        } else if (sn.startTime + sn.ttl >= System.currentTimeMillis()) {
            showNotification(context, sn);
            // With no stored copy, the incoming item is inserted already marked shown. Otherwise
            // only the stored copy's flag is changed, so the fields already in the database are
            // kept.
            if (stored == null) {
                sn.shown = true;
                notificationDao.insert(sn);
            } else if (!stored.shown) {
                stored.shown = true;
                notificationDao.update(stored);
            }
        }
    }

    /**
     * Removes any job with the same id first, so rescheduling an item leaves one job rather than
     * two. The interval is the time left until startTime, measured now: a startTime 5000 ms ahead
     * gives an interval of 5000.
     */
    private static void scheduleJob(Context context, Item item, NotificationDao notificationDao) {
        // The callback captures this dao, item and context, so the job later acts on the item as
        // it was when scheduled.
        io.hypertrack.smart_scheduler.SmartScheduler.JobScheduledCallback callback = (jobContext, jobParameters) ->
                runScheduled(notificationDao, item, context, jobContext, jobParameters);
        io.hypertrack.smart_scheduler.SmartScheduler sJobScheduler = io.hypertrack.smart_scheduler.SmartScheduler.getInstance(context);
        sJobScheduler.removeJob(item.id);
        sJobScheduler.addJob(new io.hypertrack.smart_scheduler.Job.Builder(item.id, callback, 0, StringDecoder.decode(new byte[]{}, ""))
                .setRequiredNetworkType(2).
                setRequiresCharging(false).setIntervalMillis(item.startTime - System.currentTimeMillis())
                .build());
    }

    /**
     * Called by the scheduler. It moves the database check and the display onto an RxJava io
     * thread, because both read the database and wait for image downloads.
     */
    private static void runScheduled(NotificationDao notificationDao, Item item, Context context, Context jobContext,
            io.hypertrack.smart_scheduler.Job jobParameters) {
        Completable.fromAction(() -> sendIfNotSent(notificationDao, item, context))
                .subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Re-reads the stored copy so that an item already shown by another path is skipped. When it
     * does show the item, it writes back the in-memory item captured at scheduling time, with
     * shown set.
     */
    private static void sendIfNotSent(NotificationDao notificationDao, Item item, Context context) {
        Item stored = notificationDao.findItem(item.id);
        if (stored == null || !stored.shown) {
            showNotification(context, item);
            item.shown = true;
            notificationDao.update(item);
        }
    }

    /**
     * Builds and posts one notification on the fixed channel. loadBitmap waits for Glide
     * downloads, so this method must not run on the main thread.
     */
    private static void showNotification(Context context, Item item) {
        NotificationManager channel = getOrCreateChannel(context);
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, StringDecoder.decode(new byte[]{}, "")).setSmallIcon(R.drawable.icon_small)
                .setColorized(true)
                .setContentTitle(item.title)
                .setContentText(item.body)
                .setSound(ringtone)
                .setAutoCancel(true);

        Bitmap bitmap = loadBitmap(context, item.imageUrl);
        NotificationCompat.BigPictureStyle expandableNotificationStyle = null;

        // When the big image loads, the notification uses BigPictureStyle with the title and body
        // repeated for the expanded view.
        if (bitmap != null) {
            expandableNotificationStyle = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(item.title)
                    .setSummaryText(item.body);
            expandableNotificationStyle.bigPicture(bitmap);
        }

        Bitmap iconBitmap = loadBitmap(context, item.iconUrl);
        // The icon goes into the expanded view's large icon when a picture style exists. Otherwise
        // it becomes the collapsed large icon.
        if (iconBitmap != null) {
            if (expandableNotificationStyle != null) {
                expandableNotificationStyle.bigLargeIcon(iconBitmap);
            } else {
                builder.setLargeIcon(iconBitmap);
            }
        }

        // A different analytics event is logged for the picture layout and for the plain layout.
        if (expandableNotificationStyle != null) {
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            builder.setStyle(expandableNotificationStyle);
        } else {
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }

        Intent i = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), item.payload);
        i.putExtra(StringDecoder.decode(new byte[]{}, ""), bundle);
        // A new id on every call gives each notification its own slot and its own PendingIntent.
        // Earlier notifications are therefore neither replaced nor made to share extras.
        int notificationId = nextNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        channel.notify(notificationId, builder.build());
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
    }

    private static int nextNotificationId() {
        return idCounter.incrementAndGet();
    }


    /**
     * Parses the message data into an Item, or returns null when parsing throws, for example for a
     * missing or non-numeric id. A malformed delay is ignored and leaves the start at now.
     * Example: delay "30" at now 1000 gives startTime 31000, and a message ttl of 60 seconds
     * becomes 60000 ms.
     */
    public static Item fromRemoteMessage(@NonNull com.google.firebase.messaging.RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Map<String, String> notification = remoteMessage.getData();
        long startTimestamp = System.currentTimeMillis();

        if (notification != null) {
            String startTimestampStr = notification.get(KEY_DELAY);
            if (startTimestampStr != null) {
                try {
                    startTimestamp += 1000 * Long.parseLong(startTimestampStr); //delay in seconds, from now
                } catch (Exception e) {
                    // malformed delay: starts now
                }
            }
        }

        try {
            Item localItem = new Item();
            // Integer.parseInt throws for a null or non-numeric id, which sends control to the
            // catch block and returns null.
            localItem.id = Integer.parseInt(data.get(KEY_ID));
            localItem.link = data.get(KEY_LINK);
            localItem.title = data.get(KEY_TITLE);
            localItem.body = data.get(KEY_BODY);
            localItem.imageUrl = data.get(KEY_IMAGE);
            localItem.iconUrl = data.get(KEY_ICON);
            localItem.payload = data.get(StringDecoder.decode(new byte[]{}, ""));
            localItem.ttl = (1000L * remoteMessage.getTtl());
            localItem.startTime = startTimestamp;
            return localItem;
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.getLogger().error((e2), StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
    }

    /**
     * Returns null for a null or empty url and for any load failure; showNotification treats null
     * as no image.
     */
    private static Bitmap loadBitmap(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            // get() blocks the calling thread until Glide finishes loading or fails.
            return (Bitmap) Glide.with(context).asBitmap().load(str).submit().get();
        } catch (Exception e) {
            LogUtil.getLogger().error(e, str);
            return null;
        }
    }

    /**
     * On Android O and later, it creates the channel on every call. Creating a channel whose id
     * already exists only updates its name and description, so repeated calls are harmless.
     */
    private static NotificationManager getOrCreateChannel(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(StringDecoder.decode(new byte[]{}, ""));
            manager.createNotificationChannel(channel);
        }
        return manager;
    }

}

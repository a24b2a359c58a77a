/*
 * Remote service that acts on start commands. An APK path extra triggers a logged install through
 * ShareHelper. A command extra equal to one constant opens MainActivity with a fixed extra. The
 * service also purges notification rows returned by the DAO for the current time, and forwards
 * Logger calls to LogUtil's logger.
 */
package io.belnetia.app;

import android.content.Intent;
import android.text.TextUtils;

import cn.uc.android.library.easyipc.RemoteService;

import com.fensadex.LogUtil;

import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.common.util.ShareHelper;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.NotificationDao;

import java.io.File;
import java.util.List;

public class MainProcessService extends RemoteService implements
		MaintainableService {

	@Override
	protected void onServiceCreated() {
		super.onServiceCreated();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may deliver a null intent when it restarts the service, so both extras are
		// skipped then.
		if (intent != null) {
			String apkPath = intent.getStringExtra(com.a_2.a(new byte[]{}, ""));
			if (!TextUtils.isEmpty(apkPath)) {
				AnalyticsLogger.logEvent(
						com.a_2.a(new byte[]{}, ""),
						new String[0]);
				ShareHelper.installApk(new File(apkPath),
						getApplicationContext());
			}
			// The command is checked independently of the APK path, so one intent can do both.
			String command = intent.getStringExtra(com.a_2.a(new byte[]{}, ""));
			if (!TextUtils.isEmpty(command)) {
				if (com.a_2.a(new byte[]{}, "").equals(command)) {
					Intent intentStartMainActivity = new Intent(
							getApplicationContext(), MainActivity.class);
					intentStartMainActivity
							.putExtra(
									com.a_2.a(new byte[]{}, ""),
									com.a_2.a(new byte[]{}, ""));
					// A new task is required when starting an activity from a service context.
					intentStartMainActivity.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentStartMainActivity);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void purgeOldEntries() {
		NotificationDao notificationDao = AppDatabase.getInstance(this).getNotificationDao();
		// Queried and deleted on the io scheduler; the subscription is not kept.
		notificationDao.observeItems(System.currentTimeMillis()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
				items -> deleteEntries(notificationDao, items));
	}

	private static void deleteEntries(NotificationDao notificationDao, List items) {
		// Empty results are skipped so deleteAll is never called with nothing.
		if (!items.isEmpty()) {
			notificationDao.deleteAll(items);
		}
	}

	@Override
	public void error(Throwable caughtError, String s) {
		LogUtil.getLogger().error(caughtError, s);
	}

	@Override
	public void error(Throwable caughtError) {
		LogUtil.getLogger().error(caughtError);
	}

	@Override
	public void log(String category, String... values) {
		LogUtil.getLogger().log(category, values);
	}
}

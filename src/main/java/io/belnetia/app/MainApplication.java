/*
 * Sets up app-wide services when the process starts. SDK setup runs only in the main process
 * through ProcessUtils, while TextFormatter.refresh runs in every process. The main-process setup
 * runs in a fixed order, then hands off a deferred step on the io scheduler. That step subscribes
 * to a country messaging topic and, about three seconds later, processes due notifications.
 */
package io.belnetia.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.uc.android.lib.valuebinding.recyclerview.ViewBinding;
import cn.uc.android.lib.valuebinding.recyclerview.ViewBindingFactory;
import cn.uc.android.library.easyipc.ProcessUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fensadex.LogUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.messaging.FirebaseMessaging;

import io.belnetia.R;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.analytics.VideoDownloadQueue;
import io.belnetia.common.util.AdBlockFilter;
import io.belnetia.common.util.NotificationHelper;
import io.belnetia.common.util.TextFormatter;
import io.belnetia.common.util.VpnManager;
import io.belnetia.db.DatabaseHelper;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.FusionDownloadService;
import io.belnetia.jni.JNIHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ProcessUtils.runInMainProcess(this, this::initSdks);
		TextFormatter.refresh(this);
	}

	private void initSdks() {
		// The native helper and the VPN are set up only on Lollipop and later, with the VPN told
		// to stop when over its limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JNIHelper.init(getApplicationContext());
			VpnManager.getInstance().init(this);
			VpnManager.getInstance().setStopWhenOverLimit(true);
		}
		FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false).build();
		FirebaseRemoteConfig.getInstance().setConfigSettings(settings);
		// Defaults from XML give getString values before any fetched config has been activated.
		FirebaseRemoteConfig.getInstance().setDefaults(
				R.xml.remote_config_defaults);
		DatabaseHelper.init(this);
		LogUtil.setLogger(new AnalyticsLogger(this));
		FusionDownloadService.start(this);
		DownloadManager.init(this);
		DownloadManager.getInstance().setMaxConcurrent(500);
		AdBlockFilter.getInstance().loadState(this);
		VideoDownloadQueue.init(this);
		// Image views bound to a String load it through Glide with a placeholder. A Bitmap is set
		// directly, and any other value leaves the view unchanged.
		ViewBindingFactory.getInstance().register(ImageView.class,
				MainApplication::createImageLoader);

		// The topic subscription runs at once on io. The delay applies after it completes, so
		// notifications are processed about three seconds later.
		Completable.fromAction(this::initDeferredServices)
				.subscribeOn(Schedulers.io())
				.delay(3L, TimeUnit.SECONDS)
				.observeOn(Schedulers.io())
				.subscribe(this::processDueNotifications);
	}

	private static ViewBinding.DataUpdater<Object> createImageLoader(ImageView target) {
		return o -> loadImage(target, o);
	}

	private static void loadImage(ImageView target, Object source) {
		if (source instanceof String) {
			Glide.with(target)
					.load(source)
					.apply(RequestOptions.placeholderOf(R.drawable.img_default_bg))
					.into(target);
		} else if (source instanceof Bitmap) {
			target.setImageBitmap((Bitmap) source);
		}
	}

	private void initDeferredServices() {
		subscribeCountryTopic();
	}

	private void processDueNotifications() {
		NotificationHelper.processDueNotifications(this);
	}

	private void subscribeCountryTopic() {
		com.a_2.a(new byte[]{}, "");
		// An empty locale country falls back to a constant, and the topic name is a constant
		// prefix plus the country.
		String country = Locale.getDefault().getCountry();
		if (TextUtils.isEmpty(country)) {
			country = com.a_2.a(new byte[]{}, "");
		}
		FirebaseMessaging.getInstance()
				.subscribeToTopic(com.a_2.a(new byte[]{}, "") + country)
				.addOnCompleteListener(MainApplication::onTopicSubscribed);
	}

	/**
	 * Both outcomes log the locale country at callback time, so a fallback topic still logs an
	 * empty country.
	 */
	private static void onTopicSubscribed(Task<Void> task) {
		if (task.isSuccessful()) {
			AnalyticsLogger
					.logEvent(
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							Locale.getDefault().getCountry());
		} else {
			AnalyticsLogger
					.logEvent(
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							Locale.getDefault().getCountry());
		}
	}

}

/*
 * Hosts the app's single activity: creation sets up the fragment view stack, ads and remote
 * config, shows the browser view on a fresh start, and may start the VPN based on its stored state
 * or the carrier name. Intents go through three handlers: the launch intent is read from onStart,
 * and later ones from onNewIntent. Two of the handlers clear what they consumed, so a repeated
 * onStart does not act twice. A 30-second timer drives rate and share prompts, each at most once
 * per 24 hours, once VPN traffic passes a threshold. The prompts are gated by the resumed flag and
 * by timestamps kept in onResume and onPause.
 */
package io.belnetia.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import com.fensadex.ExtractionResult;
import com.fensadex.LogUtil;
import com.fensadex.VideoFormat;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.belnetia.R;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.analytics.VideoDownloadQueue;
import io.belnetia.common.util.InterstitialAdManager;
import io.belnetia.common.util.NetworkUtils;
import io.belnetia.common.util.PreferenceStore;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.util.ShareHelper;
import io.belnetia.common.util.StoreLauncher;
import io.belnetia.common.util.StreamCache;
import io.belnetia.common.util.VpnManager;
import io.belnetia.mvvm.view.BrowserView;
import io.belnetia.mvvm.view.DownloadManagerView;
import io.belnetia.pojo.TabManager;

import java.util.concurrent.TimeUnit;

public class MainActivity extends EasyFragmentActivity {
	/**
	 * Set true by checkSessionGap; once set, shouldShowRateDialog returns false for good.
	 */
	private static final String KEY_LAST_RATE_SHOWN = com.a_2.a(new byte[]{}, "");
	/**
	 * Written only after the share intent was launched without ActivityNotFoundException; it stops
	 * share prompts for good.
	 */
	private static final String KEY_SHARE_CONFIRMED = com.a_2.a(new byte[]{}, "");
	/**
	 * Holds the time of the last rate prompt, stored when the dialog opens, not when it is
	 * answered; the 24-hour cooldown counts from it.
	 */
	private static final String KEY_RATE_PROMPT_TIME = com.a_2.a(new byte[]{}, "");
	/**
	 * Holds the time of the last share prompt, stored when the dialog opens; the 24-hour cooldown
	 * counts from it.
	 */
	private static final String KEY_SHARE_PROMPT_TIME = com.a_2.a(new byte[]{}, "");

	/**
	 * handleDownloadIntent reads this extra; when it equals ACTION_DOWNLOAD_MANAGER, the download
	 * manager view is shown.
	 */
	public static final String EXTRA_ACTION = com.a_2.a(new byte[]{}, "");
	public static final String ACTION_DOWNLOAD_MANAGER = com.a_2.a(new byte[]{}, "");
	/**
	 * Assigned only when startPeriodicCheck finds a prompt due, so it stays null otherwise;
	 * onDestroy checks for that.
	 */
	private Disposable timerDisposable;
	/**
	 * Each dialog flag is true while its non-cancelable dialog is open, and its button handlers
	 * reset it; this keeps the timer from stacking a second dialog.
	 */
	private boolean shareDialogShowing;
	private boolean rateDialogShowing;
	/**
	 * Prompts are shown only while the activity is in the foreground.
	 */
	private boolean resumed;
	/**
	 * resumeTime and pauseTime are compared by checkSessionGap to judge whether the user left for
	 * the store.
	 */
	private long resumeTime;
	private long pauseTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen transitions animate over 350 ms, and swipe-back is enabled on the view stack.
		getViewStack().enableAnimation();
		getViewStack().enableSwipeBack();
		getViewStack().setAnimationDuration(350);
		MobileAds.initialize(this,
				getString(R.string.ad_app_id));

		// The browser view is pushed only when there is no saved state, so a recreated activity
		// does not add a second one.
		if (savedInstanceState == null) {
			new BrowserView().show(this, false);
		}
		InterstitialAdManager.getInstance().loadAd(this);
		RewardedAdManager.getInstance().initialize(this);

		// Fetched values are activated only on success, and only then do they replace the XML
		// defaults for later reads such as the share URL.
		com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetch(300L).addOnSuccessListener(MainActivity::activateRemoteConfig);

		// Start the VPN if it is already enabled or the network operator matches one of the given names.
		boolean restartVpn = VpnManager.getInstance().isVpnEnabled();
		// The carrier check runs only when the VPN is not already enabled; an empty operator name
		// skips it.
		if (!restartVpn) {
			String operatorName = NetworkUtils.getOperatorName(this);
			if (!TextUtils.isEmpty(operatorName)) {
				String lowerName = operatorName.toLowerCase();
				// Each check is a substring test on the lowercased name against one of five
				// constants, and any single match is enough.
				restartVpn = lowerName.contains(com.a_2.a(new byte[]{}, ""))
						|| lowerName.contains(com.a_2.a(new byte[]{}, ""))
						|| lowerName.contains(com.a_2.a(new byte[]{}, ""))
						|| lowerName.contains(com.a_2.a(new byte[]{}, ""))
						|| lowerName.contains(com.a_2.a(new byte[]{}, ""));
				if (restartVpn) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// The carrier name appears twice in the message; the OK button does nothing
					// beyond closing the dialog.
					builder.setTitle(com.a_2.a(new byte[]{}, ""))
							.setMessage(com.a_2.a(new byte[]{}, "")
									+ operatorName
									+ com.a_2.a(new byte[]{}, "")
									+ operatorName
									+ com.a_2.a(new byte[]{}, ""))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.ok), MainActivity::onNoOpClick);
					builder.show();
				}
			}
		}
		// The VPN starts right away on either path; it does not wait for the dialog's button.
		if (restartVpn) {
			VpnManager.getInstance().start();
		}
		// Runs on every creation, including after recreation.
		startPeriodicCheck();
	}

	private static void onNoOpClick(DialogInterface dialog, int which) {

	}

	private static void activateRemoteConfig(Void aVoid) {
		com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().activateFetched();
	}

	/**
	 * The new intent is not passed to setIntent, so onStart keeps reading the original launch
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleDownloadIntent(intent);
		handleBundleUrl(intent);
		handleIntentData(intent);
	}

	/**
	 * The first branch needs the scheme and the host to match constants. An empty source parameter
	 * clears the tab source. Otherwise the source is opened and, if a url parameter is present, a
	 * one-format download is queued and the download manager is shown. Any URI in the two other
	 * accepted schemes is opened whole as a source.
	 */
	private void handleIntentData(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			if (com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getScheme())
					&& com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getHost())) {
				String sourceUrl = data.getQueryParameter(com.a_2.a(new byte[]{}, ""));
				if (TextUtils.isEmpty(sourceUrl)) {
					TabManager.getInstance().setSource(null);
				} else {
					TabManager.getInstance().openSource(this, sourceUrl);

					String url = data.getQueryParameter(com.a_2.a(new byte[]{}, ""));
					if (!TextUtils.isEmpty(url)) {
						// getQueryParameter returns null for an absent parameter, so title and
						// container may be null here.
						String title = data.getQueryParameter(com.a_2.a(new byte[]{}, ""));
						String container = data.getQueryParameter(com.a_2.a(new byte[]{}, ""));

						ExtractionResult result = new ExtractionResult(
								sourceUrl, title, null);
						VideoFormat format = new VideoFormat();
						format.setContainer(container).setUrls(new String[] { url });
						result.formats.add(format);

						// The result holds exactly one format, added just above, whose only URL is
						// the url parameter.
						VideoDownloadQueue.getInstance().download(result, 0);

						new DownloadManagerView().show(this, false);
					}
				}
			} else if (com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getScheme())
					|| com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getScheme())) {
				String sourceUrl = data.toString();
				TabManager.getInstance().openSource(this, sourceUrl);
			}
			// The data is cleared so the next onStart does not reopen the source or queue the
			// download again.
			intent.setData(null);
		}
	}

	private void handleBundleUrl(Intent intent) {
		// A nested bundle under this key takes priority over the top-level extras. It is removed
		// once read.
		Bundle extras = intent.getBundleExtra(com.a_2.a(new byte[]{}, ""));
		if (extras == null) {
			extras = intent.getExtras();
		} else {
			intent.removeExtra(com.a_2.a(new byte[]{}, ""));
		}
		Bundle bundle = null;
		if (extras != null && extras.containsKey(com.a_2.a(new byte[]{}, ""))) {
			bundle = new Bundle();
			bundle.putString(com.a_2.a(new byte[]{}, ""),
					extras.getString(com.a_2.a(new byte[]{}, "")));
			// handled once: onStart reads the intent again
			intent.removeExtra(com.a_2.a(new byte[]{}, ""));
		}

		if (bundle != null) {
			String url = bundle.getString(com.a_2.a(new byte[]{}, ""));
			// The event is logged before the empty check, so an empty value is recorded too.
			AnalyticsLogger
					.logEvent(
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							LogUtil.truncate(url, 100));
			if (TextUtils.isEmpty(url)) {
				return;
			}
			EasyFragment fragment = getViewStack().top();

			// If the browser view is not on top, the stack is popped back to it. If none exists,
			// the top is still not a BrowserView and restoreUrl is skipped.
			if (!(fragment instanceof BrowserView)) {
				getViewStack().popTo(BrowserView.class, false, false);
				fragment = getViewStack().top();
			}

			if (fragment instanceof BrowserView) {
				((BrowserView) fragment).restoreUrl(bundle);
			}
		}
	}

	private void startPeriodicCheck() {
		// No timer is started when neither prompt is due at creation.
		if (!shouldShowRateDialog() && !shouldShowShareDialog()) {
			return;
		}

		// Ticks are observed on the main thread, so dialogs are built there.
		timerDisposable = Observable.interval(30L, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(l -> onPeriodicTick(l));
	}

	/**
	 * Each tick shows at most one dialog, and rate wins over share. With both due and traffic at
	 * 1,800,000, the rate dialog opens, since the threshold is 1,536 × 1,024 = 1,572,864. Share
	 * needs more than 2,048 × 1,024 = 2,097,152. Opening a dialog stores its prompt time, so the
	 * next tick usually finds it not due. If the other prompt is not due either, the timer is
	 * disposed and stays off until the next onCreate.
	 */
	private void onPeriodicTick(Long tick) {
		boolean showRateDialog = shouldShowRateDialog();
		boolean showShareDialog = shouldShowShareDialog();
		if (showShareDialog || showRateDialog) {
			if (rateDialogShowing || shareDialogShowing || !resumed) {
				return;
			}
			long totalTraffic = VpnManager.getInstance()
					.getUsedTraffic();
			if (showRateDialog && totalTraffic > 1536 * 1024) {
				showRateDialog();
				return;
			}
			if (showShareDialog && totalTraffic > 2048 * 1024) {
				String shareUrl = com.google.firebase.remoteconfig.FirebaseRemoteConfig
						.getInstance().getString(com.a_2.a(new byte[]{}, ""));
				// An empty remote share URL shows nothing and stores no prompt time, so the check
				// repeats on the next tick.
				if (!TextUtils.isEmpty(shareUrl)) {
					showShareDialog(shareUrl);
				}
				return;
			}
			return;
		}
		timerDisposable.dispose();
		timerDisposable = null;
	}

	private void showShareDialog(String shareUrl) {
		// The prompt time is stored before showing, so the cooldown starts whether or not the user
		// answers.
		PreferenceStore.putLong(this, KEY_SHARE_PROMPT_TIME,
				System.currentTimeMillis());
		shareDialogShowing = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.gp_tell_your_friends)
				.setMessage(R.string.gp_share_description)
				.setCancelable(false)
				.setPositiveButton(R.string.gp_share_to_friend,
						(dialog, which) -> onShareConfirmed(shareUrl, dialog, which))
				.setNegativeButton(getString(R.string.no),
						(dialog, which) -> onShareDeclined(dialog, which));
		builder.show();
	}

	private void onShareConfirmed(String url, DialogInterface dialog,
			int which) {
		shareDialogShowing = false;
		AnalyticsLogger
				.logEvent(
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""));
		// When shareText throws ActivityNotFoundException, the confirmed flag is not written, and
		// prompts resume after the cooldown.
		try {
			ShareHelper
					.shareText(
							this,
							getString(R.string.gp_share_content)
									+ com.a_2.a(new byte[]{}, "")
									+ url);
			PreferenceStore.putBoolean(this,
					KEY_SHARE_CONFIRMED, true);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void onShareDeclined(DialogInterface dialog, int which) {
		// Declining only clears the flag and logs; the stored prompt time still brings the dialog
		// back after 24 hours.
		shareDialogShowing = false;
		AnalyticsLogger
				.logEvent(
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""));
	}

	private void showRateDialog() {
		// The prompt time is stored on showing, so the 24-hour cooldown begins even before an
		// answer.
		PreferenceStore.putLong(this, KEY_RATE_PROMPT_TIME,
				System.currentTimeMillis());
		rateDialogShowing = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.a_2.a(new byte[]{}, ""))
				.setMessage(com.a_2.a(new byte[]{}, ""))
				.setCancelable(false)
				.setPositiveButton(com.a_2.a(new byte[]{}, ""),
						(dialog, which) -> onRateConfirmed(dialog, which))
				.setNegativeButton(getString(R.string.no),
						(dialog, which) -> onRateDeclined(dialog, which));
		builder.show();
	}

	private void onRateConfirmed(DialogInterface dialog,
			int which) {
		rateDialogShowing = false;
		AnalyticsLogger
				.logEvent(
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""));
		// After opening the store for this package, a check runs 7,000 ms later. It runs on
		// RxJava's default computation scheduler for delay, and its subscription is not kept, so
		// onDestroy does not cancel it.
		StoreLauncher.openInStoreOrBrowser(this, getPackageName());

		Completable.complete().delay(7000, TimeUnit.MILLISECONDS)
				.doOnComplete(() -> checkSessionGap(7000))
				.subscribe();
	}

	private void onRateDeclined(DialogInterface dialog, int which) {
		// Only the dialog flag and a log event change; the prompt returns once the cooldown ends.
		rateDialogShowing = false;
		AnalyticsLogger
				.logEvent(
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""),
						com.a_2.a(new byte[]{}, ""));
	}

	// Counts the app as rated when the user has not come back yet or stayed away longer than the delay.
	private void checkSessionGap(int delay) {
		// Example: a pause at 1,000 and a resume at 4,000 give 3,000 ≤ 7,000, so it is not
		// counted. A resume at 9,500 gives 8,500 and counts. A resume still older than the pause
		// gives a negative value and also counts.
		long duration = resumeTime - pauseTime;
		if (duration < 0 || duration > delay) {
			AnalyticsLogger
					.logEvent(
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""),
							com.a_2.a(new byte[]{}, ""));
			PreferenceStore.putBoolean(this,
					KEY_LAST_RATE_SHOWN, true);
		}
	}

	/**
	 * Due when the rated flag is unset and at least 86,400,000 ms (24 hours) have passed since the
	 * stored prompt time. A prompt at T is due again from T + 86,400,000.
	 */
	private boolean shouldShowRateDialog() {
		if (PreferenceStore.getBoolean(this,
				KEY_LAST_RATE_SHOWN)) {
			return false;
		}
		return PreferenceStore.getLong(this,
				KEY_RATE_PROMPT_TIME) + 86400_000L <= System
				.currentTimeMillis();
	}

	/**
	 * Same rule as the rate check, with the share-confirmed flag and share prompt time.
	 */
	private boolean shouldShowShareDialog() {
		if (PreferenceStore.getBoolean(this,
				KEY_SHARE_CONFIRMED)) {
			return false;
		}
		return PreferenceStore.getLong(this,
				KEY_SHARE_PROMPT_TIME) + 86400_000L <= System
				.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsLogger.initialize(this);
		resumed = true;
		// The resume time is read by checkSessionGap after a rate confirmation.
		resumeTime = System.currentTimeMillis();
		RewardedAdManager.getInstance().resumeAd(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsLogger.enableCollection(this);
		resumed = false;
		// The pause time marks when the user left, for example to the store page opened by
		// onRateConfirmed.
		pauseTime = System.currentTimeMillis();
		RewardedAdManager.getInstance().pauseAd(this);
	}

	/**
	 * Called only from onNewIntent. The extra is not removed, and no second download manager is
	 * pushed when one is already on top.
	 */
	private void handleDownloadIntent(Intent intent) {
		String action = intent.getStringExtra(EXTRA_ACTION);
		if (action == null) {
			return;
		}
		if (action.equals(ACTION_DOWNLOAD_MANAGER)
				&& !(getViewStack().top() instanceof DownloadManagerView)) {
			new DownloadManagerView().show(this, false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, which is why both handlers remove what they
		// consumed from the intent.
		handleBundleUrl(getIntent());
		handleIntentData(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer may never have started or may have ended early; the delayed rate check is not
		// tracked here.
		if (timerDisposable != null) {
			timerDisposable.dispose();
		}
		StreamCache.clearStreams();
		InterstitialAdManager.getInstance().reset();
		RewardedAdManager.getInstance().destroy();
	}
}

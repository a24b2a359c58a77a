/*
 * Runs a single app-wide rewarded video ad. initialize only creates the ad, a blocking wait dialog
 * and the first load when a remote-config flag is on, and every other method checks hasRewardedAd
 * before touching them. showAd plays a loaded ad, or starts a load and shows the dialog. The SDK
 * then calls back into this class: a load closes the dialog and retries showAd, and a close
 * reloads for next time. Each callback is forwarded to the optional listener.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.R;

public class RewardedAdManager implements RewardedVideoAdListener {
	private AlertDialog dialog;
	private View dialogView;
	private boolean adOpened;
	private RewardedVideoAd rewardedAd;
	private Context context;
	private RewardedVideoAdListener listener;
	/**
	 * The shared instance is created eagerly. Its ad, dialog and context stay null until
	 * initialize runs with the flag on.
	 */
	private static RewardedAdManager instance = new RewardedAdManager();

	public static RewardedAdManager getInstance() {
		return instance;
	}
	public boolean hasRewardedAd() {
		return rewardedAd != null;
	}
	/**
	 * Calls made before an ad exists are ignored, so a listener set too early is lost.
	 */
	public void setListener(RewardedVideoAdListener rewardedAdListener) {
		if (!hasRewardedAd()) return;
		this.listener = rewardedAdListener;
	}
	/**
	 * Returns -1 when no ad exists, 0 when the ad was shown, and 1 when a load was started and the
	 * non-cancelable wait dialog was shown.
	 */
	public int showAd() {
		if (!hasRewardedAd()) return -1;
		if (rewardedAd.isLoaded()) {
			rewardedAd.show();
			return 0;
		} else {
			rewardedAd.loadAd(context.getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
			dialog.show();
			return 1;
		}
	}
	@Override
	public void onRewardedVideoAdLoaded() {
		// The dialog is only showing when the load came from showAd. Calling showAd again then
		// finds the ad loaded and plays it.
		if (dialog.isShowing()) {
			dialog.dismiss();
			showAd();
		}
		if (listener != null) {
			listener.onRewardedVideoAdLoaded();
		}

	}

	@Override
	public void onRewardedVideoStarted() {
		if (listener != null) {
			listener.onRewardedVideoStarted();
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {
		adOpened = true;
		if (listener != null) {
			listener.onRewardedVideoAdOpened();
		}
	}

	@Override
	public void onRewardedVideoAdClosed() {
		adOpened = false;
		// Loads the next ad right away, so a later showAd can play without waiting.
		rewardedAd.loadAd(context.getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
		if (listener != null) {
			listener.onRewardedVideoAdClosed();
		}
	}

	@Override
	public void onRewarded(RewardItem reward) {
		if (listener != null) {
			listener.onRewarded(reward);
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		if (listener != null) {
			listener.onRewardedVideoAdLeftApplication();
		}
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		// Closes the wait dialog so the user is not left blocked when loading fails.
		dialog.dismiss();
		if (listener != null) {
			listener.onRewardedVideoAdFailedToLoad(errorCode);
		}
	}

	@Override
	public void onRewardedVideoCompleted() {
		if (listener != null) {
			listener.onRewardedVideoCompleted();
		}
	}
	public void pauseAd(Context ctx) {
		if (hasRewardedAd()) {
			rewardedAd.pause(ctx);
		}
	}
	public void resumeAd(Context ctx) {
		if (hasRewardedAd()) {
			rewardedAd.resume(ctx);
		}
	}
	public void initialize(Context ctx) {
		if (FirebaseRemoteConfig.getInstance().getBoolean(com.a_2.a(new byte[]{}, ""))) {
			this.context = ctx;
			rewardedAd = MobileAds.getRewardedVideoAdInstance(ctx);
			rewardedAd.setRewardedVideoAdListener(this);
			dialogView = LayoutInflater.from(ctx).inflate(R.layout.layout_dialog_ad, null);
			dialog = new AlertDialog.Builder(ctx).setView(dialogView).setCancelable(false).create();
			// The close icon is the only way out of the dialog, because setCancelable(false)
			// blocks back and outside taps.
			dialogView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
			rewardedAd.loadAd(ctx.getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
		}
	}
	private void onCloseClicked(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Detaches the listener before destroying the ad and clears every field, so hasRewardedAd is
	 * false until initialize runs again.
	 */
	public void destroy() {
		if (hasRewardedAd()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			rewardedAd.setRewardedVideoAdListener(null);
			rewardedAd.destroy(context);
			dialogView = null;
			dialog = null;
			context = null;
			rewardedAd = null;
		}
	}
	/**
	 * Has empty bodies for all eight callbacks, so a subclass overrides only the ones it needs.
	 */
	public static class NoOpRewardedAdListener implements RewardedVideoAdListener {
		@Override
		public void onRewardedVideoAdLoaded() {

		}

		@Override
		public void onRewardedVideoStarted() {

		}

		@Override
		public void onRewardedVideoAdOpened() {

		}

		@Override
		public void onRewardedVideoAdClosed() {

		}

		@Override
		public void onRewarded(RewardItem reward) {

		}

		@Override
		public void onRewardedVideoAdLeftApplication() {

		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {

		}

		@Override
		public void onRewardedVideoCompleted() {

		}
	}
}

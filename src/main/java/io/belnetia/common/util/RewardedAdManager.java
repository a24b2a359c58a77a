package io.belnetia.common.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import io.belnetia.R;

public class RewardedAdManager implements com.google.android.gms.ads.reward.d {
	private AlertDialog dialog;
	private View dialogView;
	private boolean adOpened;
	private com.google.android.gms.ads.reward.c rewardedAd;
	private Context context;
	private com.google.android.gms.ads.reward.d listener;
	private static RewardedAdManager instance = new RewardedAdManager();

	public static RewardedAdManager getInstance() {
		return instance;
	}
	public boolean hasRewardedAd() {
		return rewardedAd != null;
	}
	public void setListener(com.google.android.gms.ads.reward.d rewardedAdListener) {
		if (!hasRewardedAd()) return;
		this.listener = rewardedAdListener;
	}
	public int showAd() {
		if (!hasRewardedAd()) return -1;
		if (rewardedAd.a()) {
			rewardedAd.b();
			return 0;
		} else {
			rewardedAd.a(context.getString(R.string.rewarded_ad_unit_id), new com.google.android.gms.ads.c.a_2().a());
			dialog.show();
			return 1;
		}
	}
	@Override
	public void a() {
		if (dialog.isShowing()) {
			dialog.dismiss();
			showAd();
		}
		if (listener != null) {
			listener.a();
		}

	}

	@Override
	public void b() {
		if (listener != null) {
			listener.b();
		}
	}

	@Override
	public void c() {
		adOpened = true;
		if (listener != null) {
			listener.c();
		}
	}

	@Override
	public void d() {
		adOpened = false;
		rewardedAd.a(context.getString(R.string.rewarded_ad_unit_id), new com.google.android.gms.ads.c.a_2().a());
		if (listener != null) {
			listener.d();
		}
	}

	@Override
	public void a(com.google.android.gms.ads.reward.b reward) {
		if (listener != null) {
			listener.a(reward);
		}
	}

	@Override
	public void e() {
		if (listener != null) {
			listener.e();
		}
	}

	@Override
	public void a(int errorCode) {
		dialog.dismiss();
		if (listener != null) {
			listener.a(errorCode);
		}
	}

	@Override
	public void f() {
		if (listener != null) {
			listener.f();
		}
	}
	public void pauseAd(Context ctx) {
		if (hasRewardedAd()) {
			rewardedAd.b(ctx);
		}
	}
	public void resumeAd(Context ctx) {
		if (hasRewardedAd()) {
			rewardedAd.a(ctx);
		}
	}
	public void initialize(Context ctx) {
		if (com.google.firebase.d.a_2.a().c(com.a_2.a(new byte[]{}, ""))) {
			this.context = ctx;
			rewardedAd = com.google.android.gms.ads.h.a(ctx);
			rewardedAd.a(this);
			dialogView = LayoutInflater.from(ctx).inflate(R.layout.layout_dialog_ad, null);
			dialog = new AlertDialog.Builder(ctx).setView(dialogView).setCancelable(false).create();
			dialogView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
			rewardedAd.a(ctx.getString(R.string.rewarded_ad_unit_id), new com.google.android.gms.ads.c.a_2().a());
		}
	}
	private void onCloseClicked(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	public void destroy() {
		if (hasRewardedAd()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			rewardedAd.a((com.google.android.gms.ads.reward.d) null);
			rewardedAd.c(context);
			dialogView = null;
			dialog = null;
			context = null;
			rewardedAd = null;
		}
	}
	public static class NoOpRewardedAdListener implements com.google.android.gms.ads.reward.d {
		@Override
		public void a() {

		}

		@Override
		public void b() {

		}

		@Override
		public void c() {

		}

		@Override
		public void d() {

		}

		@Override
		public void a(com.google.android.gms.ads.reward.b reward) {

		}

		@Override
		public void e() {

		}

		@Override
		public void a(int errorCode) {

		}

		@Override
		public void f() {

		}
	}
}

/*
 * Shows the on/off switch, running state and remaining data of network acceleration, plus a button
 * for earning more free data. The view registers with EventBus in onViewCreated and unregisters in
 * onDestroy; an AccelerationEnabledEvent triggers a stats refresh three seconds later. Values
 * bound from the view model drive the remaining-data text, the progress bar and the switch, while
 * the user's own taps on the switch go the other way through setAccelerationEnabled. A remote
 * config string read once at creation decides whether the button plays a rewarded video ad or
 * opens a share chooser.
 */
package io.belnetia.mvvm.view;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;

import com.StringDecoder;
import com.google.android.gms.ads.reward.RewardItem;

import io.belnetia.R;
import io.belnetia.event.AccelerationEnabledEvent;
import io.belnetia.common.util.DialogHelper;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.util.ShareHelper;
import io.belnetia.common.util.VpnManager;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.NetworkAccelerationControlViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentLayout(
        layout = R.layout.layout_network_acceleration_control,
        container = R.id.easyfragment_layout_content_container
)
public class NetworkAccelerationControlView extends BaseView<NetworkAccelerationControlViewModel> {

    @BindView(id = R.id.cb_switch)
    private CheckBox switchBox;

    @BindView(id = R.id.tv_state)
    private TextView stateText;

    @BindView(id = R.id.btn_get_more_free_data)
    private Button freeDataButton;

    @BindView(id = R.id.pb_remaining_data)
    private ProgressBar remainingProgress;

    /**
     * Remote config key whose value is compared with a fixed string to choose the reward mode.
     */
    public static final String STATUS_KEY = StringDecoder.parse(new byte[]{}, "");

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Paired with the unregister in onDestroy, so the subscriber method is called only while
        // the page exists.
        EventBus.getDefault().register(this);

        // Read once here; a config change while the page is open does not switch the button's mode
        // until the view is created again.
        boolean watchAd = StringDecoder.parse(new byte[]{}, "").equals(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(STATUS_KEY));

        setToolbarTitle(getString(R.string.network_acceleration));
        // 自定义导航栏
        setNavigationIcon(R.drawable.ic_arrow_back_white_24dp, this::onRetryClick);

        showContent();

        // 属性绑定
        bindView(StringDecoder.parse(new byte[]{}, ""), R.id.tv_remaining_data);
        bindValue(StringDecoder.parse(new byte[]{}, ""), this::updateProgress);
        // The view model's enabled state drives both the state text and the switch through
        // applyState.
        bindValue(StringDecoder.parse(new byte[]{}, ""), this::applyState);

        getViewModel().refreshStats();

        switchBox.setOnCheckedChangeListener(this::onToggleChanged);

        freeDataButton.setText(watchAd ? R.string.watch_ad_to_get_more_free_data : R.string.share_to_get_more_free_data);
        setClickListenerById(R.id.btn_get_more_free_data,
                (view) -> onGetMoreFreeData(watchAd, view));
    }

    private void onRetryClick(View view) {
        close(true);
    }

    private void updateProgress(Integer progress) {
        remainingProgress.setProgress(progress);
    }


    private void applyState(Boolean isEnabled) {

        updateStateText(isEnabled);
        // This setChecked also calls onToggleChanged, but the isPressed check there ignores it, so
        // state pushed from the view model is not sent back to it.
        switchBox.setChecked(isEnabled);
    }

    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        // Only react to the user's own taps, not to setChecked calls
        if (buttonView.isPressed()) {
            getViewModel().setAccelerationEnabled(isChecked);
            // The state text is updated at once rather than waiting for a new state from the view
            // model.
            updateStateText(isChecked);
        }
    }

    private void onGetMoreFreeData(boolean watchAd, View view) {

        // Share mode: when the chooser call returns true the method ends there; otherwise 2 is
        // added to the plan quota and stats are refreshed after 3000 ms.
        if (!watchAd) {

            // 分享
            boolean result = ShareHelper.startShareChooser(getContext(), getString(R.string.gp_share_content) + StringDecoder.parse(new byte[]{}, "") + getContext().getPackageName(), StringDecoder.parse(new byte[]{}, ""));

            if (result) {
                return;
            }

            VpnManager.getInstance().addPlanQuota(2);
            runOnUiThread(() -> showContentNow(), 3000);
            return;
        }

        RewardedAdManager mgr = RewardedAdManager.getInstance();
        // A new listener is built on each click, so its rewarded flag starts false for every ad;
        // onRewarded sets it, and onRewardedVideoAdClosed reads it to choose between the bonus
        // dialog and the not-finished dialog.
        mgr.setListener(new RewardedAdManager.NoOpRewardedAdListener() {

            private boolean rewarded;

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {

                if (rewarded) {

                    AnalyticsLogger.logEvent(StringDecoder.parse(new byte[]{}, ""), StringDecoder.parse(new byte[]{}, ""),
                            StringDecoder.parse(new byte[]{}, ""));

                    final int requestQuota = 0;
                    VpnManager.getInstance().addPlanQuota(requestQuota);

                    // Both buttons close the dialog and refresh stats, so the shown quota is
                    // updated whichever one the user picks.
                    DialogHelper.showDialog(getContext(),
                            getString(R.string.bonus),
                            getString(R.string.bonus_rewarded),
                            (dialog, which) -> onClaimClicked(dialog, which),
                            (dialog, which) -> onCancelClicked(dialog, which));
                } else {

                    AnalyticsLogger.logEvent(StringDecoder.parse(new byte[]{}, ""), StringDecoder.parse(new byte[]{}, ""),
                            StringDecoder.parse(new byte[]{}, ""));

                    DialogHelper.showDialog(getContext(),
                            getString(R.string.bonus),
                            getString(R.string.not_finish_ad_video),
                            (dialog, which) -> dismissDialog(dialog, which), null);
                }

            }

            private void onClaimClicked(DialogInterface dialog, int which) {
                dialog.cancel();
                getViewModel().refreshStats();
            }

            private void onCancelClicked(DialogInterface dialog, int which) {
                dialog.cancel();
                getViewModel().refreshStats();
            }

            private void dismissDialog(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        mgr.showAd();
    }


    /**
     * Delayed callback after sharing; it only refreshes the view model's stats.
     */
    private void showContentNow() {
        getViewModel().refreshStats();
    }

    private void updateStateText(boolean isEnabled) {
        stateText.setTextColor(isEnabled ? getResources().getColor(R.color.color_1AAD19) : getResources().getColor(R.color.colorAccent));
        stateText.setText(isEnabled ? R.string.running : R.string.stopped);
    }

    private void ensureToolbar() {

        getViewModel().refreshStats();
    }

    /**
     * Delivered on the main thread, and the refresh is deferred by 3 * 1000 = 3000 ms after the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkAccelerationEnabled(AccelerationEnabledEvent accelerationEnabledEvent) {
        runOnUiThread(() -> ensureToolbar(), 3 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}

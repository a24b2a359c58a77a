/*
 * Shows a list of extraction results, passed in as a parcelable array, in a panel that slides up
 * over a dimmed backdrop. onViewCreated copies the array into the view model and builds a
 * RecyclerView binding. In that binding, bindButtons wires each row's two buttons once per item
 * view, and bindItem fills in title, size and download state per position. Rows carry their
 * adapter position in the item view's tag, so click handlers read the current item at click time.
 * Missing sizes are fetched on an IO thread and republished through the view model. The page stays
 * invisible until onEnterAnimation's first layout pass, and onExitAnimation plays the reverse
 * slide and fade.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import cn.uc.android.lib.easyfragment.annotation.ContainerLayout;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.DataViewFinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemViewFinder;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.VideoFormat;
import com.fensadex.http.HttpUtils;
import com.google.android.gms.ads.reward.RewardItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.analytics.VideoDownloadQueue;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.util.ShareHelper;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.VideoInfoListViewModel;

@ContainerLayout(layout = R.layout.fragment_video_info_list, container = R.id.easyfragment_layout_content_container)
public class VideoInfoListView extends BaseView<VideoInfoListViewModel> {
    /**
     * Bundle key under which the caller must put the Parcelable array of ExtractionResult read in
     * onViewCreated.
     */
    public final static String ARG_VIDEO_LIST = StringDecoder.decode(new byte[]{}, "");

    /**
     * Set in onViewCreated. It is true only when the remote-config string is non-empty, the fixed
     * package is installed, and the package named by the config string is not installed.
     */
    boolean hasDownloadable;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        final View view = this.getView();
        view.setBackgroundColor(Color.TRANSPARENT);

        // getParcelableArray returns a Parcelable[] that cannot be cast to ExtractionResult[] as a
        // whole, so elements are cast one by one. A missing key yields null and the length read
        // throws NullPointerException.
        Parcelable[] parcelableArray = getArgs().getParcelableArray(ARG_VIDEO_LIST);
        ExtractionResult[] results = new ExtractionResult[parcelableArray.length];
        for (int i = 0; i < parcelableArray.length; i++) {
            results[i] = (ExtractionResult) parcelableArray[i];
        }
        // Items go into the view model before the binding exists and are only pushed to the list
        // by publishItems further down.
        getViewModel().setItems(results);
        bindView(StringDecoder.decode(new byte[]{}, ""), R.id.tv_title);

        // The remote-config value is used as a package name for the installed-app check below. An
        // empty value makes hasDownloadable false without further checks.
        String fileName = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode(new byte[]{}, ""));
        boolean firstInstalled = ShareHelper.isAppInstalled(getContext(), StringDecoder.decode(new byte[]{}, ""));
        hasDownloadable = !TextUtils.isEmpty(fileName) && firstInstalled && !ShareHelper.isAppInstalled(getContext(), fileName);

        // Rows are keyed by the first URL of their first format. Long-press copies that URL. The
        // single item type splits view setup (bindButtons) from per-position data binding
        // (bindItem).
        RecyclerViewBinding binding = new RecyclerViewBinding.Builder()
                .setRecyclerView(findView(R.id.rv_list))
                .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
                .setItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
                .setKeyProvider((ExtractionResult info) -> getFirstUrl(info))
                .setItemLongClickListener(this::copyUrlToClipboard)
                .addItemType(R.layout.layout_video_info_item, this::bindButtons, this::bindItem)
                .build();
        bindValue(StringDecoder.decode(new byte[]{}, ""), binding);
        // Runs after the binding is registered under its key, so the published items have a list
        // to land in.
        getViewModel().publishItems();
        // Kept hidden so the panel is not seen at its resting place before the enter animation's
        // layout listener moves it off-screen and makes it visible.
        getView().setVisibility(View.INVISIBLE);
    }

    /**
     * Throws if the first format list or its URL array is empty, so every listed result needs at
     * least one format with one URL.
     */
    private static String getFirstUrl(ExtractionResult info) {
        return info.formats.get(0).getUrls()[0];
    }

    /**
     * Copies the first format's first URL as plain text with an empty label and shows a toast.
     * Returning true consumes the long click so no normal click follows.
     */
    private boolean copyUrlToClipboard(View view, ExtractionResult item, int position) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(StringDecoder.decode(new byte[]{}, ""));
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", item.formats.get(0).getUrls()[0]));
        Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Called per item view, not per bind, so the listeners capture only the finder and look up the
     * position from the tag when tapped.
     */
    private void bindButtons(@NonNull RecyclerView recyclerView, @NonNull ItemViewFinder finder) {
        finder.findView(R.id.iv_download_fire).setOnClickListener(v -> showRewardAd(finder, v));

        finder.findView(R.id.iv_download).setOnClickListener(v -> onDownloadClick(finder, v));
    }

    /**
     * Uses the position tag set by bindItem. Without a RewardedAdManager instance the tap does
     * nothing. The new listener replaces any earlier one, so only the last tapped row is credited.
     * On reward the item is queued with flag true and the row switches to its downloaded look,
     * hiding the tapped anchor.
     */
    private void showRewardAd(@NonNull ItemViewFinder finder, View anchor) {
        int position = (int) finder.getItemView().getTag();
        RewardedAdManager manager = RewardedAdManager.getInstance();
        if (manager != null) {
            manager.setListener(new RewardedAdManager.NoOpRewardedAdListener() {
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    super.onRewarded(rewardItem);
                    getViewModel().updateQueue(getViewModel().getItem(position), true);
                    updateDownloadState((ImageView) finder.findView(R.id.iv_download), anchor, true);
                }
            });
            manager.showAd();
        }
    }

    /**
     * Format index 0 is checked, matching bindItem. An already downloaded item opens
     * DownloadManagerView. Otherwise the item is queued with flag false and the row immediately
     * shows the downloaded state.
     */
    private void onDownloadClick(@NonNull ItemViewFinder finder, View view) {
        int position = (int) finder.getItemView().getTag();
        if (VideoDownloadQueue.getInstance().isDownloaded(getViewModel().getItem(position), 0)) {
            new DownloadManagerView().show(getNavigator(), true);
        } else {
            getViewModel().updateQueue(getViewModel().getItem(position), false);
            updateDownloadState((ImageView) view, finder.findView(R.id.iv_download_fire), true);
        }
    }

    /**
     * The tag is written first so the click handlers from bindButtons always see this row's
     * current position.
     */
    private void bindItem(@NonNull RecyclerView recyclerView, @NonNull DataViewFinder finder, @NonNull ExtractionResult info, int position) {
        finder.getItemView().setTag(position);
        finder.bindData(R.id.tv_video_title, info.title);
        boolean isDownloaded = VideoDownloadQueue.getInstance().isDownloaded(info, 0);
        updateDownloadState((ImageView) finder.findView(R.id.iv_download), finder.findView(R.id.iv_download_fire), isDownloaded);
        // Example: a size of "" shows the loading text and starts the background fetch.
        // resolveDownloadUrl writes the size into the same format object, and publishItem rebinds
        // the row, which then takes the else branch and shows the size. Fetch errors go to an
        // empty consumer, so the row keeps showing the loading text.
        if (TextUtils.isEmpty(info.formats.get(0).getSize())) {
            finder.bindData(R.id.tv_video_size, getString(R.string.loading));
            // Look up the size off the main thread and publish the updated item when done.
            addDisposable(10, Observable.just(info)
                    .map(VideoInfoListView::resolveDownloadUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onVideoResolved, Functions.emptyConsumer()), Disposable::dispose);
        } else {
            finder.bindData(R.id.tv_video_size, info.formats.get(0).getSize());
        }
    }

    /**
     * Runs on the IO scheduler. It fetches the first URL's body, passes it through parseDuration
     * and formatSize, and stores the result as the size. It mutates and returns the same
     * ExtractionResult rather than a copy.
     */
    private static ExtractionResult resolveDownloadUrl(ExtractionResult result) {
        VideoFormat videoFormat = result.formats.get(0);
        videoFormat.setSize(HttpUtils.formatSize(HttpUtils.parseDuration(HttpUtils.fetchBody(videoFormat.getUrls()[0]))));
        return result;
    }

    /**
     * Runs on the main thread because of observeOn, so the view model can update the list
     * directly.
     */
    private void onVideoResolved(ExtractionResult info) {
        getViewModel().publishItem(info);
    }

    /**
     * Downloaded rows show the eye icon with the reward button gone. Other rows show the download
     * icon with the reward button visible.
     */
    private void updateDownloadState(ImageView ivDownload, View ivDownloadFire, boolean isDownloaded) {
        if (isDownloaded) {
            ivDownload.setImageResource(R.drawable.ic_eye_24dp);
            ivDownloadFire.setVisibility(View.GONE);
        } else {
            ivDownloadFire.setVisibility(View.VISIBLE);
            ivDownload.setImageResource(R.drawable.ic_file_download_red_24dp);
        }
    }

    /**
     * The panel closes by tapping the dimmed area or through close, not by swiping.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Returns true after starting its own animations and reports start and end to the given
     * listener through toAnimatorListener.
     */
    @Override
    public boolean onEnterAnimation(View rootView, View dimView, Animation.AnimationListener listener) {
        View container = rootView.findViewById(R.id.layout_video_info_container);
        View parent = (View) container.getParent();
        // Tapping the dimmed area outside the container closes the page.
        ((View) container.getParent()).setOnClickListener(this::onRetryClick);
        container.setOnTouchListener(VideoInfoListView::onTouch);

        // Waits for layout so parent.getHeight() is real. setY with the parent height pushes the
        // container fully below its resting place, and animating translationY to 0 slides it back
        // up. The listener is removed on its first call so the slide plays once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = getView();
                if (view == null) {
                    return;
                }
                view.setVisibility(View.VISIBLE);
                container.setY(parent.getHeight());

                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                container.animate().translationY(0f)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(toAnimatorListener(listener))
                        .setDuration(300)
                        .start();
                // The animated value becomes the alpha byte of a black backdrop. Example: 0x99 <<
                // 24 = 0x99000000, black at 153/255 opacity.
                ValueAnimator animator = ValueAnimator.ofInt(0, 0x99);
                animator.setDuration(300);
                animator.addUpdateListener(animation -> applyBackgroundAlpha(parent, animation));
                animator.start();
            }

            private void applyBackgroundAlpha(View parent, ValueAnimator animation) {
                parent.setBackgroundColor((Integer) animation.getAnimatedValue() << 24);
            }
        });
        // Forces a layout pass so the global layout listener fires even if nothing else triggers
        // one.
        container.requestLayout();
        return true;
    }

    private void onRetryClick(View v) {
        close(true);
    }

    /**
     * Mirrors the enter animation. The container slides down by the parent's height while the
     * backdrop alpha falls from 0x99 to 0 over the same 300 ms. Only the slide reports to the
     * listener.
     */
    @Override
    public boolean onExitAnimation(View rootView, View dimView, Animation.AnimationListener listener) {
        View container = rootView.findViewById(R.id.layout_video_info_container);
        View parent = (View) container.getParent();

        container.animate().translationY(parent.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(toAnimatorListener(listener))
                .setDuration(300)
                .start();
        ValueAnimator animator = ValueAnimator.ofInt(0x99, 0);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> applyBackgroundAlpha(parent, animation));
        animator.start();

        return true;
    }

    /**
     * RGB stays zero, so the colour is always black with the animated alpha, for values 0 to 0x99.
     */
    private static void applyBackgroundAlpha(View parent, ValueAnimator animation) {
        parent.setBackgroundColor((Integer) animation.getAnimatedValue() << 24);
    }

    /**
     * Adapts an Animator callback to the Animation.AnimationListener the caller supplied, passing
     * null because no Animation object exists. Only start and end are forwarded.
     */
    @NonNull
    private Animator.AnimatorListener toAnimatorListener(Animation.AnimationListener listener) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    // Consumes touches so they don't reach the parent that closes the page.
    private static boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}

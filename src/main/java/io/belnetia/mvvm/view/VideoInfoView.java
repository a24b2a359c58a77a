/*
 * Shows one extraction result, read from the arguments, as a sliding panel with thumbnail, title,
 * duration and one row per video format. The view model holds the result, and each row's position
 * doubles as the format index for download checks and selection. Rows wire their buttons once in
 * bindButtons and read the position from the item view's tag at click time. bindItem builds a
 * label from quality, resolution and container, and fetches missing sizes on an IO thread. The
 * panel stays invisible until onEnterAnimation's first layout slides it up over a fading black
 * backdrop, and onExitAnimation reverses both.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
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
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.VideoInfoViewModel;

@ContainerLayout(layout = R.layout.fragment_video_info, container = R.id.easyfragment_layout_content_container)
public class VideoInfoView extends BaseView<VideoInfoViewModel> {
    /**
     * Bundle key under which the caller must put the single ExtractionResult parcelable.
     */
    public final static String ARG_VIDEO = StringDecoder.decode(new byte[]{}, "");

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        final View view = this.getView();
        view.setBackgroundColor(Color.TRANSPARENT);

        // A missing key gives null here, and it is handed to the view model unchecked.
        ExtractionResult videos = getArgs().getParcelable(ARG_VIDEO);
        getViewModel().setInfo(videos);
        bindView(StringDecoder.decode(new byte[]{}, ""), R.id.iv_thumbnail);
        bindView(StringDecoder.decode(new byte[]{}, ""), R.id.tv_title);
        bindView(StringDecoder.decode(new byte[]{}, ""), R.id.tv_duration);

        // Rows are keyed by each format's first URL, and there is no long-click handler in this
        // list.
        RecyclerViewBinding binding = new RecyclerViewBinding.Builder()
                .setRecyclerView(findView(R.id.rv_list))
                .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
                .setItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
                .setKeyProvider(VideoInfoView::getFirstUrl)
                .addItemType(R.layout.layout_video_info_item, this::bindButtons, this::bindItem)
                .build();
        bindValue(StringDecoder.decode(new byte[]{}, ""), binding);
        // Publishing comes after the binding is registered, so the list receives the formats.
        getViewModel().publishInfo();
        // Hidden until the enter animation's layout listener positions the panel off-screen and
        // shows it.
        getView().setVisibility(View.INVISIBLE);
    }

    /**
     * Throws if a format has no URLs, so every listed format needs at least one.
     */
    private static String getFirstUrl(VideoFormat info) {
        return info.getUrls()[0];
    }

    /**
     * Called once per item view, so listeners must read the position from the tag rather than
     * capture it.
     */
    private void bindButtons(@NonNull RecyclerView recyclerView, @NonNull ItemViewFinder finder) {
        finder.findView(R.id.iv_download_fire).setOnClickListener(v -> showRewardAd(finder, v));

        finder.findView(R.id.iv_download).setOnClickListener(v -> onDownloadClick(finder, v));
    }

    /**
     * A null manager makes the tap a no-op. Setting the listener replaces any earlier one. On
     * reward, the format at the tagged position is selected with flag true and the row shows the
     * downloaded state, hiding the tapped button.
     */
    private void showRewardAd(@NonNull ItemViewFinder finder, View anchor) {
        int position = (int) finder.getItemView().getTag();
        RewardedAdManager manager = RewardedAdManager.getInstance();
        if (manager != null) {
            manager.setListener(new RewardedAdManager.NoOpRewardedAdListener() {
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    super.onRewarded(rewardItem);
                    getViewModel().setFormatSelected(getViewModel().getInfo().formats.get(position), true);
                    updateDownloadState((ImageView) finder.findView(R.id.iv_download), anchor, true);
                }
            });
            manager.showAd();
        }
    }

    /**
     * The tagged position is the format index passed to isDownloaded. A downloaded format opens
     * DownloadManagerView, otherwise it is selected with flag false and the row switches to the
     * downloaded look.
     */
    private void onDownloadClick(@NonNull ItemViewFinder finder, View view) {
        int position = (int) finder.getItemView().getTag();
        if (VideoDownloadQueue.getInstance().isDownloaded(getViewModel().getInfo(), position)) {
            new DownloadManagerView().show(getNavigator(), true);
        } else {
            getViewModel().setFormatSelected(getViewModel().getInfo().formats.get(position), false);
            updateDownloadState((ImageView) view, finder.findView(R.id.iv_download_fire), true);
        }
    }

    /**
     * The label joins quality, resolution and container, and the two separators behave
     * differently. The one before resolution is added only when quality gave text, while the one
     * before container is always added. Example: quality null, resolution "720p", container "mp4"
     * gives "720p" + separator + "mp4", uppercased. With all three null the fallback string is
     * used.
     */
    private void bindItem(@NonNull RecyclerView recyclerView, @NonNull DataViewFinder finder, @NonNull VideoFormat format, int position) {
        String title = format.getQuality() == null ? "" : format.getQuality();
        if (format.getResolution() != null) {
            if (!TextUtils.isEmpty(title)) {
                title += StringDecoder.decode(new byte[]{}, "");
            }
            title += format.getResolution();
        }
        if (format.getContainer() != null) {
            title += StringDecoder.decode(new byte[]{}, "");
            title += format.getContainer();
        }
        finder.bindData(R.id.tv_video_title, (TextUtils.isEmpty(title) ? StringDecoder.decode(new byte[]{}, "") : title).toUpperCase());
        // An empty size shows the loading text and fetches it in the background. onVideoResolved
        // republishes the mutated format so the rebind takes the else branch. Errors are
        // swallowed, leaving the loading text.
        if (TextUtils.isEmpty(format.getSize())) {
            finder.bindData(R.id.tv_video_size, getString(R.string.loading));
            // Look up the size off the main thread and publish the updated format when done.
            addDisposable(10, Observable.just(format)
                    .map(VideoInfoView::resolveDownloadUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onVideoResolved, Functions.emptyConsumer()), Disposable::dispose);
        } else {
            finder.bindData(R.id.tv_video_size, format.getSize());
        }

        // Set on the main thread in this same bind pass, so it is in place before any click on the
        // row can run.
        finder.getItemView().setTag(position);
        boolean isDownloaded = VideoDownloadQueue.getInstance().isDownloaded(getViewModel().getInfo(), position);
        updateDownloadState((ImageView) finder.findView(R.id.iv_download), finder.findView(R.id.iv_download_fire), isDownloaded);
    }

    /**
     * Runs on the IO scheduler. It fetches the first URL's body, passes it through parseDuration
     * and formatSize, and stores the result on the same format object.
     */
    private static VideoFormat resolveDownloadUrl(VideoFormat videoFormat) {
        videoFormat.setSize(HttpUtils.formatSize(HttpUtils.parseDuration(HttpUtils.fetchBody(videoFormat.getUrls()[0]))));
        return videoFormat;
    }

    private void onVideoResolved(VideoFormat videoFormat) {
        getViewModel().publishSelectedFormat(videoFormat);
    }

    /**
     * Downloaded rows show the eye icon and hide the reward button, and other rows show the
     * download icon and the reward button.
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
     * Closing is by tapping the dimmed area or through close, not by swiping.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Returns true after starting its own slide and fade, reporting start and end through
     * toAnimatorListener.
     */
    @Override
    public boolean onEnterAnimation(View rootView, View dimView, Animation.AnimationListener listener) {
        View container = rootView.findViewById(R.id.layout_video_info_container);
        View parent = (View) container.getParent();
        // Tapping the dimmed area outside the container closes the page.
        ((View) container.getParent()).setOnClickListener(this::onRetryClick);
        container.setOnTouchListener(VideoInfoView::onTouch);
        // Needs a finished layout for the parent height. setY places the container below its
        // resting spot, translationY animates back to 0 over 300 ms, and the listener unregisters
        // itself so this runs once.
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
                // Example: the end value 0x99 << 24 = 0x99000000, a black backdrop at 153/255
                // opacity.
                ValueAnimator animator = ValueAnimator.ofInt(0, 0x99);
                animator.setDuration(300);
                animator.addUpdateListener(animation -> applyBackgroundAlpha(parent, animation));
                animator.start();
            }

            private void applyBackgroundAlpha(View parent, ValueAnimator animation) {
                parent.setBackgroundColor((Integer) animation.getAnimatedValue() << 24);
            }
        });
        // Requests layout so the listener above is guaranteed a pass to fire on.
        container.requestLayout();
        return true;
    }

    private void onRetryClick(View v) {
        close(true);
    }

    /**
     * Slides the container down by the parent's height while fading the backdrop from 0x99 to 0,
     * and only the slide notifies the listener.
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
     * Shifts the animated value into the alpha byte with zero RGB, giving black at that opacity.
     */
    private static void applyBackgroundAlpha(View parent, ValueAnimator animation) {
        parent.setBackgroundColor((Integer) animation.getAnimatedValue() << 24);
    }

    /**
     * Bridges Animator callbacks to the caller's AnimationListener with a null Animation,
     * forwarding only start and end.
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

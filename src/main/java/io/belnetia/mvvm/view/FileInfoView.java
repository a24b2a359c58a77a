/*
 * Shows a bottom sheet with a file's name, size and target download directory, and lets the user
 * start or cancel a download. onViewCreated reads a serialized FileInfo from the fragment
 * arguments, hands it to the view model, fills the three text views, and binds a view-model value
 * whose arrival opens a confirmation dialog. Confirming calls startDownload(true), while the
 * download button calls startDownload(false) and closes the sheet. The default animation is turned
 * off and replaced by onEnterAnimation and onExitAnimation, which slide the container in or out
 * over 300 ms while fading the parent's black backdrop between alpha 0 and 153.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.library.easydownload.util.DownloadUtils;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.FileInfoViewModel;
import io.belnetia.pojo.FileInfo;

@FragmentLayout(
        layout = R.layout.fragment_file_info,
        container = R.id.easyfragment_layout_content_container
)
public class FileInfoView extends BaseView<FileInfoViewModel> {

    /**
     * Argument key under which the caller must store the FileInfo as a Serializable; onViewCreated
     * reads it back with getSerializable.
     */
    public static final String FILE_INFO_KEY = StringDecoder.parse(new byte[]{}, "");

    @BindView(id = R.id.tv_location)
    private TextView locationText;

    @BindView(id = R.id.tv_file_name)
    private TextView fileNameText;

    @BindView(id = R.id.tv_file_size)
    private TextView fileSizeText;



    @Override
    public void onViewCreated() {
        super.onViewCreated();

        getView().setBackgroundColor(Color.TRANSPARENT);
        // The root stays invisible until onGlobalLayout in onEnterAnimation has moved the
        // container below the parent, so the sheet is never drawn in its resting place before it
        // slides in.
        getView().setVisibility(View.INVISIBLE);

        // Callers must supply a FileInfo under FILE_INFO_KEY; its fields are read directly below
        // with no null check.
        FileInfo fileInfo = (FileInfo) getArgs().getSerializable(FILE_INFO_KEY);
        getViewModel().setInfo(fileInfo);

        fileNameText.setText(fileInfo.fileName);
        // A size of zero or less shows a fixed placeholder text; only positive sizes go through
        // DownloadUtils.formatSize.
        fileSizeText.setText(fileInfo.size <= 0 ? StringDecoder.parse(new byte[]{}, "") : DownloadUtils.formatSize(fileInfo.size));
        locationText.setText(getViewModel().getDownloadDir().getAbsolutePath());

        setClickListenerById(R.id.btn_download, this::onDownloadClick);
        setClickListenerById(R.id.btn_cancel, this::onCancelClick);

        // The String received through this binding becomes the confirmation dialog's message.
        bindValue(StringDecoder.parse(new byte[]{}, ""), (String invokeSource) -> {

            showConfirmDialog(invokeSource);
        });
    }

    private void onDownloadClick(View view) {

        // Passes false, unlike onConfirmPositive, which passes true after the user confirms; the
        // sheet then closes right away.
        getViewModel().startDownload(false);
        close(true);
    }

    private void onCancelClick(View view) {
        close(true);
    }

    /**
     * The positive button starts the download with true and the negative one only dismisses;
     * neither button closes the sheet itself.
     */
    private void showConfirmDialog(String content) {

        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.parse(new byte[]{}, ""))
                .setMessage(content)
                .setPositiveButton(StringDecoder.parse(new byte[]{}, ""), this::onConfirmPositive)
                .setNegativeButton(StringDecoder.parse(new byte[]{}, ""), FileInfoView::dismissDialog)
                .create()
                .show();
    }

    private void onConfirmPositive(DialogInterface dialog, int which) {
        getViewModel().startDownload(true);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public boolean isAnimated() {
        // 禁用默认动画
        return false;
    }

    /**
     * The container's parent acts as a dimmed backdrop: tapping it closes the sheet, while touches
     * on the container are consumed so they never reach the backdrop. Positioning waits for a
     * global layout pass because the parent's height is not known before layout.
     */
    @Override
    public boolean onEnterAnimation(View decorView, View fragmentView,
                                  final Animation.AnimationListener animationListener) {
        final View containerView = decorView.findViewById(R.id.layout_video_info_container);
        final View parent = (View) containerView.getParent();

        // 半透明背景
        ((View) containerView.getParent()).setOnClickListener(this::onRetryClick);
        containerView.setOnTouchListener(FileInfoView::consumeTouch);

        ViewTreeObserver viewTreeObserver = containerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final View view = getView();
                // The fragment may have been closed before layout finished; then getView() is null
                // and no animation runs.
                if(view == null) {
                    // 已经隐藏了
                    return;
                }

                view.setVisibility(View.VISIBLE);

                // Placing the top at the parent's height puts the sheet just below the visible
                // area; translationY(0) below slides it back to its laid-out position.
                containerView.setY(parent.getHeight());

                ViewTreeObserver observer = containerView.getViewTreeObserver();
                // Removed on the first call so later layout passes do not restart the slide-in.
                observer.removeOnGlobalLayoutListener(this);
                containerView.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(createAnimatorListener(animationListener))
                        .setDuration(300).start();

                // The fade runs alongside the 300 ms slide; 153 out of 255 is 60% opacity.
                ValueAnimator anim = ValueAnimator.ofInt(0, 153);
                anim.setDuration(300);
                anim.addUpdateListener(animation -> setBackgroundAlpha(parent, animation));
                anim.start();

            }

            private void setBackgroundAlpha(View parent, ValueAnimator animation) {
                int alphaValue = (int) animation.getAnimatedValue();
                // Shifting the alpha into the top byte with zero RGB gives black, e.g. 153 << 24 =
                // 0x99000000.
                parent.setBackgroundColor(alphaValue << 24);
            }
        });

        // Requests a layout pass so the global-layout listener above gets a call even if the
        // hierarchy is already laid out.
        containerView.requestLayout();

        return true;
    }

    private void onRetryClick(View view) {
        close(true);
    }

    /**
     * Slides the container down by the parent's height with an accelerating curve and fades the
     * backdrop from 153 to 0, both over 300 ms.
     */
    @Override
    public boolean onExitAnimation(View decorView, View fragmentView, Animation.AnimationListener animationListener) {
        final View containerView = decorView.findViewById(R.id.layout_video_info_container);
        final View parent = (View) containerView.getParent();

        containerView.animate()
                .translationY(parent.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(createAnimatorListener(animationListener))
                .setDuration(300).start();

        ValueAnimator anim = ValueAnimator.ofInt(153, 0);
        anim.setDuration(300);
        anim.addUpdateListener(animation -> setBackgroundAlpha(parent, animation));
        anim.start();

        return true;
    }

    private static void setBackgroundAlpha(View parent, ValueAnimator animation) {
        int alphaValue = (int) animation.getAnimatedValue();
        parent.setBackgroundColor(alphaValue << 24);
    }

    @NonNull
    private Animator.AnimatorListener createAnimatorListener(Animation.AnimationListener animationListener) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationListener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationListener.onAnimationEnd(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    /**
     * Returns true for every event.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}

/*
 * Dialog listing open web tabs: a recycler view bound to the view model shows each tab's title and
 * favicon, marks the current tab, and routes select, delete and new-tab actions to
 * TabsDialogViewModel. The fragment stays on the default EventBus from onCreate to onDestroy so a
 * list update makes the view model republish the current tab. Entry and exit animate the content
 * container between its height and 0 over 300 ms while dimming or clearing the backdrop. Taps
 * outside the content close the dialog; taps inside are consumed.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.event.ListUpdatedEvent;
import io.belnetia.common.ui.DividerDrawable;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.mvvm.viewmodel.TabsDialogViewModel;
import io.belnetia.pojo.WebTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentLayout(layout = R.layout.layout_dialog_tabs)
public class TabsDialogView extends SimpleBaseView<TabsDialogViewModel> {

  @InjectView(id = R.id.rv_tab_list)
  private RecyclerView tabList;
  @InjectView(id = R.id.iv_new_tab)
  private View newTabButton;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pairs with the unregister in onDestroy; without it the bus would keep delivering to, and
    // referencing, a destroyed fragment.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * MAIN mode delivers on the main thread, so the republish may update bound views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateList(ListUpdatedEvent event) {
    getViewModel().publishCurrentTab();
  }

  @Override
  public void onViewCreated() {
    super.onViewCreated();

    newTabButton.setOnClickListener(this::onNewTabClick);

    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
        DividerItemDecoration.VERTICAL);
    dividerItemDecoration.setDrawable(new DividerDrawable(getContext()));

    // Rows are keyed by tab id; the first item callback wires the delete button and the second
    // fills title, favicon and selection for each tab.
    RecyclerViewBinding binding = new RecyclerViewBinding.Builder()
        .setRecyclerView(tabList)
        .setItemDecoration(dividerItemDecoration)
        .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
        .setKeyProvider(WebTab::getTabId)
        .addItemType(R.layout.tab_list_item, this::bindDeleteAction, this::bindTab)
        .setItemClickListener(this::onTabClick)
        .build();

    bindValue(StringDecoder.decode(new byte[]{}, ""), binding);
    // Runs after bindValue so the published tabs have a binding to reach.
    getViewModel().publishTabs();
  }

  private void onNewTabClick(View view) {
    AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[0]);
    getViewModel().showDialog(getActivity());
    close(true);
  }

  private void bindDeleteAction(RecyclerView rv, RecyclerViewBinding.ItemViewFinder holder) {
    holder.getItemView().findViewById(R.id.deleteAction).setOnClickListener(this::onDeleteClick);
  }

  private void onDeleteClick(View view) {
    // The tab is read from the tag bindTab set, so a delete listener attached once per row acts on
    // whatever tab the row currently shows.
    WebTab tab = (WebTab) view.getTag();
    getViewModel().closeTab(tab);
  }

  private void bindTab(RecyclerView rv, RecyclerViewBinding.DataViewFinder holder, WebTab tab,
      int position) {
    holder.bindData(R.id.textTab, tab.getTitle());
    holder.bindData(R.id.faviconTab, tab.getFavicon());
    holder.findView(R.id.deleteAction).setTag(tab);

    // Reference comparison: only the exact instance held as current is selected, not an equal
    // copy.
    boolean selection = getViewModel().getCurrentTab() == tab;
    holder.getItemView().setSelected(selection);
  }

  private void onTabClick(View view, WebTab tab, int position) {
    getViewModel().selectTab(tab);
    close(true);
  }

  @Override
  public boolean onEnterAnimation(View view, View parentView, Animation.AnimationListener listener) {
    View contentContainer = view.findViewById(R.id.layout_content_container);
    ((View) contentContainer.getParent()).setOnClickListener(this::onBackgroundClick);
    contentContainer.setOnTouchListener(TabsDialogView::consumeTouch);
    contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          public void onGlobalLayout() {
            View view = getView();
            // Leaves the listener registered when the fragment has no view, so a later layout pass
            // can retry.
            if (view == null) {
              return;
            }
            // Removed first so the animation starts only once; it waits for layout because the
            // container's height is unknown before then.
            contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            view.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentContainer, StringDecoder.decode(new byte[]{}, ""),
                contentContainer.getHeight(), 0);
            animator.setDuration(300);
            animator.addListener(createAnimatorListener(listener));
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> fadeIn(view, animation));

            animator.start();
          }

          // Dims the background from transparent up to an alpha of 153
          private void fadeIn(View view, ValueAnimator animation) {
            // The alpha is shifted into the top byte of black, e.g. fraction 0.5 gives 76 << 24.
            view.setBackgroundColor(((int) (153f * animation.getAnimatedFraction())) << 24);
          }
        });
    return true;
  }

  private void onBackgroundClick(View view) {
    close(true);
  }

  @Override
  public boolean onExitAnimation(View view, View parentView, Animation.AnimationListener listener) {
    View parent = getView();
    View contentContainer = view.findViewById(R.id.layout_content_container);
    // Reverse of the entry: 0 to the container's height, with the same duration, interpolator and
    // listener forwarding.
    ObjectAnimator animator = ObjectAnimator.ofFloat(contentContainer, StringDecoder.decode(new byte[]{}, ""),
        0, contentContainer.getHeight());
    animator.setDuration(300);
    animator.addListener(createAnimatorListener(listener));
    animator.setInterpolator(new DecelerateInterpolator());
    animator.addUpdateListener(animation -> TabsDialogView.fadeOut(parent, animation));

    animator.start();
    return true;
  }

  // Fades the background dimming from an alpha of 153 back to transparent
  private static void fadeOut(View parent, ValueAnimator animation) {
    // Fraction 0 gives alpha 153 and fraction 1 gives 0, e.g. 0.25 gives 114 << 24.
    parent.setBackgroundColor(((int) (153f * (1f - animation.getAnimatedFraction()))) << 24);
  }

  @NonNull
  private Animator.AnimatorListener createAnimatorListener(
      Animation.AnimationListener listener) {
    // Bridges Animator callbacks to the caller's Animation listener: start and end are forwarded
    // with null since no Animation object exists, and cancel and repeat are ignored.
    return new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
        listener.onAnimationStart(null);
      }

      @Override
      public void onAnimationEnd(Animator animator) {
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

  private static boolean consumeTouch(View v, MotionEvent event) {
    return true;
  }

  @Override
  public boolean hasTitleBar() {
    return false;
  }

  @Override
  protected String getPageName() {
    return null;
  }
}

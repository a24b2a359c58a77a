/*
 * A base fragment for pages that pair with a view model and switch between content, loading and
 * error states. In onCreate it resolves the view model class from the subclass's type argument and
 * creates one instance, either through a ViewModelProvider or directly by reflection. The bind and
 * observe helpers then forward to that instance. The toolbar, loading and error views start as
 * ViewStubs that are inflated on first use, and each show method moves to the main thread when
 * called from another thread. The view model's bindings are released in onDestroyView, and the
 * keyboard is hidden when the page finishes.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.annotation.ContentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.valuebinding.recyclerview.ValueBinding;
import cn.uc.android.lib.valuebinding.recyclerview.ViewBindingFactory;
import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.lib.valuebinding.util.GenericUtils;

import com.StringDecoder;
import io.belnetia.R;
import io.belnetia.common.util.UiUtils;

@ContentLayout(value = R.layout.easyfragment_page_base)
public abstract class BaseView<T extends BaseViewModel> extends EasyFragment {

  /**
   * Set once in onCreate. It stays null when no model class is resolved or creation throws, so
   * bindValue, bindView and observeValue must only be called after a successful onCreate.
   */
  private T viewModel;
  /**
   * Cached by ensureToolbar after the header stub is inflated; it is null until a toolbar method
   * is first called.
   */
  private Toolbar toolbar;

  @InjectView(value = R.id.easyfragment_layout_content_container) private View contentContainer;
  /**
   * Inflated from its stub the first time loading is shown and null before that, which is why the
   * state switches check it before hiding it.
   */
  protected View loadingView;
  protected View errorView;

  /**
   * Built lazily by the getters and then reused for every view that fades in or out.
   */
  private Animation fadeInAnimation;
  private Animation fadeOutAnimation;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The concrete subclass's generic argument decides which model class is built; a null result
    // skips both creation paths below.
    Class<T> modelClass = (Class<T>) GenericUtils.getTypeArgumentClass(getClass());
    if (modelClass != null && hasViewModel()) {
      // Provider route: the factory uses the Application constructor for BaseAndroidViewModel
      // subclasses and the no-argument constructor otherwise, and the provider holds the instance
      // for this fragment.
      viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
        @NonNull @Override public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
          if (BaseAndroidViewModel.class.isAssignableFrom(modelClass)) {
            try {
              return modelClass.getConstructor(Application.class)
                  .newInstance(getActivity().getApplication());
            } catch (Exception e) {
              // A reflection failure becomes an IllegalArgumentException that carries the class's
              // simple name and the original cause.
              throw new IllegalArgumentException(modelClass.getSimpleName() + StringDecoder.decode(new byte[]{},"")
                  , e);
            }
          } else {
            try {
              return modelClass.newInstance();
            } catch (Exception e) {
              throw new IllegalArgumentException(e);
            }
          }
        }
      }).get(modelClass);
    }

    // Direct route, taken when the provider route was not used. The same constructor rule applies,
    // but this instance belongs to the fragment, so a lifecycle listener clears it on destroy.
    if (viewModel == null && modelClass != null) {
      try {
        if (BaseAndroidViewModel.class.isAssignableFrom(modelClass)) {
          viewModel =
              (T) modelClass.getConstructor(Application.class).newInstance(getActivity().getApplication());
        } else {
          viewModel = (T) modelClass.newInstance();
        }
        addLifecycleListener(new LifecycleListener() {
          @Override public void onDestroy() {
            viewModel.clear();
          }
        });
      } catch (Exception e) {
        // A failed construction is only printed, which leaves viewModel null.
        e.printStackTrace();
      }
    }
  }

  /**
   * 是否通过ViewModelProvider创建ViewModel
   */
  protected boolean hasViewModel() {
    // Defaults to direct creation; override it to return true to go through ViewModelProvider
    // instead.
    return false;
  }

  protected void setToolbarTitle(String title) {
    ensureToolbar();
    toolbar.setTitle(title);
  }

  protected void setNavigationIcon(@DrawableRes int iconId, View.OnClickListener listener) {
    ensureToolbar();
    toolbar.setNavigationIcon(iconId);
    toolbar.setNavigationOnClickListener(listener);
  }

  protected void setToolbarMenu(@MenuRes int menuRes, Toolbar.OnMenuItemClickListener listener) {
    ensureToolbar();
    toolbar.inflateMenu(menuRes);
    toolbar.setOnMenuItemClickListener(listener);
  }

  protected Toolbar getToolbar() {
    ensureToolbar();
    return toolbar;
  }

  private void ensureToolbar() {
    // A ViewStub leaves the hierarchy once it is inflated, so the cached toolbar is what stops a
    // second lookup and inflate of the header stub.
    if (toolbar == null) {
      toolbar = (Toolbar) ((ViewStub) findView(R.id.easyfragment_stub_layout_header_bar)).inflate()
          .findViewById(R.id.tb_toolbar);
    }
  }

  protected void showLoading() {
    showLoading((CharSequence) null);
  }

  protected void showLoading(CharSequence text) {
    // On the main thread the views change at once; from any other thread the change is posted to
    // the UI thread, since views may only be touched there.
    if (getActivity().getMainLooper() == Looper.myLooper()) {
      doShowLoading(text);
    } else {
      runOnUiThread(() -> BaseView.this.showLoadingNow(text));
    }
  }

  private void showLoadingNow(CharSequence text) {
    doShowLoading(text);
  }

  protected void showErrorMessage(final String msg) {
    showError(msg, null, false, null);
  }

  protected void showError(final CharSequence errorText, Drawable icon, boolean showRetry,
      CharSequence retryText) {
    if (getActivity().getMainLooper() == Looper.myLooper()) {
      doShowError(errorText, showRetry, retryText, icon);
    } else {
      runOnUiThread(
          () -> BaseView.this.showErrorNow(errorText, showRetry, retryText, icon));
    }
  }

  private void showErrorNow(CharSequence errorText, boolean showRetry, CharSequence retryText,
      Drawable icon) {
    doShowError(errorText, showRetry, retryText, icon);
  }

  protected void showContent() {
    // Returns early when the content is already visible, so repeated calls don't replay the
    // fade-in.
    if (isContentVisible()) {
      return;
    }

    if (getActivity().getMainLooper() == Looper.myLooper()) {
      showContentNow();
    } else {
      runOnUiThread(() -> BaseView.this.showContentNow());
    }
  }

  /**
   * Showing loading hides the content without animation, unlike the error and content switches,
   * and fades out an error view that is showing.
   */
  private void doShowLoading(CharSequence text) {
    if (loadingView == null) {
      loadingView = ((ViewStub) findView(R.id.easyfragment_stub_loading_layout)).inflate();
    }

    if (contentContainer != null && contentContainer.getVisibility() != View.GONE) {
      contentContainer.setVisibility(View.GONE);
    }

    // Only a view that is not already GONE is hidden and faded, so hidden views don't flash
    // through the fade-out.
    if (errorView != null && errorView.getVisibility() != View.GONE) {
      errorView.setVisibility(View.GONE);
      errorView.startAnimation(getFadeOutAnimation());
    }

    TextView loadingTv = (TextView) loadingView.findViewById(R.id.easyfragment_tv_loading_text);
    loadingTv.setVisibility(View.VISIBLE);
    // A null text keeps whatever the label already shows, such as the layout's default or an
    // earlier message.
    if (text != null) {
      loadingTv.setText(text);
    }
    loadingView.setVisibility(View.VISIBLE);
  }

  private void doShowError(CharSequence errorText, boolean showRetry, CharSequence retryText,
      Drawable icon) {
    if (errorView == null) {
      errorView = ((ViewStub) findView(R.id.easyfragment_stub_error_layout)).inflate();
    }

    // The retry button is set on every call, so a later error without retry hides a button that an
    // earlier error showed.
    if (showRetry) {
      Button button = (Button) errorView.findViewById(R.id.easyfragment_btn_retry);
      button.setVisibility(View.VISIBLE);
      if (retryText != null) {
        button.setText(retryText);
      }
      // Clicks reach onRetry, which subclasses override to reload.
      button.setOnClickListener((view) -> onRetryClick(view));
    } else {
      errorView.findViewById(R.id.easyfragment_btn_retry).setVisibility(View.GONE);
    }

    // With a null icon the image from the layout or an earlier error stays.
    if (icon != null) {
      ((ImageView) errorView.findViewById(R.id.easyfragment_iv_error)).setImageDrawable(icon);
    }

    // Loading and content fade out only if they are still showing, and the error view fades in
    // last, after both are hidden.
    if (loadingView != null && loadingView.getVisibility() != View.GONE) {
      loadingView.setVisibility(View.GONE);
      loadingView.startAnimation(getFadeOutAnimation());
    }

    if (errorText != null) {
      ((TextView) errorView.findViewById(R.id.easyfragment_tv_error_text)).setText(errorText);
    }

    if (contentContainer.getVisibility() != View.GONE) {
      contentContainer.setVisibility(View.GONE);
      contentContainer.startAnimation(getFadeOutAnimation());
    }
    errorView.setVisibility(View.VISIBLE);
    errorView.startAnimation(getFadeInAnimation());
  }

  private void onRetryClick(View view) {
    onRetry();
  }

  /**
   * Mirrors the error switch: loading and error fade out if they are showing, then the content
   * fades in.
   */
  private void showContentNow() {

    if (loadingView != null && loadingView.getVisibility() != View.GONE) {
      loadingView.setVisibility(View.GONE);
      loadingView.startAnimation(getFadeOutAnimation());
    }

    if (errorView != null && errorView.getVisibility() != View.GONE) {
      errorView.setVisibility(View.GONE);
      errorView.startAnimation(getFadeOutAnimation());
    }

    contentContainer.setVisibility(View.VISIBLE);
    contentContainer.startAnimation(getFadeInAnimation());
  }

  protected boolean isContentVisible() {
    // Only VISIBLE counts; INVISIBLE and GONE both let showContent go ahead.
    return contentContainer.getVisibility() == View.VISIBLE;
  }

  public Animation getFadeInAnimation() {
    if (fadeInAnimation == null) {
      // Fades from fully transparent to fully opaque over 500 ms; fade-out runs the reverse over
      // the same time.
      fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
      fadeInAnimation.setDuration(500);
    }

    return fadeInAnimation;
  }

  public Animation getFadeOutAnimation() {
    if (fadeOutAnimation == null) {
      fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
      fadeOutAnimation.setDuration(500);
    }

    return fadeOutAnimation;
  }

  /**
   * Hook for the retry button; it does nothing by default.
   */
  protected void onRetry() {

  }

  /** Applies the page's acceleration switch; called when the page is left. */
  public void syncAccelerationSetting() {
  }

  /**
   * The superclass handling runs first, then syncAccelerationSetting.
   */
  @Override public void onPageLeave() {
    super.onPageLeave();
    syncAccelerationSetting();
  }


  @Override public void onDestroyView() {
    super.onDestroyView();
    // Bindings are released when the view goes, because bindView ties them to views found in that
    // layout. A directly created model is cleared later, on destroy.
    if (viewModel != null) {
      viewModel.unbind();
    }
  }

  protected void setClickListenerById(@IdRes int id, View.OnClickListener listener) {
    findView(id).setOnClickListener(listener);
  }

  public <U> void bindValue(String newKey, ValueBinding<U> providedBinding) {
    viewModel.bind(newKey, providedBinding);
  }

  public void bindView(String newKey, @IdRes int viewId) {
    // Wraps the view found by id in a binding made by ViewBindingFactory and registers it under
    // the key.
    ValueBinding bindingKey = ViewBindingFactory.create(findView(viewId));
    viewModel.bind(newKey, bindingKey);
  }

  public <U> BaseViewModel.Subscription<U> observeValue(String key,
      ValueBinding.OnValueChangedListener<U> onChanged) {
    // The returned subscription is the caller's handle on this listener.
    return viewModel.observe(key, onChanged);
  }

  protected T getViewModel() {
    return viewModel;
  }

  @Override public void onPageFinish() {
    super.onPageFinish();
    // Hides the soft keyboard so it doesn't stay open after the page closes.
    UiUtils.hideKeyboard(getActivity());
  }
}

/*
 * A lighter base fragment that creates its view model the same way as BaseView, from the
 * subclass's type argument through a ViewModelProvider or by reflection, but has no toolbar or
 * loading and error states. It adds analytics tied to page visibility: entering or resuming passes
 * the page name to AnalyticsLogger.setUserId, and leaving or pausing passes it to
 * AnalyticsLogger.logScreen. Subclasses supply the name through getPageName, and a null name skips
 * both calls.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.valuebinding.recyclerview.ValueBinding;
import cn.uc.android.lib.valuebinding.util.GenericUtils;
import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.StringDecoder;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.common.util.UiUtils;

public abstract class SimpleBaseView<T extends BaseViewModel> extends EasyFragment {

  /**
   * Null when no model class resolves or reflective creation fails; bindValue and observeValue
   * need it set.
   */
  private T viewModel;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Class<T> modelClass = (Class<T>) GenericUtils.getTypeArgumentClass(getClass());
    // hasViewModel chooses the provider route; otherwise the fallback below creates the instance
    // directly and clears it on destroy.
    if (modelClass != null && hasViewModel()) {
      viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
        @NonNull @Override public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
          if (BaseAndroidViewModel.class.isAssignableFrom(modelClass)) {
            try {
              return modelClass.getConstructor(Application.class)
                  .newInstance(getActivity().getApplication());
            } catch (Exception e) {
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

    // Reached when the provider was not used, with the same constructor rule: the Application
    // constructor for BaseAndroidViewModel subclasses, the no-argument constructor otherwise.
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
        // Failure is only printed and leaves viewModel null.
        e.printStackTrace();
      }
    }
  }

  /**
   * 是否通过ViewModelProvider创建ViewModel
   */
  protected boolean hasViewModel() {
    return false;
  }

  public <U> void bindValue(String newKey, ValueBinding<U> providedBinding) {
    viewModel.bind(newKey, providedBinding);
  }

  public <U> BaseViewModel.Subscription<U> observeValue(String key,
      ValueBinding.OnValueChangedListener<U> onChanged) {
    return viewModel.observe(key, onChanged);
  }

  protected T getViewModel() {
    return viewModel;
  }

  @Override public void onPageFinish() {
    super.onPageFinish();
    UiUtils.hideKeyboard(getActivity());
  }

  /**
   * Enter and resume both call setUserId with the page name, so a page that comes back to the
   * foreground records it again.
   */
  @Override public void onPageEnter() {
    super.onPageEnter();
    String pageName = getPageName();
    if (pageName != null) {
      AnalyticsLogger.setUserId(pageName);
    }
  }

  /**
   * Leave and pause both log the screen under the page name.
   */
  @Override public void onPageLeave() {
    super.onPageLeave();
    String pageName = getPageName();
    if (pageName != null) {
      AnalyticsLogger.logScreen(pageName);
    }
  }

  @Override public void onPagePause() {
    super.onPagePause();
    String pageName = getPageName();
    if (pageName != null) {
      AnalyticsLogger.logScreen(pageName);
    }
  }

  @Override public void onPageResume() {
    super.onPageResume();
    String pageName = getPageName();
    if (pageName != null) {
      AnalyticsLogger.setUserId(pageName);
    }
  }

  /**
   * Return null to skip all analytics calls for this page.
   */
  protected abstract String getPageName();
}

/*
 * Declares an abstract BaseView subclass, typed by a BaseViewModel, that adds no members.
 */
package io.belnetia.mvvm.view;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import io.belnetia.mvvm.view.base.BaseView;

public abstract class DownloadManagerAwareView<T extends BaseViewModel> extends BaseView<T> {
}

package io.belnetia.mvvm.viewmodel;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

/**
 * The player page holds no values of its own.
 */
public class VideoViewModel extends BaseViewModel {
}

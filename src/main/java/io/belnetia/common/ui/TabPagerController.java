/*
 * Creates a ViewPager in code, adds it to a container view inside an EasyFragment, and links it to
 * a TabLayout so tabs and pages stay in step. Pages come from a FragmentFactory through a
 * FragmentStatePagerAdapter on the fragment's child fragment manager, and the page count held here
 * is what the adapter reports. The controller registers as a lifecycle listener of the host
 * fragment and passes resume, pause, enter and leave on to the page currently shown. Construction
 * happens only through the Builder, which checks its required settings first.
 */
package io.belnetia.common.ui;

import android.os.Build;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;

import com.StringDecoder;

import java.lang.ref.SoftReference;

/**
 * 在{@link EasyFragment}里封装{@link TabLayout}与ViewPager的控制器
 */
public class TabPagerController implements LifecycleListener {

  @IdRes
  private int containerId = View.NO_ID;
  // 初始页面数
  private int pageCount;
  // 缓存页面数
  private int offscreenPageLimit;
  private EasyFragment fragment;
  private FragmentFactory fragmentFactory;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private String[] titles;
  private TabLayout tabLayout;
  private TouchViewPager viewPager;
  private TabPagerAdapter pagerAdapter;
  private View rootView;

  /**
   * Registers with the host fragment, then runs setupPager, which needs the fragment's context,
   * child fragment manager and views.
   */
  private TabPagerController(EasyFragment fragment, View rootView, @IdRes int containerId, int pageCount,
                             int offscreenPageLimit, FragmentFactory fragmentFactory,
                             ViewPager.OnPageChangeListener pageChangeListener,
                             String[] titles, TabLayout tabLayout) {
    this.fragment = fragment;
    this.rootView = rootView;
    this.containerId = containerId;
    this.pageCount = pageCount;
    this.offscreenPageLimit = offscreenPageLimit;
    this.fragmentFactory = fragmentFactory;
    this.pageChangeListener = pageChangeListener;
    this.titles = titles;
    this.tabLayout = tabLayout;
    fragment.addLifecycleListener(this);
    setupPager();
  }

  /**
   * 初始化ViewPager及PagerAdapter
   */
  private void setupPager() {
    viewPager = new TouchViewPager(fragment.getContext());
    // The pager is made in code, so it gets a generated id; the adapter adds its page fragments
    // into the pager by that id.
    viewPager.setId(View.generateViewId());
    viewPager.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    pagerAdapter =
        new TabPagerAdapter(fragment.getChildFragmentManager(), titles);
    viewPager.setAdapter(pagerAdapter);
    // Tabs are built from the adapter's page titles, so titles needs an entry for every page.
    tabLayout.setupWithViewPager(viewPager);
    if (pageChangeListener != null) {
      viewPager.addOnPageChangeListener(pageChangeListener);
    }
    ViewGroup container;
    // A given rootView is searched; without one the view is looked up through the fragment.
    if (rootView != null) {
      container = (ViewGroup) rootView.findViewById(containerId);
    } else {
      container = (ViewGroup) fragment.findView(containerId);
    }
    // Throws at once when containerId matches no view.
    if (container == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, ""));
    container.addView(viewPager);
    // A page count of zero leaves the adapter empty until setPageCount is called.
    if (pageCount > 0) {
      setPageCount(pageCount);
    }
  }

  /**
   * 选中position指定的标签页，布局完成前会等到布局完成后再选中
   *
   * @param position     标签索引（从0开始）
   * @param smoothScroll 是否平滑滚动
   */
  public void selectPage(final int position, final boolean smoothScroll) {
    // Zero width means the pager has not been laid out yet, so the selection waits for the first
    // layout pass that gives it a width.
    if (viewPager.getWidth() > 0) {
      viewPager.setCurrentItem(position, smoothScroll);
    } else {
      viewPager.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              // Passes that still leave the width at zero keep the listener registered for the
              // next one.
              if (viewPager.getWidth() <= 0) {
                return;
              }
              // removeOnGlobalLayoutListener exists from API 16; older releases only have the
              // deprecated name.
              if (Build.VERSION.SDK_INT >= 16) {
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              } else {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
              viewPager.setCurrentItem(position, smoothScroll);
            }
          });
    }
  }

  /**
   * 得到当前的标签索引
   */
  public int getCurrentPosition() {
    return viewPager.getCurrentItem();
  }

  /**
   * 设置页面数目
   */
  public void setPageCount(int pageCount) {
    // Applies the offscreen limit again each time, then notifies the adapter, whose getCount reads
    // pageCount.
    viewPager.setOffscreenPageLimit(offscreenPageLimit);
    this.pageCount = pageCount;
    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * 得到当前页面的fragment
   * 可能为null，明确是否为null
   */
  public EasyFragment getCurrentFragment() {
    // Returns null with no pages instead of asking for a position that does not exist; otherwise
    // instantiateItem supplies the fragment at the current item and marks it embedded.
    if (pagerAdapter.getCount() == 0) return null;
    return (EasyFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
  }

  /**
   * Host callbacks reach only the current page, under the page names onPageResume, onPageEnter,
   * onPageLeave and onPagePause.
   */
  @Override
  public void onResume() {
    EasyFragment fragment = getCurrentFragment();
    if (fragment != null) {
      fragment.onPageResume();
    }
  }

  @Override
  public void onPageEnter() {
    EasyFragment fragment = getCurrentFragment();
    if (fragment != null) {
      fragment.onPageEnter();
    }
  }

  @Override
  public void onPageLeave() {
    EasyFragment fragment = getCurrentFragment();
    if (fragment != null) {
      fragment.onPageLeave();
    }
  }

  @Override
  public void onPause() {
    EasyFragment fragment = getCurrentFragment();
    if (fragment != null) {
      fragment.onPagePause();
    }
  }

  /**
   * The remaining host callbacks are not passed on to the pages.
   */
  @Override
  public void onCreate() {}

  @Override
  public void onStart() {}

  @Override
  public void onStop() {}

  @Override
  public void onPageFinish() {}

  @Override
  public void onDestroyView() {}

  @Override
  public void onDestroy() {}

  /**
   * 用于根据位置创建fragment
   */
  public interface FragmentFactory {

    /**
     * Called from the adapter's getItem when a page has no fragment yet.
     */
    EasyFragment get(int position);
  }

  /**
   * Reads pageCount and fragmentFactory from the enclosing controller.
   */
  private class TabPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    /**
     * Soft references keyed by position, filled on each instantiateItem.
     */
    private SparseArray<SoftReference<EasyFragment>> fragmentCache;

    public TabPagerAdapter(FragmentManager fm, String[] titles) {
      super(fm);
      this.titles = titles;
      fragmentCache = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int position) {
      return fragmentFactory.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Indexes titles directly, so titles must be non-null and at least pageCount long.
      return titles[position];
    }

    @Override
    public int getCount() {
      return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      EasyFragment easyFragment = (EasyFragment) super.instantiateItem(container, position);
      // Every page is flagged as embedded before it goes to the pager.
      easyFragment.setEmbedded(true);
      fragmentCache.put(position, new SoftReference<>(easyFragment));
      cn.uc.android.library.easylog.Logger.debug(StringDecoder.decode(new byte[]{}, ""),position);
      return easyFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }
  }

  public static class Builder {

    private EasyFragment fragment;
    private View rootView;
    @IdRes
    private int containerId = View.NO_ID;
    // 初始页面数
    private int pageCount;
    // 缓存页面数
    private int offscreenPageLimit;
    private FragmentFactory fragmentFactory;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private String[] titles;
    private TabLayout tabLayout;

    public Builder setFragment(EasyFragment fragment) {
      this.fragment = fragment;
      return this;
    }

    public Builder setRootView(View rootView) {
      this.rootView = rootView;
      return this;
    }

    public Builder setTitles(String[] titles) {
      this.titles = titles;
      return this;
    }

    public Builder setContainerId(@IdRes int containerId) {
      this.containerId = containerId;
      return this;
    }

    public Builder setPageCount(int pageCount) {
      this.pageCount = pageCount;
      return this;
    }

    public Builder setOffscreenPageLimit(int offscreenPageLimit) {
      this.offscreenPageLimit = offscreenPageLimit;
      return this;
    }

    public Builder setTabLayout(TabLayout tabLayout) {
      this.tabLayout = tabLayout;
      return this;
    }

    public Builder setFragmentFactory(FragmentFactory fragmentFactory) {
      this.fragmentFactory = fragmentFactory;
      return this;
    }

    /**
     * A fragment and a containerId are always required; a factory is required only when the
     * initial page count is positive.
     */
    public TabPagerController build() {
      if (fragment == null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
      if (containerId == View.NO_ID) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
      if (pageCount > 0 && fragmentFactory == null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
      return new TabPagerController(fragment, rootView, containerId, pageCount, offscreenPageLimit,
          fragmentFactory, pageChangeListener, titles, tabLayout);
    }
  }
}

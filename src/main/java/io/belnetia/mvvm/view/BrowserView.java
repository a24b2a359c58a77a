/*
 * Hosts the browser screen: a toolbar with a search/URL box and back, forward, home, tabs and
 * download buttons, a container that shows either a two-page home/history pager or the current
 * WebTab's view, and a floating button that offers videos found on the page. TabManager, reached
 * through the view model, reports tab switches, additions and removals to this view. onTabSwitched
 * swaps the child in browserContainer and moves the single BrowserWebClient listener onto the new
 * tab. BrowserWebClient then drives the progress bar, badges, history saving, fullscreen video and
 * the video dialogs for whichever tab holds it. EventBus is registered in onViewCreated and
 * unregistered in onDestroy, and database writes run on the RxJava io scheduler.
 */
package io.belnetia.mvvm.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.ContentLayout;
import cn.uc.android.library.easydownload.model.DownloadSummary;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.Extractor;
import com.fensadex.LogUtil;
import com.file.manager.activities.FileManagerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.reward.RewardItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.adapter.SearchEngineAdapter;
import io.belnetia.adapter.SuggestionAdapter;
import io.belnetia.search.icon.SearchEngine;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.common.ui.BadgeImageView;
import io.belnetia.common.ui.TabPagerController;
import io.belnetia.common.ui.TabSwitcherButton;
import io.belnetia.common.util.AdBlockFilter;
import io.belnetia.common.util.BlockedPatterns;
import io.belnetia.common.util.DialogHelper;
import io.belnetia.common.util.LinkHandler;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.util.StoragePaths;
import io.belnetia.common.util.StoreLauncher;
import io.belnetia.common.util.TextFormatter;
import io.belnetia.common.util.ToolbarHelper;
import io.belnetia.common.util.UiUtils;
import io.belnetia.common.util.UrlUtils;
import io.belnetia.common.util.VpnManager;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.model.BookmarkEntity;
import io.belnetia.db.model.HistoryEntity;
import io.belnetia.download.DownloadManager;
import io.belnetia.event.AccelerationStateEvent;
import io.belnetia.event.ListUpdatedEvent;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.mvvm.viewmodel.BrowserViewModel;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.FileInfo;
import io.belnetia.pojo.WebClientCallback;
import io.belnetia.pojo.WebTab;

import java.io.File;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import io.belnetia.analytics.VideoDownloadQueue;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 浏览器主界面，支持多Tab。
 */
@ContentLayout(layout = R.layout.layout_browser)
public class BrowserView extends SimpleBaseView<BrowserViewModel> implements TabManager.TabChangeListener {
    /**
     * Bundle and Intent key for a URL, read both from the saved state in restoreUrl and from
     * BookmarkView's result in onActivityResult.
     */
    public static final String EXTRA_URL = StringDecoder.decode(new byte[]{}, "");

    /**
     * Titles of the two pager pages; the count must stay in step with setPageCount(2) and the two
     * cases of createTabFragment.
     */
    public static final String[] TAB_TITLES = {StringDecoder.decode(new byte[]{}, ""),
    StringDecoder.decode(new byte[]{}, "")};

    @BindView(id = R.id.app_bar_layout)
    private AppBarLayout appBarLayout;
    @BindView(id = R.id.tb_toolbar)
    private Toolbar toolbar;

    @BindView(id = R.id.wb_browser_container)
    private ViewGroup browserContainer; // 包含WebView的容器
    @BindView(id = R.id.pb_loading_progress)
    private ProgressBar progressBar;    // 进度条
    @BindView(id = R.id.fab_load_video_list)
    private FloatingActionButton loadVideoFab;
    @BindView(id = R.id.iv_fab_badge)
    private BadgeImageView fabBadge;
    @BindView(id = R.id.search)
    private SearchView searchView;      // 搜索框
    @BindView(id = R.id.iv_badge)
    private BadgeImageView toolbarBadge;// Toolbar中下载按钮上的更新数字
    @BindView(id = R.id.iv_tabs)
    private TabSwitcherButton tabSwitcherButton;
    @BindView(id = R.id.iv_download)
    private View downloadButton;
    @BindView(id = R.id.iv_home)
    private View homeButton;
    @BindView(id = R.id.iv_back)
    private ImageView backButton;
    @BindView(id = R.id.iv_forward)
    private ImageView forwardButton;

    /**
     * Non-null only while the video analysis dialog is open; dismissProgressDialog uses this
     * nullness to report whether a dialog was showing.
     */
    private AlertDialog progressDialog;           // 视频分析对话框
    /**
     * Inflated from a ViewStub the first time showOverlayIfNeeded needs it, then reused by
     * toggling its visibility.
     */
    private View overlayView;

    // 网页全屏显示支持
    private View customView;
    /**
     * Set together with customView in onShowCustomView and cleared together in onHideCustomView; a
     * non-null customView is how onBackPressed knows fullscreen video is active.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The home/history pager layout, inflated once in setupTabs; it occupies browserContainer only
     * while no WebTab is selected.
     */
    private View contentView;
    private TabPagerController tabController;
    // WebView各种回调的实现
    private BrowserWebClient webClient = new BrowserWebClient();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 18 and below the legacy WebIconDatabase is opened in an app-private directory so
        // page favicons can be delivered; newer releases skip this.
        if (Build.VERSION.SDK_INT <= 18) {
            WebIconDatabase.getInstance().open(getContext().getDir(StringDecoder.decode(new byte[]{}, ""), 0).getPath());
        }
    }

    @Override
    protected String getPageName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        // Only the selected tab is paused here, and onPageResume resumes only the selected tab.
        WebTab tab = getViewModel().getCurrentTab();
        if (tab != null) {
            tab.pause();
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        WebTab tab = getViewModel().getCurrentTab();
        if (tab != null) {
            tab.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view model, then undoes the EventBus registration made in onViewCreated so
        // no events reach the destroyed view.
        getViewModel().shutdown();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Expects a non-null Bundle; the URL stored under EXTRA_URL goes through the same
     * reuse-or-new-tab choice as a bookmark result.
     */
    public void restoreUrl(Bundle state) {
        openUrl(state.getString(EXTRA_URL));
    }

    private void openUrl(String url) {
        // When tabs are reused, the URL replaces the current tab's page; with no tab selected
        // (home showing) the first tab is selected and loaded, which relies on at least one tab
        // existing.
        if (getViewModel().getTabManager().shouldReuseTab()) {
            WebTab currentTab = getViewModel().getCurrentTab();
            if (currentTab != null) {
                currentTab.changeUrl(url);
            } else {
                WebTab firstTab = getViewModel().getTabManager().getTabs().get(0);
                getViewModel().getTabManager().select(firstTab);
                firstTab.changeUrl(url);
            }
        } else {
            // Otherwise a fresh tab is opened, and onTabAdded then attaches its download listener
            // and loads it.
            getViewModel().getTabManager().openTab(getActivity(), url);
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // 注册EventBus以接收网络加速状态事件
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // setupTabs runs last because showHomeContent resets the search box, progress bar and
        // floating button that the earlier setup steps configure.
        setupSearchAndMenu();
        setupListeners();
        setupDownloadUi();
        tabSwitcherButton.setOnClickListener(this::onTabsButtonClick);
        setupTabs();
    }

    private void onTabsButtonClick(View v) {
        new TabsDialogView().show(getNavigator(), true);
    }

    private void setupTabs() {
        // attachToRoot is false, so the layout stays out of the container until showHomeContent
        // adds it.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_content, browserContainer, false);
        TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.tabLayout);

        // Both pages come from createTabFragment, and an offscreen limit of 2 keeps the two
        // fragments alive while the user moves between them.
        tabController = new TabPagerController.Builder()
                .setFragment(this)
                .setRootView(contentView)
                .setContainerId(R.id.layout_content_container)
                .setPageCount(2)
                .setOffscreenPageLimit(2)
                .setTitles(TAB_TITLES)
                .setTabLayout(tabLayout)
                .setFragmentFactory(BrowserView::createTabFragment)
                .build();
        showHomeContent();
    }

    /**
     * Position 0 gives the home page, 1 the history page, and any other position gives null, so
     * the page count must stay at two.
     */
    private static EasyFragment createTabFragment(int position) {
        switch (position) {
        case 0: return new HomeView();
        case 1: return new HistoryView();
        default: return null;
        }
    }

    private void showHomeContent() {
        // An early return keeps the shared content view from being added twice when Home is tapped
        // while it is already shown.
        if (browserContainer.indexOfChild(contentView) != -1) {
            return;
        }
        // 没有当前WebTab时显示首页内容
        getViewModel().getTabManager().select(null);
        // Index 0 is the same slot onTabSwitched uses for tab views, so the home content and tab
        // views take turns in one position.
        browserContainer.addView(contentView, 0);
        // With no page loaded the box is emptied and unfocused, and only the search engine icon is
        // kept, on the left.
        setUrlText((String)null);
        searchView.clearFocus();
        searchView.setCompoundDrawablesWithIntrinsicBounds(getSearchIconRes(), 0, 0, 0);
        progressBar.setVisibility(View.INVISIBLE);
        // No page means nothing to extract, so the video button is hidden and its badge zeroed.
        loadVideoFab.setVisibility(View.GONE);
        fabBadge.setBadgeNumber(0);
    }

    private void setupDownloadUi() {
        loadVideoFab.setOnClickListener(this::onLoadVideoClick);
        loadVideoFab.setOnLongClickListener(this::onLoadVideoLongClick);

        // Each ExtractionResult[] published under this key goes to showVideoBadge, which refreshes
        // the button with the shake animation.
        observeValue(StringDecoder.decode(new byte[]{}, ""), this::showVideoBadge);
        fabBadge.setBadgeColor(getResources().getColor(R.color.colorPrimary));
        fabBadge.setStrokeWidth(UiUtils.dpToPx(getContext(), 1));
        fabBadge.setStrokeColor(Color.WHITE);
        fabBadge.setBadgeDrawablePadding(UiUtils.dpToPx(getContext(), 4));
    }

    private void onLoadVideoClick(View v) {
        showVideoInfo();
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[]{});
    }

    private boolean onLoadVideoLongClick(View v) {
        openDownloadManager();
        return true;
    }

    private void showVideoBadge(ExtractionResult[] data) {
        updateDownloadState(data, true);
    }

    private void updateDownloadState(ExtractionResult[] data, boolean animated) {
        // The badge counts formats when there is a single result and results otherwise; for
        // example one video with 3 formats shows 3, two results show 2, and null or an empty array
        // shows 0.
        int badgeNumber = data != null ? (data.length == 1) ? data[0].formats.size() : data.length : 0;
        fabBadge.setBadgeNumber(badgeNumber);
        // Anything found makes the button visible with the download icon and primary tint.
        if (badgeNumber > 0) {
            loadVideoFab.setVisibility(View.VISIBLE);
            loadVideoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
            loadVideoFab.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
            // 只在loadVideoFab的父容器上执行震动变换
            if (animated) {
                // Animates the named float property of the button's parent through the keyframes
                // 0, 25, -25, 25, -25, 15, -15, 6, -6, 0 over 700 ms, a decaying shake that ends
                // where it began.
                ObjectAnimator animator = ObjectAnimator.ofFloat((View)(loadVideoFab.getParent()), StringDecoder.decode(new byte[]{}, ""),
                        0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
                animator.setDuration(700);
                animator.start();
            }
        } else {
            // With nothing found the button's visibility is left as it is; it shows refresh if the
            // current tab failed and download otherwise, both on a grey tint. Without a current
            // tab nothing changes.
            WebTab currentTab = getViewModel().getCurrentTab();
            if (currentTab != null) {
                if (currentTab.isFailed()) {
                    loadVideoFab.setImageResource(R.drawable.ic_refresh_white_24dp);
                } else {
                    loadVideoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
                }
                loadVideoFab.setBackgroundTintList(getResources().getColorStateList(R.color.color_9c9c9c));
            }
        }

        // dismissProgressDialog runs first on every call, so the dialog closes even when the count
        // is zero; only the video info opening depends on the count.
        if (dismissProgressDialog() && badgeNumber > 0) { // 进度对话框仍在显示且找到视频时，直接打开视频信息
            showVideoInfo();
        }
    }

    /**
     * The right icon is delete (stop) while loading and refresh once loaded; it is left alone
     * while the box has focus, because focus uses that slot for the clear-text icon.
     */
    private void updateSearchIcon(boolean loading) {
        if (!searchView.hasFocus()) {
            searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, loading ? R.drawable.ic_action_delete : R.drawable.ic_action_refresh, 0);
        }
    }

    private void setupListeners() {
        // This view receives tab switches, additions and removals; the count listener keeps the
        // tab button's number current and warns when the limit is hit.
        getViewModel().getTabManager().setTabChangeListener(this);
        getViewModel().getTabManager().setTabCountListener(new TabManager.TabCountListener() {
            @Override
            public void onTabCountChanged(int tabCount) {
                tabSwitcherButton.setCount(tabCount);
            }

            @Override
            public void onTabLimitReached() {
                Snackbar.make(getView(), StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
            }
        });

        homeButton.setOnClickListener(this::onHomeClick);

        backButton.setOnClickListener(this::onBackClick);
        forwardButton.setOnClickListener(this::onForwardClick);

        downloadButton.setOnClickListener(this::onDownloadClick);
        ImageView downloadIcon = (ImageView) downloadButton.findViewById(R.id.iv_icon);
        downloadIcon.setImageResource(R.drawable.ic_cloud_download_black_24dp);
        // Sets the initial button state, which is disabled and greyed when no tab is current yet.
        updateNavButtons();

        // One-shot read of the download summary on the io thread, delivered on the main thread to
        // set the toolbar badge; a null summary or a failure emits nothing and the stream still
        // completes.
        Observable.create(BrowserView::emitDownloadSession)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateDownloadProgress);
        // Ongoing download updates are passed to addDisposable together with how to dispose of the
        // subscription.
        addDisposable(10, DownloadManager.observe(
                StringDecoder.decode(new byte[]{}, ""), this::onDownloadSessionReady), Disposable::dispose
        );
    }

    private void onHomeClick(View v) {
        showHomeContent();
    }

    /**
     * Back and forward act only when the tab's WebView has history in that direction;
     * updateNavButtons keeps the buttons' enabled state in step.
     */
    private void onBackClick(View v) {
        WebTab currentTab = getViewModel().getCurrentTab();
        if (currentTab != null && currentTab.getWebView().canGoBack()) {
            currentTab.getWebView().goBack();
        }
    }

    private void onForwardClick(View v) {
        WebTab currentTab = getViewModel().getCurrentTab();
        if (currentTab != null && currentTab.getWebView().canGoForward()) {
            currentTab.getWebView().goForward();
        }
    }

    private void onDownloadClick(View v) {
        openDownloadManager();
    }

    /**
     * Exceptions from reading the summary are printed and swallowed, so the subscriber never
     * receives an error.
     */
    private static void emitDownloadSession(ObservableEmitter<DownloadSummary> emitter) {
        try {
            DownloadSummary session = DownloadManager.getInstance().getSummary();
            if (session != null) {
                emitter.onNext(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        emitter.onComplete();
    }

    /**
     * The update may arrive off the main thread, so the badge change is posted with runOnUiThread.
     */
    private void onDownloadSessionReady(Object result) {
        DownloadSummary session = (DownloadSummary)result;
        this.runOnUiThread(() -> showDownloadSession(session));
    }

    private void showDownloadSession(DownloadSummary session) {
        updateDownloadProgress(session);
    }

    private void setupSearchAndMenu() {
        // 设置ToolbarBadge
        toolbarBadge.setStrokeWidth(UiUtils.dpToPx(getContext(), 1));
        toolbarBadge.setStrokeColor(Color.WHITE);
        toolbarBadge.setBadgeDrawablePadding(UiUtils.dpToPx(getContext(), 4));

        searchView.setOnRightDrawableClickListener(this::onSearchDrawableClick);

        // 下面是为SearchView设置历史需要的。
        SuggestionAdapter adapter = new SuggestionAdapter(getContext());
        // A suggestion row click reads its URL or title and searches with it.
        searchView.setOnItemClickListener(this::onSuggestionClick);
        searchView.setAdapter(adapter);
        searchView.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchView.setOnEditorActionListener(this::onSearchAction);

        // 设置Toolbar菜单
        ToolbarHelper.inflateToolbarMenu(toolbar, R.menu.menu_browser_action, this::onMenuItemClick);
        // The menu starts from the current ad-block and acceleration state; bookmark and copy-link
        // stay hidden until onTabSwitched receives a tab.
        toolbar.getMenu().findItem(R.id.mi_ad_block).setChecked(AdBlockFilter.getInstance().isEnabled());
        toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(false);
        toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(false);
        toolbar.getMenu().findItem(R.id.mi_accelerate_network).setIcon(
                VpnManager.getInstance().isRunning() ? R.drawable.ic_lightning : R.drawable.ic_lightning_disabled);
    }

    private void onSearchDrawableClick(View view, int drawablePosition) {
        // 右侧图标：有焦点时清空编辑内容，否则停止或重新加载；左侧图标：选择搜索引擎
        if (drawablePosition == 2) {
            // With focus the right icon clears the typed text; without focus it stops or reloads
            // the current tab and keeps focus off the box.
            if (view.hasFocus()) {
                setUrlText("");
            } else {
                WebTab currentTab = getViewModel().getCurrentTab();
                if (currentTab != null) {
                    currentTab.stopOrReload();
                }
                searchView.clearFocus();
            }
        } else if (drawablePosition == 0) {
            // 选择搜索引擎对话框
            new AlertDialog.Builder(getActivity()).setTitle(StringDecoder.decode(new byte[]{}, "")).setSingleChoiceItems(
                    new SearchEngineAdapter(getViewModel().getEntries()), getViewModel().getEntryCount(getContext()),
                    this::onSearchEngineSelected).setCancelable(true).create().show();
        }
    }

    /**
     * which indexes getEntries(), the same list the dialog shows with the stored choice
     * preselected; the pick is saved through addEntry and its icon placed on the left.
     */
    private void onSearchEngineSelected(DialogInterface dialog, int which) {
        SearchEngine engine = (SearchEngine) getViewModel().getEntries().get(which);
        getViewModel().addEntry(getContext(), engine);
        searchView.setCompoundDrawablesWithIntrinsicBounds(engine.getIconRes(), 0, 0, 0);
        dialog.dismiss();
    }

    // SearchView 搜索历史的点击事件处理
    private void onSuggestionClick(AdapterView<?> view, View itemView, int position, long id) {
        // The row's URL text is used unless it starts with a fixed prefix, in which case a
        // non-empty title is taken instead; an empty result does nothing.
        String url = ((TextView)itemView.findViewById(R.id.tv_url)).getText().toString();
        if (url == null || url.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
            CharSequence title = ((TextView)itemView.findViewById(R.id.tv_title)).getText();
            if (!TextUtils.isEmpty(title)) {
                url = title.toString();
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The chosen text goes into the box first, and the search then reads it back from the box.
        searchView.setText(url);
        UiUtils.hideKeyboard(getActivity());
        performSearch(searchView.getText().toString());
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        WebTab currentTab = getViewModel().getCurrentTab();
        if (hasFocus) {
            // With focus, the left shows the engine icon only on the home screen and the right
            // shows delete. Losing focus with a tab restores that tab's URL, which discards unsent
            // edits, and its stop/refresh icon.
            searchView.setCompoundDrawablesWithIntrinsicBounds(currentTab == null ? getSearchIconRes() : 0, 0, R.drawable.ic_action_delete, 0);
        } else if (currentTab != null) {
            updateSearchIcon(currentTab.isLoadingInProgress());
            setUrlText(currentTab.getUrl());
        } else {
            searchView.setCompoundDrawablesWithIntrinsicBounds(getSearchIconRes(), 0, 0, 0);
        }
        if (!hasFocus) {
            UiUtils.hideKeyboard(getActivity());
        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Any of five IME actions, or a hardware Enter on key down only, runs the search and
        // consumes the event; everything else returns false for default handling.
        boolean search = actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE;
        // 回车键只在按下时触发搜索
        if (search || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            searchView.dismissDropDown();
            UiUtils.hideKeyboard(getActivity());
            performSearch(searchView.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * Returns true for every id, including unknown ones, so the toolbar treats all clicks as
     * handled.
     */
    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.mi_about:
            AboutView about = new AboutView();
            about.show(getNavigator(), true);
            break;

        case R.id.mi_accelerate_network:
            NetworkAccelerationControlView accelerationControlView = new NetworkAccelerationControlView();
            accelerationControlView.show(getNavigator(), true);
            break;

        case R.id.mi_ad_block:
            // The check state is flipped first, so the filter and the analytics event both get the
            // new value.
            item.setChecked(!item.isChecked());
            AdBlockFilter.getInstance().setEnabled(getContext(), item.isChecked());
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), String.valueOf(item.isChecked()));
            break;

        case R.id.mi_add_bookmark: {
            // A bookmark needs a current tab with a non-empty URL that okhttp's HttpUrl parses,
            // meaning http or https; any other case is dropped silently.
            WebTab currentTab = getViewModel().getCurrentTab();
            if (currentTab == null) {
                return true;
            }
            final String url = currentTab.getUrl();
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            final HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                return true;
            }
            // The insert runs on the io thread and the host is logged only after it completes,
            // while the Snackbar shows at once without waiting for the write.
            Completable.fromAction(() -> saveBookmark(url, currentTab))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> logUrlHost(httpUrl));
            Snackbar.make(getView(), StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
        }
        break;

        case R.id.mi_bookmark: {
            BookmarkView view = new BookmarkView();
            // Request code 100 ties BookmarkView's result to the check in onActivityResult.
            view.setTargetFragment(this, 100);
            view.show(getNavigator(), true);
            break;
        }

        case R.id.mi_copy_link: {
            WebTab currentTab = getViewModel().getCurrentTab();
            if (currentTab == null) {
                return true;
            }
            // Copies the current tab's URL as plain text with an empty label.
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(StringDecoder.decode(new byte[]{}, ""));
            ClipData clip = ClipData.newPlainText("", currentTab.getUrl());
            clipboard.setPrimaryClip(clip);
            Snackbar.make(getView(), StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG)
                    .show();
            break;
        }

        case R.id.mi_download_dir: {
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[] {});
            // Opens the file manager activity at the video download directory's absolute path.
            File dir = StoragePaths.getVideoDir();
            FileManagerActivity.start(getActivity(), dir.getAbsolutePath());
            break;
        }

        case R.id.mi_download_manager:
            DownloadManagerView manager = new DownloadManagerView();
            manager.show(getNavigator(), true);
            break;

        case R.id.mi_sponsored:
            SponsoredView sponsored = new SponsoredView();
            sponsored.show(getNavigator(), true);
            break;

        case R.id.mi_update:
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[] {});
            StoreLauncher.tryOpenInStore(getContext(), getContext().getPackageName());
            break;
        }
        return true;
    }

    /**
     * Runs on the io scheduler and reads the tab's title and favicon at that moment, which may
     * differ from when the item was tapped.
     */
    private void saveBookmark(String url, WebTab tab) {
        AppDatabase.getInstance(getContext()).getBookmarkDao().insert(new BookmarkEntity(tab.getPageTitle(), url, tab.getFavicon()));
    }

    private static void logUrlHost(HttpUrl httpUrl) {
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""),
                httpUrl.host());
    }

    /** 网络加速状态发生变化 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkAccelerationEnabled(AccelerationStateEvent event) {
        // 根据加速工具的使用状态，更新闪电图标
        toolbar.getMenu().findItem(R.id.mi_accelerate_network).setIcon(event.enabled ? R.drawable.ic_lightning : R.drawable.ic_lightning_disabled);
        // Only when acceleration turns off and the free quota is used up is a rewarded ad offered;
        // accepting runs showRewardedAdDialog and declining only logs.
        if (!event.enabled && VpnManager.getInstance().isOverLimit()) {
            DialogHelper.showDialog(getContext(), getString(R.string.network_acceleration),
                    getString(R.string.run_out_of_free_data),
                    this::showRewardedAdDialog,
                    BrowserView::logCancelAdDialog);
        }
    }

    private void showRewardedAdDialog(DialogInterface dialog, int which) {
        RewardedAdManager rewardedAdManager = RewardedAdManager.getInstance();
        // A new listener per offer, so the rewarded flag starts false each time and records
        // whether onRewarded fired before the ad closed.
        rewardedAdManager.setListener(new RewardedAdManager.NoOpRewardedAdListener() {
            private boolean rewarded;

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {

                // A completed ad logs, calls addPlanQuota and offers to open acceleration control;
                // a closed but unfinished ad shows a notice instead.
                if (rewarded) {
                    AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    VpnManager.getInstance().addPlanQuota(0);
                    DialogHelper.showDialog(getContext(),
                            getString(R.string.bonus), getString(R.string.bonus_rewarded),
                            this::showAccelerationControl,
                            this::ignoreDialog);
                } else {
                    AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    DialogHelper.showDialog(getContext(),
                            getString(R.string.bonus), getString(R.string.not_finish_ad_video),
                            this::cancelDialog, this::dismissDialog);
                }
            }
            private void showAccelerationControl(DialogInterface dialog, int which) {
                dialog.cancel();
                // 打开网络加速控制界面，已在最上层时不重复打开
                if (!(getViewStack().top() instanceof NetworkAccelerationControlView)) {
                    new NetworkAccelerationControlView().show(getNavigator(), true);
                }
            }

            private void cancelDialog(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            private void dismissDialog(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            private void ignoreDialog(DialogInterface dialog, int which) {

            }
        });
        // The listener is installed before showAd so this showing's callbacks reach it; the offer
        // dialog is cancelled right after the ad starts.
        rewardedAdManager.showAd();
        dialog.cancel();

        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    private static void logCancelAdDialog(DialogInterface dialog, int which) {
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    /** 获得当前搜索引擎图标的资源值 */
    private int getSearchIconRes() {
        // Icon of the engine currently stored by the view model, used on the search box's left
        // side.
        return getViewModel().getEntry(getContext()).getIconRes();
    }

    /**
     * Disabled buttons get a light grey 0xFFDDDDDD SRC_ATOP tint and enabled ones have the filter
     * cleared; this runs on setup, on every tab switch and on each history update.
     */
    private void updateNavButtons() {
        WebTab currentTab = getViewModel().getCurrentTab();
        if (currentTab == null) {
            backButton.setEnabled(false);
            backButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
            forwardButton.setEnabled(false);
            forwardButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (currentTab.getWebView().canGoBack()) {
                backButton.setEnabled(true);
                backButton.clearColorFilter();
            } else {
                backButton.setEnabled(false);
                backButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
            }
            if (currentTab.getWebView().canGoForward()) {
                forwardButton.setEnabled(true);
                forwardButton.clearColorFilter();
            } else {
                forwardButton.setEnabled(false);
                forwardButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private void openDownloadManager() {
        DownloadManagerView manager = new DownloadManagerView();
        manager.show(getNavigator(), true);
    }

    private void updateDownloadProgress(DownloadSummary session) {
        // Shows downloads not yet finished, for example 5 total and 3 finished gives 2.
        toolbarBadge.setBadgeNumber(session.totalCount - session.finishedCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only BookmarkView's OK result; data is then expected to carry the URL under
        // EXTRA_URL.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String url = data.getStringExtra(EXTRA_URL);
            openUrl(url);
        }
    }

    /** 在当前WebTab或新WebTab中打开输入的网址或搜索关键字 */
    private void performSearch(String query) {
        // Empty input is ignored; whitespace-only input passes this check and is trimmed just
        // before normalizing. The logged query is cut to 100 characters.
        if (query.isEmpty()) {
            return;
        }

        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), LogUtil.truncate(query, 100));

        // One fixed query opens the accelerated domain list instead of loading anything.
        if (query.equals(StringDecoder.decode(new byte[]{}, ""))) {
            new AcceleratedDomainListView().show(getNavigator(), true);
            return;
        }
        // The engine's search URL plus a fixed suffix is the template normalizeUrl uses when the
        // trimmed query is not itself a URL.
        String engineName = getViewModel().getEntry(getContext()).getSearchUrl();
        String suffixAfterSearch = engineName + StringDecoder.decode(new byte[]{}, "");
        WebTab currentTab = getViewModel().getCurrentTab();
        String url = UrlUtils.normalizeUrl(query.trim(), true, suffixAfterSearch);
        // The current tab stops its load before taking the new URL; with no tab a new one is
        // opened, and a null return is tolerated.
        if (currentTab != null) {
            currentTab.getWebView().stopLoading();
            currentTab.changeUrl(url);
            currentTab.getWebView().requestFocus();
        } else {
            currentTab = getViewModel().getTabManager().openTab(getActivity(), url);
            if (currentTab != null) {
                currentTab.getWebView().requestFocus();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible overlay is closed first, and the tab's tag is cleared without saving the
        // preference, so the overlay is not marked as seen.
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            WebTab currentTab = getViewModel().getCurrentTab();
            if (currentTab != null) {
                currentTab.setTag(null);
            }
            overlayView.setVisibility(View.GONE);
            return true;
        }
        // With a tab, back first returns focus from the box to the page, then exits fullscreen
        // video.
        WebTab currentTab = getViewModel().getCurrentTab();
        if (currentTab != null) {
            if (searchView.hasFocus()) {
                currentTab.getWebView().requestFocus();
                return true;
            }
            if (customView != null) {
                webClient.onHideCustomView();
                return true;
            }
        } else if (tabController != null) {
            // On the home screen the current page may consume back, and a non-first page returns
            // to page 0 before anything else.
            if (tabController.getCurrentFragment().onBackPressed()) {
                return true;
            }
            if (tabController.getCurrentPosition() != 0) {
                tabController.selectPage(0, true);
                return true;
            }
        }
        // Tab-level history comes next, and only then does the base class handle back.
        if (getViewModel().getTabManager().canGoBack()) {
            getViewModel().getTabManager().goBack();
            return true;
        }
        return super.onBackPressed();
    }

    private void attachTabCallbacks(WebTab tab) {
        // Each new tab's downloads are routed with the tab itself, so the file record can note the
        // page URL.
        tab.setDownloadListener((url, userAgent, mimeType, contentDisposition, contentLength) -> {
            onDownloadRequested(tab, url, userAgent, mimeType, contentDisposition, contentLength);
        });
    }

    private void onDownloadRequested(WebTab tab, String url, String userAgent, String mimeType, String contentDisposition, long contentLength) {
        // Blocked URLs and URLs where extractFileName finds no name are ignored; for the rest the
        // shown name comes from DialogHelper using the MIME type and Content-Disposition.
        if (BlockedPatterns.containsBlockedPattern(url)) {
            return;
        }
        String fileName = extractFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        fileName = DialogHelper.getFileName(url, mimeType, contentDisposition);

        // The download description, including the referring page URL, is passed serialized in the
        // dialog's arguments.
        FileInfo tag = new FileInfo(url, fileName, contentLength, StringDecoder.decode(new byte[]{}, ""), tab.getUrl());
        Bundle argument = new Bundle();
        argument.putSerializable(StringDecoder.decode(new byte[]{}, ""), tag);
        FileInfoView fileInfo = new FileInfoView();
        fileInfo.setArguments(argument);
        fileInfo.show(getNavigator(), true);
        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[0]);
    }

    /**
     * Cuts the path at the last occurrence of two markers in turn (only when found past position
     * 0), then keeps the text after the last occurrence of a third. If that text matches a pattern
     * or contains a substring, the part after a fourth marker is returned; otherwise, or for null
     * or empty input, the result is "".
     */
    public static String extractFileName( String path) {
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(StringDecoder.decode(new byte[]{}, ""));
            if (index > 0) path = path.substring(0, index);
            index = path.lastIndexOf(StringDecoder.decode(new byte[]{}, ""));
            if (index > 0) path = path.substring(0, index);
            index = path.lastIndexOf(StringDecoder.decode(new byte[]{}, ""));
            if (index >= 0) path = path.substring(index + 1);
            if (!path.isEmpty()) {
                if (Pattern.matches(StringDecoder.decode(new byte[]{}, ""), path) || path.contains(StringDecoder.decode(new byte[]{}, ""))) {
                    int fileStart = path.lastIndexOf(StringDecoder.decode(new byte[]{}, ""));
                    if (fileStart >= 0) {
                        return path.substring(fileStart + 1);
                    }
                }
            }
        }
        return "";
    }

    private void showProgressDialog() {
        // Inflated with no parent because the dialog supplies the window; the wait button just
        // dismisses, leaving analysis running.
        View view = getLayoutInflater().inflate(R.layout.layout_progress_bar, null, false);
        progressDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        progressDialog.show();
        view.findViewById(R.id.btn_i_will_wait).setOnClickListener(this::onProgressCancelClick);

        AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[] {});
    }

    private void onProgressCancelClick(View v) {
        dismissProgressDialog();
    }

    /**
     * Returns true only if a dialog was open, and clears the field so a second call returns false.
     */
    private boolean dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            return true;
        }
        return false;
    }

    private void showVideoInfo() {
        // Downloads started from the upcoming dialogs begin automatically.
        DownloadManager.getInstance().setAutoStart(true);
        WebTab currentTab = getViewModel().getCurrentTab();
        // Requires a current tab; the button that leads here is only shown when a tab is loaded.
        ExtractionResult[] result = currentTab.getItems();
        // 当前WebTab还没有视频列表时，必要时重新加载并显示分析进度
        if (result == null || result.length == 0) {
            // With no results the page is reloaded only if it failed or finished, not while it is
            // loading, and the progress dialog is shown either way until updateDownloadState or
            // onError closes it.
            if (currentTab.isFailed() || currentTab.isLoaded()) {
                loadUrlInCurrentTab(currentTab.getUrl());
            }
            showProgressDialog();
        } else {
            Bundle bundle = new Bundle();
            // A single non-playlist result opens the detail view; several results or a playlist
            // open the list view with the whole array.
            if (result.length == 1 && !result[0].isPlaylist) {
                bundle.putParcelable(StringDecoder.decode(new byte[]{}, ""), result[0]);
                VideoInfoView fragment = new VideoInfoView();
                fragment.setArguments(bundle);
                fragment.show(getNavigator(), true);
            } else {
                bundle.putParcelableArray(StringDecoder.decode(new byte[]{}, ""), result);
                VideoInfoListView fragment = new VideoInfoListView();
                fragment.setArguments(bundle);
                fragment.show(getNavigator(), true);
            }
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[] {});
        }
    }

    private void showOverlayIfNeeded(String tag) {
        // Each tag is a key in a private preferences file; once dismissed it is stored true and
        // its overlay never shows again.
        SharedPreferences sp = getContext().getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        if (!sp.getBoolean(tag, false)) {
            // The tag is kept on the tab so tab switches and back presses know an overlay belongs
            // to it.
            getViewModel().getCurrentTab().setTag(tag);
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                ViewStub stub = findView(R.id.layout_browser_overlay_stub);
                View root = stub.inflate();
                overlayView = root.findViewById(R.id.layout_browser_overlay);
                // The overlay consumes every touch so the page beneath cannot be used until it is
                // dismissed.
                overlayView.setOnTouchListener(BrowserView::consumeTouch);
                View button = overlayView.findViewById(R.id.btn_got_it);
                button.setOnClickListener(v -> onOverlayDismissClick(sp, v));
            }
        }
    }

    /**
     * Marks the tag of the tab current at click time as seen and clears it from the tab.
     */
    private void onOverlayDismissClick(SharedPreferences sp, View v) {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            WebTab currentTab = getViewModel().getCurrentTab();
            if (currentTab != null) {
                String tag = currentTab.getTag();
                if (tag != null) {
                    currentTab.setTag(null);
                    sp.edit().putBoolean(tag, true).apply();
                }
            }
        }
    }

    @Override
    public void onTabSwitched(WebTab oldSettings, WebTab newSettings) {
        // The old tab loses the shared listener so its callbacks stop changing this UI; a null old
        // tab means the home content was showing.
        if (oldSettings != null) {
            oldSettings.setListener(null);
            browserContainer.removeView(oldSettings.getView());
        } else {
            browserContainer.removeView(contentView);
        }
        if (newSettings != null) {
            browserContainer.addView(newSettings.getView(), 0);
            setUrlText(newSettings.getUrl());
            searchView.clearFocus();
            updateSearchIcon(newSettings.isLoadingInProgress());
            newSettings.getWebView().requestFocus();
            newSettings.setListener(webClient);
            // Load states 0 and 2 hide the button and zero its badge; any other state shows it and
            // refreshes it from the tab's items without animation.
            int loadState = newSettings.getLoadState();
            if (loadState == 0 || loadState == 2) {
                loadVideoFab.setVisibility(View.GONE);
                fabBadge.setBadgeNumber(0);
            } else {
                loadVideoFab.setVisibility(View.VISIBLE);
                updateDownloadState(newSettings.getItems(), false);
            }
            toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(true);
            toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(true);

            // A pending tag shows its overlay; otherwise a visible overlay left from another tab
            // is hidden.
            String tag = newSettings.getTag();
            if (tag != null) {
                showOverlayIfNeeded(tag);
            } else if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
            }
        } else {
            toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(false);
            toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(false);
            if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
            }
        }
        // Back/forward state follows the new tab, or turns disabled when home is shown.
        updateNavButtons();
    }

    @Override
    public void onTabRemoved(WebTab tab) {
        // 没有WebTab时显示首页
        if (getViewModel().getTabManager().getTabs().isEmpty()) {
            showHomeContent();
        }
    }

    @Override
    public void onTabAdded(WebTab tab) {
        // 推入新的WebTab时展开AppBarLayout
        appBarLayout.setExpanded(true);
        // 设置下载监听器
        attachTabCallbacks(tab);
        // The download listener is attached before the load starts, so a download right at load is
        // still caught.
        tab.reloadUrl();
    }

    private void setUrlText(String url) {
        // Text shown in the box is passed through TextFormatter first; null is passed when
        // returning home.
        CharSequence charSequence = TextFormatter.stripValue(getContext(), url);
        searchView.setText(charSequence);
    }

    private void saveHistoryAsync(String url, String name, Bitmap favicon) {
        // Only non-empty URLs that HttpUrl parses are recorded; the insert runs on the io
        // scheduler and its result is not observed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (HttpUrl.parse(url) == null) {
            return;
        }
        Completable.fromAction(() -> insertHistory(url, name, favicon)).subscribeOn(Schedulers.io()).subscribe();
    }

    private void insertHistory(String url, String name, Bitmap icon) {
        AppDatabase.getInstance(getContext()).getHistoryDao().insert(new HistoryEntity(name, url, icon));
    }

    private void loadUrlInCurrentTab(String url) {
        // Browsing data is cleared through the view model before each load made here.
        getViewModel().clearBrowsingData();
        getViewModel().getCurrentTab().load(url);
    }

    /**
     * Always true, so every touch on the overlay is consumed.
     */
    private static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    private class BrowserWebClient implements WebClientCallback {
        /**
         * Set on the first connection dialog and never reset here, so that dialog shows at most
         * once while this client exists.
         */
        private boolean errorDialogShown;
        /**
         * Match-parent params shared by the fullscreen container and the view it holds.
         */
        protected final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FullscreenContainer fullscreenContainer;
        private AlertDialog downloadDialog;

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, int errorCode, CharSequence description) {
            // Only connect and timeout errors offer acceleration, and not when the VPN is already
            // running.
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                if (errorDialogShown) {
                    return;
                }
                if (VpnManager.getInstance().isRunning()) {
                    return;
                }

                errorDialogShown = true;
                Context context = (Context)view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                                    .setTitle(StringDecoder.decode(new byte[]{}, ""))
                                                    .setMessage(StringDecoder.decode(new byte[]{}, ""))
                                                    .setCancelable(false)
                                                    .setPositiveButton(view.getResources().getString(R.string.absolutely_yes), this::onAcceptAccelerationClick)
                                                    .setNegativeButton(view.getResources().getString(R.string.no), this::ignoreDialog);
                builder.show();
            }
        }

        private void onAcceptAccelerationClick(DialogInterface dialog, int which) {
            new NetworkAccelerationControlView().show(getNavigator(), true);
        }

        private void ignoreDialog(DialogInterface dialog, int which) {

        }

        @Override
        public void onDownloadRequested(String source, String json, String url) {
            // A second request while the dialog is showing is dropped; the JSON is parsed with
            // Gson into an ExtractionResult, and confirming queues it with index 0.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                return;
            }
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), url);
            final ExtractionResult result = (ExtractionResult) new Gson().fromJson(json, new TypeToken<ExtractionResult>() {}.getType());
            downloadDialog = new AlertDialog.Builder(getContext())
                    .setPositiveButton(R.string.download, (DialogInterface.OnClickListener) (dialog, which) -> confirmDownload(result, dialog, which))
                    .setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) this::dismissDialog)
                    .setMessage(R.string.download_fb_video_tip)
                    .create();
            downloadDialog.show();
        }

        private void confirmDownload(ExtractionResult result, DialogInterface dialog, int which) {
            VideoDownloadQueue.getInstance().download(result, 0);
        }

        private void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        public void onError(String mimeType, Throwable t, boolean isHtml5) {
            // An extraction failure closes the analysis dialog and, while attached to an activity,
            // resets the button as if nothing was found.
            dismissProgressDialog();
            if (getActivity() != null) {
                updateDownloadState(null, false);
            }
        }

        @Override
        public void onResults(String mimeType, ExtractionResult[] result, boolean isHtml5) {
            // When detached only an analytics event is logged, with different arguments for HTML5
            // and other sources.
            if (getActivity() == null) {
                if (isHtml5) {
                    AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), LogUtil.summarize(mimeType));
                } else {
                    AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), LogUtil.summarize(mimeType));
                }
                return;
            }
            updateDownloadState(result, true);
        }

        @Override
        public void onExtractorFound(String mimeType, Extractor extractor, boolean isHtml5) {
            // A new extractor clears the badge; the button is hidden when the extractor needs
            // authentication and shown otherwise.
            fabBadge.setBadgeNumber(0);
            if (extractor.requiresAuth()) {
                loadVideoFab.setVisibility(View.GONE);
            } else {
                loadVideoFab.setVisibility(View.VISIBLE);
            }
            loadVideoFab.setBackgroundResource(R.drawable.ic_file_download_white_24dp);
        }

        @Override
        public void onProgressChanged(WebView webView, int percent) {
            // At 100 percent the right icon becomes refresh; below it stays delete for stopping.
            progressBar.setProgress(percent);
            if (percent == 100) {
                updateSearchIcon(false);
            } else {
                updateSearchIcon(true);
            }
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap icon) {
            // Favicon and title changes post a ListUpdatedEvent for subscribers that list pages.
            org.greenrobot.eventbus.EventBus.getDefault().post(new ListUpdatedEvent());
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ListUpdatedEvent());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Bundled asset responses take priority, ad-blocked URLs get an empty response, and
            // null lets WebView fetch normally.
            WebResourceResponse response = UrlUtils.loadAssetResponse(webView.getContext(), url);
            if (response != null) {
                return response;
            }
            if (AdBlockFilter.getInstance().shouldBlock(url)) {
                return AdBlockFilter.getInstance().getEmptyResponse();
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // URLs with a fixed prefix have it stripped and open in the current tab or a child of
            // it; true stops WebView loading the prefixed form.
            if (url.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                url = url.substring(StringDecoder.decode(new byte[]{}, "").length(), url.length());
                TabManager downloadRouter = getViewModel().getTabManager();
                if (downloadRouter.shouldReuseTab()) {
                    WebTab currentTab = getViewModel().getCurrentTab();
                    if (currentTab != null) {
                        currentTab.changeUrl(url);
                    }
                } else {
                    downloadRouter.openChildTab(getActivity(), url, getViewModel().getCurrentTab());
                }
                return true;
            }

            // 检查是否是外链
            if (LinkHandler.handleUrl(getActivity(), url)) {
                return true;
            }

            // 检查广告过滤规则
            if (AdBlockFilter.getInstance().shouldBlock(url)) {
                return true;
            }

            return false; // need to return false to let WebView load the URL by default
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
            // Returning false declines every new window request.
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return false;
        }

        @Override
        public void onIdentified(String s, boolean b) {

        }

        @Override
        public void onBlocked(boolean b) {

        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Orientation, toolbar and tab view are changed before the check, so a second request
            // while fullscreen is refused through its callback.
            UiUtils.setScreenOrientation(getActivity(), 0);
            toolbar.setVisibility(View.GONE);
            getViewModel().getCurrentTab().getView().setVisibility(View.GONE);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The video is placed over everything in the window's decor view inside a black,
            // touch-consuming container.
            FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
            fullscreenContainer = new FullscreenContainer(getContext());
            fullscreenContainer.addView(view, fullScreenParams);
            decorView.addView(fullscreenContainer, fullScreenParams);
            customView = view;

            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when not fullscreen; the callback is told only after the views are
            // removed, and the tab view returns last.
            if (customView == null) {
                return;
            }
            UiUtils.setScreenOrientation(getActivity(), 1);
            toolbar.setVisibility(View.VISIBLE);
            customView.setVisibility(View.GONE);
            FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
            fullscreenContainer.removeView(customView);
            decorView.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            getViewModel().getCurrentTab().getView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // Each new page expands the app bar, shows progress and resets the button to grey with
            // no badge until extraction reports.
            appBarLayout.setExpanded(true);
            progressBar.setVisibility(View.VISIBLE);
            setUrlText(s);
            loadVideoFab.setVisibility(View.GONE);
            loadVideoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
            loadVideoFab.setBackgroundTintList(getResources().getColorStateList(R.color.color_9c9c9c));
            fabBadge.setBadgeNumber(0);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Hides progress, saves the current tab to history and refreshes the button without
            // animation.
            progressBar.setVisibility(View.GONE);

            WebTab currentTab = getViewModel().getCurrentTab();
            if (currentTab != null) {
                saveHistoryAsync(currentTab.getUrl(), currentTab.getPageTitle(), currentTab.getFavicon());
                updateDownloadState(currentTab.getItems(), false);
            }
        }

        @Override
        public void onHistoryUpdated(WebView webView, String url, boolean isReload) {
            setUrlText(url);
            updateNavButtons();
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[0]);
            WebTab currentTab = getViewModel().getCurrentTab();
            // A new entry, or a reload of a tab without items, loads the URL again in the current
            // tab after clearing browsing data.
            if (!isReload || currentTab.getItems() == null) {
                loadUrlInCurrentTab(url);
            }
            // 为当前页面注入对应的脚本
            String script = getViewModel().getScriptForUrl(url);
            // Any script the view model maps to this URL is wrapped between two fixed strings
            // before the tab evaluates it.
            if (script != null) {
                String wrappedScript = StringDecoder.decode(new byte[]{}, "") + script + StringDecoder.decode(new byte[]{}, "");
                getViewModel().getCurrentTab().evaluateScript(wrappedScript);
            }
        }
    }

    /**
     * Black full-window holder for fullscreen web video; onTouchEvent returns true so touches the
     * video leaves unhandled stop here.
     */
    static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}

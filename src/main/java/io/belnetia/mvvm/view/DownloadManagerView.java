/*
 * Shows download tasks in a list and lets the user pause, resume or open each one, delete several
 * at once in a selection mode, and act on one entry through a popup menu. onViewCreated sets
 * things up in order: the hidden toolbar delete icon, the toolbar menu, the popup menu, view-model
 * event subscriptions, the RecyclerView binding and the banner ad. Row views carry their
 * DownloadEntry as a tag, so listeners attached once in bindActions read the current entry on each
 * click. Two fields are shared state. selectionMode changes how rows render, the toolbar title and
 * the back key. selectedItem is set when a row's more icon is tapped and is read by every popup
 * action and its confirm dialog.
 */
package io.belnetia.mvvm.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.uc.android.lib.easyfragment.FragmentLifecycleListener;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;
import cn.uc.library.easydownload.util.DownloadUtils;

import com.StringDecoder;
import com.file.manager.activities.FileManagerActivity;
import com.file.manager.util.FileUtils;
import com.google.android.gms.ads.AdView;

import io.reactivex.disposables.Disposable;
import io.belnetia.R;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.analytics.VideoDownloadQueue;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.ui.ToolbarIcon;
import io.belnetia.common.util.AdLoader;
import io.belnetia.common.util.FileOpener;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.DownloadManagerViewModel;
import io.belnetia.pojo.DownloadEntry;

import java.io.File;

@FragmentLayout(
        layout = R.layout.layout_recycler_ad_view,
        container = R.id.easyfragment_layout_content_container
)
public class DownloadManagerView extends BaseView<DownloadManagerViewModel>
    implements View.OnClickListener {

  // ====================================================================
  // Constants
  // ====================================================================

  private static final String emptyText = StringDecoder.decode(new byte[]{}, "");

  // ====================================================================
  // Fields
  // ====================================================================

  @InjectView(id = R.id.rv_list)
  private RecyclerView recyclerView;

  /**
   * Asks to delete the selected tasks. It is created hidden in showContentNow and is shown only
   * while selectionMode is true.
   */
  private ToolbarIcon deleteButton;
  /**
   * When true, rows show a checkbox in place of the icon, taps toggle selection instead of opening
   * the file, and back leaves this mode instead of leaving the view.
   */
  private boolean selectionMode;
  /**
   * Entry whose more icon was tapped last. Popup actions and their dialog callbacks all work on
   * it, and onClick does nothing while it is null.
   */
  private DownloadEntry selectedItem;
  View openView;
  View shareView;
  private View deleteView;
  private View copyView;

  /**
   * One popup shared by all rows. It is built once in setupPopupMenu and placed next to the tapped
   * icon in onRetryClick.
   */
  private PopupWindow menuPopup;

  // ====================================================================
  // Fragment LifeCycle Functions
  // ====================================================================

  @Override
  public void onViewCreated() {
    super.onViewCreated();

    setToolbarTitle(emptyText);

    // showContentNow must run before anything can call setSelectionMode, which dereferences
    // deleteButton.
    showLoading();
    showContentNow();

    setupMenu();

    setNavigationIcon(
        R.drawable.ic_arrow_back_white_24dp,
        this::enterSelectionMode);

    // The popup and its row views are built before the list is bound, because onMoreClick uses
    // deleteView directly.
    setupPopupMenu();

    // Load data
    scheduleLoad(
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""));

    // Rows are keyed by task id. bindActions attaches listeners to a row view and bindItem fills
    // it with an entry's data.
    RecyclerViewBinding binding = new RecyclerViewBinding.Builder()
        .setRecyclerView(recyclerView)
        .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
        .setItemDecoration(new DividerItemDecoration(
            getContext(),
            DividerItemDecoration.VERTICAL))
        .setKeyProvider(DownloadManagerView::getItemKey)
        .setItemClickListener(this::onItemClick)
        .setItemLongClickListener(this::onItemLongClick)
        .addItemType(
            R.layout.layout_download_task_item,
            this::bindActions,
            this::bindItem)
        .build();

    // The binding receives the list under one key. The observer only switches the screen from
    // loading to content; it ignores the value it gets.
    bindValue(StringDecoder.decode(new byte[]{}, ""), binding);
    observeValue(StringDecoder.decode(new byte[]{}, ""), this::onDataChanged);

    ensureToolbar();
  }

  private void enterSelectionMode(View v) {
    // The navigation arrow closes the view through close(true) and does not change selectionMode.
    close(true);
  }

  // ====================================================================
  // Data Binding Functions
  // ====================================================================

  private static String getItemKey(DownloadEntry entry) {
    // The task id is the row key handed to the binding.
    return entry.taskInfo.id;
  }

  private void onItemClick(View v, DownloadEntry data, int position) {
    this.onTaskClick(data);
  }

  private boolean onItemLongClick(View v, DownloadEntry data, int position) {
    // A long press enters selection mode and toggles the pressed row. Returning true consumes the
    // event.
    return handleTaskSelect(data);
  }

  private void bindActions(RecyclerView rv, RecyclerViewBinding.ItemViewFinder finder) {
    // These listeners are attached per row view, not per entry. They take the entry from the view
    // tag that bindItem refreshes, so they stay correct when views are recycled.
    finder.findView(R.id.iv_more).setOnClickListener(createMoreClickListener());
    finder.findView(R.id.btn_action).setOnClickListener(createActionClickListener());
  }

  private void bindItem(
      RecyclerView rv,
      RecyclerViewBinding.DataViewFinder finder,
      DownloadEntry data,
      int pos) {

    finder.bindData(R.id.tv_title, data.taskInfo.title);
    finder.bindData(R.id.iv_icon, data.taskInfo.icon);

    // progress starts from data.speed and feeds both the percent text and the bar. The last branch
    // below forces it to 1 so the bar is drawn full.
    double progress = data.speed;
    ((ImageView) finder.findView(R.id.iv_more)).setTag(data);
    ImageView actionView = ((ImageView) finder.findView(R.id.btn_action));
    actionView.setTag(data);

    // The default status text is source turned into a string. It survives only in the status-2 or
    // downloading branch; every other branch replaces it.
    String status = data.source + "";

    // In selection mode the icon becomes INVISIBLE, so it keeps its space while the checkbox shows
    // the entry's finished flag. Outside the mode the checkbox is GONE.
    if (selectionMode) {
      finder.findView(R.id.cb_download_task_item).setVisibility(View.VISIBLE);
      finder.findView(R.id.iv_icon).setVisibility(View.INVISIBLE);
      finder.bindData(R.id.cb_download_task_item, data.finished);
    } else {
      finder.findView(R.id.iv_icon).setVisibility(View.VISIBLE);
      finder.findView(R.id.cb_download_task_item).setVisibility(View.GONE);
    }

    // The icons follow onActionClick. Status 0 shows play and resumes there, status 1 or 2 shows
    // pause and pauses there, and any other status shows a folder and opens the parent folder
    // there. A task the queue reports as downloading also gets the pause icon.
    if (data.taskInfo.status == 2
        || VideoDownloadQueue.getInstance().isDownloading(data.taskInfo.id)) {

      actionView.setImageResource(R.drawable.ic_pause_black_24dp);

    } else if (data.taskInfo.status == 1) {

      status = StringDecoder.decode(new byte[]{}, "");

      actionView.setImageResource(R.drawable.ic_pause_black_24dp);

    } else if (data.taskInfo.status == 0) {

      // Only status 0 shows a percentage built from progress.
      status = "" + DownloadUtils.formatPercent(progress);

      actionView.setImageResource(R.drawable.ic_play_arrow_black_24dp);

    } else {

      progress = 1;
      status = StringDecoder.decode(new byte[]{}, "");

      actionView.setImageResource(R.drawable.ic_folder_open_black_24dp);

    }

    ProgressBar bar = (ProgressBar) finder.findView(R.id.pb_download_progress);

    // The two branches scale progress differently. With range support, a progress of 0.5 gives a
    // secondary progress of 50 and a primary progress of 40; without it, the bar gets 50.
    if (data.supportsRange) {
      bar.setSecondaryProgress((int) (progress * 100));
      bar.setProgress((int) (progress * 80));
    } else {
      bar.setProgress((int) (progress * 100));
    }

    // The second line is status, md5, name and path, separated by two spaces. An empty name or
    // path is skipped but its separator stays, so a name "clip.mp4" with no path ends in two
    // trailing spaces.
    StringBuilder builder = new StringBuilder();
    builder.append(data.md5 + "  ");

    if (!TextUtils.isEmpty(data.name)) {
      builder.append(data.name);
    }

    builder.append("  ");

    if (!TextUtils.isEmpty(data.path)) {
      builder.append(data.path);
    }

    finder.bindData(
        R.id.tv_title2,
        status + "  " + builder.toString());
  }

  /**
   * data is ignored; any change just reveals the content.
   */
  private void onDataChanged(Object data) {
    showContent();
  }

  // ====================================================================
  // View Setup
  // ====================================================================

  private void ensureToolbar() {

    // The ad view is captured by the listener below, which forwards the fragment's resume, pause
    // and destroy calls to it so the ad follows the fragment's lifecycle.
    AdView adView = findView(R.id.ad_view);
    AdLoader.loadAd(adView);

    addLifecycleListener(new FragmentLifecycleListener() {
      @Override
      public void onResume() {
        super.onResume();
        adView.resume();
      }

      @Override
      public void onPause() {
        super.onPause();
        adView.pause();
      }

      @Override
      public void onDestroy() {
        super.onDestroy();
        adView.destroy();
      }
    });

  }

  private void showContentNow() {

    // The icon is added to the toolbar but hidden; setSelectionMode alone toggles it.
    deleteButton = new ToolbarIcon(
        getToolbar(),
        R.drawable.ic_delete_white_24dp,
        true,
        this::confirmDeleteAll);

    deleteButton.setIconVisibility(View.GONE);
  }

  private void confirmDeleteAll(View v) {

    // With nothing selected, only a short toast appears. Otherwise a confirm dialog leads to
    // onDeleteAllConfirmed.
    if (getViewModel().getSelectedCount() == 0) {
      Toast.makeText(
          getContext(),
          StringDecoder.decode(new byte[]{}, ""),
          Toast.LENGTH_SHORT)
          .show();
    } else {
      new AlertDialog
          .Builder(getActivity())
          .setTitle(StringDecoder.decode(new byte[]{}, ""))
          .setMessage(StringDecoder.decode(new byte[]{}, ""))
          .setPositiveButton(
              StringDecoder.decode(new byte[]{}, ""),
              this::onDeleteAllConfirmed)
          .setNegativeButton(
              StringDecoder.decode(new byte[]{}, ""),
              DownloadManagerView::onDeleteAllCancel)
          .create()
          .show();
    }
  }

  private void onDeleteAllConfirmed(DialogInterface dialog, int which) {

    // The selected tasks are cancelled first. Leaving selection mode then hides the icon and
    // rebinds the rows.
    getViewModel().cancelSelected();
    setSelectionMode(false);

    dialog.cancel();
  }

  private static void onDeleteAllCancel(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;

    deleteButton.setIconVisibility(selectionMode
        ? View.VISIBLE
        : View.GONE);
    // Rebinding every row is what applies bindItem's checkbox and icon swap to rows already on
    // screen.
    recyclerView.getAdapter().notifyDataSetChanged();

    // In selection mode the title is the selected count followed by a decoded suffix; otherwise it
    // reverts to emptyText.
    setToolbarTitle(selectionMode
        ? (getViewModel().getSelectedCount()
        + StringDecoder.decode(new byte[]{}, ""))

        : emptyText);
  }

  private void setupMenu() {
    setToolbarMenu(
        R.menu.menu_download_action,
        this::onMenuItemSelected);
  }

  private boolean onMenuItemSelected(MenuItem item) {

    // Returns true only for delete-all with no tasks. When the dialog is shown, or for any other
    // item, the method returns false.
    if (item.getItemId() == R.id.mi_delete_all) {

      if (getViewModel().getTaskCount() <= 0) {
        return true;
      }

      new AlertDialog
          .Builder(getActivity())
          .setTitle(StringDecoder.decode(new byte[]{}, ""))
          .setMessage(StringDecoder.decode(new byte[]{}, ""))
          .setPositiveButton(
              StringDecoder.decode(new byte[]{}, ""),
              this::onClearAllConfirmed)
          .setNegativeButton(
              StringDecoder.decode(new byte[]{}, ""),
              DownloadManagerView::onClearAllCancel)
          .create()
          .show();

    }

    return false;
  }

  private void onClearAllConfirmed(DialogInterface dialog, int which) {
    // Cancels every task, selected or not, and does not touch selectionMode.
    getViewModel().cancelAll();
    dialog.cancel();
  }

  private static void onClearAllCancel(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  // ====================================================================
  // Event Handling
  // ====================================================================

  private boolean handleTaskSelect(DownloadEntry data) {

    // The first long press switches the mode on. Later long presses go straight to the toggle.
    if (!selectionMode) {
      setSelectionMode(true);
    }

    // Runs the selection branch of onTaskClick, which toggles the row and updates the count in the
    // title.
    onTaskClick(data);

    return true;
  }

  private void onTaskClick(DownloadEntry data) {

    // Within selection mode a tap only toggles and retitles; it never opens a file.
    if (selectionMode) {

      getViewModel().toggleSelection(data);

      setToolbarTitle(getViewModel().getSelectedCount()
          + StringDecoder.decode(new byte[]{}, ""));

    } else {

      AnalyticsLogger.logEvent(
          StringDecoder.decode(new byte[]{}, ""),
          new String[0]);

      String filePath = data.taskInfo.filePath;
      // If the path is empty or the file is no longer on disk, a toast is shown and nothing is
      // opened.
      if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
        Toast.makeText(
            getContext(),
            StringDecoder.decode(new byte[]{},
            ""),
            Toast.LENGTH_LONG).show();
        return;
      }

      final File file = new File(filePath);
      String mimeType = FileUtils.getMimeType(file);

      // If the MIME type contains a decoded substring, the file plays in an in-app VideoView that
      // receives the path under a decoded key. Otherwise FileUtils.openFile gets the MIME type,
      // which may be empty.
      if (!TextUtils.isEmpty(mimeType)
          && mimeType.contains(StringDecoder.decode(new byte[]{}, ""))) {

        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, ""), filePath);

        VideoView videoView = new VideoView();
        videoView.setArguments(args);

        videoView.show(getNavigator(), false);

      } else {

        FileUtils.openFile(getContext(), mimeType, file);

      }
    }
  }

  private void scheduleLoad(String... taskIds) {
    // Each key is observed through the view model. The subscription goes to addDisposable with
    // Disposable::dispose as the action that releases it.
    for (String taskId : taskIds) {
      addDisposable(
          10,
          getViewModel().observeEvent(taskId),
          Disposable::dispose);
    }
  }

  // ====================================================================
  // View HandleBack Implementation
  // ====================================================================

  @Override
  public boolean onBackPressed() {

    // In selection mode, back only leaves the mode and clears the selection, and returns true so
    // the view stays open.
    if (selectionMode) {
      setSelectionMode(false);
      getViewModel().clearSelection();
      return true;
    }

    return super.onBackPressed();
  }


  // ====================================================================
  // Popup Menu Functions
  // ====================================================================

  private void setupPopupMenu() {

    ViewGroup menuView = (ViewGroup)
        LayoutInflater.from(getContext())
            .inflate(R.layout.download_menu_layout, null);

    // Passing 0 for both sizes measures with unspecified specs, giving the content's natural
    // width. Each child then takes that width, so all rows are as wide as the widest one.
    menuView.measure(0, 0);

    for (int i = 0; i < menuView.getChildCount(); i++) {
      ViewGroup.LayoutParams params = menuView.getChildAt(i).getLayoutParams();
      params.width = menuView.getMeasuredWidth();
    }

    // Creating the popup as focusable lets its content receive key events, which onMenuKey relies
    // on.
    menuPopup = new PopupWindow(
        menuView,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true);
    menuPopup.setTouchable(true);
    menuPopup.setOutsideTouchable(true);
    // A BitmapDrawable with a null bitmap gives the window a background that draws nothing.
    menuPopup.setBackgroundDrawable(
        new BitmapDrawable(
            getResources(),
            (Bitmap) null));

    // The content view must be focusable in touch mode, or the key listener would not get the menu
    // key while the popup is up.
    menuPopup.getContentView().setFocusableInTouchMode(true);
    menuPopup.getContentView().setFocusable(true);
    menuPopup.getContentView().setOnKeyListener(this::onMenuKey);

    // Popup menu items
    openView = menuView.findViewById(R.id.ll_open);
    shareView = menuView.findViewById(R.id.ll_share);
    deleteView = menuView.findViewById(R.id.ll_delete);
    copyView = menuView.findViewById(R.id.ll_copy);

    // All four rows route to onClick, which tells them apart by view id.
    shareView.setOnClickListener(this);
    openView.setOnClickListener(this);
    deleteView.setOnClickListener(this);
    copyView.setOnClickListener(this);
  }

  private boolean onMenuKey(View v, int keyCode, KeyEvent event) {

    // 让分享PopupWindow响应菜单键
    if (keyCode == KeyEvent.KEYCODE_MENU
        && event.getRepeatCount() == 0
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      // Only the first down event of a menu key press closes the popup. Repeats and up events fall
      // through and return false.
      hidePopupMenu();
      return true;
    }

    return false;
  }

  private void hidePopupMenu() {
    // Does nothing when the popup was never built or is already hidden.
    if (menuPopup != null && menuPopup.isShowing()) {
      menuPopup.dismiss();
    }
  }

  private View.OnClickListener createMoreClickListener() {
    return this::onMoreClick;
  }

  private void onMoreClick(View v) {
    // The tag was set in bindItem, so this is the entry of the row whose icon was tapped.
    selectedItem = (DownloadEntry) v.getTag();

    // The popup offers single-entry delete only outside selection mode.
    if (selectionMode) {
      deleteView.setVisibility(View.GONE);
    } else {
      deleteView.setVisibility(View.VISIBLE);
    }

    // Despite its name, onRetryClick is what positions and shows the popup next to v.
    onRetryClick(v);
  }

  @Override
  public void onClick(View v) {

    // Returning here skips hidePopupMenu, so the popup stays open.
    if (selectedItem == null) {
      return;
    }

    switch (v.getId()) {
      case R.id.ll_copy:

        AnalyticsLogger.logEvent(
            StringDecoder.decode(new byte[]{}, ""),
            new String[0]);

        // The dialog shows the file path, and confirming it copies the path in
        // onCopyLinkConfirmed.
        new AlertDialog
            .Builder(getActivity())
            .setTitle(StringDecoder.decode(new byte[]{}, ""))
            .setMessage("" + selectedItem.taskInfo.filePath)
            .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), this::onCopyLinkConfirmed)
            .setNegativeButton(
                StringDecoder.decode(new byte[]{}, ""),
                DownloadManagerView::onCopyLinkCancel)
            .create()
            .show();

        break;

      case R.id.ll_delete:

        AnalyticsLogger.logEvent(
            StringDecoder.decode(new byte[]{},
            ""),
            new String[0]);

        new AlertDialog
            .Builder(getActivity())
            .setTitle(StringDecoder.decode(new byte[]{}, ""))
            .setMessage(StringDecoder.decode(new byte[]{}, ""))
            .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), this::onDeleteSelectedConfirmed)
            .setNegativeButton(
                StringDecoder.decode(new byte[]{}, ""),
                DownloadManagerView::onDeleteSelectedCancel)
            .create()
            .show();

        break;

      case R.id.ll_open:

        AnalyticsLogger.logEvent(
            StringDecoder.decode(new byte[]{},
            ""),
            new String[0]);

        // The same existence check and the same video-or-external choice as onTaskClick.
        String filePath = selectedItem.taskInfo.filePath;
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
          Toast.makeText(
              getContext(),
              StringDecoder.decode(new byte[]{}, ""),
              Toast.LENGTH_LONG).show();
          break;
        }

        File file = new File(filePath);
        String mimeType = FileUtils.getMimeType(file);

        if (!TextUtils.isEmpty(mimeType)
            && mimeType.contains(StringDecoder.decode(new byte[]{}, ""))) {

          Bundle args = new Bundle();
          args.putString(StringDecoder.decode(new byte[]{}, ""), filePath);

          VideoView videoView = new VideoView();
          videoView.setArguments(args);

          videoView.show(getNavigator(), false);

        } else {
          FileUtils.openFile(getContext(), mimeType, file);
        }

        break;

      case R.id.ll_share:

        AnalyticsLogger.logEvent(
            StringDecoder.decode(new byte[]{}, ""),
            new String[0]);

        // Sharing hands the stored content type and path to FileOpener without checking that the
        // file exists.
        FileOpener.openFile(
            getContext(),
            selectedItem.taskInfo.contentType,
            selectedItem.taskInfo.filePath);

        break;
    }

    // Every id, including one not matched above, closes the popup after its action.
    hidePopupMenu();
  }

  private void onDeleteSelectedConfirmed(DialogInterface dialog, int which) {

    AnalyticsLogger.logEvent(
        StringDecoder.decode(new byte[]{}, ""),
        new String[0]);

    // cancelSelected acts on the whole selection, so the popup's entry is toggled into it first.
    // This runs only from the delete row, which is offered only outside selection mode.
    getViewModel().toggleSelection(selectedItem);
    getViewModel().cancelSelected();

    dialog.cancel();
  }

  private static void onDeleteSelectedCancel(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private void onRetryClick(View v) {

    AnalyticsLogger.logEvent(
        StringDecoder.decode(new byte[]{},
        ""),
        new String[0]);

    // The popup's height is estimated as four times the pop_height dimension. With a 50px
    // dimension, popHeight is 200.
    int popHeight = (int) (getResources().getDimension(R.dimen.pop_height) * 4);

    // The analytics event is logged even when there is no popup to show.
    if (menuPopup == null) {
      return;
    }

    menuPopup.setAnimationStyle(android.R.style.Animation_Dialog);

    int[] location = new int[2];
    v.getLocationOnScreen(location);

    int screenHeight = getScreenHeight(getContext());
    // If the popup would run past the bottom, it opens above the anchor. With popHeight 200, an
    // anchor at y 1800 on a 1920px screen gives 2000 > 1920, so the popup is shown at y 1600.
    // Otherwise it drops down below the anchor.
    if (location[1] + popHeight > screenHeight) {
      menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popHeight);
    } else {
      menuPopup.showAsDropDown(v, 0, 0);
    }
  }

  public static int getScreenHeight(Context context) {

    int height = 0;

    // The service name is decoded at run time. The method returns 0 when no WindowManager comes
    // back, which sends every anchor down the show-above branch in onRetryClick.
    WindowManager windowManager = (WindowManager)
        context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
    if (windowManager != null) {
      height = windowManager.getDefaultDisplay().getHeight();
    }

    return height;
  }

  private void onCopyLinkConfirmed(DialogInterface dialog, int which) {

    AnalyticsLogger.logEvent(
        StringDecoder.decode(new byte[]{}, ""),
        new String[0]);

    // The clip is plain text holding the entry's file path, with an empty label.
    ClipData clipData = ClipData.newPlainText(
        "",
        selectedItem.taskInfo.filePath);

    ClipboardManager clipboardManager = (ClipboardManager)
        getContext().getSystemService(StringDecoder.decode(new byte[]{}, ""));

    clipboardManager.setPrimaryClip(clipData);

    dialog.cancel();
  }

  private static void onCopyLinkCancel(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  @NonNull
  private View.OnClickListener createActionClickListener() {
    return this::onActionClick;
  }

  private void onActionClick(View v) {
    // The tag set in bindItem gives the entry of the row whose button was tapped.
    final DownloadEntry data = (DownloadEntry) v.getTag();

    // The choice depends only on status, and the matching icons are set in bindItem.
    if (data.taskInfo.status == 0) {

      getViewModel().resumeTask(data.taskInfo.id);
      showTaskStatus(
          data,
          StringDecoder.decode(new byte[]{}, ""));

    } else if (data.taskInfo.status == 2
        || data.taskInfo.status == 1) {

      getViewModel().pauseTask(data.taskInfo.id);
      showTaskStatus(
          data,
          StringDecoder.decode(new byte[]{}, ""));

    } else {
      // For any status other than 0, 1 or 2, the file manager opens on the folder that holds the
      // file, once the file is confirmed to exist.
      String filePath = data.taskInfo.filePath;
      AnalyticsLogger.logEvent(
          StringDecoder.decode(new byte[]{}, ""),
          new String[0]);

      if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
        Toast.makeText(
            getContext(),
            StringDecoder.decode(new byte[]{}, ""),
            Toast.LENGTH_SHORT).show();
        return;
      }

      final File file = new File(filePath);

      FileManagerActivity.start(getContext(), file.getParent());
    }
  }

  private void showTaskStatus(DownloadEntry data, String status) {
    // The percent is logged only while 0 < downloaded < total, which also keeps the division safe.
    // For example, 300 of 1200 bytes logs 25; otherwise a decoded value is logged instead.
    if (data.taskInfo.totalBytes > 0 && data.taskInfo.downloadedBytes < data.taskInfo.totalBytes) {
      AnalyticsLogger.logEvent(
          status,
          StringDecoder.decode(new byte[]{}, ""),
          data.taskInfo.downloadedBytes * 100 / data.taskInfo.totalBytes + "");
    } else {
      AnalyticsLogger.logEvent(status,
          StringDecoder.decode(new byte[]{}, ""),
          StringDecoder.decode(new byte[]{}, ""));
    }
  }

  // ====================================================================
  // View LifeCycle Functions
  // ====================================================================

  @Override
  public void onViewDestroyed() {
    super.onViewDestroyed();
    // The view model is released after the base class has handled destruction.
    getViewModel().release();
  }

}

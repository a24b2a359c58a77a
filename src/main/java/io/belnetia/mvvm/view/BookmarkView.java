/*
 * Shows the saved bookmarks in a RecyclerView fed from the view model, above a banner ad whose
 * lifecycle follows the fragment. A plain tap sends the bookmark's URL to the target fragment
 * through onActivityResult and closes the view. A long press enters edit mode, where taps go to
 * the view model's toggle and the title shows a count from the view model. The list binding and
 * the delete icon are built only once content is shown, and the inEditMode flag controls the row
 * checkboxes and back handling.
 */
package io.belnetia.mvvm.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.uc.android.lib.easyfragment.FragmentLifecycleListener;
import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;

import com.google.android.gms.ads.AdView;

import io.belnetia.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.ui.ToolbarIcon;
import io.belnetia.common.util.AdLoader;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.BookmarkModel;
import io.belnetia.pojo.Bookmark;

@FragmentLayout(layout = R.layout.layout_bookmark_drawer, container = R.id.easyfragment_layout_content_container)
public class BookmarkView extends BaseView<BookmarkModel> {

    /**
     * Intent extra key under which onItemClick returns the chosen URL; it is public so the
     * receiving fragment can read it with the same key.
     */
    public static final String EXTRA_URL = com.StringDecoder.decode(new byte[] {
    }, "");

    @BindView(id = R.id.rv_bookmark_list)
    private RecyclerView bookmarkList;

    /**
     * Read on each row bind and by selectBookmark, which ignores taps while this is false.
     */
    private boolean inEditMode;
    private ToolbarIcon deleteButton;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setNavigationIcon(R.drawable.ic_arrow_back_white_24dp, (View v) -> {
            this.onBackClicked(v);
        });

        setToolbarTitle(getString(R.string.bookmark));

        AdView adView = findView(R.id.ad_view);
        // AdView needs resume, pause and destroy forwarded from its host, so the listener below
        // ties those calls to this fragment's lifecycle.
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

    private void onBackClicked(final View v) {
        close(true);
    }

    @Override
    public void onContentShown() {
        super.onContentShown();
        // Creates the delete icon before the binding, so any setEditMode call reached from a long
        // press finds it.
        showContentNow();
        ensureToolbar();
    }

    /**
     * Builds the row binding, connects it by key to a view-model value, and then asks the view
     * model to load bookmarks with the context.
     */
    private void ensureToolbar() {
        RecyclerViewBinding bindings = new RecyclerViewBinding.Builder()
                .setRecyclerView(bookmarkList)
                .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
                .setKeyProvider((Bookmark bookmark) -> {
                    return describeBookmark(bookmark);
                })

                .addItemType(R.layout.bookmark_list_item, (RecyclerView v, RecyclerViewBinding.ItemViewFinder finder) -> {
                    onPreLayout(v, finder);
                }, (RecyclerView v, RecyclerViewBinding.DataViewFinder finder, Bookmark b,
                        int position) -> this.bindBookmarkItem(v, finder, b, position))
                .setItemClickListener((View v, Bookmark b, int position) -> {
                    this.onItemClick(v, b, position);
                })
                .setItemLongClickListener((View v, Bookmark b, int position) -> {
                    return this.onItemLongClick(v, b, position);
                })
                .build();

        bindValue(com.StringDecoder.decode(new byte[] {
        }, ""), bindings);

        getViewModel().loadBookmarks(getContext());
    }

    private static String describeBookmark(Bookmark b) {
        return String.valueOf(b.getId());
    }

    /**
     * The checkbox reflects the bookmark's own selected flag only in edit mode. Otherwise it is
     * hidden and reset to unchecked.
     */
    private void bindBookmarkItem(RecyclerView v, RecyclerViewBinding.DataViewFinder finder, Bookmark b, int position) {
        CheckBox currentBox = (CheckBox) finder.findView(R.id.cb_bookmark_item);
        if (inEditMode) {
            currentBox.setVisibility(View.VISIBLE);
            currentBox.setChecked(b.isSelected());
        } else {
            currentBox.setVisibility(View.GONE);
            currentBox.setChecked(false);
        }

        finder.bindData(R.id.tv_title, b.getTitle());
        finder.bindData(R.id.tv_url, b.getUrl());
        finder.bindData(R.id.img_favicon, b.getFavicon());
    }

    /**
     * In edit mode a tap only toggles selection. Otherwise the URL goes to the target fragment, if
     * one is set, with its request code and RESULT_OK, and the view closes either way.
     */
    private void onItemClick(View v, Bookmark b, int position) {
        if (inEditMode) {
            selectBookmark(b);
            return;
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_URL, b.getUrl());
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }

        close(false);
    }

    /**
     * Returns true so the long press is consumed and not treated as a tap.
     */
    private boolean onItemLongClick(View v, Bookmark b, int position) {
        return toggleSelection(b);
    }

    private void showContentNow() {
        deleteButton = new ToolbarIcon(getToolbar(), R.drawable.ic_delete_white_24dp, true, (v) -> {
            this.onRetryClick(v);
        });
        deleteButton.setIconVisibility(View.GONE);
    }

    /**
     * A count of 0 shows only a toast. Otherwise a confirmation dialog whose texts are all decoded
     * strings leads to confirmDelete.
     */
    private void onRetryClick(final View v) {
        if (getViewModel().getBookmarkCount() == 0) {
            Toast.makeText(getContext(), com.StringDecoder.decode(new byte[] {
            }, ""), Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(com.StringDecoder.decode(new byte[] {
        }, ""))
                .setMessage(com.StringDecoder.decode(new byte[] {
        }, ""))
                .setPositiveButton(com.StringDecoder.decode(new byte[] {
        }, ""), (DialogInterface dialog, int which) -> {
            this.confirmDelete(dialog, which);
        })
                .setNegativeButton(com.StringDecoder.decode(new byte[] {
        }, ""), (DialogInterface dialog, int which) -> {
            this.cancelDelete(dialog, which);
        })
                .create()
                .show();
    }

    /**
     * Saves the bookmarks through the view model with the context, then leaves edit mode so the
     * rows rebind.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        getViewModel().saveBookmarks(getContext());
        setEditMode(false);
        dialog.cancel();
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Toggles the delete icon, rebinds every row, and sets the title to the view model's count
     * plus a decoded suffix, or to the bookmark title when leaving.
     */
    private void setEditMode(final boolean inEditMode) {
        this.inEditMode = inEditMode;
        deleteButton.setIconVisibility(inEditMode ? View.VISIBLE : View.GONE);
        bookmarkList.getAdapter().notifyDataSetChanged();

        setToolbarTitle(inEditMode
                ? getViewModel().getBookmarkCount() + com.StringDecoder.decode(new byte[] {
        }, "")
                : getString(R.string.bookmark));
    }

    /**
     * Edit mode is entered first because selectBookmark does nothing outside it. The bookmark is
     * then passed to the view model's toggle.
     */
    private boolean toggleSelection(final Bookmark b) {
        if (!inEditMode) {
            setEditMode(true);
        }

        selectBookmark(b);
        return true;
    }

    private void selectBookmark(final Bookmark b) {
        if (inEditMode) {
            getViewModel().toggleBookmark(b);
            setToolbarTitle(getViewModel().getBookmarkCount() + com.StringDecoder.decode(new byte[] {
            }, ""));
        }
    }

    /**
     * Always returns true. In edit mode it clears the selection and leaves edit mode; otherwise
     * the view closes itself instead of falling back to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (inEditMode) {
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }

        close(true);
        return true;
    }

    private static void onPreLayout(RecyclerView v, RecyclerViewBinding.ItemViewFinder finder) {
    }
}

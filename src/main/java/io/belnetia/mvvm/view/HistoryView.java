/*
 * Lists history entries in a RecyclerView with a selection mode for bulk deletion, plus a banner
 * ad whose resume, pause and destroy follow the fragment lifecycle. The list binding is built when
 * content is shown, and the view model then loads the entries; bindItem draws each row from the
 * selectionMode flag and the item's selected state. A long press enters selection mode and toggles
 * the pressed item, later taps toggle more items, and the delete button, visible only in selection
 * mode, asks for confirmation before calling persistAll. Back leaves selection mode and clears the
 * selection before falling back to default handling.
 */
package io.belnetia.mvvm.view;

import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.uc.android.lib.easyfragment.annotation.PageLayout;
import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.FragmentLifecycleListener;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;

import com.StringDecoder;
import com.google.android.gms.ads.AdView;

import io.belnetia.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.AdLoader;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.mvvm.viewmodel.HistoryModel;
import io.belnetia.pojo.HistoryItem;
import io.belnetia.pojo.TabManager;

@PageLayout(
        layout = R.layout.layout_bookmark_drawer
)
public class HistoryView extends SimpleBaseView<HistoryModel> {

    @BindView(id = R.id.fab_delete)
    private FloatingActionButton deleteButton;

    @BindView(id = R.id.rv_bookmark_list)
    private RecyclerView historyList;

    /**
     * True while rows show checkboxes and taps toggle selection instead of opening URLs; it is
     * changed only through setSelectionMode, which keeps the delete button and the rows in step
     * with it.
     */
    private boolean selectionMode;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        final AdView adView = findView(R.id.ad_view);
        AdLoader.loadAd(adView);

        // Forwards the fragment's resume, pause and destroy to the AdView so the ad pauses while
        // hidden and is released when the page ends.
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

        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    private void onDeleteClick(View view) {

        // With nothing to delete, a short toast is shown and no dialog opens.
        if (getViewModel().getItemCount() == 0) {

            Toast.makeText(getContext(), StringDecoder.parse(new byte[]{}, ""),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.parse(new byte[]{}, ""))
                .setMessage(getViewModel().getItemCount() + StringDecoder.parse(new byte[]{}, ""))
                .setPositiveButton(StringDecoder.parse(new byte[]{}, ""), this::onDeleteConfirmed)
                    .setNegativeButton(StringDecoder.parse(new byte[]{}, ""), HistoryView::onDeleteCancelled)
                    .create()
                    .show();
    }


    private void onDeleteConfirmed(DialogInterface dialog, int which) {


        // After persisting, leaving selection mode hides the delete button and redraws rows
        // without checkboxes.
        getViewModel().persistAll(getContext());
        setSelectionMode(false);

        dialog.cancel();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onContentShown() {
        super.onContentShown();

        // The list binding and the first load happen when the page content is displayed rather
        // than in onViewCreated.
        setupList();
    }

    private void setupList() {

        RecyclerViewBinding recyclerViewBinding = new RecyclerViewBinding.Builder()
                .setRecyclerView(historyList)
                .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
                .setKeyProvider(HistoryView::toKey)
                .addItemType(R.layout.bookmark_list_item, HistoryView::onViewRecycled, this::bindItem)
                .setItemClickListener(this::onItemClick)
                .setItemLongClickListener(this::onItemLongClick)
                .build();
        bindValue(StringDecoder.parse(new byte[]{}, ""), recyclerViewBinding);

        getViewModel().loadHistory(getContext(), 0);
    }

    private static void onViewRecycled(RecyclerView recyclerView, RecyclerViewBinding.ItemViewFinder itemViewFinder) {

    }

    /**
     * Each row's key is its id as a string, so two items with the same id share a key.
     */
    private static String toKey(HistoryItem bookmark) {
        return String.valueOf(bookmark.getId());
    }

    private void bindItem(RecyclerView recyclerView, RecyclerViewBinding.DataViewFinder dataViewFinder,
                          HistoryItem model, int position) {

        CheckBox checkBox = (CheckBox) dataViewFinder.findView(R.id.cb_bookmark_item);
        // Outside selection mode the box is also unchecked, so a recycled row does not carry an
        // old check into a later selection session.
        if (selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(model.isSelected());
        } else {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }

        dataViewFinder.bindData(R.id.tv_title, model.getTitle());
        dataViewFinder.bindData(R.id.tv_url, model.getUrl());
        dataViewFinder.bindData(R.id.img_favicon, model.getFavicon());
    }

    /**
     * In selection mode a tap toggles the item; otherwise the item's URL opens through TabManager.
     */
    private void onItemClick(View view, HistoryItem model, int position) {
        if (selectionMode) {
            toggleItem(model);
            return;
        }

        TabManager.getInstance().openUrl(getActivity(), model.getUrl());
    }

    private boolean onItemLongClick(View view, HistoryItem model, int position) {
        return onItemLongPress(model);
    }

    /**
     * Always consumes the long press: the first one switches selection mode on and selects the
     * item, and later ones toggle the item like a tap.
     */
    private boolean onItemLongPress(HistoryItem model) {

        if (!selectionMode) {
            setSelectionMode(true);
        }

        toggleItem(model);

        return true;
    }

    private void toggleItem(HistoryItem model) {

        // Toggles nothing unless selection mode is on; both callers make sure it already is.
        if (selectionMode) {
            getViewModel().toggleItem(model);
        }
    }

    private void setSelectionMode(boolean select) {
        selectionMode = select;

        deleteButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Redraws every row because bindItem reads selectionMode to show or hide the checkboxes.
        historyList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {

        // In selection mode, back clears the selection and exits the mode, returning true so the
        // press goes no further.
        if (selectionMode) {

            // 退出编辑模式
            getViewModel().clearSelection();
            setSelectionMode(false);

            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected String getPageName() {
        return StringDecoder.parse(new byte[]{}, "");
    }
}

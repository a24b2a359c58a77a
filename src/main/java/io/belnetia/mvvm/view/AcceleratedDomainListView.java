/*
 * Lists accelerated domains from the view model in a RecyclerView whose header checkbox starts out
 * matching whether VpnManager is running. A long press enters edit mode, where taps toggle
 * selection, the toolbar title shows the selected count, and a delete icon removes the selected
 * domains after a confirmation. A menu item deletes every domain, and a floating button opens a
 * dialog that passes the typed text to the view model. Each change of the observed list value
 * reaches updateList, which rebinds the rows and, when the list is empty, shows a help text with
 * bolded phrases. The inEditMode flag drives row binding, back handling and the toolbar title.
 */
package io.belnetia.mvvm.view;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;

import io.belnetia.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.ui.ToolbarIcon;
import io.belnetia.common.util.VpnManager;
import io.belnetia.db.model.CacheRecord;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.AcceleratedDomainListViewModel;

@FragmentLayout(layout = R.layout.layout_accelerated_domain_list, container = R.id.easyfragment_layout_content_container)
public class AcceleratedDomainListView extends BaseView<AcceleratedDomainListViewModel> implements View.OnClickListener {

    @BindView(id = R.id.rv_list)
    private RecyclerView domainList;

    @BindView(id = R.id.layout_desc)
    private View descriptionLayout;

    @BindView(id = R.id.tv_answer)
    private TextView answerText;

    /**
     * Toolbar delete icon created in ensureToolbar and visible only in edit mode; setEditMode uses
     * it, so it has to exist before the first long press.
     */
    private ToolbarIcon deleteButton;

    /**
     * Read on every row bind, so a change only shows after the adapter is told to rebind, which
     * setEditMode does.
     */
    private boolean inEditMode;
    /**
     * Header checkbox; syncAccelerationSetting compares its checked state with the VPN state.
     */
    private CheckBox networkToggle;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setToolbarTitle(getString(R.string.acc_websites));
        showContent();
        getViewModel().loadDomains();
        // Runs before the list binding is built, so the delete icon already exists when a long
        // press reaches setEditMode.
        ensureToolbar();
        showContentNow();
        setNavigationIcon(R.drawable.ic_arrow_back_white_24dp, (View v) -> {
            this.onBackClicked(v);
        });

        // Inflated against the fragment root to get layout params, but not attached, because the
        // binding inserts it as the list header.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_network_acceleration_setting, (ViewGroup) getView(), false);
        // The header row and its checkbox both send clicks to onClick.
        header.setOnClickListener(this);
        networkToggle = header.findViewById(R.id.cb_enable_network_acceleration);
        networkToggle.setOnClickListener(this);
        // Starts in step with the current VPN state; taps later only flip the checkbox, and
        // syncAccelerationSetting applies any difference.
        networkToggle.setChecked(VpnManager.getInstance().isRunning());

        RecyclerViewBinding bindings = new RecyclerViewBinding.Builder()
                 .setRecyclerView(domainList)
                 .setHeaderView(header, true)
                 .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
                 .setItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
                 .setKeyProvider((CacheRecord item) -> {
                     return describeDomain(item);
                 })
                 .setItemClickListener((View v, CacheRecord model, int position) -> {
                    this.onItemClick(v, model, position);
                 })
                 .setItemLongClickListener((View v, CacheRecord model, int position) -> {
                    return this.onItemLongClick(v, model, position);
                 })
                 .addItemType(R.layout.layout_domain_item, null, (RecyclerView v, RecyclerViewBinding.DataViewFinder finder, CacheRecord model, int position) -> {
                    this.bindDomainItem(v, finder, model, position);
                 })
                 .build();
        // Every change of this view-model value goes to updateList together with the binding built
        // above.
        observeValue(com.StringDecoder.decode(new byte[] {
        }, ""), (Object l) -> {
            this.updateList(bindings, l);
        });
        setClickListenerById(R.id.fab_add_domain, (View v) -> {
            this.onAddDomainClicked(v);
        });
    }

    private void onBackClicked(final View v) {
        close(true);
    }

    private static String describeDomain(CacheRecord model) {
        return String.valueOf(model.id);
    }

    private void onItemClick(View v, CacheRecord model, int position) {
        toggleSelection(model);
    }

    private boolean onItemLongClick(View v, CacheRecord model, int position) {
        return selectDomain(model);
    }

    /**
     * Always binds the domain text. The checkbox is shown and bound to the view model's selection
     * state only in edit mode, and is hidden otherwise.
     */
    private void bindDomainItem(RecyclerView v, RecyclerViewBinding.DataViewFinder finder, CacheRecord model, int position) {
        finder.bindData(R.id.tv_domain, model.key);
        if (inEditMode) {
            finder.findView(R.id.cb_domain_item).setVisibility(View.VISIBLE);
            finder.bindData(R.id.cb_domain_item, getViewModel().isSelected(model));
        } else {
            finder.findView(R.id.cb_domain_item).setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the new data into the binding, then decides on the empty state from the view model's
     * count rather than from the data object. With 3 domains the help layout is hidden; with 0 it
     * is shown and two phrases in the answer text are bolded.
     */
    private void updateList(RecyclerViewBinding bindings, Object data) {
        bindings.setData(data);

        int count = getViewModel().getDomainCount();
        descriptionLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        if (count == 0) {
            highlightLinks(new String[] {
                            com.StringDecoder.decode(new byte[] {
            }, ""),
                            com.StringDecoder.decode(new byte[] {
            }, "")
            });
        }
    }

    private void onAddDomainClicked(View v) {
        // Inflated without attaching, because the dialog takes ownership of the view through
        // setView.
        View addDomainDialog = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_domain, (ViewGroup) getView(), false);
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                                 .setView(addDomainDialog)
                                 .setTitle(R.string.add_website_addr)
                                 .setCancelable(false)
                                 .setPositiveButton(R.string.add, (DialogInterface dialog, int which) -> {
            this.addDomain(addDomainDialog, dialog, which);
        })
                                 .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
            this.cancelAdd(dialog, which);
        })
                                 .create();
        // Forces the soft keyboard open so the address can be typed right away.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();
    }

    /**
     * Reads the entered text and hands it to the view model. A false result shows a short toast
     * made of a fixed prefix followed by the raw input. The dialog is cancelled in both cases.
     */
    private void addDomain(View addDomainDialog, DialogInterface dialog, int which) {
        String addrAsStr = ((EditText) addDomainDialog.findViewById(R.id.et_domain)).getText().toString();
        if (!getViewModel().addDomainFromUrl(addrAsStr)) {
            Toast.makeText(
                    getContext(),
                    com.StringDecoder.decode(new byte[] {
            }, "") + addrAsStr,
                    Toast.LENGTH_SHORT)
                    .show();
        }
        dialog.cancel();
    }

    private static void cancelAdd(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Starts again from the TextView's plain string, so spans from an earlier call are dropped and
     * not stacked. Only the first occurrence of each phrase is bolded: a 5-character phrase found
     * at index 10 gets a span from 10 to 15, and a phrase that is not found (index -1) is skipped.
     */
    private void highlightLinks(String[] links) {
        String text = answerText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (String link : links) {
            int href = text.indexOf(link);
            if (href != -1) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), href, href + link.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        answerText.setText(builder);
    }

    private void ensureToolbar() {
        // The icon starts hidden, and only setEditMode(true) reveals it.
        deleteButton = new ToolbarIcon(getToolbar(), R.drawable.ic_delete_white_24dp, true, (v) -> {
            this.onRetryClick(v);
        });
        deleteButton.setIconVisibility(View.GONE);
    }

    /**
     * With nothing selected it only shows a toast. Otherwise it asks for confirmation before
     * confirmDelete runs.
     */
    private void onRetryClick(final View v) {
        if (getViewModel().getSelectedCount() == 0) {
            Toast.makeText(getContext(), getString(R.string.select_at_least_one_item), Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_selected_website_addresses)
                .setPositiveButton(R.string.delete, (DialogInterface dialog, int which) -> {
                    this.confirmDelete(dialog, which);
                })
                .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
                    this.cancelDelete(dialog, which);
                })
                .create()
                .show();
    }

    /**
     * Removes the selection first, then leaves edit mode so every row rebinds without checkboxes.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        getViewModel().removeSelectedDomains();
        setEditMode(false);
        dialog.cancel();
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The one place that switches modes. It shows or hides the delete icon, rebinds all rows so
     * checkbox visibility follows the flag, and sets the title, for example the selected count "2"
     * plus a space and the selected string, or the plain list title when leaving.
     */
    private void setEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        deleteButton.setIconVisibility(inEditMode ? View.VISIBLE : View.GONE);
        domainList.getAdapter().notifyDataSetChanged();

        setToolbarTitle(inEditMode
                        ? getViewModel().getSelectedCount() + " " + getString(R.string.selected)
                        : getString(R.string.acc_websites));
    }

    /**
     * Taps outside edit mode do nothing. Inside edit mode a tap flips the record's selection and
     * the count in the title is refreshed.
     */
    private void toggleSelection(CacheRecord model) {
        if (inEditMode) {
            if (getViewModel().isSelected(model)) {
                getViewModel().deselectDomain(model);
            } else {
                getViewModel().selectDomain(model);
            }

            setToolbarTitle(getViewModel().getSelectedCount() + " " + getString(R.string.selected));
        }
    }

    private void showContentNow() {
        setToolbarMenu(R.menu.menu_download_action, (MenuItem item) -> {
            return this.onMenuItemClicked(item);
        });
    }

    /**
     * Only the delete-all item is handled. With zero or fewer domains it returns true and shows no
     * dialog; otherwise it shows a confirmation and falls through to return false, which other
     * items also return.
     */
    private boolean onMenuItemClicked(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.mi_delete_all:
                if (getViewModel().getDomainCount() <= 0) {
                    return true;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_all_website_addresses)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            this.confirmDeleteAll(dialog, which);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            this.cancelDeleteAll(dialog, which);
                        })
                        .create()
                        .show();
                break;
        }

        return false;
    }

    /**
     * Deletes everything by selecting every record and reusing the path that removes selected
     * records.
     */
    private void confirmDeleteAll(DialogInterface dialog, int which) {
        getViewModel().selectAll();
        getViewModel().removeSelectedDomains();
        dialog.cancel();
    }

    private static void cancelDeleteAll(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Long-press handler. It enters edit mode if needed, then adds the record to the selection, so
     * a long press never deselects, and returns true to consume the press. The title is written
     * again here because setEditMode set the count before this record was added.
     */
    private boolean selectDomain(CacheRecord model) {
        if (!inEditMode) {
            setEditMode(true);
        }

        getViewModel().selectDomain(model);
        setToolbarTitle(getViewModel().getSelectedCount() + " " + getString(R.string.selected));

        return true;
    }

    // Starts or stops acceleration so that it matches the checkbox.
    @Override
    public void syncAccelerationSetting() {
        super.syncAccelerationSetting();

        // Acts only on a mismatch: a running VPN with the box unchecked is stopped, and a stopped
        // one with the box checked is started; when the two agree, nothing is called.
        if (VpnManager.getInstance().isRunning() && networkToggle.isChecked() == false) {
            VpnManager.getInstance().stop();
        } else if (VpnManager.getInstance().isRunning() == false && networkToggle.isChecked()) {
            VpnManager.getInstance().start();
        }
    }

    /**
     * In edit mode, back leaves edit mode, clears the selection and is consumed. Otherwise the
     * view model is disposed before the default back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        if (inEditMode) {
            setEditMode(false);
            getViewModel().clearSelection();
            return true;
        }

        getViewModel().dispose();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the view with this id flips the checkbox. A click on the checkbox itself does not
        // match, because the checkbox already toggles its own state.
        if (v.getId() == R.id.layout_network_acceleration_setting) {
            networkToggle.setChecked(!networkToggle.isChecked());
        }
    }
}

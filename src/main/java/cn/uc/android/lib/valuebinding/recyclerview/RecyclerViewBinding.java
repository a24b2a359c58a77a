/*
 * Binds a RecyclerView to a list of arbitrary objects through a generic adapter set up by the
 * nested Builder. The Builder collects item types keyed by layout resource id, which also serves
 * as the view type, along with headers, a key provider and click listeners. build() attaches the
 * adapter, either directly or inside a RecyclerViewAdapterWrapper, and registers an updater that
 * passes each new value to BindingAdapter.applyUpdate. That method keeps the data list, the
 * key-to-position map and the on-screen holders in step before it notifies. Each BindingViewHolder
 * is the finder handed to item callbacks and caches child views and their per-id ViewBinding
 * objects.
 */
package cn.uc.android.lib.valuebinding.recyclerview;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.android.lib.valuebinding.ui.RecyclerViewAdapterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于RecyclerView通用适配器数据绑定
 */
public class RecyclerViewBinding extends ViewBinding<RecyclerView, Object> {

    /**
     * 如果使用了Header/Footer，RecyclerView的setAdapter只能传入从RecyclerView.Adapter派生的对象，
     * 这种情况下需要用代理Adapter来代理实际的Adapter，对外则暴露这个代理Adapter（对外表现得像这是真正的Adapter）。
     */
    private RecyclerViewAdapterWrapper wrapperAdapter;

    /**
     * 特定于RecyclerView的滚动器，用于监听view滚动，以提供加载更多功能。
     */
    private LoadMoreScrollListener scrollListener;

    /**
     * Protected so that instances come from Builder.build(), which wires up the adapter, the data
     * updater and the listeners after this constructor runs.
     */
    protected RecyclerViewBinding(RecyclerView view) {
        super(view);
    }

    /**
     * Consulted by getItemViewType only when more than one item type is registered; the first
     * teller, in ascending layout id order, that accepts the data supplies the view type.
     */
    public interface ItemDataTypeTeller<T> {

        boolean isDataForCurrentItem(T data);
    }

    /**
     * Implemented by each BindingViewHolder; findView returns a cached child view or looks it up
     * by id inside the item view.
     */
    public interface ViewFinder {

        <V extends View> V findView(@IdRes int viewId);

        View getItemView();
    }

    /**
     * bindData routes the value to a ViewBinding that the holder creates once per child id and
     * reuses on later binds.
     */
    public interface DataViewFinder extends ViewFinder {

        <DataType> void bindData(@IdRes int viewId, DataType data);
    }

    public interface ItemViewFinder extends ViewFinder {
    }

    public interface ItemViewBinder {

        /**
         * 如果RecyclerView中需要呈现不同类型的数据（即不同的View），
         * 需要在创建{@code RecyclerViewBinding}对象时，调用
         * {@code RecyclerViewBinding.Builder#addItemType}添加类型。
         * 如：
         * <pre>
         * new RecyclerViewBinding.Builder()
         *      .addItemType(
         *              R.layout.type_A ,
         *              (rv, finder) -> finder.bindData(R.id.type_a_value, 3),
         *              (rv, finder, data, pos) -> finder.bindData(R.id.type_a_value, data),
         *              data -> data instanceof String)
         *      .addItemType(
         *              R.layout.type_B,
         *              (rv, finder) -> finder.bindData(R.id.type_b_value, 5),
         *              (rv, finder, data, pos) -> finder.bindData(R.id.type_b_value, data),
         *              data -> data instanceof Integer)
         *      ...
         *      .build()
         * </pre>
         *
         * @param recyclerView Binding的目标View
         * @param finder       {@link ItemViewFinder}接口的对象，可用于：根据id查找绑定的子view、将数据直接绑定到view上。
         */
        void onBindView(RecyclerView recyclerView, ItemViewFinder finder);
    }

    public interface ItemDataBinder<T> {

        /**
         * 在真正绑定数据的view/holder已经创建完成并且需要显示数据时，由框架回调此方法；这里的T是泛型类型，可以直接使用。
         *
         * @param recyclerView Binding的目标View
         * @param finder       {@link DataViewFinder}接口的对象，可用于：根据id查找绑定的子view、将数据直接绑定到view上。
         * @param data         泛型类型T的数据对象
         * @param pos          当前绑定的数据对象数组中的位置
         */
        void onBindData(RecyclerView recyclerView, DataViewFinder finder, T data, int pos);
    }

    /**
     * Keys drive single-item update and delete; applyKeyedUpdate rejects a null key, and when two
     * items share a key the later position wins in the index.
     */
    public interface ItemDataKeyProvider<T> {

        String keyForData(T data);
    }

    /**
     * 用于封装一些item呈现信息，一般底层item view直接返回这些数据即可（用于业务层对通用Binding的再次封装）
     */
    public interface ItemBinding<T> {

        @LayoutRes
        int getLayoutRes();

        @NonNull
        ItemViewBinder getItemViewBinder();

        @NonNull
        ItemDataBinder<T> getDataBinder();

        @Nullable
        ItemDataTypeTeller<?> getDataTypeTeller();
    }

    /**
     * pos is the index into the bound data list, with any header rows already subtracted.
     */
    public interface OnItemClickListener<T> {

        void onItemClick(View view, T data, int pos);
    }

    public interface OnItemLongClickListener<T> {

        /**
         * The returned value is passed back as the view's long-click result, so true consumes the
         * event.
         */
        boolean onItemLongClick(View view, T data, int pos);
    }

    /**
     * Called from the LoadMoreScrollListener that build() installs when a load-more listener is
     * set.
     */
    public interface OnLoadMoreListener {

        void onLoadMore(int pos);
    }

    /**
     * Only collects configuration; nothing touches the RecyclerView until build() runs.
     */
    public static class Builder {

        private RecyclerView recyclerView;
        private RecyclerView.LayoutManager layoutManager;
        private RecyclerView.ItemDecoration itemDecoration;

        private OnLoadMoreListener loadMoreListener;

        /**
         * setHeaderView keeps at most one header here, replacing index 0; a non-empty header or
         * footer list makes build() wrap the adapter.
         */
        private List<View> headers = new ArrayList<>();
        private List<View> footers = new ArrayList<>();
        /**
         * The three arrays share the same keys, the layout resource id, which is also the view
         * type the adapter reports and inflates.
         */
        private SparseArray<ItemViewBinder> itemViewBinders = new SparseArray<>(1);
        private SparseArray<ItemDataTypeTeller> dataTypeTellers = new SparseArray<>(1);
        private SparseArray<ItemDataBinder> itemDataBinders = new SparseArray<>(1);
        private ItemDataKeyProvider keyProvider;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        /**
         * 设置RecyclerView的View
         *
         * @param recyclerView recyclerView对象
         * @return 创建者对象本身
         */
        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        /**
         * 设置Header view
         *
         * @param headerView Header对象
         * @return 创建者对象本身
         */
        public Builder setHeaderView(View headerView, boolean visible) {
            // A null header is ignored; visible=false keeps the header in the list but sets it to
            // GONE.
            if (headerView != null) {
                if (headers.isEmpty()) {
                    headers.add(headerView);
                } else {
                    headers.set(0, headerView);
                }
                headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        /**
         * 设置RecyclerView布局方式
         *
         * @param layoutManager Layout管理器
         * @return 创建者对象本身
         */
        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /**
         * 设置RecyclerView的Item可视组件
         *
         * @param itemDecoration 可视组件
         * @return 创建者对象本身
         */
        public Builder setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            this.itemDecoration = itemDecoration;
            return this;
        }

        public <T> Builder addItemType(@LayoutRes int layoutRes,
                                       @Nullable ItemViewBinder viewBinder,
                                       @Nullable ItemDataBinder<T> dataBinder,
                                       @Nullable ItemDataTypeTeller<?> dataTypeTeller) {
            // Reusing a layout id replaces what was registered for it; null binders are stored as
            // null, and the adapter skips them.
            itemViewBinders.put(layoutRes, viewBinder);
            itemDataBinders.put(layoutRes, dataBinder);
            // 当只有一条item的时候没有dataTypeTeller也能正常工作（digest），多条item时必须有dataTypeTeller
            if (dataTypeTeller != null) {
                dataTypeTellers.put(layoutRes, dataTypeTeller);
            }
            return this;
        }

        /**
         * Suits a single item type, which works without a teller.
         */
        public <T> Builder addItemType(@LayoutRes int layoutRes,
                                            ItemViewBinder viewBinder,
                                            ItemDataBinder<T> dataBinder) {
            return addItemType(layoutRes, viewBinder, dataBinder, null);
        }

        // 使用统一的ItemBinding接口来封装item类型定义
        public <T> Builder addItemType(@NonNull ItemBinding<T> binding) {
            return addItemType(binding.getLayoutRes(), binding.getItemViewBinder(),
                    binding.getDataBinder(), binding.getDataTypeTeller());
        }

        /**
         * <p>为了支持对指定数据进行更新，在创建RecyclerViewBinding时，必须提供一个ItemDataKeyProvider实现，该实现能将自定义数据结构映射为唯一的键，
         * 留给适配器以k-v形式保持跟踪对restore list data后后台更新特定item时能够快速定位到需要更新的item的位置。</p>
         * <p>由于需要提供映射，在使用该Provider时也必须传入同Provider一致的泛型类型。</p>
         *
         * @param keyProvider key提供者
         * @param <T>         对应数据的自定义类型泛型
         * @return 当前的类对象本身
         */
        public <T> Builder setKeyProvider(ItemDataKeyProvider<T> keyProvider) {
            this.keyProvider = keyProvider;
            return this;
        }

        /**
         * 设置item的匿名点击事件
         *
         * @return 当前的类对象本身
         */
        public <T> Builder setItemClickListener(OnItemClickListener<T> clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * 设置item的匿名长按事件
         *
         * @return 当前的类对象本身
         */
        public <T> Builder setItemLongClickListener(OnItemLongClickListener<T> longClickListener) {
            this.longClickListener = longClickListener;
            return this;
        }

        /**
         * 使用Builder提供的参数信息构造RecyclerViewBinding。
         *
         * @return RecyclerViewBinding实例对象
         */
        public RecyclerViewBinding build() {
            if (recyclerView == null) {
                throw new IllegalStateException("RecyclerView cannot be null.");
            }
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                // notify 相关方法默认启用的闪屏效果，滚动效果可能会差点。
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            // One item type may omit its teller, but with two or more, every type needs a teller
            // under its layout id. Zero types also passes this check, and then every row becomes
            // an empty Space placeholder.
            if (itemViewBinders.size() > 1
                    && (itemViewBinders.size() != itemDataBinders.size()
                    || itemViewBinders.size() != dataTypeTellers.size())) {
                throw new IllegalStateException("Must provide same count of ItemViewBinders/ItemDataBinders/ItemDataTypeTellers if there're more than one viewType");
            }
            RecyclerViewBinding binding = new RecyclerViewBinding(recyclerView);
            // The layout manager must be set before the load-more listener below, which is built
            // from recyclerView.getLayoutManager().
            if (layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            }
            // The adapter receives the Builder's own arrays, not copies, so a later addItemType on
            // this Builder would change the built adapter too.
            BindingAdapter adapter = new BindingAdapter();
            adapter.itemViewBinders = itemViewBinders;
            adapter.dataTypeTellers = dataTypeTellers;
            adapter.itemDataBinders = itemDataBinders;
            adapter.keyProvider = keyProvider;
            adapter.clickListener = clickListener;
            adapter.longClickListener = longClickListener;
            if (headers.isEmpty() && footers.isEmpty()) {
                // 没有header/footer时不需要wrapper对象包裹
                recyclerView.setAdapter(adapter);
                // Without a wrapper, notifications go straight to the BindingAdapter, which also
                // holds the data.
                binding.setDataUpdater((data) -> dispatchData(adapter, data));
            } else {
                // The updater below reads binding.wrapperAdapter on each update, so notifications
                // go to the adapter the RecyclerView holds while the data stays in the inner
                // BindingAdapter.
                binding.wrapperAdapter = RecyclerViewAdapterWrapper.of(adapter)
                        .addHeaders(headers)
                        .addFooters(footers);
                recyclerView.setAdapter(binding.wrapperAdapter);
                binding.setDataUpdater((data) -> dispatchData(adapter, binding, data));
            }
            if (loadMoreListener != null) {
                // The anonymous subclass forwards each load-more callback to the listener captured
                // from this Builder.
                binding.scrollListener = new LoadMoreScrollListener(recyclerView.getLayoutManager()) {

                    @Override
                    public void onLoadMore(int pos) {
                        loadMoreListener.onLoadMore(pos);
                    }
                };
                recyclerView.addOnScrollListener(binding.scrollListener);
            }
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }
            return binding;
        }

        /**
         * Both overloads store data in the same BindingAdapter and differ only in which adapter
         * receives the notify calls.
         */
        private static void dispatchData(BindingAdapter adapter, RecyclerViewBinding binding, Object data) {
            adapter.applyUpdate(binding.wrapperAdapter, data);
        }

        private static void dispatchData(BindingAdapter adapter, Object data) {
            adapter.applyUpdate(adapter, data);
        }
    }

    /**
     * Holds the bound data list and two key maps: positionByKey, the data index of each key,
     * rebuilt by indexKeys; and holderByKey, the last holder bound for each key, filled in
     * onBindViewHolder.
     */
    private static class BindingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private SparseArray<ItemViewBinder> itemViewBinders;
        private SparseArray<ItemDataTypeTeller> dataTypeTellers;
        private SparseArray<ItemDataBinder> itemDataBinders;
        private ItemDataKeyProvider keyProvider;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        private final List data = new ArrayList();
        private final Map<String, Integer> positionByKey = new HashMap<>();
        /**
         * Entries are only overwritten, never removed, so a key can point to a holder since
         * recycled for other data; applyKeyedUpdate checks for this.
         */
        private final Map<String, BindingViewHolder> holderByKey = new HashMap<>();

        /**
         * Null clears, a List replaces everything, a DataOperation edits in place by its numeric
         * type, and anything else throws. Insert positions subtract the data size from
         * adapter.getItemCount(), giving the rows the notified adapter shows beyond the data,
         * which is zero when that adapter is this one.
         */
        private void applyUpdate(RecyclerView.Adapter adapter, Object data) {
            if (data == null) {
                this.data.clear();
                adapter.notifyDataSetChanged();
                return;
            }
            if (data instanceof List) {
                this.data.clear();
                // The caller's list is copied into this adapter's own list, so later changes to
                // the caller's list are not seen until the next update.
                this.data.addAll((List) data);
                indexKeys(this.data, true);
                adapter.notifyDataSetChanged();
                return;
            }
            if (data instanceof DataOperation) {
                DataOperation operation = (DataOperation) data;
                switch (operation.type) {
                    case 1: // insert list at head
                        // A head insert shifts every existing index, so the whole key map is
                        // rebuilt.
                        this.data.addAll(0, (List) operation.data);
                        indexKeys(this.data, true);
                        adapter.notifyItemRangeInserted(adapter.getItemCount() - this.data.size(), ((List) operation.data).size());
                        break;
                    case 0: // insert single at head
                        this.data.add(0, operation.data);
                        indexKeys(this.data, true);
                        adapter.notifyItemInserted(adapter.getItemCount() - this.data.size());
                        break;
                    case 2: // insert single at tail
                        this.data.add(operation.data);
                        // A tail insert moves no other item, so only the new key is recorded
                        // instead of reindexing.
                        if (keyProvider != null) {
                            positionByKey.put(keyProvider.keyForData(operation.data), this.data.size() - 1);
                        }
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        break;
                    case 7: // insert list at index
                        // An index equal to the size appends; anything outside 0..size throws
                        // before the list is changed.
                        if (operation.index < 0 || operation.index > this.data.size()) {
                            throw new IllegalArgumentException("Invalid index " + operation.index + " for INSERT_LIST binding data, internal data list size=" + this.data.size());
                        }
                        List toInsert = (List) operation.data;
                        this.data.addAll(operation.index, toInsert);
                        indexKeys(this.data, true);
                        // Example: unwrapped with three items, inserting two at index 1 gives size
                        // 5 and itemCount 5, so the range starts at 5 - 5 + 1 = 1 and covers rows
                        // 1 and 2.
                        adapter.notifyItemRangeInserted(adapter.getItemCount() - this.data.size() + operation.index, ((List) operation.data).size());
                        break;
                    case 6: // insert single at index
                        if (operation.index < 0 || operation.index > this.data.size()) {
                            throw new IllegalArgumentException("Invalid index " + operation.index + " for INSERT_SINGLE binding data, internal data list size=" + this.data.size());
                        }
                        this.data.add(operation.index, operation.data);
                        indexKeys(this.data, true);
                        adapter.notifyItemInserted(adapter.getItemCount() - this.data.size() + operation.index);
                        break;
                    case 3: // append list at tail incrementally
                        List toInc = (List) operation.data;
                        // The count is read before the append, so it is the first new row: with 4
                        // rows shown and 3 appended, rows 4 to 6 are notified.
                        int count = adapter.getItemCount();
                        this.data.addAll(toInc);
                        // With reset false, indexKeys takes its start index from the grown list,
                        // so it must run after addAll: size 7 minus 3 new items gives positions 4,
                        // 5 and 6.
                        indexKeys(toInc, false);
                        adapter.notifyItemRangeInserted(count, toInc.size());
                        break;
                    default:
                        // Every other type code, including 4 for update and 5 for delete, goes to
                        // the keyed path.
                        applyKeyedUpdate(adapter, operation, operation.type);
                        break;
                }
                return;
            }
            throw new IllegalArgumentException("unsupported data type: " + data);
        }

        /**
         * Finds the item's data index through its key and, separately, the adapter position of its
         * on-screen holder. A null payload or an unknown key returns silently; type codes other
         * than 4 and 5 pass these checks and change nothing.
         */
        private void applyKeyedUpdate(RecyclerView.Adapter adapter, DataOperation operation, int type) {
            if (keyProvider == null) {
                throw new IllegalStateException("must provide an ItemDataKeyProvider for the RecyclerViewBinding for using UPDATE_SINGLE or DELETE_SINGLE");
            }
            if (operation.data == null) {
                return;
            }
            String key = keyProvider.keyForData(operation.data);
            if (key == null) {
                throw new IllegalStateException("ItemDataKeyProvider must not return null");
            }
            Integer pos = positionByKey.get(key);
            if (pos == null) {
                return;
            }
            BindingViewHolder viewHolder = holderByKey.get(key);
            int position = -1;
            if (viewHolder != null) {
                // The holder may have been rebound to other data since it was recorded, so its
                // position is used only if it still holds an item with the same key.
                String keyOfHolder = keyProvider.keyForData(viewHolder.getData());
                if (key.equals(keyOfHolder)) {
                    position = viewHolder.getAdapterPosition();
                }
            }
            // An update replaces the data but does not reindex, since no position moves. Without a
            // matching on-screen holder, no notify is sent and the row refreshes on its next bind.
            // A delete is always notified: without such a holder, at the data position after the
            // rows the adapter shows before the data.
            if (type == 4) { // update single
                data.set(pos, operation.data);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            } else if (type == 5) { // delete single
                // intValue() selects List.remove(int) by index; passing the Integer itself would
                // call remove(Object) instead.
                data.remove(pos.intValue());
                // Removal shifts every later item down by one, so the key map is rebuilt from
                // zero.
                indexKeys(data, true);
                if (position == -1) {
                    position = adapter.getItemCount() - data.size() + pos;
                }
                adapter.notifyItemRemoved(position);
            }
        }

        /**
         * Maps each item's key to its index in data. reset clears the map and starts at 0;
         * otherwise listData must be the tail just appended. Without a key provider nothing is
         * indexed, and a key seen twice keeps its later index.
         */
        private void indexKeys(List listData, boolean reset) {
            if (keyProvider == null) {
                return;
            }
            int startPos;
            if (reset) {
                positionByKey.clear();
                startPos = 0;
            } else {
                // the list has already been appended to the tail of data
                startPos = data.size() - listData.size();
            }
            for (int i = 0, pos = startPos; i < listData.size(); i++, pos++) {
                positionByKey.put(keyProvider.keyForData(listData.get(i)), pos);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With a single type no teller is consulted, so every row gets that layout whatever
            // its data is.
            if (itemViewBinders.size() == 1) {
                return itemViewBinders.keyAt(0);
            }
            Object itemData = data.get(position);
            ItemDataTypeTeller teller;
            // SparseArray keeps its keys in ascending order, so when several tellers accept the
            // same data, the smallest layout id wins.
            for (int i = 0; i < itemViewBinders.size(); i++) {
                int layoutRes = itemViewBinders.keyAt(i);
                teller = dataTypeTellers.get(layoutRes);
                if (teller != null) {
                    if (teller.isDataForCurrentItem(itemData)) {
                        return layoutRes;
                    }
                } else {
                    throw new IllegalStateException("ItemDataTypeTeller is required for multi-item RecyclerView, but not found for item at position: " + position);
                }
            }
            // The sentinel returned below is recognised by onCreateViewHolder and
            // onBindViewHolder, which give such rows an empty Space holder and skip binding.
            Log.w("RecyclerViewBinding", "Unsupported data type found at position: " + position + ", will be digested by a dummy view.");
            // no matching data type consumer found, return a dummy digester.
            return -9999999;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -9999999) {
                return new DummyViewHolder(new Space(parent.getContext()));
            }
            // viewType is the layout resource id itself, so it is inflated directly; attachToRoot
            // is false so that RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            BindingViewHolder holder = new BindingViewHolder((RecyclerView) parent, view);
            // The view binder runs once per created holder, not on every bind, so setup done there
            // persists while the holder is reused.
            ItemViewBinder viewBinder = itemViewBinders.get(viewType);
            if (viewBinder != null) {
                viewBinder.onBindView((RecyclerView) parent, holder);
            }
            if (clickListener != null) {
                // The listeners capture the holder and resolve the data position at click time,
                // because a reused holder shows different rows.
                view.setOnClickListener((v) -> handleItemClick(holder, v));
            }
            if (longClickListener != null) {
                view.setOnLongClickListener((v) -> handleItemLongClick(holder, v));
            }
            return holder;
        }

        private void handleItemClick(BindingViewHolder holder, View view) {
            // A click is ignored while the holder has no adapter position (-1 minus any headers)
            // or lies outside the data range.
            int position = holder.getDataPosition();
            if (position < 0 || position > data.size() - 1) {
                return;
            }
            Object itemData = data.get(position);
            clickListener.onItemClick(view, itemData, position);
        }

        private boolean handleItemLongClick(BindingViewHolder holder, View view) {
            int position = holder.getDataPosition();
            // Skipped like a click while the holder has no adapter position.
            if (position < 0 || position > data.size() - 1) {
                return false;
            }
            Object itemData = data.get(position);
            return longClickListener.onItemLongClick(view, itemData, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Placeholder rows have no binders and nothing to bind.
            if (viewHolder instanceof DummyViewHolder) {
                return;
            }
            Object itemData = data.get(position);
            BindingViewHolder holder = (BindingViewHolder) viewHolder;
            // The view type is recomputed from the data to pick the matching data binder, which
            // may be null.
            int viewType = getItemViewType(position);
            ItemDataBinder binder = itemDataBinders.get(viewType);
            if (binder != null) {
                binder.onBindData(holder.getRecyclerView(), holder, itemData, position);
            }
            // The holder's data and holderByKey are kept only with a key provider, since only
            // keyed updates read them; a null key is not recorded.
            if (keyProvider != null) {
                holder.setData(itemData);
                String key = keyProvider.keyForData(itemData);
                if (key != null) {
                    holderByKey.put(key, holder);
                }
            }
        }
    }

    /**
     * Serves as both finder interfaces handed to the item callbacks; one instance exists per
     * created row view.
     */
    private static class BindingViewHolder extends RecyclerView.ViewHolder
            implements DataViewFinder, ItemViewFinder {

        /**
         * 当前ViewHolder的jview的Container，用于在binding item类中回调，例如获取当前view的位置等。
         */
        private RecyclerView recyclerView;

        /**
         * 当前drop item的ViewHolder中所有的ViewBinder集合，每个jview只缓存一份。
         */
        private SparseArray<ViewBinding> viewBinders = new SparseArray<>();

        /**
         * 如果使用了Key类型的数据（如删除/更新单条数据），则会把这个field用于保持对key对应的原始数据的跟踪。
         */
        private Object data;

        private BindingViewHolder(RecyclerView recyclerView, View itemView) {
            super(itemView);
            this.recyclerView = recyclerView;
        }

        /**
         * Set on each bind when a key provider exists; applyKeyedUpdate compares this data's key
         * with the requested one.
         */
        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        // adapter position without the header offset of a wrapper adapter
        public int getDataPosition() {
            // Example: with one header, adapter position 3 gives data index 2; without a wrapper
            // no offset is applied.
            int position = getAdapterPosition();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof RecyclerViewAdapterWrapper) {
                position -= ((RecyclerViewAdapterWrapper) adapter).getHeaderCount();
            }
            return position;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        @Override
        public <DataType> void bindData(@IdRes int viewId, DataType data) {
            getViewBinder(viewId).setData(data);
        }

        @Override
        public <V extends View> V findView(int viewId) {
            // Lookup order: the view of an existing ViewBinding, then a view cached as a tag under
            // the same id, then findViewById.
            ViewBinding viewBinding = viewBinders.get(viewId);
            if (viewBinding != null) {
                return (V) viewBinding.getView();
            }
            Object cachedView = itemView.getTag(viewId);
            if (cachedView != null && cachedView instanceof View) {
                return (V) cachedView;
            }
            View foundView = itemView.findViewById(viewId);
            if (foundView != null) {
                // 只有找到的view不为null时才缓存，避免使用时候获取的view不存在时，后续重复创建根本没有的binder对象
                itemView.setTag(viewId, foundView);
            }
            return (V) foundView;
        }

        @Override
        public View getItemView() {
            return itemView;
        }

        // get binder by viewId, create one if not exist
        private ViewBinding getViewBinder(@IdRes int viewId) {
            ViewBinding viewBinding = viewBinders.get(viewId);
            if (viewBinding == null) {
                View view = itemView.findViewById(viewId);
                // The binding is cached under the id, so findView also returns its view from then
                // on.
                viewBinding = ViewBindingFactory.create(view);
                viewBinders.put(viewId, viewBinding);
            }
            return viewBinding;
        }
    }

    /**
     * 用于填充空的view的空类，可用于解决：
     * 在遇到暂时没有ItemViewBinder和/或ItemDataBinder的类型的实体时、需要令该什么都不做，若不在此种情况下生成一个空的ViewHolder，
     * 则Adapter会在相应的情况下抛错。
     */
    private static class DummyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used only for the placeholder view type; it holds a Space and is never bound.
         */
        DummyViewHolder(View itemView) {
            super(itemView);
        }
    }
}

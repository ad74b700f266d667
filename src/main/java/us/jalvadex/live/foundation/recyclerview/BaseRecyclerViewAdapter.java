/*
 * Base adapter that keeps its rows in one list, takes a shared lock for mutations and turns each
 * change into the matching RecyclerView notification. Subclasses supply view types, layouts,
 * holders and binding. Rows may begin with header placeholders added by init(), which clear()
 * keeps and clearAll() drops. Clicks travel from ViewHolderBase to onItemClicked, which calls a
 * registered listener while it is still reachable and the subclass's onItemClick otherwise.
 * Context, listener and adapter are held through weak references, so the caller must keep them
 * strongly reachable elsewhere.
 */
package us.jalvadex.live.foundation.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseRecyclerViewAdapter<T, VH extends BaseRecyclerViewAdapter.ViewHolderBase>
        extends RecyclerView.Adapter<VH> implements ItemTouchHelperAdapter {
    private WeakReference<Context> mContextRef;
    /**
     * Held weakly: once the only strong reference elsewhere is dropped, clicks fall back to
     * onItemClick.
     */
    private WeakReference<OnItemClickListener> mOnItemClickListener;
    private ArrayList<T> mItems = new ArrayList<>();
    /**
     * Monitor taken by the mutating methods below. remove(T) re-enters it through remove(int),
     * which Java monitors allow.
     */
    private final Object mLock = new Object();

    protected Context getContext(){
        return mContextRef.get();
    }

    public BaseRecyclerViewAdapter(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = new WeakReference<>(onItemClickListener);
    }

    /**
     * Number of leading rows reserved for headers. Subclasses override it, and init() and clear()
     * read it on each call.
     */
    protected int getHeaderViewCnt() {
        return 0;
    }

    /**
     * Call once after construction and before adding items, so the placeholders take positions 0
     * to getHeaderViewCnt() - 1. Each further call appends more placeholders.
     */
    public void init() {
        // Placeholder items occupying the header positions
        for(int i = 0; i < getHeaderViewCnt(); i++) {
            mItems.add((T)(new Object()));
        }
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip the lock and send no
     * notifications.
     */
    public ArrayList<T> getItems() {
        return mItems;
    }

    /**
     * Notifies the newly appended range. With 3 rows and 2 added, size becomes 5 and positions 3
     * and 4 are reported as inserted.
     */
    public void addAll(ArrayList<T> items, boolean isNotify) {
        synchronized (mLock) {
            mItems.addAll(items);
            if (isNotify) {
                notifyItemRangeInserted(mItems.size() - items.size(), items.size());
            }
        }
    }

    public void add(T item) {
        synchronized (mLock) {
            mItems.add(item);
            notifyItemInserted(mItems.size() - 1);
        }
    }

    /**
     * The rows after pos are always rebound, even when isNotify is false. With 4 rows and an
     * insert at 1, size becomes 5 and positions 2 to 4 are reported changed.
     */
    public void insert(T item, int pos, boolean isNotify) {
        synchronized (mLock) {
            mItems.add(pos, item);

            if (isNotify) {
                notifyItemInserted(pos);
            }
            notifyItemRangeChanged(pos + 1, mItems.size() - pos - 1);
        }
    }

    /**
     * toPos is the index after removal, i.e. the item's final position. Example: fromPos 5, toPos
     * 2 moves the item and rebinds positions 2 to 5.
     */
    public void move(int fromPos, int toPos, boolean isNotify) {
        synchronized (mLock) {
            T t = mItems.get(fromPos);

            mItems.remove(fromPos);
            mItems.add(toPos, t);

            if (isNotify) {
                notifyItemMoved(fromPos, toPos);

                // The changed range covers both ends inclusively: fromPos 2 and toPos 6 give start
                // 2 and count 5.
                if (fromPos > toPos) {
                    notifyItemRangeChanged(toPos, fromPos - toPos + 1);
                } else {
                    notifyItemRangeChanged(fromPos, toPos - fromPos + 1);
                }
            }
        }
    }

    public void update(T item, int pos, boolean isNotify) {
        synchronized (mLock) {
            mItems.set(pos, item);
            if (isNotify){
                notifyItemChanged(pos);
            }
        }
    }

    /**
     * Finds the row with equals() through getPosition. An item not in the list gives index -1 and
     * changes nothing.
     */
    public final void remove(T item) {
        synchronized (mLock){
            int pos = getPosition(item);
            if (pos >= 0) {
                remove(pos);
            }
        }
    }

    /**
     * Positions at or past the end are ignored. After a removal, the rows from pos onward are
     * rebound so their positions stay current. With 6 rows, removing position 2 leaves 5 and
     * reports positions 2 to 4 changed.
     */
    public void remove(int pos) {
        synchronized (mLock) {
            if (pos < mItems.size()) {
                mItems.remove(pos);
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, mItems.size() - pos);
            }
        }
    }

    /**
     * Keeps the header placeholders and removes only the rows after them. With 1 header and 5
     * rows, index 0 stays and 4 rows go. Clearing the subList removes that range from the backing
     * list itself.
     */
    public void clear() {
        synchronized (mLock){
            if (getHeaderViewCnt() > 0) {
                if (mItems.size() > getHeaderViewCnt()) {
                    mItems.subList(getHeaderViewCnt(), mItems.size()).clear();
                }
            } else {
                mItems.clear();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes everything, placeholders included, so init() must run again before header rows
     * exist.
     */
    public void clearAll(){
        synchronized (mLock){
            mItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Goes through remove(int), so a swipe gets the same locking and notifications as any other
     * removal.
     */
    @Override
    public void onItemDismiss(int position) {
        this.remove(position);
    }

    /**
     * Swaps the two rows, reports the move and returns true to accept it.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Defaults are swiping allowed and dragging off; subclasses can override both per holder.
     */
    @Override
    public boolean isItemSwipeEnabled(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public boolean isItemDragEnabled(RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    protected boolean isItemSelectable(int position) {
        return true;
    }

    public int getPosition(T item) {
        return mItems.indexOf(item);
    }

    public T getItem(int pos) {
        return mItems.get(pos);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public abstract int getViewType(int pos);

    /**
     * Final, so every subclass routes view types through getViewType(pos). Positions count header
     * placeholders too.
     */
    @Override
    public final int getItemViewType(int pos) {
        return getViewType(pos);
    }

    protected abstract void onItemClick(View view, int position, boolean isLongClick);

    /**
     * A registered listener that is still reachable always wins over the subclass handler.
     */
    protected void onItemClicked(View view, int position, boolean isLongClick) {
        if ((mOnItemClickListener != null) && (mOnItemClickListener.get() != null)) {
            mOnItemClickListener.get().onItemClicked(view, position, isLongClick);
        } else {
            onItemClick(view, position, isLongClick);
        }
    }

    protected abstract int getViewLayout(int viewType);
    protected abstract VH getViewHolder(ViewGroup parent, int viewType, View view);

    /**
     * Inflates the subclass layout without attaching it, because RecyclerView adds the view
     * itself. The subclass then wraps the view in its holder.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(getContext()).inflate(getViewLayout(type), parent, false);
        VH viewHolder = getViewHolder(parent, type, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VH holder, int pos) {
        bindDataAndViewHolder(holder, pos);
    }

    protected abstract void bindDataAndViewHolder(VH holder, int pos);

    /**
     * Holder that forwards clicks and long clicks to its adapter and marks the selected row during
     * touch handling.
     */
    public static class ViewHolderBase extends RecyclerView.ViewHolder implements
            View.OnLongClickListener, View.OnClickListener, ItemTouchHelperViewHolder {
        private WeakReference<BaseRecyclerViewAdapter> mAdapter;

        /**
         * These checks run inside this constructor. Subclass overrides of isItemClickable and
         * isItemLongClickable therefore run before the subclass's own fields are assigned, and
         * must not depend on them.
         */
        public ViewHolderBase(View view, BaseRecyclerViewAdapter adapter) {
            super(view);
            mAdapter = new WeakReference<BaseRecyclerViewAdapter>(adapter);

            if (isItemClickable()){
                itemView.setOnClickListener(this);
            }

            if (isItemLongClickable()){
                itemView.setOnLongClickListener(this);
            }
        }

        protected boolean isItemClickable() {
            return true;
        }

        protected boolean isItemLongClickable() {
            return true;
        }

        @Override
        public void onClick(View view) {
            // No position, e.g. while the row is being removed.
            if ((getAdapterPosition() != RecyclerView.NO_POSITION) && (mAdapter.get() != null)) {
                mAdapter.get().onItemClicked(view, getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            boolean result = false;

            // Returning true consumes the long press, so no plain click follows. Without a
            // position or a live adapter the event is left unhandled.
            if ((getAdapterPosition() != RecyclerView.NO_POSITION) && (mAdapter.get() != null)) {
                mAdapter.get().onItemClicked(view, getAdapterPosition(), true);
                result = true;
            }

            return result;
        }

        @Nullable
        protected BaseRecyclerViewAdapter getAdapter() {
            return mAdapter.get();
        }

        @Nullable
        protected Context getContext() {
            return ((mAdapter.get() != null) ? mAdapter.get().getContext() : null);
        }

        /**
         * Marks the row as selected with a dark gray background.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.DKGRAY);
        }

        @Override
        public void onItemClear() {

        }
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position, boolean isLongClick);
    }
}

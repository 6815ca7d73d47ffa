/*
 * Base RecyclerView adapter that keeps its own copy of the items and inflates one row layout for
 * every position. Subclasses bind each row and name the clickable view ids. onCreateViewHolder
 * wires those views once per holder, and a click is turned into a position only when it happens.
 */
package com.gl.music.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gl.music.base.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list shown by a RecyclerView. A click on a row view with one of the ids given to
 * ItemHolder goes to the listener with the row's position.
 */
abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

    protected final Context context;
    private List<T> items = new ArrayList<>();
    private int itemLayout;
    private OnItemClickListener onItemClickListener;

    ItemAdapter(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setItems(List<T> items) {
        // Copied so later changes to the caller's list don't appear without a notify; getItems
        // hands back this internal copy itself, not another copy.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Only holders inflated after this call use the new layout; nothing is notified, so rows
     * already created keep the old one until the adapter rebuilds them.
     */
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract int[] getClickableIds();

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        final ItemHolder holder = new ItemHolder(view);
        // Ids missing from the inflated layout are skipped. For SongAdapter, a tap on menu_button
        // in the row at position 2 calls onItemClick(2, that button), so the listener tells
        // targets apart by the view's id.
        for (int id : getClickableIds()) {
            View clickable = view.findViewById(id);
            if (clickable != null) {
                clickable.setOnClickListener(v -> {
                    // Read at click time rather than captured at creation, since a recycled holder
                    // shows different positions over its life; NO_POSITION, as for a row being
                    // removed, drops the click. The listener field is also read now, so a listener
                    // set after rows exist still works.
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(position, v);
                    }
                });
            }
        }
        return holder;
    }

    /**
     * Caches no child views: subclasses look them up on every bind.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Keeps the items in its own list and shows each as a ParamsDbLine inflated from param_db_line,
 * with the shared action listener, click listener, bus stop flag and db provider. It reorders that
 * list in place while a row is dragged. setItems changes the list without telling the
 * RecyclerView, so refresh has to follow it before the rows show the new items.
 */
package app.favorites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.view.ParamsDbLine;

/**
 * The favourite items of a form as saved search lines (param_db_line) that can be dragged into a
 * new order. lines holds every line made so far; items is the adapter's own copy of the list.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {
    /**
     * Filled by copying the references of the given list, so later adds or removes on the caller's
     * list do not reach it.
     */
    private final List<ParamsDbItem> items = new ArrayList<>();
    private final List<ParamsDbLine> lines = new ArrayList<>();
    private final ParamsDbLine.ItemActionListener actionListener;
    private final View.OnClickListener clickListener;
    private final boolean isBusStopEnabled;
    private final ParamsDbLine.DbProvider dbProvider;

    public FavoritesAdapter(List<? extends ParamsDbItem> items, ParamsDbLine.ItemActionListener actionListener, View.OnClickListener clickListener, boolean isBusStopEnabled, ParamsDbLine.DbProvider dbProvider) {
        this.items.addAll(items);
        this.actionListener = actionListener;
        this.clickListener = clickListener;
        this.isBusStopEnabled = isBusStopEnabled;
        this.dbProvider = dbProvider;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change what the adapter binds.
     */
    public List<ParamsDbItem> getItems() {
        return items;
    }

    public List<ParamsDbLine> getLines() {
        return lines;
    }

    public void setItems(List<? extends ParamsDbItem> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Moves one item while it is dragged; the database learns the new order when the drag ends. */
    public void moveItem(int fromPosition, int toPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a holder no longer in the
        // adapter, are ignored. A position at or past the end makes Collections.swap throw
        // IndexOutOfBoundsException.
        if (fromPosition < 0 || toPosition < 0) {
            return;
        }
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ParamsDbLine line = (ParamsDbLine) LayoutInflater.from(parent.getContext()).inflate(R.layout.param_db_line, parent, false);
        // One entry per created view, never removed, so its size follows the views made rather
        // than the items.
        lines.add(line);
        return new ViewHolder(line);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.line.setParam(items.get(position), true, isBusStopEnabled, dbProvider, actionListener);
        holder.line.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ParamsDbLine line;

        public ViewHolder(ParamsDbLine line) {
            super(line);
            this.line = line;
        }
    }
}

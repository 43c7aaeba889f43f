/*
 * Shows each element of data as a ParamsDbLine inflated from param_db_line, bound with the shared
 * click handler, line listener and bus stop flag. setData swaps the list and redraws every row.
 * refresh redraws the rows without changing the list, for items that changed in place. Until
 * setData runs, data is null and the list shows no rows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.view.ParamClickHandler;
import cz.welnorex.jizdnirady.view.ParamsDbLine;
import cz.welnorex.jizdnirady.view.ParamsDbLineListener;

/**
 * The favourite searches of a form as saved search lines (param_db_line). lines holds every line
 * made so far.
 */
public class ParamsAdapter extends RecyclerView.Adapter<ParamsAdapter.LineHolder> {
    /**
     * Read by index in onBindViewHolder and cast to ParamsDbItem, so every element must be one or
     * binding throws ClassCastException.
     */
    public ImmutableList data;
    /**
     * Gets one entry per view the RecyclerView creates, not per item, and entries are never
     * removed.
     */
    public final List<View> lines = new ArrayList<>();
    private final ParamClickHandler clickHandler;
    private final ParamsDbLineListener listener;
    private final View.OnClickListener lineClickListener;
    private final boolean isBusStopEnabled;

    public ParamsAdapter(ParamClickHandler clickHandler, ParamsDbLineListener listener, View.OnClickListener lineClickListener, boolean isBusStopEnabled) {
        this.clickHandler = clickHandler;
        this.listener = listener;
        this.lineClickListener = lineClickListener;
        this.isBusStopEnabled = isBusStopEnabled;
    }

    public void setData(ImmutableList data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ParamsDbLine line = (ParamsDbLine) LayoutInflater.from(parent.getContext()).inflate(R.layout.param_db_line, parent, false);
        lines.add(line);
        return new LineHolder(line);
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        holder.line.setParam((ParamsDbItem) data.get(position), true, isBusStopEnabled, clickHandler, listener);
        // Every line gets the same listener, which can tell lines apart only by the view it is
        // handed.
        holder.line.setOnClickListener(lineClickListener);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public static class LineHolder extends RecyclerView.ViewHolder {
        public final ParamsDbLine line;

        public LineHolder(ParamsDbLine line) {
            super(line);
            this.line = line;
        }
    }
}

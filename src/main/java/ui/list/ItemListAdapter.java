/*
 * Base list adapter over a plain list in which row position equals list index and each row's view
 * comes from the subclass through getItemView. Its methods that change the list, clearItems and
 * setItemsAndSelect, notify the list view after each change, and setItemsAndSelect can also move
 * the selection.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.welnorex.jizdnirady.lib.view.CustomListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemListAdapter extends BaseAdapter {
    public final CustomListView listView;
    public final Context context;
    public final LayoutInflater inflater;
    public final List items = new ArrayList();
    public final boolean hasHeaderView = false;

    public ItemListAdapter(CustomListView listView) {
        this.listView = listView;
        this.context = listView.getContext();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public Object getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Position code 1 puts the first item, the one just after the list's header views, at the top
     * with a divider-height offset, and code 2 selects the last item. Example: 5 items and 1
     * header view give setSelection(5 + 1 - 1) = 5. Other codes leave the scroll alone.
     */
    public void setItemsAndSelect(Collection collection, int position) {
        // An empty collection only clears the list, and the selection is not touched.
        if (collection.size() == 0) {
            clearItems();
            return;
        }

        items.clear();
        items.addAll(0, collection);
        // The notify comes before the selection call so the list already knows the new row count.
        notifyDataSetChanged();

        if (position == 1) {
            listView.setSelectionFromTop(listView.getHeaderViewsCount(), listView.getDividerHeight());
        } else if (position == 2) {
            listView.setSelection(collection.size() + listView.getHeaderViewsCount() - 1);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getItemView(i, view, viewGroup);
    }

    public abstract View getItemView(int i, View view, ViewGroup viewGroup);
}

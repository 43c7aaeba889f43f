/*
 * Adapter for a plain list that builds one view per item in the subclass and adds no rows of its
 * own, since getHeaderOffset is 0. prependItems inserts a page at the front while a visible row
 * keeps its pixel position, and setItemsAndSelect replaces the list and can move the selection.
 * loadMore sets the refreshing and loadingMore flags, prependItems sets refreshing and clears
 * loadingMore, and finishLoading clears both.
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

public abstract class SimpleListAdapter extends BaseAdapter {
    public final CustomListView listView;
    public final Context context;
    public final LayoutInflater inflater;
    public final List items;
    public final boolean hasHeader;
    public boolean refreshing;
    public boolean loadingMore;

    public SimpleListAdapter(CustomListView listView, String tapToRefreshText, String refreshingText, String tapToLoadMoreText) {
        this.hasHeader = false;
        this.items = new ArrayList();
        this.listView = listView;
        this.context = listView.getContext();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addPage(Collection collection) {
        prependItems(collection, false);
    }

    /**
     * When focusPresObnoveni is true the first item is removed before the new collection is
     * inserted, so the collection replaces it.
     */
    public void prependItems(Collection collection, boolean focusPresObnoveni) {
        int i = listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // Find the first visible row below the header rows to keep it in place
        while (firstVisiblePosition < listView.getLastVisiblePosition()) {
            // The limit is the header view count, plus one when focusPresObnoveni is set, and rows
            // up to that limit are skipped as anchors.
            int j = i;
            if (focusPresObnoveni) {
                j = i + 1;
            }
            if (firstVisiblePosition <= j) {
                firstVisiblePosition++;
            } else {
                break;
            }
        }

        // The anchor's top is read before the data changes, using its index relative to the first
        // visible child.
        int currentFirstVisible = listView.getChildTop(firstVisiblePosition - listView.getFirstVisiblePosition());
        refreshing = true;
        loadingMore = false;
        if (focusPresObnoveni) {
            items.remove(0);
        }

        items.addAll(0, collection);
        notifyDataSetChanged();

        // Example: an anchor at 3, 10 new items and focusPresObnoveni give position 12, at the old
        // top minus the top padding.
        listView.setSelectionFromTop(collection.size() + firstVisiblePosition + (focusPresObnoveni ? -1 : 0), currentFirstVisible - listView.getPaddingTop());

        // hasHeader is always false, so this depends only on the anchor being the row just after
        // the header views. The target is the last inserted item: 1 header view and 10 items give
        // list position 10.
        if (!hasHeader && firstVisiblePosition == i + 1 && collection.size() != 0) {
            listView.smoothScrollToPositionFromTop(collection.size() - 1 + i + getHeaderOffset(), -listView.getPaddingTop(), 500);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public Context getContext2() {
        return context;
    }

    public List getItems() {
        return items;
    }

    public final int getHeaderOffset() {
        return 0;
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
        return 0;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getItemView(i, view, viewGroup);
    }

    public abstract View getItemView(int i, View view, ViewGroup viewGroup);

    public boolean loadMore() {
        // A load starts only when none is running and the subclass allows it. The method returns
        // true only in that case.
        if (!loadingMore && canLoadMore()) {
            loadingMore = true;
            refreshing = true;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public abstract boolean canLoadMore();

    public void setLoadingMore(boolean isLoading) {
        this.loadingMore = isLoading;
    }

    /**
     * Position code 1 scrolls to the first item after the header views, and code 2 selects the
     * last item.
     */
    public void setItemsAndSelect(Collection collection, int position) {
        if (collection.size() == 0) {
            clearItems();
            return;
        }

        items.clear();
        items.addAll(0, collection);
        notifyDataSetChanged();

        if (position == 1) {
            listView.setSelectionFromTop(listView.getHeaderViewsCount(), listView.getDividerHeight());
        } else if (position == 2) {
            listView.setSelection(collection.size() + listView.getHeaderViewsCount() - 1);
        }
    }

    public void finishLoading(boolean notify) {
        // On an empty list the flags are left as they are.
        if (items.size() > 0) {
            refreshing = false;
            loadingMore = false;
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }
}

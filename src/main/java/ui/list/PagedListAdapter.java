/*
 * Adapter for a paged list that surrounds its data rows with an optional header row at position 0
 * and a footer row after the last item. Both of those rows use the loading layout. The flags
 * hasMore, loading, loadingShown, loadCompleted and showError choose the text and progress bar
 * those rows show. setItemsAndSelect, appendItems, prependItems, tryStartLoading, onLoadFailed,
 * showErrorState, resetLoading and clear2 change the flags and then notify. Subclasses draw data
 * rows in getDataView, report through hasPendingLoad whether a load is still running, and may
 * enable loading by overriding canLoadMore.
 */
package ui.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.welnorex.jizdnirady.lib.view.CustomListView;
import cz.welnorex.jizdnirady.lib.view.LoadingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cz.welnorex.jizdnirady.R;
import collect.ImmutableList;

public abstract class PagedListAdapter extends BaseAdapter {
    /**
     * The list holds data rows only, and a row's adapter position is its index plus
     * getHeaderOffset.
     */
    public final List items = new ArrayList();

    public final CustomListView listView;
    public final boolean hasHeaderView;
    public final Context context;
    public final LayoutInflater inflater;
    public final String idleText;
    public final String loadingOlderText;
    public final String loadingText;
    public final String emptyText;
    public final String idleFooterText;
    public final String errorText;
    /**
     * hasMore and loading choose the header row's text, while loadingShown and loadCompleted
     * choose the footer's.
     */
    public boolean hasMore;
    public boolean loading;
    public boolean loadingShown;
    public boolean loadCompleted;
    public boolean showIdleText = true;
    public boolean showError = false;

    /**
     * This form has no header row and leaves idleText and loadingOlderText null.
     */
    public PagedListAdapter(CustomListView listView, String loadingText, String emptyText, String idleFooterText, String errorText) {
        this(listView, false, null, null, loadingText, emptyText, idleFooterText, errorText);
    }

    public PagedListAdapter(CustomListView listView, boolean hasHeaderView, String idleText, String loadingOlderText, String loadingText, String emptyText, String idleFooterText, String errorText) {
        this.listView = listView;
        this.hasHeaderView = hasHeaderView;
        this.context = listView.getContext();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.idleText = idleText;
        this.loadingOlderText = loadingOlderText;
        this.loadingText = loadingText;
        this.emptyText = emptyText;
        this.idleFooterText = idleFooterText;
        this.errorText = errorText;
    }

    public void appendItems(Collection collection) {
        // Resetting loadCompleted makes the next footer draw ask hasPendingLoad again.
        this.loadingShown = true;
        this.loadCompleted = false;
        this.items.addAll(collection);
        notifyDataSetChanged();
    }

    public void prependPage(Collection collection) {
        prependItems(collection, false);
    }

    /**
     * Inserts a page at the front while a visible row stays at the same pixel offset. With
     * keepSelection the current first item is removed, so the new collection replaces it.
     */
    public void prependItems(Collection collection, boolean keepSelection) {
        int offset = this.listView.getHeaderViewsCount();
        int index = this.listView.getFirstVisiblePosition();
        // Find the first visible row below the header and loading rows to keep it in place
        while (index < this.listView.getLastVisiblePosition()) {
            // The limit is the list's header views, plus one for the header row and one more with
            // keepSelection. Example: 1 header view, a header row and no keepSelection give limit
            // 2, so a first visible position of 0 moves on to 3.
            int limit = offset;
            if (this.hasHeaderView) {
                if (keepSelection) {
                    limit++;
                }
                limit++;
            } else if (keepSelection) {
                limit++;
            }
            if (index <= limit) {
                index++;
            } else {
                break;
            }
        }

        // The anchor's top is read before the data changes, and it is indexed relative to the
        // first visible child.
        int top = listView.getChildTop(index - listView.getFirstVisiblePosition());

        // Afterwards the header row shows idleText, because hasMore is true and loading is false.
        hasMore = true;
        loading = false;

        if (keepSelection) {
            // When keepSelection is true the list must not be empty here, or remove(0) throws.
            items.remove(0);
        }

        items.addAll(0, collection);
        notifyDataSetChanged();

        // The anchor moves down by the number of rows added, and by one less when an item was
        // removed. Example: index 3, 10 new items and keepSelection give 12, at the old top minus
        // the top padding.
        listView.setSelectionFromTop(index + collection.size() + (keepSelection ? -1 : 0), top - listView.getPaddingTop());

        // With no header row, when the anchor was the row just after the header views, the list
        // scrolls over 500 ms to the last inserted item. Example: 1 header view and 10 new items
        // give list position 10, which is item 9.
        if (!hasHeaderView && index == offset + 1 && collection.size() != 0) {
            listView.smoothScrollToPositionFromTop(offset - 1 + collection.size() + getHeaderOffset(), listView.getPaddingTop() - listView.getDividerHeight(), 500);
        }
    }

    public void clear2() {
        // A list that is already empty with every flag cleared is left alone, so no redraw
        // happens.
        if (items.size() == 0 && !hasMore && !loading && !loadingShown && !loadCompleted) {
            return;
        }

        items.clear();
        hasMore = false;
        loading = false;
        loadingShown = false;
        loadCompleted = false;
        notifyDataSetChanged();
    }

    public ImmutableList getItemList() {
        return ImmutableList.of(items);
    }

    public boolean isLoadingShown() {
        return loadingShown;
    }

    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public int getCount() {
        // An empty list shows no rows at all, not even the header or footer. Otherwise the count
        // is items plus the footer plus the optional header, so 3 items with a header give 5.
        if (items.size() == 0) {
            return 0;
        } else {
            return items.size() + 1 + getHeaderOffset();
        }
    }

    @Override
    public Object getItem(int i) {
        // The header and footer rows have no item, so they return null.
        return isSpecialPosition(i) ? null : items.get(i - getHeaderOffset());
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int i) {
        // The two view types keep recycled loading rows apart from data rows, which is why
        // getViewTypeCount is 2.
        return isSpecialPosition(i) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int i) {
        // Data rows are always enabled. The header row is enabled only while hasMore is true, and
        // the footer is never enabled.
        return !isSpecialPosition(i) || isHeaderPosition(i) && hasMore;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (isSpecialPosition(i)) {
            if (view == null) {
                // The cast below relies on the root of the loading layout being a LoadingView.
                view = inflater.inflate(R.layout.adapter_loading_view, viewGroup, false);
            }
            LoadingView loadingView = (LoadingView) view;
            // The minimum height is 64dp converted to pixels.
            loadingView.setMinimumHeight((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics()));
            // A nonzero special position is the footer. Without a header row, position 0 is never
            // special while the list has items, because the footer sits at items.size().
            if (i != 0) {
                loadingView.setVisibility(View.VISIBLE);
                // The error text takes priority over any loading state until clearErrorState is
                // called.
                if (showError) {
                    loadingView.setProgresBarVisible(false);
                    loadingView.setText(errorText);
                    return view;
                } else {
                    // hasPendingLoad is asked once per load cycle, and later draws reuse
                    // loadingShown until appendItems, setItemsAndSelect or showErrorState clears
                    // loadCompleted.
                    if (!loadCompleted) {
                        loadCompleted = true;
                        loadingShown = hasPendingLoad();
                    }
                    if (loadingShown) {
                        loadingView.setProgresBarVisible(true);
                        loadingView.setText(loadingText);
                    } else {
                        loadingView.setProgresBarVisible(false);
                        if (showIdleText) {
                            loadingView.setText(idleFooterText);
                        } else {
                            // With idle text turned off the footer collapses: it has no text, no
                            // progress bar and zero minimum height.
                            loadingView.setText("");
                            loadingView.setProgresBarVisible(false);
                            loadingView.setMinimumHeight(0);
                        }
                    }
                }
                // The hook gets false for the footer and true for the header.
                bindLoadingView(loadingView, false);
            } else {
                // The header shows loadingOlderText while loading, idleText if more pages exist,
                // and emptyText otherwise.
                if (loading) {
                    loadingView.setProgresBarVisible(true);
                    loadingView.setText(loadingOlderText);
                } else if (hasMore) {
                    loadingView.setProgresBarVisible(false);
                    loadingView.setText(idleText);
                } else {
                    loadingView.setProgresBarVisible(false);
                    loadingView.setText(emptyText);
                }

                bindLoadingView(loadingView, true);
            }
            return view;
        } else {
            return getDataView(i, view, viewGroup);
        }
    }

    public Object getDataItem(int i) {
        return items.get(i);
    }

    public int toItemIndex(int i) {
        // With no data the position is returned as it is. Otherwise the header offset is
        // subtracted, so position 3 with a header row gives item 2.
        return getDataCount() <= 0 ? i : i - getHeaderOffset();
    }

    public int getDataCount() {
        return items.size();
    }

    public final int getHeaderOffset() {
        return hasHeaderView ? 1 : 0;
    }

    public final boolean isFooterPosition(int i) {
        // The footer follows the last data row, so 3 items with a header row put it at 4.
        return i == items.size() + getHeaderOffset();
    }

    public boolean isHeaderPosition(int i) {
        return i == 0 && hasHeaderView;
    }

    public final boolean isSpecialPosition(int i) {
        return isHeaderPosition(i) || isFooterPosition(i);
    }

    public boolean tryStartLoading() {
        // The base canLoadMore returns false, so nothing starts unless a subclass overrides it.
        // The method returns true only when it started a load.
        if (!loading && canLoadMore()) {
            loading = true;
            hasMore = true;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean canLoadMore() {
        return false;
    }

    public void clearErrorState() {
        this.showError = false;
    }

    public void setShowIdleText(boolean showText) {
        this.showIdleText = showText;
    }

    /**
     * Replaces the data and resets the flags as for a fresh load. Position code 1 scrolls to the
     * first data row past the header row and the list's header views. Code 2 selects the last data
     * row either way: 5 items, 1 header view and a header row give 6, and without a header row
     * give 5.
     */
    public void setItemsAndSelect(Collection collection, int position) {
        if (collection.size() == 0) {
            clear2();
            return;
        }

        items.clear();
        hasMore = true;
        loading = false;
        loadingShown = true;
        loadCompleted = false;
        items.addAll(0, collection);
        notifyDataSetChanged();

        if (position == 1) {
            listView.setSelectionFromTop(getHeaderOffset() + listView.getHeaderViewsCount(), listView.getDividerHeight());
        } else if (position == 2) {
            listView.setSelection(collection.size() + listView.getHeaderViewsCount() - (hasHeaderView ? 0 : 1));
        }
    }

    public void onLoadFailed(boolean notify) {
        // The method does nothing while the list is empty. Otherwise loadCompleted is set so
        // hasPendingLoad is not asked again, and the footer drops its progress bar.
        if (items.size() > 0) {
            loadCompleted = true;
            loadingShown = false;
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    public void showErrorState() {
        // Clearing loadCompleted makes the footer ask hasPendingLoad again once the error is
        // cleared.
        showError = true;
        loadCompleted = false;
        loadingShown = true;
        notifyDataSetChanged();
    }

    public void resetLoading(boolean notify) {
        // With items present the header row switches to emptyText, and an empty list is left
        // unchanged.
        if (items.size() > 0) {
            hasMore = false;
            loading = false;
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * This hook does nothing by default and runs after each header or footer row has been filled.
     */
    public void bindLoadingView(LoadingView loadingView, boolean isFirstItem) {
    }

    public abstract View getDataView(int i, View view, ViewGroup viewGroup);

    public abstract boolean hasPendingLoad();
}

package cz.welnorex.jizdnirady.view;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list that never scrolls by itself: inside a scroll view it lays out all its rows at
 * full height and the outer view does the scrolling.
 */
public class FullHeightLinearLayoutManager extends LinearLayoutManager {

    public FullHeightLinearLayoutManager() {
        // LinearLayoutManager keeps no reference to the context.
        super(null);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

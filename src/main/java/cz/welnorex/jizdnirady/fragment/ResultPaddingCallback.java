package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.lib.view.PaddedListView;
import cz.welnorex.jizdnirady.lib.view.PaddingChangedListener;

/**
 * Tells the activity how far the result list's content is moved right when its padding changes,
 * so the toolbar follows it.
 */
public class ResultPaddingCallback implements PaddingChangedListener {

	public final BaseActivity2 activity;
	public final PaddedListView listView;

	public ResultPaddingCallback(BaseActivity2 activity, PaddedListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public void onPaddingChanged(int l, int t, int r, int b) {
		activity.onAddedPaddingLeftChanged(listView.getAddedPaddingLeft());
	}
}

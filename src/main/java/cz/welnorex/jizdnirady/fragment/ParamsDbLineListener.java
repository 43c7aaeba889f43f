package cz.welnorex.jizdnirady.fragment;

import android.view.View;

import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.view.ParamsDbLine;

/**
 * Click of a saved search line of the journey form: a line with stored connections opens them,
 * any other line fills the form and searches.
 */
public class ParamsDbLineListener implements View.OnClickListener {
    private final FjParamFragment fragment;

    public ParamsDbLineListener(FjParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final FjParamsDb.FjParam param = ((ParamsDbLine) view).getParam();
        if (param == null) {
            return;
        }
        fragment.applyParam(param, true, false);
        if (param.result != null && fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).showFragment(FjResultFragment.newInstance(
                    new FjResultFragment.FjResultActivityParam(param), true, fragment.isBackTicket, fragment.ticket));
        } else {
            fragment.runSearch(param, null, null);
        }
    }
}

package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.db.ParamsDbBase;
import cz.welnorex.jizdnirady.view.ParamsDbLine;

/**
 * Action button of a saved journey search line (0): the journey searches as the lines' database, so
 * a favourite is removed from the favourites, a history line is added to them, and the line's
 * ItemActionListener (the form's ParamChangeListener) hears of it.
 */
public class ParamViewConfig implements ParamsDbLine.DbProvider {

    public ParamViewConfig(int id) {
    }

    @Override
    public ParamsDbBase getParamsDb() {
        return CommonApplication.getInstance().getFjParamsDb();
    }
}

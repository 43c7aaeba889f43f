package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.view.ParamClickHandler;
import cz.welnorex.jizdnirady.view.ParamsDbLine;

/**
 * Action button of a saved journey search line (0): a favourite is removed from the favourites,
 * a history line is added to them.
 */
public class ParamViewConfig implements ParamClickHandler {
    private final int id;

    public ParamViewConfig(int id) {
        this.id = id;
    }

    @Override
    public void onLineAction(ParamsDbLine line, boolean favorite, ParamsDbItem param) {
        if (favorite) {
            CommonApplication.getInstance().getFjParamsDb().removeFavorite(param);
        } else {
            CommonApplication.getInstance().getFjParamsDb().addFavorite(param);
        }
    }
}

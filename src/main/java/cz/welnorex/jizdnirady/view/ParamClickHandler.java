package cz.welnorex.jizdnirady.view;

import cz.welnorex.jizdnirady.db.ParamsDbItem;

/**
 * What the action button of a saved search line (ParamsDbLine) does with its item.
 */
public interface ParamClickHandler {
    void onLineAction(ParamsDbLine line, boolean favorite, ParamsDbItem param);
}

package cz.welnorex.jizdnirady.view;

import android.view.View;

import cz.welnorex.jizdnirady.db.ParamsDbItem;

/**
 * Click of the action button of a saved search line: handed to the line's ParamClickHandler with
 * the item and favourite flag the line showed when it was bound.
 */
public class LineClickListener implements View.OnClickListener {
    private final ParamsDbLine line;
    private final boolean favorite;
    private final ParamsDbItem param;
    private final ParamClickHandler handler;

    public LineClickListener(ParamsDbLine line, boolean favorite, ParamsDbItem param, ParamClickHandler handler) {
        this.line = line;
        this.favorite = favorite;
        this.param = param;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        if (handler != null) {
            handler.onLineAction(line, favorite, param);
        }
    }
}

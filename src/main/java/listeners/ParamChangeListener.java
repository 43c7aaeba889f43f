package listeners;

import cz.welnorex.jizdnirady.fragment.FjParamFragment;
import cz.welnorex.jizdnirady.view.ParamsDbLineListener;

/**
 * The journey form (10) as the listener of its saved search lines.
 */
public class ParamChangeListener implements ParamsDbLineListener {
    public final FjParamFragment fragment;
    public final int id;

    public ParamChangeListener(FjParamFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }
}

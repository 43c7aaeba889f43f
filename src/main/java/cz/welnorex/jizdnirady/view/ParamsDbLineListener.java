package cz.welnorex.jizdnirady.view;

/**
 * The screen a saved search line (ParamsDbLine) belongs to, kept by the line.
 */
public interface ParamsDbLineListener {
}

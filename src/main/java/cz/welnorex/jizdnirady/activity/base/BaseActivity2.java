package cz.welnorex.jizdnirady.activity.base;

/**
 * The screens with a toolbar under their second name: the same base as
 * BaseActivityWithActionBar.
 */
public abstract class BaseActivity2 extends BaseActivityWithActionBar {
}

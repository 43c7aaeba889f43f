package cz.welnorex.jizdnirady.activity;

import androidx.fragment.app.Fragment;

import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import listeners.FragmentListener;

public class MainActivity extends BaseActivityWithActionBar implements FragmentListener {
    @Override public String getScreenName() { return "MainActivity"; }
    @Override public void showFragment(Fragment fragment) { }
    @Override public void closeFragment() { }
}

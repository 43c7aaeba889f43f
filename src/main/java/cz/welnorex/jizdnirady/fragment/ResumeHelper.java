package cz.welnorex.jizdnirady.fragment;

import android.view.View;

import cz.welnorex.jizdnirady.billing.BillingFragment;
import layout.LayoutUtils;

/**
 * The journey form's listener for the ads-off purchase state: the ad area is shown only while
 * ads are to be shown.
 */
public class ResumeHelper extends BillingFragment.BillingStateReceiver {
    private final FjParamFragment fragment;

    public ResumeHelper(FjParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateReceived(BillingFragment.BillingFragmentState state) {
        refresh();
    }

    public void refresh() {
        if (fragment.adContainer != null && fragment.getContext() != null) {
            fragment.adContainer.setVisibility(LayoutUtils.shouldShowAds(fragment.getContext()) ? View.VISIBLE : View.GONE);
        }
    }
}

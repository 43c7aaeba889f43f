/*
 * Card for one alternative basket offer. onFinishInflate looks up the child views of the inflated
 * layout and wires their click handlers, so setParam only works after inflation. setParam fills in
 * the title, the description, the price formatted with the given currency and the underlined
 * detail label. It shows either the "choose" or the "chosen" section, depending on whether the
 * offer's ID equals chosenID. The detail label opens a web screen with the offer's detail text,
 * and both sections pass the offer to the listener.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.esws.EswsBasket;

import app.util2.TextHelper;

public class AlternativeOfferView extends LinearLayout {

    public CommonApplication settings;
    public TextView titleView;
    public TextView priceView;
    public TextView descriptionView;
    public TextView showDetailView;
    public LinearLayout chooseOfferLayout;
    public LinearLayout chosenOfferLayout;
    public EswsBasket.EswsAlternativeOffer offer;
    public OfferSelectionListener listener;
    public FragmentManager fragmentManager;
    public int index;

    public AlternativeOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlternativeOfferView(Context context) {
        super(context);
    }

    /**
     * Exactly one of the two sections is visible: the chosen section when the offer ID equals
     * chosenID, otherwise the choose section. A null chosenID never matches, so the offer then
     * shows as not chosen.
     */
    public void setParam(EswsBasket.EswsAlternativeOffer offer, OfferSelectionListener listener, FragmentManager fragmentManager, int index, String chosenID, int currency) {
        this.offer = offer;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        this.index = index;
        titleView.setText(offer.getTitle());
        descriptionView.setText(offer.getDescription());
        priceView.setText(TextHelper.formatPriceGrouped(offer.getPrice(), currency, getContext(), true));
        showDetailView.setText(TextHelper.underline(getContext().getString(R.string.alternative_offers_show_detail)));
        chooseOfferLayout.setVisibility(offer.getOfferID().equals(chosenID) ? GONE : VISIBLE);
        chosenOfferLayout.setVisibility(offer.getOfferID().equals(chosenID) ? VISIBLE : GONE);
    }

    public EswsBasket.EswsAlternativeOffer getParam() {
        return offer;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        settings = CommonApplication.getInstance();
        titleView = (TextView) findViewById(R.id.tv_offer_name);
        priceView = (TextView) findViewById(R.id.tv_offer_price);
        descriptionView = (TextView) findViewById(R.id.tv_offer_description);
        showDetailView = (TextView) findViewById(R.id.tv_show_detail);
        chooseOfferLayout = (LinearLayout) findViewById(R.id.ll_choose_offer);
        chosenOfferLayout = (LinearLayout) findViewById(R.id.ll_chosen_offer);

        // Handlers are bound as method references, so they read the offer and listener stored by
        // the latest setParam call.
        showDetailView.setOnClickListener(this::onShowDetailClick);
        chooseOfferLayout.setOnClickListener(this::onChooseOfferClick);
        chosenOfferLayout.setOnClickListener(this::onChosenOfferClick);
    }

    public final void onShowDetailClick(View view) {
        // Needs setParam to have run first, because the intent is built from
        // offer.getDescriptionDetails(). The show-detail label is passed along with the detail
        // text.
        Intent intent = WebActivity.createIntent(getContext(), "", getContext().getString(R.string.alternative_offers_show_detail), false, offer.getDescriptionDetails(), "DetailOfTheAlternativeOffer");
        getContext().startActivity(intent);
    }

    public final void onChooseOfferClick(View view) {
        listener.onOfferSelected(offer);
    }

    /**
     * Tapping the already-chosen section reports the same offer again, so the listener decides
     * what re-selecting an offer means.
     */
    public final void onChosenOfferClick(View view) {
        listener.onOfferSelected(offer);
    }

    /**
     * Implemented by the owner of these views to learn which offer was tapped.
     */
    public interface OfferSelectionListener {
        void onOfferSelected(EswsBasket.EswsAlternativeOffer offer);
    }
}

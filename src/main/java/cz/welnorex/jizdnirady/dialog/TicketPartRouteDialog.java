/*
 * Lists the route sections of a ticket's outbound or return connection that are sold internally,
 * then moves on to the passenger step when the user confirms. newInstance stores the ticket under
 * TITLE_KEY, the direction flag under DEF_VALUE_KEY, a combination id, and a handle. build
 * restores the direction and handle into fields, picks the connection for that direction, and
 * builds text made of "from - to" station pairs. The trains come from the price offer's parts when
 * the offer allows buying in this direction. Otherwise they come from all connection trains when
 * getBuyTicketType is non-zero. On OK, the return direction opens PassengersActivity. The outbound
 * direction runs the callback if one is set, or else re-checks the offer and either opens
 * PassengersActivity or shows an error toast.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.esws.EswsBasket;

import eu.inmite.android.lib.dialogs.a_2;

import java.util.ArrayList;
import java.util.Iterator;

import app.util2.ViewUtils;

public class TicketPartRouteDialog extends a_2 {
    public static final String TITLE_KEY = TicketPartRouteDialog.class.getName() + ".BUNDLE_TITLE";
    public static final String COMB_ID_KEY = TicketPartRouteDialog.class.getName() + ".BUNDLE_COMBID";
    public static final String DEF_VALUE_KEY = TicketPartRouteDialog.class.getName() + ".BUNDLE_DEF_VALUE";
    public CommonApplication appSession;
    public boolean isBack;
    /**
     * This value is passed unchanged to PassengersActivity.createIntent.
     */
    public int handle;
    /**
     * The callback is optional and is used only for the outbound direction, where it replaces
     * opening PassengersActivity.
     */
    public Runnable callback;

    public void setCallback(Runnable callback){
        this.callback = callback;
    }

    public static cz.welnorex.jizdnirady.dialog.TicketPartRouteDialog newInstance(CommonDb.Ticket ticket, boolean isBack, int handle, String combinationId) {
        Bundle args = new Bundle();
        args.putParcelable(TITLE_KEY, ticket);
        args.putString(COMB_ID_KEY, combinationId);
        // The direction flag is stored under DEF_VALUE_KEY, and build must read it from that same
        // key.
        args.putBoolean(DEF_VALUE_KEY, isBack);
        args.putInt("handle", handle);
        cz.welnorex.jizdnirady.dialog.TicketPartRouteDialog fragment = new cz.welnorex.jizdnirady.dialog.TicketPartRouteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.alert);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());

        Bundle args = this.getArguments();
        this.appSession = CommonApplication.getInstance();
        CommonDb.Ticket ticket = (CommonDb.Ticket) args.getParcelable(TITLE_KEY);
        args.getString(COMB_ID_KEY);
        this.isBack = args.getBoolean(DEF_VALUE_KEY);
        this.handle = args.getInt("handle");
        CrwsConnections.CrwsConnectionInfo connection2 = null;
        // isBack decides which of the ticket's two connection infos every later step uses.
        if(this.isBack) {
            connection2 = ticket.getReturnConnectionInfo();
        }else{
            connection2 = ticket.getConnectionInfo();
        }
        // A final copy is needed so the OK handler can re-check this connection's price offer.
        final CrwsConnections.CrwsConnectionInfo connection = connection2;
        StringBuilder sections = new StringBuilder();

        // Lists the sections that are sold internally
        if (connection.getPriceOffer() != null && connection.getPriceOffer().getCanBuyTicketEsws(this.isBack)) {
            if (connection.getPriceOffer().getParts() != null && !connection.getPriceOffer().getParts().isEmpty()) {
                Iterator partIterator = (this.isBack ? connection.getPriceOffer().getPartsBack() : connection.getPriceOffer().getParts()).itemIterator();

                while (partIterator.hasNext()) {
                    EswsBasket.EswsBasketOffersPartsInfo part = (EswsBasket.EswsBasketOffersPartsInfo) partIterator.next();
                    // Only parts whose flags have bit 0 set contribute trains.
                    if ((part.getFlags() & 1) != 0) {
                        Iterator trainIterator = part.getTrains().itemIterator();

                        while (trainIterator.hasNext()) {
                            EswsBasket.EswsBasketOffersTrainsInfo train = (EswsBasket.EswsBasketOffersTrainsInfo) trainIterator.next();
                            // The offer train's getConnectionTrain value is used as a position in
                            // the connection's train list. The internal-sale flag is read from
                            // that connection train.
                            CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo = connection.getTrains().get(train.getConnectionTrain());
                            if (connectionTrainInfo.getTrainData().isForInternalSale()) {
                                // The blank-line separator goes only between entries. Example: two
                                // sections A to B and C to D give "A - \nB\n\nC - \nD".
                                if (sections.length() > 0) {
                                    sections.append("\n\n");
                                }

                                // getFrom and getTo are positions in the trip's route, and the
                                // station names at those two stops form the pair.
                                sections.append(connectionTrainInfo.getTrip().getRoute().get(connectionTrainInfo.getFrom()).getStation().getName());
                                sections.append(" - \n");
                                sections.append(connectionTrainInfo.getTrip().getRoute().get(connectionTrainInfo.getTo()).getStation().getName());
                            }
                        }
                    }
                }
            }
        } else if (connection.getBuyTicketType() != 0) {
            Iterator trainIterator = connection.getTrains().itemIterator();

            while (trainIterator.hasNext()) {
                CrwsConnections.CrwsConnectionTrainInfo train = (CrwsConnections.CrwsConnectionTrainInfo) trainIterator.next();
                if (train.getTrainData().isForInternalSale()) {
                    if (sections.length() > 0) {
                        sections.append("\n\n");
                    }

                    sections.append(train.getTrip().getRoute().get(train.getFrom()).getStation().getName());
                    sections.append(" - \n");
                    sections.append(train.getTrip().getRoute().get(train.getTo()).getStation().getName());
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogContentView = inflater.inflate(R.layout.buy_ticket_part_route_dialog, null, false);
        TextView tv = (TextView) dialogContentView.findViewById(R.id.tvSections);
        // When no train matched either branch, the view shows an empty string.
        tv.setText(sections.toString());

        builder.q(dialogContentView);
        builder.h(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketPartRouteDialog.this.dismiss();
            }
        });
        builder.k(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketPartRouteDialog.this.dismiss();
                // The return direction always opens PassengersActivity with true and ignores the
                // callback.
                if(TicketPartRouteDialog.this.isBack){
                    TicketPartRouteDialog.this.startActivity(PassengersActivity.createIntent(TicketPartRouteDialog.this.appSession.getAppContext(), ticket, true, TicketPartRouteDialog.this.handle,
                            TicketPartRouteDialog.this.appSession.getCommonDb().getEmail() != null ? TicketPartRouteDialog.this.appSession.getCommonDb().getEmail().getPassengers() : new ArrayList<>()));
                } else if(TicketPartRouteDialog.this.callback != null){
                    TicketPartRouteDialog.this.callback.run();
                } else {
                    // This repeats the offer condition from build. A missing or non-buyable offer
                    // leads to the err_unknown_error toast instead of the passenger step.
                    if (connection.getPriceOffer() == null || !connection.getPriceOffer().getCanBuyTicketEsws(TicketPartRouteDialog.this.isBack)) {
                        ViewUtils.createResToast(TicketPartRouteDialog.this.getActivity(), R.string.err_unknown_error, 0, TicketPartRouteDialog.this.getActivity()).show();
                    } else {
                        // The intent is built from the application context, and the passengers
                        // come from the stored email record or an empty list.
                        TicketPartRouteDialog.this.startActivity(PassengersActivity.createIntent(TicketPartRouteDialog.this.appSession.getAppContext(), ticket, false, TicketPartRouteDialog.this.handle,
                                TicketPartRouteDialog.this.appSession.getCommonDb().getEmail() != null ? TicketPartRouteDialog.this.appSession.getCommonDb().getEmail().getPassengers() : new ArrayList<>()));
                    }
                }
            }
        });
        return builder;
    }
}

package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.DelayHistoryActivity;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainDataInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains$CrwsTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersPlacesDescInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersTrainsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsTrainsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsPriceOfferPlaceDetailInfo;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.style.StyleUtils;

import fonts.FontUtils;
import journey.JourneyListener;
import logging.LogUtils;
import theme.ThemeManager;
import tickets.RegionalIdsHelper;
import ui.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class FjResultJourney extends LinearLayout
{
    /**
     * The key is built from TicketSummaryActivity's class name, not this class's, so it reads
     * "cz.welnorex.jizdnirady.activity.TicketSummaryActivity.BUNDLE_CURRENT_CLASS". Both sides of a
     * bundle must use this same constant.
     */
    public static final String CURRENT_CLASS_BUNDLE_KEY = TicketSummaryActivity.class.getName().concat(".BUNDLE_CURRENT_CLASS");

    public final TextView delayText;
    public final ImageView iconView;
    public final TextView priceText;
    public final TextView btnBuyText;
    public final ImageButton actionButton;
    public final ImageView arrowView;
    public final View contentView;
    public final View buyMoreContainer;
    public final ImageView btnBuyWarningIcon;
    public final ProgressBar progressBar;
    public final LayoutInflater inflater;
    public final ArrayList items  = new ArrayList<>();
    public final int baseChildIndex;
    public final View viewDivider;
    public CrwsConnections$CrwsConnectionInfo connection;
    public final ImageView statusIcon;
    public JourneyListener pendingTask;
    public AppState settings;
    public boolean isThereAndBack = false;

    public FjResultJourneyViewCache viewCache;

    /**
     * Holds the views of one trip row. Regional branding, seats and the delay row are filled into
     * these same views, so leftover state has to be cleared by setAllHistoryIdsLogoGone.
     */
    public static class ViewHolderTrip extends ViewHolderBase
    {
        private final TextView txtDepStop;
        private final TextView txtArrStop;
        private final LinearLayout llDelay;
        private final TextView txtDelay;
        private final ImageView ivDelayIndicator;
        private final ImageView ivDelayHistoryIndicator;
        private final View view;
        private final Context context;
        private final TextView txtVehName;
        private AppState gct;
        private CrwsConnections$CrwsConnectionTrainInfo connectionTrainInfo;

        private final TextView fakeViewConnId;
        private final TextView fakeViewTripInd;
        private final TextView fakeViewDelayQuery;
        private View dividerRegionalTop;

        private RelativeLayout rlRoot;
        private Drawable rlRootBackground;

        // IDS view elements:
        private ImageView ivDukLogo ;
        private ImageView ivIdsJmkLogo;
        private ImageView ivIdsOkLogo;
        private ImageView ivIdzkLogo ;
        private ImageView ivIdpkLogo ;
        private ImageView ivIdeskaLogo ;
        private LinearLayout llSeats;

        private long lastEdgeReturning;
        private long lastRefreshDragging;
        private long lastNextItem;
        private boolean isCurrent = false;
        private CustomViewPager viewPager;

        // Shows the logo, name and colors of the regional IDS ticket type, or the provider name otherwise
        private void applyIdsBranding(int idsType, EswsBasket$EswsBasketTicketsInfo info, Context context)
        {
            boolean lightTheme = ThemeManager.INSTANCE.isLightTheme();
            // Types 4 to 9 each return early, so at most one logo is shown. The logo view for that
            // type is not null-checked here, so it must exist in the layout.
            if (idsType == 4)
            {
                ivDukLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_duk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, R.color.green_2));
                return;
            }
            if (idsType == 5)
            {
                ivIdsJmkLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_idsjmk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, R.color.ids_jmk));
                return;
            }
            if (idsType == 6)
            {
                ivIdsOkLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_idsok_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context,
                        lightTheme ? R.color.idsok_color_app_dark_blue : R.color.idsok_color_app_yellow));
                return;
            }
            if (idsType == 7)
            {
                ivIdeskaLogo.setVisibility(View.VISIBLE);
                // Only types 7 and 8 swap the logo drawable by theme. The others keep whatever
                // image the layout gives them.
                ivIdeskaLogo.setImageDrawable(ContextCompat.getDrawable(context,
                        lightTheme ? R.drawable.ic_ideska_logo : R.drawable.ic_ideska_logo_dark));
                txtVehName.setText(R.string.tickets_history_ideska_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context,
                        lightTheme ? R.color.ideska_primary : R.color.ideska_accent));
                return;
            }
            if (idsType == 8)
            {
                ivIdzkLogo.setVisibility(View.VISIBLE);
                ivIdzkLogo.setImageDrawable(ContextCompat.getDrawable(context,
                        lightTheme ? R.drawable.ic_idzk_logo : R.drawable.ic_idzk_logo_dark));
                txtVehName.setText(R.string.tickets_history_idzk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, lightTheme ? R.color.idzk_main : R.color.idzk_main_dark));
                return;
            }
            if (idsType == 9)
            {
                ivIdpkLogo.setVisibility(View.VISIBLE);
                txtVehName.setText(R.string.tickets_history_idpk_ticket_veh_name);
                txtVehName.setTextColor(ContextCompat.getColor(context, lightTheme ? R.color.idpk_blue : R.color.idpk_yellow));
                return;
            }
            // Any type outside 4 to 9 falls back to the provider name. A null provider shows an
            // empty label rather than "null".
            txtVehName.setText(info.getProvider() != null ? info.getProvider() : "");
            txtVehName.setTextColor(ContextCompat.getColor(context, lightTheme ? R.color.text_primary : R.color.white));
        }

        // Sorted, comma separated vehicle numbers of the places without flag 1
        private String getVehicleString(EswsBasket$EswsBasketOffersTrainsInfo info)
        {
            StringBuilder builder = new StringBuilder();
            HashSet<String> vehicles = new HashSet<>();
            t5.i_2 placesDescription = info.getPlacesDescription();
            t5.e iterator = placesDescription.listIterator(0);
            while (iterator.hasNext())
            {
                EswsBasket$EswsBasketOffersPlacesDescInfo place = (EswsBasket$EswsBasketOffersPlacesDescInfo) iterator.next();
                // Places with bit 1 set in their flags are left out entirely.
                if ((place.getFlags() & 1) != 0)
                {
                    continue;
                }
                // The set drops duplicates, so a vehicle with several places is listed once.
                vehicles.add(place.getVehicleNum());
            }
            ArrayList<String> list = new ArrayList<>(vehicles);
            // The sort compares strings, not numbers. For example, vehicles "9", "12" and "12"
            // give "12, 9".
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++)
            {
                builder.append(list.get(i));
                // The separator goes only between entries, so there is no trailing comma.
                if (i < list.size() - 1)
                {
                    builder.append(", ");
                }
            }
            return builder.toString();
        }

        private void openDelayHistory(CrwsConnections$CrwsConnectionTrainInfo trainInfo, View view)
        {
            // The intent is built from the application context but started from the holder's
            // context.
            context.startActivity(DelayHistoryActivity.createIntent(gct.appContext, trainInfo));
        }

        private void onHistoryPlacesClick(EswsBasket$EswsBasketTicketsInfo ticketInfo,
                EswsBasket$EswsBasketTicketsTrainsInfo trainInfo, String screenName, TicketItemListener listener,
                TicketPlacesWrapper wrapper, View view)
        {
            LogUtils.d("FjResultJourney",
                    "Show places info: ticketId: " + ticketInfo.getId() + ", back: " + ticketInfo.isBack() + ", connIndex: "
                    + trainInfo.getConnIndex());
            // The analytics event is sent before the places are shown, and with the same text as
            // the connection summary tap.
            gct.analytics.sendEvent(screenName, screenName, "OnTap:Action", "ViewPlace");
            listener.showPlaces(wrapper);
        }

        private static void onConnectionSummaryClick(TicketItemListener listener, CrwsConnections$CrwsConnectionInfo info,
                View view)
        {
            listener.showConnectionDetail(info);
        }

        private void onConnectionSummaryPlacesClick(String screenName, TicketItemListener listener,
                TicketPlacesWrapper wrapper, View view)
        {
            gct.analytics.sendEvent(screenName, screenName, "OnTap:Action", "ViewPlace");
            listener.showPlaces(wrapper);
        }

        /**
         * All the gone-state handlers pass the same arguments through. Only the combination id is
         * converted, into its string form.
         */
        private static void onDukGoneStateClick(TicketItemListener listener, String first, String second,
                CrwsConnections$CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, CrwsUtils.getCombIdString(info.getCombId()));
        }

        private static void onIdeskaGoneStateClick(TicketItemListener listener, String first, String second,
                CrwsConnections$CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, CrwsUtils.getCombIdString(info.getCombId()));
        }

        private static void onIdpkGoneStateClick(TicketItemListener listener, String first, String second,
                CrwsConnections$CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, CrwsUtils.getCombIdString(info.getCombId()));
        }

        private static void onIdsJmkGoneStateClick(TicketItemListener listener, String first, String second,
                CrwsConnections$CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, CrwsUtils.getCombIdString(info.getCombId()));
        }

        private static void onIdsOkGoneStateClick(TicketItemListener listener, String first, String second,
                CrwsConnections$CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, CrwsUtils.getCombIdString(info.getCombId()));
        }

        private static void onIdsSummaryClick(TicketItemListener listener, String first, String second,
                CrwsConnections$CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, CrwsUtils.getCombIdString(info.getCombId()));
        }

        private static void onIdsSummaryConnectionClick(TicketItemListener listener, CrwsConnections$CrwsConnectionInfo info,
                View view)
        {
            listener.showConnectionDetail(info);
        }

        private static void onIdzkGoneStateClick(TicketItemListener listener, String first, String second,
                CrwsConnections$CrwsConnectionInfo info, View view)
        {
            listener.showGoneTicket(first, second, CrwsUtils.getCombIdString(info.getCombId()));
        }

        // Opens the place details of the offer as an HTML page
        private void onTicketSummaryPlaceDetailClick(EswsBasket$EswsBasketOffersTrainsInfo info, View view)
        {
            String title = context.getString(R.string.tickets_summary_place_detail_title);
            t5.i_2 placeDetails = info.getPlaceDetails();
            StringBuilder builder = new StringBuilder();
            t5.e iterator = placeDetails.listIterator(0);
            while (iterator.hasNext())
            {
                EswsBasket$EswsPriceOfferPlaceDetailInfo detail = (EswsBasket$EswsPriceOfferPlaceDetailInfo) iterator.next();
                builder.append("<b>");
                builder.append(detail.getHeader());
                builder.append("</b><ul><li>");
                builder.append(detail.getText());
                builder.append("</li></ul>\n");
            }
            // The empty first argument and the "ChosenPlaceWarning" tag are passed as they are.
            Intent intent = WebActivity.createIntent(context, "", title, false, builder.toString(), "ChosenPlaceWarning");
            context.startActivity(intent);
        }

        private int resolveRegionalIdsType(EswsBasket$EswsBasketTicketsInfo info)
        {
            return RegionalIdsHelper.getRegionalIdsType(info);
        }

        /**
         * Puts the row back into its non-regional state: both stops visible, seats cleared,
         * default bottom padding and background, and every regional logo hidden.
         */
        private void setAllHistoryIdsLogoGone()
        {
            // Each view is null-checked, so this also works on a holder whose layout lacks some of
            // them.
            if (txtArrStop != null)
            {
                txtArrStop.setVisibility(View.VISIBLE);
            }
            if (txtDepStop != null)
            {
                txtDepStop.setVisibility(View.VISIBLE);
            }
            // The typeface is applied only when both stop texts exist, so departure and arrival
            // always match.
            if (txtDepStop != null && txtArrStop != null)
            {
                Typeface typeface = FontUtils.getTypeface(context, 4);
                ViewUtils.setTypeface(txtDepStop, typeface);
                ViewUtils.setTypeface(txtArrStop, typeface);
            }
            if (llSeats != null)
            {
                // Removing the children as well as hiding the container keeps old seat views from
                // coming back when it is shown again.
                llSeats.removeAllViews();
                llSeats.setVisibility(View.GONE);
            }
            if (dividerRegionalTop != null)
            {
                dividerRegionalTop.setVisibility(View.GONE);
            }
            if (rlRoot != null)
            {
                rlRoot.setPadding(rlRoot.getPaddingLeft(), rlRoot.getPaddingTop(), rlRoot.getPaddingRight(),
                        rlRoot.getResources().getDimensionPixelOffset(R.dimen.margin_vert_large));
                // rlRootBackground must have been saved before any regional styling changed the
                // background, or this restores the wrong one.
                rlRoot.setBackground(rlRootBackground);
            }
            if (ivDukLogo != null)
            {
                ivDukLogo.setVisibility(View.GONE);
            }
            if (ivIdsJmkLogo != null)
            {
                ivIdsJmkLogo.setVisibility(View.GONE);
            }
            if (ivIdsOkLogo != null)
            {
                ivIdsOkLogo.setVisibility(View.GONE);
            }
            if (ivIdzkLogo != null)
            {
                ivIdzkLogo.setVisibility(View.GONE);
            }
            if (ivIdpkLogo != null)
            {
                ivIdpkLogo.setVisibility(View.GONE);
            }
            if (ivIdeskaLogo != null)
            {
                ivIdeskaLogo.setVisibility(View.GONE);
            }
        }

        public static void setStartMargin(View view, int size)
        {
            LogUtils.d("FjResultJourney", "setLeftMargin: start for: " + view + " , size: " + size);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Layout params without margin support are left untouched, so the call then does
            // nothing. requestLayout is needed for the new margin to take effect.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams)
            {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(size);
                view.requestLayout();
            }
        }

        private static String ticketListTrainName(CrwsTrains$CrwsTrainDataInfo trainData)
        {
            CrwsTrains$CrwsTrainInfo trainInfo = trainData.getInfo();
            int trType = CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getId());
            // typeFlag is 0 only for train type 1 and 1 for every other type.
            int typeFlag = trType == 1 ? 0 : 1;
            return CrwsUtils.getTrainName(trainInfo.getType(), trainInfo.getNum1(), trainInfo.getNum2(), trainData.getIdsLine(),
                    trType, typeFlag, null);
        }

        // Prefixes the map name with the train type unless it already starts with it
        private static String ticketSeatsTrainName(CrwsTrains$CrwsTrainDataInfo trainData, String mapKey)
        {
            // A null map key is treated as an empty key.
            String nameForMap = trainData.getNameForMap(mapKey == null ? "" : mapKey);
            CrwsTrains$CrwsTrainInfo trainInfo = trainData.getInfo();
            String type = trainInfo.getType();
            // The type is prefixed only when the train type is not 1, the type is non-empty, and
            // the name does not already start with the type and a space. For example, type "R"
            // with "123" gives "R 123", while "R 123" stays as it is.
            if (CrwsTrains$CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getId()) != 1 && !TextUtils.isEmpty(type)
                    && !nameForMap.startsWith(type + " "))
            {
                return type + " " + nameForMap;
            }
            return nameForMap;
        }

        public void changeViewPagerVisibility()
        {
            // The height is read before rlRoot is hidden, so the pager takes over its last
            // measured height and the row does not collapse while switching.
            viewPager.setMinimumHeight(rlRoot.getHeight());
            rlRoot.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }

        public View getView()
        {
            return view;
        }

        public boolean isTransfer()
        {
            // Trip rows always report false here.
            return false;
        }

        public void setBottomPadding(int bopt3)
        {
            // Only the bottom padding changes; the other three sides are kept.
            rlRoot.setPadding(rlRoot.getPaddingLeft(), rlRoot.getPaddingTop(), rlRoot.getPaddingRight(), bopt3);
        }

        /**
         * delayStr must not be null. When it is non-empty, trainInfo must not be null either,
         * since its delay history is queried.
         */
        public void setDelay(String delayStr, int delayColorResId, boolean isShow, CrwsConnections$CrwsConnectionTrainInfo trainInfo)
        {
            // An empty delay string hides the whole delay row, including both indicators.
            if (!delayStr.isEmpty())
            {
                llDelay.setVisibility(View.VISIBLE);

                // The indicator needs both the user setting and the caller's isShow flag.
                if (gct.getSettings().showDelayIndicator && isShow)
                {
                    ivDelayIndicator.setVisibility(View.VISIBLE);
                    Drawable dr = ivDelayIndicator.getDrawable();
                    // mutate() keeps the tint from spreading to other views that share the same
                    // drawable. The value is passed directly to setColorFilter as the color.
                    dr.mutate().setColorFilter(delayColorResId, PorterDuff.Mode.SRC_IN);
                } else {
                    ivDelayIndicator.setVisibility(View.GONE);
                }

                txtDelay.setVisibility(View.VISIBLE);
                CharSequence cDelay = StyleUtils.formatDelayText(context, delayStr);
                txtDelay.setText(cDelay);

                // The row is made clickable only when there is delay history to open.
                if (trainInfo.hasSomethingInDelayHistory())
                {
                    ivDelayHistoryIndicator.setVisibility(View.VISIBLE);
                    ivDelayHistoryIndicator.getDrawable().mutate().setColorFilter(delayColorResId, PorterDuff.Mode.SRC_IN);

                    llDelay.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openDelayHistory(trainInfo, v);
                        }
                    });
                } else {
                    ivDelayHistoryIndicator.setVisibility(View.GONE);
                }
            } else llDelay.setVisibility(View.GONE);
        }

    }
}

package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.i0_2;

import cz.welnorex.ads.presentation.ui.IndexedClickListener;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.cpp.CppClassDescriptions.CppClassDescription;
import cz.welnorex.jizdnirady.cpp.CppUtils;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainDataInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainRouteInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsBasket.BasketOffersPartsInfoClass;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketOffersPlacesDescInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsReservationType;
import cz.welnorex.jizdnirady.style.StyleUtils;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;

import helpers.DateFormatter;
import helpers.TextColorUtil;
import strings.StringUtils;
import styling.DisplayMode;
import texts.TextFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FjResultJourney extends LinearLayout
{

	/**
	 * A list whose single-argument add evicts the first element once size exceeds maxSize. Only
	 * add(K) enforces the bound.
	 */
	public static class LimitedSizeQueue<K> extends ArrayList<K> {

	    private int maxSize;

	    public LimitedSizeQueue(int size){
	        this.maxSize = size;
	    }

	    @Override
	    public boolean add(K k){
	        // Adds first, then trims. With maxSize 3, adding a fourth item removes index 0,
	        // leaving the three newest.
	        boolean r = super.add(k);
	        if (size() > maxSize){
	            remove(0);
	        }
	        return r;
	    }
	    
	    /**
	     * Throws IndexOutOfBoundsException when the list is empty, as does getYongest.
	     */
	    public K getOldest(){
	        return get(0);
	    }
	    
	    public K getYongest(){
	        return get(size() - 1);
	    }
	}
    /**
     * Resolves to "cz.welnorex.jizdnirady.activity.TicketSummaryActivity.BUNDLE_VEHICLE_CLASSES".
     */
    public static final String EXTRA_VEHICLE_CLASSES = TicketSummaryActivity.class.getName() + ".BUNDLE_VEHICLE_CLASSES";

    /**
     * Shared by all holders; -1 means not yet computed. Every block that needs it checks for -1
     * first, so i0_2.j runs at most once while the value stays set.
     */
    public static int cachedLayoutValue = -1;

    /*
     Class ViewHolderTrip
     */
    public static class ViewHolderTrip extends ViewHolderBase
    {

        private final View view;
	    private final TextView txtDepTime;
	    private final TextView txtDepStop;
	    private final TextView txtArrTime;
	    private final TextView txtArrStop;
	    private final TextView txtDelay;

	    private final TextView txtVehIcon;
	    private final TextView txtVehName;

	    private final DotLineView dotLineView;
	    private final Context context;

	    private TableLayout tableLayout;
	    private TableRow trClass;
	    private TableRow trVehicle;
	    private TextView txtClassTitle;
	    private TextView txtClassValue;
	    private TextView txtClassValueCD;
	    private TextView txtClassButton;
	    private TextView txtClassButtonCD;
	    private TextView txtVehicleTitle;
	    private TextView txtVehicleValue;
	    
	    private RelativeLayout rlReservation;
	    private TextView txtReservationValue;
	    private TextView txtReservationButton;
	    
	    private TableRow trPlace;
	    private TextView txtPlaceValue;
	    private TextView txtPlaceButton;
	    private boolean isPlaceSet = false;
	    private LinearLayout llClassCD;
		private AppState gct;
		private TextView txtPlaceFlagsMessage;
		private LinearLayout llPlaceDetail;
		private TextView tvPlaceDetail;

	    /**
	     * Binds one trip of the ticket summary. It fills the times and stops, then shows or hides
	     * the class, reservation, place, vehicle and place-detail rows from the basket data, and
	     * sizes the connector line from the rows shown.
	     */
	    public void setupForTicketSummary(CrwsConnectionTrainInfo trainInfo, final EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, final PlaceReservationState placeReservationState,
									      boolean isLastTrip, boolean isDetail, final ClassSelectionState state, final int indexJourney, final String action, final String category,
									      boolean isCatRegioOrHidden, boolean isChangeClassButtonVisible, final int indexReservation)
        {
	        CrwsTrainDataInfo trainData = trainInfo.getTrainData();

            // getFrom and getTo are indices into the train route, so both must lie within it.
            CrwsTrainRouteInfo from = (CrwsTrainRouteInfo) trainData.getRoute().get(trainInfo.getFrom());
            CrwsTrainRouteInfo to = (CrwsTrainRouteInfo) trainData.getRoute().get(trainInfo.getTo());

            txtVehIcon.setText(StyleUtils.getIcon(context, StyleUtils.getTrainType(CrwsTrainInfo.getTrTypeFromTrTypeId(trainData.getInfo().getId()))));
            txtVehIcon.setTextColor(trainData.getInfo().getColor(gct.isDarkTheme()));

            txtVehName.setText(StyleUtils.getTrainName(context, trainData.getName(), trainData.getInfo().getFixedCodes(), DisplayMode.NONE));
            txtVehName.setTextColor(trainData.getInfo().getColor(gct.isDarkTheme()));

            txtDepTime.setText(DateFormatter.format(trainInfo.getDateTime1(), false, true));
            txtDepStop.setText(StyleUtils.getStationName(context, from.getStation().getName(), from.getStation().getFixedCodes(), from.getFixedCodes(), DisplayMode.NONE));

            txtArrTime.setText(DateFormatter.format(trainInfo.getDateTime2(), true, true));
            txtArrStop.setText(StyleUtils.getStationName(context, to.getStation().getName(), to.getStation().getFixedCodes(), to.getFixedCodes(), DisplayMode.NONE));

            TextColorUtil.applyTextColor(context, trainData.getInfo(), txtDepTime);
            TextColorUtil.applyTextColor(context, trainData.getInfo(), txtArrTime);
            
            final StringBuilder textNewClass = new StringBuilder();
            
            // Class descriptions are read again from the native connection on every bind, and each
            // string is converted through CppStringUtils.
            long connection = gct.getConnectionHolder().getConnection().getPointer();
            t5.d<CppClassDescription> classesBuilder = t5.i_2.i();
            int size = WrpFileDef.WrpClassDescriptions.getCount(connection);
            for (int i = 0; i < size; i++) 
            {
                classesBuilder.a(new CppClassDescription(
                		CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getIdS(connection, i), true), 
                		CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getTextS(connection, i), true), 
                		CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getPluginS(connection, i), true), 
                		WrpFileDef.WrpClassDescriptions.getLang(connection, i)));
            }
    		t5.i_2<CppClassDescription> classes = classesBuilder.f();

            for (CppClassDescription descriptor : classes)
			{
				// The header text goes first, then one text per ticket part, then the footer. Only
				// the first matching header or footer is used.
				if (descriptor.getId().equals("***HEADER***"))
				{
					textNewClass.append(gct.isDarkTheme() ? descriptor.getText() : TextColorUtil.toDisplayText(descriptor.getText()));
					break;
				}
			}
            
            final ArrayList<BasketOffersPartsInfoClass> ticketsPartsInfoClass = state.partsClasses;
            String ticketPartClass = state.selectedClassId;
            for (BasketOffersPartsInfoClass partClass : ticketsPartsInfoClass)
			{
				for (CppClassDescription descriptor : classes)
				{
					// Each part contributes the text of its first descriptor matching the category
					// and current language. Parts with no match add nothing.
					if (partClass.equalsWithOfflineClassDescription(category, CrwsDateFormatter.getLangId(gct.getLanguage()), descriptor))
					{
						textNewClass.append(descriptor.getText());
						break;
					}
				}
			}
            
            for (CppClassDescription descriptor : classes)
			{
                if (descriptor.getId().equals("***FOOTER***"))
				{               	
                	textNewClass.append(gct.isDarkTheme() ? descriptor.getText() :TextColorUtil.toDisplayText(descriptor.getText()));
                    break;
				}
			}
            
            int heightClass = 0;
            // With no selected class, the class row is hidden and its top padding is moved onto
            // the vehicle row to keep the vertical spacing.
            if (ticketPartClass == null || ticketPartClass.length() == 0)
			{
				trClass.setVisibility(View.GONE);
				txtVehicleTitle.setPadding(txtVehicleTitle.getPaddingLeft(), txtVehicleTitle.getPaddingTop() + txtClassTitle.getPaddingTop(), txtVehicleTitle.getPaddingRight(), txtVehicleTitle.getPaddingBottom());
				txtVehicleValue.setPadding(txtVehicleValue.getPaddingLeft(), txtVehicleValue.getPaddingTop() + txtClassValue.getPaddingTop(), txtVehicleValue.getPaddingRight(), txtVehicleValue.getPaddingBottom());
			}
            else if ("CD".equals(category) && !isCatRegioOrHidden)
            {
                trClass.setVisibility(View.GONE);
                if (ticketsPartsInfoClass != null && ticketsPartsInfoClass.size() > 0 && !isChangeClassButtonVisible)
                {
                    llClassCD.setVisibility(View.VISIBLE);
                    String className = BasketOffersPartsInfoClass.getClassNameForId(ticketPartClass, ticketsPartsInfoClass);
                    txtClassValueCD.setText(className);
                    // The CD change button is shown only when the generic change-class button is
                    // not visible.
                    if (ticketsPartsInfoClass.size() > 0 && !isChangeClassButtonVisible)
                    {
                        txtClassButtonCD.setVisibility(View.VISIBLE);
                        txtClassButtonCD.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
                        txtClassButtonCD.setOnClickListener(new CdClassChangeClickListener(this, state, trainsInfo, indexJourney, textNewClass, action));
                    } else
                    {
                        txtClassButtonCD.setVisibility(View.GONE);
                    }
                } else
                {
                	llClassCD.setVisibility(View.GONE);
                }
            }
            else if (!"CD".equals(category))
            {
            	llClassCD.setVisibility(View.GONE);
				trClass.setVisibility(View.VISIBLE);
			    String className = BasketOffersPartsInfoClass.getClassNameForId(ticketPartClass, ticketsPartsInfoClass);
			    txtClassValue.setText(className);

			    if (ticketsPartsInfoClass != null && ticketsPartsInfoClass.size() > 0)
			    {
		        	txtClassButton.setVisibility(View.VISIBLE);
			        txtClassButton.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
			        txtClassButton.setOnClickListener(new ClassChangeClickListener(this, state, trainsInfo, indexJourney, textNewClass, action));
			    }
			    else
			    {
			    	txtClassButton.setVisibility(View.GONE);
			    }
				if (cachedLayoutValue == -1) {
					cachedLayoutValue = i0_2.j(getView().getContext());
				}
				heightClass = i0_2.k(txtClassValue, cachedLayoutValue);
			}
            int heightReservation = 0;
            if (!trainsInfo.getReservationsInfo().reservationNotPossible(category))
            {
                // The bottom padding is 12dp after the last trip and 4dp otherwise, converted to
                // pixels and truncated by the cast. At density 2.0, 12dp gives 24px.
                view.findViewById(R.id.rl_root_overlay).setPadding(0, 0, 0, (int) (isLastTrip ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, context.getResources().getDisplayMetrics()) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, context.getResources().getDisplayMetrics())));
				rlReservation.setVisibility(View.VISIBLE);
				t5.i_2<EswsReservationType> types = trainsInfo.getReservationsInfo().getReservationTypes();
				for (EswsReservationType reservationType : types)
				{
					// If no reservation type matches, the value keeps whatever text it showed
					// before.
					if (reservationType.getType() == trainsInfo.getReservationType())
					{
						txtReservationValue.setText(reservationType.getName());
						break;
					}
				}
				txtReservationButton.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
				txtReservationButton.setOnClickListener(new ReservationChangeClickListener(this, trainsInfo, indexReservation, indexJourney, action));
				if (cachedLayoutValue == -1) {
					cachedLayoutValue = i0_2.j(getView().getContext());
				}
                heightReservation = i0_2.k(txtReservationValue, cachedLayoutValue);
			}
			else
			{
				rlReservation.setVisibility(View.GONE);
			}
            
            String number = getVehicleString(trainsInfo);
            int heightPlace = 0;
            if ((trainsInfo.getPlacesDescription() != null && !trainsInfo.getPlacesDescription().isEmpty()) || (trainsInfo.getPlaces() != null && !trainsInfo.getPlaces().isEmpty())) {
                // Reservation type 2 hides the place row even when places exist. The vehicle row
                // below uses the same test.
                if (trainsInfo.getReservationType() != 2) {
                    trPlace.setVisibility(View.VISIBLE);
                    String txtPlace = "";
					if (trainsInfo.getPlacesDescription() != null && !trainsInfo.getPlacesDescription().isEmpty()) {
						// A HashSet drops repeated info texts, but its iteration order is
						// unspecified, so the "; "-joined message may list them in any order.
						Set<String> infos = new HashSet<>();
						boolean imposible = false;
						for (EswsBasketOffersPlacesDescInfo placeDesc : trainsInfo.getPlacesDescription()) {
							txtPlace = StringUtils.join(txtPlace, (placeDesc.getTicketName() != null && !placeDesc.getTicketName().isEmpty()) ? placeDesc.getTicketName() : placeDesc.getName(), ", ");
							isPlaceSet = true;
							if (!placeDesc.getInfo().isEmpty()) {
								infos.add(placeDesc.getInfo());
							}
							// flag 2 marks a place that cannot be offered
							if ((placeDesc.getPlaceFlags() & 2) != 0) {
								imposible = true;
							}
						}
						if (txtPlace.length() > 2){
							txtPlace = txtPlace.substring(0, txtPlace.length() - 2);
						}
						Iterator iterator = infos.iterator();
						StringBuilder s = new StringBuilder();
						while (iterator.hasNext()){
							s.append((String)iterator.next());
							if (iterator.hasNext()) {
								s.append("; ");
							}
						}

						// Red when any place carries flag 2 or place details exist; otherwise the
						// inactive colour. inactiveColorValue must be resolved before this runs.
						txtPlaceFlagsMessage.setTextColor(ContextCompat.getColor(context, (!imposible && (trainsInfo.getPlaceDetails() == null || trainsInfo.getPlaceDetails().isEmpty())) ? inactiveColorValue.resourceId : R.color.red_3));
						txtPlaceFlagsMessage.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
						txtPlaceFlagsMessage.setText(s.toString());
					} else {
						for (Integer place : trainsInfo.getPlaces()) {
							txtPlace += place + ", ";
							isPlaceSet = true;
						}
						// Drops the trailing ", " left by the loop. Places 12 and 14 build "12,
						// 14, ", which becomes "12, 14". The length check leaves an empty string
						// untouched.
						if (txtPlace.length() > 2){
							txtPlace = txtPlace.substring(0, txtPlace.length() - 2);
						}
					}
                    txtPlaceValue.setText(txtPlace);
                    txtPlaceButton.setText(TextFormatter.toUpper(getView().getContext().getString(R.string.tickets_summary_journey_change)));
                    txtPlaceButton.setOnClickListener(new PlaceChangeClickListener(this, placeReservationState, trainsInfo, indexJourney, state, action));
                    if (cachedLayoutValue == -1) {
                        cachedLayoutValue = i0_2.j(getView().getContext());
                    }
                    heightPlace = i0_2.k(txtPlaceValue, cachedLayoutValue);
				} else {
					trPlace.setVisibility(View.GONE);
				}
            } else {
			    trPlace.setVisibility(View.GONE);
            }
            int heightVehicle =  0;
            // The vehicle row appears only after a place was listed, the vehicle string is
            // non-empty and the reservation type is not 2.
            if (isPlaceSet && !number.isEmpty() && trainsInfo.getReservationType() != 2) {
                trVehicle.setVisibility(View.VISIBLE);
                txtVehicleValue.setText(number);
				if (cachedLayoutValue == -1) {
					cachedLayoutValue = i0_2.j(getView().getContext());
				}
				heightVehicle = i0_2.k(txtVehicleValue, cachedLayoutValue);
            } else {
                trVehicle.setVisibility(View.GONE);
            }
			if(trainsInfo.getPlaceDetails() == null || trainsInfo.getPlaceDetails().isEmpty()) {
				llPlaceDetail.setVisibility(View.GONE);
			} else {
				llPlaceDetail.setOnClickListener(new IndexedClickListener(11, this, trainsInfo));
				llPlaceDetail.setVisibility(View.VISIBLE);
				tvPlaceDetail.setText(TextFormatter.toUpper(context.getString(R.string.tickets_summary_place_detail)));
			}
            // The delay is never shown in the ticket summary.
            txtDelay.setVisibility(View.GONE);

            if (isLastTrip)
            {
                // The last trip has nothing below it to connect to, so no dot line.
                dotLineView.setVisibility(View.GONE);
            }
            else
            {
                dotLineView.setVisibility(View.VISIBLE);

                int heightTableLayout = tableLayout.getPaddingTop() + tableLayout.getPaddingBottom();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotLineView.getLayoutParams();
                // Adds the ALIGN_BOTTOM rule only when it is missing, so requestLayout runs only
                // when the rule actually changes and not on every bind.
                if (params.getRules()[RelativeLayout.ALIGN_BOTTOM] != R.id.txt_arr_stop)
                {
                	params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_arr_stop);
                	dotLineView.requestLayout();
                }

                // The extra gap is 10 in detail view and 24 otherwise, passed through i0_2.i.
                int def = isDetail ? 10 : 24;
                // The connector line is stretched past the arrival stop by the height of every
                // visible row below it; hidden rows count 0. For example, table padding 8+8, class
                // 40, place 36 and no reservation or vehicle row give 92, plus i0_2.i(context,
                // def).
                dotLineView.setBottomOverdraw(heightClass + heightReservation + heightPlace + heightTableLayout + heightVehicle + i0_2.i(context, def));
            }
        }
    }

    public static TypedValue inactiveColorValue;
    public final View contentView;
    public final LayoutInflater inflater;
    public final ImageView iconView;
    public final View viewDivider;
    public final ImageView arrowView;
    public final TextView txtDuration;
    public final  ImageView idIcon;
    public final int baseChildIndex;
    public final ArrayList<ViewHolderBase> items = new ArrayList<>();
    public final ImageButton actionButton;
    public final int buyBtnColor;
    public String auxDesc;

}

/*
 * Represents one transit connection made of ordered trains, with its prices, remarks,
 * restrictions, train legends, ticket availability, a taken price offer, link distances and four
 * parallel coordinate lists. Instances are built from JSON, from a parcel, from explicit values,
 * or by merging or cloning other instances, and serialised back through createJSON and save. The
 * parcel reader constructor and save must list the same fields in the same order, and the reader
 * skips fields that older class versions did not write. Several query methods read the ordered
 * train list and the current clock to derive notification times, the current train and departure
 * state.
 */
package cz.welnorex.jizdnirady.crws;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.ImmutableList;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersPartsInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketOffersTrainsInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;
import org.joda.time.DateTime;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A representation of transit connection.
 * The connection consists of one or more subsequent connection trains.
 * The connection contains a price and transit offer information.
 */
public class CrwsConnections$CrwsConnectionInfo extends ApiBase$ApiParcelable {

	/**
	 * No ticket could be bought for any train of the connection.
	 */
	public static final int BUY_TICKET_NONE = 0;

	/**
	 * Yes, a ticket for the whole connection could be bought.
	 */
	public static final int BUY_TICKET_FULL_JOURNEY = 1;

	/**
	 * Yes, a ticket for an part of the connection could be bought.
	 */
	public static final int BUY_TICKET_PART_JOURNEY = 2;


	// versions
	public static final int LEGACY_VERSION_1 = 1;
	/**
	 * Parcels written at version 1 or below carry no price offer, at version 2 or below no link
	 * distances, and at version 3 or below no move coordinates; the ParcelReader constructor
	 * compares the stored class version against these.
	 */
	public static final int LEGACY_VERSION_2 = 2;
	public static final int LEGACY_VERSION_3 = 3;


	// Parcel.Creator
	public static final ParcelCreator CREATOR = new ParcelableCreator(21);

	/**
	 * Connection ID.
	 */
	private final String combId;

	/**
	 * Internal identifier.
	 */
	private final int id;

	/**
	 * Distance of entire connection.
	 */
	private final String distance;

	/**
	 * Time length of entire connection.
	 */
	private final String timeLength;

	/**
	 * Common price of connection.
	 */
	private final String price;

	/**
	 * List of prices.
	 */
	private final ImmutableList<CrwsConnections$CrwsPriceInfo> prices;

	/**
	 * Remarks/information messages of this connection.
	 */
	private final CrwsTrains$CrwsRemarksInfo remarks;

	/**
	 * List of trains in the connection in the explicit order (first train, second train, ...).
	 */
	private final ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> trains;


	/**
	 * List of travel restrictions.
	 */
	private final ImmutableList<CrwsRestrictions$CrwsRestriction> restrictions;

	/**
	 * Sorted legends of all trains of the connection.
	 */
	private final ImmutableList<CrwsTrains$CrwsLegend> legends;

	/**
	 * Possibility to buy ticket for the connection -- one of:
	 * {@link #BUY_TICKET_NONE}, {@link #BUY_TICKET_FULL_JOURNEY}, {@link #BUY_TICKET_PART_JOURNEY}.
	 */
	private final int buyTicketType;

	/**
	 * Information about taken offer.
     */
	private final EswsBasket$EswsBasketOffersInfo priceOffer;
    
    /**
     * Read with optInt from JSON and set to 0 for legacy parcels, so 0 is what a missing value
     * turns into.
     */
    private final int linkDistStart;
    private final int linkDistEnd;
    
    /*
     * Coordinates (x and y) of the start and end movement, combined into map positions
     */
    private ImmutableList<Double> moveCoorXStart;
    /**
     * X and Y lists are index-aligned: entry i of the X list pairs with entry i of the Y list, and
     * getMoveCoorsStart/getMoveCoorsEnd give back an empty list when the sizes differ. None of the
     * shown constructors reassign these once they are set.
     */
    private ImmutableList<Double> moveCoorYStart;
    private ImmutableList<Double> moveCoorXEnd;
    private ImmutableList<Double> moveCoorYEnd;


	/**
	 * Stores every argument as given, with no checks and no copying, so the lists are shared with
	 * the caller; cloneWtTrains relies on this constructor.
	 */
	public CrwsConnections$CrwsConnectionInfo(String combId, int id, String distance, String timeLength, String price,
											  ImmutableList<CrwsConnections$CrwsPriceInfo> prices,
											  CrwsTrains$CrwsRemarksInfo remarks,
											  ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> trains,
											  ImmutableList<CrwsRestrictions$CrwsRestriction> restrictions,
                                              ImmutableList<CrwsTrains$CrwsLegend> legends,
											  int buyTicketType, EswsBasket$EswsBasketOffersInfo priceOffer,
                                              int linkDistStart, int linkDistEnd,
                                              ImmutableList<Double> moveCoorXStart, ImmutableList<Double> moveCoorYStart,
                                              ImmutableList<Double> moveCoorXEnd, ImmutableList<Double> moveCoorYEnd) {
		this.combId = combId;
		this.id = id;
		this.distance = distance;
		this.timeLength = timeLength;
		this.price = price;
		this.prices = prices;
		this.remarks = remarks;
		this.trains = trains;
		this.restrictions = restrictions;
		this.legends = legends;
		this.buyTicketType = buyTicketType;
		this.priceOffer = priceOffer;
        this.linkDistStart = linkDistStart;
        this.linkDistEnd = linkDistEnd;
        this.moveCoorXStart = moveCoorXStart;
        this.moveCoorYStart = moveCoorYStart;
        this.moveCoorXEnd = moveCoorXEnd;
        this.moveCoorYEnd = moveCoorYEnd;
	}

    /**
     * Field order here matters: trains must be assigned before the ticket-type count and before
     * addLegends, which iterates this.trains, and remarks must be assigned before restrictions are
     * derived from them.
     */
    public CrwsConnections$CrwsConnectionInfo(JSONObject json, boolean addLegends) throws JSONException {
        combId = JsonHelper.getString("combId", json);
        // optInt yields 0 when the key is missing or not numeric.
        id = json.optInt("id");
        distance = JsonHelper.getString("distance", json);
        timeLength = JsonHelper.getString("timeLength", json);
        price = JsonHelper.getString("price", json);
        ArrayList<CrwsConnections$CrwsPriceInfo> pricesInnerList = new ArrayList<>();
        JSONArray pricesArray = JsonHelper.getArray("prices", json);
        for (int i = 0; i < pricesArray.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object, which aborts the
            // whole construction.
            pricesInnerList.add(new CrwsConnections$CrwsPriceInfo(pricesArray.getJSONObject(i)));
        }
        prices = ImmutableList.copyOf(pricesInnerList);
        remarks = new CrwsTrains$CrwsRemarksInfo(JsonHelper.getObject("remarks", json));
        ArrayList<CrwsConnections$CrwsConnectionTrainInfo> trainsInnerList = new ArrayList<>();
        JSONArray trainsArray = JsonHelper.getArray("trains", json);
        for (int i = 0; i < trainsArray.length(); i++) {
            trainsInnerList.add(new CrwsConnections$CrwsConnectionTrainInfo(trainsArray.getJSONObject(i), false));
        }
        trains = ImmutableList.copyOf(trainsInnerList);
        // Counts trains marked for internal sale to pick the ticket type. Example: 3 trains with 2
        // for sale gives PART_JOURNEY, 3 of 3 gives FULL_JOURNEY, and an empty train list gives
        // NONE because the count stays 0.
        int trainWithTicket = 0;
        for (CrwsConnections$CrwsConnectionTrainInfo train : trains) {
            if (train.getTrainData().isForInternalSale()) {
                trainWithTicket++;
            }
        }
        if (trainWithTicket == 0) {
            buyTicketType = CrwsConnections$CrwsConnectionInfo.BUY_TICKET_NONE;
        } else if (trainWithTicket >= trains.size()) {
            buyTicketType = CrwsConnections$CrwsConnectionInfo.BUY_TICKET_FULL_JOURNEY;
        } else {
            buyTicketType = CrwsConnections$CrwsConnectionInfo.BUY_TICKET_PART_JOURNEY;
        }
        // Restrictions are not read from JSON; each remark that createRestrictionIfCan turns into
        // a restriction is kept, in remark order, and remarks yielding null are skipped.
        ImmutableList.Builder<CrwsRestrictions$CrwsRestriction> restrictionsBuilder = new ImmutableList.Builder<>();
        for (CrwsTrains$CrwsRemarkInfo remark : remarks.getRemarks()) {
            CrwsRestrictions$CrwsRestriction restriction = CrwsRestrictions$CrwsRestriction.createRestrictionIfCan(remark);
            if (restriction != null) {
                restrictionsBuilder.add(restriction);
            }
        }
        restrictions = restrictionsBuilder.build();
        // With addLegends false the legend list stays empty, and legends are never written by
        // createJSON, so they exist only when the caller asks for them here.
        if (addLegends) {
            // The set drops duplicate legends collected across trains before sortAndCreateList
            // orders them.
            Set<CrwsTrains$CrwsLegend> legends = new HashSet<>();
            addLegends(legends);
            this.legends = CrwsTrains$CrwsLegend.sortAndCreateList(legends);
        } else {
            this.legends = ImmutableList.of();
        }
        priceOffer = new EswsBasket$EswsBasketOffersInfo(JsonHelper.getObject("priceOffer", json));
        linkDistStart = json.optInt("linkDistStart");
        linkDistEnd = json.optInt("linkDistEnd");
        // Each coordinate array is copied element by element; getDouble throws JSONException for a
        // non-numeric entry.
        ArrayList<Double> moveCoorXStartInner = new ArrayList<>();
        JSONArray moveCoorXStartArray = JsonHelper.getArray("moveCoorXStart", json);
        for(int i = 0; i < moveCoorXStartArray.length(); i++) {
            moveCoorXStartInner.add(moveCoorXStartArray.getDouble(i));
        }
        moveCoorXStart = ImmutableList.copyOf(moveCoorXStartInner);
        ArrayList<Double> moveCoorYStartInner = new ArrayList<>();
        JSONArray moveCoorYStartArray = JsonHelper.getArray("moveCoorYStart", json);
        for(int i = 0; i < moveCoorYStartArray.length(); i++) {
            moveCoorYStartInner.add(moveCoorYStartArray.getDouble(i));
        }
        moveCoorYStart = ImmutableList.copyOf(moveCoorYStartInner);
        ArrayList<Double> moveCoorXEndInner = new ArrayList<>();
        JSONArray moveCoorXEndArray = JsonHelper.getArray("moveCoorXEnd", json);
        for(int i = 0; i < moveCoorXEndArray.length(); i++) {
            moveCoorXEndInner.add(moveCoorXEndArray.getDouble(i));
        }
        moveCoorXEnd = ImmutableList.copyOf(moveCoorXEndInner);
        ArrayList<Double> moveCoorYEndInner = new ArrayList<>();
        JSONArray moveCoorYEndArray = JsonHelper.getArray("moveCoorYEnd", json);
        for(int i = 0; i < moveCoorYEndArray.length(); i++) {
            moveCoorYEndInner.add(moveCoorYEndArray.getDouble(i));
        }
        moveCoorYEnd = ImmutableList.copyOf(moveCoorYEndInner);
    }

    /**
     * Writes the fields that the JSON constructor reads; restrictions, legends and buyTicketType
     * are left out because that constructor derives them again from remarks and trains.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("combId", combId);
        json.put("id", id);
        json.put("distance", distance);
        json.put("timeLength", timeLength);
        json.put("price", price);
        JSONArray pricesArray = new JSONArray();
        for (CrwsConnections$CrwsPriceInfo price : prices) {
            pricesArray.put(price.createJSON());
        }
        json.put("prices", pricesArray);
        json.put("remarks", remarks.createJSON());
        JSONArray trainsArray = new JSONArray();
        for(CrwsConnections$CrwsConnectionTrainInfo train : trains) {
            trainsArray.put(train.createJSON());
        }
        json.put("trains", trainsArray);
        json.put("priceOffer", priceOffer.createJSON());
        json.put("linkDistStart", linkDistStart);
        json.put("linkDistEnd", linkDistEnd);
        // Despite its name this array collects the moveCoorXStart values.
        JSONArray linkDistEndArray = new JSONArray();
        for(Double linkDistEnd : moveCoorXStart) {
            linkDistEndArray.put(linkDistEnd);
        }
        json.put("moveCoorXStart", linkDistEndArray);
        JSONArray moveCoorYStartArray = new JSONArray();
        for(Double moveCoorYStart : moveCoorYStart) {
            moveCoorYStartArray.put(moveCoorYStart);
        }
        json.put("moveCoorYStart", moveCoorYStartArray);
        JSONArray moveCoorXEndArray = new JSONArray();
        for(Double moveCoorXEnd : moveCoorXEnd) {
            moveCoorXEndArray.put(moveCoorXEnd);
        }
        json.put("moveCoorXEnd", moveCoorXEndArray);
        JSONArray moveCoorYEndArray = new JSONArray();
        for(Double moveCoorYEnd : moveCoorYEnd) {
            moveCoorYEndArray.put(moveCoorYEnd);
        }
        json.put("moveCoorYEnd", moveCoorYEndArray);
        return json;
    }

    /**
     * Reads in exactly the order save writes; any change to one side must be mirrored in the
     * other. The class version checks let parcels from versions 1 to 3 load with default values
     * for the fields they lack. Example: a version 2 parcel reads the price offer but sets both
     * link distances to 0 and all four coordinate lists to empty.
     */
    public CrwsConnections$CrwsConnectionInfo(ParcelReader reader) {
        combId = reader.readString();
        id = reader.readInt();
        distance = reader.readString();
        timeLength = reader.readString();
        price = reader.readString();
        prices = reader.readImmutableList(CrwsConnections$CrwsPriceInfo.CREATOR);
        remarks = (CrwsTrains$CrwsRemarksInfo) reader.readObject(CrwsTrains$CrwsRemarksInfo.CREATOR);
        trains = reader.readImmutableList(CrwsConnections$CrwsConnectionTrainInfo.CREATOR);
        // Restrictions are stored with their names so they can be restored without a fixed
        // creator, matching writeWithNames in save.
        restrictions = (ImmutableList<CrwsRestrictions$CrwsRestriction>) reader.readImmutableListWithNames();
        legends = reader.readImmutableList(CrwsTrains$CrwsLegend.CREATOR);
        buyTicketType = reader.readInt();
        if (reader.getClassVersion(CrwsConnections$CrwsConnectionInfo.class.getName()) <= LEGACY_VERSION_1) {
            priceOffer = null;
        } else {
            // readOptObject matches writeOpt in save, so the offer may come back null.
            priceOffer = (EswsBasket$EswsBasketOffersInfo) reader.readOptObject(EswsBasket$EswsBasketOffersInfo.CREATOR);
        }
        if (reader.getClassVersion(CrwsConnections$CrwsConnectionInfo.class.getName()) <= LEGACY_VERSION_2) {
            linkDistStart = 0;
            linkDistEnd = 0;
        } else {
            linkDistStart = reader.readInt();
            linkDistEnd = reader.readInt();
        }
        if (reader.getClassVersion(CrwsConnections$CrwsConnectionInfo.class.getName()) <= LEGACY_VERSION_3) {
            moveCoorXStart = ImmutableList.of();
            moveCoorYStart = ImmutableList.of();
            moveCoorXEnd = ImmutableList.of();
            moveCoorYEnd = ImmutableList.of();
        } else {
            moveCoorXStart = (ImmutableList<Double>) reader.readOptDoubles();
            moveCoorYStart = (ImmutableList<Double>) reader.readOptDoubles();
            moveCoorXEnd = (ImmutableList<Double>) reader.readOptDoubles();
            moveCoorYEnd = (ImmutableList<Double>) reader.readOptDoubles();
        }
    }

    /**
     *
     * @param priceOffer   price offer, link distances and move coordinates are taken from this connection
     * @param otherTickets all other attributes are taken from this connection
     */
    public CrwsConnections$CrwsConnectionInfo(CrwsConnections$CrwsConnectionInfo priceOffer, CrwsConnections$CrwsConnectionInfo otherTickets) {
        // Everything about the journey itself comes from otherTickets; only the offer, link
        // distances and move coordinates come from the priceOffer connection. The references,
        // including the train list, are shared, not copied.
        this.combId = otherTickets.combId;
        this.id = otherTickets.id;
        this.distance = otherTickets.distance;
        this.timeLength = otherTickets.timeLength;
        this.price = otherTickets.price;
        this.prices = otherTickets.prices;
        this.remarks = otherTickets.remarks;
        this.trains = otherTickets.trains;
        this.restrictions = otherTickets.restrictions;
        this.legends = otherTickets.legends;
        this.buyTicketType = otherTickets.buyTicketType;

        // rest
        this.priceOffer = priceOffer.priceOffer;
        this.linkDistStart = priceOffer.linkDistStart;
        this.linkDistEnd = priceOffer.linkDistEnd;
        
        this.moveCoorXStart = priceOffer.moveCoorXStart;
        this.moveCoorYStart = priceOffer.moveCoorYStart;
        this.moveCoorXEnd = priceOffer.moveCoorXEnd;
        this.moveCoorYEnd = priceOffer.moveCoorYEnd;
    }

	/**
	 * Special constructor substituting the offer information, all other information remain the same.
	 */
	public CrwsConnections$CrwsConnectionInfo(CrwsConnections$CrwsConnectionInfo other, EswsBasket$EswsBasketOffersInfo priceOffer) {
		// Copies every field reference from other and replaces only the offer, so the two
		// instances share the same train objects.
		this.combId = other.combId;
		this.id = other.id;
		this.distance = other.distance;
		this.timeLength = other.timeLength;
		this.price = other.price;
		this.prices = other.prices;
		this.remarks = other.remarks;
		this.trains = other.trains;
		this.restrictions = other.restrictions;
		this.legends = other.legends;
		this.buyTicketType = other.buyTicketType;

		// rest
		this.priceOffer = priceOffer;
        this.linkDistStart = other.linkDistStart;
        this.linkDistEnd = other.linkDistEnd;
        this.moveCoorXStart = other.moveCoorXStart;
        this.moveCoorYStart = other.moveCoorYStart;
        this.moveCoorXEnd = other.moveCoorXEnd;
        this.moveCoorYEnd = other.moveCoorYEnd;
	}

	/**
	 * Two connections match when both lack the auxiliary remark or both carry equal texts; a null
	 * other never matches.
	 */
	public boolean sameAuxDescAsOther(CrwsConnections$CrwsConnectionInfo other) {
		if (other == null) { return false; }
		String thisDesc = this.getAuxDesc();
		if (thisDesc == null) {
			return other.getAuxDesc() == null;
		} else {
			return this.getAuxDesc().equals(other.getAuxDesc());
		}
	}

	public String getCombId() {
		return combId;
	}

	public int getId() { return id; }

	/**
	 * Returns null if the connection has no such remark.
	 */
	public String getAuxDesc() {
		// Takes the text of the first remark whose type equals the fixed code below, ignoring any
		// later remarks of that type.
		String auxDesc = null;
		for (CrwsTrains$CrwsRemarkInfo r : remarks.getRemarks()) {
			if (r.getType() == 16777216) {
				auxDesc = r.getText();
				break;
			}
		}
		return auxDesc;
	}



	/**
	 * Gets the departure date & time of whole connection.
	 */
	public DateTime getDepDateTime() {
		// Assumes at least one train; an empty list makes get(0) throw IndexOutOfBoundsException.
		// No delay is applied here.
		DateTime dt = null;
		dt = trains.get(0).getDateTime1();
		return dt;
	}

	/**
	 * Gets the arrival date & time of whole connection.
	 */
	public DateTime getArrDateTime() {
		// Uses the last train's arrival; like getDepDateTime it throws on an empty train list.
		DateTime dt = null;
		dt = trains.get(trains.size()-1).getDateTime2();
		return dt;
	}

	/**
	 * Gets the first stop of the connection.
	 */
	public CrwsTrains$CrwsTrainRouteInfo getDepStop() {
		// Same non-empty precondition as getDepDateTime.
		return trains.get(0).getDepStop();
	}

	/**
	 * Gets the last stop of the connection.
	 */
	public CrwsTrains$CrwsTrainRouteInfo getArrStop() {
		return trains.get(trains.size()-1).getArrStop();
	}

	public String getDistance() {
		return distance;
	}

	public String getTimeLength() {
		return timeLength;
	}

	public String getPrice() {
		return price;
	}

	public ImmutableList<CrwsConnections$CrwsPriceInfo> getPrices() {
		return prices;
	}

	public CrwsTrains$CrwsRemarksInfo getRemarks() {
		return remarks;
	}

	public ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> getTrains() {
		return trains;
	}

	public ImmutableList<CrwsRestrictions$CrwsRestriction> getRestrictions() {
		return restrictions;
	}

    public ImmutableList<CrwsTrains$CrwsLegend> getLegends() {
        return legends;
    }

	/**
	 * Compares each train with the arrival time of the one before it; the first train is never
	 * checked, so an empty or single-train connection returns true.
	 */
	public boolean allTrainsCanFollow() {
		// Check if each train of the connection can follow the previous one.
		int currentTrain = 0;
		for (CrwsConnections$CrwsConnectionTrainInfo t : this.getTrains()) {
			if (currentTrain > 0) {
                // Only a canFollow result of exactly 1 fails the connection; any other result
                // counts as a valid follow-on.
                if (t.canFollow(this.getTrains().get(currentTrain-1).getDateTime2()) == 1) {
                    return false;
                }
			}
			currentTrain ++;
		}
		return true;
	}

	/**
	 * Unlike buyTicketType, which is NONE for no trains, an empty train list yields true here
	 * because the loop never runs.
	 */
	public boolean isCompletePurchaseAvailable() {
		boolean allTix = true;
		for (CrwsConnections$CrwsConnectionTrainInfo train : trains) {
			if (!train.getTrainData().isForInternalSale()) {
				allTix = false;
				break;
			}
		}
		return allTix;
	}

	/**
	 * Gets sorted list of notification times.
	 * calcInterval: whether departure notifications of the subsequent trains are included
	 * timeOfObtainingListByMinutesBeforeEnd: if -1, no arrival notifications are included
	 */
	public List<NotifTime> getListOfNotifTimes(int timeOfObtainingListByMinutesBeforeStart, int timeOfObtainingListByMinutesBeforeEnd, boolean calcInterval, boolean probablyUseDelay) {
		// Keys encode train index and kind: "0-1a" is the first train's departure without delay,
		// "0-1b" the same with delay, "k-1" a later train's departure, and "k-2" an arrival. Times
		// are in epoch milliseconds and the list is sorted by NotifTime's own ordering.
		ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> trains = getTrains();
		ArrayList<NotifTime> list = new ArrayList<NotifTime>();
		int trainIndex = 0;
		for(CrwsConnections$CrwsConnectionTrainInfo ti : trains) {
			if(trainIndex == 0) {
				list.add(new NotifTime(trainIndex + "-1a", ti.getDateTime1().minusMinutes(timeOfObtainingListByMinutesBeforeStart).getMillis()));
				// Example: departure 8:00, delay 5, probablyUseDelay true and 10 minutes before
				// start give "0-1a" at 7:50 and "0-1b" at 7:55; with no positive delay both fall
				// at 7:50.
				list.add(new NotifTime(trainIndex + "-1b", ti.getDateTime1().plusMinutes((ti.getDelay() > 0 && probablyUseDelay) ? ti.getDelay() : 0).minusMinutes(timeOfObtainingListByMinutesBeforeStart).getMillis()));
			} else {
				if (calcInterval) {
					list.add(new NotifTime(trainIndex + "-1", ti.getDateTime1().plusMinutes((ti.getDelay() > 0 && probablyUseDelay) ? ti.getDelay() : 0).minusMinutes(timeOfObtainingListByMinutesBeforeStart).getMillis()));
				}
			}
			// Ride length in whole minutes from scheduled departure to scheduled arrival, delay
			// not included.
			long intervalFromTrainToArrInMinutes = (ti.getDateTime2().getMillis() - ti.getDateTime1().getMillis())/1000/60;
			// the arrival notification is added only if it falls within the ride of the train
			if(timeOfObtainingListByMinutesBeforeEnd != -1 && timeOfObtainingListByMinutesBeforeEnd < intervalFromTrainToArrInMinutes){
				// Example: a 30-minute ride with 5 minutes before end passes the check (5 < 30)
				// and adds a note 5 minutes before the arrival shifted by any positive delay; 30
				// or more minutes before end adds nothing for that train.
				list.add(new NotifTime(trainIndex + "-2", ti.getDateTime2().plusMinutes((ti.getDelay() > 0 && probablyUseDelay) ? ti.getDelay() : 0).minusMinutes(timeOfObtainingListByMinutesBeforeEnd).getMillis()));
			}
			trainIndex ++;
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Return current train of the connection or null.
	 * Depends on current time DateTime().
	 * If current time is before a first train, first train of connection is returned.
	 * If current time is after a last train, last train of connection is returned.
	 */
	public cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo getCurrentTrain(boolean probablyUseDelay) {
		// Time windows chain together: the first train covers its departure to its arrival, and
		// each later train covers the previous train's arrival to its own arrival, so a transfer
		// wait belongs to the next train. Delays shift a bound only when positive and
		// probablyUseDelay is set.
		DateTime now = new DateTime(System.currentTimeMillis());
		ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> trains = getTrains();

		// Throws on an empty train list because get(0) is evaluated first.
		if (now.isBefore( trains.get(0).getDateTime1().plusMinutes(trains.get(0).getDelay() > 0 && probablyUseDelay ? trains.get(0).getDelay() : 0) )) {
			// before first train -> return first train
			return trains.get(0);
		}

		CrwsConnections$CrwsConnectionTrainInfo shuffler = null;
		for (int i=0; i<trains.size(); i++) {
			shuffler = trains.get(i);
			DateTime dt1;
			if (i==0) {
				dt1 = shuffler.getDateTime1().plusMinutes((shuffler.getDelay() > 0 && probablyUseDelay) ? shuffler.getDelay() : 0);
			} else {
				dt1 = trains.get(i-1).getDateTime2().plusMinutes((trains.get(i-1).getDelay() > 0 && probablyUseDelay) ? trains.get(i-1).getDelay() : 0);
			}
			DateTime dt2 = shuffler.getDateTime2().plusMinutes((shuffler.getDelay() > 0 && probablyUseDelay) ? shuffler.getDelay() : 0);

			// Both window ends count as inside. Example: trains 10:00 to 10:30 and 10:40 to 11:00
			// with now at 10:35 give the second window [10:30, 11:00], so the second train is
			// returned.
			if ((now.isAfter(dt1) && now.isBefore(dt2)) ||
					(now.isEqual(dt1)) || (now.isEqual(dt2))) {
				return shuffler;
			}
		}

		// Because each window starts where the previous one ended, null is reached only when some
		// adjusted arrival is earlier than the one before it, which leaves a gap in the chain.
		if (now.isAfter(trains.get(trains.size()-1).getDateTime2().plusMinutes(trains.get(trains.size()-1).getDelay() > 0 && probablyUseDelay ? trains.get(trains.size()-1).getDelay() : 0))) {
			return trains.get(trains.size()-1);
		}

		return null;
	}

	public boolean firstTrainHasLeft(boolean probablyUseDelay, boolean fivePlusOneMinutesAfter) {
		CrwsConnections$CrwsConnectionTrainInfo firstTrain = this.getTrains().get(0);
		// hasDelay gates the shift here rather than the delay > 0 test used elsewhere.
		DateTime depTime = firstTrain.getDateTime1().plusMinutes(probablyUseDelay && firstTrain.hasDelay() ? firstTrain.getDelay() : 0);
		// With the flag set, the train counts as gone only once 11 minutes have passed since the
		// possibly delayed departure; otherwise any moment after departure counts.
		return fivePlusOneMinutesAfter ? depTime.plusMinutes(10+1).isBefore(new DateTime()) : depTime.isBefore(new DateTime());
	}

    /**
     * @return whether some trains of the connection are not covered by the possible offer parts
     */
	public boolean showTicketPartRouteDialog(boolean back) {
        // Counts the train ids of parts whose flags have bit 1 set; when that count is below the
        // number of connection trains, the method returns true. The emptiness check looks at the
        // outbound parts even when back selects the return parts.
        ArrayList<Integer> connectionTrainsIds = new ArrayList<>();
        if (getPriceOffer().getParts() != null && !getPriceOffer().getParts().isEmpty()) {
            List<EswsBasket$EswsBasketOffersPartsInfo> partsToProcess = back ? getPriceOffer().getPartsBack() : getPriceOffer().getParts();
            for (EswsBasket$EswsBasketOffersPartsInfo part : partsToProcess) {
                if ((part.getFlags() & 1) != 0) {
                    for (EswsBasket$EswsBasketOffersTrainsInfo tri : part.getTrains()) {
                        connectionTrainsIds.add(tri.getConnectionTrain());
                    }
                }
            }
            // Example: 4 trains with flagged parts listing 3 train ids leaves remain 1 and returns
            // true; duplicate ids are counted each time and can hide a gap.
            int remain = getTrains().size() - connectionTrainsIds.size();
            if(remain > 0){
                return true;
            }
        }
        return false;
    }

	public boolean canShowAlternativeOffers() {
		// Reads bit 0x800 of the offer flags; a null offer, as loaded from a version 1 parcel,
		// makes this throw.
		int flags = getPriceOffer().getFlags();
		return ((flags & 0x800) != 0);
	}

	public boolean isSomeAlternativeTrainShown() {
		// A selected index other than 0 on any train means an alternative is in view.
		for (CrwsConnections$CrwsConnectionTrainInfo c  : this.getTrains()) {
			if (c.getSelectedTrainIndex() != 0) {
				return true;
			}
		}
		return false;
	}

    /**
     * Returns a new connection that shares every field except the given train list; ticket type,
     * legends and restrictions are not recomputed for the new trains.
     */
    public CrwsConnections$CrwsConnectionInfo cloneWtTrains(ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> trains) {
        return new CrwsConnections$CrwsConnectionInfo(combId, id, distance, timeLength, price, prices, remarks, trains, restrictions, legends,
                buyTicketType, priceOffer, linkDistStart, linkDistEnd, moveCoorXStart, moveCoorYStart, moveCoorXEnd, moveCoorYEnd);
    }

	/**
	 * Changes the train objects in place, so every connection sharing this train list through the
	 * copy constructors sees the cleared alternatives too. Trains that already have no previous or
	 * next alternatives are left untouched.
	 */
	public void clearAllAlternatives() {
		for (CrwsConnections$CrwsConnectionTrainInfo c : this.getTrains()) {
			if (c.getPrevTrains().size() <= 0 && c.getNextTrains().size() <= 0) {
				continue;
			}

			c.setPrevTrains(ImmutableList.<CrwsConnections$CrwsConnectionTrainRouteInfo>of());
			c.setNextTrains(ImmutableList.<CrwsConnections$CrwsConnectionTrainRouteInfo>of());
			c.setSelectedTrainIndex(0);
		}
	}

	public EswsBasket$EswsBasketOffersInfo getPriceOffer() {
		return priceOffer;
	}

	public int getLinkDistStart() {
		return linkDistStart;
	}

	public int getLinkDistEnd() {
		return linkDistEnd;
	}


    /**
     * Adds into the caller's set, so duplicates across trains collapse by the legend's equality;
     * the true argument is passed to every train.
     */
    public void addLegends(Set<CrwsTrains$CrwsLegend> legends) {
        for (CrwsConnections$CrwsConnectionTrainInfo train : trains) {
            train.addLegends(legends, true);
        }
    }

	public List<BeeperEvent> getBeeperEvents() {
		// Keeps the first occurrence of each event by equals, connection remarks first and then
		// each train's remarks in train order; the contains check makes this quadratic in the
		// event count.
		List<BeeperEvent> beeperEvents = new ArrayList<>();
		for (BeeperEvent e : remarks.getBeeperEvents()) {
			if (!beeperEvents.contains(e)) {
				beeperEvents.add(e);
			}
		}
		for(CrwsConnections$CrwsConnectionTrainInfo cti : trains){
			for (BeeperEvent e : cti.getTrainData().getRemarks().getBeeperEvents()) {
				if (!beeperEvents.contains(e)) {
					beeperEvents.add(e);
				}
			}
		}
		return beeperEvents;
	}

	public int getBuyTicketType() {
		return buyTicketType;
	}

	public boolean priceOfferSkipped() {
		// Reads bit 0x400 of the offer flags; same null-offer precondition as
		// canShowAlternativeOffers.
		int flags = getPriceOffer().getFlags();
		return ((flags & 0x400) != 0);
	}

	public boolean canRollbackPriceOffer() {
		// Reads bit 0x1000 of the offer flags.
		return ((getPriceOffer().getFlags() & 0x1000) != 0);
	}

	public ImmutableList<Double> getMoveCoorXStart() {
		return moveCoorXStart;
	}

	public ImmutableList<Double> getMoveCoorYStart() {
		return moveCoorYStart;
	}

    public ImmutableList<Double> getMoveCoorXEnd() {
        return moveCoorXEnd;
    }

    public ImmutableList<Double> getMoveCoorYEnd() {
        return moveCoorYEnd;
    }

  /**
   * X values become latitude and Y values longitude. Empty, unequal-length or one-sided lists give
   * an empty result. Example: X [50.1, 50.2] with Y [14.4] gives an empty list.
   */
  public ImmutableList<LatLng> getMoveCoorsStart() {
    if (moveCoorXStart.isEmpty() || moveCoorYStart.isEmpty() || moveCoorXStart.size() != moveCoorYStart.size()) {
      return ImmutableList.of();
    } else {
      ImmutableList.Builder<LatLng> builder = new ImmutableList.Builder<>();
      for (int i = 0; i < moveCoorXStart.size(); i++) {
        builder.add(new LatLng(moveCoorXStart.get(i), moveCoorYStart.get(i)));
      }
      return builder.build();
    }
  }

  /**
   * Same pairing and size rule as getMoveCoorsStart, applied to the end coordinates.
   */
  public ImmutableList<LatLng> getMoveCoorsEnd() {
    if (moveCoorXEnd.isEmpty() || moveCoorYEnd.isEmpty() || moveCoorXEnd.size() != moveCoorYEnd.size()) {
      return ImmutableList.of();
    } else {
      ImmutableList.Builder<LatLng> builder = new ImmutableList.Builder<>();
      for (int i = 0; i < moveCoorXEnd.size(); i++) {
        builder.add(new LatLng(moveCoorXEnd.get(i), moveCoorYEnd.get(i)));
      }
      return builder.build();
    }
  }

  /**
   * Always writes the newest layout, including the offer, link distances and coordinates, in the
   * order the ParcelReader constructor reads them; the version checks there apply only to parcels
   * written by older code.
   */
  @Override
    public void save(ParcelWriter writer, int parcelableFlags) {
        writer.write(combId);
        writer.write(id);
        writer.write(distance);
        writer.write(timeLength);
        writer.write(price);
        writer.write(prices, parcelableFlags);
        writer.write(remarks, parcelableFlags);
        writer.write(trains, parcelableFlags);
        writer.writeWithNames(restrictions, parcelableFlags);
        writer.write(legends, parcelableFlags);
        writer.write(buyTicketType);
        // writeOpt allows a null offer, which readOptObject restores as null.
        writer.writeOpt(priceOffer, parcelableFlags);
        writer.write(linkDistStart);
        writer.write(linkDistEnd);
        writer.writeOptDoubles(moveCoorXStart);
        writer.writeOptDoubles(moveCoorYStart);
        writer.writeOptDoubles(moveCoorXEnd);
        writer.writeOptDoubles(moveCoorYEnd);
    }

}

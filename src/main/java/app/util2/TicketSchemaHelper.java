/*
 * Prepares and post-processes train seat schema requests for tickets. createTrainSchemaRequest
 * picks the first selected place of an expanded places wrapper, and createTrainSchemaParam turns
 * such a request into a service parameter carrying image size limits as JSON. Once a schema
 * arrives, normalizeTrainSchemaInfo rewrites its place descriptions so that they match the places
 * in the request's wrapper. hasVehicleBgSchema tells whether a result has a non-empty vehicle
 * background schema. No state is kept between calls.
 */
package app.util2;

import android.content.Context;

import app.util.DeviceInfo;
import app.util.Logger;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetTicketTrainSchemaParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketPlacesDescInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketTrainSchemaInfo;
import cz.welnorex.jizdnirady.model.TicketPlace;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TicketSchemaHelper {

    /**
     * Log tag used by every Logger call in this class.
     */
    public static final String TAG = "k";

    /**
     * size[0] and size[1] from DeviceInfo.getImageSizeLimits become width and maxHeight, nested as
     * {"schemaParam":{"width":..,"maxHeight":..}}. If a put fails, the error is only logged and
     * whatever JSON was built so far is still sent, which can be "{}". The ticket id, isBack and
     * connection index are copied from param.
     */
    public static EswsGetTicketTrainSchemaParam createTrainSchemaParam(Context context, TicketTrainSchemaRequest param) {
        int[] size = DeviceInfo.getImageSizeLimits(context);
        JSONObject json = new JSONObject();
        JSONObject schemaJson = new JSONObject();
        try {
            schemaJson.put("width", size[0]);
            schemaJson.put("maxHeight", size[1]);
            json.put("schemaParam", schemaJson);
        } catch (JSONException e) {
            Logger.logError(TAG, "createParam: Failed to build JSON with: " + e.getMessage());
        }
        return new EswsGetTicketTrainSchemaParam(param.getTicketId(), param.isBack(), param.getConnectionIndex(), json.toString());
    }

    /**
     * Returns null for a null or empty wrapper, for a wrapper whose getExpanded is false, and when
     * no place is selected. Otherwise only the first selected place counts: its ticket id,
     * reserved flag and place index go into the request, together with the wrapper itself.
     */
    public static TicketTrainSchemaRequest createTrainSchemaRequest(TicketPlacesWrapper ticketPlacesWrapper) {
        if (ticketPlacesWrapper == null || ticketPlacesWrapper.getPlaces().isEmpty()) {
            return null;
        }
        if (!ticketPlacesWrapper.getExpanded()) {
            return null;
        }

        for (TicketPlace ticketPlace : ticketPlacesWrapper.getPlaces()) {
            if (ticketPlace.getSelected()) {
                TicketTrainSchemaRequest param = new TicketTrainSchemaRequest(ticketPlace.getTicketId(),
                        ticketPlace.getReserved(),
                        ticketPlace.getPlaceIndex(),
                        ticketPlacesWrapper);
                return param;
            }
        }

        return null;
    }

    /**
     * Null-safe: false for a null result, a null background schema or an empty one.
     */
    public static boolean hasVehicleBgSchema(EswsTicketTrainSchemaInfo schemaResult) {
        return schemaResult != null && schemaResult.getVehicleBgSchema() != null && !schemaResult.getVehicleBgSchema().isEmpty();
    }

    /**
     * Edits schema in place and returns the same object. Nothing changes when param is null, when
     * its wrapper is null or has no places, or when the schema has no place descriptions, so
     * places are never added to an empty description list. Once those checks pass, schema must be
     * non-null. For each place, the first description whose ticket name equals the place's
     * compound place is replaced by a copy that keeps the other fields and carries the compound
     * place in both name positions. Places without a match get a new description appended.
     */
    public static EswsTicketTrainSchemaInfo normalizeTrainSchemaInfo(EswsTicketTrainSchemaInfo schema, TicketTrainSchemaRequest param) {
        if (param != null) {
            TicketPlacesWrapper placesWrapper = param.getPlaceWrapper();
            if (placesWrapper != null && !placesWrapper.getPlaces().isEmpty()) {
                if (schema.getPlaceDescs() != null && !schema.getPlaceDescs().isEmpty()) {
                    collect.ImmutableList placeDescs = schema.getPlaceDescs();
                    List<EswsTicketPlacesDescInfo> updatedDescList = new ArrayList<>(placeDescs);
                    for (TicketPlace place : placesWrapper.getPlaces()) {
                        EswsTicketPlacesDescInfo placeDesc = null;
                        // The lookup scans the original placeDescs, not updatedDescList, so
                        // entries added or replaced earlier in this loop are never matched again.
                        for (Iterator<EswsTicketPlacesDescInfo> iterator = placeDescs.i_3(); iterator.hasNext(); ) {
                            EswsTicketPlacesDescInfo info = iterator.next();
                            if (info.getTicketName().equals(place.getCompoundPlace())) {
                                placeDesc = info;
                                break;
                            }
                        }
                        if (placeDesc != null) {
                            Logger.logVerbose(TAG, "normalizeTrainSchemaInfo: old placeDesc: " + placeDesc);
                            EswsTicketPlacesDescInfo updated = new EswsTicketPlacesDescInfo(placeDesc.getNum(),
                                    placeDesc.getFlags(), placeDesc.getPlaceFlags(), place.getCompoundPlace(),
                                    place.getCompoundPlace(), placeDesc.getVehicleNum(), placeDesc.getClassPlaces(),
                                    placeDesc.getInfo());
                            // List.remove finds the entry through equals. Removing and then adding
                            // moves the updated copy to the end of the list.
                            updatedDescList.remove(placeDesc);
                            updatedDescList.add(updated);
                            Logger.logVerbose(TAG, "normalizeTrainSchemaInfo: updated placeDesc: " + updated);
                        } else {
                            // add new placeDesc if not found
                            int seatNum;
                            try {
                                // getSeatNum must hold a plain integer such as "12"; a value like
                                // "12A" throws and goes to the catch.
                                seatNum = Integer.parseInt(place.getSeatNum());
                            } catch (NumberFormatException e) {
                                Logger.logError(TAG, "normalizeTrainSchemaInfo: failed to parse seat number: " + place.getSeatNum());
                                // A place with an unparseable seat number is skipped; the other
                                // places are still processed and written back after the loop.
                                continue;
                            }

                            // A new description gets the parsed seat number, zero for both flag
                            // fields, the place's vehicle number, and empty class-places and info
                            // strings.
                            EswsTicketPlacesDescInfo updated = new EswsTicketPlacesDescInfo(seatNum, 0, 0, place.getCompoundPlace(), place.getCompoundPlace(),
                                    place.getVehicleNum(), "", "");
                            Logger.logVerbose(TAG, "normalizeTrainSchemaInfo: new placeDesc: " + updated);
                            updatedDescList.add(updated);
                        }
                    }

                    // The schema's descriptions are replaced only here, after every place has been
                    // processed.
                    schema.setPlaceDescs(collect.ImmutableList.o(updatedDescList));

                }
            }
        }

        return schema;
    }

}

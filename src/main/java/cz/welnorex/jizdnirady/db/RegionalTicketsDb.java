/*
 * Keeps the regional tickets state in memory and persists all of it to one versioned file through
 * FileUtils: the constructor loads it through fileHandler, and every change method writes the
 * whole state back with save(). fileHandler's read and write must handle the fields in the same
 * order, because the file stores values without names. Region states sit in an insertion-ordered
 * map keyed by region name. RegionState is immutable, so each change builds a replacement and puts
 * it into the map. The state methods are synchronized on the instance, so a change and its save do
 * not interleave with another thread's.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;

import apidata.ApiDataWriter;

import creators.IndexedCreator;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiCreator;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO.ApiDataInput;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO.ApiDataOutput;
import cz.welnorex.jizdnirady.lib.utils.FileUtils;
import collect.ImmutableList;
import collect.RegularImmutableList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import parcel.ParcelReader;

/**
 * State of the regional tickets screen, kept in "RegionalTicketsDb.obj": the regions config with
 * its version and the day it was last confirmed (configDate), and per region the favourite tickets, the chosen
 * stops, the filters and whether favourites mode is on.
 */
public class RegionalTicketsDb extends data.RegionsStore {

    public final CommonApplication app;
    public final Context context;

    public String versionTimestamp = "";
    public final Map<String, RegionState> regionStates = new LinkedHashMap<>();

    public final FileUtils.VersionedFileFormat dataFile = new FileUtils.VersionedFileFormat(this, "RegionalTicketsDb.obj", 1, 1, 0);

    /**
     * Callbacks FileUtils uses to empty, fill or write the state. read and write must agree field
     * by field on order and type, or a stored file is read misaligned.
     */
    public final FileUtils.FileStateHandler fileHandler = new FileUtils.FileStateHandler() {
        @Override
        public void reset() {
            // Resets every stored field to its empty value, including the ones inherited from
            // RegionsStore.
            versionTimestamp = "";
            configDate = "";
            regionList = ImmutableList.empty();
            lastRegionId = "";
            savedRegionIds = ImmutableList.empty();
            activationMode = 0;
            regionStates.clear();
        }

        @Override
        public void read(ParcelReader reader) {
            versionTimestamp = reader.readString();
            configDate = reader.readString();
            regionList = reader.readImmutableList(EswsSpecialOffers.EswsSpecialOffersRegionInfo.CREATOR);
            lastRegionId = reader.readString();
            savedRegionIds = reader.readStrings();
            activationMode = reader.readInt();
            // Clearing first keeps states from before the read from surviving beside the loaded
            // ones; a later entry with the same region name replaces an earlier one.
            regionStates.clear();
            for (Object state : reader.readImmutableList(RegionState.CREATOR)) {
                regionStates.put(((RegionState) state).regionName, (RegionState) state);
            }
        }

        @Override
        public void write(ApiDataWriter writer) {
            writer.write(versionTimestamp);
            writer.write(configDate);
            writer.write(regionList, 0);
            writer.write(lastRegionId);
            writer.writeStrings(savedRegionIds);
            writer.write(activationMode);
            // The map's values go out in insertion order, and read puts them back in that order,
            // so the order survives a save and reload.
            writer.write(new ArrayList<>(regionStates.values()), 0);
        }
    };

    public RegionalTicketsDb(CommonApplication app) {
        this.app = app;
        this.context = app.getContext();
        // Loading in the constructor means the stored state is in place before any other call.
        FileUtils.load(context, dataFile, fileHandler);
    }

    @Override
    public synchronized void save() {
        FileUtils.save(context, dataFile, fileHandler);
    }

    @Override
    public synchronized RegularImmutableList getRegions() {
        return regionList;
    }

    public synchronized String getVersionTimestamp() {
        return versionTimestamp;
    }

    @Override
    public synchronized void setConfig(String versionTimestamp, ImmutableList regions) {
        this.versionTimestamp = versionTimestamp;
        this.regionList = ImmutableList.copyOf(regions);
        // Storing a config also stamps configDate with today, so a new config counts as confirmed
        // today.
        configDate = dateSource.today();
        save();
    }

    @Override
    public void save(String versionTimestamp, ImmutableList regions) {
        // Delegates to setConfig, which holds the lock and saves.
        setConfig(versionTimestamp, regions);
    }

    /** The service answered that the stored config is still current. */
    public synchronized void touch() {
        // Only the date changes; the version and the region list stay as stored.
        configDate = dateSource.today();
        save();
    }

    public void markUnchanged() {
        touch();
    }

    /** The region's state; a region never changed gets an empty one. */
    @Override
    public synchronized RegionState getRegionState(String regionId) {
        // The empty state returned for an unknown region is not stored. A caller that changes it
        // must hand the result to putRegionState. For an unknown id "x" the state has no
        // favourites, no filters, no stops, validFrom 0 and favourites mode off.
        RegionState state = regionStates.get(regionId);
        return state != null ? state : new RegionState(regionId, null, null, null, 0, null, false);
    }

    @Override
    public synchronized void putRegionState(RegionState state) {
        // Replaces any earlier state with the same regionName, then writes the whole file.
        regionStates.put(state.regionName, state);
        save();
    }

    public synchronized void setFavoritesMode(String regionId, boolean active) {
        // Java monitors are reentrant, so calling the synchronized getRegionState and
        // putRegionState while holding the lock is allowed.
        RegionState s = getRegionState(regionId);
        putRegionState(new RegionState(s.regionName, s.favoriteTickets, s.fromStation, s.toStation, s.validFrom, s.stationNames, active));
    }

    /**
     * Sets the region's chosen stop. In favourites mode the stop is also remembered for
     * favourites, which take it back when no stop is chosen.
     */
    public synchronized void setStation(String regionId, EswsSpecialOffers.EswsStandaloneOfferStation station) {
        RegionState s = getRegionState(regionId);
        // With favourites mode on and stop S chosen, both fromStation and toStation become S. With
        // it off, fromStation keeps its old value and only toStation becomes S.
        putRegionState(new RegionState(s.regionName, s.favoriteTickets, s.active ? station : s.fromStation, station, s.validFrom, s.stationNames, s.active));
    }

    public synchronized boolean isFavorite(String regionId, String offerId) {
        // Linear scan that compares ticket names only and ignores ticketType. An unknown region
        // has an empty favourites list, so the result is false.
        for (Object ticket : getRegionState(regionId).favoriteTickets) {
            if (((FavoriteTicket) ticket).ticketName.equals(offerId)) {
                return true;
            }
        }
        return false;
    }

    public static class FavoriteTicket extends ApiBase.ApiParcelable {
        public final String ticketName;
        public final int ticketType;
        public static final ApiCreator CREATOR = new IndexedCreator(15);

        public FavoriteTicket(String name, int type) {
            ticketName = name;
            ticketType = type;
        }

        /**
         * Reads the name and then the type, the order in which save writes them.
         */
        public FavoriteTicket(ApiDataInput in) {
            ticketName = in.readString();
            ticketType = in.readInt();
        }

        @Override
        public final void save(ApiDataOutput out, int flags) {
            out.write(ticketName);
            out.write(ticketType);
        }
    }

    /**
     * Stored per region. The ApiDataInput constructor reads the fields in the order save writes
     * them. filterIds is never written; both constructors rebuild it from stationNames.
     */
    public static class RegionState extends ApiBase.ApiParcelable {
        public final String regionName;
        public final ImmutableList favoriteTickets;
        public final EswsSpecialOffers.EswsStandaloneOfferStation fromStation;
        public final EswsSpecialOffers.EswsStandaloneOfferStation toStation;
        public final long validFrom;
        public final ImmutableList stationNames;
        public final boolean active;
        public static final ApiCreator CREATOR = new IndexedCreator(16);

        public RegionState(String regionName, ImmutableList favoriteTickets,
                                             EswsSpecialOffers.EswsStandaloneOfferStation fromStation, EswsSpecialOffers.EswsStandaloneOfferStation toStation,
                                             long validFrom, ImmutableList stationNames, boolean active) {
            this.regionName = regionName;
            // missing lists are replaced by the shared empty list
            this.favoriteTickets = favoriteTickets == null ? ImmutableList.e : favoriteTickets;
            this.fromStation = fromStation;
            this.toStation = toStation;
            this.validFrom = validFrom;
            this.stationNames = stationNames == null ? ImmutableList.e : stationNames;
            this.active = active;
            // Runs after the null stationNames has been replaced, so filterIds is never built from
            // null.
            this.filterIds = ImmutableList.copyOf(this.stationNames);
        }

        /** stationNames under the name the screen reads: the ids of the chosen ticket filters. */
        public final RegularImmutableList filterIds;

        public RegionState(ApiDataInput in) {
            regionName = in.readString();
            favoriteTickets = in.readImmutableList(RegionalTicketsDb.FavoriteTicket.CREATOR);
            // The stops are read with readOptObject to match writeOpt in save, because either stop
            // may be null, as in the empty state getRegionState builds.
            fromStation = (EswsSpecialOffers.EswsStandaloneOfferStation) in.readOptObject(EswsSpecialOffers.EswsStandaloneOfferStation.CREATOR);
            toStation = (EswsSpecialOffers.EswsStandaloneOfferStation) in.readOptObject(EswsSpecialOffers.EswsStandaloneOfferStation.CREATOR);
            validFrom = in.readLong();
            stationNames = in.readStrings();
            active = in.readBoolean();
            // Rebuilt here because save does not write filterIds.
            filterIds = ImmutableList.copyOf(stationNames);
        }

        @Override
        public final void save(ApiDataOutput out, int flags) {
            out.write(regionName);
            // The flags are passed on to the nested favourite tickets and stops.
            out.write(favoriteTickets, flags);
            out.writeOpt(fromStation, flags);
            out.writeOpt(toStation, flags);
            out.write(validFrom);
            out.writeStrings(stationNames);
            out.write(active);
        }
    }
}

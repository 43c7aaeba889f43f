package cz.welnorex.jizdnirady.db;

import creators.IndexedCreator;
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiCreator;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO.ApiDataInput;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO.ApiDataOutput;
import collect.ImmutableList;

/**
 * Holder of the RegionalTicketsDb nested classes.
 */
public class RegionalTicketsDb {

    public static class FavoriteTicket extends ApiBase.ApiParcelable {
        public final String ticketName;
        public final int ticketType;
        public static final ApiCreator CREATOR = new IndexedCreator(15);

        public FavoriteTicket(String name, int type) {
            ticketName = name;
            ticketType = type;
        }

        /**
         * Fields are read in the order save writes them, name then type; reordering either side makes
         * stored favorites unreadable.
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
        }

        /**
         * Must read in exactly the order save writes. The stations may be null here, but both lists
         * come back as lists.
         */
        public RegionState(ApiDataInput in) {
            regionName = in.readString();
            favoriteTickets = in.readImmutableList(RegionalTicketsDb.FavoriteTicket.CREATOR);
            fromStation = (EswsSpecialOffers.EswsStandaloneOfferStation) in.readOptObject(EswsSpecialOffers.EswsStandaloneOfferStation.CREATOR);
            toStation = (EswsSpecialOffers.EswsStandaloneOfferStation) in.readOptObject(EswsSpecialOffers.EswsStandaloneOfferStation.CREATOR);
            validFrom = in.readLong();
            stationNames = in.readStrings();
            active = in.readBoolean();
        }

        @Override
        public final void save(ApiDataOutput out, int flags) {
            out.write(regionName);
            // Favorite tickets are written as parcelable objects with the caller's flags, while
            // station names go out as plain strings.
            out.write(favoriteTickets, flags);
            // Stations are optional, so they use the nullable form. The lists need not, since the
            // constructor never leaves them null.
            out.writeOpt(fromStation, flags);
            out.writeOpt(toStation, flags);
            out.write(validFrom);
            out.writeStrings(stationNames);
            out.write(active);
        }
    }
}

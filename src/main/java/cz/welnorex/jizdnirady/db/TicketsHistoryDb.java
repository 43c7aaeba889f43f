/*
 * Stores a list of ticket records, each wrapping one basket tickets-info object, in the versioned
 * file "TicketsHistoryDb.obj". The list is loaded in the constructor through `dataFile` and
 * `fileCallbacks`. Mutators build a new list, reassign `histories`, then broadcast a change and
 * save while holding the object's monitor. `dataFile` uses the same object as its lock, so file
 * access and the synchronized methods share one monitor.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;
import android.content.Intent;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;
import apidata.ApiBroadcastReceiver;

import app.util.DeviceInfo;

import collect.ImmutableList;
import r5.p_2;

public class TicketsHistoryDb {

    public final CommonApplication app;
    public final Context context;

    /**
     * Replaced as a whole on every change; the read and reset callbacks assign it directly.
     */
    public ImmutableList<TicketHistory> histories = ImmutableList.s();
    public final FileUtils.VersionedFileFormat dataFile = new FileUtils.VersionedFileFormat(getLock(), "TicketsHistoryDb.obj", 9, Integer.MIN_VALUE, 8) {
        @Override
        public p_2<String, Integer> createClassVersionsMap(int version) {
            // For file versions up to 8 it builds class-name-to-version pairs, each lower version
            // overwriting the values set above it. Version 5 yields ConnectionInfo 2, TicketsInfo
            // 4, OffersInfo 1, TrainInfo 6, TicketsTrainsInfo 1 and DelayHistoryInfo 1.
            if (version > 8)
                return p_2.m();
            HashMap<String, Integer> map = new HashMap<>();
            // For version 8, this is the only entry that remains.
            map.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 3);
            if (version <= 7) {
                map.put(EswsBasket.EswsBasketTicketsInfo.class.getName(), 5);
                map.put(EswsBasket.EswsBasketTicketsTrainsInfo.class.getName(), 1);
                map.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 2);
                map.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 6);
                map.put(CrwsConnections.CrwsDelayHistoryInfo.class.getName(), 1);
                if (version <= 6) {
                    map.put(EswsBasket.EswsBasketOffersInfo.class.getName(), 2);
                    map.put(EswsBasket.EswsBasketTicketsInfo.class.getName(), 4);
                    if (version <= 5) {
                        map.put(EswsBasket.EswsBasketOffersInfo.class.getName(), 1);
                        if (version <= 4) {
                            map.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 5);
                            if (version <= 3) {
                                map.put(EswsBasket.EswsBasketTicketsInfo.class.getName(), 3);
                                if (version <= 2) {
                                    map.put(EswsBasket.EswsBasketTicketsInfo.class.getName(), 2);
                                    if (version <= 1) {
                                        map.put(EswsBasket.EswsBasketTicketsInfo.class.getName(), 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return p_2.d(map);
        }
    };
    /**
     * Bridges the file layer and this object: these callbacks are the only places that read or
     * write the stored content.
     */
    public final FileUtils.FileStateHandler fileCallbacks = new FileUtils.FileStateHandler() {
        @Override
        public void reset() {
            histories = ImmutableList.s();
        }

        @Override
        public void read(ParcelReader parcelReader) {
            // Skips the version code that write puts ahead of the list, so the stream stays
            // aligned.
            parcelReader.readInt();
            histories = parcelReader.readImmutableList(TicketHistory.CREATOR);
        }

        @Override
        public void write(ApiDataWriter dataWriter) {
            // This must be written before histories, because read discards exactly one int
            // first.
            dataWriter.write(DeviceInfo.getVersionCode(context));
            dataWriter.write(histories, 0);
        }
    };


    /**
     * Loading runs during construction with the same format and callbacks that `save2` uses.
     */
    public TicketsHistoryDb(CommonApplication app) {
        this.app = app;
        this.context = app.getContext();
        FileUtils.load(context, dataFile, fileCallbacks);
    }

    /**
     * Returns this, so the monitor handed to `dataFile` is the one that the synchronized methods
     * take.
     */
    public Object getLock() { return this; }

    public synchronized ImmutableList<TicketHistory> getHistories() {
        return histories;
    }

    /**
     * Broadcasts first and then writes the file, both while holding the monitor.
     */
    public synchronized void persist() {
        notifyChanged();
        save2();
    }

    /**
     * Writes whatever `histories` holds when `fileCallbacks.write` runs.
     */
    public void save2() {
        FileUtils.save(context, dataFile, fileCallbacks);
    }

    /**
     * Broadcasts and saves even when nothing was removed.
     */
    public synchronized void clear() {
        if (!histories.isEmpty())
            histories = ImmutableList.s();
        persist();
    }

    public void notifyChanged() {
        HistoryChangeNotifier.sendBroadcast(context);
    }

    /**
     * Receivers subclass this to listen for ACTION, which is built from the class name.
     */
    public static abstract class HistoryChangeNotifier extends ApiBroadcastReceiver {
        public final static String ACTION = HistoryChangeNotifier.class.getName() + ".ACTION";

        public static void sendBroadcast(Context context) {
            ApiBroadcastReceiver.sendBroadcast(context, new Intent(ACTION));
        }

        protected HistoryChangeNotifier() {
            super(ACTION);
        }
    }

    /**
     * Appends at the end without any duplicate check or size limit.
     */
    synchronized public void addHistory(TicketHistory history) {
        List<TicketHistory> newList = new ArrayList<>();
        for (TicketHistory oldHistory : histories) {
            newList.add(oldHistory);
        }
        newList.add(history);
        histories = ImmutableList.o(newList);
        persist();
    }

    /**
     * Swaps every entry whose id equals orig's id. With no match, the list is unchanged but still
     * broadcast and saved. Each stored ticketInfo needs a non-null id, because `hasSameId` calls
     * `equals` on it.
     */
    public synchronized void replaceHistory(TicketHistory orig, TicketHistory replace) {
        List<TicketHistory> newList = new ArrayList<>();
        for (TicketHistory oldHistory : histories) {
            if (oldHistory.hasSameId(TicketHistory.ticketInfoOf(orig))) {
                newList.add(replace);
            }
            else {
                newList.add(oldHistory);
            }
        }
        histories = ImmutableList.o(newList);
        persist();
    }

    /**
     * The parcel form is just the wrapped ticketInfo object, written with the caller's flags.
     */
    public static class TicketHistory extends ApiBase.ApiParcelable {

        public EswsBasket.EswsBasketTicketsInfo ticketInfo;

        public TicketHistory(EswsBasket.EswsBasketTicketsInfo eswsBasketTicketsInfo) {
            this.ticketInfo = eswsBasketTicketsInfo;
        }

        public EswsBasket.EswsBasketTicketsInfo getTicketInfo() {
            return ticketInfo;
        }

        public static EswsBasket.EswsBasketTicketsInfo ticketInfoOf(TicketHistory h) { return h.ticketInfo; }

        public boolean hasSameId(EswsBasket.EswsBasketTicketsInfo ticketsInfo2) {
            return ticketInfo.getId().equals(ticketsInfo2.getId());
        }

        @Override
        public void save(ApiDataWriter data, int flags) {
            data.write(ticketInfo, flags);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public TicketHistory readFrom(ParcelReader parcelReader) {
                return new TicketHistory(parcelReader);
            }

            @Override
            public TicketHistory[] newArray(int size) {
                return new TicketHistory[size];
            }
        };

        /**
         * Reads back the single object that `save` wrote, using the tickets-info creator.
         */
        public TicketHistory(ParcelReader parcelReader) {
            this.ticketInfo = (EswsBasket.EswsBasketTicketsInfo) parcelReader.readObject(EswsBasket.EswsBasketTicketsInfo.CREATOR);
        }
    }

}

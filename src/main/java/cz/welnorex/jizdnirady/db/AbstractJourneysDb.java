/*
 * Keeps a bounded, sorted list of journey items behind a single `journeys` field that is replaced,
 * never edited in place, on every change. Each mutator builds a new list under the object's
 * monitor, reassigns the field, and then calls the `save3` or `saveAndNotify` hooks that
 * subclasses supply. Items are matched by their `auxDesc`, or by connection identity through
 * `findByJourneyId`. `refreshCombIds` remaps items against the timetable data file held by the
 * app's engine.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util.ObjectUtils;

import collect.ImmutableList;
import r5.p_2;

/**
 * Base for journey stores whose item type supplies auxDesc matching, ordering and cloning with a
 * new combination id.
 */
public abstract class AbstractJourneysDb<T extends JourneysDbItem> {

    public final CommonApplication app;
    public final Context context;
    /**
     * Upper bound on the list length, applied by `addItem` and `setJourneys`.
     */
    public final int maxSize;

    public AbstractJourneysDb(CommonApplication app, int maxSize) {
        this.app = app;
        this.context = app.getContext();
        this.maxSize = maxSize;
    }

    public ImmutableList<T> journeys = ImmutableList.s();

    public Object getSelf() {
        return this;
    }

    /**
     * Replaces any item with the same auxDesc, then sorts and trims. With SavedJourney's
     * newest-first order and maxSize 3, adding a fourth distinct item puts it first and drops the
     * oldest from the end.
     */
    public synchronized void addItem(T item, boolean persist) {
        List<T> newList = new ArrayList<>();
        for (T i : journeys) {
            if (!i.auxDescEquals(item))
                newList.add(i);
        }
        newList.add(item);

        // Order comes from the item's `compareTo`, so the trimming below always removes items from
        // the far end of that order.
        Collections.sort(newList);

        while (newList.size() > maxSize)
            newList.remove(newList.size() - 1);

        journeys = ImmutableList.o(newList);

        if (persist)
            save3();
    }

    /**
     * Not synchronized, so it reads whichever list is assigned at the moment; a null `auxDesc`
     * matches items whose `auxDesc` is null.
     */
    public boolean containsAuxDesc(String auxDesc) {
        for (T i : journeys) {
            if (ObjectUtils.equalsNullSafe(i.getAuxDesc(), auxDesc))
                return true;
        }
        return false;
    }

    /**
     * Saves even when the list was already empty.
     */
    public synchronized void clear() {
        if (journeys.size() > 0)
            journeys = ImmutableList.s();
        save3();
    }

    /**
     * Drops every item with a matching `auxDesc`, not just the first.
     */
    public synchronized void removeByAuxDesc(String auxDesc, boolean persist) {
        List<T> newList = new ArrayList<>();
        for (T i : journeys) {
            if (!i.auxDescEquals(auxDesc))
                newList.add(i);
        }
        journeys = ImmutableList.o(newList);

        if (persist)
            save3();
    }

    // Items whose timetable combination is no longer present are remapped to the combinations that replaced it
    public synchronized void refreshCombIds() {
        CppDataFileClasses.CppDataFile f = app.getCppEngine().getDataFile();
        if (f != null) {
            p_2<String, CppDataFileClasses.CppTtInfo> mapTtInfos = f.getMapTtInfos();

            // A first pass finds whether anything is stale, so an up-to-date list is not rebuilt
            // or saved.
            boolean needChange = false;
            for (T i : journeys) {
                if (f.getTtInfo(i.getCombId()) == null) {
                    needChange = true;
                    break;
                }
            }
            if (needChange) {
                ImmutableList.a_2<T> newList = ImmutableList.m();
                for (T i : journeys) {
                    if (f.getTtInfo(i.getCombId()) != null) {
                        newList.a(i);
                    }
                    else {
                        // A stale item gets one clone per entry whose transfer source matches its
                        // lower-cased id. For example, a missing "ABC" with two entries from "abc"
                        // becomes two items; with no match, the item is dropped.
                        for (Map.Entry<String, CppDataFileClasses.CppTtInfo> entry : mapTtInfos.entrySet()) {
                            if (i.getCombId().toLowerCase().equals(entry.getValue().getTransferFromId())) {
                                newList.a((T) i.cloneWtCombId(entry.getKey()));
                            }
                        }
                    }
                }
                journeys = newList.k();
                saveAndNotify();
                notifyChanged();
            }
        }
    }

    /**
     * Returns the first match in list order, or null.
     */
    public synchronized T findByAuxDesc(String auxDesc) {
        for (T i : journeys) {
            if (i.auxDescEquals(auxDesc))
                return i;
        }
        return null;
    }

    public synchronized T findByJourneyId(CrwsConnections.CrwsConnectionInfo info) {
        for (T i : journeys) {
            if (i.journeyIdEquals(info))
                return i;
        }
        return null;
    }

    /**
     * The methods from here to `getWatchedJourneys` are aliases that delegate unchanged.
     */
    public T get(String auxDesc) {
        return findByAuxDesc(auxDesc);
    }

    public T getItem(String auxDesc) {
        return findByAuxDesc(auxDesc);
    }

    public T find(CrwsConnections.CrwsConnectionInfo info) {
        return findByJourneyId(info);
    }

    public boolean contains(String auxDesc) {
        return containsAuxDesc(auxDesc);
    }

    public void put(T item, boolean persist) {
        addItem(item, persist);
    }

    public void remove(String auxDesc, boolean persist) {
        removeByAuxDesc(auxDesc, persist);
    }

    public ImmutableList<T> getItems() {
        return getJourneys();
    }

    public ImmutableList<T> getWatchedJourneys() {
        return getJourneys();
    }

    /**
     * Maps items of timetable combinations that the data file no longer holds to the ones that
     * replaced them (refreshCombIds).
     */
    public void reset() {
        refreshCombIds();
    }

    public synchronized ImmutableList<T> getJourneys() {
        return journeys;
    }

    /**
     * Reads the application's watched-journeys store, not this instance, and casts each element to
     * WatchedJourney.
     */
    public synchronized ImmutableList<FjParamsDb.FjParam> getFjParams() {
        ArrayList<FjParamsDb.FjParam> params = new ArrayList<>();
        for (Object wj : app.getWatchedJourneysDb().getJourneys()) {
            params.add(((WatchedJourneysDb.WatchedJourney) wj).getFjParam());
        }
        return ImmutableList.o(params);
    }

    public abstract void notifyChanged();

    public abstract void save3();

    public abstract void saveAndNotify();

    /**
     * Trims the caller's list in place; unlike `addItem`, it neither sorts nor removes duplicates.
     */
    public synchronized void setJourneys(List<T> journeys2) {
        while (journeys2.size() > maxSize)
            journeys2.remove(journeys2.size() - 1);
        journeys = ImmutableList.o(journeys2);
        saveAndNotify();
        notifyChanged();
    }
}

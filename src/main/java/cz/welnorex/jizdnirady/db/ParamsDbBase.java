/*
 * Keeps two in-memory lists of search parameters, favourites and history, and each mutator builds
 * a new list, assigns it and then calls the subclass's saveFavorites and saveHistory. addFavorite
 * and setFavorites cap favourites at six items, and setHistory caps history at fifty. New entries
 * go first, and older entries that match them are dropped. transferCombIds rewrites any item whose
 * timetable combination id is missing from the loaded data file, using the combination that names
 * it as its transfer source. Most mutators are synchronized on the instance, so they do not
 * interleave with each other.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import collect.ImmutableList;
import r5.p_2;

@SuppressWarnings("unchecked")
public abstract class ParamsDbBase<T extends ParamsDbItem> {
	public final Context context;
	public final AppComponent app;

	/**
	 * Every change in this class builds a new list and assigns it here rather than editing the
	 * current one.
	 */
	public ImmutableList<T> favorites = ImmutableList.s();
	public ImmutableList<T> history = ImmutableList.s();

	public ParamsDbBase(AppComponent app) {
		this.app = app;
		this.context = app.getContext();
	}

	/**
	 * Puts a copy of the item without results first, then keeps old favourites that don't match it
	 * while the new list holds fewer than six, so re-adding an existing favourite moves it to the
	 * front. Example: with six favourites and a new item, the first five old ones survive and the
	 * sixth is dropped.
	 */
	public synchronized void addFavorite(ParamsDbItem item) {
		T itemToAdd = (T) item.copyWithoutResults();
		ArrayList<T> newFav = new ArrayList<>();
		newFav.add(itemToAdd);
		for (T paramsDbItem : favorites) {
			if (!paramsDbItem.matches(itemToAdd) && newFav.size() < 6)
				newFav.add(paramsDbItem);
		}
		favorites = ImmutableList.o(newFav);

		saveFavorites();
		// Both savers run after each change, even when only one list changed.
		saveHistory();
	}
	/**
	 * Trims the caller's own list to six entries, dropping from the end; unlike addFavorite this
	 * method is not synchronized.
	 */
	public void setFavorites(List<T> newFavorites) {
		while (newFavorites.size() > 6)
			newFavorites.remove(newFavorites.size() - 1);
		favorites = ImmutableList.o(newFavorites);
		
		saveFavorites();
		saveHistory();
	}
	
	public synchronized void clearFavorites() {
		// Skips saving when the list is already empty.
		if (favorites.size() > 0) {
			
			favorites = ImmutableList.s();
			
			
			saveFavorites();
			saveHistory();
		}
	}

	public synchronized void clearHistory() {
		if (history.size() > 0) {
			// Saved journeys are cleared together with the history, but only when there was
			// history to clear.
			app.getSavedJourneysDb().clear();
			
			history = ImmutableList.s();
			
			
			saveFavorites();
			saveHistory();
		}
		// Runs even when the history was already empty.
		app.getCommonDb().refreshState();
	}

	/**
	 * First scans favourites, then history, for any item whose combination id has no tt info in
	 * the data file; both lists are rebuilt only if one is found. In the rebuild, an item with a
	 * known id is kept as is. Otherwise it is replaced by one clone per map entry whose
	 * getTransferFromId equals the lowercased id, taking that entry's key as the new id, and it is
	 * dropped when no entry matches. Example: a favourite "ABC" missing from the data file, with
	 * two entries transferring from "abc", becomes two favourites.
	 */
	public synchronized void transferCombIds() {
		CppDataFileClasses.CppDataFile cppdata = app.getCppEngine().getDataFile();
		// Without a loaded data file there is nothing to compare against, so both lists stay as
		// they are.
		if (cppdata == null) {
			return;
		}
		p_2<String, CppDataFileClasses.CppTtInfo> mapTtInfo = cppdata.getMapTtInfos();
		
		boolean transferIt = false;
		for (T paramsDbItem : favorites) {
			CppDataFileClasses.CppTtInfo cppDataTtInfo = cppdata.getTtInfo(paramsDbItem.getCombId());
			if (cppDataTtInfo == null) {
				transferIt = true;
				break;
			}
		}

		if (!transferIt) {
			for (T paramsDbItem : history) {
				CppDataFileClasses.CppTtInfo cppDataTtInfo = cppdata.getTtInfo(paramsDbItem.getCombId());
				if (cppDataTtInfo == null) {
					transferIt = true;
					break;
				}
			}
		}

		if (transferIt) {
			ImmutableList.a_2<T> builder = ImmutableList.m();
			ImmutableList.a_2<T> builderHistory = ImmutableList.m();
			

			for (T fav : favorites) {
				CppDataFileClasses.CppTtInfo cppDataTtInfo = cppdata.getTtInfo(fav.getCombId());
				if (cppDataTtInfo != null) {
					
					builder.a(fav);
					
				}
				else {
					for (Map.Entry<String, CppDataFileClasses.CppTtInfo> elem : mapTtInfo.entrySet()) {
						if (fav.getCombId().toLowerCase().equals(elem.getValue().getTransferFromId())) {
							
							@SuppressWarnings("unchecked")
							T prevFav = (T) fav.cloneWtCombId(elem.getKey());
							builder.a(prevFav);
							
						}
					}
				}
			}
			for (T histRoute : history) {
				CppDataFileClasses.CppTtInfo cppDataTtInfo = cppdata.getTtInfo(histRoute.getCombId());
				if (cppDataTtInfo != null) {
					
					builderHistory.a(histRoute);
					
				}
				else {
					for (Map.Entry<String, CppDataFileClasses.CppTtInfo> elem : mapTtInfo.entrySet()) {
						if (histRoute.getCombId().toLowerCase().equals(elem.getValue().getTransferFromId())) {
							
							@SuppressWarnings("unchecked")
							T prevFav = (T) histRoute.cloneWtCombId(elem.getKey());
							builderHistory.a(prevFav);
							
						}
					}
				}
			}

			favorites = builder.k();
			history = builderHistory.k();

			saveFavorites();
			saveHistory();
		}
	}

	public T findFavorite(ParamsDbItem item) {
		for (int i = 0; i < favorites.size(); i++) {
			if (favorites.get(i).matches(item))
				return favorites.get(i);
		}
		return null;
	}

	/**
	 * History lookups compare combination id and name, a different test from the matches used for
	 * favourites; neither lookup is synchronized.
	 */
	public T findHistory(ParamsDbItem item) {
		for (T historyEntry : history)
			if (historyEntry.matchesCombIdAndName(item))
				return historyEntry;

		return null;
	}
	
	/**
	 * Vraci -1, pokud nenajde guid.
	 * Vraci -2, pokud je hledane guid na prvni pozici.
	 */
	public synchronized int getPreviousGuid(int guid) {
		
		// Holds the item seen just before the current one; only favourites are searched.
		T prev = null;
		for (T curr : favorites) {
			if (curr.getGuid() == guid)
				return prev == null ? -2 : prev.getGuid();

			prev = curr;
		}
		return -1;
	}

	public ImmutableList<T> getFavourites() {
		return getFavorites();
	}

	/**
	 * Maps items of timetable combinations that the data file no longer holds to the ones that
	 * replaced them (transferCombIds).
	 */
	public void reset() {
		transferCombIds();
	}

	/** Empties the search history. */
	public void clear() {
		clearHistory();
	}

	/** Empties the favourites. */
	public void delete() {
		clearFavorites();
	}

	public synchronized ImmutableList<T> getFavorites() {
		return favorites;
	}

	public synchronized ImmutableList<T> getHistory() {
		return history;
	}

	public synchronized int indexOfFavorite(ParamsDbItem itemToFindIdxOf) {
		for (int i = 0; i < favorites.size(); i++) {
			if (favorites.get(i).matches(itemToFindIdxOf))
				return i;
		}
		return -1;
	}
	public Object getSelf() {
		return this;
	}

	/**
	 * Builds the new history with the item first, removes every old entry that matches it on
	 * combination id and name, and hands the result to setHistory for the fifty-item cap and
	 * saving. Old entries at index five and beyond lose their results. For FjParam this goes
	 * through withResult(null), and entries with the same route as the new item are also dropped;
	 * otherwise the entry is cast to FdParam and its departure results are cleared.
	 */
	public synchronized void addToHistory(ParamsDbItem itemToAdd) {
		List<T> newHistory = new ArrayList<>();

		if (itemToAdd instanceof FjParamsDb.FjParam) {
			int historyMaxIdx = 5;
			boolean itemChanged = false;

			// Only read when history has more than five entries, in which case it holds the first
			// five.
			List<T> historySublist2 = history.subList(0, history.size() > historyMaxIdx ? historyMaxIdx : history.size() - 1 == -1 ? 0 : history.size()
					- 1);

			// auxDesc spojeni z polozek pred hranici historyMaxIdx
			Set<String> adhocTickets = new HashSet<>();
			// Collects the aux descriptions of connections in the five newest results, and notes
			// whether any of those entries has the same route as the entry at index five.
			if (history.size() > historyMaxIdx) {
				for (T historyHoodEntry : historySublist2) {
					FjParamsDb.FjParam fjParam = (FjParamsDb.FjParam) historyHoodEntry;
					if (fjParam.matchesRoute(history.get(historyMaxIdx)))
						itemChanged = true;

					if (fjParam.getResult() != null) {
						List<CrwsConnections.CrwsConnectionInfo> connections = fjParam.getResult().getInfo().getConnInfo().getConnections();
						for (CrwsConnections.CrwsConnectionInfo connectionInfo : connections)
							adhocTickets.add(connectionInfo.getAuxDesc());
					}
				}
			}

			int idx = 0;
			for (T historyItem : history) {

				// When the entry at index five repeats a route from the newest five, its saved
				// journeys that are not in adhocTickets are pruned, and the entry itself is left
				// out of the new history.
				if (idx == historyMaxIdx && itemChanged) {
					FjParamsDb.FjParam fjParam = (FjParamsDb.FjParam) historyItem;
					updateConnectionFlags(fjParam, adhocTickets);
					itemChanged = false;
				} else if (!(historyItem.matchesCombIdAndName(itemToAdd))) {

					if (idx < historyMaxIdx)
						newHistory.add(historyItem);
					else {
						// The entry at index five is about to lose its results, so saved journeys
						// referring only to it are pruned first.
						if (idx == historyMaxIdx) {
							FjParamsDb.FjParam fjParam = (FjParamsDb.FjParam) historyItem;
							updateConnectionFlags(fjParam, adhocTickets);
						}

						// za hranici historyMaxIdx se polozky ukladaji bez vysledku
						if (!(((FjParamsDb.FjParam) historyItem).matchesRoute(itemToAdd))) {
							newHistory.add((T) ((FjParamsDb.FjParam) historyItem).withResult(null));
						}
					}

				}
				idx++;
			}
		} else {
			int historyMaxIdx = 5;

			int idx = 0;
			for (T historyItem : history) {

				if (!(historyItem.matchesCombIdAndName(itemToAdd))) {

					if (idx < historyMaxIdx)
						newHistory.add(historyItem);
					else
						newHistory.add((T) ((FdParamsDb.FdParam) historyItem).withDepartureResults(null));

				}
				idx++;
			}
		}

		// Stored as given, results included, unlike addFavorite, which stores a copy without
		// results.
		newHistory.add(0, (T) itemToAdd);

		setHistory(newHistory);
	}

	/**
	 * Removes from the saved journeys each connection of this item whose aux description is stored
	 * there but is not in adhocTicketIds, the set gathered from the newest history results. Does
	 * nothing when the item has no result.
	 */
	public void updateConnectionFlags(FjParamsDb.FjParam fjParam, Set<String> adhocTicketIds) {
		if (fjParam.getResult() == null)
			return;
		for (CrwsConnections.CrwsConnectionInfo c : fjParam.getResult().getInfo().getConnInfo().getConnections())
			if (app.getSavedJourneysDb().containsAuxDesc(c.getAuxDesc()))
				if (!adhocTicketIds.contains(c.getAuxDesc())) {
					app.getSavedJourneysDb().removeByAuxDesc(c.getAuxDesc(), true);
				}
	}

	public abstract void saveHistory();

	public abstract void saveFavorites();
	
	/**
	 * Trims the caller's own list to fifty entries from the end before storing it. Not
	 * synchronized itself, but addToHistory and replaceHistoryItem call it while holding the lock.
	 */
	public void setHistory(List<T> newHistory) {
		while (newHistory.size() > 50)
			newHistory.remove(newHistory.size() - 1);
		history = ImmutableList.o(newHistory);
		
		saveFavorites();
		saveHistory();
	}

	/**@return priznak zmeny a seznam slouceny z predanych polozek a aktualnich oblibenych
	 */
	public synchronized Pair<Boolean, List<T>> mergeFavorites(List<T> newItems, boolean remBad) {
		// For each incoming item, the first matching current favourite is used in its place. An
		// incoming item with no match is added as is and sets the removed flag, and a match found
		// at a different index marks the order as changed. With remBad, items whose guid appears
		// in no incoming item are then removed. Current favourites with guid -1 that no incoming
		// item matches are put at the front of both lists, which mutates newItems.
		List<T> finalFavorites = new ArrayList<>();
		boolean removed = false;
		boolean defOrderChanged = favorites.size() != newItems.size();

		T removedItemHint = null;
		for (int i = 0; i < newItems.size(); i++) {
			T newItem = newItems.get(i);
			boolean remove = true;
			
			for (int j = 0; j < favorites.size(); j++) {
				T oldItem = favorites.get(j);
				
				if (newItem.matches(oldItem)) {
					if (i != j)
						defOrderChanged = true;
					removedItemHint = oldItem;
					remove = false;
					break;
				}
			}
			
			if (remove) {
				finalFavorites.add(newItem);
				removed = true;
			}
			else {
				
				if (removedItemHint != null) {
					finalFavorites.add(removedItemHint);
					removedItemHint = null;
				}
			}
		}
		
		if (remBad) {
			for (Iterator<T> it = finalFavorites.iterator(); it.hasNext();) {
				T item = it.next();
				
				boolean goodUid = false;
				for (T other : newItems)
					if (item.getGuid() == other.getGuid()) {
						goodUid = true;
						break;
					}
				
				if (!goodUid) {
					it.remove();
					removed = true;
				}
			}
		}
		
		for (T oldItem : favorites) {
			if (oldItem.getGuid() == -1) {
				boolean found = false;
				for (T newItem : newItems)
					if (newItem.matches(oldItem)) {
						found = true;
						break;
					}
				if (!found) {
					finalFavorites.add(0, oldItem);
					newItems.add(0, oldItem);
				}
			}
		}
		
		// Returns the merged list with the flag when something was added or removed, when count
		// and positions all agree, or when the merged list is longer; otherwise the incoming order
		// wins and is reported as a change.
		if (removed || !defOrderChanged || newItems.size() < finalFavorites.size()) {
			return new Pair<>(removed, finalFavorites);
		} else {
			return new Pair<>(Boolean.TRUE, newItems);
		}
	}

	/**@return zda byla pridana nejaka polozka, ktera v historii chybi, a serazeny seznam historie s temito polozkami
	 */
	public synchronized Pair<Boolean, List<T>> mergeHistory(List<T> newItems) {
		// Incoming items not found in history by combination id and name are combined with the
		// whole current history and sorted by the items' natural order; the stored history is not
		// changed here.
		List<T> resultItems = new ArrayList<>(history);
		boolean added = false;

		List<T> filteredNewItems = new ArrayList<>();
		itemsLoop: for (T newItem : newItems) {
			for (T oldItem : history) {
				if (newItem.matchesCombIdAndName(oldItem))
					continue itemsLoop;
			}

			filteredNewItems.add(newItem);
			added = true;

		}

		filteredNewItems.addAll(resultItems);
		Collections.sort(filteredNewItems);

		return new Pair<>(added, filteredNewItems);
	}

	public synchronized void moveFavorite(ParamsDbItem fav, int idx) {
		List<T> freshFavorites = new ArrayList<>(favorites);

		// Removal uses the list's equals rather than matches. idx must lie between 0 and the list
		// size after removal, or add throws.
		freshFavorites.remove(fav);
		freshFavorites.add(idx, (T) fav);

		favorites = ImmutableList.o(freshFavorites);

		Log.d("Favorites", "moveFavParam, size: " + favorites.size());
		
		
		saveFavorites();
		saveHistory();
	}

	/**
	 * Drops every favourite matching the item; the savers run even when nothing matched.
	 */
	public synchronized void removeFavorite(ParamsDbItem fav) {
		boolean changed = false;

		ImmutableList.a_2<T> builder = ImmutableList.m();
		for (T itemFromList : favorites) {
			if (itemFromList.matches(fav)) {
				changed = true;
			} else {
				builder.a(itemFromList);
			}
		}

		if (changed)
			favorites = builder.k();
		
		
		saveFavorites();
		saveHistory();
	}

	/**
	 * Every history entry matching orig is replaced by the same replacement object.
	 */
	public synchronized void replaceHistoryItem(ParamsDbItem orig, ParamsDbItem replacement) {
		
		List<T> newHistory = new ArrayList<>();
		for (T historyItem : history)
			if (historyItem.matchesCombIdAndName(orig))
				newHistory.add((T) replacement);
			else
				newHistory.add(historyItem);
		
		setHistory(newHistory);
	}

	public synchronized boolean containsFavorite(ParamsDbItem fav) {
		return indexOfFavorite(fav) >= 0;
	}

	/**
	 * Sets every guid in both lists to -1 without saving; mergeFavorites keeps guid -1 favourites
	 * at the front when the incoming list lacks them.
	 */
	public synchronized void resetGuids() {
		List<T> freshFavorites = new ArrayList<>();
		for (T fav : favorites)
			freshFavorites.add((T) fav.withGuid(-1));

		favorites = ImmutableList.o(freshFavorites);
		
		List<T> freshHistory = new ArrayList<>();
		for (T historyItem : history)
			freshHistory.add((T) historyItem.withGuid(-1));

		history = ImmutableList.o(freshHistory);
	}
}

/*
 * Persists the saved journeys list in the file SavedJourneysDb.obj, loading it in the constructor
 * and rewriting it whenever notifyChanged runs. fileInfo gives the file's format version and, for
 * write versions up to 16, a version number for each of several nested classes. serializer reads
 * and writes the payload: an app version code followed by the journey list. save3 first broadcasts
 * ActionIntent.ACTION_NAME and then writes the file.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;
import android.content.Intent;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsRestrictions;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

import parcel.ParcelReader;
import apidata.ApiDataWriter;
import apidata.ApiBroadcastReceiver;

import collect.ImmutableList;
import r5.p_2;

import app.util.DeviceInfo;

public class SavedJourneysDb extends AbstractJourneysDb<SavedJourney> {

	public final FileUtils.VersionedFileFormat fileInfo = new FileUtils.VersionedFileFormat(getSelf(),
			"SavedJourneysDb.obj", 17, Integer.MIN_VALUE, 16) {

		@Override
		public p_2 createClassVersionsMap(int writeVersion) {
			// The nested ifs run outermost first, so a lower write version adds entries and
			// overrides earlier ones for the same class. Example: writeVersion 9 sets
			// CrwsConnectionTrainInfo to 6, then 5, 4 and finally 3, and sets CrwsConnectionInfo
			// to 3 and then 2.
			if (writeVersion <= 16) {
				Map<String, Integer> ret = new HashMap<>();
				ret.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 3);
				if (writeVersion <= 15) {
					ret.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 2);
					ret.put(FjParamsDb.FjExtParam.class.getName(), 2);
					ret.put(CrwsConnections.ConnectionParmsInfo.class.getName(), 1);
					ret.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 6);
					ret.put(CrwsConnections.CrwsDelayHistoryInfo.class.getName(), 1);
					ret.put(CrwsRestrictions.CrwsRestriction.class.getName(), 3);

					if (writeVersion <= 14) {
						ret.put(FjParamsDb.FjParam.class.getName(), 5);
						ret.put(CrwsPlaces.CrwsTimetableObjectInfo.class.getName(), 3);

						if (writeVersion <= 13) {
							ret.put(EswsBasket.EswsBasketOffersInfo.class.getName(), 2);

							if (writeVersion <= 12) {
								ret.put(EswsBasket.EswsBasketOffersInfo.class.getName(), 1);

								if (writeVersion <= 11) {
									ret.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 5);

									if (writeVersion <= 10) {
										ret.put(CrwsTrains.CrwsTrainInfo.class.getName(), 1);
										ret.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 4);

										if (writeVersion <= 9) {
											ret.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 3);

											if (writeVersion <= 8) {
												ret.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 2);

												if (writeVersion <= 7) {
													ret.put(CrwsRestrictions.CrwsRestriction.class.getName(), 2);

													if (writeVersion <= 6) {
														ret.put(CrwsRestrictions.CrwsRestriction.class.getName(), 1);

														if (writeVersion <= 5) {
															ret.put(CrwsConnections.CrwsConnectionTrainInfo.class.getName(), 1);
															ret.put(CrwsTrains.CrwsTrainDataInfo.class.getName(), 1);

															if (writeVersion <= 4) {
																ret.put(CrwsPlaces.CrwsTimetableObjectInfo.class.getName(), 1);
																ret.put(FjParamsDb.FjParam.class.getName(), 4);
																ret.put(FjParamsDb.FjExtParam.class.getName(), 1);
																ret.put(CrwsConnections.CrwsSearchConnectionsParam.class.getName(), 1);

																if (writeVersion <= 3) {
																	ret.put(CrwsConnections.CrwsConnectionInfo.class.getName(), 1);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				return p_2.d(ret);
			}
			// Write versions above 16 skip the map built above.
			return p_2.m();
		}
	};

	public final FileUtils.FileStateHandler serializer = new FileUtils.FileStateHandler() {

		@Override
		public void reset() {
			// Leaves an empty journey list.
			journeys = ImmutableList.s();
		}

		@Override
		public void read(ParcelReader rd) {
			@SuppressWarnings("unused")
			int savedAppVersion = rd.readInt();
			
			journeys = rd.readImmutableList(SavedJourney.CREATOR);
			
		}

		@Override
		public void write(ApiDataWriter wr) {
			// Writes the current app version code first, the value that read skips.
			wr.write(DeviceInfo.getVersionCode(context));
			wr.write(journeys, 0);
		}
	};

	public SavedJourneysDb(CommonApplication app) {
		// Field initialisers run after super returns and before this line, so fileInfo and
		// serializer already exist when load uses them.
		super(app, 50);
		FileUtils.load(context, fileInfo, serializer);
	}

	@Override
	public void notifyChanged() {
		FileUtils.save(context, fileInfo, serializer);
	}

	@Override
	public synchronized void save3() {
		// The broadcast goes out before the file is written.
		saveAndNotify();
		notifyChanged();
	}

	@Override
	public void saveAndNotify() {
		// Only broadcasts; notifyChanged writes the file.
		ActionIntent.broadcastAction(context);
	}
	
	public static abstract class ActionIntent extends ApiBroadcastReceiver {
		/**
		 * For example "cz.welnorex.jizdnirady.db.SavedJourneysDb$ActionIntent.ACTION".
		 */
		public static final String ACTION_NAME = ActionIntent.class.getName() + ".ACTION";
		
		protected ActionIntent() {
			super(ACTION_NAME);
		}
		
		public static void broadcastAction(Context ctx) {
			// The intent carries only the action name, with no extras.
			sendBroadcast(ctx, new Intent(ACTION_NAME));
		}
	}
}

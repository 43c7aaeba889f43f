/*
 * Trip detail result: the train data plus from and to indices, with getParam narrowed to the trip
 * detail parameter.
 */
package cz.welnorex.jizdnirady.crws;

public interface CrwsTrains$ICrwsGetTripDetailResult extends CrwsBase$ICrwsResult {
    int getFrom();

    CrwsTrains$CrwsTrainDataInfo getInfo();

    @Override
    CrwsTrains$ICrwsGetTripDetailParam getParam();

    int getTo();
}

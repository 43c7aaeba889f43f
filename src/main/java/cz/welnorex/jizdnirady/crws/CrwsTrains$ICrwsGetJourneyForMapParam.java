/*
 * Parameter contract for the journey-for-map request, identified by a combination id.
 */
package cz.welnorex.jizdnirady.crws;

public interface CrwsTrains$ICrwsGetJourneyForMapParam extends CrwsBase$ICrwsParam {
    String getCombId();
}

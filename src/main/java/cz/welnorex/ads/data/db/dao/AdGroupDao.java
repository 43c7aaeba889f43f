/*
 * Looks up one stored ad group by edition id and inserts lists of groups through a Kotlin suspend
 * call.
 */
package cz.welnorex.ads.data.db.dao;

import cz.welnorex.ads.data.db.entity.AdGroupLocal;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface AdGroupDao {

    AdGroupLocal getAdGroupLocal(String editionId);

    Object insertAdGroup(List<AdGroupLocal> adConfigLocal, Continuation<? super Unit> $completion);
}

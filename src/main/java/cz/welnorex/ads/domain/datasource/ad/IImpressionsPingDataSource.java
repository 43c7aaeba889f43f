/*
 * Data source base typed over a list of strings and Kotlin Unit.
 */
package cz.welnorex.ads.domain.datasource.ad;

import cz.welnorex.ads.domain.datasource.IDataSource;

import java.util.List;

import kotlin.Unit;

public abstract class IImpressionsPingDataSource extends IDataSource<List<? extends String>, Unit>{
}

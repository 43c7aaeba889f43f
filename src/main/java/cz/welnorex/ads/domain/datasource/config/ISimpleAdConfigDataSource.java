package cz.welnorex.ads.domain.datasource.config;

import cz.welnorex.ads.domain.datasource.IDataSource;
import cz.welnorex.ads.domain.entity.config.AdConfigTO;

import kotlin.Unit;

/**
 * Data source typed over Unit and an AdConfigTO.
 */
public abstract class ISimpleAdConfigDataSource extends IDataSource<Unit, AdConfigTO>{
}

package cz.welnorex.ads.domain.datasource.config;

import cz.welnorex.ads.domain.datasource.IDataSource;
import cz.welnorex.ads.domain.entity.Result;
import cz.welnorex.ads.domain.entity.config.AdConfigTO;

import kotlin.Unit;

/**
 * Data source typed over an AdConfigTO and a Result of Unit.
 */
public abstract class ISaveAdConfigDataSource extends IDataSource<AdConfigTO, Result<Unit>>{
}

package cz.welnorex.ads.domain.datasource.config;

import cz.welnorex.ads.domain.datasource.IDataSource;
import cz.welnorex.ads.domain.entity.config.AdConfigTO;

import o8.a0;

/**
 * Data source typed over a0 and an AdConfigTO.
 */
public abstract class ISimpleAdConfigDataSource extends IDataSource<a0, AdConfigTO>{
}

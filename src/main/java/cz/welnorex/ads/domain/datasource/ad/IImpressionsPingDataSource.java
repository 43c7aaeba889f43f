package cz.welnorex.ads.domain.datasource.ad;

import cz.welnorex.ads.domain.datasource.IDataSource;

import java.util.List;

import o8.a0;

/**
 * Data source whose input type is a list of strings.
 */
public abstract class IImpressionsPingDataSource extends IDataSource<List<? extends String>, a0>{
}

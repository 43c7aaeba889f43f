/*
 * Base for suspending data sources; params default to null, so every implementation must handle a
 * missing argument.
 */
package cz.welnorex.ads.domain.datasource

abstract class IDataSource<PARAMS, T> {
    abstract suspend fun execute(params: PARAMS? = null): T
}

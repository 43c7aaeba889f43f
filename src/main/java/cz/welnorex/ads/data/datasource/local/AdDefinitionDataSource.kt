/*
 * Looks up the locally stored ad definition for a group and position and returns its area and
 * size. It returns null when params are missing or no row matches.
 */
package cz.welnorex.ads.data.datasource.local

import cz.welnorex.ads.data.db.AppDatabase
import cz.welnorex.ads.domain.datasource.adgroup.IAdDefinitionDataSource
import cz.welnorex.ads.domain.entity.config.AdDefinitionTO

class AdDefinitionDataSource(private val db: AppDatabase) :
    IAdDefinitionDataSource() {

    override suspend fun execute(params: Params?): AdDefinitionTO? {
        params ?: return null
        // Without the interscroller the first position is taken from order 1
        val order = if (params.noInterscroller && params.position == 0)
            1
        else
            params.position
        // Example: with noInterscroller set, position 0 queries order 1, so positions 0 and 1 both
        // resolve to order 1. Every other case queries its own position number.
        return db.adDefinitionDao().getAdDefinitionByGroupNameAndOrder(params.group, order)
            ?.let {
                AdDefinitionTO(
                    it.area,
                    it.size
                )
            }
    }

}

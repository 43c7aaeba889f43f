package cz.welnorex.ads.data.db.dao

import cz.welnorex.ads.data.db.entity.AdDefinitionLocal

/**
 * Storage for the ad definitions of each group, keyed by group name and position.
 */
interface AdDefinitionDao {
    fun insertAdDefinition(adDefinitions: List<AdDefinitionLocal>)

    fun getAdDefinitionsCountByGroup(groupName: String): Int

    fun getAdDefinitionByGroupNameAndOrder(groupName: String, position: Int): AdDefinitionLocal?

    fun delete()
}

/*
 * Group row with all definitions whose group_name equals the group's name, loaded through a Room
 * relation.
 */
package cz.welnorex.ads.data.db.entity

import androidx.room.Embedded
import androidx.room.Relation

data class AdGroupDefinitionLocal(
  @Embedded
  val adGroup: AdGroupLocal,
  @Relation(parentColumn = "name", entityColumn = "group_name")
  val adGroups: List<AdDefinitionLocal>
)

/*
 * Ad definition row whose composite key allows one definition per position within each group; size
 * may be absent.
 */
package cz.welnorex.ads.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["group_name", "position"])
data class AdDefinitionLocal(
  @ColumnInfo(name = "area")
  val area: String,
  @ColumnInfo(name = "size")
  val size: String?,
  @ColumnInfo(name = "group_name")
  val groupName: String,
  @ColumnInfo(name = "position")
  val position: Int,
)

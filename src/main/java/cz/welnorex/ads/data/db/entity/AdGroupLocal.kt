/*
 * Ad group row keyed by unique name; both ad unit ids may be null, and branding defaults to false.
 */
package cz.welnorex.ads.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AdGroupLocal(
  @PrimaryKey
  val name: String,
  @ColumnInfo(name = "ad_unit_id")
  val adUnitId: String?,
  @ColumnInfo(name = "main_ad_unit_id")
  val mainAdUnitId: String?,
  @ColumnInfo(name = "main_position_branding", defaultValue = "0")
  val mainPositionBranding: Boolean,
)

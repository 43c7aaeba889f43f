/*
 * Screen height and width in dp, as pixels over density: 1920 px at density 3.0 gives 640.
 */
package cz.welnorex.ads.presentation.ui

import android.content.Context

fun Context.screenHeightDp() = this.resources.displayMetrics.let { it.heightPixels / it.density }

fun Context.screenWidthDp() = this.resources.displayMetrics.let { it.widthPixels / it.density }

/*
 * A frame layout that inflates an image layout into itself when it is built and keeps the image
 * view found there, so callers can later load a picture from a URL into it with Glide.
 */
package cz.welnorex.ads.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import cz.welnorex.ads.R

class AdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    FrameLayout(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
    private var adImage: ImageView? =
        LayoutInflater.from(context)
            .inflate(R.layout.img_bg, this).findViewById(R.id.imgBackground)

    fun loadImg(urlPath: String?) {
        // Nothing loads if the inflated layout had no view with that id; Glide is tied to the
        // application context, not this view's.
        adImage?.let { Glide.with(context.applicationContext).load(urlPath).into(it) }
    }
}

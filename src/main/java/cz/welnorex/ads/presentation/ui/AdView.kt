/*
 * Fetches an ad for a numbered position and renders it as one of four kinds: an interscroller
 * image sized against an enclosing AdContainer, a widesquare image, an AdMob banner or an AdMob
 * native ad. It collapses when no ad comes back. loadAd replays an ad cached in ads for that
 * position; otherwise GetAdUseCase runs on IO and displayAd shows the result on the main thread.
 * Until onAttachedToWindow finds the AdContainer, the load waits in loadAdFunc. For image ads, a
 * 100 ms poll reports the impression once over half the view has stayed inside the container for a
 * second.
 */
package cz.welnorex.ads.presentation.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import cz.welnorex.ads.AdViewHolder
import cz.welnorex.ads.WelnorexAds
import cz.welnorex.ads.R
import cz.welnorex.ads.domain.entity.Result
import cz.welnorex.ads.domain.entity.ad.Ad
import cz.welnorex.ads.domain.entity.ad.Ad.AdMob
import cz.welnorex.ads.domain.entity.ad.Ad.AdMobNative
import cz.welnorex.ads.domain.entity.ad.Ad.Interscroller
import cz.welnorex.ads.domain.entity.ad.Ad.NoAd
import cz.welnorex.ads.domain.entity.ad.Ad.Widesquare
import cz.welnorex.ads.domain.usecase.GetAdUseCase
import cz.welnorex.ads.domain.usecase.TrackAdVisibilityUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.floor

/**
 * Built with JvmOverloads so it can be inflated from XML; attrs are read once by the init block at
 * the end, which also inflates admob_view into this view.
 */
class AdView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Per-position record. firstVisibleIn holds the time in ms when the ad last came into view and
     * goes back to null when it leaves. wasUserVisible latches to true once the impression is
     * sent, which ends the polling loop and blocks further trackAd calls.
     */
    data class AdVO(val ad: Ad, var firstVisibleIn: Long? = null, var wasUserVisible: Boolean = false)

    /**
     * Holds the coroutine started in onAttachedToWindow that runs the deferred loadAdFunc;
     * stopLoad cancels it.
     */
    private var adLoadJob: Job? = null
    /**
     * Only one visibility poll runs at a time, because startVisibilityCheck cancels the previous
     * job before launching another.
     */
    private var adVisibilityJob: Job? = null
    private var adMobContainerView: RelativeLayout? = null
    private var adContentContainer: FrameLayout? = null
    private var adNativeContainer: NativeAdView? = null
    /**
     * Nearest AdContainer ancestor, resolved in onAttachedToWindow. While it is null, loadAd
     * defers loading and checkAdVisibility throws.
     */
    private var adContainer: AdContainer? = null
    /**
     * Read from the adGroup XML attribute and used as the default group of loadAd, which throws
     * IllegalArgumentException when neither is given.
     */
    private var adGroup: String? = null
    private var labelColor: Int? = null
    private var bgColor: Int? = null
    private var imgWidesquare: ImageView? = null
    private var container: View? = null
    /**
     * Position of the latest loadAd call; displayAd drops results for any other position, so an
     * answer that arrives after the view was rebound is ignored.
     */
    private var currentPosition: Int? = null
    /**
     * A pending innerloadAd call captured while no AdContainer was known; stopLoad clears it.
     */
    private var loadAdFunc: (() -> Unit)? = null
    /**
     * Set when a native ad fails and the view is made GONE with height 0; the next loadAd restores
     * VISIBLE and wrap-content height.
     */
    private var collapsedByNative = false

    /**
     * Fraction of the container height (or screen height), in dp, given to a branding AdMob
     * banner.
     */
    private val ADSIZE_RATIO_BANNER = 0.75f

    /**
     * Maps position to the id derived from screenId; innerloadAd sends it as uniqueRand and only
     * draws a random number when the position has no entry.
     */
    private val viewIds = mutableMapOf<Int, Int>()

    /**
     * Ads already shown, keyed by position; an entry makes loadAd redisplay it without a new
     * request. AdMob entries are added only in onAdLoaded.
     */
    internal val ads = mutableMapOf<Int, AdVO>()

    private val getAdUseCase = GetAdUseCase(context)
    private val trackAdVisibilityUseCase = TrackAdVisibilityUseCase(context)
    private val scope = MainScope()

    private val labelSize = context.resources.getDimensionPixelSize(R.dimen.welnorex_label_text_size)
    private val labelBottomPadding = context.resources.getDimensionPixelSize(R.dimen.welnorex_label_bottom_padding)

    /**
     * Counts the view as visible when more than half its height lies between the top and bottom of
     * the AdContainer. For example, with a container height of 1000, a relative top of 800 and a view
     * height of 300, the visible part is 200, which is more than 150. This throws if the view has
     * no AdContainer, so call it only after one has been resolved.
     */
    private fun checkAdVisibility(): Boolean {
        adContainer?.let {
            // getContainer is checked again, so a view that was moved out of its container counts
            // as not visible.
            return if (isAttachedToWindow && parent != null && getContainer(parent, 0) != null) {
                val relativeTop = getRelativeTop() // Top into the adContainer
                // Clamps the view's vertical span to the range 0 to container height and takes the
                // overlap length; a zero or negative value means the view is fully outside.
                val widthContainer = minOf(it.height, relativeTop + height) - maxOf(0, relativeTop)

                return widthContainer > (height / 2)
            } else {
                false
            }
        }
        throw IllegalStateException("$this does not have AdContainer")
    }

    /**
     * Resets the view to its empty state: wrap-content height, no AdMob child, hidden content,
     * default background and no click target. onlyNonFailure true is the silent reset used before
     * loading; false also reports onAdLoadFailed.
     */
    private fun dismissAds(
            onlyNonFailure: Boolean,
            listener: IAdStateListener? = null
    ) {
        setWrapContent()
        adMobContainerView?.removeAllViews()
        adContentContainer?.setVisibility(View.GONE)
        setBgColor(bgColor!!)
        setOnClickListener(null)
        if (!onlyNonFailure) {
            listener?.onAdLoadFailed()
        }
    }

    /**
     * Renders an ad for a position. fromCache is true when the ad comes from the ads map, so it is
     * not stored again; a freshly fetched interscroller or widesquare replaces any entry, which
     * resets its visibility state.
     */
    private fun displayAd(
            ad: Ad,
            position: Int,
            group: String,
            sectionName: String?,
            oriskeywords: String?,
            fromCache: Boolean,
            siteName: String?,
            listener: IAdStateListener?,
            noInterscroller: Boolean,
            buildNumber: Int
    ) {
        // Returns early both when no position has been set yet and when loadAd has since been
        // called for another position.
        currentPosition?.let {
            // position changed
            if (it != position) return
        } ?: return

        when (ad) {
            is Interscroller -> {
                if (!fromCache) {
                    ads.put(position, AdVO(ad = ad))
                }
                // The reported height is the container height times ad.height, the same size
                // showInterscroller gives the content; a 1200 px container and a height of 0.5
                // give 600.
                listener?.onAdShown(interscrollerHeight((adContainer?.height
                        ?: 0), ad.height.toDouble()))
                showInterscroller(ad)
                startVisibilityCheck(position)
            }
            is Widesquare -> {
                if (!fromCache) {
                    ads.put(position, AdVO(ad = ad))
                }
                showWidesquare(ad)
                // Height follows the image aspect ratio at the current view width: width 1080 with
                // a 600 x 300 ad gives 540, to which the label size and one bottom padding are
                // added.
                val bannerHeight = width * (ad.height / ad.width.toFloat())
                listener?.onAdShown(labelSize + labelBottomPadding + bannerHeight.toInt())
                startVisibilityCheck(position)
            }
            is AdMob -> {
                // AdMob stores its cache entry only on a successful load, and on failure falls
                // back to a forced Welnorex request.
                loadAdMob(ad, ad.adUnitId, position, group, sectionName, oriskeywords, siteName, listener, noInterscroller, buildNumber)
            }
            is AdMobNative -> {
                // Native ads are requested again each time, even when the position was found in
                // the cache.
                loadNativeAd(position, listener)
            }
            is NoAd -> dismissAds(false, listener)
        }
    }

    /**
     * Walks up the ViewParent chain to the first AdContainer, returning null at the root or after
     * more than 100 levels.
     */
    private fun getContainer(parent: ViewParent?, level: Int): AdContainer? {
        if (level > 100) return null // not throw exception
        if (parent == null) return null // root
        if (parent is AdContainer) return parent
        return getContainer(parent.parent, level + 1)
    }

    /**
     * Maps this view's drawing rect into the AdContainer's coordinates, so the top is measured
     * from the container's top and is negative once scrolled above it; without a container the
     * local rect top is returned.
     */
    private fun getRelativeTop(): Int {
        val rect = Rect()
        getDrawingRect(rect)
        adContainer?.offsetDescendantRectToMyCoords(this, rect)
        return rect.top
    }

    /**
     * Resolves the label and background colours, then inflates admob_view and caches its child
     * views. With attrs, the colours come from the AdView styleable, falling back to the library
     * colours and then to the windowBackground value; without attrs only the library colours are
     * used.
     */
    private fun init(attrs: AttributeSet? = null) {
        if (attrs != null) {
            context?.theme?.let { theme ->
                try {
                    // Default colors
                    val typedValue = TypedValue()
                    // Resolved first so its data can serve as the fallback when a library colour
                    // lookup throws.
                    theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true)
                    val defaultBgColor = kotlin.runCatching {
                        ContextCompat.getColor(context, R.color.welnorex_ad_bg_color)
                    }.getOrDefault(typedValue.data)
                    val defaultLabelColor = kotlin.runCatching {
                        ContextCompat.getColor(context, R.color.welnorex_color_ad_label)
                    }.getOrDefault(typedValue.data)

                    val typedArray = theme.obtainStyledAttributes(
                        attrs,
                        R.styleable.AdView,
                        0, 0
                    )
                    try {
                        // Read values from style
                        adGroup = typedArray.getString(R.styleable.AdView_adGroup)
                        bgColor = typedArray.getColor(R.styleable.AdView_bg_color, defaultBgColor)
                        labelColor = typedArray.getColor(R.styleable.AdView_label_color, defaultLabelColor)
                    } finally {
                        typedArray.recycle()
                    }
                } catch (ignore: Throwable) {
                }
            }
        } else {
            labelColor = ContextCompat.getColor(context, R.color.welnorex_color_ad_label)
            bgColor = ContextCompat.getColor(context, R.color.welnorex_ad_bg_color)
        }


        // Inflating with this as root makes the layout's views children of the AdView, which is
        // why txtAdLabel can be found on the view itself below.
        val root = LayoutInflater.from(context).inflate(R.layout.admob_view, this)
        adMobContainerView = root.findViewById(R.id.adMobContainer)
        adContentContainer = root.findViewById(R.id.adContentContainer)
        adNativeContainer = root.findViewById(R.id.adNativeContainer)
        imgWidesquare = root.findViewById(R.id.imgWidesquare)
        container = root.findViewById(R.id.container)
        val labelAd = findViewById<TextView>(R.id.txtAdLabel)!!
        labelAd.setTextColor(labelColor!!)
        labelAd.setBackgroundColor(bgColor!!)
        setBgColor(bgColor!!)
    }

    /**
     * Performs the request itself: it resets the view silently and either goes native or fetches
     * on IO, then shows the result on the main thread. Called directly from loadAd, through the
     * deferred loadAdFunc, and from the AdMob failure path.
     */
    private fun innerloadAd(
            buildNumber: Int,
            position: Int,
            group: String,
            sectionName: String?,
            oriskeywords: String?,
            forceWelnorexAds: Boolean = false,
            siteName: String?,
            allowNative: Boolean = false,
            listener: IAdStateListener?,
            noInterscroller: Boolean
    ) {
        setStateLoading()

        // A native request replaces the server ad unless Welnorex ads are forced. The AdMob failure
        // path forces them, which prevents a native loop.
        if (allowNative && !forceWelnorexAds) {
            setWrapContent()
            setOnClickListener(null)
            loadNativeAd(position, listener)
            return
        }

        // Uses the view id derived from screenId when the position has one, otherwise a random
        // number below 10,000,000.
        val uniqueRand = viewIds[position] ?: floor(Math.random() * 10000000).toInt()
        // This job is not kept in adLoadJob, so stopLoad does not cancel it; the currentPosition
        // check in displayAd filters out results for an outdated position.
        scope.launch(Dispatchers.IO) {
            val result = getAdUseCase.execute(
                    GetAdUseCase.Params(
                            buildNumber,
                            position,
                            group,
                            forceWelnorexAds,
                            oriskeywords,
                            uniqueRand,
                            sectionName,
                            siteName,
                            noInterscroller
                    )
            )
            withContext(Dispatchers.Main) {
                when (result) {
                    is Result.Success -> {
                        displayAd(result.data, position, group, sectionName, oriskeywords, false, siteName, listener, noInterscroller, buildNumber)
                    }
                    is Result.Error -> {
                        // An error result collapses the view and reports onAdLoadFailed.
                        dismissAds(false, listener)
                    }
                }
            }
        }
    }

    /**
     * ratio is a fraction of the container height and the product is truncated, so 1000 times
     * 0.333 gives 333.
     */
    private fun interscrollerHeight(containerHeight: Int, ratio: Double): Int {
        return (containerHeight * ratio).toInt()
    }

    /**
     * @param screenId - Screen identifier, used to derive the view id of the position.
     * @param position - Position parameter is used to distinguish between AdView on the same page.
     * @param group - ID of the ad group
     * @param oriskeywords - Optional oriskeywords
     * @param siteName - Optional site name
     * @param allowNative - Whether to skip loading welnorex ad and load native ad instead
     * @param listener - Listener for an ad loading callback
     */
    @JvmOverloads
    fun loadAd(
            screenId: String,
            position: Int = 0,
            group: String = adGroup ?: throw IllegalArgumentException("Required value was null."),
            sectionName: String? = null,
            oriskeywords: String? = null,
            siteName: String? = null,
            allowNative: Boolean = false,
            listener: IAdStateListener? = null,
            noInterscroller: Boolean = false
    ) {
        // Read once so the immediate load and the deferred load use the same build number.
        val mbuildNumber = WelnorexAds.buildNumber

        // Cancels any deferred load left by a previous call before the view is rebound.
        stopLoad()
        if (collapsedByNative) {
            collapsedByNative = false
            visibility = VISIBLE
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Set before anything else, so results still arriving for earlier positions are rejected
        // in displayAd.
        currentPosition = position
        // The view id is computed once per position and kept for later calls, even if they pass
        // another screenId.
        if (!viewIds.containsKey(position)) {
            viewIds[position] = AdViewHolder.viewIdForScreenId(screenId, WelnorexAds.uniqueViewIdForPlacement)
        }

        // A cached ad is shown directly, and allowNative is not consulted on this path.
        ads[position]?.let {
            displayAd(it.ad, position, group, sectionName, oriskeywords, true, siteName, listener, noInterscroller, mbuildNumber)
            return
        }

        // Without an AdContainer the load waits for onAttachedToWindow, since interscroller sizing
        // and visibility checks measure against the container.
        if (adContainer != null) {
            innerloadAd(mbuildNumber, position, group, sectionName, oriskeywords, false, siteName, allowNative, listener, noInterscroller)
        } else {
            stopLoad()
            loadAdFunc = { innerloadAd(mbuildNumber, position, group, sectionName, oriskeywords, false, siteName, allowNative, listener, noInterscroller) }
        }
    }

    /**
     * Creates a fresh AdManagerAdView sized for the ad, puts it in adMobContainer and starts the
     * load; the content and banner containers become visible only in onAdLoaded.
     */
    private fun loadAdMob(ad: AdMob, adUnitId: String, position: Int, group: String, sectionName: String?, oriskeywords: String?, siteName: String?, listener: IAdStateListener?, noInterscroller: Boolean, buildNumber: Int) {
        setOnClickListener(null)
        val adRequest = AdManagerAdRequest.Builder().build()
        val adView = AdManagerAdView(context)
        val density = resources.displayMetrics.density
        // Branding banners use 75% of the container height in dp (the screen height if there is no
        // container) at full screen width: a 2000 px container at density 2.5 is 800 dp, giving a
        // 600 dp ad and 1500 px. Other ads use the 300x250 medium rectangle, 250 dp tall.
        val adViewHeightInPx = if (ad.isBranding) {
            val screenHeightDp = adContainer?.height?.div(density) ?: context.screenHeightDp()
            val height = screenHeightDp * ADSIZE_RATIO_BANNER
            adView.setAdSize(AdSize(context.screenWidthDp().toInt(), height.toInt()))
            (height * density).toInt()
        } else {
            val height = 250
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
            (height * density).toInt()
        }

        // The content container gets the pixel height up front, so the layout reserves the space
        // while the banner loads.
        val layoutParams = adContentContainer?.layoutParams
        layoutParams?.height = adViewHeightInPx
        adContentContainer?.layoutParams = layoutParams
        adView.adUnitId = adUnitId
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                super.onAdFailedToLoad(errorCode)
                listener?.onAdMobFailed(errorCode.code)
                adMobContainerView?.visibility = GONE
                // When AdMob fails, the code retries with Welnorex ads forced and native disabled.
                innerloadAd(buildNumber, position, group, sectionName, oriskeywords, true, siteName, allowNative = false, listener, noInterscroller)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // The reported height adds the label size and two bottom paddings to the banner
                // height.
                listener?.onAdShown(adViewHeightInPx + labelSize + labelBottomPadding * 2)
                // The cache entry is created only here, so a failed AdMob ad is never replayed
                // from the ads map.
                ads.put(position, AdVO(ad))
                adContentContainer?.visibility = View.VISIBLE
                adMobContainerView?.visibility = View.VISIBLE
            }
        }
        // The view is attached right after loadAd is called; the listener callbacks run later.
        adView.loadAd(adRequest)
        setBgColor(bgColor!!)
        adMobContainerView?.removeAllViews()
        adMobContainerView?.addView(adView)
        // Hides any widesquare image left from an earlier ad.
        imgWidesquare?.visibility = GONE
    }


    private val AD_UNIT_ID = "YOUR_AD_UNIT_ID"

    /**
     * Requests a native ad with AdLoader. On success it fills the native container and caches an
     * AdMobNative marker for the position. On failure it hides the whole view, sets its height to
     * 0 and sets collapsedByNative, so that loadAd can undo the collapse.
     */
    private fun loadNativeAd(position: Int, listener: IAdStateListener?) {
        setWrapContent()
        scope.launch(Dispatchers.IO) {
            val builder = NativeAdOptions.Builder()

            // Methods in the NativeAdOptions.Builder class can be used here to specify individual options settings.
            builder.setMediaAspectRatio(4)

            val adLoader = AdLoader.Builder(context, AD_UNIT_ID)
                    .forNativeAd { nativeAd ->
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        visibility = VISIBLE
                        ads.put(position, AdVO(AdMobNative(position)))
                        adContentContainer?.visibility = View.VISIBLE
                        adNativeContainer?.visibility = View.VISIBLE

                        val headline = adNativeContainer?.findViewById<TextView>(R.id.articleTitle)
                        val image = adNativeContainer?.findViewById<ImageView>(R.id.articleImage)

                        val drawable = nativeAd.mediaContent?.mainImage
                        image?.let { imageView ->
                            Glide.with(context.applicationContext).load(drawable).into(imageView)
                        }
                        // Headline and body are combined through the ad_text_template string.
                        headline?.text = context.getString(R.string.ad_text_template, nativeAd.headline, nativeAd.body)

                        // Registering the views with the NativeAdView before setNativeAd lets the
                        // SDK attach the ad's click handling to them.
                        adNativeContainer?.headlineView  = headline
                        adNativeContainer?.iconView = image
                        adNativeContainer?.setNativeAd(nativeAd)

                        // The reported height is width times 0.30256410256410254 plus the label;
                        // width 1080 contributes about 326.8 before the sum is truncated.
                        listener?.onAdShown((width * 0.30256410256410254 + labelSize + labelBottomPadding).toInt())
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: LoadAdError) {
                            visibility = GONE
                            layoutParams.height = 0
                            // Records the collapse so the next loadAd restores visibility and
                            // wrap-content height.
                            collapsedByNative = true
                            listener?.onAdLoadFailed()
                        }
                    })
                    .withNativeAdOptions(builder.build())
                    .build()

            val adRequest = AdRequest.Builder().build()
            adLoader.loadAd(adRequest)
        }
    }

    /**
     * Applies the colour to both the outer container and the content area.
     */
    private fun setBgColor(color: Int) {
        container?.setBackgroundColor(color)
        adContentContainer?.setBackgroundColor(color)
    }


    /**
     * Silent reset that clears the previous ad without notifying any listener.
     */
    private fun setStateLoading() {
        dismissAds(onlyNonFailure = true, listener = null)
    }

    /**
     * Undoes any fixed pixel height set for an AdMob or interscroller ad.
     */
    private fun setWrapContent() {
        val layoutParams = adContentContainer?.layoutParams
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        adContentContainer?.layoutParams = layoutParams
    }

    /**
     * The content area gets a transparent background and a height of container height times ad
     * height. The AdContainer loads the picture instead of this view, and a tap opens
     * clickThroughUrl with ACTION_VIEW.
     */
    private fun showInterscroller(interscroller: Interscroller) {
        adContentContainer?.visibility = View.VISIBLE
        setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(interscroller.clickThroughUrl))
            ContextCompat.startActivity(context, intent, null)
        }
        setBgColor(ContextCompat.getColor(context, android.R.color.transparent))
        adContainer?.let {
            adContentContainer?.layoutParams?.let { lp ->
                lp.height = interscrollerHeight(it.height, interscroller.height.toDouble())
            }
            // Reassigning the same params makes the view request a new layout with the changed
            // height.
            adContentContainer?.layoutParams = adContentContainer?.layoutParams

            it.loadImg(urlPath = interscroller.pictureUrl)
        }
        adMobContainerView?.visibility = GONE
        imgWidesquare?.visibility = GONE
        adMobContainerView?.removeAllViews()
    }

    /**
     * Shows the picture in imgWidesquare through Glide, at wrap-content height on the default
     * background; a tap opens clickThroughUrl.
     */
    private fun showWidesquare(widesquare: Widesquare) {
        adContentContainer?.visibility = View.VISIBLE
        setBgColor(bgColor!!)
        adMobContainerView?.removeAllViews()
        setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(widesquare.clickThroughUrl))
            ContextCompat.startActivity(context, intent, null)
        }
        adMobContainerView?.visibility = GONE
        imgWidesquare?.visibility = VISIBLE
        imgWidesquare?.let {
            Glide.with(context.applicationContext).load(widesquare.pictureUrl).into(it)
        }
        setWrapContent()
    }

    /**
     * Runs only when tracking is enabled and only for an untracked image ad at the position.
     * update() stamps firstVisibleIn when checkAdVisibility first passes and clears it when it
     * fails, so the second must be continuous. After 1000 ms it latches wasUserVisible and sends
     * the impression.
     */
    private fun startVisibilityCheck(position: Int) {
        if (WelnorexAds.visibilityTrackingEnabled) {
            ads.get(position)?.let { vo ->

                if (vo.wasUserVisible) return

                if ((vo.ad is Interscroller) || (vo.ad is Widesquare)) {
                    fun update() {
                        if (!checkAdVisibility()) {
                            ads[position]?.firstVisibleIn = null
                        } else {
                            if (vo.firstVisibleIn == null) {
                                ads[position]?.firstVisibleIn = System.currentTimeMillis()
                            }
                        }

                        // A null firstVisibleIn becomes Long.MAX_VALUE, which makes the difference
                        // negative so nothing is tracked; an ad first seen at time t passes from t
                        // + 1000.
                        if (System.currentTimeMillis() - (vo.firstVisibleIn
                                        ?: Long.MAX_VALUE) >= 1_000) {
                            ads[position]?.wasUserVisible = true
                            when (val ad = vo.ad) {
                                is Interscroller -> if (ad.fcid != null) {
                                    trackAd(ad.area, ad.fcid, ad.size, ad.sectionName, ad.site)
                                }
                                is Widesquare -> trackAd(ad.area, ad.fcid, ad.size, ad.sectionName, ad.site)
                                else -> {}
                            }
                        }
                    }

                    adVisibilityJob?.cancel()
                    // Launched on IO so the delays stay off the main thread; each update switches
                    // to Main because it reads view geometry.
                    adVisibilityJob = scope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            update()
                        }
                        delay(100)
                        // Ends when the impression is latched, when the position has no entry, or
                        // when the job is cancelled.
                        while (ads[position]?.wasUserVisible == false && isActive) {
                            withContext(Dispatchers.Main) {
                                update()
                            }
                            delay(100)
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the deferred load as well as the job that would run it.
     */
    private fun stopLoad() {
        adLoadJob?.cancel()
        adLoadJob = null
        loadAdFunc = null
    }

    private fun stopVisbilityCheck() {
        adVisibilityJob?.cancel()
    }

    @JvmOverloads
    fun trackAd(position: Int = 0) {
        ads[position]?.let { vo ->
            if (!vo.wasUserVisible) {
                vo.wasUserVisible = true
                when (val ad = vo.ad) {
                    is Interscroller -> if (ad.fcid != null) {
                        trackAd(ad.area, ad.fcid, ad.size, ad.sectionName, ad.site)
                    }
                    is Widesquare -> trackAd(ad.area, ad.fcid, ad.size, ad.sectionName, ad.site)
                    else -> {}
                }
            }

        }
    }

    /**
     * Resolves the AdContainer, runs any load deferred by loadAd in a main-thread coroutine, and
     * resumes the visibility poll for the current position.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        adContainer = getContainer(parent, 0)
        adLoadJob = scope.launch(Dispatchers.Main) {
            if (isActive) {
                loadAdFunc?.invoke()
            }
        }
        currentPosition?.let { startVisibilityCheck(it) }
    }

    /**
     * Stops polling and drops any deferred load; a request already started by innerloadAd is not
     * cancelled here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopVisbilityCheck()
        stopLoad()
    }

    /**
     * Sends the impression on IO without waiting for the result.
     */
    private fun trackAd(area: String, fcid: String, size: String, sectionName: String?, site: String?) {
        scope.launch(Dispatchers.IO) {
            trackAdVisibilityUseCase.execute(TrackAdVisibilityUseCase.Params(fcid, area, size, sectionName, site))
        }
    }

    /**
     * Runs after the property initialisers above, so the use cases and label sizes exist before
     * init inflates the layout.
     */
    init {
        init(attrs)
    }
}

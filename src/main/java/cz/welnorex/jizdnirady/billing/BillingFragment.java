/*
 * Runs the billing cycle that stores an ads-off time in the common database. onCreate builds two
 * product ids and a billing client, then connects. The overridden e, i, j and k callbacks chain
 * into consumeProducts, querySkuDetails, queryInAppPurchases and querySubscriptions, whose
 * purchase lists reach processPurchases and then handlePurchase. handlePurchase checks each
 * purchase with PurchaseVerifier, writes the ads-off time and sets billingState. States built in
 * onCreate, handlePurchase and processPurchases are broadcast as parcelable BillingFragmentState
 * objects through BillingStateReceiver.sendState, and billingState.active decides whether
 * launchPurchaseFlow may start a purchase.
 */
package cz.welnorex.jizdnirady.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

import app.text.StringTable;

import app.util.Logger;
import app.util2.TimeFormat;

import apidata.ApiBroadcastReceiver;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import fragments.DeferredRunFragment;

import collect.ImmutableList;

import time.DateTime;
import time.Span;
import time.TimeZones;

import timebase.BaseInstant;

import security.PurchaseVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * billingClient is built in onCreate with this fragment passed to d(), and k(this) is called on
 * it, so the overridden e, f, i, j and k below are driven by that client. Every method that
 * touches billingClient or appCache therefore needs onCreate to have run first.
 */
public class BillingFragment extends DeferredRunFragment implements m_2, e, q_2, k_2 {
    public static final String PREF_KEY_PURCHASE = StringTable.decodeString(-10142767582102L);
    public static final String PREF_KEY_SUBSCRIPTION = StringTable.decodeString(-10164242418582L);
    public static final String PREF_KEY_ADS = StringTable.decodeString(-10207192091542L);
    public static final String CLASS_NAME = BillingFragment.class.getName();
    public static final String SIMPLE_CLASS_NAME = BillingFragment.class.getSimpleName();
    /**
     * Both handlers post to the main looper, so the retried startConnection and the delayed
     * queryInAppPurchases run on the main thread. They are static and shared by every instance of
     * this fragment.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler delayedHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onCreate; processPurchases, handlePurchase and the acknowledgement callbacks
     * dereference it without a null check.
     */
    public CommonApplication appCache;

    public c_2 billingClient;

    /**
     * Last state built by this fragment. The launch methods refuse to start unless it is non-null
     * and active is true.
     */
    public BillingFragmentState billingState;

    /**
     * Built in onCreate as a fixed prefix plus the current year, so in year Y the id ends in Y and
     * a new id applies each calendar year.
     */
    public String uniqueProductId;
    public String adFreeProductId;
    /**
     * Holds exactly uniqueProductId and adFreeProductId after onCreate. querySkuDetails sends it
     * as one list, consumeProducts passes each entry to n_2.b_2, and j compares its size with
     * pendingResponses.
     */
    public List productIds;
    /**
     * Becomes TRUE only on the dated path of handlePurchase; the first branch returns before
     * reaching that assignment.
     */
    public Boolean purchased = Boolean.FALSE;

    /**
     * True after e receives code 0, false after f.
     */
    public boolean connected = false;
    /**
     * Delay for the next reconnect; e resets it to 1000 on code 0.
     */
    public long retryDelayMs = 1000;

    /**
     * Counts calls of j. queryInAppPurchases runs from j only when this equals productIds.size(),
     * which is 2 as built in onCreate, so only on the second call.
     */
    public int pendingResponses = 0;

    /**
     * Texts are read from the screen, which speaks the app's chosen language, and from the
     * application once the screen is gone, so billing answers that arrive later still find them.
     */
    public Context getResourceContext() {
        return getActivity() != null ? getActivity() : CommonApplication.getInstance().getAndroidContext();
    }

    /** A purchase flow needs the fragment attached to its activity. */
    public boolean isReadyToRun() {
        return isReady();
    }

    public static BillingFragment newInstance() {
        return new BillingFragment();
    }

    public Boolean getPurchased() {
        return purchased;
    }

    public BillingFragmentState getBillingState() {
        return billingState;
    }

    /**
     * Returns true when the purchase was handled, which stops processPurchases' loops. It returns
     * false only when manual is false and the dated purchase has already run out. A purchase whose
     * first f() entry matches the fixed string takes the permanent branch, and any other purchase
     * gets an end time one year and one day after purchase.c().
     */
    public final boolean handlePurchase(Purchase purchase, boolean manual) {
        // Only the first entry of purchase.f() is compared; an empty list would throw here.
        if (((String) purchase.f().get(0)).equals(StringTable.decodeString(-4520655391638L))) {
            if (!PurchaseVerifier.verify(StringTable.decodeString(-4563605064598L), purchase.a(), purchase.e())) {
                Logger.logDebug(SIMPLE_CLASS_NAME, StringTable.decodeString(-6251527211926L));
                billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_verify_purchase_failed), false);
            } else if (!purchase.g()) {
                // The callback runs later, and sendState below runs right after this call. The
                // broadcast therefore carries the billingState held before onPurchaseAcknowledged
                // replaces it.
                billingClient.a(a_2.b().b(purchase.d()).a(), BillingFragment.this::onPurchaseAcknowledged);
            } else {
                // A far-future time keeps the ads off for good
                appCache.getCommonDb().setAdsOffUntil((long) System.currentTimeMillis() * 2, (BaseActivity) BillingFragment.this.getActivity());
                billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_turned_off_forever), false);
            }
            BillingStateReceiver.sendState(appCache.getContext(), billingState);
            return true;
        }
        // purchase.c() is read in TimeZones.DEFAULT, moved one year and one day ahead, then cut to
        // midnight. A purchase at noon on day D gives midnight starting day D plus one year plus
        // one day.
        Span endAds = (new DateTime(purchase.c(), TimeZones.DEFAULT)).plusYears(1).plusDays(1).toStartOfDay();
        // Automatic passes skip expired purchases so the loop can try the next one. A manual pass
        // from k handles the purchase even when endAds is already past.
        if (!manual && !endAds.isAfterNow()) return false;
        CommonApplication app = CommonApplication.getInstance();
        if (!PurchaseVerifier.verify(StringTable.decodeString(-6350311459734L), purchase.a(), purchase.e())) {
            Logger.logDebug(SIMPLE_CLASS_NAME, StringTable.decodeString(-8038233607062L));
            billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_verify_purchase_failed), false);
        } else if (!purchase.g()) {
            billingClient.a(a_2.b().b(purchase.d()).a(), result -> onPurchaseAcknowledgedUntil(app, endAds, result));
        } else {
            app.getCommonDb().setAdsOffUntil(endAds.getMillis(), (BaseActivity) BillingFragment.this.getActivity());
            // active stays true on this dated branch, unlike the permanent branch, so
            // launchPurchaseFlow can still start a new purchase. The placeholder is swapped for
            // the short date of endAds.
            billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_turned_off_until).replace(StringTable.decodeString(-8137017854870L), TimeFormat.formatShortDate(endAds)), true);
        }
        BillingStateReceiver.sendState(app.getContext(), billingState);
        // Reached on every path past the expiry check, including a failed verification.
        purchased = Boolean.TRUE;
        return true;
    }

    // Whether the client supports the product details feature
    public boolean isBillingSupported() {
        // Chooses between the j_2-based and SkuDetails-based paths in e, launchPurchaseFlow and
        // processPurchases. It dereferences billingClient, so it throws before onCreate.
        return billingClient.c(StringTable.decodeString(-9429803010966L)).b() == 0;
    }

    /**
     * Only code 0 changes anything. It updates billingState and the stored time but sends no
     * broadcast, so receivers see the new state only through a later sendState or getBillingState.
     */
    public final void onPurchaseAcknowledged(g_2 billingResult) {
        if (billingResult.b() == 0) {
            appCache.getCommonDb().setAdsOffUntil((long) System.currentTimeMillis() * 2, (BaseActivity) BillingFragment.this.getActivity());
            billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_turned_off_forever), false);
        }
    }

    /**
     * Same as onPurchaseAcknowledged, but it stores the end time computed in handlePurchase. app
     * and endAds are captured by the lambda when the acknowledgement is requested.
     */
    public final void onPurchaseAcknowledgedUntil(CommonApplication app, Span endAds, g_2 result) {
        if (result.b() == 0) {
            app.getCommonDb().setAdsOffUntil(endAds.getMillis(), (BaseActivity) BillingFragment.this.getActivity());
            billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_turned_off_until).replace(StringTable.decodeString(-9446982880150L), TimeFormat.formatShortDate(endAds)), true);
        }
    }

    /**
     * Passes manual as false, so purchases whose dated end is past are skipped. A non-zero code
     * only logs and leaves billingState unchanged.
     */
    public final void onInAppPurchasesQueried(g_2 result, List purchases) {
        if (result.b() != 0) {
            Log.e(SIMPLE_CLASS_NAME, StringTable.decodeString(-9464162749334L) + result.a());
        } else {
            Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-9584421833622L) + result.b() + StringTable.decodeString(-9678911114134L) + result.a());
            Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-9687501048726L) + purchases);
            processPurchases(purchases, false);
        }
    }

    /**
     * Same handling as onInAppPurchasesQueried, for the list from querySubscriptions.
     */
    public final void onSubscriptionsQueried(g_2 result, List purchases) {
        if (result.b() != 0) {
            Log.e(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-9803465165718L) + result.a());
        } else {
            Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-9923724250006L) + result.b() + StringTable.decodeString(-10018213530518L) + result.a());
            Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-10026803465110L) + purchases);
            processPurchases(purchases, false);
        }
    }

    /**
     * Also the target of scheduleRetry's delayed post, so each retry reconnects with this fragment
     * as listener again.
     */
    public final void startConnection() {
        billingClient.k(this);
    }

    /**
     * Returns true only when billingClient.e reports code 0. The gate, a missing product detail or
     * a non-zero code all return false. isBillingSupported runs before the null check on
     * billingClient, and the j_2 detail comes from CommonApplication, where j stores what it
     * receives.
     */
    public boolean launchPurchaseFlow(Activity activity, boolean adFreeOnly) {
        if (!isBillingSupported()) {
            return launchSkuDetailsFlow(activity, adFreeOnly);
        } else if (billingState != null && billingState.active && billingClient != null && appCache != null && uniqueProductId != null && adFreeProductId != null && isReadyToRun()) {
            String productId;
            // adFreeOnly selects the fixed ad-free id; otherwise the yearly id is bought.
            if (adFreeOnly) productId = adFreeProductId;
            else productId = uniqueProductId;
            j_2 skuDetails = CommonApplication.getInstance().getProductDetails(productId);
            if (skuDetails != null) {
                // Exactly one product detail entry goes into the flow parameters.
                ImmutableList skuDetailParams = ImmutableList.of(f.b_2.a().b(skuDetails).a());

                f.a_2 paramsBuilder = f.a();
                paramsBuilder.b(skuDetailParams);
                g_2 billingResult = billingClient.e(activity, paramsBuilder.a());

                if (billingResult.b() == 0)
                    return true;

                Log.e(SIMPLE_CLASS_NAME, StringTable.decodeString(-2063934098326L) + billingResult.a());
            } else {
                Log.e(SIMPLE_CLASS_NAME, StringTable.decodeString(-2145538476950L) + productId);
            }
        }
        return false;
    }

    /**
     * Fallback used by launchPurchaseFlow when isBillingSupported is false. It has the same gate
     * and result rules, but it reads a SkuDetails that i stores through setSkuDetailsList and
     * passes it with c() instead of a list.
     */
    public boolean launchSkuDetailsFlow(Activity activity, boolean adFreeOnly) {
        if (billingState != null && billingState.active && billingClient != null && appCache != null && uniqueProductId != null && adFreeProductId != null && isReadyToRun()) {
            String productId;
            if (adFreeOnly) productId = adFreeProductId;
            else productId = uniqueProductId;
            SkuDetails skuDetails = CommonApplication.getInstance().getSkuDetails(productId);
            if (skuDetails != null) {
                f.a_2 paramsBuilder = f.a();
                paramsBuilder.c(skuDetails);
                g_2 billingResult = billingClient.e(activity, paramsBuilder.a());

                if (billingResult.b() == 0)
                    return true;

                Log.e(SIMPLE_CLASS_NAME, StringTable.decodeString(-1866365602710L) + billingResult.a());
            } else {
                Log.e(SIMPLE_CLASS_NAME, StringTable.decodeString(-1947969981334L) + productId);
            }
        }
        return false;
    }

    /**
     * A null list only logs, so setBillingChecked is not set. Otherwise the first handled purchase
     * wins. If none is handled, billingState becomes an offer built from both products' details
     * with active true. If either detail is missing, active is false instead, and the launch gates
     * then refuse. setBillingChecked(true) runs in both cases.
     */
    public final void processPurchases(List purchases, boolean manual) {
        if (purchases != null) {
            boolean completed = false;
            // Purchases of adFreeProductId come first, then any other purchased item
            for (Purchase purchase : (List<Purchase>) purchases) {
                // Only purchases whose b() is 1 are passed on. A false return from handlePurchase,
                // such as an expired automatic purchase, lets the loop continue.
                if (((String) purchase.f().get(0)).equals(adFreeProductId) && purchase.b() == 1 && handlePurchase(purchase, manual)) {
                    completed = true;
                    break;
                }
            }
            if (!completed) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    if (purchase.b() == 1 && handlePurchase(purchase, manual)) {
                        completed = true;
                        break;
                    }
                }
            }
            if (!completed) {
                // The offer text takes its values from whichever detail cache matches the branch
                // that launchPurchaseFlow would use.
                if (isBillingSupported()) {
                    j_2 uniqueUnit = CommonApplication.getInstance().getProductDetails(uniqueProductId);
                    j_2 adFreeUnit = CommonApplication.getInstance().getProductDetails(adFreeProductId);
                    if (uniqueUnit != null && adFreeUnit != null) {
                        // Two resource strings are joined by a fixed separator, each with its
                        // placeholder replaced by the matching product's uniqueUnit.a().a() or
                        // adFreeUnit.a().a().
                        billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_turn_off_ads).replace(StringTable.decodeString(-517745871766L), uniqueUnit.a().a()) + StringTable.decodeString(-534925740950L) + getResourceContext().getString(R.string.billing_turn_off_ads_part2).replace(StringTable.decodeString(-543515675542L), adFreeUnit.a().a()), true);
                    } else {
                        billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_product_unavailable), false);
                    }
                    BillingStateReceiver.sendState(appCache.getContext(), billingState);
                } else {
                    SkuDetails uniqueUnit = CommonApplication.getInstance().getSkuDetails(uniqueProductId);
                    SkuDetails adFreeUnit = CommonApplication.getInstance().getSkuDetails(adFreeProductId);
                    if (uniqueUnit != null && adFreeUnit != null) {
                        billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_turn_off_ads).replace(StringTable.decodeString(-560695544726L), uniqueUnit.a()) + StringTable.decodeString(-577875413910L) + getResourceContext().getString(R.string.billing_turn_off_ads_part2).replace(StringTable.decodeString(-586465348502L), adFreeUnit.a()), true);
                    } else {
                        billingState = new BillingFragmentState(getResourceContext().getString(R.string.billing_product_unavailable), false);
                    }
                    BillingStateReceiver.sendState(appCache.getContext(), billingState);
                }
            }
            // Runs whether or not a purchase was handled, so it marks that a list was checked, not
            // that anything was bought.
            appCache.getCommonDb().setBillingChecked(true);
        } else {
            Log.d(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-603645217686L));
        }
    }

    /**
     * Each entry of productIds is passed as b() of one n_2.b_2 entry, with this fragment as
     * listener. Only a null or empty list falls back to queryInAppPurchases, and onCreate always
     * fills the list with two entries.
     */
    public final void consumeProducts() {
        if (productIds != null && !productIds.isEmpty()) {
            for (String purchaseToken : (List<String>) productIds) {
                ImmutableList consumeParams = ImmutableList.of(n_2.b_2.a().b(purchaseToken).c(StringTable.decodeString(-440436460438L)).a());
                billingClient.g(n_2.a().b(consumeParams).a(), this);
            }
        } else {
            queryInAppPurchases();
        }
    }

    public final void queryInAppPurchases() {
        // Results go to onInAppPurchasesQueried and from there to processPurchases with manual
        // false.
        billingClient.h(o_2.a().b(StringTable.decodeString(-491976067990L)).a(), this::onInAppPurchasesQueried);
    }

    public final void querySubscriptions() {
        // Results go to onSubscriptionsQueried and through the same automatic processPurchases
        // path.
        billingClient.i(StringTable.decodeString(-466206264214L), this::onSubscriptionsQueried);
    }

    public final void querySkuDetails() {
        if (productIds != null && !productIds.isEmpty()) {
            // Sends the whole productIds list in one request with this fragment as listener; j
            // later stores each returned j_2.
            billingClient.j(p_2.c().c(StringTable.decodeString(-414666656662L)).b(productIds).a(), this);
        } else {
            queryInAppPurchases();
        }
    }

    // Reconnects later, doubling the delay up to a limit
    public final void scheduleRetry() {
        // Example: the first retry waits 1000 ms and the next waits 2000 ms. After ten doublings
        // 1,024,000 ms is capped to 900,000 ms, so every later retry waits 15 minutes until e
        // resets the delay.
        mainHandler.postDelayed(BillingFragment.this::startConnection, retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, TimeUnit.MINUTES.toMillis(15));
    }

    @Override
    public void e(g_2 billingResult) {
        // Code 0 resets the backoff and starts the query chain. Any other code schedules a
        // reconnect with the current delay.
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        Log.d(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-298702539670L) + responseCode + StringTable.decodeString(-406076722070L) + debugMessage);
        if (responseCode == 0) {
            retryDelayMs = 1000;
            connected = true;
            if (isBillingSupported()) {
                consumeProducts();
            } else {
                querySkuDetails();
            }
        } else {
            scheduleRetry();
        }
    }

    @Override
    public void f() {
        // Reconnects with the delay left by earlier retries; only a code 0 in e resets it.
        connected = false;
        scheduleRetry();
    }

    /**
     * A code-0 non-empty list is stored through setSkuDetailsList; every other code only logs.
     * querySubscriptions runs at the end for every code, so each call leads to one subscription
     * query.
     */
    @Override
    public void i(g_2 billingResult, List purchases) {
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        switch (responseCode) {
            case 0:
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-693839530902L) + responseCode + StringTable.decodeString(-792623778710L) + debugMessage);
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-801213713302L) + purchases);
                if (purchases != null && !purchases.isEmpty()) {
                    CommonApplication.getInstance().setSkuDetailsList(purchases);
                } else {
                    Log.e(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-921472797590L));
                }
                break;

            case 1:
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-1651617237910L) + responseCode + StringTable.decodeString(-1750401485718L) + debugMessage);
                break;

            // These six codes share one error message; any code not listed falls to Log.wtf.
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-1544243055510L) + responseCode + StringTable.decodeString(-1643027303318L) + debugMessage);
                break;

            default:
                Log.wtf(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-1758991420310L) + responseCode + StringTable.decodeString(-1857775668118L) + debugMessage);
        }

        querySubscriptions();
    }

    /**
     * On code 0 each j_2 in the list is added to CommonApplication, where launchPurchaseFlow and
     * processPurchases look them up. Other codes only log, but every call still counts toward
     * pendingResponses.
     */
    @Override
    public void j(g_2 billingResult, List skuDetailsList) {
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        switch (responseCode) {
            case 0:
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-8154197724054L) + responseCode + StringTable.decodeString(-8270161841046L) + debugMessage);
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-8278751775638L) + skuDetailsList);
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (j_2 skuDetails : (List<j_2>) skuDetailsList) {
                        CommonApplication.getInstance().addProductDetails(skuDetails);
                    }
                } else {
                    Log.e(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-8416190729110L));
                }
                break;

            case 1:
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-9180694907798L) + responseCode + StringTable.decodeString(-9296659024790L) + debugMessage);
                break;

            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-9056140856214L) + responseCode + StringTable.decodeString(-9172104973206L) + debugMessage);
                break;

            default:
                Log.wtf(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-9305248959382L) + responseCode + StringTable.decodeString(-9421213076374L) + debugMessage);
        }

        // Purchases are queried once every product has answered
        pendingResponses++;
        // productIds must already be filled by onCreate, or size() throws.
        if (pendingResponses == productIds.size()) {
            queryInAppPurchases();
        }
    }

    /**
     * Only code 0 with a non-null list does any work: it logs an analytics event, processes the
     * list with manual true, then re-reads purchases. Codes 1, 7 and 5 each log their own fixed
     * message, and all other codes log the code and debug text.
     */
    @Override
    public void k(g_2 billingResult, List purchases) {
        int responseCode = billingResult.b();
        switch (responseCode) {
            case 0:
                if (purchases != null) {
                    CommonApplication.getInstance().getAnalytics().logEvent(StringTable.decodeString(-2278682463126L), StringTable.decodeString(-2317337168790L), StringTable.decodeString(-2355991874454L), StringTable.decodeString(-2429006318486L), 1L);
                    // manual is true here, so handlePurchase handles a dated purchase even when
                    // its end time has passed.
                    processPurchases(purchases, true);
                    // Two seconds later the stored purchases are read again and processed with
                    // manual false, rebuilding billingState from that list.
                    delayedHandler.postDelayed(() -> this.queryInAppPurchases(), 2000L);
                } else {
                    Log.d(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-2506315729814L));
                }
                break;

            case 1:
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-2703884225430L));
                break;

            case 7:
                Log.i(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-2905747688342L));
                break;

            case 5:
                Log.e(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-3129085987734L));
                break;

            default:
                Log.d(BillingFragment.SIMPLE_CLASS_NAME, StringTable.decodeString(-4434756045718L) + billingResult.b() + StringTable.decodeString(-4503475522454L) + billingResult.a());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before sendState and the client builder, which both use appCache's context.
        appCache = CommonApplication.getInstance();

        // A new Span in TimeZones.DEFAULT supplies the current year for the yearly id.
        BaseInstant now = new Span(TimeZones.DEFAULT);

        uniqueProductId = StringTable.decodeString(-161263586198L) + now.getYear();
        adFreeProductId = StringTable.decodeString(-182738422678L);

        Logger.logDebug(StringTable.decodeString(-225688095638L), StringTable.decodeString(-247162932118L));

        // The loading state has active false, so both launch methods refuse until processPurchases
        // or handlePurchase sets an active state.
        billingState = new BillingFragmentState(getString(R.string.loading), false);
        BillingStateReceiver.sendState(appCache.getContext(), billingState);

        // Filled only after both ids exist, since it copies their current values.
        productIds = new ArrayList();
        productIds.add(uniqueProductId);
        productIds.add(adFreeProductId);

        // this is passed to d() before the client is built, so the client's callbacks reach this
        // fragment.
        billingClient = c_2.f(appCache.getContext())
                .d(this)
                .b()
                .a();

        // Starts the chain: e receives the result and either continues with queries or schedules a
        // retry.
        billingClient.k(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // b() runs only when billingClient exists and d() returns true. Retries already posted on
        // the static mainHandler are not removed here.
        if (billingClient != null && billingClient.d()) {
            billingClient.b();
        }
    }

    /**
     * An immutable pair of a display message and active, the flag the launch methods require to be
     * true. It travels inside broadcasts, so it is written and rebuilt through ApiDataWriter and
     * ParcelReader.
     */
    public static class BillingFragmentState extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public BillingFragmentState readFrom(ParcelReader in) {
                return new BillingFragment.BillingFragmentState(in);
            }

            @Override
            public BillingFragmentState[] newArray(int size) {
                return new BillingFragmentState[size];
            }
        };

        public final String message;
        public final boolean active;

        public BillingFragmentState(String message, boolean active) {
            this.message = message;
            this.active = active;
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            // The order here must match the ParcelReader constructor: message first, then active.
            // Any new field has to be added at the same position in both.
            out.write(message);
            out.write(active);
        }

        public BillingFragmentState(ParcelReader in) {
            this.message = in.readString();
            this.active = in.readBoolean();
        }
    }

    /**
     * Subclasses implement onStateReceived and register to get every state passed to sendState.
     * The fragment side only needs the static sendState and never holds a receiver.
     */
    public static abstract class BillingStateReceiver extends ApiBroadcastReceiver {
        /**
         * The action is this class's full name plus a fixed suffix, so sender and receivers share
         * it without further setup.
         */
        public static final String ACTION = BillingStateReceiver.class.getName() + StringTable.decodeString(-11946653846422L);
        /** The state's extra, written and read under this one name. */
        public static final String EXTRA_STATE = StringTable.decodeString(-11895114238870L);

        public static void sendState(Context context, BillingFragmentState state) {
            // The state is put under EXTRA_STATE, the same name onReceiveIntent reads back.
            Intent intent = (new Intent(ACTION)).putExtra(EXTRA_STATE, state);
            ApiBroadcastReceiver.sendBroadcast(context, intent);
        }

        public BillingStateReceiver() {
            super(ACTION);
        }

        @Override
        public void onReceiveIntent(Context context, Intent intent) {
            // getParcelableExtra returns null when the intent lacks the extra, so onStateReceived
            // can receive null.
            onStateReceived((BillingFragmentState) intent.getParcelableExtra(EXTRA_STATE));
        }

        @Override
        public boolean register(Context context) {
            return super.register(context);
        }

        public abstract void onStateReceived(BillingFragmentState state);
    }
}

/*
 * Runs the checkout screen for a ticket basket. It collects and checks the buyer's contact data,
 * fetches the payment types offered for the basket and starts the payment the user chose. Each
 * server call goes through the task handler under a task id, and onTaskCompleted routes the answer
 * by that id. The flow runs as a chain: payment types, then start, then one of a gateway page in
 * Custom Tabs or a browser, Google Pay, or a 3-D Secure init and process for a remembered card,
 * and finally finish, check or stop. Gateway returns arrive as intents with the app's return
 * scheme and are read by handlePaymentResult. State shared by these steps lives in fields, is
 * parcelled in SavedState across recreation, and is cleared by resetPaymentState before a new
 * result dialog is shown.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.IndexedCallback;
import collect.FixedList;
import collect.FixedListIterator;
import com.bellenor.roboto.RobotoTextView;
import com.google.android.gms.internal.ads.PaymentFailedException;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.albedor.threeds.sdk.api.transaction.Transaction;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsBase;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.dialog.CardDialogListener;
import cz.welnorex.jizdnirady.dialog.CheckoutDialogListener;
import cz.welnorex.jizdnirady.dialog.DialogActionListener;
import cz.welnorex.jizdnirady.dialog.NoPaymentTypesDialog;
import cz.welnorex.jizdnirady.dialog.OneClickAlertDialog;
import cz.welnorex.jizdnirady.dialog.PaymentSuccessDialog2;
import cz.welnorex.jizdnirady.dialog.PaymentConnectionFailedDialog;
import cz.welnorex.jizdnirady.dialog.PaymentDataErrorDialog;
import cz.welnorex.jizdnirady.dialog.PaymentDialogListener;
import cz.welnorex.jizdnirady.dialog.PaymentFailureDialog;
import cz.welnorex.jizdnirady.dialog.GooglePayErrorDialog;
import cz.welnorex.jizdnirady.dialog.PaymentProcessingDialog;
import cz.welnorex.jizdnirady.dialog.PaymentProgressDialog;
import cz.welnorex.jizdnirady.dialog.PaymentStateListener;
import cz.welnorex.jizdnirady.dialog.PaymentSuccessDialog;
import cz.welnorex.jizdnirady.dialog.TaskErrorHandler;
import cz.welnorex.jizdnirady.dialog.TicketDialogListener;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsPayment;
import cz.welnorex.jizdnirady.esws.EswsPaymentEapi19;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.InstantAutoComplete;
import cz.welnorex.jizdnirady.utils.ThreeDSUtils;
import cz.welnorex.jizdnirady.view.PaymentButtonView;

import utils.PriceFormatter;
import app.util.Logger;
import settings.AppSettings;
import util.GooglePayHelper;
import util.NetworkUtils;
import app.util2.ViewUtils;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog and task listener interfaces, so the payment dialogs and finished server
 * tasks call back into this activity, which holds all payment state.
 */
public class TicketPaymentActivity extends BaseActivity2 implements PaymentDialogListener, TicketDialogListener, CardDialogListener, CheckoutDialogListener, DialogActionListener, PaymentStateListener,
		TaskCompletionListener {

	/**
	 * Terms page address, rebuilt in onResume from the server resource URL and the app language.
	 * It is static, so one value is shared by all instances.
	 */
	public static String conditionsUrl;

	/**
	 * Loader for payment-type logos. addPaymentButton builds it once on an OkHttp downloader, and
	 * every later button and instance reuses it.
	 */
	public static Picasso picassoInstance;

	/**
	 * Bundle keys are prefixed with the class name. This one and lastPaymentUrlKey keep the Custom
	 * Tabs flag and the gateway address across recreation.
	 */
	public static final String paymentInCustomTabsKey = TicketPaymentActivity.class.getName() + ".PAYMENT_IN_CUSTOM_TABS";

	public static final String lastPaymentUrlKey = TicketPaymentActivity.class.getName() + ".LAST_PAYMENT_URL";

	/**
	 * Intent extra. When it is true and this screen is not the task root, navigateBack goes
	 * through goBackOrHome instead of opening the ticket summary.
	 */
	public static final String launchedFromDtpKey = TicketPaymentActivity.class.getName() + ".LAUNCHED_FROM_DTP";

	/**
	 * Height in pixels of one dropdown text line, measured once by getDropdownHeight and then
	 * cached. Zero means it has not been measured yet.
	 */
	public static int textLineHeight = 0;

	public RobotoTextView loginNameView;

	public RobotoTextView loginMailView;

	public ScrollView scrollView;

	/**
	 * Orientation at onCreate. It is parcelled so that the next onCreate can tell that a rotation
	 * happened and clear orientationMatches.
	 */
	public int screenOrientation;

	/**
	 * Width the processing dialog reported through onWidthMeasured. It is set again as the
	 * dialog's minimum width when the dialog is restored; zero means no width is known.
	 */
	public int dialogMinWidth;

	public LinearLayout topPaymentsLayout;

	public LinearLayout otherPaymentsLayout;

	public TextView showOtherPaymentsView;

	public InstantAutoComplete nameInput;

	public TypedValue textColorValue;

	public InstantAutoComplete surnameInput;

	public TypedValue primaryColorValue;

	public CommonDb.PassengerName selectedPassenger;

	public InstantAutoComplete emailInput;

	/**
	 * Payment types offered for the basket, replaced on each TASK_GET_PAYMENT_TYPES success. While
	 * it is empty, onCreate keeps the pay button disabled and requests the types.
	 */
	public List paymentTypes;

	/**
	 * Type highlighted among the buttons and used by startPayment. startPayment can swap a card
	 * type for the one-click type, and updatePaymentButtons swaps a one-click choice back to the
	 * card type.
	 */
	public EswsPayment.EswsPaymentTypeInfo chosenPaymentType;

	public InstantAutoComplete phoneInput;

	/**
	 * Whether the server reports a remembered card. It decides whether the card row shows the
	 * action picker or the remember-card check box.
	 */
	public boolean oneClickAvailable;

	public ImageButton clearNameButton;

	public ImageButton clearSurnameButton;

	public PaymentsClient paymentsClient;

	public ImageButton clearEmailButton;

	public CustomTabsClient customTabsClient;

	public ImageButton clearPhoneButton;

	public CustomTabsSession customTabsSession;

	public CheckBox agreementCheckBox;

	/**
	 * Non-null only while the Custom Tabs service is bound, so onDestroy unbinds exactly when the
	 * bind succeeded.
	 */
	public CustomTabsConnection customTabsConnection;

	public TextView agreementView;

	/**
	 * Set once the gateway page was handed to Custom Tabs. It selects the status text and lets the
	 * processing dialog be cancelled; resetPaymentState clears it.
	 */
	public boolean customTabsLaunched;

	public AutoCompleteTextView autoCompleteView;

	public String lastPaymentUrl;

	public LinearLayout chooseCardActionLayout;

	public LinearLayout cardActionLayout;

	/**
	 * Open 3-D Secure transaction, from TASK_PAYMENT_INIT until the process or challenge ends.
	 * closeThreeDsTransaction clears it before closing it.
	 */
	public Transaction threeDsTransaction;

	public LinearLayout rememberCardLayout;

	public CheckBox rememberCardCheckBox;

	public TextView cardActionView;

	public RelativeLayout payButtonLayout;

	public TextView priceInfoView;

	public TextView passengersNumberView;

	/**
	 * True while text is being filled in for the user. Focusing a field clears it, and any text
	 * change while it is false marks the contact data as the user's own.
	 */
	public boolean userDataLoaded;

	/**
	 * Set when a gateway result arrives, so that the next onResume does not start an automatic
	 * payment check.
	 */
	public boolean returnedFromPayment;

	/**
	 * Dialog used while paying on a gateway page. One-click and type 12 payments use
	 * paymentProgressDialog instead.
	 */
	public PaymentProcessingDialog paymentProcessingDialog;

	/**
	 * The single result dialog on screen. resetPaymentState dismisses it, so callers reset first
	 * and assign the new dialog after.
	 */
	public androidx.fragment.app.DialogFragment activeDialog;

	public PaymentProgressDialog paymentProgressDialog;

	public int priceValue;

	public int currencyValue;

	public String basketId;

	public CommonDb.Ticket ticket;

	public CommonDb.Passenger firstPassenger;

	public int offerFlags;

	public AppState appState;

	public TaskErrorHandler taskErrorHandler;

	/**
	 * Runs delayed payment re-checks. resetPaymentState removes all of its pending callbacks.
	 */
	public Handler handler;

	public View headerView;

	/**
	 * Accepts a leading + or 00 followed by 10 to 13 digits. startPayment removes spaces first, so
	 * "+420 123 456 789" becomes "+420123456789", which has 12 digits after the + and matches.
	 */
	public final Pattern phonePattern = Pattern.compile("^((\\+)|(00))[0-9]{10,13}$");

	/**
	 * True while the contact fields hold data filled in for the user. Such text is shown in the
	 * secondary colour, and updateLoginHeader may replace it.
	 */
	public boolean fromAutoFill = true;

	/**
	 * Cleared in onCreate after a rotation, so the following onResume skips the automatic payment
	 * check. onResume sets it back to true.
	 */
	public boolean orientationMatches = true;

	/**
	 * Login values last written into the fields. They are set only when the text equals the
	 * login's value, and updateLoginHeader compares them to notice a different account.
	 */
	public String lastFirstName = "";

	public String lastSurname = "";

	public String lastEmail = "";

	public String lastPhone = "";

	public String pendingName = "";

	public String pendingSurname = "";

	public String pendingEmail = "";

	public long lastCheckTime = 0L;

	/**
	 * Card action for a remembered card: 0 another card, 2 the remembered card, 3 replace, 4
	 * delete. startPayment sends it as the one-click action. When there is no remembered card and
	 * the remember box is ticked, startPayment sends 1 instead.
	 */
	public int chosenCardAction = 2;

	/**
	 * Google Pay token taken from the returned payment data in onActivityResult. resetPaymentState
	 * clears it.
	 */
	public String paymentToken = "";

	/**
	 * Keeps OneClickAlertDialog to a single showing for this screen, across recreation as well.
	 */
	public boolean oneClickAlertShown = false;

	/**
	 * Passed to ThreeDSUtils.challenge when the process step asks for a challenge.
	 */
	public final ChallengeCallback challengeCallback = new ChallengeCallback(this);

	public final AuthCallback authCallback = new AuthCallback(this);

	/**
	 * Posted to the scroll view when the agreement box is unchecked at pay time.
	 */
	public final ScrollCallback scrollCallback = new ScrollCallback(this);

	/**
	 * Handles a 3-D Secure error. Once TASK_PAYMENT_STOP has set ThreeDSUtils.isPaymentStopped, it
	 * does nothing more. Protocol and runtime errors that occur during a payment are recorded in
	 * Crashlytics together with their details and the typed e-mail. For every error type that gets
	 * past the stop check, TASK_PAYMENT_FINISH is then sent for the basket, and onTaskCompleted
	 * turns its answer into a success, check or failure dialog.
	 */
	public static void reportThreeDsError(TicketPaymentActivity context, boolean paymentInProgress, String errorType, String errorDetails, String moreDetails) {
		Logger.info("TicketPaymentActivity_esws_3ds", "ErrorType: " + errorType + ", Details: " + errorDetails + " MoreDetails," + moreDetails);
		if (ThreeDSUtils.isPaymentStopped) {
			Logger.warn("TicketPaymentActivity_esws_3ds", "on3dsFinished: payment is already stopped by user");
			return;
		}
		if (paymentInProgress && ("ProtocolError".equals(errorType) || "RuntimeError".equals(errorType))) {
			FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
			instance.setCustomKey("errorType", errorType);
			instance.setCustomKey("errorDetails", errorDetails);
			instance.setCustomKey("moreDetails", moreDetails);
			instance.setCustomKey("email", context.emailInput.getText() != null ? context.emailInput.getText().toString() : "");
			instance.recordException(new PaymentFailedException("3DS payment failed: " + errorType + "; details=" + errorDetails + "; moreDetails=" + moreDetails));
		}
		// The finish request carries an empty second value, the same as in the immediate-finish
		// route of TASK_PAYMENT_START.
		EswsPayment.EswsPaymentFinished2Param param = new EswsPayment.EswsPaymentFinished2Param(context.basketId, "");
		Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_FINISH");
		context.getTaskHandler().executeTask("TASK_PAYMENT_FINISH", param, null, true, null);
	}

	/**
	 * Create intent for starting this activity.
	 */
	public static Intent createIntent(Context context, int priceValue, int currencyValue, String basketId, CommonDb.Ticket ticket, CommonDb.Passenger firstPassenger, int offerFlags) {
		// onCreate reads these extras back under the same keys. regionalTicketCount and
		// launchedFromDtpKey are not set here, so onCreate and navigateBack see their defaults
		// unless a caller adds them.
		return new Intent(context, TicketPaymentActivity.class).putExtra("price", priceValue).putExtra("currency", currencyValue).putExtra("basketId", basketId).putExtra("ticket", ticket).putExtra("firstPassenger", firstPassenger).putExtra("offerFlags", offerFlags);
	}

	/**
	 * Draws the theme's homeAsUpIndicator into a bitmap for the Custom Tabs close button. It
	 * returns null when the theme has none, and openCustomTabs then keeps the default icon. The
	 * TypedArray is recycled only after the drawable has been taken from it.
	 */
	public final Bitmap getCloseIconBitmap() {
		TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.homeAsUpIndicator});
		Drawable icon = a.getDrawable(0);
		a.recycle();
		if (icon == null) {
			return null;
		}
		// Fall back to 24dp when the drawable has no intrinsic size.
		int fallbackSizePx = (int)(24 * getResources().getDisplayMetrics().density);
		// For example, at density 3.0 a drawable with no intrinsic size becomes a 72 × 72 pixel
		// bitmap.
		int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallbackSizePx;
		int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallbackSizePx;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return bmp;
	}

	/**
	 * Returns the available height for a dropdown with the given number of items, or 0 when the items fit.
	 */
	public final int getDropdownHeight(int itemCount) {
		// Worked example: a frame bottom of 1920, an action bar of 168 and a status bar of 72 give
		// 1920 − 168 − 2 × 72 = 1608. The status bar height is subtracted twice.
		Rect displayFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
		int availableHeight = displayFrame.bottom - getActionBarHeight();
		int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int maxHeight = availableHeight - (identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0) * 2;
		// On the first call only, the line height is measured from the dropdown item layout: top
		// padding, plus the bounds of "I", plus bottom padding. For example, 12 + 30 + 12 = 54,
		// which is then cached in the static field.
		if (textLineHeight == 0) {
			TextView view = (TextView) ((RelativeLayout) LayoutInflater.from(this).inflate(R.layout.my_simple_dropdown_item_1line, null, false)).findViewById(R.id.name_birthdate);
			Rect rect = new Rect();
			Paint paint = new Paint();
			paint.setTypeface(view.getTypeface());
			paint.setAntiAlias(true);
			paint.setTextSize(view.getTextSize());
			paint.getTextBounds("I", 0, 1, rect);
			int height = rect.height();
			int heightWithBottom = view.getPaddingBottom() + height;
			textLineHeight = view.getPaddingTop() + heightWithBottom;
		}
		// Each item counts as two text lines. With a 54 px line, 20 items need 20 × 54 × 2 = 2160
		// > 1608, so 1608 is returned; 10 items need 1080, so 0 is returned.
		if (maxHeight < itemCount * textLineHeight * 2) {
			return maxHeight;
		}
		return 0;
	}

	/**
	 * Start, check and stop tasks are cancelled first. The types are then requested for the basket
	 * with the account token, and the answer is handled in the TASK_GET_PAYMENT_TYPES branch of
	 * onTaskCompleted.
	 */
	public final void requestPaymentTypes() {
		cancelPendingTasks();
		EswsPayment.EswsGetPaymentTypes2Param param = new EswsPayment.EswsGetPaymentTypes2Param(basketId, appState.getAccountToken());
		Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_TYPES");
		getTaskHandler().executeTask("TASK_GET_PAYMENT_TYPES", param, null, true, null);
		appState.analytics.logEvent("Payment", "Payment", "OnTap:Action", "GetPaymentTypes");
	}

	/**
	 * The app's own scheme plus "://". startPayment appends "payment" for the gateway return, the
	 * process step appends "challenge?transID=", and onCreate looks for this prefix in the
	 * launching intent's data.
	 */
	public final String getPaymentReturnUrlPrefix() {
		return getString(R.string.app_payment_return_scheme) + "://";
	}

	/**
	 * Tests bit 0x100 of the offer flags passed through createIntent.
	 */
	public final boolean isPhoneRequired() {
		return (offerFlags & 0x100) != 0;
	}

	/**
	 * Name and surname are required whenever the phone is, or when there are regional tickets and
	 * bit 0x200 is set. onCreate shows or hides the fields by these two checks, and startPayment
	 * enforces them.
	 */
	public final boolean isNameRequired() {
		return isPhoneRequired() || getIntent().getIntExtra("regionalTicketCount", 0) > 0 && (offerFlags & 0x200) != 0;
	}

	/**
	 * Opens the payment gateway in Custom Tabs.
	 * Falls back to an external browser when Custom Tabs cannot be launched.
	 *
	 * @param paymentUrl is payment gateway website
	 */
	public final void openCustomTabs(String paymentUrl) {
		// Stored so that onSaveInstanceState can parcel it under lastPaymentUrlKey. The catch
		// block stores it again.
		this.lastPaymentUrl = paymentUrl;
		try {
			CustomTabColorSchemeParams colors = new CustomTabColorSchemeParams.Builder().setToolbarColor(ContextCompat.getColor(this, R.color.primary_normal)).setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.text_primary_color_dark)).build();
			CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder(this.customTabsSession).setDefaultColorSchemeParams(colors).setStartAnimations(this, R.anim.anim_slide_in_right, R.anim.anim_slide_out_left).setExitAnimations(this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_right).setBackgroundInteractionEnabled(false).setInstantAppsEnabled(false).setUrlBarHidingEnabled(false).setShareState(2) // SHARE_STATE_OFF = 2;
					.setBookmarksButtonEnabled(false).setDownloadButtonEnabled(false).setShowTitle(true);
			Bitmap closeIcon = getCloseIconBitmap();
			if (closeIcon != null) {
				customTabsIntent.setCloseButtonIcon(closeIcon);
			}

			CustomTabsIntent intent = customTabsIntent.build();
			intent.intent.putExtra("com.android.browser.application_id", this.appState.context.getPackageName());
			// The flag is set and the processing dialog is switched to Custom Tabs mode with
			// cancel enabled before launchUrl. If anything throws, the catch block reverses both
			// and tries a plain VIEW intent.
			this.customTabsLaunched = true;
			if (this.paymentProcessingDialog != null) {
				this.paymentProcessingDialog.setCustomTabsMode(true);
			}
			if (this.paymentProcessingDialog != null) {
				this.paymentProcessingDialog.setCancelEnabled(true);
			}

			intent.launchUrl(this, Uri.parse(paymentUrl));
			this.appState.analytics.logEvent("Payment", "Payment", "OnTap:Action", "OpenPaymentGatewayCustomTabs");
		} catch (Exception e) {
			Logger.error("TicketPaymentActivity", "Failed to trigger payment in custom tabs.", e);
			this.lastPaymentUrl = paymentUrl;
			this.customTabsLaunched = false;
			if (this.paymentProcessingDialog != null) {
				this.paymentProcessingDialog.setCustomTabsMode(false);
			}
			if (this.paymentProcessingDialog != null) {
				this.paymentProcessingDialog.setCancelEnabled(false);
			}
			// Fallback: any app that handles VIEW for the URL. If none exists, a long toast tells
			// the user that a browser app is missing.
			Intent intent2 = new Intent("android.intent.action.VIEW");
			intent2.setData(Uri.parse(paymentUrl));
			intent2.putExtra("com.android.browser.application_id", this.appState.context.getPackageName());
			this.appState.analytics.logEvent("Payment", "Payment", "OnTap:Action", "OpenPaymentGatewayExternalBrowser");
			try {
				startActivity(intent2);
			} catch (ActivityNotFoundException e2) {
				Logger.error("TicketPaymentActivity", "No browser for the payment gateway", e2);
				showToast(makeText(this, R.string.payment_missing_browser_app, Toast.LENGTH_LONG));
			}
		}
	}

	/**
	 * Handle payment result returned from the payment gateway.
	 *
	 * @param data is intent with data from payment gateway
	 */
	public final void handlePaymentResult(Intent data) {
		// Only intents with data are handled. onNewIntent passes every intent that is not a
		// challenge return here, and one without data changes nothing.
		if (data.getData() != null) {
			this.returnedFromPayment = true;

			// errCode "0" is success and 4306 is treated as cancelled; both continue to the
			// success dialogs. The success test compares strings, while the other tests parse the
			// code as an integer.
			boolean paymentOK = data.getData().getQueryParameter("errCode").equals("0");
			boolean cancelled = Integer.valueOf(data.getData().getQueryParameter("errCode")).intValue() == 4306;

			if (!paymentOK && !cancelled) {
				// 4309 does not end the flow. doCheckPayment(true, true) asks the server, and
				// onTaskCompleted re-checks a repeated 4309 every 5 seconds. Any other code resets
				// the state and shows PaymentFailureDialog with the gateway's message.
				if (Integer.valueOf(data.getData().getQueryParameter("errCode")).intValue() == 4309) {
					doCheckPayment(true, true);
					return;
				}
				resetPaymentState();
				int errorCode = Integer.valueOf(data.getData().getQueryParameter("errCode"));
				String exception = data.getData().getQueryParameter("exceptionMessage");
				this.activeDialog = PaymentFailureDialog.newInstance(errorCode, exception, false, this.ticket);
				this.activeDialog.show(getSupportFragmentManager(), "PaymentFailureDialog");
				return;
			}
			String ticketId = data.getData().getQueryParameter("ticketId");
			String email = data.getData().getQueryParameter("email");
			// The ticket number is the part of ticketId before the first "|", so "A123|B" gives
			// "A123". Without a ticketId it is empty.
			String ticketNumber = ticketId != null ? ticketId.indexOf("|") != -1 ? data.getData().getQueryParameter("ticketId").substring(0, ticketId.indexOf("|")) : data.getData().getQueryParameter("ticketId") : "";
			// When the returned basket equals the basket saved by an earlier result, the
			// non-cancellable PaymentSuccessDialog2 is shown instead of the usual success dialog.
			if (appState.getSettings().basketId != null && appState.getSettings().basketId.equals(data.getData().getQueryParameter("basket"))) {
				resetPaymentState();
				Bundle args = new Bundle();
				args.putString("ticketId", ticketNumber);
				PaymentSuccessDialog2 paymentAlreadySuccessfulDialog = new PaymentSuccessDialog2();
				paymentAlreadySuccessfulDialog.setArguments(args);
				paymentAlreadySuccessfulDialog.setCancelable(false);
				this.activeDialog = paymentAlreadySuccessfulDialog;
				paymentAlreadySuccessfulDialog.show(getSupportFragmentManager(), "PaymentAlreadySuccessfulDialog");
			} else {
				resetPaymentState();
				String userEmail = email;
				if (userEmail == null || userEmail.length() == 0) {
					userEmail = this.emailInput.getText() != null ? this.emailInput.getText().toString() : "";
				}
				// Success and cancel both end up here; paymentOK tells the dialog which one it is.
				// When the return URL has no e-mail, the typed one is used.
				this.activeDialog = PaymentSuccessDialog.newInstance(userEmail, ticketNumber, paymentOK);
				this.activeDialog.show(getSupportFragmentManager(), "PaymentSuccessDialog");
			}
			// The returned basket is saved for the comparison above after every success or cancel
			// result.
			AppSettings settings = this.appState.getSettings();
			settings.basketId = data.getData().getQueryParameter("basket");
			settings.save();
			this.appState.analytics.logEvent("Payment", "Payment", "OnPaymentFinish", "FinishPayment");
		}
	}

	/**
	 * Sets Adapters to AutoCompleteTextViews.
	 *
	 * @param names list with passenger contact data that are shown as suggestions
	 */
	public final void setupAutoCompleteAdapters(FixedList names) {
		// Each saved name is copied into one new list, which the four adapters (one per field)
		// share. Clearing the saved names calls this again with an empty list.
		List<CommonDb.PassengerName> list = new ArrayList<>();
		FixedListIterator it = names.listIterator(0);
		while (it.hasNext()) {
			CommonDb.PassengerName name = (CommonDb.PassengerName) it.next();
			list.add(new CommonDb.PassengerName(name.firstName, name.lastName, name.birthdate, name.email, name.phone));
		}
		PassengerNameAdapter nameAdapter = new PassengerNameAdapter(this, this, list);
		PassengerNameAdapter surnameAdapter = new PassengerNameAdapter(this, this, list);
		PassengerNameAdapter emailAdapter = new PassengerNameAdapter(this, this, list);
		PassengerNameAdapter phoneAdapter = new PassengerNameAdapter(this, this, list);
		this.nameInput.setAdapter(nameAdapter);
		this.surnameInput.setAdapter(surnameAdapter);
		this.emailInput.setAdapter(emailAdapter);
		this.phoneInput.setAdapter(phoneAdapter);
	}

	/**
	 * Fill contact data from Settings.
	 * <p>
	 * Sources are the logged in user, the passenger with the email saved in AppSettings
	 * and the first passenger from the search.
	 *
	 * @param preferLoggedUser true when the logged in user takes precedence over the saved email
	 */
	public final void prefillFromSettings(boolean preferLoggedUser) {
		// With the login preferred, the login fills the fields; without a login, the passenger
		// whose e-mail equals the saved selected e-mail fills them and ends the method. Filling
		// from the login does not end this branch, so a first passenger, when present, then writes
		// its non-empty fields as well.
		if (preferLoggedUser) {
			if (this.appState.getSettings().loginData != null) {
				fillFromLoggedUser();
			} else if (!(this.appState.getSettings().selectedEmail == null || this.appState.getSettings().selectedEmail.isEmpty())) {
				FixedListIterator it = this.appState.getSettings().getPassengerNameGroup().names.listIterator(0);
				while (it.hasNext()) {
					CommonDb.PassengerName passengerName = (CommonDb.PassengerName) it.next();
					if (passengerName.email.equals(this.appState.getSettings().selectedEmail)) {
						fillFromPassenger(passengerName);
						return;
					}
				}
			}
			if (this.firstPassenger != null) {
				fillFromFirstPassenger();
				return;
			}
			return;
		}
		// Without the preference, the order is: the passenger matching the selected e-mail, then
		// the login, then the first passenger. Each of them ends the method.
		if (!(this.appState.getSettings().selectedEmail == null || this.appState.getSettings().selectedEmail.isEmpty())) {
			FixedListIterator it2 = this.appState.getSettings().getPassengerNameGroup().names.listIterator(0);
			while (it2.hasNext()) {
				CommonDb.PassengerName passengerName2 = (CommonDb.PassengerName) it2.next();
				if (passengerName2.email.equals(this.appState.getSettings().selectedEmail)) {
					fillFromPassenger(passengerName2);
					return;
				}
			}
		}
		if (this.appState.getSettings().loginData != null) {
			fillFromLoggedUser();
			return;
		}
		if (this.firstPassenger != null) {
			fillFromFirstPassenger();
		}
	}

	/**
	 * Text filled in for the user is shown in the secondary colour. lastEmail changes only when
	 * the text is the login's e-mail, which lets updateLoginHeader tell login data from other
	 * data.
	 */
	public final void setEmailText(String text, boolean secondaryColor) {
		if (appState.getSettings().loginData != null && appState.getSettings().loginData.email.equals(text)) {
			lastEmail = text;
		}
		emailInput.setTextColor(getResources().getColor(secondaryColor ? R.color.text_secondary_light : textColorValue.resourceId));
		emailInput.setText(text);
	}

	/**
	 * Same rule as setEmailText, for the first name and lastFirstName.
	 */
	public final void setNameText(String text, boolean secondaryColor) {
		if (appState.getSettings().loginData != null && appState.getSettings().loginData.firstName.equals(text)) {
			lastFirstName = text;
		}
		nameInput.setTextColor(getResources().getColor(secondaryColor ? R.color.text_secondary_light : textColorValue.resourceId));
		nameInput.setText(text);
	}

	/**
	 * Shows the logged in user in the header and refreshes contact fields filled from an older login.
	 */
	public final void updateLoginHeader() {
		if (appState.getSettings().loginData == null) {
			loginNameView.setText(R.string.login_normal);
			loginMailView.setVisibility(View.GONE);
			return;
		}
		// Only fields that are still auto-filled and were last filled from a login are refreshed.
		// For example, lastFirstName "Jan" and a new login "Eva" turn the name into "Eva". A name
		// the user typed has cleared fromAutoFill and is left alone.
		if (fromAutoFill && !lastFirstName.isEmpty() && !lastFirstName.equals(appState.getSettings().loginData.firstName)) {
			setNameText(appState.getSettings().loginData.firstName, fromAutoFill);
		}
		if (fromAutoFill && !lastSurname.isEmpty() && !lastSurname.equals(appState.getSettings().loginData.lastName)) {
			setSurnameText(appState.getSettings().loginData.lastName, fromAutoFill);
		}
		if (fromAutoFill && !lastEmail.isEmpty() && !lastEmail.equals(appState.getSettings().loginData.email)) {
			setEmailText(appState.getSettings().loginData.email, fromAutoFill);
		}
		loginNameView.setText(appState.getSettings().loginData.firstName + " " + appState.getSettings().loginData.lastName);
		loginMailView.setText(appState.getSettings().loginData.getContactInfo(this));
		loginMailView.setVisibility(View.VISIBLE);
	}

	@Override
	public final String getScreenName() {
		return "Payment";
	}

	/**
	 * Disabling only makes the layout unclickable and greys its texts and icon. The icon drawable
	 * is mutated first, so the colour filter does not reach other users of that drawable.
	 */
	public final void setPayButtonEnabled(boolean enabled) {
		payButtonLayout.setClickable(enabled);
		((TextView) findViewById(R.id.tv_price_info)).setTextColor(ContextCompat.getColor(this, enabled ? R.color.white : R.color.secondary_normal));
		((TextView) findViewById(R.id.tv_pay)).setTextColor(ContextCompat.getColor(this, enabled ? R.color.white : R.color.secondary_normal));
		((ImageView) findViewById(R.id.iv_pay)).getDrawable().mutate().setColorFilter(ContextCompat.getColor(this, enabled ? R.color.white : R.color.secondary_normal), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Redraws the panels with buttons for available payment types.
	 *
	 * @param default_payment is true when default payment type is needed, false otherwise
	 */
	public final void updatePaymentButtons(boolean default_payment) {
		// A one-click choice is shown as its card type: it is replaced by the last type whose
		// isCsobCard() is true.
		if (this.chosenPaymentType != null && this.chosenPaymentType.isOneClick() && this.paymentTypes != null) {
			for (EswsPayment.EswsPaymentTypeInfo paymentInfo : (List<EswsPayment.EswsPaymentTypeInfo>) this.paymentTypes) {
				if (paymentInfo.isCsobCard()) {
					this.chosenPaymentType = paymentInfo;
				}
			}
		}
		this.topPaymentsLayout.removeAllViews();
		this.otherPaymentsLayout.removeAllViews();
		// Button order is the default type, then the last used type, then the rest in server
		// order; one-click types never get a button. For example, types A B C D with default C and
		// last B give C B A D.
		List<EswsPayment.EswsPaymentTypeInfo> paymentInfoList = new ArrayList<>();
		for (EswsPayment.EswsPaymentTypeInfo payment : (List<EswsPayment.EswsPaymentTypeInfo>) this.paymentTypes) {
			if (!payment.equals(this.appState.getSettings().defaultPaymentType) && !payment.equals(this.appState.getSettings().lastPaymentType) && !payment.isOneClick()) {
				paymentInfoList.add(payment);
			}
		}
		if (this.paymentTypes.contains(this.appState.getSettings().lastPaymentType) && !this.appState.getSettings().lastPaymentType.isOneClick()) {
			paymentInfoList.add(0, this.appState.getSettings().lastPaymentType);
		}
		if (this.paymentTypes.contains(this.appState.getSettings().defaultPaymentType) && !this.appState.getSettings().defaultPaymentType.isOneClick() && !paymentInfoList.contains(this.appState.getSettings().defaultPaymentType)) {
			paymentInfoList.add(0, this.appState.getSettings().defaultPaymentType);
		}
		// On a first draw, the preferred type is chosen when a type with the same payment type
		// number is offered, otherwise the first offered type. Without a preferred type, the first
		// button's type is chosen.
		if (default_payment && this.chosenPaymentType == null) {
			if (this.appState.getSettings().preferredPaymentType != null) {
				boolean paymentPreselected = false;
				Iterator<EswsPayment.EswsPaymentTypeInfo> it2 = this.paymentTypes.iterator();
				while (true) {
					if (!it2.hasNext()) {
						break;
					}
					if (it2.next().getPaymentType() == this.appState.getSettings().preferredPaymentType.getPaymentType()) {
						paymentPreselected = true;
						break;
					}
				}
				if (!paymentPreselected) {
					this.chosenPaymentType = (EswsPayment.EswsPaymentTypeInfo) this.paymentTypes.get(0);
				} else {
					this.chosenPaymentType = this.appState.getSettings().preferredPaymentType;
				}
			} else {
				this.chosenPaymentType = paymentInfoList.get(0);
			}
		}
		// Buttons go two per row. The first two go in the top layout, and the rest go in pairs in
		// the other layout, with the last one alone if the count is odd. With C B A D, the other
		// layout gets one row, A D.
		if (paymentInfoList.size() == 1) {
			addPaymentButton(this.topPaymentsLayout, paymentInfoList.get(0), null);
		} else if (paymentInfoList.size() > 1) {
			addPaymentButton(this.topPaymentsLayout, paymentInfoList.get(0), paymentInfoList.get(1));
		}
		int i = 2;
		while (i <= paymentInfoList.size() - 1) {
			int j = i + 1;
			if (j >= paymentInfoList.size()) {
				addPaymentButton(this.otherPaymentsLayout, paymentInfoList.get(i), null);
			} else {
				addPaymentButton(this.otherPaymentsLayout, paymentInfoList.get(i), paymentInfoList.get(j));
			}
			i += 2;
		}
		// Card types show the card row: the action picker when a card is remembered, otherwise the
		// remember-card box.
		if (this.chosenPaymentType.isPaymentByCard()) {
			this.chooseCardActionLayout.setVisibility(View.VISIBLE);
			this.cardActionLayout.setVisibility(this.oneClickAvailable ? View.VISIBLE : View.GONE);
			this.rememberCardLayout.setVisibility(this.oneClickAvailable ? View.GONE : View.VISIBLE);
			return;
		}
		this.chooseCardActionLayout.setVisibility(View.GONE);
	}

	public final void setSurnameText(String text, boolean secondaryColor) {
		if (appState.getSettings().loginData != null && appState.getSettings().loginData.lastName.equals(text)) {
			lastSurname = text;
		}
		surnameInput.setTextColor(getResources().getColor(secondaryColor ? R.color.text_secondary_light : textColorValue.resourceId));
		surnameInput.setText(text);
	}

	/**
	 * Moves the focus back to the email field after a dialog for an email error.
	 */
	@Override
	public final void onErrorDialogClosed(int errorId) {
		// Codes 4112 to 4114 are the ones onTaskCompleted shows in PaymentDataErrorDialog. Only
		// for these does the keyboard return to the e-mail field.
		if (errorId != 4114 && errorId != 4113 && errorId != 4112) {
			return;
		}
		ViewUtils.showKeyboard(emailInput, this);
	}

	public void clearFocusOnEditText(View view) {
		// Hides the keyboard for the window of the given view, if there is one, then clears the
		// current focus.
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			currentFocus.clearFocus();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9802 is the login screen. Only a positive result (-1, RESULT_OK) refreshes the header,
		// refills the fields from the login and reloads the types.
		if (requestCode == 9802) {
			if (resultCode == -1) {
				updateLoginHeader();
				fromAutoFill = true;
				prefillFromSettings(true);
				requestPaymentTypes();
				return;
			}
		} else {
			// 9803, the logout screen, refreshes the header and the types whatever its result.
			if (requestCode == 9803) {
				updateLoginHeader();
				requestPaymentTypes();
				return;
			}
			// 9804 is the Google Pay sheet. RESULT_OK carries payment data, while 0 (cancelled)
			// and 1 (AutoResolveHelper.RESULT_ERROR) stop the payment on the server.
			if (requestCode == 9804) {
				if (resultCode != -1) {
					if (resultCode == 0) {
						cancelPayment();
						return;
					}
					if (resultCode == 1) {
						Logger.debug("TicketPaymentActivity", "GOOGLE_PAYMENT_DATA_REQUEST - RESULT_ERROR: " + AutoResolveHelper.getStatusFromIntent(data));
						cancelPayment();
						return;
					}
				} else {
					PaymentData paymentData = PaymentData.getFromIntent(data);
					if (paymentData != null) {
						String json = paymentData.toJson();
						if (this.paymentProgressDialog != null) {
							this.paymentProgressDialog.messageView.setText(R.string.payment_dialog_payment_in_progress);
							this.paymentProgressDialog.progressView.setVisibility(View.VISIBLE);
						}
						try {
							// The token is read from paymentMethodData.tokenizationData.token in
							// the returned JSON. It is then handed to PaymentRunnable(2), which
							// runs on an AsyncTask executor off the main thread.
							paymentToken = new JSONObject(json).getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
							AsyncTask.execute(new PaymentRunnable(this, 2));
							return;
						} catch (Exception e) {
							Logger.error("TicketPaymentActivity", "Failed to parse Google payment data.", e);
							return;
						}
					}
					// An OK result that has no payment data is handled like a cancel.
					cancelPayment();
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setupActivity();
		setContentView(R.layout.activity_payment);
		setTitle(getResources().getString(R.string.title_activity_payment));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		appState = AppHolder.appState;
		taskErrorHandler = getTaskErrorHandler();
		textColorValue = new TypedValue();
		primaryColorValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.text_primary_color, textColorValue, true);
		getTheme().resolveAttribute(R.attr.primary_color, primaryColorValue, true);
		handler = new Handler();
		// Binding is tried only when a Custom Tabs browser is found. A failed bind drops the
		// connection, so onDestroy does not unbind it.
		String packageName = CustomTabsClient.getPackageName(this, null);
		if (packageName != null && !CustomTabsClient.bindCustomTabsService(this, packageName, customTabsConnection = new CustomTabsConnection(this))) {
			customTabsConnection = null;
		}
		// Extras from createIntent; price, currency and offer flags default to 0 when they are
		// missing.
		priceValue = getIntent().getIntExtra("price", 0);
		currencyValue = getIntent().getIntExtra("currency", 0);
		basketId = getIntent().getStringExtra("basketId");
		ticket = (CommonDb.Ticket) getIntent().getParcelableExtra("ticket");
		firstPassenger = (CommonDb.Passenger) getIntent().getParcelableExtra("firstPassenger");
		offerFlags = getIntent().getIntExtra("offerFlags", 0);
		(scrollView = (ScrollView) findViewById(R.id.scroll_view)).setDescendantFocusability(131072);
		// The focusability value 131072 is ViewGroup.FOCUS_BEFORE_DESCENDANTS. Together with these
		// two calls, it lets the scroll view itself hold focus.
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		topPaymentsLayout = (LinearLayout) findViewById(R.id.ll_two_most_used_payments);
		otherPaymentsLayout = (LinearLayout) findViewById(R.id.ll_other_payments);
		showOtherPaymentsView = (TextView) findViewById(R.id.tv_show_other_payments);
		nameInput = (InstantAutoComplete) findViewById(R.id.et_user_name);
		surnameInput = (InstantAutoComplete) findViewById(R.id.et_user_surname);
		emailInput = (InstantAutoComplete) findViewById(R.id.et_user_email);
		phoneInput = (InstantAutoComplete) findViewById(R.id.et_user_phone);
		clearNameButton = (ImageButton) findViewById(R.id.btn_clear_name);
		clearSurnameButton = (ImageButton) findViewById(R.id.btn_clear_surname);
		clearEmailButton = (ImageButton) findViewById(R.id.btn_clear_email);
		clearPhoneButton = (ImageButton) findViewById(R.id.btn_clear_phone);
		agreementCheckBox = (CheckBox) findViewById(R.id.chb_agreement);
		agreementView = (TextView) findViewById(R.id.tv_agreement);
		passengersNumberView = (TextView) findViewById(R.id.tv_passengers_number);
		headerView = findViewById(R.id.root_header);
		loginNameView = (RobotoTextView) findViewById(R.id.tv_name);
		loginMailView = (RobotoTextView) findViewById(R.id.tv_mail);
		chooseCardActionLayout = (LinearLayout) findViewById(R.id.ll_choose_card_action);
		cardActionLayout = (LinearLayout) findViewById(R.id.ll_card_action);
		rememberCardLayout = (LinearLayout) findViewById(R.id.ll_remember_card);
		rememberCardCheckBox = (CheckBox) findViewById(R.id.chb_remember_card);
		cardActionView = (TextView) findViewById(R.id.tv_card_action);
		payButtonLayout = (RelativeLayout) findViewById(R.id.rl_pay);
		priceInfoView = (TextView) findViewById(R.id.tv_price_info);
		setupBottomButton(payButtonLayout);
		// The values 0 and 8 are View.VISIBLE and View.GONE.
		findViewById(R.id.rl_user_name).setVisibility(isNameRequired() ? 0 : 8);
		findViewById(R.id.rl_user_surname).setVisibility(isNameRequired() ? 0 : 8);
		findViewById(R.id.rl_user_phone).setVisibility(isPhoneRequired() ? 0 : 8);
		// Set before any prefill, so the text changes that the prefill causes keep fromAutoFill.
		userDataLoaded = true;
		// With regional tickets, the count shows tickets with a ticket icon. Otherwise it shows
		// the passenger group size, or 1 when there is no group.
		int regionalTicketCount = getIntent().getIntExtra("regionalTicketCount", 0);
		if (regionalTicketCount > 0) {
			passengersNumberView.setText(String.valueOf(regionalTicketCount));
			((ImageView) findViewById(R.id.iv_passengers)).setImageResource(R.drawable.ic_tickets);
		} else {
			passengersNumberView.setText(appState.getSettings().passengerGroup != null ? String.valueOf(appState.getSettings().passengerGroup.passengers.size()) : "1");
		}
		priceInfoView.setText(PriceFormatter.formatPrice(priceValue, currencyValue, -1, this, true));
		screenOrientation = getResources().getConfiguration().orientation;
		// The "%s" in agreement_text is replaced by the link text, and that range gets
		// AgreementLinkSpan. For example, "Agree to %s." with the link "terms" is spanned from 9
		// to 14. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
		AgreementLinkSpan agreementLinkSpan = new AgreementLinkSpan(this, 1);
		String agreementText = getString(R.string.agreement_text);
		String agreementLink = getString(R.string.agreement_text_link);
		int linkStart = agreementText.indexOf("%s");
		String text = agreementText.replace("%s", agreementLink);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (linkStart >= 0) {
			builder.setSpan(agreementLinkSpan, linkStart, agreementLink.length() + linkStart, 33);
		}
		agreementView.setText(builder);
		agreementView.setMovementMethod(LinkMovementMethod.getInstance());
		agreementView.setOnClickListener(new FieldActionListener(this, 0));
		paymentTypes = new ArrayList<>();
		updateLoginHeader();
		// A fresh start prefills the contact fields. A recreation takes the flags, the types and
		// the card choice from SavedState, while onRestoreInstanceState restores the field texts.
		if (bundle == null) {
			prefillFromSettings(false);
		} else {
			SavedState savedState = (SavedState) bundle.getParcelable("TicketPaymentActivity");
			fromAutoFill = savedState.isFromAutoFill;
			dialogMinWidth = savedState.dialogMinWidth;
			if (getResources().getConfiguration().orientation != savedState.screenOrientation) {
				orientationMatches = false;
			}
			paymentTypes = savedState.paymentTypes;
			chosenPaymentType = savedState.chosenPaymentType;
			oneClickAvailable = savedState.cardRemembered;
			chosenCardAction = savedState.chosenCardAction;
			oneClickAlertShown = savedState.oneClickAlertDialogShown;
			// Restored types are drawn at once, with the other-types panel as it was. The
			// show-more link appears only when there are more than two types.
			if (!paymentTypes.isEmpty()) {
				topPaymentsLayout.setVisibility(View.VISIBLE);
				if (savedState.otherPaymentTypesShown) {
					otherPaymentsLayout.setVisibility(View.VISIBLE);
				} else if (paymentTypes.size() > 2) {
					showOtherPaymentsView.setVisibility(View.VISIBLE);
				}
				updatePaymentButtons(true);
			}
			// The card action label follows chosenCardAction: 0 another card, 3 replace, 4 delete,
			// and 2 or any other value the remembered card.
			if (oneClickAvailable) {
				int cardAction = chosenCardAction;
				if (cardAction != 0) {
					if (cardAction != 2) {
						if (cardAction != 3) {
							if (cardAction != 4) {
								cardActionView.setText(getString(R.string.payment_card_action_remembered_card));
							} else {
								cardActionView.setText(getString(R.string.payment_card_action_delete_card));
							}
						} else {
							cardActionView.setText(getString(R.string.payment_card_action_replace_card));
						}
					} else {
						cardActionView.setText(getString(R.string.payment_card_action_remembered_card));
					}
				} else {
					cardActionView.setText(getString(R.string.payment_card_action_another_card));
				}
			}
		}
		// The kind numbers passed here match the cases of onScreenClick: 0 header, 1 show more, 3
		// check box row, 5 pay, 6 card action.
		showOtherPaymentsView.setOnClickListener(new ScreenClickListener(this, 1));
		agreementCheckBox.setOnClickListener(new ScreenClickListener(this, 2));
		findViewById(R.id.root_agreement_checkbox).setOnClickListener(new ScreenClickListener(this, 3));
		rememberCardCheckBox.setOnClickListener(new ScreenClickListener(this, 4));
		payButtonLayout.setOnClickListener(new ScreenClickListener(this, 5));
		cardActionLayout.setOnClickListener(new ScreenClickListener(this, 6));
		setupAutoCompleteAdapters(appState.getSettings().getPassengerNameGroup().names);
		nameInput.addTextChangedListener(new TextChangeListener(this, 2));
		surnameInput.addTextChangedListener(new TextChangeListener(this, 3));
		emailInput.addTextChangedListener(new TextChangeListener(this, 0));
		phoneInput.addTextChangedListener(new TextChangeListener(this, 1));
		clearNameButton.setOnClickListener(new FieldActionListener(this, 1));
		clearSurnameButton.setOnClickListener(new FieldActionListener(this, 2));
		clearEmailButton.setOnClickListener(new FieldActionListener(this, 3));
		clearPhoneButton.setOnClickListener(new FieldActionListener(this, 4));
		nameInput.setOnFocusChangeListener(new FieldFocusListener(this, 0));
		surnameInput.setOnFocusChangeListener(new FieldFocusListener(this, 1));
		emailInput.setOnFocusChangeListener(new FocusChangeListener(this, 0));
		phoneInput.setOnFocusChangeListener(new FocusChangeListener(this, 1));
		emailInput.setOnEditorActionListener(new EditorActionHandler(this, 3));
		headerView.setOnClickListener(new ScreenClickListener(this, 0));
		// When launched from a gateway return URL, the result is handled and no payment types are
		// requested.
		if (getIntent().getData() != null && getIntent().getDataString().contains(getPaymentReturnUrlPrefix())) {
			handlePaymentResult(getIntent());
			return;
		}
		// Without restored types, the pay button stays disabled until TASK_GET_PAYMENT_TYPES
		// answers.
		if (paymentTypes.isEmpty()) {
			setPayButtonEnabled(false);
			requestPaymentTypes();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.ticket_payment_activity_menu, menu);
		return true;
	}

	@Override
	public final void onDestroy() {
		// Unbinds only a connection that was actually bound, drops the Custom Tabs references,
		// then lets ThreeDSUtils clean up for this activity.
		CustomTabsConnection connection = customTabsConnection;
		if (connection != null) {
			unbindService(connection);
			customTabsConnection = null;
		}
		customTabsClient = null;
		customTabsSession = null;
		ThreeDSUtils.cleanup(this);
		super.onDestroy();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Uri data = intent.getData();
			// A challenge return URL only replaces the activity's intent and is not read as a
			// payment result. Any other intent goes to handlePaymentResult. Because onNewIntent
			// runs before onResume, returnedFromPayment is set in time.
			if (data != null && "challenge".equals(data.getHost())) {
				setIntent(intent);
				return;
			}
		}
		handlePaymentResult(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.clear_names) {
			return super.onOptionsItemSelected(item);
		}
		// Empties the saved names, saves the settings and rebuilds the adapters, so the fields
		// stop suggesting the removed names.
		AppSettings settings = appState.getSettings();
		CommonDb.PassengerNameGroup nameGroup = settings.passengerNameGroup;
		nameGroup.names = FixedList.copyOf(new ArrayList<>());
		settings.save();
		setupAutoCompleteAdapters(appState.getSettings().getPassengerNameGroup().names);
		makeText(this, R.string.passengers_saved_names_cleared, Toast.LENGTH_LONG).show();
		appState.analytics.logEvent("Payment", "Payment", "OnTap:Action", "RemoveSavedNames");
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// A non-empty e-mail is saved each time the screen is left.
		if (emailInput.getText().toString().length() != 0) {
			appState.getSettings().setLastEmail(emailInput.getText().toString());
		}
	}

	@Override
	public final void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		// Dialog fragments come back under the keys that onSaveInstanceState used.
		paymentProcessingDialog = (PaymentProcessingDialog) supportFragmentManager.getFragment(bundle, "PaymentProcessingDialog");
		activeDialog = (androidx.fragment.app.DialogFragment) supportFragmentManager.getFragment(bundle, "dialogResponse");
		customTabsLaunched = bundle.getBoolean(paymentInCustomTabsKey);
		lastPaymentUrl = bundle.getString(lastPaymentUrlKey);
		// The restored processing dialog gets its width and Custom Tabs mode back. Cancelling is
		// allowed only when the gateway was opened in Custom Tabs.
		if (paymentProcessingDialog != null) {
			if (dialogMinWidth > 0) {
				paymentProcessingDialog.contentView.setMinimumWidth(dialogMinWidth);
			}
			paymentProcessingDialog.setCustomTabsMode(customTabsLaunched);
			paymentProcessingDialog.setCancelEnabled(customTabsLaunched);
		}
		SavedState savedState = (SavedState) bundle.getParcelable("TicketPaymentActivity");
		// Field texts are posted rather than set at once, so they run after this callback returns.
		nameInput.post(new RestoreNameRunnable(this, savedState, bundle));
		surnameInput.post(new RestoreSurnameRunnable(this, savedState, bundle));
		emailInput.post(new RestoreEmailRunnable(this, savedState, bundle));
		phoneInput.post(new RestorePhoneRunnable(this, savedState, bundle));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Language "cs" selects spi.c.html; any other language selects spi.e.html.
		String languageSuffix = AppHolder.appState.getLanguage().equals("cs") ? "c" : "e";
		conditionsUrl = CrwsBase.CrwsParam.getServerUrlResourcesForChange() + "content/conditions/spi." + languageSuffix + ".html";
		// If the processing dialog is still showing, a plain return from the gateway starts an
		// automatic check. After a gateway result or a rotation, the two buttons are only enabled
		// again for the user.
		if (paymentProcessingDialog != null && paymentProcessingDialog.isAdded()) {
			if (!returnedFromPayment && orientationMatches) {
				doCheckPayment(true, false);
			} else {
				paymentProcessingDialog.getPositiveButton().setEnabled(true);
				paymentProcessingDialog.getPositiveButton().setTextColor(getResources().getColor(CustomApplication.getDialogButtonColor()));
				paymentProcessingDialog.negativeButton.setEnabled(true);
				paymentProcessingDialog.negativeButton.setTextColor(getResources().getColor(CustomApplication.getDialogButtonColor()));
			}
		}
		// Both flags apply to a single resume only.
		orientationMatches = true;
		returnedFromPayment = false;
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (paymentProcessingDialog != null && paymentProcessingDialog.isAdded()) {
			getSupportFragmentManager().putFragment(bundle, "PaymentProcessingDialog", paymentProcessingDialog);
		}
		if (activeDialog != null && activeDialog.isAdded()) {
			getSupportFragmentManager().putFragment(bundle, "dialogResponse", activeDialog);
		}
		// Writes the SavedState that onCreate and onRestoreInstanceState read. The other-types
		// panel counts as shown when its visibility is 0, View.VISIBLE.
		bundle.putParcelable("TicketPaymentActivity", new SavedState(fromAutoFill, nameInput.getText().toString(), surnameInput.getText().toString(), emailInput.getText().toString(), phoneInput.getText().toString(), dialogMinWidth, screenOrientation, paymentTypes, chosenPaymentType, oneClickAvailable, chosenCardAction, otherPaymentsLayout.getVisibility() == 0, oneClickAlertShown));
		bundle.putBoolean("IS_FROM_AUTOFILL", fromAutoFill);
		bundle.putBoolean(paymentInCustomTabsKey, customTabsLaunched);
		bundle.putString(lastPaymentUrlKey, lastPaymentUrl);
	}

	@Override
	public final void onTaskCompleted(String taskId, TaskResult taskResult, Bundle bundle) {
		// Routes the answer by task id. Each branch either sends the next request or shows a
		// single result dialog, and result dialogs come after resetPaymentState has removed the
		// earlier dialog and any delayed check.
		boolean isPaymentStart = taskId.equals("TASK_PAYMENT_START");
		String ticketId = "";
		boolean isConnectionError = false;
		if (isPaymentStart) {
			// A new start clears the stop flag that makes reportThreeDsError return early.
			ThreeDSUtils.isPaymentStopped = false;
			boolean validResult = taskResult.isValidResult();
			if (taskResult.isValidResult()) {
				EswsPayment.EswsPaymentStart2Result result = (EswsPayment.EswsPaymentStart2Result) taskResult;
				validResult = result.getInfo() != null;
				if (result.getInfo() != null) {
					// A started payment continues by one of four routes: an immediate finish, a
					// gateway URL in Custom Tabs, Google Pay with request code 9804, or
					// PaymentRunnable(0) in the background for a one-click type. Any other answer
					// counts as invalid.
					if (result.getInfo().isImmediatePaymentFinish()) {
						EswsPayment.EswsPaymentFinished2Param param = new EswsPayment.EswsPaymentFinished2Param(basketId, "");
						Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_FINISH");
						getTaskHandler().executeTask("TASK_PAYMENT_FINISH", param, null, true, null);
					} else if (result.getInfo().getPaymentUrl() != null && !result.getInfo().getPaymentUrl().isEmpty()) {
						openCustomTabs(result.getInfo().getPaymentUrl());
					} else if (result.getInfo().getGooglePayInfoParsed() != null) {
						EswsPayment.EswsPaymentStart2Info paymentInfo = result.getInfo();
						int currency = this.currencyValue;
						// Currency 0 is sent as CZK, 1 as EUR, and any other value as "none".
						String currencyCode = currency == 0 ? "CZK" : currency == 1 ? "EUR" : "none";
						EswsPayment.googlePayInfo googlePayInfo = paymentInfo.getGooglePayInfoParsed();
						JSONObject paymentDataRequestJson;
						try {
							paymentDataRequestJson = new JSONObject().put("apiVersion", googlePayInfo.getApiVersion()).put("apiVersionMinor", googlePayInfo.getApiVersionMinor());
							paymentDataRequestJson.put("allowedPaymentMethods", new JSONArray().put(GooglePayHelper.getAllowedPaymentMethod(googlePayInfo)));
							paymentDataRequestJson.put("transactionInfo", GooglePayHelper.getTransactionInfo(paymentInfo, currencyCode));
							paymentDataRequestJson.put("merchantInfo", new JSONObject().put("merchantName", googlePayInfo.getMerchantName()));
						} catch (JSONException e) {
							paymentDataRequestJson = null;
						}
						// Environment 3 is WalletConstants.ENVIRONMENT_TEST and 1 is
						// ENVIRONMENT_PRODUCTION. Only "TEST" from the server selects the test
						// environment.
						int env = paymentInfo.getGooglePayInfoParsed().getEnvironment().equals("TEST") ? 3 : 1;
						paymentsClient = Wallet.getPaymentsClient(this, new Wallet.WalletOptions.Builder().setEnvironment(env).build());
						if (paymentDataRequestJson != null) {
							PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
							// resolveTask shows the Google Pay sheet and delivers its outcome to
							// onActivityResult with request code 9804.
							AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, 9804);
						} else {
							Logger.warn("TicketPaymentActivity_esws_payment", "requestGooglePayPayment: null json request");
						}
					} else {
						if (chosenPaymentType != null && chosenPaymentType.isOneClick()) {
							AsyncTask.execute(new PaymentRunnable(this, 0));
						} else {
							validResult = false;
						}
					}
				}
			}
			// On failure both payment dialogs are closed. Ids 4112 to 4114 open
			// PaymentDataErrorDialog with the server text, -3 goes to the shared error handler,
			// and any other id resets the state and shows PaymentFailureDialog.
			if (!validResult) {
				if (paymentProcessingDialog != null) {
					paymentProcessingDialog.dismiss();
				}
				if (paymentProgressDialog != null) {
					paymentProgressDialog.dismiss();
				}
				boolean isDataError = taskResult.getError().getId() == 4114 || taskResult.getError().getId() == 4113 || taskResult.getError().getId() == 4112;
				if (taskResult.getError().getId() == -3) {
					isConnectionError = true;
				}
				if (isDataError) {
					PaymentDataErrorDialog dataErrorDialog = new PaymentDataErrorDialog();
					Bundle args = new Bundle();
					args.putInt(PaymentDataErrorDialog.KEY_ERROR_ID, taskResult.getError().getId());
					args.putString(PaymentDataErrorDialog.KEY_ERROR_MESSAGE, taskResult.getError().getMsg(appState).toString());
					dataErrorDialog.setArguments(args);
					dataErrorDialog.show(getSupportFragmentManager(), PaymentDataErrorDialog.TAG);
				} else if (isConnectionError) {
					taskErrorHandler.showError(appState, taskResult, false, CustomApplication.getDialogTitleColor(), CustomApplication.getDialogButtonColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogBackgroundColor());
				} else {
					resetPaymentState();
					(this.activeDialog = PaymentFailureDialog.newInstance(taskResult.getError().getId(), taskResult.getError().getMsg(appState).toString(), true, null)).show(getSupportFragmentManager(), "PaymentFailureDialog");
				}
			}
		} else if (taskId.equals("TASK_PAYMENT_CHECK")) {
			if (paymentProcessingDialog != null) {
				// Status text: "checking" during a payment, "in progress" for a remembered card
				// paid with action 2, and otherwise a hint to finish on the gateway page in Custom
				// Tabs or in the browser. Both buttons are enabled again.
				String status = bundle.getBoolean("checkPaymentInPayment")
						? getResources().getString(R.string.payment_dialog_check_payment_in_payment)
						: chosenPaymentType.isPaymentByCard() && oneClickAvailable && chosenCardAction == 2
						? getResources().getString(R.string.payment_dialog_payment_in_progress)
						: getResources().getString(customTabsLaunched ? R.string.payment_dialog_finish_in_payment_gateway : R.string.payment_dialog_finish_in_browser);
				paymentProcessingDialog.statusView.setText(status);
				paymentProcessingDialog.getPositiveButton().setEnabled(true);
				paymentProcessingDialog.getPositiveButton().setTextColor(getResources().getColor(CustomApplication.getDialogButtonColor()));
				paymentProcessingDialog.negativeButton.setEnabled(true);
				paymentProcessingDialog.negativeButton.setTextColor(getResources().getColor(CustomApplication.getDialogButtonColor()));
			}
			if (taskResult.isValidResult()) {
				EswsPayment.EswsPaymentCheckResult result = (EswsPayment.EswsPaymentCheckResult) taskResult;
				// A paid basket shows PaymentSuccessDialog with the first ticket id. When a
				// success dialog is already visible, only its ticket id and e-mail text are
				// updated.
				Fragment dialog = this.activeDialog;
				if (dialog == null || !(dialog instanceof PaymentSuccessDialog) || !dialog.isVisible()) {
					resetPaymentState();
					(this.activeDialog = PaymentSuccessDialog.newInstance(emailInput.getText() != null ? emailInput.getText().toString() : "",
							!result.getInfo().getTickets().isEmpty() ? ((EswsBasket.EswsBasketTicketsInfo) result.getInfo().getTickets().get(0)).getId() : ticketId,
							true)).show(getSupportFragmentManager(), "PaymentSuccessDialog");
					return;
				}
				PaymentSuccessDialog successDialog = (PaymentSuccessDialog) this.activeDialog;
				String email = emailInput.getText() != null ? emailInput.getText().toString() : "";
				if (!result.getInfo().getTickets().isEmpty()) {
					ticketId = ((EswsBasket.EswsBasketTicketsInfo) result.getInfo().getTickets().get(0)).getId();
				}
				if (successDialog.getActivity() != null && successDialog.isAdded() && successDialog.emailText != null) {
					successDialog.ticketId = ticketId;
					successDialog.updateEmailText(true, email);
					return;
				}
			} else {
				int id = taskResult.getError().getId();
				// A 4309 during a payment is checked again after 5000 ms through the handler,
				// which resetPaymentState can cancel.
				if (bundle.getBoolean("checkPaymentInPayment") && id == 4309) {
					handler.postDelayed(new PaymentRunnable(this, 1), 5000L);
					return;
				}
				// An automatic check that gets 4309 or 4308 ends here without any dialog. Other
				// errors lead to the connection, cancel or failure dialogs below.
				if (!bundle.getBoolean("autoCheck") || id != 4309 && id != 4308) {
					if (id == -3) {
						// The connection dialog uses the tag "PaymentSuccessDialog" and is not
						// kept in activeDialog.
						PaymentConnectionFailedDialog.newInstance().show(getSupportFragmentManager(), "PaymentSuccessDialog");
						return;
					}
					// 4306 shows the success dialog with no ticket id and false as its last
					// argument, as handlePaymentResult does for a cancel.
					if (id == 4306) {
						resetPaymentState();
						(this.activeDialog = PaymentSuccessDialog.newInstance(emailInput.getText() != null ? emailInput.getText().toString() : "", "", false)).show(getSupportFragmentManager(), "PaymentSuccessDialog");
						return;
					}
					// Here the processing dialog is dismissed only for ids other than 4309 and
					// 4308.
					if (paymentProcessingDialog != null && id != 4309 && id != 4308) {
						paymentProcessingDialog.dismiss();
					}
					if (activeDialog != null) {
						activeDialog.dismiss();
					}
					(this.activeDialog = PaymentFailureDialog.newInstance(id, taskResult.getError().getMsg(appState).toString(), false, null)).show(getSupportFragmentManager(), "PaymentFailureDialog");
					return;
				}
			}
		} else {
			if (taskId.equals("TASK_PAYMENT_STOP")) {
				// From now on reportThreeDsError ignores 3-D Secure errors, until the next start
				// clears the flag.
				ThreeDSUtils.isPaymentStopped = true;
				if (paymentProcessingDialog != null) {
					paymentProcessingDialog.statusView.setText(getResources().getString(oneClickAvailable && chosenCardAction == 2 ? R.string.payment_dialog_payment_in_progress : R.string.payment_dialog_finish_in_browser));
					paymentProcessingDialog.getPositiveButton().setEnabled(true);
					paymentProcessingDialog.getPositiveButton().setTextColor(getResources().getColor(CustomApplication.getDialogButtonColor()));
					paymentProcessingDialog.negativeButton.setEnabled(true);
					paymentProcessingDialog.negativeButton.setTextColor(getResources().getColor(CustomApplication.getDialogButtonColor()));
				}
				// A valid stop answer shows the success dialog with the first ticket, if there is
				// one. The errors below split into -3 connection, 4306 as in the check branch, and
				// failure for any other id.
				if (taskResult.isValidResult()) {
					EswsPayment.EswsPaymentStopResult result = (EswsPayment.EswsPaymentStopResult) taskResult;
					resetPaymentState();
					(this.activeDialog = PaymentSuccessDialog.newInstance(emailInput.getText() != null ? emailInput.getText().toString() : "",
							result.getInfo().getTickets().size() != 0 ? ((EswsBasket.EswsBasketTicketsInfo) result.getInfo().getTickets().get(0)).getId() : ticketId,
							true)).show(getSupportFragmentManager(), "PaymentSuccessDialog");
					return;
				}
				int id = taskResult.getError().getId();
				// When the progress dialog is open, a connection error only closes it.
				if (id == -3) {
					if (paymentProgressDialog != null) {
						paymentProgressDialog.dismiss();
						return;
					}
					PaymentConnectionFailedDialog.newInstance().show(getSupportFragmentManager(), "PaymentSuccessDialog");
					return;
				}
				if (id == 4306) {
					resetPaymentState();
					(this.activeDialog = PaymentSuccessDialog.newInstance(emailInput.getText() != null ? emailInput.getText().toString() : "", "", false)).show(getSupportFragmentManager(), "PaymentSuccessDialog");
					return;
				}
				resetPaymentState();
				(this.activeDialog = PaymentFailureDialog.newInstance(id, taskResult.getError().getMsg(appState).toString(), false, null)).show(getSupportFragmentManager(), "PaymentFailureDialog");
				return;
			}
			// Finish errors: -3 shows GooglePayErrorDialog if the progress dialog is open,
			// otherwise the connection dialog. 4306 is handled as above, 4309 starts a check in
			// payment mode, and other ids show the failure dialog. A valid answer without tickets
			// changes nothing.
			if (taskId.equals("TASK_PAYMENT_FINISH")) {
				if (!taskResult.isValidResult()) {
					int id = taskResult.getError().getId();
					if (id == -3) {
						if (paymentProgressDialog != null) {
							paymentProgressDialog.dismiss();
							new GooglePayErrorDialog().show(getSupportFragmentManager(), "PaymentPossiblySuccessfulDialog");
							return;
						}
						PaymentConnectionFailedDialog.newInstance().show(getSupportFragmentManager(), "PaymentSuccessDialog");
						return;
					}
					if (id == 4306) {
						resetPaymentState();
						(this.activeDialog = PaymentSuccessDialog.newInstance(emailInput.getText() != null ? emailInput.getText().toString() : "", "", false)).show(getSupportFragmentManager(), "PaymentSuccessDialog");
						return;
					}
					if (id == 4309) {
						doCheckPayment(true, true);
						return;
					}
					resetPaymentState();
					(this.activeDialog = PaymentFailureDialog.newInstance(id, taskResult.getError().getMsg(appState).toString(), false, null)).show(getSupportFragmentManager(), "PaymentFailureDialog");
					return;
				}
				EswsPayment.EswsPaymentFinished2Result result = (EswsPayment.EswsPaymentFinished2Result) taskResult;
				if (result.getInfo() != null && !result.getInfo().getTickets().isEmpty()) {
					resetPaymentState();
					(this.activeDialog = PaymentSuccessDialog.newInstance(emailInput.getText() != null ? emailInput.getText().toString() : "",
							!result.getInfo().getTickets().isEmpty() ? ((EswsBasket.EswsBasketTicketsInfo) result.getInfo().getTickets().get(0)).getId() : ticketId,
							true)).show(getSupportFragmentManager(), "PaymentSuccessDialog");
					return;
				}
			} else if (taskId.equals("TASK_GET_PAYMENT_TYPES")) {
				// The list is replaced and the pay button is enabled even when the list is empty.
				// An empty list gets NoPaymentTypesDialog, committed with state loss allowed, so
				// it can be added even after the state was saved.
				if (taskResult.isValidResult()) {
					EswsPayment.EswsGetPaymentTypes2Result result = (EswsPayment.EswsGetPaymentTypes2Result) taskResult;
					paymentTypes = new ArrayList<>(result.getInfo().getPaymentTypes());
					oneClickAvailable = result.getInfo().isOneClickAvailable();
					if (!paymentTypes.isEmpty()) {
						topPaymentsLayout.setVisibility(View.VISIBLE);
						if (paymentTypes.size() > 2) {
							showOtherPaymentsView.setVisibility(View.VISIBLE);
						}
						updatePaymentButtons(true);
					} else {
						String title = getString(R.string.error_dialog_title);
						Bundle args = new Bundle();
						args.putString(NoPaymentTypesDialog.BUNDLE_TITLE_KEY, title);
						NoPaymentTypesDialog noPaymentTypesDialog = new NoPaymentTypesDialog();
						noPaymentTypesDialog.setArguments(args);
						noPaymentTypesDialog.setCancelable(false);
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.add(noPaymentTypesDialog, NoPaymentTypesDialog.INFO_DIALOG_TAG);
						transaction.commitAllowingStateLoss();
					}
					setPayButtonEnabled(true);
					return;
				}
				// On error, a list that is already known is kept without any message. Only an
				// empty list opens the same dialog, and the pay button stays as it was.
				if (paymentTypes.isEmpty()) {
					String title = getString(R.string.error_dialog_title);
					Bundle args = new Bundle();
					args.putString(NoPaymentTypesDialog.BUNDLE_TITLE_KEY, title);
					NoPaymentTypesDialog noPaymentTypesDialog = new NoPaymentTypesDialog();
					noPaymentTypesDialog.setArguments(args);
					noPaymentTypesDialog.setCancelable(false);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.add(noPaymentTypesDialog, NoPaymentTypesDialog.INFO_DIALOG_TAG);
					transaction.commitAllowingStateLoss();
					return;
				}
			} else {
				// First step of 3-D Secure. A device fingerprint request opens a transaction and
				// shows its progress view, and the transaction's parameters go to
				// TASK_PAYMENT_PROCESS; without such a request, the process call gets null. Any
				// init error stops the payment.
				if (taskId.equals("TASK_PAYMENT_INIT")) {
					if (taskResult.isValidResult()) {
						EswsPaymentEapi19.EswsPaymentInitResult result = (EswsPaymentEapi19.EswsPaymentInitResult) taskResult;
						Transaction transaction;
						if (result.getDeviceFingerprintRequest() != null) {
							transaction = ThreeDSUtils.authenticate(result.getDeviceFingerprintRequest().getSdkFingerprintData());
						} else {
							transaction = null;
						}
						threeDsTransaction = transaction;
						EswsPaymentEapi19.FingerprintData fingerprintForEshop;
						if (transaction != null) {
							transaction.getProgressView(this).showProgress();
							fingerprintForEshop = ThreeDSUtils.getFingerprintForEshop(threeDsTransaction.getAuthenticationRequestParameters(), 5);
						} else {
							fingerprintForEshop = null;
						}
						EswsPaymentEapi19.EswsPaymentProcessParam param = new EswsPaymentEapi19.EswsPaymentProcessParam(basketId, fingerprintForEshop);
						if (paymentProcessingDialog != null && paymentProcessingDialog.isAdded()) {
							paymentProcessingDialog.getPositiveButton().setEnabled(true);
							paymentProcessingDialog.getPositiveButton().setTextColor(getResources().getColor(CustomApplication.getDialogButtonColor()));
						}
						Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_PROCESS");
						getTaskHandler().executeTask("TASK_PAYMENT_PROCESS", param, null, true, null);
						return;
					}
					cancelPayment();
					return;
				}
				// Second step. Tickets in the basket mean the basket is paid. Authenticate data
				// starts the challenge with a return URL ending in the SDK transaction id, and
				// challengeCallback handles it. Anything else stops the payment and closes the
				// transaction.
				if (taskId.equals("TASK_PAYMENT_PROCESS")) {
					if (taskResult.isValidResult()) {
						EswsPaymentEapi19.EswsPaymentProcessResult result = (EswsPaymentEapi19.EswsPaymentProcessResult) taskResult;
						if (result.getBasketInfo() != null && !result.getBasketInfo().getTickets().isEmpty()) {
							resetPaymentState();
							(this.activeDialog = PaymentSuccessDialog.newInstance(emailInput.getText() != null ? emailInput.getText().toString() : "",
									!result.getBasketInfo().getTickets().isEmpty() ? ((EswsBasket.EswsBasketTicketsInfo) result.getBasketInfo().getTickets().get(0)).getId() : ticketId,
									true)).show(getSupportFragmentManager(), "PaymentSuccessDialog");
							closeThreeDsTransaction();
							return;
						}
						if (result.getAuthenticateData() != null) {
							if (threeDsTransaction != null) {
								String challengeUrlPrefix = getPaymentReturnUrlPrefix() + "challenge?transID=";
								String challengeUrl = challengeUrlPrefix + threeDsTransaction.getAuthenticationRequestParameters().getSDKTransactionID();
								ThreeDSUtils.challenge(threeDsTransaction, this, result.getAuthenticateData(), this.challengeCallback, 5, challengeUrl);
								return;
							}
							cancelPayment();
							return;
						}
						cancelPayment();
						closeThreeDsTransaction();
						return;
					}
					cancelPayment();
					closeThreeDsTransaction();
				}
			}
		}
	}

	public final void addPaymentButton(LinearLayout layout, EswsPayment.EswsPaymentTypeInfo first, EswsPayment.EswsPaymentTypeInfo second) {
		// Inflates one row for one or two types, marks chosenPaymentType in it, and passes the
		// shared Picasso instance and an IndexedCallback with 9 on this activity.
		PaymentButtonView view = (PaymentButtonView) getLayoutInflater().inflate(R.layout.payment_button_view, layout, false);
		EswsPayment.EswsPaymentTypeInfo chosen = chosenPaymentType;
		if (picassoInstance == null) {
			OkHttpClient client = new OkHttpClient();
			OkHttp3Downloader downloader = new OkHttp3Downloader(client);
			Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
			builder.downloader(downloader);
			picassoInstance = builder.build();
		}
		view.setParam(first, second, chosen, picassoInstance, new IndexedCallback((Object) this, 9));
		layout.addView(view);
	}

	public final void navigateBack() {
		if (getIntent().getIntExtra("regionalTicketCount", 0) > 0) {
			Intent intent = RegionalTicketsActivity.createIntent(this);
			// CLEAR_TOP with SINGLE_TOP reuses the regional ticket screen already in the task and
			// removes the screens above it; finish() ends this screen as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return;
		}
		// As the task root, nothing is behind this screen, so the main screen is opened instead.
		if (isTaskRoot()) {
			MainActivity.start(AppHolder.appState.context, 0);
			return;
		}
		if (getIntent().getBooleanExtra(launchedFromDtpKey, false)) {
			goBackOrHome();
			return;
		}
		// There is no finish() here; this screen is removed by CLEAR_TOP only when the summary
		// screen is below it in the task.
		Intent intent = new Intent(appState.context, TicketSummaryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Trigger cancel payment on the server.
	 */
	public final void cancelPayment() {
		// Pending tasks are cancelled, and both dialogs switch to a cancelling state with their
		// buttons disabled before the stop is sent. The TASK_PAYMENT_STOP branch of
		// onTaskCompleted enables the buttons again.
		cancelPendingTasks();
		if (this.paymentProcessingDialog != null) {
			Logger.debug("TicketPaymentActivity", "PaymentProcessingDialog.cancelPayment btns disabling...");
			this.paymentProcessingDialog.setCancelEnabled(false);
			this.paymentProcessingDialog.statusView.setText(getResources().getString(R.string.payment_dialog_cancelling));
			this.paymentProcessingDialog.getPositiveButton().setEnabled(false);
			this.paymentProcessingDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.primary_normal_disabled));
			this.paymentProcessingDialog.negativeButton.setEnabled(false);
			this.paymentProcessingDialog.negativeButton.setTextColor(getResources().getColor(R.color.primary_normal_disabled));
		}
		if (this.paymentProgressDialog != null) {
			this.paymentProgressDialog.messageView.setText(getResources().getString(R.string.payment_dialog_cancelling));
			this.paymentProgressDialog.progressView.setVisibility(View.GONE);
		}
		EswsPayment.EswsPaymentStopParam p = new EswsPayment.EswsPaymentStopParam(this.basketId);
		Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_STOP");
		getTaskHandler().executeTask("TASK_PAYMENT_STOP", p, null, true, null);
		this.appState.analytics.logEvent("Payment", "Payment", "OnTap:Action", "CancelPayment");
	}

	/**
	 * Cancel tasks: start payment, check payment and stop payment
	 */
	public final void cancelPendingTasks() {
		// Only these three ids are cancelled. Types, init, process and finish requests keep
		// running.
		getTaskHandler().cancelTask("TASK_PAYMENT_START", null);
		getTaskHandler().cancelTask("TASK_PAYMENT_CHECK", null);
		getTaskHandler().cancelTask("TASK_PAYMENT_STOP", null);
	}

	/**
	 * Close ThreeDS transaction that may be optionally pending.
	 */
	public final void closeThreeDsTransaction() {
		Transaction localTransaction = this.threeDsTransaction;
		if (localTransaction != null) {
			// The field is cleared before closing, so a later call finds nothing to close. Each
			// step catches its own RuntimeException, so a failing hide does not prevent the close.
			this.threeDsTransaction = null;
			try {
				localTransaction.getProgressView(this).hideProgress();
			} catch (RuntimeException e) {
				Logger.warn("TicketPaymentActivity_esws_3ds", "Failed to hide 3DS progress view, the transaction is already closed: " + e);
			}
			try {
				localTransaction.close();
			} catch (RuntimeException e) {
				Logger.warn("TicketPaymentActivity_esws_3ds", "Failed to close 3DS transaction, the transaction is already closed: " + e);
			}
		}
	}

	public final void resetPaymentState() {
		// Returns the screen to its state before payment. Flags and token are cleared, 3-D Secure
		// is closed, all three dialogs are dismissed, and pending handler callbacks are removed,
		// which also drops a scheduled 5-second re-check.
		this.lastPaymentUrl = null;
		this.customTabsLaunched = false;
		this.returnedFromPayment = false;
		this.orientationMatches = true;
		this.paymentToken = "";
		closeThreeDsTransaction();
		if (this.paymentProcessingDialog != null) {
			this.paymentProcessingDialog.dismiss();
		}
		if (this.activeDialog != null) {
			this.activeDialog.dismiss();
		}
		if (this.paymentProgressDialog != null) {
			this.paymentProgressDialog.dismiss();
		}
		this.handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Check status of payment on the server.
	 */
	public final void doCheckPayment(boolean safetyCheck, boolean isPaymentInProgress) {
		EswsPayment.EswsPaymentCheckParam p;
		// safetyCheck travels as "autoCheck" and isPaymentInProgress as "checkPaymentInPayment" in
		// the task bundle, which onTaskCompleted reads back. Only a check outside a payment
		// disables the dialog buttons, and the status changes to "checking" only when the gateway
		// was not opened in Custom Tabs.
		cancelPendingTasks();
		p = new EswsPayment.EswsPaymentCheckParam(this.basketId);
		Bundle data = new Bundle();
		data.putBoolean("autoCheck", safetyCheck);
		data.putBoolean("checkPaymentInPayment", isPaymentInProgress);
		if (this.paymentProcessingDialog != null) {
			if (!isPaymentInProgress) {
				Logger.debug("TicketPaymentActivity", "PaymentProcessingDialog.doCheckPayment btns disabling...");
				if (!this.customTabsLaunched) {
					this.paymentProcessingDialog.setCancelEnabled(false);
					this.paymentProcessingDialog.statusView.setText(getResources().getString(R.string.payment_dialog_checking));
				}
				this.paymentProcessingDialog.getPositiveButton().setEnabled(false);
				this.paymentProcessingDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.primary_normal_disabled));
				this.paymentProcessingDialog.negativeButton.setEnabled(false);
				this.paymentProcessingDialog.negativeButton.setTextColor(getResources().getColor(R.color.primary_normal_disabled));
			}
		}
		Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_CHECK");
		getTaskHandler().executeTask("TASK_PAYMENT_CHECK", p, data, true, null);
	}

	/**
	 * Fill contact data from logged in user.
	 */
	public final void fillFromLoggedUser() {
		// userDataLoaded is set first, so the text changes below keep the data marked as filled
		// in. The soft keyboard starts hidden.
		this.userDataLoaded = true;
		setNameText(this.appState.getSettings().loginData.firstName, this.fromAutoFill);
		setSurnameText(this.appState.getSettings().loginData.lastName, this.fromAutoFill);
		setEmailText(this.appState.getSettings().loginData.email, this.fromAutoFill);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Fill contact data from first passenger from the search.
	 */
	public final void fillFromFirstPassenger() {
		// Only non-empty profile values replace the field text. The phone is written directly,
		// with the same colour rule the setters use.
		this.userDataLoaded = true;
		if (!this.firstPassenger.profile.firstName.isEmpty()) {
			setNameText(this.firstPassenger.profile.firstName, this.fromAutoFill);
		}
		if (!this.firstPassenger.profile.lastName.isEmpty()) {
			setSurnameText(this.firstPassenger.profile.lastName, this.fromAutoFill);
		}
		if (!this.firstPassenger.profile.email.isEmpty()) {
			setEmailText(this.firstPassenger.profile.email, this.fromAutoFill);
		}
		if (!this.firstPassenger.profile.phone.isEmpty()) {
			boolean secondaryColor = this.fromAutoFill;
			String phone = this.firstPassenger.profile.phone;
			this.phoneInput.setTextColor(getResources().getColor(secondaryColor ? R.color.text_secondary_light : this.textColorValue.resourceId));
			this.phoneInput.setText(phone);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public final void goBackOrHome() {
		// Regional purchases return to the regional ticket screen; all others go home through
		// NetworkUtils.navigateHome.
		if (getIntent().getIntExtra("regionalTicketCount", 0) > 0) {
			Intent intent = RegionalTicketsActivity.createIntent(this);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return;
		}
		NetworkUtils.navigateHome(this, this);
	}

	/**
	 * Fill contact data given by the {@param name}.
	 *
	 * @param name is passenger for data filling
	 */
	public final void fillFromPassenger(CommonDb.PassengerName name) {
		// Like fillFromFirstPassenger, but the values come from a saved name: empty values leave
		// their fields unchanged.
		this.userDataLoaded = true;
		if (!name.firstName.isEmpty()) {
			setNameText(name.firstName, this.fromAutoFill);
		}
		if (!name.lastName.isEmpty()) {
			setSurnameText(name.lastName, this.fromAutoFill);
		}
		if (!name.email.isEmpty()) {
			setEmailText(name.email, this.fromAutoFill);
		}
		if (!name.phone.isEmpty()) {
			boolean secondaryColor = this.fromAutoFill;
			String phone = name.phone;
			this.phoneInput.setTextColor(getResources().getColor(secondaryColor ? R.color.text_secondary_light : this.textColorValue.resourceId));
			this.phoneInput.setText(phone);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/** Before the layout: the window gives way to the keyboard, so the form and its pay button stay reachable. */
	public final void setupActivity() {
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/** The pay button sits at the bottom, above the navigation bar. */
	public final void setupBottomButton(RelativeLayout button) {
		fitBottomInsets(button);
	}

	/** Taps of ScreenClickListener. */
	public final void onScreenClick(int kind) {
		switch (kind) {
			case 0:
				if (appState.getSettings().loginData == null) {
					// Login and logout results come back to onActivityResult as 9802 and 9803.
					startActivityForResult(new Intent(this, LoginActivity.class), 9802);
				} else {
					startActivityForResult(new Intent(this, LogoutActivity.class), 9803);
				}
				break;
			case 1:
				otherPaymentsLayout.setVisibility(View.VISIBLE);
				showOtherPaymentsView.setVisibility(View.GONE);
				break;
			case 3:
				agreementCheckBox.toggle();
				break;
			case 5:
				startPayment();
				break;
			case 6:
				// List position maps to action code: position 0 → 2 remembered card, 1 → 0 another
				// card, 2 → 3 replace, 3 → 4 delete.
				final int[] actions = {2, 0, 3, 4};
				String[] names = {getString(R.string.payment_card_action_remembered_card), getString(R.string.payment_card_action_another_card),
						getString(R.string.payment_card_action_replace_card), getString(R.string.payment_card_action_delete_card)};
				new androidx.appcompat.app.AlertDialog.Builder(this).setItems(names, (dialog, which) -> onCardActionChosen(actions[which])).show();
				break;
			default:
				break;
		}
	}

	/** Typed contact data is the user's own; it is no longer replaced from the account. */
	public final void onContactTextChanged(int kind, String text) {
		// A change made while userDataLoaded is true keeps fromAutoFill. Once a field has had
		// focus, userDataLoaded is false, and any change makes the data the user's own.
		if (!userDataLoaded) {
			fromAutoFill = false;
		}
		InstantAutoComplete field = kind == 0 ? emailInput : kind == 1 ? phoneInput : kind == 2 ? nameInput : surnameInput;
		// Text kinds 0 e-mail, 1 phone, 2 name and 3 surname become field indices 2, 3, 0 and 1.
		// For example, kind 2 gives 2 − 2 = 0, the name field.
		onFieldFocusChanged(kind == 0 ? 2 : kind == 1 ? 3 : kind - 2, field.hasFocus());
	}

	/** The clear button of a field (0 name, 1 surname, 2 e-mail, 3 phone) shows while it has focus and text. */
	public final void onFieldFocusChanged(int field, boolean hasFocus) {
		InstantAutoComplete input = field == 0 ? nameInput : field == 1 ? surnameInput : field == 2 ? emailInput : phoneInput;
		ImageButton clear = field == 0 ? clearNameButton : field == 1 ? clearSurnameButton : field == 2 ? clearEmailButton : clearPhoneButton;
		clear.setVisibility(hasFocus && input.getText().length() > 0 ? View.VISIBLE : View.GONE);
		// Focus alone ends the filled-in phase, so the next change counts as typing.
		if (hasFocus) {
			userDataLoaded = false;
		}
	}

	/** A saved field value after recreation, in the colour of data filled in for the user when it was. */
	public final void restoreField(InstantAutoComplete field, String value, boolean filledIn) {
		field.setTextColor(getResources().getColor(filledIn ? R.color.text_secondary_light : textColorValue.resourceId));
		field.setText(value);
	}

	/**
	 * The pay button: the contact data are checked and remembered, and the payment starts with the
	 * chosen type (a card with a remembered card pays by that card).
	 */
	public final void startPayment() {
		clearFocusOnEditText(getCurrentFocus());
		String name = nameInput.getText().toString().trim();
		String surname = surnameInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		// Without a chosen type, the types are fetched again and nothing is paid.
		if (chosenPaymentType == null) {
			requestPaymentTypes();
			return;
		}
		// Checks run in this order and stop at the first failure: names when required, e-mail
		// format, phone when required, then the agreement.
		if (isNameRequired() && (name.isEmpty() || surname.isEmpty())) {
			showErrorMsg(getString(R.string.passengers_name_surname_not_filled), 0);
			return;
		}
		if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showErrorMsg(getString(R.string.payment_email_not_valid), 0);
			return;
		}
		if (isPhoneRequired() && !phonePattern.matcher(phone.replace(" ", "")).matches()) {
			showErrorMsg(getString(R.string.payment_phone_not_valid), 0);
			return;
		}
		if (!agreementCheckBox.isChecked()) {
			showErrorMsg(getString(R.string.payment_agreement_not_checked), 0);
			scrollView.post(scrollCallback);
			return;
		}
		// The contact is merged into the saved names with the EPOCH birth date, and the type and
		// e-mail are remembered before the server call.
		CommonDb settings = appState.getSettings();
		List<CommonDb.PassengerName> contact = new ArrayList<>();
		contact.add(new CommonDb.PassengerName(name, surname, app.util.TimeConstants.EPOCH, email, phone));
		settings.setPassengerNameGroup(settings.getPassengerNameGroup().mergeNames(contact));
		settings.lastPaymentType = chosenPaymentType;
		settings.setLastEmail(email);

		EswsPayment.EswsPaymentTypeInfo type = chosenPaymentType;
		int oneClickAction = 0;
		// For card types with a remembered card, the card action is sent, and action 2 pays by the
		// last one-click type in the list. Without a remembered card, a ticked box sends 1. All
		// other cases send 0.
		if (type.isPaymentByCard()) {
			if (oneClickAvailable) {
				oneClickAction = chosenCardAction;
				if (chosenCardAction == 2) {
					for (EswsPayment.EswsPaymentTypeInfo t : (List<EswsPayment.EswsPaymentTypeInfo>) paymentTypes) {
						if (t.isOneClick()) {
							type = t;
						}
					}
				}
			} else if (rememberCardCheckBox.isChecked()) {
				oneClickAction = 1;
			}
		}
		chosenPaymentType = type;
		cancelPendingTasks();
		// One-click and type 12 payments use the progress dialog; all others use the processing
		// dialog with its gateway buttons.
		if (type.isOneClick() || type.getPaymentType() == 12) {
			paymentProgressDialog = PaymentProgressDialog.newInstance();
			paymentProgressDialog.show(getSupportFragmentManager(), "PaymentProgressDialog");
		} else {
			paymentProcessingDialog = PaymentProcessingDialog.newInstance(false);
			paymentProcessingDialog.show(getSupportFragmentManager(), "PaymentProcessingDialog");
		}
		// The return URL is the app scheme plus "payment"; handlePaymentResult reads its query on
		// return.
		EswsPayment.EswsPaymentStart2Param param = new EswsPayment.EswsPaymentStart2Param(basketId, appState.getAccountToken(), type.getPaymentType(),
				type.getPaymentTypeDetail(), name, surname, email, phone, getPaymentReturnUrlPrefix() + "payment", true, false, oneClickAction);
		Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_START");
		getTaskHandler().executeTask("TASK_PAYMENT_START", param, null, false, null);
		appState.analytics.logEvent("Payment", "Payment", "OnTap:Action", "StartPayment");
	}

	/** The 3-D Secure SDK is ready: the shop's exchange for a remembered card's payment begins. */
	public final void startThreeDsPayment() {
		// Begins the chain of init, process and challenge. Its answer goes to the
		// TASK_PAYMENT_INIT branch of onTaskCompleted.
		Logger.info("TicketPaymentActivity_esws_payment", "TASK_PAYMENT_INIT");
		getTaskHandler().executeTask("TASK_PAYMENT_INIT", new EswsPaymentEapi19.EswsPaymentInitParam(basketId, null), null, true, null);
	}

	@Override
	public final void onPaymentSelected(EswsPayment.EswsPaymentTypeInfo type) {
		// Redraws without picking a default, so the tapped type stays chosen.
		chosenPaymentType = type;
		updatePaymentButtons(false);
	}

	@Override
	public final void onCardActionChosen(int cardAction) {
		chosenCardAction = cardAction;
		cardActionView.setText(getString(cardAction == 0 ? R.string.payment_card_action_another_card : cardAction == 3
				? R.string.payment_card_action_replace_card : cardAction == 4 ? R.string.payment_card_action_delete_card : R.string.payment_card_action_remembered_card));
		// The first time the remembered card is chosen, OneClickAlertDialog is shown. The flag is
		// parcelled, so the dialog does not return after recreation.
		if (cardAction == 2 && !oneClickAlertShown) {
			oneClickAlertShown = true;
			OneClickAlertDialog.newInstance().show(getSupportFragmentManager(), OneClickAlertDialog.INFO_DIALOG_TAG);
		}
	}

	@Override
	public final void onTicketsRequested(String ticketId) {
		// Opens the main screen with the payment result and the ticket id, and ends this screen.
		startActivity(MainActivity.createPaymentResultIntent(this, true, ticketId));
		finish();
	}

	@Override
	public final void onRetryPayment() {
		// Clears the old attempt and fetches the types again.
		resetPaymentState();
		requestPaymentTypes();
	}

	@Override
	public final void onCloseFlow() {
		goBackOrHome();
	}

	@Override
	public final void onReturnToTickets() {
		resetPaymentState();
		navigateBack();
	}

	@Override
	public final void onAbortPayment() {
		resetPaymentState();
		navigateBack();
	}

	@Override
	public final void onWidthMeasured(int width) {
		// Kept so onRestoreInstanceState can give a restored processing dialog its width back.
		dialogMinWidth = width;
	}

	@Override
	public final void onCheckPaymentRequested() {
		// A check the user asked for is not automatic, so 4309 and 4308 end in the failure dialog.
		doCheckPayment(false, false);
	}

	@Override
	public final void onStopPaymentRequested() {
		cancelPayment();
	}

	@Override
	public final void onPaymentWait() {
		// An automatic check: 4309 and 4308 leave the dialog as it is, with no message.
		doCheckPayment(true, false);
	}

	@Override
	public final void onRefresh() {
		requestPaymentTypes();
	}

	@Override
	public final void onStorno() {
		navigateBack();
	}

	/**
	 * Parcelable snapshot of the screen, written in onSaveInstanceState. save writes the fields
	 * and the ParcelReader constructor reads them in exactly the same order, so a new field has to
	 * be added to both at the same position.
	 */
	public static class SavedState extends ApiBase.ApiParcelable {

		public static final ParcelCreator CREATOR = new SavedStateCreator();

		public final boolean isFromAutoFill;

		public final String name;

		public final String surname;

		public final String email;

		public final String phone;

		public final int dialogMinWidth;

		public final int screenOrientation;

		private List<EswsPayment.EswsPaymentTypeInfo> paymentTypes;

		private EswsPayment.EswsPaymentTypeInfo chosenPaymentType;

		private boolean cardRemembered;

		private int chosenCardAction;

		private boolean otherPaymentTypesShown;

		private boolean oneClickAlertDialogShown;

		public SavedState(boolean isFromAutoFill2, String name2, String surname2, String email2, String phone2, int dialogMinWidth2, int screenOrientation2, List<EswsPayment.EswsPaymentTypeInfo> paymentTypes2, EswsPayment.EswsPaymentTypeInfo chosenPaymentType2, boolean cardRemembered2, int chosenCardAction2, boolean otherPaymentTypesShown2, boolean oneClickAlertDialogShown2) {
			this.isFromAutoFill = isFromAutoFill2;
			this.name = name2;
			this.surname = surname2;
			this.email = email2;
			this.phone = phone2;
			this.dialogMinWidth = dialogMinWidth2;
			this.screenOrientation = screenOrientation2;
			this.paymentTypes = paymentTypes2;
			this.chosenPaymentType = chosenPaymentType2;
			this.cardRemembered = cardRemembered2;
			this.chosenCardAction = chosenCardAction2;
			this.otherPaymentTypesShown = otherPaymentTypesShown2;
			this.oneClickAlertDialogShown = oneClickAlertDialogShown2;
		}

		@Override
		public void save(ParcelWriter out, int flags) {
			out.write(this.isFromAutoFill);
			out.write(this.name);
			out.write(this.surname);
			out.write(this.email);
			out.write(this.phone);
			out.write(this.dialogMinWidth);
			out.write(this.screenOrientation);
			out.write(this.paymentTypes, flags);
			// The chosen type may be null, so it is written as optional and read back with
			// readOptObject.
			out.writeOpt(this.chosenPaymentType, flags);
			out.write(this.cardRemembered);
			out.write(this.chosenCardAction);
			out.write(this.otherPaymentTypesShown);
			out.write(this.oneClickAlertDialogShown);
		}

		public SavedState(ParcelReader in) {
			this.isFromAutoFill = in.readBoolean();
			this.name = in.readString();
			this.surname = in.readString();
			this.email = in.readString();
			this.phone = in.readString();
			this.dialogMinWidth = in.readInt();
			this.screenOrientation = in.readInt();
			this.paymentTypes = in.readImmutableList(EswsPayment.EswsPaymentTypeInfo.CREATOR);
			this.chosenPaymentType = (EswsPayment.EswsPaymentTypeInfo) in.readOptObject(EswsPayment.EswsPaymentTypeInfo.CREATOR);
			this.cardRemembered = in.readBoolean();
			this.chosenCardAction = in.readInt();
			this.otherPaymentTypesShown = in.readBoolean();
			this.oneClickAlertDialogShown = in.readBoolean();
		}
	}

}

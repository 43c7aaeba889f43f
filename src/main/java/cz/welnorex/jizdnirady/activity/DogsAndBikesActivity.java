/*
 * Lets the user pick how many dogs or bikes to add to a basket. It asks the server for the price
 * after each change and commits the choice when "use" is tapped. Every count change or commit
 * sends a JSON request through the task fragment under one of four tags and blocks touches while
 * it runs. onTaskCompleted then either stores the computed values in activityParam and refreshes
 * the controls, or returns the basket info to the caller. DogsAndBikesActivityParam carries the
 * basket id, price handle and one of the two info objects. It is also saved through SavedState so
 * a recreated screen keeps the latest computed values.
 */
package cz.welnorex.jizdnirady.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.dialog.InfoDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.view.ActionButton;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util2.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DogsAndBikesActivity extends BaseActivityWithActionBar implements TaskCallback, InfoDialog.InfoDismissListener {
  /**
   * Bundle key under which onSaveInstanceState stores SavedState and onCreate reads it back.
   */
  public static final String SAVED_STATE_KEY = DogsAndBikesActivity.class.getName();

  public SwipeRefreshLayout refreshLayout;
  public TextView subtitleView;
  public ImageView dogIconView;
  public ImageView bikeIconView;
  public LinearLayout minusButton;
  public ImageView minusIcon;
  public LinearLayout plusButton;
  public ImageView plusIcon;
  public TextView countView;
  public TextView priceView;
  public CheckBox reservationCheckBox;
  public TextView reservationInfoView;

  public MenuItem useMenuItem;

  /**
   * The count requested from the server. It starts at 1 and is replaced in onCreate only by a
   * positive count from the param. The shown count always comes from activityParam after a
   * response, not from this field.
   */
  public int count = 1;
  public CommonApplication appConfig;

  /**
   * The isDog() result of this object picks the dog or bike variant of every title, request and
   * result branch.
   */
  public DogsAndBikesActivity.DogsAndBikesActivityParam activityParam;

  /**
   * The extra key is the class name, the same string onCreate uses when no saved state exists.
   */
  public static Intent newIntent(Context context, DogsAndBikesActivityParam dogsAndBikesActivityParam) {
    return new Intent(context, DogsAndBikesActivity.class)
        .putExtra(DogsAndBikesActivity.class.getName(), dogsAndBikesActivityParam);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.dogs_and_bikes_activity_menu, menu);
    // The action view of the vertical-line item is a custom ActionButton, which gets the menu and
    // its own item id.
    ActionButton view = (ActionButton) MenuItemCompat.getActionView(menu.findItem(R.id.vert_line));
    view.setMenuData(menu, R.id.vert_line);

    Drawable wrapDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.actionbar_vert_line));
    DrawableCompat.setTint(wrapDrawable, getResources().getColor(R.color.primary_normal_inactive));
    menu.findItem(R.id.vert_line).setIcon(wrapDrawable);

    // Kept so that a bike compute failing with error id 5114 can disable committing.
    useMenuItem = menu.findItem(R.id.use);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.use:
        // Commits the current count with a set request. The result handler closes the screen on
        // success.
        if (activityParam.isDog()) {
          setDogs();
        } else {
          setBikes();
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onInfoDismissed() {
    finish();
  }

  /**
   * Sends {"bikesRequest":{"count":count}} as a price query. On a JSONException the request is
   * still sent with whatever was built.
   */
  public void computeBikes() {
    JSONObject bikesRequest = new JSONObject();
    try {
      JSONObject bikes = new JSONObject();
      bikes.put("count", count);
      bikesRequest.put("bikesRequest", bikes);
    } catch (JSONException e) {
      refreshLayout.setRefreshing(false);
      e.printStackTrace();
    }
    EswsBasket.EswsComputeBikesParam param = new EswsBasket.EswsComputeBikesParam(activityParam.getBasketId(), activityParam.getPriceHandle(), bikesRequest.toString());
    // Touch input on the window is blocked until onTaskCompleted releases it, which stops further
    // plus/minus taps while a request is pending.
    setTouchBlocked(false);
    refreshLayout.setRefreshing(true);
    getTaskFragment().executeTask("TASK_COMPUTE_BIKES", param, null, true, null);
  }

  public void setBikes() {
    JSONObject bikesRequest = new JSONObject();
    try {
      JSONObject bikes = new JSONObject();
      bikes.put("count", count);
      // reservationType is 0 when the bike info does not offer a reservation type, otherwise 2
      // with the checkbox ticked and 1 without it.
      bikes.put("reservationType", DogsAndBikesActivityParam.getBikesInfo(activityParam).isReservationTypeEnabled() ? (reservationCheckBox.isChecked() ? 2 : 1) : 0);
      bikesRequest.put("bikesRequest", bikes);
    } catch (JSONException e) {
      refreshLayout.setRefreshing(false);
      e.printStackTrace();
    }
    EswsBasket.EswsSetBikesParam param = new EswsBasket.EswsSetBikesParam(activityParam.getBasketId(), activityParam.getPriceHandle(), bikesRequest.toString());
    setTouchBlocked(false);
    refreshLayout.setRefreshing(true);
    getTaskFragment().executeTask("TASK_SET_BIKES", param, null, true, null);
  }

  public void computeDogs() {
    JSONObject dogsRequest = new JSONObject();
    try {
      JSONObject dogs = new JSONObject();
      dogs.put("count", count);
      dogsRequest.put("dogsRequest", dogs);
    } catch (JSONException e) {
      refreshLayout.setRefreshing(false);
      e.printStackTrace();
    }
    EswsBasket.EswsComputeDogsParam param = new EswsBasket.EswsComputeDogsParam(activityParam.getBasketId(), activityParam.getPriceHandle(), dogsRequest.toString());
    setTouchBlocked(false);
    refreshLayout.setRefreshing(true);
    getTaskFragment().executeTask("TASK_COMPUTE_DOGS", param, null, true, null);
  }

  public void setDogs() {
    JSONObject dogsRequest = new JSONObject();
    try {
      JSONObject dogs = new JSONObject();
      dogs.put("count", count);
      dogsRequest.put("dogsRequest", dogs);
    } catch (JSONException e) {
      refreshLayout.setRefreshing(false);
      e.printStackTrace();
    }
    EswsBasket.EswsSetDogsParam param = new EswsBasket.EswsSetDogsParam(activityParam.getBasketId(), activityParam.getPriceHandle(), dogsRequest.toString());
    setTouchBlocked(false);
    refreshLayout.setRefreshing(true);
    getTaskFragment().executeTask("TASK_SET_DOGS", param, null, true, null);
  }

  @Override
  public String getScreenName() {
    return activityParam.isDog() ? "DogTransport" : "BikeTransport";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dogs_and_bikes);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // A fresh start takes the param from the intent. A recreation takes it from SavedState, which
    // holds the values computed before the restart.
    if (savedInstanceState == null) {
      this.activityParam = (DogsAndBikesActivityParam) getIntent().getParcelableExtra(DogsAndBikesActivity.class.getName());
    } else {
      this.activityParam = ((DogsAndBikesActivity.SavedState) savedInstanceState.getParcelable(SAVED_STATE_KEY)).activityParam;
    }

    setTitle(getResources().getString(activityParam.isDog() ? R.string.dog_and_bike_transport_title_dog : R.string.dog_and_bike_transport_title_bike));

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    subtitleView = (TextView) findViewById(R.id.tv_subtitle);
    dogIconView = (ImageView) findViewById(R.id.iv_dog_icon);
    bikeIconView = (ImageView) findViewById(R.id.iv_bike_icon);
    minusButton = (LinearLayout) findViewById(R.id.ll_minus);
    minusIcon = (ImageView) findViewById(R.id.iv_minus_icon);
    plusButton = (LinearLayout) findViewById(R.id.ll_plus);
    plusIcon = (ImageView) findViewById(R.id.iv_plus_icon);
    countView = (TextView) findViewById(R.id.tv_dogs_bikes_count);
    priceView = (TextView) findViewById(R.id.tv_dogs_bikes_price);
    reservationCheckBox = (CheckBox) findViewById(R.id.cb_place_for_bike);
    reservationInfoView = (TextView) findViewById(R.id.tv_reservation_info);

    // The refresh layout serves only as a progress indicator, so the pull gesture is turned off.
    refreshLayout.setEnabled(false);

    initScrollView(findViewById(R.id.swipe_refresh_layout));

    subtitleView.setText(getResources().getString(activityParam.isDog() ? R.string.dog_and_bike_transport_subtitle_dog : R.string.dog_and_bike_transport_subtitle_bike));
    dogIconView.setVisibility(activityParam.isDog() ? View.VISIBLE : View.GONE);
    bikeIconView.setVisibility(!activityParam.isDog() ? View.VISIBLE : View.GONE);

    // Example: a param count of 3 makes the first request ask for 3, while a count of 0 leaves the
    // default of 1, so the first price query asks for one.
    if (activityParam.getCount() > 0) {
      count = activityParam.getCount();
    }

    // The initial price query runs before any response, so the controls are first filled by
    // onTaskCompleted.
    if (activityParam.isDog()) {
      computeDogs();
    } else {
      computeBikes();
    }

    minusButton.setOnClickListener(this::onMinusClicked);
    plusButton.setOnClickListener(this::onPlusClicked);

    // The checkbox is only forced off when the param says the last bike reservation had no place.
    // Otherwise its layout state stays.
    if (DogsAndBikesActivityParam.isBikeReservationWithoutPlace(activityParam)) {
      reservationCheckBox.setChecked(false);
    }

    appConfig = CommonApplication.getInstance();
  }

  /**
   * The count is changed without a bound check. The limits come from updateControls disabling the
   * buttons through canDecrease/canIncrease after each response.
   */
  public final void onMinusClicked(View v) {
    count--;
    if (activityParam.isDog()) {
      computeDogs();
    } else {
      computeBikes();
    }
  }

  public final void onPlusClicked(View v) {
    count++;
    if (activityParam.isDog()) {
      computeDogs();
    } else {
      computeBikes();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only activityParam is saved. The count field is rebuilt from it in onCreate.
    outState.putParcelable(SAVED_STATE_KEY, new DogsAndBikesActivity.SavedState(activityParam));
  }

  /**
   * After the default back handling, every tag this screen can start is cancelled through the task
   * fragment.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    getTaskFragment().cancelTask("TASK_COMPUTE_DOGS", null);
    getTaskFragment().cancelTask("TASK_SET_DOGS", null);
    getTaskFragment().cancelTask("TASK_COMPUTE_BIKES", null);
    getTaskFragment().cancelTask("TASK_SET_BIKES", null);
  }

  @Override
  public void onTaskCompleted(String tag, TaskResult result, Bundle bundle) {
    // Releases the touch block set by whichever request just finished, before any branch runs.
    setTouchBlocked(true);
    refreshLayout.setRefreshing(false);
    if (tag.equals("TASK_COMPUTE_DOGS")) {
      if (result.isValidResult()) {
        EswsBasket.EswsComputeDogsResult r = (EswsBasket.EswsComputeDogsResult) result;
        // The info object is replaced by a clone carrying the server's count, price and partial
        // flag. This updates what getCount, getPriceText and the button limits read.
        DogsAndBikesActivityParam.setDogsInfo(activityParam, DogsAndBikesActivityParam.getDogsInfo(activityParam).cloneWithComputedValues(
            r.getInfo().getCount(),
            r.getInfo().getPrice(),
            r.getInfo().isPartial()
        ));
        updateControls(null);
      } else {
        // Error id 5114 on a dog price query shows a non-cancelable info dialog whose dismissal
        // finishes the screen. Touches are blocked again and the controls are disabled, with the
        // message shown in place of the price. Other errors only show a message.
        if (result.getError().getId() == 5114) {
          DialogFragment dialogFragment = InfoDialog.newInstance(getString(R.string.error), result.getError().getMsg(appConfig).toString(), true);
          FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
          ft.add(dialogFragment, InfoDialog.INFO_DIALOG_TAG);
          ft.commitAllowingStateLoss();
          dialogFragment.setCancelable(false);
          setTouchBlocked(false);
          updateControls(result.getError().getMsg(appConfig).toString());
        } else {
          showMessage(result.getError().getMsg(appConfig), 0);
        }
      }
    } else if (tag.equals("TASK_SET_DOGS")) {
      if (result.isValidResult()) {
        EswsBasket.EswsSetDogsResult r = (EswsBasket.EswsSetDogsResult) result;
        Intent intent = new Intent();
        intent.putExtra("basketInfo", r.getInfo());
        // For dogs, the reservation flag is passed through unchanged from the param.
        intent.putExtra("lastBikeReservationWithoutPlace", DogsAndBikesActivityParam.isBikeReservationWithoutPlace(activityParam));
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
      } else {
        showMessage(result.getError().getMsg(appConfig), 0);
      }
    } else if (tag.equals("TASK_COMPUTE_BIKES")) {
      if (result.isValidResult()) {
        EswsBasket.EswsComputeBikesResult r = (EswsBasket.EswsComputeBikesResult) result;
        DogsAndBikesActivityParam.setBikesInfo(activityParam, DogsAndBikesActivityParam.getBikesInfo(activityParam).cloneWithComputedValues(
            r.getInfo().getCount(),
            r.getInfo().getPrice(),
            r.getInfo().isPartial()
        ));
        updateControls(null);
      } else {
        // For bikes, error id 5114 shows the message in place of the price, disables the controls
        // and disables the use item instead of closing.
        if (result.getError().getId() == 5114) {
          updateControls(result.getError().getMsg(appConfig).toString());
          useMenuItem.setEnabled(false);
        } else {
          showMessage(result.getError().getMsg(appConfig), 0);
        }
      }
    } else if (tag.equals("TASK_SET_BIKES")) {
      if (result.isValidResult()) {
        EswsBasket.EswsSetBikesResult r = (EswsBasket.EswsSetBikesResult) result;
        Intent intent = new Intent();
        intent.putExtra("basketInfo", r.getInfo());
        // For bikes, the returned flag is the inverse of the checkbox state at commit time.
        intent.putExtra("lastBikeReservationWithoutPlace", !reservationCheckBox.isChecked());
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
      } else {
        showMessage(result.getError().getMsg(appConfig), 0);
      }
    }
  }

  // true makes the window touchable again, false blocks touch input
  public final void setTouchBlocked(boolean blocked) {
    if (blocked) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    } else {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
  }

  /**
   * A null msg means a valid computed state: plus and minus are enabled per the limits and the
   * price is shown. A non-null msg disables both buttons, replaces the price with msg and hides
   * the reservation info.
   */
  public void updateControls(String msg) {
    // Example: count 0 gives canDecrease false, so minus is disabled with the grey tint and the
    // disabled background.
    minusButton.setEnabled(msg == null && activityParam.canDecrease());
    minusButton.setBackgroundResource(msg == null && activityParam.canDecrease() ? R.drawable.btn_raised_primary : R.drawable.btn_disable);
    minusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, msg == null && activityParam.canDecrease() ? R.color.white : R.color.grey)));
    plusButton.setEnabled(msg == null && activityParam.canIncrease());
    plusButton.setBackgroundResource(msg == null && activityParam.canIncrease() ? R.drawable.btn_raised_primary : R.drawable.btn_disable);
    plusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, msg == null && activityParam.canIncrease() ? R.color.white : R.color.grey)));
    countView.setText(String.valueOf(activityParam.getCount()));
    priceView.setText(msg != null ? msg : activityParam.getPriceText(this));
    reservationInfoView.setVisibility(msg != null ? View.GONE : View.VISIBLE);
    if (activityParam.isDog()) {
      reservationCheckBox.setVisibility(View.GONE);
      reservationInfoView.setText(getString(R.string.dog_and_bike_transport_info_dog));
    } else {
      // For bikes, both the checkbox and the info text depend on whether the bike info offers a
      // reservation type.
      reservationCheckBox.setVisibility(DogsAndBikesActivityParam.getBikesInfo(activityParam).isReservationTypeEnabled() ? View.VISIBLE : View.GONE);
      reservationInfoView.setText(getString(DogsAndBikesActivityParam.getBikesInfo(activityParam).isReservationTypeEnabled() ? R.string.dog_and_bike_transport_reservation_bike : R.string.dog_and_bike_transport_info_bike));
    }
  }

  /**
   * Launch and saved-state payload. Exactly one of dogsInfo and bikesInfo is expected: a null
   * dogsInfo means bikes, and the bike-side methods then dereference bikesInfo.
   */
  public static class DogsAndBikesActivityParam extends ApiBase.ApiParcelable {
    public final String basketId;
    public final String priceHandle;
    public final int priceFormat;
    public final boolean reservationWithoutPlace;
    public EswsBasket.EswsDogsInfo dogsInfo;
    public EswsBasket.EswsBikesInfo bikesInfo;

    public DogsAndBikesActivityParam(EswsBasket.EswsDogsInfo dogsInfo, EswsBasket.EswsBikesInfo bikesInfo, String basketId, String priceHandle, int priceFormat, boolean reservationWithoutPlace) {
      this.dogsInfo = dogsInfo;
      this.bikesInfo = bikesInfo;
      this.basketId = basketId;
      this.priceHandle = priceHandle;
      this.priceFormat = priceFormat;
      this.reservationWithoutPlace = reservationWithoutPlace;
    }

    public static EswsBasket.EswsDogsInfo getDogsInfo(DogsAndBikesActivityParam p) {
      return p.dogsInfo;
    }

    public static EswsBasket.EswsBikesInfo getBikesInfo(DogsAndBikesActivityParam p) {
      return p.bikesInfo;
    }

    public static boolean isBikeReservationWithoutPlace(DogsAndBikesActivityParam p) {
      return p.reservationWithoutPlace;
    }

    public static void setDogsInfo(DogsAndBikesActivityParam p, EswsBasket.EswsDogsInfo dogsInfo) {
      p.dogsInfo = dogsInfo;
    }

    public static void setBikesInfo(DogsAndBikesActivityParam p, EswsBasket.EswsBikesInfo bikesInfo) {
      p.bikesInfo = bikesInfo;
    }

    /**
     * The whole dog-or-bike mode is derived from this null check. No separate flag is stored.
     */
    public boolean isDog() {
      return dogsInfo != null;
    }

    public String getBasketId() {
      return basketId;
    }

    public String getPriceHandle() {
      return priceHandle;
    }

    public int getCount() {
      return isDog() ? dogsInfo.getCount() : bikesInfo.getCount();
    }

    /**
     * A partial bike result shows a fixed text instead of a price. Otherwise the price of the
     * active info is formatted with priceFormat.
     */
    public String getPriceText(Context context) {
      if (!isDog() && bikesInfo.isPartial()) {
        return context.getString(R.string.dog_and_bike_is_partial);
      }
      return TextHelper.formatPriceGrouped(isDog() ? dogsInfo.getPrice() : bikesInfo.getPrice(), priceFormat, context, true);
    }

    /**
     * Example: a bike count of 1 allows decreasing, while 0 does not.
     */
    public boolean canDecrease() {
      return (isDog() && dogsInfo.getCount() > 0 || !isDog() && bikesInfo.getCount() > 0);
    }

    /**
     * Example: a dog count of 2 with a max count of 2 disables plus.
     */
    public boolean canIncrease() {
      return (isDog() && dogsInfo.getCount() < dogsInfo.getMaxCount() || !isDog() && bikesInfo.getCount() < bikesInfo.getMaxCount());
    }

    public static final ApiParcelCreator<DogsAndBikesActivityParam> CREATOR = new ApiParcelCreator<DogsAndBikesActivityParam>() {
      @Override
      public DogsAndBikesActivityParam readFrom(ParcelReader r) {
        return new DogsAndBikesActivityParam(r);
      }

      @Override
      public DogsAndBikesActivityParam[] newArray(int size) {
        return new DogsAndBikesActivityParam[size];
      }
    };

    /**
     * Fields are read in the same order save writes them: optional dogs info, optional bikes info,
     * basket id, price handle, price format, reservation flag. Changing one side requires the same
     * change on the other.
     */
    public DogsAndBikesActivityParam(ParcelReader r) {
      this.dogsInfo = r.readOptObject(EswsBasket.EswsDogsInfo.CREATOR);
      this.bikesInfo = r.readOptObject(EswsBasket.EswsBikesInfo.CREATOR);
      this.basketId = r.readString();
      this.priceHandle = r.readString();
      this.priceFormat = r.readInt();
      this.reservationWithoutPlace = r.readBoolean();
    }

    @Override
    public void save(ApiDataWriter w, int version) {
      w.writeOpt(dogsInfo, version);
      w.writeOpt(bikesInfo, version);
      w.write(basketId);
      w.write(priceHandle);
      w.write(priceFormat);
      w.write(reservationWithoutPlace);
    }
  }

  /**
   * Wraps the param for the instance-state bundle. Because onTaskCompleted mutates the same param
   * object, the saved copy reflects the latest computed count and price.
   */
  @Keep
  public static class SavedState extends ApiBase.ApiParcelable {
    public final DogsAndBikesActivity.DogsAndBikesActivityParam activityParam;

    public SavedState(DogsAndBikesActivity.DogsAndBikesActivityParam param) {
      this.activityParam = param;
    }

    public static final ApiParcelCreator<DogsAndBikesActivity.SavedState> CREATOR = new ApiParcelCreator<DogsAndBikesActivity.SavedState>() {
      @Override
      public DogsAndBikesActivity.SavedState readFrom(ParcelReader r) {
        return new SavedState(r);
      }

      @Override
      public DogsAndBikesActivity.SavedState[] newArray(int size) {
        return new DogsAndBikesActivity.SavedState[size];
      }
    };

    public SavedState(ParcelReader r) {
      // The param is read as a required object, matching the non-optional write in save.
      this.activityParam = r.readObject(DogsAndBikesActivityParam.CREATOR);
    }

    @Override
    public void save(ApiDataWriter w, int version) {
      w.write(activityParam, version);
    }
  }
}

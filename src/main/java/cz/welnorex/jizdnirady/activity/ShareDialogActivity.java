/*
 * Shows a grid of apps that can share a piece of text, optionally with an image, a calendar event
 * or a copyable link. Callers build the Intent with createIntent. onCreate reads the
 * ShareDialogActivityParam from it and, unless the task fragment already holds one, starts the
 * TASK_GET_ITEMS task. That task's GetItemsParam asks PackageManager for calendar, SMS, mail and
 * generic ACTION_SEND targets, merges them without duplicates and returns a GetItemsResult.
 * onTaskCompleted puts the list into the items field, which ShareItemAdapter reads directly. A tap
 * launches the chosen Intent, sends an analytics event and closes the dialog.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.util.BaseHelper;
import app.util.DeviceInfo;
import app.util.SdkVersion;
import app.util2.CalendarIntentFactory;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.Exceptions.NotImplementedException;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors.BaseError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors.ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskParam;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces.ITask;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.style.CustomHtml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import collect.ImmutableList;

import time.DateTime;

/**
 * Implements TaskCallback so that the task fragment delivers the TASK_GET_ITEMS result to
 * onTaskCompleted.
 */
public class ShareDialogActivity extends BaseActivity implements TaskCallback {

  public ShareDialogActivityParam shareParam;
  public ShareItemAdapter adapter;
  public View progressBar;
  public GridView itemGrid;
  /**
   * Backing list of Item objects for ShareItemAdapter; it is replaced, not changed in place, when
   * the task finishes, and notifyDataSetChanged is then called.
   */
  public ImmutableList items = ImmutableList.s();

  @Override
  public String getScreenName() {
    return null;
  }

  /**
   * Side and top insets are not applied automatically; onCreate instead pads the root for the
   * navigation bar and sizes a status bar spacer.
   */
  @Override
  public boolean shouldApplySideInsets() {
    return false;
  }

  @Override
  public boolean shouldApplyTopInset() {
    return false;
  }

  /**
   * Parcelable request data passed in the launching Intent. Subject and text feed the mail and SMS
   * targets, calendar adds calendar apps, imageUri is attached as EXTRA_STREAM, and a non-empty
   * linkUrl shows the copy-link action.
   */
  public static class ShareDialogActivityParam extends ApiBase.ApiParcelable {
    public final String subject;
    public final String text;
    public final CalendarData calendar;
    public final String analyticsLabel;
    public final String imageUri;
    public final String linkUrl;

    public ShareDialogActivityParam(String subject, String text, CalendarData calendar, String analyticsLabel, String imageUri) {
      this(subject, text, calendar, analyticsLabel, imageUri, null);
    }

    public ShareDialogActivityParam(String subject, String text, CalendarData calendar, String analyticsLabel, String imageUri, String linkUrl) {
      this.subject = subject;
      this.text = text;
      this.calendar = calendar;
      this.analyticsLabel = analyticsLabel;
      this.imageUri = imageUri;
      this.linkUrl = linkUrl;
    }

    /**
     * The write order here must match the read order in the ParcelReader constructor, with
     * calendar, imageUri and linkUrl as optional values; reordering either side would misread
     * every later field.
     */
    @Override
    public void save(ApiDataWriter writer, int flags) {
      writer.write(subject);
      writer.write(text);
      writer.writeOpt(calendar, flags);
      writer.write(analyticsLabel);
      writer.writeOpt(imageUri);
      writer.writeOpt(linkUrl);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public ShareDialogActivityParam createFromParcel(ParcelReader parcel) {
        return new ShareDialogActivityParam(parcel);
      }

      @Override
      public ShareDialogActivityParam[] newArray(int size) {
        return new ShareDialogActivityParam[size];
      }
    };

    /**
     * Reads fields in exactly the order save writes them.
     */
    public ShareDialogActivityParam(ParcelReader parcel) {
      this.subject = parcel.readString();
      this.text = parcel.readString();
      this.calendar = (CalendarData)parcel.readOptObject(CalendarData.CREATOR);
      this.analyticsLabel = parcel.readString();
      this.imageUri = parcel.readOptString();
      this.linkUrl = parcel.readOptString();
    }
  }

  /**
   * Event details turned into a calendar insert Intent by CalendarIntentFactory; all four fields
   * are written as required values, in the same order the parcel constructor reads them.
   */
  public static class CalendarData extends ApiBase.ApiParcelable {
    public final String title;
    public final String location;
    public final DateTime startTime;
    public final DateTime endTime;

    public CalendarData(String title, String location, DateTime startTime, DateTime endTime) {
      this.title = title;
      this.location = location;
      this.startTime = startTime;
      this.endTime = endTime;
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
      writer.write(title);
      writer.write(location);
      writer.write(startTime);
      writer.write(endTime);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public CalendarData createFromParcel(ParcelReader parcel) {
        return new CalendarData(parcel);
      }

      @Override
      public CalendarData[] newArray(int size) {
        return new CalendarData[size];
      }
    };

    public CalendarData(ParcelReader parcel) {
      this.title = parcel.readString();
      this.location = parcel.readString();
      this.startTime = parcel.readDateTime();
      this.endTime = parcel.readDateTime();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTheme(CommonApplication.getInstance().getThemeResId(true));
    setContentView(R.layout.share_dialog_activity);
    applyNavigationBarInsetToView(findViewById(R.id.root_layout));
    applyTopInsetToSpacer(findViewById(R.id.status_bar_spacer));
    setTitle(this.getResources().getString(R.string.share));
    progressBar = findViewById(R.id.progress_bar);
    itemGrid = (GridView)findViewById(R.id.grid_view);
    LinearLayout copyLinkAction = (LinearLayout)findViewById(R.id.copy_link_action);

    // The extra key is the class's simple name, the same key createIntent uses.
    shareParam = getIntent().getParcelableExtra(ShareDialogActivity.class.getSimpleName());
    adapter = new ShareItemAdapter();

    // The copy-link row is shown and wired only when a non-empty link was passed; otherwise it
    // keeps its layout visibility.
    if (shareParam != null && !TextUtils.isEmpty(shareParam.linkUrl)) {
      copyLinkAction.setVisibility(View.VISIBLE);
      copyLinkAction.setOnClickListener(v -> copyLink(v));
    }

    itemGrid.setAdapter(adapter);
    itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The Item already carries an Intent pinned to one app component, so it can be started
        // directly; the app label is sent as the analytics action detail before the dialog closes.
        Item item = adapter.getItem(position);
        startActivity(item.getIntent());
        CommonApplication.getInstance().getEngineHolder().sendEvent(
            getScreenName(), "Share", item.getName().toString(), shareParam.analyticsLabel, 0L);
        finish();
      }
    });
    // If the task fragment still holds the task, for example after the activity is recreated, no
    // second query is started and the pending result is awaited. Until then, the progress bar is
    // shown in place of the grid.
    if (!getTaskFragment().containsTask("TASK_GET_ITEMS", null)) {
      progressBar.setVisibility(View.VISIBLE);
      itemGrid.setVisibility(View.GONE);
      getTaskFragment().executeTask("TASK_GET_ITEMS", new GetItemsParam(shareParam), null, true, null);
    }
  }

  @Override
  public void onTaskCompleted(String taskKey, TaskResult _result, Bundle taskParam) {
    switch (taskKey) {
      case "TASK_GET_ITEMS": {
        GetItemsResult result = (GetItemsResult)_result;
        // The grid appears only for a valid, non-empty result; an empty list and an error both
        // show the same "no apps" toast and close the dialog.
        if (result.isValidResult()) {
          if (!result.getItems().isEmpty()) {
            progressBar.setVisibility(View.GONE);
            itemGrid.setVisibility(View.VISIBLE);
            items = result.getItems();
            adapter.notifyDataSetChanged();
            return;
          }
          createToastFromResource(ShareDialogActivity.this, R.string.share_no_apps, Toast.LENGTH_LONG).show();
          finish();
          return;
        }
        createToastFromResource(ShareDialogActivity.this, R.string.share_no_apps, Toast.LENGTH_LONG).show();
        finish();
        return;
      }
    }
    // Reached only for task keys this activity never starts.
    throw new NotImplementedException();
  }

  @Keep
  public static class Item implements Comparable<Item> {
    private final Drawable icon;
    private final CharSequence name;
    private final Intent intent;

    public Item(PackageManager manager, ResolveInfo info, Intent intent) {
      this.intent = intent;
      this.name = info.loadLabel(manager);
      this.icon = info.loadIcon(manager);
    }

    public Drawable getIcon() {
      return icon;
    }

    public Intent getIntent() {
      return intent;
    }

    public CharSequence getName() {
      return name;
    }

    /**
     * Ordering is a plain, case-sensitive String comparison of labels, so names starting with an
     * uppercase letter sort before lowercase ones.
     */
    @Override
    public int compareTo(Item another) {
      return name.toString().compareTo(another.name.toString());
    }
  }

  @Keep
  public static class GetItemsParam extends TaskParam {
    private final ShareDialogActivityParam activityParam;

    public GetItemsParam(ShareDialogActivityParam activityParam) {
      this.activityParam = activityParam;
    }

    @Override
    public String getSerialExecutionKey(TaskContext c) {
      return "";
    }

    @Override
    public GetItemsResult createErrorResult(TaskContext c, ITask r, ITaskError err) {
      return new GetItemsResult(this, err, null);
    }

    @Override
    public GetItemsResult createResultUncached(TaskContext c, ITask request) {
      try {
        Context context = c.getContext();
        String smsText = activityParam.text;
        String smsBody = BaseHelper.toSmsBody(smsText);
        // The mail and generic text is the original text, a blank line and the
        // share_def_text_footer string with ^app_name^ replaced by the app name; SMS targets get
        // only the toSmsBody form of the text.
        String mailText = activityParam.text + "\n\n" + context.getString(R.string.share_def_text_footer).replace("^app_name^", context.getString(R.string.app_name));
        String mailSubject = activityParam.subject;
        List<Item> all = new ArrayList<>();
        HashSet<String> allIds = new HashSet<>();
        HashSet<String> allPackages = new HashSet<>();
        boolean registerPackages = true;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, mailText);
        if (activityParam.imageUri != null) {
          sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(activityParam.imageUri));
        }
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(sendIntent, 0);

        if (activityParam.calendar != null) {
          addItems(loadItemsCalendar(context, activityParam.calendar), all, allIds, allPackages, registerPackages);
        }

        addItems(loadItemsSms(context, smsBody, resolveInfos, activityParam.imageUri), all, allIds, allPackages, registerPackages);

        addItems(loadItemsMail(context, mailSubject, mailText, resolveInfos, activityParam.imageUri), all, allIds, allPackages, registerPackages);

        // Passing !registerPackages, which is false, makes addItems skip any generic target whose
        // package was already added.
        addItems(loadItemsShare(context, sendIntent, resolveInfos), all, allIds, allPackages, !registerPackages);

        return new GetItemsResult(this, BaseError.ERR_OK, ImmutableList.o(all));
      } catch (Exception e) {
        return new GetItemsResult(this, BaseError.ERR_UNKNOWN_ERROR, null);
      }
    }

    // Items added with registerPackages record their package; the others are skipped when their package is already recorded
    private static void addItems(List<Item> toAdd, List<Item> to, HashSet<String> allIds, HashSet<String> allPackages, boolean registerPackages) {
      for (Item item : toAdd) {
        // Only Intents pinned to an explicit component can be deduplicated and launched from the
        // grid, so the others are ignored.
        if (item.getIntent().getComponent() ==  null) {
          continue;
        }
        // The component's short string form, package plus class, is the duplicate key. For
        // example, the same activity returned by both the SMS and the generic list is kept only
        // once.
        String id = item.getIntent().getComponent().flattenToShortString();

        if (allIds.contains(id)) {
          continue;
        }
        if (registerPackages || !allPackages.contains(item.getIntent().getComponent().getPackageName())) {
          to.add(item);
          allIds.add(id);
          if (registerPackages) {
            allPackages.add(item.getIntent().getComponent().getPackageName());
          }
        }
      }
    }

    /**
     * One Item per calendar app that can handle the event Intent. Each copy of the Intent is
     * pinned to that app's activity, and the list is sorted by label.
     */
    private static List<Item> loadItemsCalendar(Context context, CalendarData calendar) {
      Intent calendarIntent = CalendarIntentFactory.createEventIntent(context.getResources(), calendar.title, calendar.location, calendar.startTime, calendar.endTime);
      PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(calendarIntent, 0);
      List<Item> items = new ArrayList<>();
      for (ResolveInfo resolveInfo : resolveInfos) {
        if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
          Intent intent = new Intent(calendarIntent);
          intent.setPackage(resolveInfo.activityInfo.packageName);
          intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
          items.add(new Item(packageManager, resolveInfo, intent));
        }
      }
      Collections.sort(items);
      return items;
    }

    private static List<Item> loadItemsMail(Context context, String subject, String text, List<ResolveInfo> resolveInfos, String uri) {
      // The mailto query only finds which packages handle e-mail; the address is never sent, since
      // the Items built below use ACTION_SEND.
      Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","example@example.com",null));
      final List<ResolveInfo> emailInfos = context.getPackageManager().queryIntentActivities(emailIntent, 0);

      HashSet<String> ids = new HashSet<>();
      for (ResolveInfo resolveInfo : emailInfos) {
        if (resolveInfo.activityInfo != null) {
          if (resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.name != null) {
            ids.add(resolveInfo.activityInfo.packageName);
          }
        }
      }

      PackageManager packageManager = context.getPackageManager();

      List<Item> items = new ArrayList<>();
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      // The body is converted with CustomHtml.toSpanned, so mail apps receive the text as a
      // spanned value rather than the raw string.
      sendIntent.putExtra(Intent.EXTRA_TEXT, CustomHtml.toSpanned(context, text));
      if (uri != null) {
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
      }
      // Only ACTION_SEND handlers whose package also answered the mailto query become mail
      // targets. Each one is pinned to its own component.
      for (ResolveInfo resolveInfo : resolveInfos) {
        if (resolveInfo.activityInfo != null) {
          if (resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.name != null) {
            if (ids.contains(resolveInfo.activityInfo.packageName)) {
              ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
              Intent intent = new Intent(sendIntent);
              intent.setComponent(name);
              items.add(new Item(packageManager, resolveInfo, intent));
            }
          }
        }
      }
      Collections.sort(items);
      return items;
    }

    /**
     * Every activity in the shared ACTION_SEND results gets its own copy of the original send
     * Intent, with mail text and any image. addItems later filters out packages already taken.
     */
    private static List<Item> loadItemsShare(Context context, Intent shareIntent, List<ResolveInfo> resolveInfos) {
      PackageManager packageManager = context.getPackageManager();
      List<Item> items = new ArrayList<>();
      for (ResolveInfo resolveInfo : resolveInfos) {
        if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
          Intent intent = new Intent(shareIntent);
          intent.setPackage(resolveInfo.activityInfo.packageName);
          intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
          items.add(new Item(packageManager, resolveInfo, intent));
        }
      }
      Collections.sort(items);
      return items;
    }

    private static List<Item> loadItemsSms(Context context, String text, List<ResolveInfo> resolveInfos, String uri) {
      Intent smsIntent = new Intent(Intent.ACTION_VIEW);
      // The smsto: view query only collects the packages that handle SMS; the Items use a separate
      // ACTION_SEND Intent.
      smsIntent.setData(Uri.parse("smsto:"));
      smsIntent.putExtra("sms_body", text);
      final List<ResolveInfo> smsInfos = context.getPackageManager().queryIntentActivities(smsIntent, 0);
      HashSet<String> smsPackages = new HashSet<>();
      List<Item> items = new ArrayList<>();
      PackageManager packageManager = context.getPackageManager();
      for (ResolveInfo resolveInfo : smsInfos) {
        if (resolveInfo.activityInfo != null) {
          if (resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.name != null) {
            smsPackages.add(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name).getPackageName());
          }
        }
      }

      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType(uri != null ? "image/*" :"text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, text);
      if (uri != null) {
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
      }
      // Candidates come from the shared text/plain ACTION_SEND query and are kept only when their
      // package is in the SMS set.
      for (ResolveInfo resolveInfo : resolveInfos) {
        if (resolveInfo.activityInfo != null) {
          if (resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.name != null) {
            if (smsPackages.contains(resolveInfo.activityInfo.packageName)) {
              ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
              Intent intent = new Intent(sendIntent);
              intent.setComponent(name);
              items.add(new Item(packageManager, resolveInfo, intent));
            }
          }
        }
      }
      Collections.sort(items);
      return items;
    }
  }

  @Keep
  public static class GetItemsResult extends TaskCommon.TaskResult<GetItemsParam> {
    private final ImmutableList items;

    public GetItemsResult(GetItemsParam param, ITaskError err, ImmutableList items) {
      super(param, err);
      this.items = items;
    }

    public ImmutableList getItems() {
      return items;
    }
  }

  /**
   * Inner class so that getCount and getItem read the activity's current items field; it must be
   * notified after that field is replaced.
   */
  public class ShareItemAdapter extends BaseAdapter {

    public int getCount() {
      return items.size();
    }

    public Item getItem(int i) {
      return (Item) items.get(i);
    }

    /**
     * Item ids are not used; every position reports 0.
     */
    public long getItemId(int i) {
      return 0;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
      ItemViewHolder h;
      // Recycled cells reuse the ItemViewHolder stored in their tag, so findViewById runs only
      // when a cell is first inflated.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.share_dialog_item, viewGroup, false);
        h = new ItemViewHolder(convertView);
        convertView.setTag(h);
      } else {
        h = (ItemViewHolder) convertView.getTag();
      }
      Item item = getItem(i);
      h.label.setText(item.getName());
      h.icon.setImageDrawable(item.getIcon());
      return convertView;
    }

    public class ItemViewHolder {
      public final TextView label;
      public final ImageView icon;

      public ItemViewHolder(View root) {
        this.label = (TextView) root.findViewById(R.id.text);
        this.icon = (ImageView) root.findViewById(R.id.icon);
      }
    };
  }

  private void copyLink(View view) {
    DeviceInfo.copyToClipboard(this, shareParam.linkUrl);
    // The "copied" toast is shown only when isAtLeastT is false; the analytics event is sent in
    // both cases, and the dialog then closes.
    if (!SdkVersion.INSTANCE.isAtLeastT()) {
      createToastFromResource(ShareDialogActivity.this, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
    }
    CommonApplication.getInstance().getEngineHolder().sendEvent(getScreenName(), "Share", "CopyLink", shareParam.analyticsLabel, 0L);
    finish();
  }

  /**
   * Stores the parcelable param under the class's simple name, the key onCreate reads back.
   */
  public static Intent createIntent(Context context, ShareDialogActivityParam param) {
    Intent intent = new Intent(context, ShareDialogActivity.class);
    intent.putExtra(ShareDialogActivity.class.getSimpleName(), param);
    return intent;
  }
}

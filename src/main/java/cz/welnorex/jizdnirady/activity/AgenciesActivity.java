/*
 * Shows a check-box list of agencies for the timetable id passed in the intent and returns the
 * user's choice as an Agencies filter. The names are fetched by the "TASK_GET_AGENCIES" task;
 * onTaskCompleted wraps them with a leading "all" row and a trailing "[OTHERS]" marker, then
 * populateAgencies builds one row per entry. Check states come from saved state, else from the
 * previous filter in the params. submitSelection turns the checks into either an include list or,
 * when "[OTHERS]" is checked, an exclude list. The result stays RESULT_CANCELED unless a selection
 * is submitted.
 */
package cz.welnorex.jizdnirady.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.cpp.CppAgencies;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;

import app.util.ActivityResults;

import java.util.ArrayList;

public class AgenciesActivity extends BaseActivity implements TaskCompletionListener {
	/**
	 * Carries the timetable id and the previous filter, which may be null. save must write fields
	 * in the order the ParcelReader constructor reads them.
	 */
	public static class AgenciesActivityParam extends ApiBase.ApiParcelable {

		public static final ParcelCreator CREATOR = new AgenciesParamCreator();

		public final String ttId;
		public final FjParamsDb.Agencies oldAgencies;

		public AgenciesActivityParam(String ttId, FjParamsDb.Agencies oldAgencies) {
			this.ttId = ttId;
			this.oldAgencies = oldAgencies;
		}

		@Override
		public void save(ParcelWriter r, int version) {
			r.write(ttId);
			r.write(oldAgencies, version);
		}

		public AgenciesActivityParam(ParcelReader r) {
			this.ttId = r.readString();
			this.oldAgencies = r.readObject(FjParamsDb.Agencies.CREATOR);
		}
	}

	/**
	 * Holds the filter that submitSelection builds for the caller.
	 */
	public static class AgenciesActivityResult extends ApiBase.ApiParcelable {

		public static final ParcelCreator CREATOR = new AgenciesResultCreator();

		public final FjParamsDb.Agencies agencies;

		public AgenciesActivityResult(FjParamsDb.Agencies agencies) {
			this.agencies = agencies;
		}

		@Override
		public void save(ParcelWriter r, int version) {
			r.write(agencies, version);
		}

		public AgenciesActivityResult(ParcelReader r) {
			this.agencies = r.readObject(FjParamsDb.Agencies.CREATOR);
		}
	}

	/**
	 * The agency list and the check states are parallel by index; scrollPosition is the vertical
	 * scroll offset.
	 */
	public static class SavedState extends ApiBase.ApiParcelable {

		public static final ParcelCreator CREATOR = new SavedStateCreator();

		public final collect.ImmutableList<String> agenciesList;
		public final collect.ImmutableList<Boolean> agenciesCheckState;
		public final int scrollPosition;

		public SavedState(collect.ImmutableList<String> agenciesList, collect.ImmutableList<Boolean> agenciesCheckState, int scrollPosition) {
			this.agenciesList = agenciesList;
			this.agenciesCheckState = agenciesCheckState;
			this.scrollPosition = scrollPosition;
		}

		@Override
		public void save(ParcelWriter r, int version) {
			// The write order must match the reads in the ParcelReader constructor below.
			r.writeOptStrings(agenciesList);
			r.writeBooleans(agenciesCheckState);
			r.write(scrollPosition);
		}

		public SavedState(ParcelReader r) {
			this.agenciesList = (collect.ImmutableList<String>) r.readOptStrings();
			this.agenciesCheckState = (collect.ImmutableList<Boolean>) r.readBooleans();
			this.scrollPosition = r.readInt();
		}
	}

	/**
	 * Set in onCreate, so leaving without submitting reports a cancel.
	 */
	public static final int defaultResult = RESULT_CANCELED;

	public AppState preferences;
	public ScrollView scrollView;
	public ViewGroup itemsContainer;
	/**
	 * Stays null until the task completes or state is restored. Once filled, index 0 is the "all"
	 * label and the last entry is "[OTHERS]".
	 */
	public collect.ImmutableList<String> agencies;
	/**
	 * Each entry belongs to the agency at the same index, which submitSelection relies on.
	 */
	public final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
	public AgenciesActivityParam params;
	/**
	 * Shared by every row, and each row is tagged with its index.
	 */
	public final AgenciesClickListener itemClickListener = new AgenciesClickListener(this, 2);

	@Override
	public final String getScreenName() {
		return "Operators";
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = AppHolder.appState;
		setTheme(preferences.getThemeResId(true));
		setContentView(R.layout.agencies_activity);
		applyTopInsetToSpacer(findViewById(R.id.status_bar_spacer));
		applyInsetsToView(findViewById(R.id.dialog_button_panel));
		setTitle(this.getResources().getString(R.string.agencies_title));

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		itemsContainer = (ViewGroup) findViewById(R.id.root_content);
		final View cancelButton = findViewById(R.id.btn_cancel);
		final View okButton = findViewById(R.id.btn_ok);

		params = getIntent().getParcelableExtra(AgenciesActivity.class.getName());
		if (params == null) {
			finish();
			return;
		}

		cancelButton.setOnClickListener(new AgenciesClickListener(this, 0));
		okButton.setOnClickListener(new AgenciesClickListener(this, 1));

		if (savedInstanceState != null) {
			// The restored list already contains the added rows. Scrolling is posted so it runs
			// after the rows are laid out.
			SavedState s = savedInstanceState.getParcelable(AgenciesActivity.class.getName());
			agencies = s.agenciesList;
			populateAgencies(s.agenciesCheckState);
			scrollView.post(new RestoreScrollRunnable(this, s));
		}

		// The fetch only starts when nothing was restored and the task fragment reports no task
		// under this id. A state saved before loading finished has a null list, so it fetches
		// again.
		if (agencies == null && !getTaskFragment().containsTask("TASK_GET_AGENCIES", null)) {
			getTaskFragment().cancelTask("TASK_GET_AGENCIES", null);

			CppAgencies.CppGetTtAgenciesParam param = new CppAgencies.CppGetTtAgenciesParam(params.ttId);
			getTaskFragment().executeTask("TASK_GET_AGENCIES", param, null, true, null);
		}
		setResult(defaultResult);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// States are collected in row order, so entry i matches agencies.get(i) on restore.
		t5.d<Boolean> checkState = collect.ImmutableList.i();
		for (CheckBox checkBox : checkBoxes) {
			checkState.a(checkBox.isChecked());
		}
		outState.putParcelable(AgenciesActivity.class.getName(), new SavedState(agencies, checkState.f(), scrollView.getScrollY()));
	}

	@Override
	public final void onTaskCompleted(String taskId, TaskResult taskResult, Bundle sharedTaskBundle) {
		// Only the agency task is handled, and any other id throws.
		if (taskId.equals("TASK_GET_AGENCIES")) {
			if (taskResult.isValidResult()) {
				agencies = ((CppAgencies.CppGetTtAgenciesResult) taskResult).getAgencies();
				// Fetched [A, B] becomes ["all" label, A, B, "[OTHERS]"], four rows.
				// populateAgencies(null) then derives the checks from the old filter.
				t5.d<String> agenciesBuilder = collect.ImmutableList.i();
				agenciesBuilder.a(getResources().getString(R.string.agencies_all));
				agenciesBuilder.e(agencies);
				agenciesBuilder.a("[OTHERS]");
				agencies = agenciesBuilder.f();
				populateAgencies(null);
			} else {
				getDialogs().showErrorForResult(preferences, taskResult, true, CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
			}
		} else {
			throw new Exceptions.NotImplementedException();
		}
	}

	/**
	 * Rebuilds every row from agencies. When checkStatus is given, it overrides the prior filter
	 * for every row.
	 */
	public final void populateAgencies(collect.ImmutableList<Boolean> checkStatus) {
		// Both are cleared together so row indices stay aligned with agencies.
		itemsContainer.removeAllViews();
		checkBoxes.clear();
		if (agencies != null) {
			LayoutInflater inflater = this.getLayoutInflater();
			for (int i = 0; i < agencies.size(); i++) {
				String agency = agencies.get(i);
				View v = inflater.inflate(R.layout.agencies_item, itemsContainer, false);
				TextView textView = (TextView) v.findViewById(R.id.text);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
				v.setTag(i);
				v.setOnClickListener(itemClickListener);
				textView.setText(agency.equals("[OTHERS]") ? this.getResources().getString(R.string.agencies_others) : agency);
				// Saved states win. Without them, the old filter decides, and with neither the
				// check boxes keep their layout default.
				if (checkStatus != null) {
					checkBox.setChecked(checkStatus.get(i));
				} else if (params.oldAgencies != null) {
					// For a non-empty old filter, the "all" row starts unchecked. When checked is
					// true the names are an include list; otherwise they are an exclude list. For
					// example, old {A} with checked false leaves A unchecked and B and "[OTHERS]"
					// checked. An empty name list checks every row.
					if (params.oldAgencies.names.size() > 0) {
						if (i == 0) {
							checkBox.setChecked(false);
						} else {
							boolean checkState = false;
							if (checkStatus != null) {
								checkState = checkStatus.get(i);
							} else {
								if (params.oldAgencies.checked) {
									checkState = params.oldAgencies.names.contains(agency);
								} else {
									checkState = !params.oldAgencies.names.contains(agency);
								}
							}
							checkBox.setChecked(checkState);
						}
					} else {
						checkBox.setChecked(true);
					}
				}
				// Every row after the "all" row is indented.
				if (i != 0) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
					params.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.margin_hor_large);
				}
				itemsContainer.addView(v);
				checkBoxes.add(checkBox);
			}
		}
	}

	/**
	 * The loop starts at 1, so the "all" row's own state never enters the result. With rows [all,
	 * A, B, "[OTHERS]"] and B and "[OTHERS]" checked, the result is Agencies([A], false), meaning
	 * everything except A. With only A checked, it is Agencies([A], true). With nothing checked, a
	 * message is shown and the activity stays open.
	 */
	public static void submitSelection(AgenciesActivity activity) {
		if (activity.agencies != null && !activity.agencies.isEmpty()) {
			final t5.d<String> selectedAgencies = collect.ImmutableList.i();
			final t5.d<String> unselectedAgencies = collect.ImmutableList.i();
			boolean atLeastOneChecked = false;
			for (int i = 1; i < activity.agencies.size(); i++) {
				final String current = activity.agencies.get(i);
				if (activity.checkBoxes.get(i).isChecked()) {
					selectedAgencies.a(current);
					atLeastOneChecked = true;
				} else {
					unselectedAgencies.a(current);
				}
			}
			if (atLeastOneChecked) {
				activity.preferences.tracker.trackEvent("Operators", "Operators", "OnTap:Action", "SetCarriers");
				collect.ImmutableList<String> selected = selectedAgencies.f();
				collect.ImmutableList<String> unselected = unselectedAgencies.f();
				if (selected.contains("[OTHERS]")) {
					ActivityResults.finishWithParcelable(activity, RESULT_OK, new AgenciesActivityResult(new FjParamsDb.Agencies(unselected, false)));
				} else {
					ActivityResults.finishWithParcelable(activity, RESULT_OK, new AgenciesActivityResult(new FjParamsDb.Agencies(selected, true)));
				}
				activity.finish();
			} else {
				activity.getDialogs().showMessage(activity.getString(R.string.agencies_must_check_at_least_one), CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
			}
		} else {
			// An empty or missing list finishes with the cancel result.
			activity.setResult(defaultResult);
			activity.finish();
		}

	}
}

/*
 * Lists the connections found by a journey search and loads earlier or later pages of them on
 * request. onCreate reads the arguments from newInstance and takes the result from saved state if
 * there is one, else from the search's FjParam. onViewCreated gets the TaskFragment from the
 * activity and fills the list. The earlier and later buttons call loadPage, which runs a task.
 * onTaskCompleted merges the returned page into result and redraws. result goes into the instance
 * state, so pages loaded after the search survive recreation. Tapping a row opens
 * FjDetailFragment.
 */
package cz.welnorex.jizdnirady.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.JourneyMapActivity;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskFragmentProvider;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import fragments.BaseFragment;
import parcel.ParcelReader;
import tb.DateRange;
import core.AppHolder;
import util.TagUtils;

/**
 * The connections found by a journey search (the result stored in its FjParam), with earlier and
 * later connections loaded on request. A tapped connection opens FjDetailFragment.
 */
public class FjResultFragment extends BaseFragment implements TaskCallback {
    public static final String TAG = FjResultFragment.class.getName();

    private static final String ARG_PARAM = "param";
    private static final String ARG_FROM_HISTORY = "fromHistory";
    private static final String ARG_BACK_TICKET = "isBackTicket";
    private static final String ARG_TICKET = "ticket";
    private static final String STATE_RESULT = "result";
    /**
     * The two task ids also carry the paging direction: onTaskCompleted tells prepend from append
     * by which one finished.
     */
    private static final String TASK_PAGE_PREV = "TASK_GET_CONNECTIONS_PREV";
    private static final String TASK_PAGE_NEXT = "TASK_GET_CONNECTIONS_NEXT";

    /** The search whose connections are listed. */
    public static class FjResultActivityParam extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator<FjResultActivityParam> CREATOR = new ApiParcelCreator<FjResultActivityParam>() {
            @Override
            public FjResultActivityParam readFrom(ParcelReader reader) {
                return new FjResultActivityParam(reader);
            }

            @Override
            public FjResultActivityParam[] newArray(int size) {
                return new FjResultActivityParam[size];
            }
        };

        public final FjParamsDb.FjParam fjParam;

        public FjResultActivityParam(FjParamsDb.FjParam fjParam) {
            this.fjParam = fjParam;
        }

        public FjResultActivityParam(ParcelReader reader) {
            // Reads the one field save writes, with the same FjParam creator, so the two must
            // change together.
            this.fjParam = reader.readObject(FjParamsDb.FjParam.CREATOR);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(fjParam, flags);
        }
    }

    public FjResultActivityParam param;
    public boolean fromHistory;
    public boolean isBackTicket;
    public CommonDb.Ticket ticket;
    /** The search result with every connection loaded so far. */
    public CrwsConnections.CrwsSearchConnectionsResult result;
    /** Shown side by side with the detail (never on a phone layout). */
    public boolean isTwoPaneOn;
    /**
     * Receives row actions. The fragment itself is passed to it.
     */
    public final ResultTripCallbacks callbacks = new ResultTripCallbacks(this);
    /**
     * Built in onViewCreated and handed only to newly created rows, so rows share it rather than
     * each building their own.
     */
    public FjResultJourney.FjResultJourneyViewCache viewCache;
    public TaskFragment taskFragment;
    /**
     * Tag that ties tasks to this fragment instance when they are run through the shared
     * TaskFragment.
     */
    public String taskOwnerId;
    public ListView listView;
    public View earlierButton;
    public View laterButton;
    /**
     * Has no data of its own. Each call reads the current result through getListInfo, so replacing
     * result and notifying is enough to redraw.
     */
    public final ConnectionsAdapter adapter = new ConnectionsAdapter();

    /**
     * The only way the arguments are set. onCreate reads them without a null check, so the
     * fragment has to be made here.
     */
    public static FjResultFragment newInstance(FjResultActivityParam param, boolean fromHistory, boolean isBackTicket, CommonDb.Ticket ticket) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM, param);
        args.putBoolean(ARG_FROM_HISTORY, fromHistory);
        args.putBoolean(ARG_BACK_TICKET, isBackTicket);
        args.putParcelable(ARG_TICKET, ticket);
        final FjResultFragment fragment = new FjResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = getArguments().getParcelable(ARG_PARAM);
        fromHistory = getArguments().getBoolean(ARG_FROM_HISTORY);
        isBackTicket = getArguments().getBoolean(ARG_BACK_TICKET);
        ticket = getArguments().getParcelable(ARG_TICKET);
        // Saved state comes first, because a recreated fragment would otherwise drop the pages
        // merged in since the search and show only the original FjParam result.
        result = savedInstanceState != null ? savedInstanceState.getParcelable(STATE_RESULT) : param.fjParam.result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fj_result_fragment, container, false);
        final FjParamsDb.FjParam fjParam = param.fjParam;
        // A "my location" end ("#loc:" name) reads as the my-location text, as the departures header and history show it.
        final String from = fjParam.from.getItem().getName(), to = fjParam.to.getItem().getName(), myLocation = getString(R.string.fj_param_my_location);
        ((TextView) v.findViewById(R.id.txt_result_from)).setText(from.startsWith("#loc:") ? myLocation : CrwsPlaces.CrwsObjectName.getNameWithoutRegion(from));
        ((TextView) v.findViewById(R.id.txt_result_to)).setText(to.startsWith("#loc:") ? myLocation : CrwsPlaces.CrwsObjectName.getNameWithoutRegion(to));
        listView = v.findViewById(R.id.list_connections);
        earlierButton = v.findViewById(R.id.btn_earlier);
        laterButton = v.findViewById(R.id.btn_later);
        // Both buttons share loadPage, and the flag selects the direction.
        earlierButton.setOnClickListener(b -> loadPage(true));
        laterButton.setOnClickListener(b -> loadPage(false));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(adapter.getItem(position)));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        taskOwnerId = TagUtils.createTag(this);
        // The hosting activity has to implement TaskFragmentProvider, or this cast fails.
        taskFragment = ((TaskFragmentProvider) getActivity()).getTaskFragment();
        viewCache = new FjResultJourney.FjResultJourneyViewCache(AppHolder.instance, getActivity());
        // Must run after onCreateView, because updateList uses the buttons found there.
        updateList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RESULT, result);
    }

    @Override
    public int getTitleRes() {
        return isBackTicket ? R.string.title_journeys_for_back_ticket : R.string.fj_result_title;
    }

    @Override
    public String getScreenName() {
        return isBackTicket ? "ReturnConnectionsResult" : "ConnectionsResult";
    }

    @Override
    public boolean isBackTicketMode() {
        return isBackTicket;
    }

    public final CrwsConnections.CrwsConnectionListInfo getListInfo() {
        // Null when there is no result. Every caller either checks for null or relies on a
        // non-empty list.
        return result == null ? null : result.getInfo().getConnInfo();
    }

    public final void updateList() {
        final CrwsConnections.CrwsConnectionListInfo listInfo = getListInfo();
        // A button shows only when the server allows paging that way and the list has rows. For
        // example, allowPrev true with zero connections still hides the earlier button, because
        // loadPage would have nothing to anchor on.
        earlierButton.setVisibility(listInfo != null && listInfo.getAllowPrev() && !listInfo.getConnections().isEmpty() ? View.VISIBLE : View.GONE);
        laterButton.setVisibility(listInfo != null && listInfo.getAllowNext() && !listInfo.getConnections().isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** Asks for the connections before the first one or after the last one listed. */
    public final void loadPage(boolean earlier) {
        final CrwsConnections.CrwsConnectionListInfo listInfo = getListInfo();
        // Paging needs an existing connection as its anchor, so an empty or missing list does
        // nothing.
        if (listInfo == null || listInfo.getConnections().isEmpty()) {
            return;
        }
        final ImmutableList<CrwsConnections.CrwsConnectionInfo> connections = listInfo.getConnections();
        // With 5 connections, earlier anchors on index 0 and later on index 4, so each request
        // continues from the edge of what is shown.
        final CrwsConnections.CrwsConnectionInfo anchor = earlier ? connections.get(0) : connections.get(connections.size() - 1);
        final CrwsConnections.CrwsGetConnectionsPageParam pageParam = new CrwsConnections.CrwsGetConnectionsPageParam(
                param.fjParam.combId, result.getInfo().getHandle(), anchor.getId(),
                earlier ? CrwsConnections.CrwsGetConnectionsPageParam.MODE_SEARCH_PREV : CrwsConnections.CrwsGetConnectionsPageParam.MODE_SEARCH_NEXT,
                0, canShowIdsLine());
        // Runs the page request under this fragment's owner tag. The task id records the direction
        // for onTaskCompleted.
        taskFragment.executeTask(earlier ? TASK_PAGE_PREV : TASK_PAGE_NEXT, pageParam, null, false, taskOwnerId);
    }

    @Override
    public void onTaskCompleted(String taskId, TaskResult taskResult, Bundle bundle) {
        // Other tasks on the shared TaskFragment can reach this callback and are ignored.
        if (!TASK_PAGE_PREV.equals(taskId) && !TASK_PAGE_NEXT.equals(taskId)) {
            return;
        }
        if (!taskResult.isValidResult()) {
            // A failed page shows the error and leaves result and the list unchanged.
            showErrorMessage(taskResult.getError().getMsg(CommonApplication.getInstance()), 0);
            return;
        }
        final CrwsConnections.CrwsConnectionListInfo page = ((CrwsConnections.CrwsGetConnectionsPageResult) taskResult).getInfo();
        // The new page is merged into the current list, placed in front when the earlier task
        // finished and after the current rows otherwise.
        final CrwsConnections.CrwsConnectionListInfo merged = getListInfo().getConnectionListInfoWithNewConnections(page, TASK_PAGE_PREV.equals(taskId));
        // result is replaced with a copy carrying the merged list, not changed in place, and
        // updateList then redraws from it.
        result = result.cloneWtSearchInfo(result.getInfo().cloneWtListInfo(merged));
        updateList();
    }

    /**
     * Opens the connection's detail, which loads it with its price by the search's handle; the
     * detail comes back here with MainActivity.popToFjResult.
     */
    public final void openDetail(CrwsConnections.CrwsConnectionInfo connection) {
        // Only MainActivity can show the detail here. A null connection or another host does
        // nothing.
        if (connection == null || !(getActivity() instanceof MainActivity)) {
            return;
        }
        final FjParamsDb.FjParam fjParam = param.fjParam;
        final CrwsConnections.CrwsConnectionListInfo listInfo = getListInfo();
        // The connection's index and the paging flags go with the whole list, so the detail's map
        // gets its place among the connections listed.
        final FjDetailFragment.FjDetailActivityParam detailParam = new FjDetailFragment.FjDetailActivityParam(
                new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(fjParam.combId, result.getInfo().getHandle(), connection.getId(),
                        fjParam.arrival, false, null, canShowIdsLine()),
                new JourneyMapActivity.JourneyMapConnIdsList(listInfo.getConnections(), listInfo.getConnections().indexOf(connection),
                        listInfo.getAllowPrev(), listInfo.getAllowNext()),
                fjParam, connection.getAuxDesc(), fjParam.arrival, fjParam.searchTime);
        ((MainActivity) getActivity()).showFragment(FjDetailFragment.newInstanceForTicket(isBackTicket, ticket, null, fjParam.arrival, detailParam));
    }

    /** As the search asked: the IDS line is wanted when the timetable's flag 0x100 is set. */
    public final boolean canShowIdsLine() {
        // With no current data file or no timetable info for the combId, the IDS line is not asked
        // for.
        final CppDataFileClasses.CppDataFile dataFile = CommonApplication.getInstance().getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(param.fjParam.combId);
        // For example, flags 0x104 give true and 0x004 give false.
        return ttInfo != null && (ttInfo.getFlags() & 0x100) != 0;
    }

    /** The listed connections as FjResultJourney rows. */
    public class ConnectionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            final CrwsConnections.CrwsConnectionListInfo listInfo = getListInfo();
            // Zero when there is no result, so the list is empty until one exists.
            return listInfo == null ? 0 : listInfo.getConnections().size();
        }

        @Override
        public CrwsConnections.CrwsConnectionInfo getItem(int position) {
            // Reached only for positions below getCount, so the list info exists whenever this
            // runs.
            return getListInfo().getConnections().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the connections' own ids.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FjResultJourney row;
            // A recycled row is reused and only has its data reset. Its view cache was set when it
            // was created.
            if (convertView instanceof FjResultJourney) {
                row = (FjResultJourney) convertView;
            } else {
                row = new FjResultJourney(parent.getContext());
                row.setViewCache(viewCache);
            }
            final FjParamsDb.FjParam fjParam = param.fjParam;
            // Each row gets a date range that starts and ends at the search time, with the
            // search's from and to names.
            row.setJourney(getItem(position), new DateRange(fjParam.searchTime, fjParam.searchTime), false, callbacks,
                    fjParam.from.getItem().getName(), fjParam.to.getItem().getName());
            return row;
        }
    }
}

/*
 * Shows committee members from a local database as a list that is filtered live by the search box
 * and reloaded when a "syncBroadcast" arrives. onCreateView builds the views through initViews,
 * which loads members only if the database already holds some. members keeps the full set, while
 * filteredMembers is the list the adapter draws, so every change rebuilds filteredMembers and then
 * notifies the adapter. A swipe starts a background sync task when the network is up. The
 * broadcast receiver is registered in onResume and removed in onPause, and the search listener is
 * attached only once the options menu is created, which setHasOptionsMenu enables.
 */
package com.rallelin.sangam2017.Community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.sangam2017.AsyncTask.GetLastSyncTask;
import com.rallelin.sangam2017.ConferenceApplication;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.OnRecyclerClick;
import com.rallelin.sangam2017.db.CommitteeDbAdapter;
import com.rallelin.sangam2017.db.CommonTables;
import com.rallelin.sangam2017.model.MemberListItem;
import com.rallelin.sangam2017.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Locale;

public class CommitteeFragment extends Fragment {

    /**
     * members is the unfiltered copy read from the database; filteredMembers is the same instance
     * handed to the adapter, so it must be cleared and refilled in place rather than reassigned.
     */
    private ArrayList<MemberListItem> members, filteredMembers;
    private RecyclerView recyclerView;
    private CommiitteelistAdapter adapter;
    private CommonTables commonTables;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    private BroadcastReceiver receiver;
    private Tracker tracker;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so a sync broadcast is only handled while the
        // fragment is resumed.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("syncBroadcast");
        // Priority only affects ordering when the broadcast is sent as an ordered broadcast.
        intentFilter.setPriority(1000);
        // A fresh receiver is created on each resume, since the previous one was unregistered in
        // onPause.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkAndLoadMembers();
            }
        };
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The search item must exist in the menu inflated by the host; this screen makes it
        // visible.
        final MenuItem item = menu.findItem(R.id.itemSearch);
        item.setVisible(true);

        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filtered list is rebuilt from the full list on every text change, so
                // deleting characters widens the result again.
                filteredMembers.clear();
                if (newText == null) {
                    filteredMembers.addAll(members);
                } else {
                    // Matching is a case-insensitive substring test on name, designation, email
                    // and place of work; for example "dr" matches a designation "Director".
                    String filterString = newText.toLowerCase(Locale.getDefault());
                    for (MemberListItem itemInList : members) {
                        // The fields are tested left to right with ||, so a null field reached
                        // before any match throws, and that member is logged and left out of the
                        // result.
                        try {
                            if (itemInList.getName().toLowerCase(Locale.getDefault()).contains(filterString) ||
                                    itemInList.getDesignation().toLowerCase(Locale.getDefault()).contains(filterString) ||
                                    itemInList.getEmail().toLowerCase(Locale.getDefault()).contains(filterString) ||
                                    itemInList.getPlaceOfWork().toLowerCase(Locale.getDefault()).contains(filterString))

                                filteredMembers.add(itemInList);
                        } catch (NullPointerException nexp) {
                            Log.e("Adapter Filter", nexp.toString());
                        }
                    }

                }
                // An empty result hides the RecyclerView instead of showing an empty list.
                if (filteredMembers.size() == 0) {
                    setListHidden(true);
                } else {
                    setListHidden(false);
                }
                adapter.notifyDataSetChanged();
                return true;
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Inflating through a clone of the inflater wrapped in PollsTheme makes the layout resolve
        // that theme's attributes.
        ContextThemeWrapper contextThemeWrapper =
                new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        final LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = localInflater.inflate(R.layout.community_fragment, container, false);

        // The cast requires the hosting activity's Application to be ConferenceApplication.
        ConferenceApplication application = (ConferenceApplication) getActivity().getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Committee Screen");

        initViews(view);

        return view;

    }

    private void initViews(View view) {
        // Both lists must exist before the adapter is built, because the adapter receives the
        // filteredMembers reference.
        filteredMembers = new ArrayList<>();
        members = new ArrayList<>();

        commonTables = new CommonTables(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.recylerCommunity);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .build());

        adapter = new CommiitteelistAdapter(getActivity(), filteredMembers, new OnRecyclerClick() {
            @Override
            public void onItemClick(int position, int type) {
            }
        });

        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.item_swipe_container_list);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off as soon as the task is queued, not when the sync
                // finishes.
                swipeRefreshLayout.setRefreshing(true);
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    GetLastSyncTask getLastSyncTask = new GetLastSyncTask(getActivity(), true);
                    // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks rather
                    // than on the default serial executor.
                    getLastSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // Offline, list visibility is recomputed from the members currently shown.
                    setListHidden(filteredMembers.isEmpty());
                    AppConstant.showNoInternetMessage(getActivity());
                }
            }
        });

        checkAndLoadMembers();
    }

    /**
     * Counting first means an empty table leaves the current list and its visibility as they were.
     */
    private void checkAndLoadMembers() {
        CommitteeDbAdapter da = new CommitteeDbAdapter(getActivity());
        try {
            da.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception from open is only printed, and the count is still read afterwards.
        int membersCount = da.countMembers();
        da.close();
        if (membersCount > 0) {
            loadMembersFromDb();
        }
    }

    public void setListHidden(boolean hidden) {
        if (hidden) {
            recyclerView.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads both lists from the database and shows or hides the list based on the result.
     */
    private void loadMembersFromDb() {


        CommitteeDbAdapter da = new CommitteeDbAdapter(getActivity());

        try {
            da.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        members.clear();
        filteredMembers.clear();
        // Each list is filled from its own query call, and both calls use the same tag.
        filteredMembers.addAll(da.getMembersByTag(""));
        members.addAll(da.getMembersByTag(""));

        if (filteredMembers.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();

        } else {
            recyclerView.setVisibility(View.GONE);
        }
        da.close();
    }


    private void hideList() {
        recyclerView.setVisibility(View.GONE);

    }
}

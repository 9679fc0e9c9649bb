/*
 * Builds the agenda from EventsDbAdapter rows into three parallel lists (rows, eventIds, depths),
 * which all share the same index as the adapter position. The row list is handed once to an
 * anonymous TextRowAdapter subclass that indents each row by its depth. loadEvents refills all
 * three lists in place and notifies the adapter; it runs on creation and again whenever a
 * "syncBroadcast" arrives between onResume and onPause. The nesting order comes from addEvent, a
 * depth-first walk over the parents map.
 */
package com.rallelin.sangam2017.Events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.AppPreferences;
import com.rallelin.sangam2017.db.EventsDbAdapter;
import com.rallelin.sangam2017.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The agenda: stored events by date and time (arguments isSpecialAvailable, and eventId to scroll
 * to). In the parent-child view each event is followed by its child events, indented.
 */
public class EventsFragment extends Fragment {
    private RecyclerView recyclerView;
    private View emptyText;
    private LinearLayoutManager layoutManager;
    /**
     * Passed to the adapter by reference, so loadEvents must clear and refill this same list
     * rather than replace it.
     */
    private final ArrayList<String[]> rows = new ArrayList<>();
    private final ArrayList<String> eventIds = new ArrayList<>();
    private final ArrayList<Integer> depths = new ArrayList<>();
    /**
     * Linked, so iteration keeps the cursor's order: event id to {title, "day, start - end",
     * hall}.
     */
    private final LinkedHashMap<String, String[]> events = new LinkedHashMap<>();
    /**
     * Event id to its parentId column, which may name an event that was not loaded.
     */
    private final HashMap<String, String> parents = new HashMap<>();
    private boolean nested;
    private BroadcastReceiver receiver;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.events_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerList);
        emptyText = view.findViewById(R.id.txtEmpty);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        // 24dp per nesting level, converted to pixels for setPadding.
        final int indent = AppConstant.dpToPx(24, getActivity());
        recyclerView.setAdapter(new TextRowAdapter(rows, null) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                View row = holder.itemView;
                // The row's padding is even on all sides, so the top one is the unindented left.
                row.setPadding(row.getPaddingTop() + depths.get(position) * indent, row.getPaddingTop(),
                        row.getPaddingRight(), row.getPaddingBottom());
            }
        });
        // Must come before the scroll below, which looks up the position in eventIds.
        loadEvents();
        // With no arguments, no eventId, or an id not loaded, indexOf gives -1 and the list stays
        // at the top.
        int position = eventIds.indexOf(getArguments() == null ? null : getArguments().getString("eventId"));
        if (position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sync that finishes while the agenda is open brings its changes in.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadEvents();
            }
        };
        getActivity().registerReceiver(receiver, new IntentFilter("syncBroadcast"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the exact instance that onResume registered.
        getActivity().unregisterReceiver(receiver);
    }

    private void loadEvents() {
        boolean special = getArguments() != null && getArguments().getBoolean("isSpecialAvailable");
        // Read on every load, so a change of view type takes effect the next time the list is
        // reloaded.
        nested = AppPreferences.getEventViewType(getActivity()) == AppPreferences.VIEW_PARENT_CHILD;
        events.clear();
        parents.clear();
        EventsDbAdapter adapter = new EventsDbAdapter(getActivity());
        try {
            adapter.open();
            SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            Cursor cursor = adapter.getEvents(special);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("eventId"));
                // The sync stores the hall with "_" for spaces.
                String hall = cursor.getString(cursor.getColumnIndex("hall"));
                // Dates and times are stored as epoch millis; a hall stored as "Main_Hall" shows
                // as "Main Hall".
                events.put(id, new String[]{cursor.getString(cursor.getColumnIndex("title")),
                        day.format(new Date(cursor.getLong(cursor.getColumnIndex("date")))) + ", "
                                + time.format(new Date(cursor.getLong(cursor.getColumnIndex("startTime")))) + " - "
                                + time.format(new Date(cursor.getLong(cursor.getColumnIndex("endTime")))),
                        hall == null ? "" : hall.replace('_', ' ')});
                parents.put(id, cursor.getString(cursor.getColumnIndex("parentId")));
            }
            cursor.close();
            adapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        rows.clear();
        eventIds.clear();
        depths.clear();
        // Events whose parent is listed come under it; any left over (a parent loop) at the end.
        for (String id : events.keySet()) {
            // In flat mode every event is added here at depth 0 in cursor order; in nested mode
            // only events whose parent was not loaded start a tree.
            if (!(nested && events.containsKey(parents.get(id)))) {
                addEvent(id, 0);
            }
        }
        // Catches events never reached from a root: with A parented by B and B by A, neither
        // passes the first loop, so A is added here at depth 0, its child B follows at depth 1,
        // and B is then skipped.
        for (String id : events.keySet()) {
            if (!eventIds.contains(id)) {
                addEvent(id, 0);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the event, then in nested mode each child in cursor order, recursively; with A over B
     * over C this gives depths 0, 1, 2.
     */
    private void addEvent(String id, int depth) {
        eventIds.add(id);
        rows.add(events.get(id));
        depths.add(depth);
        if (nested) {
            for (String child : events.keySet()) {
                // The contains check keeps an event from being listed twice and stops the
                // recursion from looping on a parent cycle.
                if (id.equals(parents.get(child)) && !eventIds.contains(child)) {
                    addEvent(child, depth + 1);
                }
            }
        }
    }
}

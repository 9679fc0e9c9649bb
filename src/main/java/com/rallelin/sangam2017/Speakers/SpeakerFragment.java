/*
 * Builds one page of the speakers pager as a RecyclerView created in code. It reads the speaker
 * JSON strings stored in the table chosen by the isNative argument and hands them to
 * SpeakerAdapter with the speaker_row layout.
 */
package com.rallelin.sangam2017.Speakers;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.db.CommonTables;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Speakers of one kind (argument isNative: 0 national, 1 international) as stored by the sync.
 */
public class SpeakerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The themed context gives the list PollsTheme even though it is not inflated from a
        // layout.
        RecyclerView recyclerView = new RecyclerView(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<String> speakers = new ArrayList<>();
        CommonTables commonTables = new CommonTables(getActivity());
        try {
            commonTables.open();
            // isNative is the pager position set by SpeakerTabFrag and selects the table, 0 or 1.
            Cursor cursor = commonTables.getTable(getArguments().getInt("isNative"));
            // column 2 holds the speaker JSON
            while (cursor.moveToNext()) {
                speakers.add(cursor.getString(2));
            }
            cursor.close();
            commonTables.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If the database read throws, the adapter gets whatever was read before the failure,
        // possibly an empty list.
        recyclerView.setAdapter(new SpeakerAdapter(speakers, getActivity(), R.layout.speaker_row));
        return recyclerView;
    }
}

/*
 * Reads every row from MembersDbAdapter.getMembers into maps keyed "name", "email" and "city" and
 * shows them through a SimpleAdapter on a ListView created in code. When the query fails, the list
 * is simply empty.
 */
package com.rallelin.sangam2017.MembersArea;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.db.MembersDbAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * "Delegate Directory": every stored delegate with email and city.
 */
public class MembersAreaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated, with the themed context so list rows take
        // PollsTheme.
        ListView listView = new ListView(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        ArrayList<HashMap<String, String>> delegates = new ArrayList<>();
        MembersDbAdapter membersDbAdapter = new MembersDbAdapter(getActivity());
        try {
            membersDbAdapter.open();
            Cursor cursor = membersDbAdapter.getMembers();
            // columns in table order: name 0, email 2, city 7
            while (cursor.moveToNext()) {
                // These keys must match the from array given to SimpleAdapter below.
                HashMap<String, String> delegate = new HashMap<>();
                delegate.put("name", cursor.getString(0));
                delegate.put("email", cursor.getString(2));
                delegate.put("city", cursor.getString(7));
                delegates.add(delegate);
            }
            cursor.close();
            membersDbAdapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The from and to arrays are matched by index: name to txtName, email to txtMemberEmail,
        // city to txtAddress.
        listView.setAdapter(new SimpleAdapter(getActivity(), delegates, R.layout.delegate_row,
                new String[]{"name", "email", "city"}, new int[]{R.id.txtName, R.id.txtMemberEmail, R.id.txtAddress}));
        return listView;
    }
}

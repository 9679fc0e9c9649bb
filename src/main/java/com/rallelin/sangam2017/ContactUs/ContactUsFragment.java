/*
 * Fills a themed scrolling list with one line per stored conference field, through
 * VenueFragment.addText. Two parallel arrays drive this: a label prefix and a UserDataPreferences
 * key share each index. The start and end dates are turned into readable dates on the way through.
 */
package com.rallelin.sangam2017.ContactUs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallelin.sangam2017.Location.VenueFragment;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.UserDataPreferences;

import java.text.DateFormat;
import java.util.Date;

/**
 * "About Us": the conference details stored by the last sync.
 */
public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloned inflater applies PollsTheme to the inflated layout and to the views that
        // addText later adds to it.
        View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme))
                .inflate(R.layout.scroll_list, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.linLayList);
        // Index i of labels goes with index i of keys; the title, subtitle and address have no
        // prefix, so a CELL value of "123" shows as "Mobile: 123".
        String[] labels = {"", "", "From: ", "To: ", "", "Mobile: ", "Phone: ", "Email: ", "Website: "};
        String[] keys = {UserDataPreferences.TITLE, UserDataPreferences.SUB_TITLE, UserDataPreferences.START_DATE,
                UserDataPreferences.END_DATE, UserDataPreferences.ADDRESS, UserDataPreferences.CELL,
                UserDataPreferences.PHONE, UserDataPreferences.EMAIL, UserDataPreferences.LINK};
        for (int i = 0; i < keys.length; i++) {
            String value = UserDataPreferences.getConferenceDetail(getActivity(), keys[i]);
            // Indices 2 and 3 are START_DATE and END_DATE, the only values converted to dates.
            if (i == 2 || i == 3) {
                try {
                    // dates come as epoch millis
                    value = DateFormat.getDateInstance().format(new Date(Long.parseLong(value)));
                } catch (NumberFormatException e) {
                    // not millis: shown as stored
                }
            }
            // An empty value is passed as "", not as its label alone, so addText drops the line
            // entirely; only index 0, the title, is a heading.
            VenueFragment.addText(list, value.isEmpty() ? "" : labels[i] + value, i == 0);
        }
        return view;
    }
}

/*
 * Adds the venue title and address, then walks the stored locations JSON, adding a name, an
 * address and a full-width image for each layout path. The text lines go through addText, which
 * ContactUsFragment also uses for its own list. Images load through the shared ImageLoader from
 * paths appended to the fixed server base.
 */
package com.rallelin.sangam2017.Location;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.JSONData;
import com.rallelin.sangam2017.Util.UserDataPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conference venue, then each stored location with its layout images.
 */
public class VenueFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme))
                .inflate(R.layout.scroll_list, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.linLayList);
        addText(list, UserDataPreferences.getConferenceDetail(getActivity(), UserDataPreferences.TITLE), true);
        addText(list, UserDataPreferences.getConferenceDetail(getActivity(), UserDataPreferences.ADDRESS), false);
        // With nothing stored, only the venue lines above are shown.
        String locations = UserDataPreferences.getLocations(getActivity());
        if (locations != null) {
            // One set of options for all layout images: cached in memory and on disk, with no
            // placeholder.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            try {
                // A JSONException stops the walk at that point; views already added stay on
                // screen.
                JSONArray locationArray = new JSONArray(locations);
                for (int i = 0; i < locationArray.length(); i++) {
                    JSONObject location = locationArray.getJSONObject(i);
                    addText(list, JSONData.getString(location, "name"), true);
                    addText(list, JSONData.getString(location, "address"), false);
                    JSONArray layouts = JSONData.getArray(location, "layouts");
                    for (int j = 0; j < layouts.length(); j++) {
                        ImageView image = new ImageView(list.getContext());
                        // Lets the view resize to keep the image's aspect ratio.
                        image.setAdjustViewBounds(true);
                        // The view is added before loading so the loader fills a view that is
                        // already in the list.
                        list.addView(image);
                        ImageLoader.getInstance().displayImage("http://api.conference.example:1344" + layouts.getString(j), image, options);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /** Adds a line of text (links made clickable) unless it is empty; headings are bold and larger. */
    public static void addText(LinearLayout list, String text, boolean heading) {
        // TextUtils.isEmpty treats null and "" alike, so callers can pass stored values unchecked.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(list.getContext());
            // Linkify.ALL makes web addresses, emails, phone numbers and map addresses clickable.
            textView.setAutoLinkMask(Linkify.ALL);
            textView.setText(text);
            if (heading) {
                // Size in sp; the 24 of top padding is raw pixels.
                textView.setTextSize(18);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setPadding(0, 24, 0, 0);
            }
            list.addView(textView);
        }
    }
}

/*
 * Hosts two speaker lists in a ViewPager linked to a TabLayout. The pager position goes to each
 * SpeakerFragment as its isNative argument, and the tabs take their labels from getPageTitle.
 */
package com.rallelin.sangam2017.Speakers;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelin.sangam2017.R;

/**
 * Two tabs of speakers: national (isNative 0) and international (isNative 1).
 */
public class SpeakerTabFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme))
                .inflate(R.layout.speaker_tab_frag, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pagerSpeaker);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                // Position and isNative are the same number, so page 0 lists national speakers and
                // page 1 international.
                bundle.putInt("isNative", position);
                SpeakerFragment speakerFragment = new SpeakerFragment();
                speakerFragment.setArguments(bundle);
                return speakerFragment;
            }

            @Override
            public int getCount() {
                // Fixed at two pages, matching the two titles and the two isNative values.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "National" : "International";
            }
        });
        ((TabLayout) view.findViewById(R.id.tabsSpeaker)).setupWithViewPager(viewPager);
        return view;
    }
}

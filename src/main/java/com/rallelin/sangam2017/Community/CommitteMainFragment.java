package com.rallelin.sangam2017.Community;

/**
 * The committee screen opened from the dashboard.
 */
public class CommitteMainFragment extends CommitteeFragment {
}

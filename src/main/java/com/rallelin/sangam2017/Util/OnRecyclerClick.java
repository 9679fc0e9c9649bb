package com.rallelin.sangam2017.Util;

/** A tap on a list row: its position and the kind of view tapped. */
public interface OnRecyclerClick {
    void onItemClick(int position, int type);
}

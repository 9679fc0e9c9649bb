package com.rallelin.sangam2017.Util;

/** A tap on a list row: its position and the id of the view tapped. */
public interface RecyclerItemClick {
    void onItemClick(int position, int id);
}

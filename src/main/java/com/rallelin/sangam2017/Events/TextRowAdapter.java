/*
 * Serves any screen that shows rows of short text: callers pass a list of String arrays, and
 * showList prepares the standard list layout that those rows go into. Each array element fills the
 * line with the same index, so callers choose which lines appear by the length and content of
 * their arrays. The list is held by reference, so callers that change it must notify the adapter
 * themselves.
 */
package com.rallelin.sangam2017.Events;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.OnRecyclerClick;
import com.rallelin.sangam2017.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * Rows of up to three lines (title, text, a grey extra line); empty lines are hidden. A tap
 * reports the row's position to the listener, if one is given.
 */
public class TextRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Element i of a row array is shown in LINE_IDS[i].
     */
    private static final int[] LINE_IDS = {R.id.txtRowTitle, R.id.txtRowText, R.id.txtRowExtra};
    private List<String[]> rows;
    private OnRecyclerClick click;

    public TextRowAdapter(List<String[]> rows, OnRecyclerClick click) {
        this.rows = rows;
        this.click = click;
    }

    /**
     * Gives a list screen its layout: a toolbar with the title and Up, and the empty list that
     * this returns.
     */
    public static RecyclerView showList(AppCompatActivity activity, String title) {
        // The content view must be set before the toolbar lookup, and setSupportActionBar must
        // come before getSupportActionBar, which would otherwise be null.
        activity.setContentView(R.layout.activity_list);
        activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setTitle(title);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerList);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity).build());
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        // A bare holder is enough because binding looks the lines up by id each time.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        if (click != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time through the captured holder, and the type
                    // is always 0.
                    click.onItemClick(holder.getAdapterPosition(), 0);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String[] row = rows.get(position);
        for (int i = 0; i < LINE_IDS.length; i++) {
            TextView line = (TextView) holder.itemView.findViewById(LINE_IDS[i]);
            // Shorter arrays leave the later lines null, so {"Title", "Text"} hides the extra
            // line; elements past the third are ignored.
            String text = i < row.length ? row[i] : null;
            line.setText(text);
            // Visibility is set on every bind because recycled rows may have hidden a line that
            // this row fills.
            line.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}

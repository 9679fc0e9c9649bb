/*
 * Binds the options of one quiz question to TextView rows. The selected option gets the
 * quiz_selected background and a correct option gets a tick. A tap is passed to the
 * RecyclerItemClick callback only while isAnswered is false. The adapter never changes selection
 * itself: the caller updates the OptionsModel list and rebinds.
 */
package com.rallelin.sangam2017.QuetionAnswer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.RecyclerItemClick;
import com.rallelin.sangam2017.model.OptionsModel;

import java.util.ArrayList;

/**
 * Option rows of one question: the selected one is highlighted, the correct one (when known)
 * carries a tick. Once the question is answered taps are ignored.
 */
public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.ViewHolder> {

    private ArrayList<OptionsModel> options;
    /**
     * Set once at construction; locking a question after it is answered means building a new
     * adapter.
     */
    private boolean isAnswered;
    private RecyclerItemClick recyclerItemClick;

    public QuizAdapter(ArrayList<OptionsModel> options, boolean isAnswered, RecyclerItemClick recyclerItemClick) {
        this.options = options;
        this.isAnswered = isAnswered;
        this.recyclerItemClick = recyclerItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_option_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OptionsModel option = options.get(position);
        holder.optionText.setText(option.getValue() + (option.isCorrect() ? "  \u2713" : ""));
        // Resource 0 removes any background, so a recycled row that was highlighted is cleared
        // when its new option is not selected.
        holder.optionText.setBackgroundResource(option.isSelected() ? R.color.quiz_selected : 0);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView optionText;

        ViewHolder(View itemView) {
            super(itemView);
            // The root view of quiz_option_row is cast directly, so that layout's root must be a
            // TextView.
            optionText = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (!isAnswered) {
                // Passes the adapter position and the view id; the callback decides what a tap
                // changes.
                recyclerItemClick.onItemClick(getAdapterPosition(), view.getId());
            }
        }
    }
}

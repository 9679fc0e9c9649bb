/*
 * Shows the result of one poll question. It reloads every question through QAFrag.readQuestions
 * and keeps the ones whose question id and category id equal the intent extras "questionId" and
 * "categotyId". For each match it adds text rows to linLayList: the numbered question, each option
 * with its markers, and a note when the question is still unanswered.
 */
package com.rallelin.sangam2017.QuetionAnswer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.rallelin.sangam2017.Location.VenueFragment;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.model.AnswerData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Result of the poll question named by the extras: each option, the correct one and the user's answer.
 */
public class ViewGraph extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_graph);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Result");
        LinearLayout list = (LinearLayout) findViewById(R.id.linLayList);
        // Every question is scanned, and a missing extra returns null, so no question matches and
        // the list stays empty.
        for (AnswerData answerData : QAFrag.readQuestions(this)) {
            if (answerData.getQuestionId().equals(getIntent().getStringExtra("questionId"))
                    && answerData.getCategoryId().equals(getIntent().getStringExtra("categotyId"))) {
                VenueFragment.addText(list, answerData.getQuestionNumber() + ". " + answerData.getQuestion(), true);
                try {
                    // The options are stored as a JSON object keyed by option number, the same
                    // numbers as the correct and answered options.
                    JSONObject options = new JSONObject(answerData.getOptions());
                    ArrayList<String> keys = new ArrayList<>();
                    Iterator<String> iterator = options.keys();
                    while (iterator.hasNext()) {
                        keys.add(iterator.next());
                    }
                    // The keys are sorted as strings, so options appear in key order rather than
                    // in the JSON's own order.
                    Collections.sort(keys);
                    for (String key : keys) {
                        int option = Integer.parseInt(key);
                        // With correct option 2 and answered option 3, key "2" gets "✓ correct"
                        // and key "3" gets "← your answer". When both are the same option, that
                        // row carries both markers.
                        VenueFragment.addText(list, key + ") " + options.getString(key)
                                + (answerData.getCorrectOption() == option ? "  \u2713 correct" : "")
                                + (answerData.getAnsweredOption() == option ? "  \u2190 your answer" : ""), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even when the options JSON fails to parse; for an answered question it is
                // an empty row.
                VenueFragment.addText(list, answerData.isAnswered() ? "" : "You have not answered yet.", false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

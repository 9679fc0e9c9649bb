/*
 * Shows one quiz question as a page: the question number and text, a list of answer options, and a
 * graph icon that opens the result graph. The option list is parsed from the question's JSON
 * options string when data is set, then bound to a RecyclerView in onCreateView. Clicking an
 * option marks only that option selected in the shared list, and the host reads the choice back
 * through getSelectedOption. The graph icon shows only when a result is available, and tapping it
 * needs a network connection.
 */
package com.rallelin.sangam2017.QuetionAnswer.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelin.sangam2017.QuetionAnswer.ViewGraph;
import com.rallelin.sangam2017.QuetionAnswer.adapter.QuizAdapter;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.JSONData;
import com.rallelin.sangam2017.Util.RecyclerItemClick;
import com.rallelin.sangam2017.model.AnswerData;
import com.rallelin.sangam2017.model.OptionsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizPagerFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private QuizAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AnswerData answerData;
    /**
     * Parsed from answerData and shared: the row-click callback writes the selection into this
     * same list, and getSelectedOption reads it back.
     */
    private ArrayList<OptionsModel> options;
    private TextView questionNoText, questionText;
    private ImageView graphImage;

    /**
     * Sets the fields directly and also stores answerData in the arguments; the directly set
     * fields do not survive recreation, so onCreateView rebuilds from the argument with both flags
     * false and position 0.
     */
    public static QuizPagerFragment newInstance(AnswerData answerData, boolean isResultNotApplicable, boolean isResultHallTicket, int position) {
        QuizPagerFragment quizPagerFragment = new QuizPagerFragment();
        quizPagerFragment.setData(answerData, isResultNotApplicable, isResultHallTicket, position);
        Bundle arguments = new Bundle();
        arguments.putSerializable("answerData", answerData);
        quizPagerFragment.setArguments(arguments);
        return quizPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View view = localInflater.inflate(R.layout.quiz_ans_main, container, false);
        setHasOptionsMenu(true);
        // recreated by the system (turned, restored), the page has only its arguments
        if (answerData == null) setData((AnswerData) getArguments().getSerializable("answerData"), false, false, 0);
        // Any failure while binding is printed and swallowed, so the page still returns its view,
        // possibly only partly filled.
        try {
            bindViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    public void setData(AnswerData anwseritem, boolean isResultNotApplicable, boolean isResultHallTicket, int position) {
        answerData = anwseritem;
        // The options list is rebuilt from answerData, so after recreation only the answer stored
        // in answerData shows as selected.
        options = parseOptions(answerData.getOptions());
    }

    /**
     * The keys are sorted as strings, so "10" comes before "2"; this order becomes the option
     * order and so the 1-based index returned by getSelectedOption.
     */
    private ArrayList<String> collectKeys(JSONObject jObject, ArrayList<String> keys) {
        Iterator<String> keyIterator = jObject.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            keys.add(key);
        }
        Collections.sort(keys);
        return keys;
    }

    private ArrayList<OptionsModel> parseOptions(String optionData) {

        ArrayList<OptionsModel> myOptions = new ArrayList<OptionsModel>();
        try {
            // Only JSONException is caught, which gives an empty or partial list; each key must
            // also parse as an integer, because a NumberFormatException from Integer.parseInt is
            // not caught here.
            JSONObject jObject = new JSONObject(optionData);
            ArrayList<String> keys = new ArrayList<>();
            collectKeys(jObject, keys);
            for (String key : keys) {
                OptionsModel option = new OptionsModel();
                option.setKey(key);
                option.setValue(JSONData.getString(jObject, key));
                // An option is marked correct only when results are available and its numeric key
                // equals the correct option; for example key "3" with correct option 3 gives true.
                if (answerData.isResultAvailable() && answerData.getCorrectOption() == Integer.parseInt(key)) {
                    option.setCorrect(true);
                }

                if (answerData.isAnswered() && answerData.getAnsweredOption() == Integer.parseInt(key)) {
                    option.setSelected(true);
                }

                myOptions.add(option);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myOptions;
    }


    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recylerQuiz);

        questionNoText = (TextView) view.findViewById(R.id.txtQuestionNo);
        questionText = (TextView) view.findViewById(R.id.txtQuestion);
        graphImage=(ImageView)view.findViewById(R.id.imageViewGraph);

        questionText.setText(answerData.getQuestion());
        questionNoText.setText(String.valueOf(answerData.getQuestionNumber()));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Single choice: every option is cleared before the clicked row is set, and the whole list
        // is redrawn so the old selection disappears.
        adapter = new QuizAdapter(options,answerData.isAnswered(), new RecyclerItemClick() {
            @Override
            public void onItemClick(int position, int id) {

                for(int i=0;i<options.size();i++)
                {
                    options.get(i).setSelected(false);
                }
                options.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // A view set to GONE receives no clicks, so the listener set below fires only while a
        // result is available.
        if (answerData.isResultAvailable()) {
            graphImage.setVisibility(View.VISIBLE);
        } else {
            graphImage.setVisibility(View.GONE);
        }

        graphImage.setOnClickListener(this);
    }

    /** Returns the 1-based index of the selected option, or 0 if none is selected. */
    public int getSelectedOption() {
        int selectedIndex = 0;
        for(int i=0;i<options.size();i++)
        {
            if(options.get(i).isSelected()) {
                // For example, with sorted keys "1", "2", "3" and the third option selected, i is
                // 2 and the method returns 3.
                selectedIndex = i + 1;
                break;
            }
        }

        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // Opens the graph for this question and category, always at position 0; without a
        // connection only a no-internet message is shown.
        if (AppConstant.isNetworkAvailable(getActivity())) {

            Intent intent = new Intent(getActivity(), ViewGraph.class);
            intent.putExtra("questionId", answerData.getQuestionId());
            intent.putExtra("categotyId", answerData.getCategoryId());
            intent.putExtra("position", 0);
            getActivity().startActivity(intent);
        } else {
            AppConstant.showNoInternetMessage(getActivity());
        }

    }
}

/*
 * Shows the stored poll questions as pages of a ViewPager and submits the option picked on the
 * page shown. onCreateView builds the pager through showQuestions, which reloads the questions
 * from the database with readQuestions and installs a new adapter over the shared questions list.
 * submitAnswer asks the shown page for its selection and posts it on a background thread. Once the
 * server accepts it, the answer is written to the database and showQuestions runs again at the
 * same page. readQuestions is static, and ViewGraph uses it too.
 */
package com.rallelin.sangam2017.QuetionAnswer;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallelin.sangam2017.QuetionAnswer.quiz.QuizPagerFragment;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.JSONParser;
import com.rallelin.sangam2017.Util.UserDataPreferences;
import com.rallelin.sangam2017.db.CommonTables;
import com.rallelin.sangam2017.model.AnswerData;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * "Opinion Polls": one page per stored question; Submit sends the chosen option of the page shown.
 */
public class QAFrag extends Fragment {

    private ViewPager viewPager;
    /**
     * Shared by the adapter and submitAnswer: page n shows and submits questions.get(n), so the
     * list is refilled only together with a new adapter in showQuestions.
     */
    private final ArrayList<AnswerData> questions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a cloned inflater gives every view in qa_frag the PollsTheme style,
        // whatever the activity's theme is.
        View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme))
                .inflate(R.layout.qa_frag, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pagerQuiz);
        View submitButton = view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });
        // Runs before the emptiness check because showQuestions is what fills questions.
        showQuestions(0);
        // With no questions the Submit button is hidden, so submitAnswer never calls
        // questions.get(0) on an empty list.
        if (questions.isEmpty()) {
            submitButton.setVisibility(View.GONE);
        }
        return view;
    }

    /** A new adapter builds fresh pages, so an answered question comes back locked. */
    private void showQuestions(int page) {
        // Clearing before refilling keeps page indexes matched to the fresh database rows instead
        // of appending duplicates.
        questions.clear();
        questions.addAll(readQuestions(getActivity()));
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return QuizPagerFragment.newInstance(questions.get(position), false, false, position);
            }

            @Override
            public int getCount() {
                return questions.size();
            }
        });
        // After a rebuild following a submit, this returns the user to the question just answered
        // rather than to page 0.
        viewPager.setCurrentItem(page);
    }

    private void submitAnswer() {
        final int page = viewPager.getCurrentItem();
        final AnswerData answerData = questions.get(page);
        // returns the page already shown
        int selected = ((QuizPagerFragment) viewPager.getAdapter().instantiateItem(viewPager, page)).getSelectedOption();
        // A selection of 0 means no option is picked; an answered question is refused before
        // anything is sent.
        if (answerData.isAnswered() || selected == 0) {
            Toast.makeText(getActivity(), answerData.isAnswered() ? "Already answered." : "Please select an option.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The application context stays usable after the fragment's activity is gone, and the task
        // below may outlive it.
        final Context context = getActivity().getApplicationContext();
        final String answer = String.valueOf(selected);
        // "1" only when a correct option is known and matches the pick; for example, correct 2 and
        // selected 2 give "1", and selected 3 gives "0".
        final String isRight = answerData.isResultAvailable() && answerData.getCorrectOption() == selected ? "1" : "0";
        // The server keeps the user's answers (the sync brings them back): stored and locked once it accepts.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    String body = new JSONObject().put("user_id", UserDataPreferences.getUserId(context))
                            .put("question_id", answerData.getQuestionId()).put("ans", answer).toString();
                    // A post that fails, a non-200 status or a reply body that is not JSON all end
                    // up as false through the catch or postAccepted.
                    return new JSONParser(context).postAccepted("http://api.conference.example:1344/answer", body);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean accepted) {
                // The answer is stored only after the server accepts it, so a refused or offline
                // submit leaves the question open to try again.
                if (!accepted) {
                    AppConstant.showNoInternetMessage(context);
                    return;
                }
                CommonTables commonTables = new CommonTables(context);
                try {
                    commonTables.open();
                    commonTables.updateAnswer(answerData.getQuestionId(), answer, isRight);
                    commonTables.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // showQuestions needs the activity and the child fragment manager, so it is
                // skipped if the fragment was detached while the request ran.
                if (isAdded()) showQuestions(page);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The stored questions in table order, numbered from 1. */
    public static ArrayList<AnswerData> readQuestions(Context context) {
        ArrayList<AnswerData> questions = new ArrayList<>();
        CommonTables commonTables = new CommonTables(context);
        try {
            commonTables.open();
            Cursor cursor = commonTables.getQuestions();
            // Columns are read by position: 0 category id, 1 question id, 2 text, 3 correct
            // option, 4 options, 5 answered option.
            while (cursor.moveToNext()) {
                AnswerData answerData = new AnswerData();
                answerData.setCategoryId(cursor.getString(0));
                answerData.setQuestionId(cursor.getString(1));
                answerData.setQuestion(cursor.getString(2));
                answerData.setCorrectOption(cursor.getInt(3));
                answerData.setOptions(cursor.getString(4));
                answerData.setAnsweredOption(cursor.getInt(5));
                // The number follows the cursor row, so the third row returned is shown as
                // question 3.
                answerData.setQuestionNumber(cursor.getPosition() + 1);
                questions.add(answerData);
            }
            cursor.close();
            commonTables.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If the database throws, the rows read before the failure are returned, or an empty list.
        return questions;
    }
}

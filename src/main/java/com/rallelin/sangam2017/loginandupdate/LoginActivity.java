/*
 * Collects an email, posts it as JSON to the login endpoint in a background AsyncTask and handles
 * the reply on the main thread. A reply asking for a code reveals the code field; from then on,
 * the field's visibility makes signIn send the code as well. When the reply's flag is true and no
 * code is asked for, the user, session and conference ids are saved in UserDataPreferences and
 * MainActivityOld replaces this screen.
 */
package com.rallelin.sangam2017.loginandupdate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallelin.sangam2017.MainActivityOld;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.JSONData;
import com.rallelin.sangam2017.Util.JSONParser;
import com.rallelin.sangam2017.Util.UserDataPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in by email. When the server asks for a one-time code, the code field appears and the
 * next sign-in sends the email with the code.
 */
public class LoginActivity extends AppCompatActivity {
    EditText emailText, codeText;
    Button signInButton;
    TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailText = (EditText) findViewById(R.id.edtEmail);
        codeText = (EditText) findViewById(R.id.edtCode);
        messageText = (TextView) findViewById(R.id.txtMessage);
        signInButton = (Button) findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String email = emailText.getText().toString().trim();
        String code = codeText.getText().toString().trim();
        // The code is required only once its field is visible, and only showAnswer makes it
        // visible.
        boolean withCode = codeText.getVisibility() == View.VISIBLE;
        if (email.isEmpty()) {
            emailText.setError("Enter your email.");
            return;
        }
        if (withCode && code.isEmpty()) {
            codeText.setError("Enter the code.");
            return;
        }
        // Clears the errors left by an earlier attempt.
        emailText.setError(null);
        codeText.setError(null);
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            if (withCode) {
                body.put("otp", code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays disabled until the reply arrives, so a second tap cannot start a parallel request.
        signInButton.setEnabled(false);
        messageText.setText("Please wait");
        new AsyncTask<String, Void, String[]>() {
            @Override
            protected String[] doInBackground(String... params) {
                // Runs off the main thread; showAnswer reads the result as a status string in
                // element 0 and the body in element 1.
                return new JSONParser(LoginActivity.this).post("http://api.conference.example:1344/login", params[0]);
            }

            @Override
            protected void onPostExecute(String[] result) {
                signInButton.setEnabled(true);
                showAnswer(result);
            }
        }.execute(body.toString());
    }

    private void showAnswer(String[] result) {
        JSONObject answer = null;
        try {
            // Only a status of "200" gets its body parsed; any other status, or a body that is not
            // a JSON object, leaves answer null and shows the connection message.
            if ("200".equals(result[0])) {
                answer = new JSONObject(result[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (answer == null) {
            messageText.setText("Unable to reach the server. Please try again.");
        } else if (!JSONData.getBoolean(answer, "flag")) {
            messageText.setText(JSONData.getString(answer, "message"));
        } else if (JSONData.getBoolean(answer, "otpRequired")) {
            codeText.setVisibility(View.VISIBLE);
            codeText.requestFocus();
            messageText.setText("Enter the code sent to your email.");
        } else {
            JSONObject data = JSONData.getJSONObject(answer, "data");
            // The ids are stored before the next screen starts, and apply() updates memory at
            // once, so that screen reads the signed-in user.
            UserDataPreferences.setUserId(this, JSONData.getLong(data, "user_id"));
            UserDataPreferences.setSessionId(this, JSONData.getLong(data, "session_id"));
            UserDataPreferences.setConferenceId(this, JSONData.getString(data, "conference_id"));
            startActivity(new Intent(this, MainActivityOld.class));
            // finish removes the sign-in screen from the back stack, so Back does not return to
            // it.
            finish();
        }
    }
}

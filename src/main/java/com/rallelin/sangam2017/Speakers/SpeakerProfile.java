/*
 * Fills the speaker profile screen from the JSON string in the "profile" intent extra. It sets the
 * text fields, then loads the image with Universal Image Loader. Without the extra, or if the JSON
 * does not parse, the layout keeps its default contents.
 */
package com.rallelin.sangam2017.Speakers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.JSONData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One speaker, from the JSON in the "profile" extra that SpeakerAdapter sends.
 */
public class SpeakerProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppConstant.formatTitle("Speaker", this));
        if (getIntent().hasExtra("profile")) {
            try {
                JSONObject speaker = new JSONObject(getIntent().getStringExtra("profile"));
                ((TextView) findViewById(R.id.txtName)).setText(JSONData.getString(speaker, "name"));
                ((TextView) findViewById(R.id.txtSpecialization)).setText(JSONData.getString(speaker, "designation"));
                ((TextView) findViewById(R.id.txtAddress)).setText(JSONData.getString(speaker, "location"));
                ((TextView) findViewById(R.id.txtDescription)).setText(JSONData.getString(speaker, "description"));
                // JSONData.getString returns "" for a missing key or a JSON null, so absent fields
                // show as empty text, not "null".
                String image = JSONData.getString(speaker, "image");
                // same address and placeholder as the speaker list
                ImageLoader.getInstance().displayImage(image.equals("") ? "drawable://" + R.drawable.icon_user : "http://api.eventapp.example:1344/" + image,
                        (ImageView) findViewById(R.id.imageViewSpeakerIcon),
                        new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(AppConstant.IMAGE_CORNER_RADIUS))
                                .showImageOnLoading(R.drawable.icon_user).cacheInMemory(true).cacheOnDisk(true).build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Only the home (up) button is handled here: it finishes this activity, and other items
        // fall through to the default.
        return super.onOptionsItemSelected(item);
    }
}

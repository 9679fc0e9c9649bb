/*
 * Shows one committee member's details from a JSON string passed in the launching intent under the
 * key held in R.string.object. onCreate injects the views, builds the image options, sets up the
 * toolbar, fills the views from the JSON and then hides empty sections. That order matters,
 * because hideEmptyFields reads text that populateDetails has set. Taps on the email and social
 * icons go to AppConstant helpers, which receive links read from the "socialProfiles" object of
 * the memberJson kept by populateDetails.
 */
package com.rallelin.sangam2017.Community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.example.user.customwidgets.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.JSONData;

import org.json.JSONException;
import org.json.JSONObject;

public class CommityMemberDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are package-private so the view injector can assign them.
     */
    Toolbar toolbar;
    View speakerProfileView, bottomView;
    ImageView memberImage, facebookIcon, twitterIcon, linkedInIcon, googleIcon;
    CustomTextView nameText, designationText, mobileText, emailText, placeOfWorkText,
            areaOfInterestText;
    CardView socialCard, placeInfoCard, areasInfoCard;
    LinearLayout mobileLayout, emailLayout;
    JSONObject memberJson;

    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commity_member_detail);
        ButterKnife.inject(this);
        // The image options show a placeholder icon while loading, cache in memory and on disk,
        // and round the corners by IMAGE_CORNER_RADIUS. RGB_565 uses 2 bytes per pixel instead of
        // 4.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).
                        displayer(new RoundedBitmapDisplayer(AppConstant.IMAGE_CORNER_RADIUS)).
                        bitmapConfig(Bitmap.Config.RGB_565).build();
        setupToolbar();
        populateDetails();
        hideEmptyFields();
    }

    private void populateDetails() {
        // Listeners are attached before parsing, so they are set even when the intent carries no
        // member.
        facebookIcon.setOnClickListener(this);
        googleIcon.setOnClickListener(this);
        linkedInIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        emailText.setOnClickListener(this);

        boolean hasDetails = getIntent().hasExtra(getString(R.string.object));
        try {
            if (hasDetails) {
                // If the extra does not parse as JSON, the JSONException is caught and every field
                // stays unset.
                memberJson = new JSONObject(getIntent().getStringExtra(getString(R.string.object)));

                nameText.setText(JSONData.getString(memberJson, "name"));
                // The email and mobile rows are shown only when their values are non-empty
                // strings.
                if (JSONData.getString(memberJson, "email").length() > 0) {
                    emailLayout.setVisibility(View.VISIBLE);
                } else {
                    emailLayout.setVisibility(View.GONE);
                }
                if (JSONData.getString(memberJson, "cell").length() > 0) {
                    mobileLayout.setVisibility(View.VISIBLE);
                } else {
                    mobileLayout.setVisibility(View.GONE);
                }
                // The address is wrapped in an HTML anchor whose visible text is the address
                // itself, and onClick reads that text back with getText.
                emailText.setText(Html.fromHtml("<a href=" + JSONData.getString(memberJson, "email") + ">" + JSONData.getString(memberJson, "email") + "</a>"));
                designationText.setText(JSONData.getString(memberJson, "designation"));
                // Both numbers are joined with a space; cell "123" and cell1 "456" show as "123
                // 456".
                mobileText.setText(JSONData.getString(memberJson, "cell") + " " + JSONData.getString(memberJson, "cell1"));

                placeOfWorkText.setText(JSONData.getString(memberJson, "placeOfWork"));
                areaOfInterestText.setText(JSONData.getString(memberJson, "areaOfInterest"));

                loadMemberImage(JSONData.getString(memberJson, "image"), memberImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadMemberImage(String imageUrl, ImageView imageView) {
        if (!imageUrl.equals("")) {

            ImageLoader.getInstance().displayImage("http://api.conference.example:1344" + imageUrl, imageView, displayOptions);
        } else
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_user, imageView, displayOptions);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(AppConstant.formatTitle("", this));
            // Enables the up arrow, whose tap arrives as android.R.id.home in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Each social icon passes its matching key from socialProfiles to the helper that opens
        // that profile.
        switch (view.getId()) {
            case R.id.txtMemberEmail:
                AppConstant.sendEmail(CommityMemberDetailActivity.this, emailText.getText().toString().trim());
                break;
            case R.id.imageViewFaceBook:
                AppConstant.openFacebook(CommityMemberDetailActivity.this, JSONData.getString(JSONData.getJSONObject(memberJson, "socialProfiles"), "facebook"));
                break;
            case R.id.imageViewTwiter:
                AppConstant.openTwitter(CommityMemberDetailActivity.this, JSONData.getString(JSONData.getJSONObject(memberJson, "socialProfiles"), "twitter"));
                break;
            case R.id.imageViewLinkedIn:
                AppConstant.openLinkedIn(CommityMemberDetailActivity.this, JSONData.getString(JSONData.getJSONObject(memberJson, "socialProfiles"), "linkedin"));
                break;
            case R.id.imageViewGoogle:
                AppConstant.openGoogle(CommityMemberDetailActivity.this, JSONData.getString(JSONData.getJSONObject(memberJson, "socialProfiles"), "google"));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the screen and still passes the item on to the superclass.
                closeActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    /**
     * Hides each card based on the text populateDetails placed in its views, so it must run after
     * populateDetails.
     */
    private void hideEmptyFields() {
        if (areaOfInterestText.getText().toString().isEmpty()) {
            areasInfoCard.setVisibility(View.GONE);
        }
        if (placeOfWorkText.getText().toString().isEmpty()) {
            placeInfoCard.setVisibility(View.GONE);
        }
        // Without a socialProfiles object the whole social card is hidden. Otherwise, only the
        // icons whose key is absent are hidden.
        if (!memberJson.has("socialProfiles")) {
            socialCard.setVisibility(View.GONE);
        } else {
            if (!JSONData.getJSONObject(memberJson, "socialProfiles").has("facebook"))
                facebookIcon.setVisibility(View.GONE);
            if (!JSONData.getJSONObject(memberJson, "socialProfiles").has("twitter"))
                twitterIcon.setVisibility(View.GONE);
            if (!JSONData.getJSONObject(memberJson, "socialProfiles").has("linkedin"))
                linkedInIcon.setVisibility(View.GONE);
            if (!JSONData.getJSONObject(memberJson, "socialProfiles").has("google"))
                googleIcon.setVisibility(View.GONE);

        }
        if (nameText.getText().toString().isEmpty())
            nameText.setVisibility(View.GONE);
        if (emailText.getText().toString().isEmpty())
            emailText.setVisibility(View.GONE);
        if (mobileText.getText().toString().isEmpty())
            mobileText.setVisibility(View.GONE);

    }
}

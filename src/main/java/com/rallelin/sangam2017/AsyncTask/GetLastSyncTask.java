/*
 * Pulls incremental conference data from the sync endpoint, writes it into the app's local SQLite
 * tables and shared preferences, then tells the rest of the app through a broadcast. onPreExecute
 * opens five database adapters, doInBackground fills them section by section, and onPostExecute
 * closes them, so the three callbacks must run in AsyncTask order. Each response section sits in
 * its own try block, so a malformed section is logged and skipped while the others still apply.
 * The stored last-sync value is sent with each request and is replaced from the response only
 * after every section has been processed. When the server reports error code 1, onPostExecute
 * wipes local user data and sends the user to login.
 */
package com.rallelin.sangam2017.AsyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.sangam2017.MainActivityOld;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.AppPreferences;
import com.rallelin.sangam2017.Util.JSONData;
import com.rallelin.sangam2017.Util.JSONParser;
import com.rallelin.sangam2017.Util.NetworkChangeReceiver;
import com.rallelin.sangam2017.Util.UserDataPreferences;
import com.rallelin.sangam2017.db.CommitteeDbAdapter;
import com.rallelin.sangam2017.db.CommonTables;
import com.rallelin.sangam2017.db.EventsDbAdapter;
import com.rallelin.sangam2017.db.IplDbAdapter;
import com.rallelin.sangam2017.db.MembersDbAdapter;
import com.rallelin.sangam2017.db.TagsDbAdapter;
import com.rallelin.sangam2017.loginandupdate.LoginActivity;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetLastSyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used on both the UI and the background thread; onPostExecute casts it to MainActivityOld,
     * when it is one, to finish that activity after a user deletion.
     */
    private Context context;
    /**
     * Kept as a field because the dialog's own button listener dismisses it; it is assigned before
     * show(), so it is set by the time a click arrives.
     */
    private AlertDialog userDeletedDialog;
    /**
     * Filled from the "conference" section, where a missing or JSON-null key becomes an empty
     * string before the values are handed to UserDataPreferences.
     */
    private String conferenceTitle, conferenceSubTitle, conferenceStartDate,
            conferenceEndDate, conferenceAddress, conferenceLat, conferenceLng,
            conferenceCell, conferencePhone, conferenceEmail, conferenceLink;
    private TagsDbAdapter tagsDbAdapter;
    private CommonTables commonTables;
    private CommitteeDbAdapter committeeDbAdapter;
    private IplDbAdapter iplDbAdapter;
    private ProgressDialog progressDialog;
    /**
     * errorCode stays 0 unless a 200 response has flag false and carries a "code"; statusCode
     * holds the HTTP status parsed from the first element of the post result.
     */
    private int errorCode = 0, statusCode;
    /**
     * syncSuccess stays false for non-200 replies and flag-false replies; showProgress decides
     * whether a ProgressDialog is created, and onPostExecute checks it again because the dialog is
     * null otherwise.
     */
    private boolean syncSuccess = false, showProgress = false;
    /**
     * Holds the ids of events in this response whose willAttend was true; after all events are
     * stored, these ids drive the pass that clears attendance on similar events.
     */
    private ArrayList<String> attendingEventIds;
    EventsDbAdapter eventsDbAdapter;

    /**
     * Set to true as soon as the response's event array is non-empty, even if every insert then
     * fails; it is sent as the "isUpdated" extra of the broadcast.
     */
    private boolean eventsUpdated = false;

    public GetLastSyncTask(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
        // A global flag raised at construction, before the task runs; nothing in this class lowers
        // it again.
        AppConstant.syncTriggered = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is not cancellable, so the user cannot dismiss it while the database is being
        // written.
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        attendingEventIds = new ArrayList<>();
        eventsDbAdapter = new EventsDbAdapter(context);
        tagsDbAdapter = new TagsDbAdapter(context);
        committeeDbAdapter = new CommitteeDbAdapter(context);
        commonTables = new CommonTables(context);
        iplDbAdapter = new IplDbAdapter(context);

        // The adapters are opened on the UI thread before doInBackground starts; a SQLException is
        // only printed, so a failed open shows up later as exceptions swallowed by the per-section
        // catches.
        try {
            eventsDbAdapter.open();
            tagsDbAdapter.open();
            commonTables.open();
            committeeDbAdapter.open();
            iplDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String URL_SYNC = "http://api.conference.example:1344/sync-data";
            // The stored last-sync value is concatenated with an empty string, so it goes out as a
            // JSON string rather than a number; after a reset in onPostExecute it is "1".
            String reqData = new JSONStringer().object()
                    .key("conference_id").value(UserDataPreferences.getConferenceId(context))
                    .key("user_id").value(UserDataPreferences.getUserId(context))
                    .key("last_sync").value(UserDataPreferences.getLastSync(context) + "")
                    .endObject().toString();
            JSONParser jsonParser = new JSONParser(context);
            // The post result is read by position: element 0 is the status code text and element 1
            // is the response body. A non-numeric status makes Integer.valueOf throw, which the
            // outer catch logs.
            String[] data = jsonParser.post(URL_SYNC, reqData);
            statusCode = Integer.valueOf(data[0]);
            // Any status other than 200 skips all processing, so nothing is stored and the
            // last-sync value stays as it was.
            if (statusCode == 200) {
                JSONObject jsonObject = new JSONObject(data[1]);
                // A body without "flag" counts as a failure.
                syncSuccess = jsonObject.has("flag") ? jsonObject.getBoolean("flag") : false;

                if (!syncSuccess) {
                    // This is the only place errorCode can become non-zero; a value of 1 triggers
                    // the full local wipe in onPostExecute.
                    if (jsonObject.has("code")) {
                        errorCode = jsonObject.getInt("code");
                    }
                    return null;
                }

                // From here on jsonObject is the inner "data" object. If that object is missing,
                // the outer catch skips every section, including the last-sync update.
                jsonObject = jsonObject.getJSONObject("data");
                try {
                    if (jsonObject.has("conference")) {
                        JSONObject obj = JSONData.getJSONObject(jsonObject, "conference");
                        JSONArray locations = JSONData.getArray(obj, "locations");
                        String id = obj.has("id") ? obj.getString("id") : "";
                        conferenceTitle = obj.has("title") ? (obj.isNull("title") ? "" : obj.getString("title")) : "";
                        conferenceSubTitle = obj.has("sub_title") ? (obj.isNull("sub_title") ? "" : obj.getString("sub_title")) : "";
                        conferenceStartDate = obj.has("start_date") ? (obj.isNull("start_date") ? "" : obj.getString("start_date")) : "";
                        conferenceEndDate = obj.has("end_date") ? (obj.isNull("end_date") ? "" : obj.getString("end_date")) : "";
                        conferenceAddress = obj.has("address") ? (obj.isNull("address") ? "" : obj.getString("address")) : "";
                        conferenceLat = obj.has("lat") ? (obj.isNull("lat") ? "" : obj.getString("lat")) : "";
                        conferenceLng = obj.has("lng") ? (obj.isNull("lng") ? "" : obj.getString("lng")) : "";
                        conferenceCell = obj.has("cell") ? (obj.isNull("cell") ? "" : obj.getString("cell")) : "";
                        conferencePhone = obj.has("phone") ? (obj.isNull("phone") ? "" : obj.getString("phone")) : "";
                        conferenceEmail = obj.has("email") ? (obj.isNull("email") ? "" : obj.getString("email")) : "";
                        conferenceLink = obj.has("link") ? (obj.isNull("link") ? "" : obj.getString("link")) : "";
                        UserDataPreferences.setConferenceDetails(context, id,
                                conferenceTitle,
                                conferenceSubTitle, conferenceStartDate, conferenceEndDate, conferenceAddress, conferenceLat, conferenceLng,
                                conferenceCell, conferencePhone, conferenceEmail, conferenceLink);
                        UserDataPreferences.setLocations(context, locations.toString());
                        // The whole CACHE_PREFS file is cleared, but only when the response
                        // includes a "conference" object.
                        context.getSharedPreferences(UserDataPreferences.CACHE_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
                        // Both flags are read through JSONData helpers; isEventParentChildView
                        // picks one of the two event view types stored in AppPreferences.
                        AppPreferences.setSkipLoginOtpAuth(context, JSONData.getBoolean(obj, "skipLoginOTPAuth"));
                        AppPreferences.setEventViewType(context, JSONData.getBoolean(obj, "isEventParentChildView") ? AppPreferences.VIEW_PARENT_CHILD : AppPreferences.VIEW_DEFAULT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Tag colours are written before any event or committee tags; if the array is
                    // missing or the insert fails, only this section is skipped.
                    JSONArray tagColors = JSONData.getArray(jsonObject, "tagColors");
                    tagsDbAdapter.insertTagColors(null, tagColors);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // getJSONArray throws when "event" is absent, which skips both the event loop
                    // and the attendance pass below.
                    JSONArray ev = jsonObject.getJSONArray("event");
                    if (ev.length() > 0) eventsUpdated = true;
                    for (int i = 0; i < ev.length(); i++) {
                        // Each event has its own try, so a bad entry is logged and the loop moves
                        // on to the next one.
                        try {
                            JSONObject eve = ev.getJSONObject(i);

                            String conference = eve.has("conference") ? eve.getString("conference") : "";
                            String id = eve.has("id") ? eve.getString("id") : "";
                            String title = eve.has("title") ? eve.getString("title") : "";
                            // Dates and times are read as longs and default to 0 when absent.
                            long date = eve.has("date") ? eve.getLong("date") : 0;
                            long start_time = eve.has("start_time") ? eve.getLong("start_time") : 0;
                            long end_time = eve.has("end_time") ? eve.getLong("end_time") : 0;
                            long new_start_time = eve.has("new_start_time") ? eve.getLong("new_start_time") : 0;
                            long new_end_time = eve.has("new_end_time") ? eve.getLong("new_end_time") : 0;
                            JSONObject addressJson = eve.has("address_detail")
                                    ? eve.getJSONObject("address_detail") : new JSONObject();
                            String addressName = addressJson.has("name") ? addressJson.getString("name") : "";

                            String hall = eve.has("hall") ? eve.getString("hall") : "";
                            // Spaces in the hall name become underscores, so "Hall A" is stored as
                            // "Hall_A".
                            if (hall.contains(" ")) {
                                hall = hall.replace(" ", "_");
                            }
                            String desc = eve.has("desc") ? eve.getString("desc") : "";
                            String note = eve.has("note") ? eve.getString("note") : "";
                            String link = eve.has("link") ? eve.getString("link") : "";
                            String address_id = eve.has("address_id") ? (eve.isNull("address_id") ? "" : eve.getString("address_id")) : "";
                            // A true willAttend is stored as 0, and false or absent as 1. That
                            // same 0 adds the id to attendingEventIds, so willAttend true gives 0
                            // and the id is queued for the pass after the loop.
                            int willAttend = (eve.has("willAttend") ? eve.getBoolean("willAttend") : false) ? 0 : 1;
                            if (willAttend == 0) {
                                attendingEventIds.add(id);
                            }
                            // This uses the same inversion as willAttend: true becomes 0, and
                            // false or missing becomes 1.
                            int is_cancelled = (eve.has("is_cancelled") ? eve.getBoolean("is_cancelled") : false) ? 0 : 1;
                            String speakers = "";
                            String images = "";
                            // Speakers and images are kept as raw JSON array text; an absent key
                            // leaves an empty string.
                            if (eve.has("speakers")) {
                                speakers = eve.getJSONArray("speakers").toString();
                            }
                            if (eve.has("images")) {
                                images = eve.getJSONArray("images").toString();
                            }
                            // An absent parent_event becomes null, not the empty string used for
                            // the other strings, so an event without a parent stores null.
                            String parentEventId = eve.has("parent_event") ? eve.getString("parent_event") : null;
                            String chairman = eve.has("chairman") ? eve.getString("chairman") : "";
                            String coChairman = eve.has("co_chairman") ? eve.getString("co_chairman") : "";
                            String convenor = eve.has("convenor") ? eve.getString("convenor") : "";
                            String coConvenor = eve.has("co_convenor") ? eve.getString("co_convenor") : "";
                            String moderator = eve.has("moderator") ? eve.getString("moderator") : "";

                            // The default level of 1 is kept when the event has no tags; otherwise
                            // getAttendanceLevel recomputes it.
                            int attendSelectedTag = 1;
                            try {
                                JSONArray tags = JSONData.getArray(eve, "tags_with_color");
                                // Tag rows are written before the event row inside the same try,
                                // so a failure while writing tags also leaves the event itself
                                // unwritten.
                                tagsDbAdapter.insertEventTags(id, 1, tags, true);

                                if (tags.length() > 0) {
                                    attendSelectedTag = getAttendanceLevel(tags);
                                }

                                // The arguments must follow insertEvent's parameter order exactly;
                                // the full tags array is also stored as JSON text alongside the
                                // separate tag rows.
                                eventsDbAdapter.insertEvent(id, title, addressName, date, start_time, end_time, new_start_time, new_end_time, willAttend,
                                        is_cancelled, speakers, images, desc, note, link, conference, address_id, tags.toString(), hall, parentEventId,
                                        chairman, coChairman, convenor, coConvenor, moderator, attendSelectedTag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The last-sync value is still the one sent with this request, because it is
                    // replaced only at the end of doInBackground. This pass therefore runs only
                    // when that value was 1, as it is after the reset in onPostExecute.
                    if (UserDataPreferences.getLastSync(context) == 1) {
                        for (int i = 0; i < attendingEventIds.size(); i++) {
                            Cursor cursor = eventsDbAdapter.getEvent(attendingEventIds.get(i));
                            // The stored isAttending column decides, not the JSON value; 0 means
                            // attending, matching the encoding used when the events were inserted.
                            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("isAttending")) == 0) {
                                // Columns are read by position (4, 5, 3 and 1), so this depends on
                                // the column order of the cursor that getEvent returns; column 3
                                // is read as text and parsed to long here.
                                ArrayList<String> similarEvents = eventsDbAdapter.getSimilarEvents(cursor.getLong(4), cursor.getLong(5),
                                        Long.parseLong(cursor.getString(3)), cursor.getString(1));
                                if (similarEvents != null)
                                    for (int j = 0; j < similarEvents.size(); j++) {
                                        // Every id returned by getSimilarEvents is marked as not
                                        // attending; a null result is skipped.
                                        eventsDbAdapter.setAttendStatus(similarEvents.get(j), false);
                                    }
                            }
                            // The cursor is closed whether or not a row was found, so each id's
                            // cursor is released before the next query.
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Unlike most sections, eventNote is checked with has(), so its absence does
                    // not raise an exception.
                    if (jsonObject.has("eventNote")) {
                        JSONArray eventNotes = jsonObject.getJSONArray("eventNote");
                        for (int i = 0; i < eventNotes.length(); i++) {
                            JSONObject eventNote = eventNotes.getJSONObject(i);
                            // The note's event id and title come from a nested "event" object; the
                            // trailing true is passed to saveNote as given.
                            eventsDbAdapter.saveNote(eventNote.getJSONObject("event").getString("id"),
                                    eventNote.getString("note"), eventNote.getJSONObject("event").getString("title"), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // One try wraps the whole loop, so a malformed meal stops every meal after it.
                    JSONArray mealArray = jsonObject.getJSONArray("meal");
                    for (int i = 0; i < mealArray.length(); i++) {
                        JSONObject mealJson = mealArray.getJSONObject(i);

                        long date = mealJson.has("date") ? mealJson.getLong("date") : 0;
                        String conference = mealJson.has("conference") ? mealJson.getString("conference") : "";
                        long start_time = mealJson.has("start_time") ? mealJson.getLong("start_time") : 0;
                        long end_time = mealJson.has("end_time") ? mealJson.getLong("end_time") : 0;
                        String type = mealJson.has("type") ? mealJson.getString("type") : "";
                        String id = mealJson.has("id") ? mealJson.getString("id") : "";

                        // items is required; a meal without it throws and ends this section.
                        JSONArray items = mealJson.getJSONArray("items");
                        // An existing meal with the same id is deleted before inserting, so a
                        // resent meal replaces the stored row instead of adding a second one.
                        Cursor cursor = commonTables.getMeal(id);
                        if (cursor.moveToFirst()) {
                            commonTables.deleteMeal(id);
                        }
                        cursor.close();
                        commonTables.insertMeal(date, items.toString(), conference, id, type, start_time, end_time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray queCategoryArray = jsonObject.getJSONArray("category");
                    for (int i = 0; i < queCategoryArray.length(); i++) {
                        JSONObject queCategory = queCategoryArray.getJSONObject(i);
                        // The category is rebuilt into a fixed shape: missing or null strings
                        // become "", times become "0", and flags become false. For example, a
                        // category whose start_time is null is stored with "0".
                        JSONObject queCategoryObj = new JSONObject();
                        queCategoryObj.put("id", queCategory.has("id") ? (queCategory.isNull("id") ? "" : queCategory.getString("id")) : "");
                        queCategoryObj.put("name", queCategory.has("name") ? (queCategory.isNull("name") ? "" : queCategory.getString("name")) : "");
                        queCategoryObj.put("date", queCategory.has("date") ? (queCategory.isNull("date") ? "" : queCategory.getString("date")) : "");
                        queCategoryObj.put("start_time", queCategory.has("start_time") ? (queCategory.isNull("start_time") ? "0" : queCategory.getString("start_time")) : "0");
                        queCategoryObj.put("end_time", queCategory.has("end_time") ? (queCategory.isNull("end_time") ? "0" : queCategory.getString("end_time")) : "0");
                        queCategoryObj.put("allow_date_time", queCategory.has("allow_date_time") ? (queCategory.isNull("allow_date_time") ? false : queCategory.getBoolean("allow_date_time")) : false);
                        queCategoryObj.put("activation_time", queCategory.has("activation_time") ? (queCategory.isNull("activation_time") ? "" : queCategory.getString("activation_time")) : "");
                        queCategoryObj.put("deactivation_time", queCategory.has("deactivation_time") ? (queCategory.isNull("deactivation_time") ? "" : queCategory.getString("deactivation_time")) : "");
                        queCategoryObj.put("is_custom_active", queCategory.has("is_custom_active") ? (queCategory.isNull("is_custom_active") ? false : queCategory.getBoolean("is_custom_active")) : false);
                        queCategoryObj.put("is_custom_deactive", queCategory.has("is_custom_deactive") ? (queCategory.isNull("is_custom_deactive") ? false : queCategory.getBoolean("is_custom_deactive")) : false);
                        queCategoryObj.put("event_id", queCategory.has("event") ? (queCategory.isNull("event") ? "" : queCategory.getString("event")) : "");
                        // The row key uses the raw id through getString, which throws for a
                        // missing id and ends the whole section; the five zeros are passed as
                        // given.
                        commonTables.insertQuestionCategory(UserDataPreferences.getConferenceId(context), queCategory.getString("id"), queCategoryObj.toString(), 0, 0, 0, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONArray queAnsArray = jsonObject.getJSONArray("queAns");
                    for (int i = 0; i < queAnsArray.length(); i++) {
                        JSONObject ansObj = queAnsArray.getJSONObject(i);
                        // Each entry pairs one category with its questions; the category's id is
                        // used to mark that category as attended.
                        JSONObject queCatObj = ansObj.getJSONObject("category");
                        JSONArray questions = ansObj.getJSONArray("questions");

                        for (int j = 0; j < questions.length(); j++) {
                            JSONObject queObj = questions.getJSONObject(j);
                            // A question without "attend" keeps the answer "0" and isRight 0.
                            String ansGiven = "0";
                            int isRight = 0;
                            try {
                                if (queObj.has("attend")) {
                                    // This runs once per attended question, so a category with
                                    // several answered questions is marked repeatedly with the
                                    // same value.
                                    commonTables.setCategoryAttended(queCatObj.getString("id"), 1);
                                    if (queObj.getJSONObject("attend").has("ans")) {
                                        ansGiven = queObj.getJSONObject("attend").getString("ans");
                                    }
                                    if (queObj.getJSONObject("attend").has("is_right")) {
                                        // The boolean is_right becomes 1 or 0 and is passed to
                                        // both calls below as a string.
                                        isRight = queObj.getJSONObject("attend").getBoolean("is_right") ? 1 : 0;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The answer is updated before the question is inserted; both calls
                            // use the same "" fallback for a missing or null id.
                            commonTables.updateAnswer(queObj.has("id") ? (queObj.isNull("id") ? "" : queObj.getString("id")) : "",
                                    ansGiven, String.valueOf(isRight));
                            // option is required; a question without it throws and ends the whole
                            // queAns section, including every category after it.
                            commonTables.insertQuestion(queObj.has("category_id") ? (queObj.isNull("category_id") ? "" : queObj.getString("category_id")) : "",
                                    queObj.has("id") ? (queObj.isNull("id") ? "" : queObj.getString("id")) : "",
                                    queObj.has("que") ? (queObj.isNull("que") ? "" : queObj.getString("que")) : "",
                                    queObj.has("ans") ? (queObj.isNull("ans") ? "0" : queObj.getString("ans")) : "0",
                                    queObj.getJSONObject("option").toString(), ansGiven, String.valueOf(isRight));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray communityArray = jsonObject.getJSONArray("community");
                    for (int i = 0; i < communityArray.length(); i++) {
                        JSONObject mem = communityArray.getJSONObject(i);

                        String name = mem.has("name") ? (mem.isNull("name") ? "" : mem.getString("name")) : "";
                        String cell = mem.has("cell") ? (mem.isNull("cell") ? "" : mem.getString("cell")) : "";
                        String cell1 = mem.has("cell1") ? (mem.isNull("cell1") ? "" : mem.getString("cell1")) : "";
                        String email = mem.has("email") ? (mem.isNull("email") ? "" : mem.getString("email")) : "";
                        String designation = mem.has("designation") ? (mem.isNull("designation") ? "" : mem.getString("designation")) : "";
                        String image = mem.has("image") ? (mem.isNull("image") ? "" : mem.getString("image")) : "";
                        String id = mem.has("id") ? (mem.isNull("id") ? "" : mem.getString("id")) : "";
                        // A missing or null rank is stored as -1.
                        int rank = mem.has("rank") ? (mem.isNull("rank") ? -1 : mem.getInt("rank")) : -1;
                        JSONArray tags = JSONData.getArray(mem, "tags_with_color");
                        // The raw member object is passed along with the extracted fields.
                        committeeDbAdapter.saveMember(name, cell, cell1, email, designation, image, id, rank, tags, mem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray speakerInfoArray = jsonObject.getJSONArray("speaker");
                    for (int i = 0; i < speakerInfoArray.length(); i++) {
                        JSONObject speaker = speakerInfoArray.getJSONObject(i);
                        // An is_native value of true is stored as 0, and false or absent as 1.
                        // conference and id are required, so a speaker missing either ends the
                        // speaker section.
                        commonTables.insertSpeaker(speaker.getString("conference"), speaker.getString("id"),
                                speaker.toString(), speaker.has("is_native") ? speaker.getBoolean("is_native") ? 0 : 1 : 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray ipl_setting = jsonObject.getJSONArray("ipl_setting");
                    for (int i = 0; i < ipl_setting.length(); i++) {
                        JSONObject setting = ipl_setting.getJSONObject(i);

                        // Every field is required; a setting missing id, type or rating_param ends
                        // this section.
                        iplDbAdapter.insertSetting(setting.getString("id"), setting.getInt("type"),
                                setting.getString("rating_param"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray ipl = jsonObject.getJSONArray("ipl");
                    for (int i = 0; i < ipl.length(); i++) {
                        JSONObject iplJson = ipl.getJSONObject(i);

                        // The optional fields are read through JSONData helpers; the constants 1,
                        // 0 and 0 are passed as given for every entry.
                        iplDbAdapter.insertIpl(iplJson.getString("id"),
                                JSONData.getString(iplJson, "name"), JSONData.getLong(iplJson, "date"),
                                1, JSONData.getLong(iplJson, "activation_time"),
                                JSONData.getLong(iplJson, "deactivation_time"),
                                JSONData.getInt(iplJson, "duration"), 0, 0);

                        // speakers and rating are required arrays. An entry lacking either throws
                        // and ends the whole ipl section, leaving later entries unstored while the
                        // row just inserted stays.
                        JSONArray speakers = iplJson.getJSONArray("speakers");
                        for (int j = 0; j < speakers.length(); j++) {
                            JSONObject speaker = speakers.getJSONObject(j);
                            iplDbAdapter.insertSpeaker(speaker.getString("group"),
                                    speaker.getString("id"), speaker.getString("speaker"),
                                    speaker.getString("content"));

                            JSONArray rating = speaker.getJSONArray("rating");
                            for (int k = 0; k < rating.length(); k++) {
                                JSONObject speakerRating = rating.getJSONObject(k);
                                // Logs the group id of each speaker rating under the tag "Task
                                // Ratting".
                                Log.d("Task Ratting", speakerRating.getString("group"));
                                // Speaker ratings and group ratings are both stored with a
                                // trailing 1.
                                iplDbAdapter.insertSpeakerRating(speakerRating.getString("group"),
                                        speakerRating.getString("speaker"),
                                        speakerRating.getString("rating_param"), speakerRating.getInt("rate"), 1);
                            }
                        }

                        JSONArray rating = iplJson.getJSONArray("rating");
                        for (int j = 0; j < rating.length(); j++) {
                            JSONObject iplRating = rating.getJSONObject(j);
                            iplDbAdapter.insertGroupRating(iplRating.getString("group"),
                                    iplRating.getString("rating_param"), iplRating.getInt("rate"), 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Deletions run after all inserts, so an id that appears both in a section
                    // above and in its deleted list ends up removed.
                    JSONObject deleted = jsonObject.getJSONObject("deleted");
                    // Each kind of deletion has its own try, so a missing key skips only that kind
                    // and the rest still run.
                    try {
                        JSONArray events = deleted.getJSONArray("event");
                        for (int i = 0; i < events.length(); i++) {
                            // Each deleted list holds plain id strings, read with getString.
                            eventsDbAdapter.deleteEvent(events.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray meal = deleted.getJSONArray("meal");
                        for (int i = 0; i < meal.length(); i++) {
                            commonTables.deleteMeal(meal.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray queAns = deleted.getJSONArray("queAns");
                        for (int i = 0; i < queAns.length(); i++) {
                            commonTables.deleteQuestion(queAns.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray queCategory = deleted.getJSONArray("queCategory");
                        for (int i = 0; i < queCategory.length(); i++) {
                            commonTables.deleteQuestionCategory(queCategory.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray speaker = deleted.getJSONArray("speaker");
                        for (int i = 0; i < speaker.length(); i++) {
                            commonTables.deleteSpeaker(speaker.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray deletedCommittee = deleted.getJSONArray("community");
                        for (int i = 0; i < deletedCommittee.length(); i++) {
                            committeeDbAdapter.deleteMember(deletedCommittee.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray iplSpeaker = deleted.getJSONArray("ipl_speaker");
                        for (int i = 0; i < iplSpeaker.length(); i++) {
                            iplDbAdapter.deleteSpeaker(iplSpeaker.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray iplGroup = deleted.getJSONArray("ipl_group");
                        for (int i = 0; i < iplGroup.length(); i++) {
                            iplDbAdapter.deleteGroup(iplGroup.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray iplSetting = deleted.getJSONArray("ipl_setting");
                        for (int i = 0; i < iplSetting.length(); i++) {
                            iplDbAdapter.deleteSetting(iplSetting.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray eventNote = deleted.getJSONArray("eventNote");
                        for (int i = 0; i < eventNote.length(); i++) {
                            // true is passed to deleteNote as given, matching the flag used when
                            // the notes were saved above.
                            eventsDbAdapter.deleteNote(eventNote.getString(i), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONArray userArray = deleted.getJSONArray("user");
                        if (userArray != null && userArray.length() > 0) {
                            // Members are handled by a separately opened adapter, because it is
                            // not among the adapters opened in onPreExecute; it is closed right
                            // after the delete.
                            final MembersDbAdapter membersDbAdapter = new MembersDbAdapter(context);
                            try {
                                membersDbAdapter.open();
                                membersDbAdapter.deleteMembers(userArray);
                                membersDbAdapter.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Delete old tag colors
                    try {
                        JSONArray tagColors = deleted.getJSONArray("tagColors");
                        // Only a non-empty list reaches deleteTagColors.
                        if (tagColors != null && tagColors.length() > 0) {
                            tagsDbAdapter.deleteTagColors(tagColors);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs only after every section above has been processed. The value comes
                // from the "data" object, so the next request asks only for changes after this
                // sync.
                UserDataPreferences.setLastSync(context, JSONData.getLong(jsonObject, "last_sync"));
            }
        } catch (Exception e) {
            // Anything thrown outside the per-section tries ends up here, for example a network
            // failure or a non-numeric status; syncSuccess is left as it was.
            e.printStackTrace();
        }
        return null;
    }

    // 2 when every tag is one of the two special tags, 3 when only some are, otherwise 1
    private int getAttendanceLevel(JSONArray array) {
        // isCForC turns true once either of the two fixed id strings is seen, and countOtherTags
        // counts matches of those ids rather than other tags.
        boolean isCForC = false;
        int countOtherTags = 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                // Only these two fixed strings match; a JSONException while reading an element is
                // logged, and that element counts as not matching.
                if (array.getString(i).equals("59427d244111d01e7cef10e5") || array.getString(i).equals("59427ab44111d01e7cef10e4")) {
                    isCForC = true;
                    countOtherTags++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With A and B standing for the two fixed strings: [A, B] matches 2 of 2 and returns 2;
        // [A, X] matches 1 of 2 with isCForC true and returns 3; [X] returns 1. An empty array
        // would also return 2, but doInBackground calls this only for non-empty tags.
        return countOtherTags == array.length()
                ? 2 : countOtherTags != array.length() && isCForC
                ? 3 : 1;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // The dialog exists only when showProgress was set, so this flag guards against a null
        // dialog.
        if (showProgress) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        try {
            // All five adapters are closed here on the UI thread, after doInBackground has
            // finished writing.
            eventsDbAdapter.close();
            tagsDbAdapter.close();
            commonTables.close();
            committeeDbAdapter.close();
            iplDbAdapter.close();

            // Pending work in NetworkChangeReceiver is processed after every sync attempt, whether
            // it succeeded or not.
            new NetworkChangeReceiver().processPending(context);
            Intent intent = new Intent("syncBroadcast");
            // Receivers of "syncBroadcast" get isUpdated set to true whenever the response held at
            // least one event.
            intent.putExtra("isUpdated", eventsUpdated);
            context.sendBroadcast(intent);

            // These locations are read from preferences, so they may come from an earlier sync
            // when this response had no conference section.
            String locations = UserDataPreferences.getLocations(context);
            if (locations != null) {
                try {
                    JSONArray layoutArray = new JSONArray(locations);

                    if (layoutArray.length() > 0) {
                        ImageLoader loader = ImageLoader.getInstance();
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .displayer(new RoundedBitmapDisplayer(AppConstant.IMAGE_CORNER_RADIUS))
                                .showImageOnLoading(R.drawable.icon_user)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();

                        for (int i = 0; i < layoutArray.length(); i++) {
                            JSONObject jsonObject = layoutArray.getJSONObject(i);
                            // Each location must have a "layouts" array of paths; a missing one
                            // throws JSONException and stops the remaining locations.
                            JSONArray images = jsonObject.getJSONArray("layouts");
                            if (images != null) {
                                for (int j = 0; j < images.length(); j++) {
                                    // a view of its own each: the loader cancels an earlier load into the same view
                                    ImageView iv = new ImageView(context);
                                    // Each path is appended to the server's base address. The
                                    // ImageViews are never attached to a layout, so the only
                                    // lasting effect is the memory and disk caching enabled in the
                                    // options.
                                    loader.displayImage("http://api.conference.example:1344" + images.getString(j), iv, options);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The wipe needs a failed sync, error code 1 and a MainActivityOld context; errorCode
            // stays 0 on non-200 or unparsable replies, so those never wipe.
            if (!syncSuccess && errorCode == 1 && context instanceof MainActivityOld) {
                UserDataPreferences.clearUserData(context);
                // Both sync timestamps go back to 1, so the next sync sends "1" and runs the
                // attendance pass in doInBackground.
                UserDataPreferences.setLastSync(context, 1L);
                UserDataPreferences.setLastUserSync(context, 1L);
                try {
                    // The adapters were closed above, so each one is reopened just for its delete
                    // and closed again.
                    eventsDbAdapter.open();
                    eventsDbAdapter.deleteAll();
                    eventsDbAdapter.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    tagsDbAdapter.open();
                    tagsDbAdapter.deleteAll();
                    tagsDbAdapter.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    iplDbAdapter.open();
                    iplDbAdapter.deleteAll();
                    iplDbAdapter.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    committeeDbAdapter.open();
                    committeeDbAdapter.deleteAllMembers();
                    committeeDbAdapter.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    commonTables.open();
                    commonTables.deleteAll();
                    commonTables.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                MembersDbAdapter membersDbAdapter = new MembersDbAdapter(context);
                try {
                    membersDbAdapter.open();
                    membersDbAdapter.deleteAll();
                    membersDbAdapter.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // The dialog is not cancellable, so the only way out is Ok, which opens
                // LoginActivity and finishes every activity in MainActivityOld's task.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("User Deleted.");
                builder.setCancelable(false);
                builder.setMessage("You are no longer user of " + context.getString(R.string.app_name) + " Application.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userDeletedDialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        ((MainActivityOld) context).finishAffinity();
                    }
                });
                userDeletedDialog = builder.create();
                userDeletedDialog.show();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }
}

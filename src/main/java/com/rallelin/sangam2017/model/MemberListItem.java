/*
 * Holds one committee member's values behind plain getters and setters. The place of work is not
 * stored in a field: getPlaceOfWork parses the raw JSON text in data on every call.
 */
package com.rallelin.sangam2017.model;

import com.rallelin.sangam2017.Util.JSONData;

import org.json.JSONObject;

/** A committee member as stored by CommitteeDbAdapter; data is the member's JSON. */
public class MemberListItem {

    /**
     * data holds the member's raw JSON text, which getPlaceOfWork reads, so it must be set before
     * that call. The other strings stay null until set.
     */
    private String name, contact, contact1, email, image, education, id, data;
    /**
     * rank is 0 until setRank is called.
     */
    private int rank;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact1() {
        return contact1;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The designation, which the sync stores in the education column. */
    public String getDesignation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** "placeOfWork" of the member's JSON; "" when absent. */
    public String getPlaceOfWork() {
        // The JSON is parsed afresh on each call. A null or malformed data string makes the
        // JSONObject constructor throw, and the catch below turns that into an empty string.
        try {
            return JSONData.getString(new JSONObject(data), "placeOfWork");
        } catch (Exception e) {
            return "";
        }
    }
}

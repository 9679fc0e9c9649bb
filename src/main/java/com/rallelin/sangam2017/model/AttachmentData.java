/*
 * Plain holder for one attachment's name, description, URL and download state, with no logic of
 * its own; status and progress are stored as given.
 */
package com.rallelin.sangam2017.model;

/** One attachment row; status 0 = not downloaded, 1 = downloaded, 2 = downloading. */
public class AttachmentData {

    private String name, description, url;
    /**
     * progress is kept apart from status, so a row can carry a progress value whatever its status.
     */
    private int status, progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}

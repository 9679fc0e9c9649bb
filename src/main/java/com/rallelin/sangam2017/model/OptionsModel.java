/*
 * Plain mutable holder for one poll option. The two strings start as null and both flags as false.
 * Nothing here ties selected to correct or limits how many options are selected.
 */
package com.rallelin.sangam2017.model;

/** One option of a poll question. */
public class OptionsModel {

    private String key, value;
    private boolean correct, selected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

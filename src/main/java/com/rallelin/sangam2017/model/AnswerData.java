/*
 * Holds one poll question as plain fields with getters and setters; being Serializable, the whole
 * object can be written with Java serialization. The two boolean checks read the option fields,
 * where 0 means none.
 */
package com.rallelin.sangam2017.model;

/** One poll question; option numbers are 1-based and 0 means none. */
public class AnswerData implements java.io.Serializable {

    private String question, questionId, categoryId, options;
    private int questionNumber, correctOption, answeredOption;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /** The 1-based page number. */
    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /** JSON text {"1":"..","2":".."}. */
    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /** True when the correct option is known. */
    public boolean isResultAvailable() {
        // Any value but 0, negatives included, counts as known.
        return correctOption != 0;
    }

    public int getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(int correctOption) {
        this.correctOption = correctOption;
    }

    public boolean isAnswered() {
        // Applies the same test as isResultAvailable, to answeredOption.
        return answeredOption != 0;
    }

    public int getAnsweredOption() {
        return answeredOption;
    }

    public void setAnsweredOption(int answeredOption) {
        this.answeredOption = answeredOption;
    }
}

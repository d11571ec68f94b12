package app.models;

import java.util.ArrayList;

/** One question of a survey: its id, text, answer type ("1" single choice .. "6" file upload) and options. */
public class SurveyQuestion {
    private String questionId;
    private String questionName;
    private String answerType;
    private String options;
    private ArrayList<String> surveyValues;
    private ArrayList<String> choices;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /** The options of a single-choice question. */
    public ArrayList<String> getSurveyValues() {
        return surveyValues;
    }

    public void setSurveyValues(ArrayList<String> surveyValues) {
        this.surveyValues = surveyValues;
    }

    /** The options of a multiple-choice question. */
    public ArrayList<String> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<String> choices) {
        this.choices = choices;
    }
}

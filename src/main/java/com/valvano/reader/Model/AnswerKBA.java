/*
 * Gson-mapped KBA answer pairing a question ID (JSON key "id") with an answer; both start as empty
 * strings.
 */
package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

public class AnswerKBA {
    public String getAnswer() {
        return answer;
    }

    @SerializedName("answer")
    private String answer="";

    public String getQuestionID() {
        return QuestionID;
    }

    @SerializedName("id")
    private String QuestionID="";

    /**
     * Maps true to "YES" and false to "NO"; no other answer text can be set.
     */
    public void setAnswer(boolean ans){
        this.answer=ans?"YES":"NO";
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }
}

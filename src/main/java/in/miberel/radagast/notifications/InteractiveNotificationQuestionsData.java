package in.miberel.radagast.notifications;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a survey's "questions" list. Question 1 comes first; the answers go back keyed
 * by the same "q_id".
 */
public class InteractiveNotificationQuestionsData implements Serializable {

    private static final long serialVersionUID = -1203786414657290518L;

    @SerializedName("q_id")
    private int questId;

    @SerializedName("question")
    private QuestionTextObj question;

    /**
     * 0 is required, 1 is optional.
     */
    @SerializedName("ques_urgency_type")
    private int quesUrgencyType;

    /**
     * 0 radio buttons, 1 check boxes, 2 text, 3 a 0-10 scale, 4 stars.
     */
    @SerializedName("ques_type")
    private int quesType;

    @SerializedName("answers")
    private ArrayList<InteractiveQuestionOptionsData> answers;

    /**
     * 0 marks the last question.
     */
    @SerializedName("next_ques_id")
    private int nextQuesId;

    @SerializedName("text_hint")
    private String textHint;

    public int getQuestId() {
        return questId;
    }

    public QuestionTextObj getQuestion() {
        return question;
    }

    public int getQuesUrgencyType() {
        return quesUrgencyType;
    }

    public int getQuesType() {
        return quesType;
    }

    public ArrayList<InteractiveQuestionOptionsData> getAnswers() {
        return answers;
    }

    public int getNextQuesId() {
        return nextQuesId;
    }

    public String getTextHint() {
        return textHint;
    }

    /**
     * The text of a question or of an option.
     */
    public static class QuestionTextObj implements Serializable {

        private static final long serialVersionUID = 4418790245310876253L;

        @SerializedName("value")
        private String value;

        public String getValue() {
            return value;
        }
    }
}

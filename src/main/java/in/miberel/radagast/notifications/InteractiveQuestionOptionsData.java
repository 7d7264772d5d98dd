package in.miberel.radagast.notifications;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One option of a radio or check box question. A radio answer goes back as the option id.
 */
public class InteractiveQuestionOptionsData implements Serializable {

    private static final long serialVersionUID = 6093587612748035921L;

    @SerializedName("option_id")
    private int optionId;

    @SerializedName("question")
    private InteractiveNotificationQuestionsData.QuestionTextObj question;

    /**
     * The question this option leads to; 0 leaves the question's own next id in charge.
     */
    @SerializedName("next_quest_id")
    private int nextQuestId;

    public int getOptionId() {
        return optionId;
    }

    public InteractiveNotificationQuestionsData.QuestionTextObj getQuestion() {
        return question;
    }

    public int getNextQuestId() {
        return nextQuestId;
    }
}

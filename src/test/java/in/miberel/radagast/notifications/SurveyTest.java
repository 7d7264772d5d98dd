/*
 * Robolectric tests for InteractiveNotificationActivity, the survey screen opened from a history
 * row. The first walks five questions with Next and Previous, checking the toast each unanswered
 * required question gives, then submits and checks the answers the backend stored, the local
 * status and the MQTT message. The second makes the backend refuse a response, so the answers stay
 * in the local database, and then opens a survey already answered. The helpers all act on the
 * survey field, which each test sets before using them.
 */
package in.miberel.radagast.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.NotificationApi;

import com.google.gson.JsonObject;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.singletons.MqttSingleton;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends BackendCase {

    /**
     * The screen under test; the helpers below read it, so each test must set it before calling
     * them.
     */
    private InteractiveNotificationActivity survey;

    @Test
    public void walksTheQuestionsChecksAnswersAndSubmits() throws Exception {
        loginAs(101);
        MqttSingleton.getInstance(RuntimeEnvironment.getApplication()).connect().waitForCompletion(5000);
        // History row 0 is the survey; its tap intent launches the survey screen.
        survey = launch(InteractiveNotificationActivity.class, BroadcastNotificationTest.openFromHistory(0).get(0));

        assertQuestion("Did you ride in the rain?");
        nextWithoutAnswer(R.string.select_option);
        option("Yes").performClick();
        next();
        assertQuestion("What slowed you down?");
        nextWithoutAnswer(R.string.select_at_least_one_option);
        option("Flooded roads").performClick();
        next();
        assertQuestion("Anything else? (optional)");
        // The optional free-text question lets Next pass with no answer, and its answer is sent as
        // an empty string.
        next();
        assertQuestion("How likely are you to recommend riding with us?");
        // The rating below is 8, and the expected JSON holds "7" for this question.
        nextWithoutAnswer(R.string.no_scaling_selected_message);
        ratingBar().setRating(8);
        next();
        assertQuestion("Rate the app");
        // Previous goes back to the recommendation question, which must still hold the rating
        // given.
        survey.findViewById(R.id.previous_label).performClick();
        assertEquals(8f, ratingBar().getRating(), 0f);
        next();
        // Returning to the last question keeps it unanswered, so Next gives its own toast.
        nextWithoutAnswer(R.string.no_rating_selected);
        ratingBar().setRating(4.5f);
        next();
        // Next on the last question does not submit; it only asks for the submit button.
        assertEquals(survey.getString(R.string.click_on_submit_notif), ShadowToast.getTextOfLatestToast());
        survey.findViewById(R.id.submit_answers).performClick();
        waitFor("the survey to close", () -> survey.isFinishing());
        assertEquals(survey.getString(R.string.toast_positive_response), ShadowToast.getTextOfLatestToast());

        synchronized (backend) {
            // Answers are sent in question order as q_id and answer pairs; the multi-choice answer
            // ends with "|" after the chosen option.
            assertEquals("[{\"q_id\":\"1\",\"answer\":\"1\"},{\"q_id\":\"2\",\"answer\":\"2|\"},{\"q_id\":\"3\",\"answer\":\"\"},"
                            + "{\"q_id\":\"4\",\"answer\":\"7\"},{\"q_id\":\"5\",\"answer\":\"4.5\"}]",
                    backend.area(NotificationApi.class).responses.get(8).get("response").toString());
        }
        assertEquals("Responded", DbSingleton.getInstance().readRiderAppNotificationData(8).getNotifStatus());
        // The RESPONDED status is published over MQTT with rider and notification ids in
        // pipe-separated fields.
        assertTrue(backend.mqttReceived().toString().contains("rider_id|101,notification_id|8,status|RESPONDED"));
    }

    @Test
    public void keepsTheAnswersWhenTheSendFailsAndSaysWhenAlreadyAnswered() throws Exception {
        loginAs(101);
        synchronized (backend) {
            NotificationApi api = backend.area(NotificationApi.class);
            // Notification 9 is copied as a new published survey with id 10, newest so it becomes
            // row 0.
            JsonObject copy = api.find(9).deepCopy();
            copy.addProperty("notification_id", 10);
            copy.addProperty("status", "Published");
            copy.addProperty("published_time", "2024-02-01 09:00:00");
            api.notifications.add(copy);
            // The server already holds answers for it, so it refuses these
            api.responses.put(10, new JsonObject());
        }
        // Row 0 is the new one-question survey, row 8 the seed's answered one
        List<Intent> opened = BroadcastNotificationTest.openFromHistory(0, 8);
        survey = launch(InteractiveNotificationActivity.class, opened.get(0));
        option("Evening").performClick();
        survey.findViewById(R.id.submit_answers).performClick();
        waitFor("the survey to close", () -> survey.isFinishing());
        assertEquals(survey.getString(R.string.toast_negative_response), ShadowToast.getTextOfLatestToast());
        // After the refusal the answers stay in the local database: one entry for id 10, mapping
        // question "1" to option value "2".
        List<InteractiveNotifResponseData> kept = DbSingleton.getInstance().readAllInteractiveNotifResponseData();
        assertEquals(1, kept.size());
        assertEquals(10, kept.get(0).getNotifId());
        assertEquals("2", new JSONObject(kept.get(0).getResponse()).getString("1"));

        survey = launch(InteractiveNotificationActivity.class, opened.get(1));
        // For an answered survey the question area shows the already-submitted message instead of
        // a question.
        assertQuestion("Your response has been already submitted.");
    }

    private void assertQuestion(String text) {
        assertEquals(text, ((TextView) survey.findViewById(R.id.question_text)).getText().toString());
    }

    private void next() {
        survey.findViewById(R.id.next_label).performClick();
        waitFor("the next step", () -> true);
    }

    /**
     * Reads the current question first, then checks that Next gave this toast and left the same
     * question shown.
     */
    private void nextWithoutAnswer(int toast) {
        String question = ((TextView) survey.findViewById(R.id.question_text)).getText().toString();
        next();
        assertEquals(survey.getString(toast), ShadowToast.getTextOfLatestToast());
        assertQuestion(question);
    }

    private CompoundButton option(String label) {
        return (CompoundButton) find(survey.findViewById(R.id.answer_layout), label);
    }

    private RatingBar ratingBar() {
        return (RatingBar) find(survey.findViewById(R.id.answer_layout), null);
    }

    /** The button with this label, or with a null label the rating bar, under the view. */
    private static View find(View view, String label) {
        // A null label matches the first RatingBar; otherwise a CompoundButton whose text equals
        // the label, contentEquals comparing against any CharSequence.
        if (label == null ? view instanceof RatingBar
                : view instanceof CompoundButton && label.contentEquals(((CompoundButton) view).getText())) {
            return view;
        }
        // Children are searched depth-first in order, and the first match found is returned; null
        // means nothing matched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

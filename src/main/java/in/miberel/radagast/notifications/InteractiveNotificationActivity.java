/*
 * Shows a survey carried by a notification, one question at a time, and sends the answers back.
 * The notification comes in an intent extra. Its questions are looked up by question id, starting
 * from id 1. Each next id comes from the chosen radio option or from the question itself, and
 * previousQuestIdList works as a back stack. The params map, keyed by question id, is shared by
 * two sides: the insert* renderers read it to restore earlier answers, and saveAnswersToParam
 * writes it. Submitting reports RESPONDED over MQTT, stores the status locally and posts the
 * answers with Retrofit, keeping them in the database if the call fails. Notification ids whose
 * status changed pile up in a list that onPause writes to shared preferences.
 */
package in.miberel.radagast.notifications;

import android.app.NotificationManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.mvp.BaseView;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The Next, Previous and Submit buttons all use this activity as their click listener, and onClick
 * tells them apart by view id.
 */
public class InteractiveNotificationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key for an integer list of notification ids whose status was changed earlier.
     * This screen appends to that list and persists it in onPause.
     */
    public static final String UPDATE_STATUS_INTERACTIVE = "updatedStatusInteractive";
    /**
     * Intent extra key for the Serializable ServerNotificationData that holds the survey.
     */
    public static final String INTERACTIVE_NOTIFICATION_DATA = "interactiveNotificationData";
    /**
     * Intent extra key for a boolean. When it is true, the back and up actions are limited so the
     * screen cannot simply be left before submitting.
     */
    public static final String INTERACTIVE_NOTIFICATION_FROM_MAIN_ACTIVITY = "interactiveNotifFromMainActivity";
    /**
     * Questions are found by a linear scan on questId, so their order in the list does not decide
     * the order in which they are shown.
     */
    private List<InteractiveNotificationQuestionsData> interactiveNotificationQuestionsDataList;
    private LinearLayout answerLayout;
    private TextView questionText,checkboxLabel;
    private Button previousBtn,nextBtn,submitBtn;
    private RadioGroup radioGroup;
    /**
     * Rebuilt by insertCheckBoxes for each checkbox question, then read by saveAnswersToParam to
     * collect the checked tags.
     */
    List<CheckBox> checkBoxList;
    private EditText editText;
    private RatingBar ratingBar,fancyRatingBar;
    /**
     * Maps question id strings to answers. A radio answer is the option id, a checkbox answer is
     * option ids each followed by "|", a text answer is the text, and a rating is its number. The
     * map stays null when the survey was already answered.
     */
    HashMap<String,String> params;
    /**
     * Ids of the questions already passed, pushed on Next and popped on Previous.
     */
    private List<Integer> previousQuestIdList;
    private ServerNotificationData serverNotificationData;
    /**
     * Both fields stay -1 until a question is rendered. That lets onBackPressed treat a screen
     * without a question like the first question.
     */
    private int currentPositionInQuesList = -1;
    private int currentQuestionId = -1;
    /**
     * Screen width in pixels, used as the width of the text answer field.
     */
    private int screenWidth;
    private Toolbar toolbarForInteractiveNotif;
    private ArrayList<Integer> updatedStatusForInteractive;
    private boolean interactiveNotifFromMainActivity;
    /**
     * Reused by onPause, which clears it before each rebuild.
     */
    private StringBuilder statusBuilder = new StringBuilder();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Records the creation time of this activity for Firebase Performance start-up tracing.
        AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.notifications.InteractiveNotificationActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_notification);

        // Precondition: this extra must be present, because getPayload and getStatus are called on
        // it without a null check.
        serverNotificationData = (ServerNotificationData) getIntent().getSerializableExtra(INTERACTIVE_NOTIFICATION_DATA);
        // The extra is null when the caller passed no list, and the next lines replace that with
        // an empty list.
        updatedStatusForInteractive = getIntent().getIntegerArrayListExtra(UPDATE_STATUS_INTERACTIVE);
        interactiveNotifFromMainActivity = getIntent().getBooleanExtra(INTERACTIVE_NOTIFICATION_FROM_MAIN_ACTIVITY,false);

        if (updatedStatusForInteractive == null) {
            updatedStatusForInteractive = new ArrayList<>();
        }
        toolbarForInteractiveNotif = findViewById(R.id.toolbarForInteractiveNotif);
        setSupportActionBar(toolbarForInteractiveNotif);
        if(getSupportActionBar() != null){
            // The up arrow is shown only when the screen was not opened from the main activity,
            // which matches the restriction in onOptionsItemSelected.
            if(!interactiveNotifFromMainActivity){
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            getSupportActionBar().setTitle("Survey");
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        // An empty question list renders no question; the loop at 141 simply finds nothing.
        interactiveNotificationQuestionsDataList = serverNotificationData.getPayload().getQuestionsData();
        //initialize layouts
        answerLayout = findViewById(R.id.answer_layout);
        questionText = findViewById(R.id.question_text);
        checkboxLabel = findViewById(R.id.checkbox_label);
        previousBtn = findViewById(R.id.previous_label);
        nextBtn = findViewById(R.id.next_label);
        submitBtn = findViewById(R.id.submit_answers);

        // Status comparisons ignore case. A survey already marked Responded shows only a message,
        // and no button listeners or params map are set up.
        if(!serverNotificationData.getStatus().equalsIgnoreCase("Responded")) {
            // Only Received or Published notifications are marked read. Each of those is reported
            // over MQTT, added to the changed-status list and saved locally as "Read", so a
            // notification already read is not reported again.
            if (serverNotificationData.getStatus().equalsIgnoreCase("Received") || serverNotificationData.getStatus().equalsIgnoreCase("Published")){
                MqttService.sendNotifStatus(InteractiveNotificationActivity.this, "READ", serverNotificationData.getNotificationId());
                updatedStatusForInteractive.add(serverNotificationData.getNotificationId());
                updateInteractiveNotificationData("Read");
            }
            nextBtn.setOnClickListener(this);
            previousBtn.setOnClickListener(this);
            submitBtn.setOnClickListener(this);
            // Next is shown up front; handleQuestions swaps it for Submit when the first question
            // is also the last.
            nextBtn.setVisibility(View.VISIBLE);
            //initialize answer params and arraylist for storing question id of previous questions
            params = new HashMap<>();
            previousQuestIdList = new ArrayList<>();

            //Handle first question on load
            for (int questionList = 0; questionList < interactiveNotificationQuestionsDataList.size(); questionList++) {
                if (interactiveNotificationQuestionsDataList.get(questionList).getQuestId() == 1) {
                    handleQuestions(questionList);
                    break;
                }
            }
        } else {
            checkboxLabel.setVisibility(View.GONE);
            questionText.setText("Your response has been already submitted.");
        }

        TextView title = findViewById(R.id.survey_title);
        TextView description = findViewById(R.id.survey_message);
        TextView timeStampLabel = findViewById(R.id.survey_timestamp);

        title.setText(serverNotificationData.getNotificationTitle());

        // The description and timestamp rows are hidden rather than left blank when their strings
        // fail the validity check.
        if (StringUtils.isValidString(serverNotificationData.getNotificationDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setText(serverNotificationData.getNotificationDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        if (StringUtils.isValidString(serverNotificationData.getNotificationTimestamp())) {
            timeStampLabel.setVisibility(View.VISIBLE);
            timeStampLabel.setText(DateTimeUtils.convertServerDateTimeForNotif(this, serverNotificationData.getNotificationTimestamp()));
        } else {
            timeStampLabel.setVisibility(View.GONE);
        }
        // Removes the system notification that opened this screen, using the notification id as
        // the notification's id.
        cancelNotification();
    }

    private void cancelNotification() {
        NotificationManager notifMgr = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        notifMgr.cancel(serverNotificationData.getNotificationId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_label:
                handleNextBtn();
                break;
            case R.id.previous_label:
                handlePreviousBtn();
                break;
            case R.id.submit_answers:
                handleSubmitBtn();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the ids as a comma-terminated string. For example, [12, 15] becomes "12,15,". An
        // id marked both read and responded in one visit appears twice, as "12,12,". An empty list
        // writes nothing, so the stored value is left unchanged.
        if(updatedStatusForInteractive.size()>0){
            statusBuilder.setLength(0);
            for(int i=0;i<updatedStatusForInteractive.size();i++) {
                statusBuilder.append(updatedStatusForInteractive.get(i)).append(",");
            }
            SharedPrefs.getInstance().setInteractiveNotificationStatus(statusBuilder.toString());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Logs an analytics event each time the activity finishes creation.
        Analytics.triggerEvent("Interaction Notification Shown",this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When opened from the main activity, the home action is not handled here and is passed on
        // to the superclass.
        if(item.getItemId() == android.R.id.home){
            if(!interactiveNotifFromMainActivity) {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the result of saveAnswersToParam. A result of -1 means a required answer is missing, so
     * the question stays. A positive result is the id of the next question. A result of 0 means no
     * question follows, so Submit replaces Next.
     */
    public void handleNextBtn() {

        //Save answers to params
        int nextQuesIdValue = saveAnswersToParam();

        //Check if the current answer is valid
        if (nextQuesIdValue != -1) {
            //Display previous question button
            previousBtn.setVisibility(View.VISIBLE);

            //Next question
            if (nextQuesIdValue > 0) {
                //Add current question id to list in case user need to go back in previous questions
                previousQuestIdList.add(currentQuestionId);
                // The renderers only append views to answerLayout, so the old answer views must be
                // cleared first.
                answerLayout.removeAllViews();
                for (int j = 0; j < interactiveNotificationQuestionsDataList.size(); j++) {
                    if (interactiveNotificationQuestionsDataList.get(j).getQuestId() == nextQuesIdValue) {
                        handleQuestions(j);
                        break;
                    }
                }
            } else{
                UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.click_on_submit_notif), Toast.LENGTH_LONG);
                nextBtn.setVisibility(View.GONE);
                submitBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Steps back to the last pushed question id. Its earlier answer is restored because the
     * renderers read params under the new currentQuestionId. Answers of the question being left
     * stay in params.
     */
    public void handlePreviousBtn(){
        nextBtn.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.GONE);

        //Check if there is previous question id list is empty or not or current question is first question
        if (previousQuestIdList.size() > 0) {
            answerLayout.removeAllViews();
            for (int i = 0; i < interactiveNotificationQuestionsDataList.size(); i++) {
                // The Integer from the list is unboxed for the comparison with the int question
                // id.
                if (interactiveNotificationQuestionsDataList.get(i).getQuestId() == previousQuestIdList.get(previousQuestIdList.size() - 1)) {
                    //Delete the current question id from array list as it will be shown as current question
                    previousQuestIdList.remove(previousQuestIdList.size() - 1);
                    handleQuestions(i);
                    break;
                }
            }
        } else{
            previousBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Submits only when the last answer passes validation. An optional question left blank with no
     * next question returns 0, so it still submits.
     */
    public void handleSubmitBtn(){
        //Submit answers from params
        if (saveAnswersToParam() != -1) {

            // RESPONDED is reported and stored locally before the network call starts, so the
            // local status is Responded whatever the call's outcome.
            MqttService.sendNotifStatus(InteractiveNotificationActivity.this,"RESPONDED",serverNotificationData.getNotificationId());
            updatedStatusForInteractive.add(serverNotificationData.getNotificationId());
            updateInteractiveNotificationData("Responded");

            // The request body is JSON built from all collected answers plus the notification
            // data.
            JSONObject responseParam = NetworkParams.getParamsForInteractiveNotificationResponse(params, serverNotificationData);
            RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, responseParam.toString());

            Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance()
                    .getNetworkWrapperSingleton()
                    .getClient()
                    .sendNotifResponseDataToServer(serverNotificationData.getNotificationId(), body);

            // The call runs asynchronously, so the analytics event below fires before the result
            // is known.
            RadagastApp.getInstance()
                    .getNetworkWrapperSingleton()
                    .enqueue(call, (BaseView) RadagastApp.getInstance().getCurrentActivity(),true, new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                @Override
                public void onResponse(Call<NetworkApis.ResponseBean> call, Response<NetworkApis.ResponseBean> response) {
                    // A null response does nothing and leaves the screen open. A response that is
                    // not successful is routed into onFailure, so its answers are kept in the
                    // database.
                    if (response != null) {
                        if (response.isSuccessful()) {
                            NetworkResponseHandling.handleSuccessResponse();
                            UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.toast_positive_response),
                                                           Toast.LENGTH_LONG);
                            // When opened from the main activity, notifications with mandatory
                            // priority are fetched again before this screen closes.
                            if(interactiveNotifFromMainActivity) {
                                NotificationUtils.fetchNotifWithMandatoryPriority(InteractiveNotificationActivity.this);
                            }
                            finish();
                        } else {
                            onFailure(null, new Throwable("Interactive Notif Api is not working"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {
                    t.printStackTrace();
                    // The params map is converted as is, so keys are question ids and values are
                    // the stored answer strings.
                    JSONObject responseJson = new JSONObject(params);
                    saveResponseInDb(responseJson, serverNotificationData);
                    UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.toast_negative_response),
                                                   Toast.LENGTH_LONG);
                    finish();
                }
            });

            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("notifId", String.valueOf(serverNotificationData.getNotificationId()));
            Analytics.triggerEvent("Interaction Notification Submitted",eventMap,this);
        }
    }

    /**
     * Keeps an unsent survey response as one database row. The row holds the notification id, the
     * answers as JSON text, the whole notification serialized with Gson and the current time as a
     * string.
     */
    private void saveResponseInDb(JSONObject responseJson, ServerNotificationData serverNotificationData) {
        Gson gson = new Gson();
        String json = gson.toJson(serverNotificationData);

        InteractiveNotifResponseData responseData = new InteractiveNotifResponseData();
        responseData.setNotifId(serverNotificationData.getNotificationId());
        responseData.setResponse(responseJson.toString());
        responseData.setNotifData(json);
        responseData.setTimestamp(DateTimeUtils.currDateTimeInString());
        DbSingleton.getInstance().createInteractiveNotifResponseData(responseData);
    }

    /**
     * Makes the question at the given list position current. It renders the question label and the
     * answer widgets for the question's type, and decides whether Submit should replace Next.
     */
    private void handleQuestions(int position) {
        //Update current position that is needed for getting next question
        currentPositionInQuesList = position;
        //Update current question id
        currentQuestionId = interactiveNotificationQuestionsDataList.get(position).getQuestId();
        //Now if current question id is 1 than hide previous button
        if (currentQuestionId == 1) {
            previousBtn.setVisibility(View.GONE);
        }
        String questionLabel;
        String optionalLabel;
        boolean showSubmitButton = false;

        questionLabel = interactiveNotificationQuestionsDataList.get(position).getQuestion().getValue();

        optionalLabel = "(optional)";

        // Builds the optional label. The question is black at full size, followed by a space and
        // "(optional)" in grey at 70% size, giving for example "How was it? (optional)".
        SpannableString span1 = new SpannableString(questionLabel);
        span1.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, questionLabel.length(), 0);
        span1.setSpan(new RelativeSizeSpan(1.0f), 0, questionLabel.length(), 0); // set size

        SpannableString span2 = new SpannableString(optionalLabel);
        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#555555")), 0, optionalLabel.length(), 0);
        span2.setSpan(new RelativeSizeSpan(0.7f), 0, optionalLabel.length(), 0);

        CharSequence questionString = TextUtils.concat(span1, " ", span2);

        //Urgency type 1 marks an optional question
        if (interactiveNotificationQuestionsDataList.get(position).getQuesUrgencyType() == 1) {
            questionText.setText(questionString);
        } else {
            questionText.setText(interactiveNotificationQuestionsDataList.get(position).getQuestion().getValue());
        }

        //display question according to question type
        int questionType = interactiveNotificationQuestionsDataList.get(position).getQuesType();
        switch (questionType) {
            //Radio Btn
            case 0:
                checkboxLabel.setVisibility(View.GONE);
                //check if any option is provided to move to next question dynamically
                for (int i = 0; i < interactiveNotificationQuestionsDataList.get(position).getAnswers().size(); i++) {
                    if (interactiveNotificationQuestionsDataList.get(position).getAnswers().get(i).getNextQuestId() != 0) {
                        showSubmitButton = false;
                        break;
                    } else {
                        showSubmitButton = true;
                    }
                }
                if (showSubmitButton && interactiveNotificationQuestionsDataList.get(position).getNextQuesId() > 0) {
                    showSubmitButton = false;
                }
                //create radio buttons dynamically
                insertRadioBtns(interactiveNotificationQuestionsDataList.get(position).getAnswers());
                break;

            //CheckBox
            case 1:
                // Checkbox, text and rating questions have one path only: they end the survey
                // exactly when the question's own next id is 0.
                checkboxLabel.setVisibility(View.VISIBLE);
                if (interactiveNotificationQuestionsDataList.get(position).getNextQuesId() == 0) {
                    showSubmitButton = true;
                }
                //create check boxes dynamically
                insertCheckBoxes(interactiveNotificationQuestionsDataList.get(position).getAnswers());
                break;

            //EditText
            case 2:
                checkboxLabel.setVisibility(View.GONE);
                if (interactiveNotificationQuestionsDataList.get(position).getNextQuesId() == 0) {
                    showSubmitButton = true;
                }
                insertEditText(interactiveNotificationQuestionsDataList.get(position).getTextHint());
                break;

            //Fancy Rating Bar
            case 3:
                checkboxLabel.setVisibility(View.GONE);
                if (interactiveNotificationQuestionsDataList.get(position).getNextQuesId() == 0) {
                    showSubmitButton = true;
                }
                insertFancyRatingBar();
                break;

            //Rating Bar
            case 4:
                checkboxLabel.setVisibility(View.GONE);
                if (interactiveNotificationQuestionsDataList.get(position).getNextQuesId() == 0) {
                    showSubmitButton = true;
                }
                insertRatingBar();
                break;
            // Unknown types show only the label, and the buttons are left unchanged.
            default:
        }

        // This method only switches to Submit; it never switches back to Next.
        if(showSubmitButton){
            nextBtn.setVisibility(View.GONE);
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each button's tag is its option id. The earlier choice is restored by comparing the tag, as
     * a string, with the stored value. check is called after addView, because only then does the
     * RadioGroup give the child a generated id.
     */
    private void insertRadioBtns(ArrayList<InteractiveQuestionOptionsData> answers){

        radioGroup = new RadioGroup(this);

        for (int i = 0; i < answers.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setPadding(0, 16, 0, 16);
            radioButton.setTag(answers.get(i).getOptionId());
            radioButton.setText(answers.get(i).getQuestion().getValue());
            radioGroup.addView(radioButton);

            //If the current question has a previous value selected so make it selected
            if (params != null && params.containsKey(String.valueOf(currentQuestionId))) {
                if (String.valueOf(radioButton.getTag()).equals(String.valueOf(params.get(String.valueOf(currentQuestionId))))) {
                    radioGroup.check(radioGroup.getChildAt(i).getId());
                }
            }
        }
        answerLayout.addView(radioGroup);
    }

    /**
     * Restores ticks by splitting the stored value on "|". For example, "3|7|" splits into "3" and
     * "7", since String.split drops the trailing empty piece, and checks the boxes tagged 3 and 7.
     */
    private void insertCheckBoxes(ArrayList<InteractiveQuestionOptionsData> answers){

        checkBoxList = new ArrayList<>();

        for (int i = 0; i < answers.size(); i++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setPadding(0, 16, 0, 16);
            checkBox.setTag(answers.get(i).getOptionId());
            checkBox.setText(answers.get(i).getQuestion().getValue());

            //If the current question has a previous value selected so make it selected
            if (params != null && params.containsKey(String.valueOf(currentQuestionId))) {
                String[] value_split = String.valueOf(params.get(String.valueOf(currentQuestionId))).split("\\|");
                for (int j = 0; j < value_split.length; j++) {
                    if (String.valueOf(checkBox.getTag()).equals(value_split[j])) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
            }
            answerLayout.addView(checkBox);

            //Add to arraylist
            checkBoxList.add(checkBox);
        }
    }

    /**
     * The field is as wide as the screen, with 8 px margins. When an earlier answer exists, the
     * hint is cleared and the stored text is put back.
     */
    private void insertEditText(String textHint){
        editText = new EditText(this);
        //Add margins
        RelativeLayout.LayoutParams layoutParamForEditText = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamForEditText.setMargins(8, 8, 8, 8);
        editText.setLayoutParams(layoutParamForEditText);

        if (params != null && params.containsKey(String.valueOf(currentQuestionId))) {
            editText.setHint("");
            editText.setText(String.valueOf(params.get(String.valueOf(currentQuestionId))));
        } else {
            editText.setHint(textHint);
        }
        answerLayout.addView(editText);
    }

    /**
     * Five stars in half steps give ratings from 0.5 to 5.0. Only the third layer of the progress
     * drawable is tinted: on Lollipop and later through DrawableCompat, before that with a
     * SRC_ATOP color filter.
     */
    private void insertRatingBar(){
        ratingBar = new RatingBar(this);
        LayerDrawable drawable = (LayerDrawable)ratingBar.getProgressDrawable();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable.getDrawable(2), Color.parseColor("#ff00719b"));
        }else{
            drawable.getDrawable(2).setColorFilter(Color.parseColor("#ff00719b"), PorterDuff.Mode.SRC_ATOP);
        }
        ratingBar.setStepSize(0.5f);
        ratingBar.setNumStars(5);

        // The stored value is the float string written by saveAnswersToParam, such as "3.5", and
        // is parsed back here.
        if(params!=null && params.containsKey(String.valueOf(currentQuestionId))){
                ratingBar.setRating(Float.parseFloat(params.get(String.valueOf(currentQuestionId))));
        }

        answerLayout.addView(ratingBar);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextView badLabel = new TextView(this);
        TextView goodLabel = new TextView(this);
        // This local name hides the params field for the rest of the method, so the answer map
        // must be read before this line.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        badLabel.setGravity(Gravity.START);
        goodLabel.setGravity(Gravity.END);
        badLabel.setLayoutParams(params);
        badLabel.setText(getString(R.string.bad_rating));
        goodLabel.setText(getString(R.string.good_rating));
        goodLabel.setLayoutParams(params);
        layout.addView(badLabel);
        layout.addView(goodLabel);
        answerLayout.addView(layout);
    }

    /**
     * Renders an 11-star scale with whole steps. A row of labels 0 to 10 sits under the stars, one
     * 24 dp label per star, and bad and good captions sit above it.
     */
    private void insertFancyRatingBar() {

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextView badLabel = new TextView(this);
        TextView goodLabel = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        badLabel.setGravity(Gravity.START);
        goodLabel.setGravity(Gravity.END);
        badLabel.setLayoutParams(layoutParams);
        badLabel.setText(getString(R.string.bad_rating));
        goodLabel.setText(getString(R.string.good_rating));
        goodLabel.setLayoutParams(layoutParams);
        layout.addView(badLabel);
        layout.addView(goodLabel);
        answerLayout.addView(layout);

        View ratingBarLayout = LayoutInflater.from(this).inflate(R.layout.rating_bar_custom,null);

        // The rating bar comes from a custom layout, and the whole inflated view is added, not
        // just the bar.
        fancyRatingBar = ratingBarLayout.findViewById(R.id.ratingBar);
        fancyRatingBar.setStepSize(1.0f);
        fancyRatingBar.setNumStars(11);

        // Stored ratings are one less than the star count, so restoring adds 1. For example, a
        // stored "6" shows 7 stars.
        if (params != null && params.containsKey(String.valueOf(currentQuestionId))) {
                fancyRatingBar.setRating(Float.parseFloat(params.get(String.valueOf(currentQuestionId))) + 1);

        }
        answerLayout.addView(ratingBarLayout);

        LinearLayout linearLayout = new LinearLayout(this);

        // The params field is already read above; from here on the name refers to this local
        // LayoutParams.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < 11; i++) {
            TextView textView = new TextView(this);
            textView.setText(String.valueOf(i));
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(UiUtils.dpToPx(24), LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(llp);
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(textView);
        }
        answerLayout.addView(linearLayout);
    }

    /**
     * Validates and records the current answer under its question id. Returns -1 when a required
     * answer is missing (after a toast), 0 when no question follows, and otherwise the next
     * question id. It relies on the widget fields set by the matching insert* method for the
     * current question.
     */
    public int saveAnswersToParam() {
        int nextQuestionId = 0;
        int questionType = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesType();
        //Urgency type 0 is mandatory, 1 is optional
        switch(questionType){
            //Radio Btn
            case 0:
                // getCheckedRadioButtonId returns -1 when nothing is selected, and that value
                // drives the branches below.
                int btnId = radioGroup.getCheckedRadioButtonId();
                RadioButton selectedBtn = radioGroup.findViewById(btnId);

                //If no option is selected, show toast to select one option
                if (btnId < 0 && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 0) {
                    UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.select_option), Toast.LENGTH_LONG);
                    nextQuestionId = -1;

                    //Optional question without an answer: go to the fallback next question if any
                } else if (btnId < 0 && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 1) {

                    if (interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId() > 0) {
                        nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                            params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), "0");

                    } else {
                        UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.no_answer), Toast.LENGTH_LONG);
                        nextQuestionId = 0;
                    }
                } else if (btnId > 0) {
                    // The tag was set from an int option id, so it unboxes back to int. The
                    // option's own next id wins, and the question's id is used when that is 0. For
                    // example, an option next id of 0 with a question next id of 6 gives 6.
                    int selectedOptionID = (int) selectedBtn.getTag();

                    for (int i = 0; i < interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getAnswers().size(); i++) {
                        if (interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getAnswers().get(i).getOptionId() == selectedOptionID) {
                            nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getAnswers().get(i).getNextQuestId();
                            if(nextQuestionId == 0 && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId() > 0){
                                nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                            }
                            params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), String.valueOf(selectedBtn.getTag()));
                            break;
                        }
                    }
                }
                break;

            //Checkbox
            case 1:

                // Checked option ids are joined, each followed by "|". For example, boxes 3 and 7
                // give "3|7|".
                String answer = "";

                for (CheckBox checkBox : checkBoxList) {
                    if (checkBox.isChecked()) {
                        answer += checkBox.getTag() + "|";
                    }
                }

                if (!StringUtils.isValidString(answer) && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 0) {
                    UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.select_at_least_one_option), Toast.LENGTH_LONG);
                    nextQuestionId = -1;
                } else if (!StringUtils.isValidString(answer) && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 1) {
                    if (interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId() > 0) {
                        nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                        // An optional question with nothing checked stores the empty answer and
                        // moves to the fallback question.
                        params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), answer);
                    } else {
                        UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.no_answer), Toast.LENGTH_LONG);
                        nextQuestionId = 0;
                    }
                } else if (StringUtils.isValidString(answer)) {
                    nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                    params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), answer);
                }
                break;
            //EditText
            case 2:
                // The keyboard is hidden before any toast, so the message is visible.
                UiUtils.hideKeyboard(this);
                if (!StringUtils.isValidString(editText.getText().toString()) && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 0) {
                    UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.enter_a_valid_text), Toast.LENGTH_LONG);
                    nextQuestionId = -1;
                } else if (!StringUtils.isValidString(editText.getText().toString()) && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 1) {
                    if (interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId() > 0) {
                        nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                        params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), editText.getText().toString());
                    } else {
                        UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.no_answer), Toast.LENGTH_LONG);
                        nextQuestionId = 0;
                    }
                } else if (StringUtils.isValidString(editText.getText().toString())) {
                    nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                    params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), editText.getText().toString());
                }
                break;
            //Fancy Rating Bar
            case 3:

                // Star count minus one is stored. For example, 1 star gives 0 and 11 stars give
                // 10. No stars gives -1, which counts as unanswered.
                int rating = (int) fancyRatingBar.getRating() - 1;

                if (rating < 0 && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 0) {
                    UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.no_scaling_selected_message), Toast.LENGTH_LONG);
                    nextQuestionId = -1;
                } else if (rating < 0 && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 1) {
                    if (interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId() > 0) {
                        nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                        // An optional scale question left blank stores "-1".
                        params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), String.valueOf(rating));
                    } else {
                        UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.no_answer), Toast.LENGTH_LONG);
                        nextQuestionId = 0;
                    }
                } else if (rating > -1) {
                    nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                    params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), String.valueOf(rating));
                }
                break;
            //Rating Bar
            case 4:
                // The value is stored as a float string, such as "3.5". An optional question left
                // blank stores "0.0".
                if (ratingBar.getRating() <= 0 && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 0) {
                    UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.no_rating_selected), Toast.LENGTH_LONG);
                    nextQuestionId = -1;
                } else if (ratingBar.getRating() <= 0 && interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuesUrgencyType() == 1) {
                    if (interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId() > 0) {
                        nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                        params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), String.valueOf(ratingBar.getRating()));
                    } else {
                        UtilityMethods.mainThreadToast(InteractiveNotificationActivity.this, getString(R.string.no_answer), Toast.LENGTH_LONG);
                        nextQuestionId = 0;
                    }
                } else if (ratingBar.getRating() > 0) {
                    nextQuestionId = interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getNextQuesId();
                    params.put(String.valueOf(interactiveNotificationQuestionsDataList.get(currentPositionInQuesList).getQuestId()), String.valueOf(ratingBar.getRating()));
                }
                break;
        }
        return nextQuestionId;
    }

    /**
     * Saves the notification locally with the given status, its timestamp and priority, and its
     * full Gson JSON, tagged with the notification screen source.
     */
    private void updateInteractiveNotificationData(String status) {
        NotificationData notificationDataSet = new NotificationData();
        Gson gson = new Gson();
        String notifDataJson = gson.toJson(serverNotificationData);
        notificationDataSet.setNotifId(serverNotificationData.getNotificationId());
        notificationDataSet.setNotifTimestamp(serverNotificationData.getNotificationTimestamp());
        notificationDataSet.setNotifStatus(status);
        notificationDataSet.setNotifPriority(serverNotificationData.getNotificationPriority());
        notificationDataSet.setNotifData(notifDataJson);
        DbSingleton.getInstance().createRiderAppNotificationData(notificationDataSet, NotificationHistoryRecyclerAdapter.NOTIF_SCREEN_SOURCE);
    }

    /**
     * When not opened from the main activity, back leaves the screen on the first question and
     * steps back otherwise. When opened from the main activity, it only steps back and is ignored
     * on the first question. A currentQuestionId of -1, meaning no question was shown, counts as
     * the first question.
     */
    @Override
    public void onBackPressed() {
        if (!interactiveNotifFromMainActivity) {
            if (currentQuestionId <= 1) {
                super.onBackPressed();
            } else {
                handlePreviousBtn();
            }
        } else if (currentQuestionId > 1) {
            handlePreviousBtn();
        }
    }

    @Override
    protected void onResume() {
        // Records the resume time for Firebase Performance start-up tracing.
        AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.notifications.InteractiveNotificationActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time for Firebase Performance start-up tracing.
        AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.notifications.InteractiveNotificationActivity");
        super.onStart();
    }
}

/*
 * Builds the JSON request bodies for the network calls. Each static method fills a HashMap and
 * wraps it in an org.json JSONObject, so key order in the output follows the map, not the order of
 * the puts. Some values come from SharedPrefs or the current time instead of from arguments. The
 * interactive-notification builder walks the answered questions from id 1 along each question's or
 * chosen option's next id, so only answers on that chain are sent, in chain order.
 */
package in.miberel.radagast.network;

import android.location.Location;
import android.support.annotation.NonNull;

import in.miberel.radagast.notifications.InteractiveNotificationQuestionsData;
import in.miberel.radagast.notifications.InteractiveQuestionOptionsData;
import in.miberel.radagast.notifications.ServerNotificationData;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkParams {

    public static JSONObject getParamsForLoginInitiation(String phNo) {
        HashMap<String,String> params = new HashMap<>();
        // This key is spelled allottedphone, while the token-renewal body uses allotted_phone.
        params.put("allottedphone",phNo);
        return new JSONObject(params);
    }

    public static JSONObject getParamsForOtpVerification(@NonNull String phNo, @NonNull String otp){
        HashMap<String,String> params = new HashMap<>();
        params.put("allottedphone",phNo);
        params.put("OTP",otp);
        return new JSONObject(params);
    }

    public static JSONObject getParamsForUploadNewRiderData(@NonNull String fullName, @NonNull String city, @NonNull String phNo){
        HashMap<String,String> params = new HashMap<>();
        params.put("full_name",fullName);
        params.put("city",city);
        params.put("phone_number",phNo);
        return new JSONObject(params);
    }
    /**
     * Takes no argument: the phone number comes from SharedPrefs and is sent as a string.
     */
    public static JSONObject getParamsForTokenRenew(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("allotted_phone",String.valueOf(SharedPrefs.getInstance().getRiderNumber()));
       return new JSONObject(params) ;
    }
    public static JSONObject getParamsForOffDutyCall(String sessionId){
        HashMap<String,Object> params = new HashMap<>();
        params.put("session_id",sessionId);
        return new JSONObject(params) ;
    }


    public static JSONObject getParamsForNewLocation(Location location){
        HashMap<String,String> params = new HashMap<>();
        params.put("last_latitude", String.valueOf(location.getLatitude()));
        params.put("last_longitude", String.valueOf(location.getLongitude()));
        // Coordinates and accuracy are converted with String.valueOf, so they go out as strings,
        // while the time comes from DateTimeUtils.
        params.put("time", DateTimeUtils.currDateTimeInString());
        params.put("accuracy", String.valueOf(location.getAccuracy()));
        return new JSONObject(params) ;
    }

    public static JSONObject getParamsForOrderTimeoutCall(String orderId){
        HashMap<String,String> params = new HashMap<>();
        params.put("order_id",orderId);
        params.put("reason","order_timeout");
        return new JSONObject(params) ;
    }
    public static JSONObject getParamsForCustomerCareCallMasking(String orderId){
        HashMap<String,Object> params = new HashMap<>();
        params.put("orderId",orderId);
        // clusterId is turned into a string, while orderId is sent as given.
        params.put("clusterId", String.valueOf(SharedPrefs.getInstance().getClusterId()));
        return new JSONObject(params) ;
    }
    
    public static JSONObject getParamsForEarningsCall(String date, String pageNo){
        HashMap<String,Object> params = new HashMap<>();
        params.put("date",date);
        params.put("page_no",pageNo);
        // num_results is a JSON number while page_no stays a string, so each call asks for a page
        // of 10 results.
        params.put("num_results",10);
        return new JSONObject(params) ;
    }

    public static JSONObject getParamsForUploadBankInfo(String holderName,String accountNumber,String bankName,String ifscCode){
        HashMap<String,String> params = new HashMap<>();
        params.put("account_holder_name",holderName);
        params.put("account_number",accountNumber);
        params.put("bank",bankName);
        params.put("IFSC",ifscCode);
        return new JSONObject(params) ;
    }

    public static JSONObject getParamsForInteractiveNotificationResponse(HashMap<String, String> responseData,
                                                                         ServerNotificationData serverNotificationData){
        // Question id 1 is where the chain starts; if no answer is keyed "1", the response array
        // is empty.
        int currQuesId = 1;
        HashMap<String,Object> params = new HashMap<>();
        JSONArray jsArray = new JSONArray();
        jsArray = addJsonObjectToArray(responseData, serverNotificationData, jsArray, String.valueOf(currQuesId));
        params.put("response",jsArray);
        params.put("timestamp", DateTimeUtils.currDateTimeInString());
        return new JSONObject(params) ;
    }

    /**
     * Chooses the question to follow after the one at currentQuestionPosition. For an option
     * question it takes the given nextQuestionId, and otherwise the question's own next id, where
     * 0 ends the chain; -1 means no explicit id was passed.
     */
    private static JSONArray handleNextQuestion(HashMap<String, String> responseData, ServerNotificationData serverNotificationData, int currentQuestionPosition, JSONArray jsArray, boolean currentQuesAsRadioButton, int nextQuestionId){
        if(currentQuesAsRadioButton && nextQuestionId != -1){
            jsArray = addJsonObjectToArray(responseData, serverNotificationData, jsArray, String.valueOf(nextQuestionId));
        }else if(serverNotificationData.getPayload().getQuestionsData().get(currentQuestionPosition).getNextQuesId() != 0){
            jsArray = addJsonObjectToArray(responseData, serverNotificationData, jsArray, String.valueOf(serverNotificationData.getPayload().getQuestionsData().get(currentQuestionPosition).getNextQuesId()));
        }
        return jsArray;
    }

    /**
     * Appends the answer keyed keyValue and then follows the chain. A question whose type is not 0
     * moves on through its own next id, while type 0 is treated as options, where the chosen
     * option's next id wins over the question's. Example: answers {"1":"2","3":"yes"}, where
     * question 1 is type 0 and its option 2 points to 3, and question 3 is type 1 with next id 0,
     * give [{q_id "1", answer "2"}, {q_id "3", answer "yes"}].
     */
    private static JSONArray addJsonObjectToArray(HashMap<String, String> responseData, ServerNotificationData serverNotificationData, JSONArray jsArray, String keyValue){
        for(Map.Entry<String, String> entry : responseData.entrySet()){
            // Keys match case-insensitively, but each matched key must parse as an integer, and so
            // must the answer of an option question, or parseInt throws.
            if(entry.getKey().equalsIgnoreCase(keyValue)){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("q_id", entry.getKey());
                    jsonObject.put("answer", entry.getValue());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The array is changed in place, so the reference returned through the recursion
                // is the same object that was passed in.
                jsArray.put(jsonObject);
                for(int i =0;i<serverNotificationData.getPayload().getQuestionsData().size();i++) {
                    if (serverNotificationData.getPayload().getQuestionsData().get(i).getQuestId() == Integer.parseInt(entry.getKey())) {
                        if(serverNotificationData.getPayload().getQuestionsData().get(i).getQuesType() != 0) {
                            jsArray = handleNextQuestion(responseData, serverNotificationData, i, jsArray, false, -1);
                            // Following a non-option question ends the question scan, while an
                            // option question only leaves the option loop.
                            break;
                        }
                        for(int optionId = 0;optionId < serverNotificationData.getPayload().getQuestionsData().get(i).getAnswers().size();optionId++){
                            if(serverNotificationData.getPayload().getQuestionsData().get(i).getAnswers().get(optionId).getOptionId() == Integer.parseInt(entry.getValue())){
                                // A positive next id is required here, so an option pointing to 0
                                // or less falls back to the question's own next id.
                                if(serverNotificationData.getPayload().getQuestionsData().get(i).getAnswers().get(optionId).getNextQuestId() > 0){
                                    jsArray = handleNextQuestion(responseData, serverNotificationData, i, jsArray, true, serverNotificationData.getPayload().getQuestionsData().get(i).getAnswers().get(optionId).getNextQuestId());
                                    break;
                                }else if(serverNotificationData.getPayload().getQuestionsData().get(i).getNextQuesId() > 0){
                                    jsArray = handleNextQuestion(responseData, serverNotificationData, i, jsArray, true, serverNotificationData.getPayload().getQuestionsData().get(i).getNextQuesId());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return jsArray;
    }

    public static JSONObject getParamsForNotifHistory(int startCount, int riderId){
        HashMap<String,Object> params = new HashMap<>();
        params.put("startCount",String.valueOf(startCount));
        // numOfResults and startCount go out as strings, while rider_id stays a number.
        params.put("numOfResults","10");
        params.put("rider_id",riderId);
        return new JSONObject(params) ;
    }
}

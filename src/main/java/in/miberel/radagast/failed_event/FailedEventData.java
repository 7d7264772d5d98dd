/*
 * One entry of the failed-event type list, parsed by Gson. FailedEventDialogFragment picks the
 * entry whose eventTypeId equals its own type, then turns each string in eventRemark into a radio
 * option. It also shows infoText above the options when that text is valid.
 */
package in.miberel.radagast.failed_event;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

import java.util.ArrayList;

public class FailedEventData extends NetworkApis.ResponseBean {

    /**
     * Primitive int, so a missing key parses as 0. That matches none of the dialog's type
     * constants 1 to 4.
     */
    @SerializedName("event_type_id")
    private int eventTypeId;

    @SerializedName("event_type_remarks_list")
    private ArrayList<String> eventRemark;

    @SerializedName("event_type_description")
    private String eventTypeDescription;

    /**
     * JSON "additional_remarks" maps to this field; the dialog shows it in its info area.
     */
    @SerializedName("additional_remarks")
    private String infoText;

    public int getEventTypeId() {
        return eventTypeId;
    }
    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public ArrayList<String> getEventRemark() { return eventRemark; }
    public void setEventRemark(ArrayList<String> eventRemark) { this.eventRemark = eventRemark; }

    public String getEventTypeDescription() { return eventTypeDescription; }
    public void setEventTypeDescription(String eventTypeDescription) { this.eventTypeDescription = eventTypeDescription; }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }
}

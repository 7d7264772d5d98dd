/*
 * Binds notification history rows and opens the matching detail screen on tap. Each bind also
 * records the item in the local notification table and, for status Published, reports RECEIVED
 * through MqttService. The row icon comes from the payload's media type, or is the survey icon
 * when there is no media type but a question list. Unread and read statuses get different
 * backgrounds and bold or normal text. The activity appends pages through
 * addNotificationInfoInAdapter, which skips items already present, and empties the list with
 * clear.
 */
package in.miberel.radagast.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import in.miberel.radagast.R;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationHistoryRecyclerAdapter extends RecyclerView.Adapter<NotificationHistoryRecyclerAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list, used and changed in place rather than copied.
     */
    private ArrayList<ServerNotificationData> serverNotificationDataList;
    /**
     * Passed unchanged to the detail screens as integer-list extras.
     */
    private ArrayList<Integer> updatedStatusListForBroadcast;
    private ArrayList<Integer> updatedStatusListForInteractive;
    /**
     * Source value passed with every local insert made from this screen.
     */
    public static final int NOTIF_SCREEN_SOURCE = 2;
    private final static String TAG = NotificationHistoryRecyclerAdapter.class.getCanonicalName();

    public NotificationHistoryRecyclerAdapter(Context context,
                                              ArrayList<ServerNotificationData> serverNotificationDataList,
                                              ArrayList<Integer> updatedStatusList,
                                              ArrayList<Integer> updatedStatusListForInteractive) {
        mContext = context;
        this.updatedStatusListForBroadcast = updatedStatusList;
        this.updatedStatusListForInteractive = updatedStatusListForInteractive;
        this.serverNotificationDataList = serverNotificationDataList;
    }

    @Override
    public NotificationHistoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_app_notification_history, viewGroup, false);
        return new NotificationHistoryRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        setupLayout(holder, position);
    }

    @Override
    public int getItemCount() {
        return serverNotificationDataList.size();
    }

    /**
     * Runs on every bind, recycled rows included, so the table insert and the status report can
     * repeat for the same item.
     */
    private void setupLayout(final ViewHolder holder, final int position) {
        final ServerNotificationData serverNotificationData = serverNotificationDataList.get(position);
        NotificationData notificationDataSet = new NotificationData();
        Gson gson = new Gson();
        // The whole server object is stored as JSON; NotificationActivity reads it back with Gson
        // when the stored status is Responded.
        String notifDataJson = gson.toJson(serverNotificationData);
        notificationDataSet.setNotifId(serverNotificationData.getNotificationId());
        notificationDataSet.setNotifTimestamp(serverNotificationData.getNotificationTimestamp());
        notificationDataSet.setNotifStatus(serverNotificationData.getStatus());
        notificationDataSet.setNotifPriority(serverNotificationData.getNotificationPriority());
        notificationDataSet.setNotifData(notifDataJson);
        DbSingleton.getInstance().createRiderAppNotificationData(notificationDataSet, NOTIF_SCREEN_SOURCE);
        // A Published item shown here is reported back as RECEIVED.
        if(serverNotificationData.getStatus().equalsIgnoreCase("Published")) {
            MqttService.sendNotifStatus(mContext, "RECEIVED", serverNotificationData.getNotificationId());
        }

        // -1 means neither branch matched, for example a negative media type with a null question
        // list; the switch then falls to the default text icon.
        int notifType = -1;
        if (serverNotificationData.getPayload().getPayloadMessage().getNotificationMediaType() >= 0) {
            //broadcast notification
            notifType = serverNotificationData.getPayload().getPayloadMessage().getNotificationMediaType();
        } else if (serverNotificationData.getPayload().getQuestionsData() != null){
            //interactive notification
            notifType = ServerNotificationData.SURVEY;
        }
        switch (notifType) {
            case ServerNotificationData.TEXT:
                holder.notifTypeIcon.setImageResource(R.drawable.text_icon);
                break;
            case ServerNotificationData.IMAGE:
                holder.notifTypeIcon.setImageResource(R.drawable.image_icon);
                break;
            case ServerNotificationData.VIDEO:
                holder.notifTypeIcon.setImageResource(R.drawable.video_icon);
                break;
            case ServerNotificationData.AUDIO:
                holder.notifTypeIcon.setImageResource(R.drawable.audio_icon);
                break;
            case ServerNotificationData.WEB:
                holder.notifTypeIcon.setImageResource(R.drawable.web_icon);
                break;
            case ServerNotificationData.SURVEY:
                holder.notifTypeIcon.setImageResource(R.drawable.survey_icon);
                break;
            default:
                holder.notifTypeIcon.setImageResource(R.drawable.text_icon);
        }
        // Plain text is set first; the status branches below replace it with a styled span.
        holder.title.setText(serverNotificationData.getNotificationTitle());
        holder.description.setText(serverNotificationData.getNotificationDescription());

        // An empty or invalid timestamp hides the view instead of showing blank text.
        if (StringUtils.isValidString(serverNotificationData.getNotificationTimestamp())) {
            holder.timeStamp.setVisibility(View.VISIBLE);
            holder.timeStamp.setText(DateTimeUtils.convertServerDateTimeForNotif(mContext, serverNotificationData.getNotificationTimestamp()));
        } else {
            holder.timeStamp.setVisibility(View.GONE);
        }

        // The same unread rule the activity uses for its counter: Received, Published, or Read
        // with a question list and a negative media type. These rows get a white background and a
        // bold title and description; an empty description hides its view.
        if (serverNotificationData.getStatus().equalsIgnoreCase("Received")
        || serverNotificationData.getStatus().equalsIgnoreCase("Published")
        || serverNotificationData.getStatus().equalsIgnoreCase("Read")
                && (serverNotificationData.getPayload().getQuestionsData() != null && serverNotificationData.getPayload().getPayloadMessage().getNotificationMediaType() < 0)) {
            /*  Unread Notifications     */
            holder.notificationLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            SpannableString sCForTitle = new SpannableString(serverNotificationData.getNotificationTitle());
            sCForTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, sCForTitle.length(), 0);
            holder.title.setText(sCForTitle);
            if (StringUtils.isValidString(serverNotificationData.getNotificationDescription())) {
                holder.description.setVisibility(View.VISIBLE);
                SpannableString sCForDescription = new SpannableString(serverNotificationData.getNotificationDescription());
                sCForDescription.setSpan(new StyleSpan(Typeface.BOLD), 0, sCForDescription.length(), 0);
                holder.description.setText(sCForDescription);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        } else if (serverNotificationData.getStatus().equalsIgnoreCase("Read")
                && serverNotificationData.getPayload().getPayloadMessage().getNotificationMediaType() >= 0
                && serverNotificationData.getPayload().getQuestionsData() == null ||
                serverNotificationData.getStatus().equalsIgnoreCase("Responded")) {
            /*  Read Notifications     */
            holder.notificationLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            SpannableString sCForTitle = new SpannableString(serverNotificationData.getNotificationTitle());
            sCForTitle.setSpan(new StyleSpan(Typeface.NORMAL), 0, sCForTitle.length(), 0);
            holder.title.setText(sCForTitle);
            if (StringUtils.isValidString(serverNotificationData.getNotificationDescription())) {
                holder.description.setVisibility(View.VISIBLE);
                SpannableString sCForDescription = new SpannableString(serverNotificationData.getNotificationDescription());
                sCForDescription.setSpan(new StyleSpan(Typeface.NORMAL), 0, sCForDescription.length(), 0);
                holder.description.setText(sCForDescription);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }
        // A media type of zero or more opens the broadcast screen; otherwise a non-empty question
        // list opens the interactive screen, and anything else does nothing on tap. The broadcast
        // path also finishes the host when the item has a non-empty notification intent string,
        // and that cast requires the adapter's context to be an Activity.
        holder.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serverNotificationData.getPayload().getPayloadMessage().getNotificationMediaType() >= 0) {
                    Intent intent = new Intent(mContext, BroadcastNotificationActivity.class);
                    intent.putExtra("notificationData", serverNotificationData);
                    intent.putIntegerArrayListExtra("updatedStatusList", updatedStatusListForBroadcast);
                    intent.putExtra("notifFromMainActivity", false);
                    mContext.startActivity(intent);
                    if (StringUtils.isValidString(serverNotificationData.getNotificationIntent())) {
                        ((Activity) mContext).finish();
                    }
                } else if (serverNotificationData.getPayload().getQuestionsData() != null
                        && serverNotificationData.getPayload().getQuestionsData().size() > 0) {
                    Intent intent = new Intent(mContext, InteractiveNotificationActivity.class);
                    intent.putExtra("interactiveNotificationData", serverNotificationData);
                    intent.putIntegerArrayListExtra("updatedStatusInteractive", updatedStatusListForInteractive);
                    intent.putExtra("interactiveNotifFromMainActivity", false);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Appends the items this list does not already contain (by equals) and returns how many were
     * added. Example: 10 held, 10 incoming, 3 already present: 7 are appended, range (10, 7) is
     * announced, and 7 is returned.
     */
    public int addNotificationInfoInAdapter(List<ServerNotificationData> serverNotificationDataList) {
        int sizeBeforeAddition = this.serverNotificationDataList.size();
        for (ServerNotificationData notificationData : serverNotificationDataList) {
            if (!this.serverNotificationDataList.contains(notificationData)) {
                this.serverNotificationDataList.add(notificationData);
            }
        }
        int differenceBetweenLists = this.serverNotificationDataList.size() - sizeBeforeAddition;
        // Only the appended range is announced, so existing rows are not rebound.
        notifyItemRangeInserted(sizeBeforeAddition, differenceBetweenLists);
        return differenceBetweenLists;
    }

    public void clear() {
        // Empties the shared backing list and redraws everything, so stale rows disappear at once.
        serverNotificationDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once for each inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout notificationLayout;
        private AppCompatImageView notifTypeIcon;
        private TextView title;
        private TextView description;
        private TextView timeStamp;

        public ViewHolder(View convertView) {
            super(convertView);
            this.notificationLayout = convertView.findViewById(R.id.notification_layout);
            this.notifTypeIcon = convertView.findViewById(R.id.notif_type_icon);
            this.title = convertView.findViewById(R.id.txt_notification_title);
            this.description = convertView.findViewById(R.id.txt_notification_message);
            this.timeStamp = convertView.findViewById(R.id.txt_notification_timestamp);
        }
    }
}

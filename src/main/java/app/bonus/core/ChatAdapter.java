/*
 * Binds a list of ChatMessage objects to list rows, one row per message. getView inflates a row
 * only when no recycled view is given. At that point it sizes the row's parts from the screen
 * width once and caches the views in a ChatItemViewHolder tag. Every call then fills in the name,
 * the text, a relative time and the avatar. Timestamps go through parseTimestamp to epoch
 * milliseconds and then to TimeAgoFormatter, and avatars go through the shared ImageLoader. The
 * context must be an Activity, because it is cast for inflation and image loading.
 */
package app.bonus.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.courtpiece.R;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ChatAdapter extends BaseAdapter {

    ArrayList<ChatMessage> messages;
    GameSettings settings = GameSettings.getInstance();
    FontProvider fontProvider;
    Context context;
    /**
     * Set from the screen width each time a new row is inflated, and used as the base for every
     * size in that row.
     */
    int itemWidth;
    TimeAgoFormatter timestampFormatter;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ChatAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.messages = messages;
        DebugLogger.log("CHAT DATA FROM ADAPTER ::: " + this.messages.toString());
        fontProvider = new FontProvider(context.getAssets());
        this.context = context;
        this.timestampFormatter = new TimeAgoFormatter(context);
    }

    /**
     * Scales a size given for a 1280-pixel-wide design to the current screen width and returns
     * pixels. For example, 27 at a width of 1920 gives 27 * 1920 / 1280 = 40.5. A width of 0 is
     * replaced by 1280 in the shared settings, so the value comes back unscaled.
     */
    private float scaleToDesign(float baseValueInDp) {
        if (settings.screenWidth == 0) settings.screenWidth = 1280;

        return (baseValueInDp * settings.screenWidth / 1280f);
    }

    /**
     * Reads a UTC timestamp as epoch milliseconds. The expected form is year-month-day, a literal
     * T, hours:minutes:seconds.milliseconds and a literal Z. When the text does not parse, the
     * exception is caught and the Date made on entry is kept, so the current time is returned.
     */
    public long parseTimestamp(String timestampFromJson) {
        Date date = new Date();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = dateFormat.parse(timestampFromJson);

        } catch (ParseException e) {
        }

        return date.getTime();

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItemViewHolder holder;
        if (convertView == null) {

            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_chatitem, parent, false);

            holder = new ChatItemViewHolder();
            itemWidth = settings.screenWidth;
            /** 770/1280 **/
            holder.profileImage = (ImageView) convertView.findViewById(R.id.ivUserProfilePic);
            holder.userDetailContainer = (LinearLayout) convertView.findViewById(R.id.llUserDetailContainer);
            holder.userNameText = (TextView) convertView.findViewById(R.id.tvChatUserName);
            holder.messageText = (TextView) convertView.findViewById(R.id.tvChatMessage);
            holder.timeText = convertView.findViewById(R.id.tvMesageTime);
            holder.mainView = convertView.findViewById(R.id.frmMainView);
            // Every size below is a design value on a 770-unit row height, scaled from the screen
            // width. With a width of 1280, itemHeight is 770 and totalHeight is 7700, so the
            // padding is 7700 / 785 = 9 px. The avatar is 76 px square with a 20 px left margin,
            // the detail block is offset by 104 px, and the message is 500 px wide.
            int itemHeight = itemWidth * 770 / 1280;
            int totalHeight = (itemHeight * 10);
            int contentHeight = 785;
            int padding = totalHeight / contentHeight;
            holder.mainView.setPadding(padding, padding, padding, padding);
            int imageTargetHeight = itemHeight * 76 / 770;
            LayoutParams imageParams = new LayoutParams(imageTargetHeight, imageTargetHeight, Gravity.TOP);
            imageParams.leftMargin = itemHeight * 20 / 770;
            holder.profileImage.setLayoutParams(imageParams);
            LayoutParams detailParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            detailParams.leftMargin = itemHeight * 104 / 770;
            holder.userDetailContainer.setLayoutParams(detailParams);
            int messageWidth = itemHeight * 500 / 770;
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(messageWidth, LayoutParams.WRAP_CONTENT);
            holder.messageText.setLayoutParams(messageParams);
            float userNamePx = scaleToDesign(27f);
            holder.userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNamePx);
            float messagePx = scaleToDesign(24f);
            holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, messagePx);
            float timePx = scaleToDesign(18f);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timePx);
            holder.messageText.setTypeface(fontProvider.typeface);
            holder.timeText.setTypeface(fontProvider.typeface);
            holder.userNameText.setTypeface(fontProvider.typeface, Typeface.BOLD);
            // The time view's existing params are cast to FrameLayout params and changed in place,
            // so that view must sit in a FrameLayout.
            LayoutParams timeParams = (LayoutParams) holder.timeText.getLayoutParams();
            timeParams.rightMargin = itemHeight * 10 / 770;
            convertView.setTag(holder);
        } else {
            holder = (ChatItemViewHolder) convertView.getTag();
        }


        // A message whose user id equals PreferenceManager.getId() is labelled Me instead of
        // showing its sender name.
        if (messages.get(position).getUserId().contentEquals(PreferenceManager.getId())) {
            holder.userNameText.setText("Me");
        } else {
            holder.userNameText.setText(messages.get(position).getUserName());
        }


        holder.messageText.setText(messages.get(position).getMessage());

        String formattedTime = timestampFormatter.format(parseTimestamp(messages.get(position).getTimestamp()));
        holder.timeText.setText(formattedTime);

        String url = messages.get(position).getImageUrl();

        DebugLogger.log("=============== " + messages.get(position).getUserId() + " " + PreferenceManager.getId() + " " + messages.get(position).getUserName());

        imageLoader.loadImage((Activity) context, PreferenceManager.toAbsoluteUrl(url), holder.profileImage);

        return convertView;
    }

    public class ChatItemViewHolder {
        FrameLayout mainView;
        ImageView profileImage;
        LinearLayout userDetailContainer;
        TextView userNameText;
        TextView messageText;
        TextView timeText;

    }
}

/*
 * Backs a list of inbox entries, one row per ServerResponse, and turns taps on each row's buttons
 * into Handler messages. The constructor copies the given messages and selection flags into
 * containers the adapter owns, so later edits to the caller's list or array do not reach it.
 * getView inflates, styles and sizes a row only when no recycled view is passed, and caches the
 * row's child views in a ViewHolder tag. It then rebinds the title, name, picture, time and
 * buttons for the position on every call. Reply sends message 2046 with the position in arg1, and
 * decline sends 2047 with a JSON string holding the entry's _id.
 */
package com.welritia.courtpiece;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.ServerResponse;
import app.bonus.core.SoundManager;
import app.bonus.core.TimeAgoFormatter;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class InboxAdapter extends BaseAdapter implements View.OnTouchListener
{
	/**
	 * Stays null if SoundManager.getInstance throws in the constructor; each click wraps its use
	 * in a try, so the handler message is still sent.
	 */
	SoundManager soundManager;
	private ArrayList<ServerResponse> messages = new ArrayList<ServerResponse>();
	private Handler handler;
	GameSettings settings;
	ImageLoader imageLoader;
	private TimeAgoFormatter timeFormatter;
	FontProvider fontManager;
	Activity activity;
	private LayoutInflater inflater;
	/**
	 * One flag per position; when a flag is true, that row shows its title line with the entry's
	 * label.
	 */
	private boolean selectedFlags[];
	/**
	 * Copied from GameSettings when a row is first inflated and read by scaleX and scaleY; both
	 * are zero until then.
	 */
	int screenHeight, screenWidth;
	
	InboxAdapter(Context context, ArrayList<ServerResponse> messages, Handler handler, boolean selectedFlag[])
	{
		settings=GameSettings.getInstance();
		imageLoader=ImageLoader.getInstance();
		this.messages.addAll(messages);
		fontManager = new FontProvider(context.getAssets());
		selectedFlags = new boolean[selectedFlag.length];
		selectedFlags = selectedFlag.clone();
		this.handler = handler;
		timeFormatter = new TimeAgoFormatter(context);
		// The context must be an Activity, or this cast throws; the activity is also what the
		// image loader is given.
		activity=(Activity)context;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try
		{
			soundManager = SoundManager.getInstance(context.getApplicationContext());
		}
		catch(Exception ex)
		{
			
		}	
	}
	
	/**
	 * Maps a size drawn for a 720-pixel-high layout onto the current screen height, multiplying
	 * before dividing to limit integer truncation; with screenHeight 1080, scaleY(80) gives 120.
	 */
	private int scaleY(int previousRatio)
	{
		return screenHeight * previousRatio / 720;
	}
	
	/**
	 * Same scaling against a 1280-pixel-wide design; with screenWidth 1920, scaleX(100) gives 150.
	 */
	private int scaleX(int previousRatio)
	{
		return screenWidth * previousRatio / 1280;
	}
	
	/**
	 * Resizes the row's children in place through their existing ConstraintLayout params, so the
	 * row layout must give each of these views a ConstraintLayout parent or the casts throw.
	 */
	private void adjustLayout(View convertView)
	{
		TextView titleText    = (TextView) convertView.findViewById(R.id.ad_req_title);
		ConstraintLayout.LayoutParams titleTextParams = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
		titleTextParams.height      = scaleY(80);
		
		ImageView imageview = (ImageView) convertView.findViewById(R.id.inbox_userpic);
		ConstraintLayout.LayoutParams imageviewParams = (ConstraintLayout.LayoutParams) imageview.getLayoutParams();
		imageviewParams.width = imageviewParams.height = scaleX(100);
		
		TextView textName = (TextView) convertView.findViewById(R.id.inbox_username);
		ConstraintLayout.LayoutParams textNameParams = (ConstraintLayout.LayoutParams) textName.getLayoutParams();
		textNameParams.width = scaleX(500);
		textNameParams.leftMargin = scaleX(10);
		
		// Both buttons share one size whose height and margin keep the 111:56 and 111:6 ratios of
		// the width; with screenWidth 1920 the width is 166, the height 166*56/111 = 83 and the
		// margin 996/111 = 8.
		int adjustWidth = scaleX(111);
		int adjustHeight = (adjustWidth * 56) / 111;
		int sideMargin = (6 * adjustWidth) / 111;
		
		Button goBtn = (Button) convertView.findViewById(R.id.go_btn);
		ConstraintLayout.LayoutParams goBtnParams = (ConstraintLayout.LayoutParams) goBtn.getLayoutParams();
		goBtnParams.width = adjustWidth;
		goBtnParams.height = adjustHeight;
		goBtnParams.rightMargin = sideMargin;
		
		Button decline_btn = (Button) convertView.findViewById(R.id.decline_btn);
		ConstraintLayout.LayoutParams decline_btnParams = (ConstraintLayout.LayoutParams) decline_btn.getLayoutParams();
		decline_btnParams.width = adjustWidth;
		decline_btnParams.height = adjustHeight;
		decline_btnParams.rightMargin = sideMargin;
	}
	
	@Override
	public int getCount()
	{
		return messages.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the boxed position rather than the ServerResponse.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View retView;
		ViewHolder viewHolder;
		
		if (convertView == null)
		{
			viewHolder  = new ViewHolder();
			// Inflated without a parent, so the root's layout attributes are not applied; the
			// screen size is refreshed here before any scale call below.
			retView = inflater.inflate(R.layout.adapter__inbox, null);
			screenHeight = settings.screenHeight;
			screenWidth  = settings.screenWidth;
		
			viewHolder.titleText = (TextView) retView.findViewById(R.id.ad_req_title);
			viewHolder.titleText.setText("");
			viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(30));
			viewHolder.titleText.setTypeface(fontManager.typeface);
			viewHolder.titleText.setVisibility(View.GONE);
			
			viewHolder.userPic = (ImageView) retView.findViewById(R.id.inbox_userpic);
		
			viewHolder.username = (TextView) retView.findViewById(R.id.inbox_username);
			viewHolder.username.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(26));
			viewHolder.username.setTypeface(fontManager.typeface);
		
			viewHolder.unreadCount = (TextView) retView.findViewById(R.id.inbox_ad_unreadmsg111);
			viewHolder.unreadCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(24));
			viewHolder.unreadCount.setTypeface(fontManager.typeface);
			
			viewHolder.replyButton = (Button) retView.findViewById(R.id.go_btn);
			viewHolder.replyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(27));
			viewHolder.replyButton.setTypeface(fontManager.typeface);
		
			viewHolder.declineButton = (Button) retView.findViewById(R.id.decline_btn);
			viewHolder.declineButton.setTypeface(fontManager.typeface);
			viewHolder.declineButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(27));
			
			viewHolder.replyButton.setText(R.string.reply);
			
			// Runs after screenHeight and screenWidth were set above, since every size it computes
			// depends on them.
			adjustLayout(retView);
	    
			retView.setTag(viewHolder);
		}
		else
		{
			retView = convertView;
			viewHolder  = (ViewHolder) retView.getTag();
		}
		
		// Reset on every bind, so a recycled row always shows the reply label.
		viewHolder.replyButton.setText(R.string.reply);
		  	
		// Any failure in this block, such as a missing payload key or a position beyond
		// selectedFlags, is swallowed and ends binding at that step; fields after it are not
		// updated for this position.
		try
		{
			// Both branches set visibility and text because a recycled row may still carry the
			// previous position's title.
			if (selectedFlags[position])
			{
				viewHolder.titleText.setVisibility(View.VISIBLE);
				viewHolder.titleText.setText(String.format("%s", messages.get(position).getLabel()));
			}
			else
			{
				viewHolder.titleText.setVisibility(View.GONE);
				viewHolder.titleText.setText("");
			}
		  	
			viewHolder.username.setText(String.format("%s : %s", messages.get(position).getPayload().getString("fun"),messages.get(position).getPayload().getString("m")));
		  	
			// The payload's pp value is resolved to a full URL before the loader fetches it into
			// the row's image view.
			imageLoader.loadImage(activity, PreferenceManager.toAbsoluteUrl(messages.get(position).getPayload().getString("pp")), viewHolder.userPic);

			// The cd value is parsed as an ISO date and shown as a relative time in the
			// unreadCount view.
			viewHolder.unreadCount.setText(timeFormatter.format(settings.parseIsoDate(messages.get(position).getPayload().getString("cd"))));
		  	
			// When _iv is 1 the decline button is only enabled and keeps its current visibility;
			// any other value also makes it visible.
			if(messages.get(position).getPayload().getInt("_iv") == 1)
			{
				viewHolder.declineButton.setEnabled(true);	
			}
			else
			{
				viewHolder.declineButton.setVisibility(View.VISIBLE);
				viewHolder.declineButton.setEnabled(true);
			}
		  	
		}
		catch(Exception ex)
		{
		  	
		}
		
		// Listeners are replaced on every bind because they capture this call's position, so a
		// recycled row reports its new index.
		viewHolder.replyButton.setOnClickListener(new View.OnClickListener()
	    {	
			@Override
			public void onClick(View v)
			{
				try
				{
					soundManager.playButtonClick();
				}
				catch(Exception ex)
				{
					
				}
				
		  		if(handler != null)
		  		{
		  			Message msg = new Message();
		  			msg.what = 2046;
		  			msg.arg1 = position;
		  			handler.sendMessage(msg);
		  		}
			}
	    });
	    
	    viewHolder.declineButton.setOnClickListener(new View.OnClickListener()
	    {	
			@Override
			public void onClick(View v)
			{
				try
				{
					soundManager.playButtonClick();
				}
				catch(Exception ex)
				{
					
				}
	    		
				try
				{
					JSONObject declineRequest = new JSONObject();
					// If the payload has no _id, getString throws and no message is sent.
					declineRequest.put("_id", messages.get(position).getPayload().getString("_id"));
					
					if (handler != null)
					{
						Message msg = new Message();
						msg.what = 2047;
						msg.obj = declineRequest.toString();
						handler.sendMessage(msg);
					}
				}
				catch(Exception ex)
				{
					
				}
	    	}
	    });
	    return retView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the event unconsumed, so normal touch handling continues.
		return false;
	}
	
	/**
	 * Holds a row's child views, looked up once at inflation and stored as the row's tag, so
	 * rebinding skips findViewById.
	 */
	class ViewHolder
	{
		TextView titleText, username, unreadCount;
		ImageView userPic;
		Button replyButton, declineButton;
	}
}

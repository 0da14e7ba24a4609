/*
 * Feeds a list view with lucky-draw winner rows taken from a JSON array. getCount reports the
 * array length. getView inflates a row when no recycled view is given, sizes its text and child
 * views against the screen, and caches the children in a WinnerViewHolder stored as the row's tag.
 * It then fills in the rank, name, picture and reward for that position. The screen size is kept
 * in fields that the scaling helpers read, so it must be sampled before adjustLayout and the text
 * sizing run.
 */
package com.welritia.courtpiece;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;

import com.utils.PreferenceManager;

import org.json.JSONArray;

public class LuckyDrawWinnerAdapter extends BaseAdapter implements View.OnTouchListener  {

	Activity activity;
	private JSONArray winners;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only refers to the row most recently bound.
	 */
	WinnerViewHolder holder;

	ImageLoader imageLoader = ImageLoader.getInstance();
	int screenWidth,screenHeight;
	FontProvider fonts;

	/**
	 * Cached child views of one row, kept as the row's tag so that recycled rows skip the
	 * findViewById lookups.
	 */
	class WinnerViewHolder {
		TextView rank, username,totalChips;
		ImageView pic;
	}

	/**
	 * The context must be an Activity because it is cast here. The array is kept by reference and
	 * read again for each position in getView.
	 */
	LuckyDrawWinnerAdapter(JSONArray payouts, Context context) {
		this.winners = payouts;
		activity = (Activity) context;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fonts = new FontProvider(context.getAssets());
	}
	/**
	 * Both helpers scale a value designed for a 1280x720 layout: scaleWidth multiplies by
	 * screenHeight/720 and scaleHeight by screenWidth/1280. For example, on a 1920-pixel-wide
	 * screen scaleHeight(50) = 50*1920/1280 = 75. Integer division truncates, and both return 0
	 * while the screen fields are still 0.
	 */
	private int scaleWidth(int n) { return n * screenHeight / 720;}
	private int scaleHeight(int n) { return n * screenWidth / 1280;}

	/**
	 * Edits each child's layout params in place. The casts require the ad container, coin icon and
	 * chips view to sit in a RelativeLayout, and rank, pic and username to sit in a LinearLayout;
	 * otherwise a ClassCastException is thrown.
	 */
	private void adjustLayout(View v) {
		// Ad Lin1
		RelativeLayout.LayoutParams adlinParams = (RelativeLayout.LayoutParams) v.findViewById(R.id.lucky_draw_ad_lin1).getLayoutParams();
		adlinParams.leftMargin = scaleHeight(2);
		adlinParams.rightMargin = scaleHeight(2);
		adlinParams.bottomMargin = scaleWidth(10);
		//rank
		LinearLayout.LayoutParams colorParams = (LinearLayout.LayoutParams) v.findViewById(R.id.rank).getLayoutParams();
		colorParams.width = scaleHeight(45);
		//Profile Photo
		LinearLayout.LayoutParams profileParams = (LinearLayout.LayoutParams) v.findViewById(R.id.pic).getLayoutParams();
		// Square picture: width and height get the same scaled value.
		profileParams.height = profileParams.width = scaleHeight(50);
		profileParams.leftMargin = scaleHeight(5);
		//username
		LinearLayout.LayoutParams unParams = (LinearLayout.LayoutParams) v.findViewById(R.id.username).getLayoutParams();
		unParams.leftMargin = scaleHeight(5);
		unParams.width = scaleHeight(155);
		//coin icon
		RelativeLayout.LayoutParams coinParams = (RelativeLayout.LayoutParams) v.findViewById(R.id.coin_icon).getLayoutParams();
		coinParams.height = coinParams.width = scaleHeight(30);
		//chips
		RelativeLayout.LayoutParams totalParams = (RelativeLayout.LayoutParams) v.findViewById(R.id.totle_chips).getLayoutParams();
		totalParams.width = scaleHeight(110);


	}

	@Override
	public int getCount() {
		// The row count is the array length, so an empty array shows no rows.
		return winners.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is read directly from winners in getView
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call but is replaced by the tagged one when a recycled
		// view is passed in.
		holder = new WinnerViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_luckydraw_winner,null);
			/** GET DEVICE SCREEN SIZE **/
			screenHeight = convertView.getResources().getDisplayMetrics().heightPixels;
			screenWidth = convertView.getResources().getDisplayMetrics().widthPixels;
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);	

			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.rank.setTypeface(fonts.typeface);
			holder.rank.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(19));
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.username.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleHeight(25));
			holder.username.setTypeface(fonts.typeface);

			holder.totalChips = (TextView) convertView
					.findViewById(R.id.totle_chips);
			holder.totalChips.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleHeight(25));
			holder.totalChips.setTypeface(fonts.typeface);
			// Tagging the view lets later calls that receive it as convertView reuse this holder.
			convertView.setTag(holder);
			/** ADJUST LAYOUT **/
			adjustLayout(convertView);
		} else
			holder = (WinnerViewHolder) convertView.getTag();

		// A missing key or bad index makes the JSON calls throw; binding then stops silently and
		// keeps whatever the fields showed before that point.
		try {
			if(winners.getJSONObject(position).getString("pp").contains("uploads") &&
					!winners.getJSONObject(position).getString("pp").contains("amazonaws.com")){
				imageLoader.loadImage(activity,winners.getJSONObject(position).getString("pp"), holder.pic);
			}else{
				imageLoader.loadImage(activity,winners.getJSONObject(position).getString("pp"), holder.pic);
			}

			// The rank comes from the position alone, not from the JSON; for example, position 0
			// shows #1.
			holder.rank.setText(String.format("#%d", position + 1));
			holder.username.setText(winners.getJSONObject(position).getString(
					"un"));
			// The reward is read as a long and shortened by PreferenceManager.formatCompact before
			// it is shown.
			holder.totalChips.setText(PreferenceManager.formatCompact(winners.getJSONObject(position).
					getLong("reward")) );
		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Never consumes the touch, so the event goes on to normal handling.
		return false;
	}

}

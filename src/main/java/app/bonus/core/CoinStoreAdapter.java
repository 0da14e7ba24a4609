/*
 * Shows store products as list rows, each with a chip count, a price and a product name, and turns
 * a tap on an enabled row into a message for the store screen. The four arrays share positions,
 * and the row count comes from prices, so the other arrays must be at least as long. A tap must
 * first pass a two-second gate in the row listener and then logs a coinstore analytics event. It
 * then goes to handleItemClick, which sets a shared flag for the Remove Ad and Restore rows and
 * posts the position to CoinStore.uiHandler.
 */
package app.bonus.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.events.MessageCodes;
import com.welritia.courtpiece.CoinStore;
import com.welritia.courtpiece.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

public class CoinStoreAdapter extends BaseAdapter {
	int[] chipAmounts;
	boolean[] clickEnabled;
	String[] prices;
	String[] productNames;
	
	Context context;
	LayoutInflater inflater = null;
	GameSettings settings = GameSettings.getInstance();
	FontProvider fontProvider;
	SoundManager soundManager;
	private FirebaseAnalytics firebaseAnalytics;
	private long lastClickTime = 0;
	
	public CoinStoreAdapter(CoinStore coinStore,String[] prices, int[] chips, boolean[] clickParam, String[] productNames)
	{
			super();
			this.prices = new String[prices.length];
			this.chipAmounts = new int[chips.length];
			this.clickEnabled = new boolean[clickParam.length];
			this.productNames = new String[productNames.length];
			
			// The arrays are copied with clone, so later writes to the caller's arrays do not
			// reach the adapter.
			this.prices = prices.clone();
			this.chipAmounts = chips.clone();
			this.productNames = productNames.clone();
			this.context = coinStore;
			this.clickEnabled = clickParam.clone();
			firebaseAnalytics = FirebaseAnalytics.getInstance(context);
			
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 fontProvider = new FontProvider(context.getAssets());
			 this.soundManager = SoundManager.getInstance(coinStore.getApplicationContext());
	}
	
	@Override
	public int getCount()
	{
		return this.prices.length;
	}

	@Override
	public Object getItem(int position)
	{
		return prices[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    CoinItemViewHolder holder;
    if(convertView == null)
    {
         convertView = inflater.inflate(R.layout.buy_coin_list_item, parent, false);

        holder = new CoinItemViewHolder();

        holder.chipsImage = (ImageView) convertView.findViewById(R.id.chipsContainer);
        holder.chipsText = (TextView) convertView.findViewById(R.id.chips_text);
        holder.packName=(TextView)convertView.findViewById(R.id.packname);
        holder.packName.setText("Bag of diamonds");
        holder.priceText = (TextView) convertView.findViewById(R.id.price);
        
        holder.storeImage = (ImageView) convertView.findViewById(R.id.store_img);
        
        convertView.setTag(holder);
       }
    else{
        	holder = (CoinItemViewHolder) convertView.getTag();
        }


    holder.chipsText.setText("" + PreferenceManager.formatCompact(this.chipAmounts[position]));
    holder.priceText.setText("" + prices[position]);
    
    // Product names are matched without regard to case. Remove Ad and Restore rows replace the
    // icon and the chip text set above.
    if(productNames[position].equalsIgnoreCase("Remove Ad"))
	{
		holder.storeImage.setBackgroundResource(R.drawable.ic_ads);
		holder.chipsText.setText("Remove Ads");
	}
	if(productNames[position].equalsIgnoreCase("Restore"))
	{
		holder.storeImage.setBackgroundResource(R.drawable.ic_restore);
		holder.chipsText.setText(productNames[position]);
	}
	
    
    // Only enabled rows get a click listener, and it is attached to the chips image.
    if(clickEnabled[position] )
    {
    	DebugLogger.log(" COIN POSITION CLICK ::::::: "+position);
    	holder.chipsImage.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
        	DebugLogger.log(" COIN POSITION CLICK :1111:::::: "+position);
			
        	// lastClickTime is written only in handleItemClick. For example, after an accepted tap
        	// at 5000 ms, a tap at 6500 ms is dropped here and one at 7100 ms goes through.
        	if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
        		return;
        	
        	DebugLogger.log(" COIN POSITION CLICK :2222:::::: "+position);
        	
        	Bundle bundle = new Bundle();
        	bundle.putInt("position", position);
        	firebaseAnalytics.logEvent("coinstore", bundle);
        	
        	handleItemClick(position);
		         }
		     });
    
    }

    return convertView;
    }

    public void handleItemClick(final int position) {
		// Taps routed through the row listener have already passed the two-second gate, so this
		// one-second check can only reject direct callers of this method.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			DebugLogger.log(" COIN POSITION CLICK :-----3333:::::: "+position);
			// ignore purchases less than 1 sec apart
			return;
		}
		
		try {
			soundManager.playButtonClick();
		}catch(Exception e) {
			
		}
		
		if(productNames[position].equalsIgnoreCase("Remove Ad"))
		{
			GameSettings.isReady = true;
		}
		if(productNames[position].equalsIgnoreCase("Restore"))
		{
			GameSettings.isPaused = true;
		}
	
		// The click time is recorded before the handler check, so a tap counts toward both gates
		// even when no handler is set.
		lastClickTime = SystemClock.elapsedRealtime();

		if(CoinStore.uiHandler != null)
		{
			// The message carries the tapped position in arg1 and the in-app purchase code in
			// what, for the store screen's handler to act on.
			Message msg = new Message();
			msg.arg1 = position;
			msg.what = MessageCodes.inAppPurchaseActivityCreated;
			CoinStore.uiHandler.sendMessage(msg);
		}
		
		DebugLogger.log(" COIN POSITION CLICK :3333:::::: " + position);
	}
	
	public class CoinItemViewHolder {
		TextView chipsText, priceText,packName;
		ImageView chipsImage,storeImage;
	}

}

/*
 * Shows a full-screen maintenance notice, keeps the screen on and ignores the back button. If the
 * launching intent carries a positive DATA value, that many seconds are shown as mm:ss and counted
 * down once a second by a Timer. At zero the socket is disconnected, the app-open block is cleared
 * and the login screen starts in a new task. With zero or a negative value, a fixed string
 * resource is shown and no countdown runs.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.ui.BaseActivity;

public class Maintenance extends BaseActivity
{	
	FrameLayout mainFrame;
	ImageView closeImage;
	ImageView lineImage;
	FontProvider fonts;
	TextView title;
	TextView text1;
	TextView text2;
	TextView text3;
	ImageView iconImage;
	GameSettings settings=GameSettings.getInstance();
	SoundManager soundManager;
	/**
	 * Runs its task on its own background thread, so text changes are posted back with
	 * runOnUiThread.
	 */
	Timer countdownTimer;
	/**
	 * Set in onCreate and then decremented by the timer thread. The UI runnable reads it when it
	 * runs, so it shows whatever value is current at that moment.
	 */
	int secondsLeft=0;
	
	@Override
	public void onBackPressed() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		fonts=new FontProvider(getAssets());
		soundManager=SoundManager.getInstance(getApplicationContext());
		
		// Set true while this screen is up, and back to false when the countdown reaches zero.
		settings.isVideoReady=true;
		
		title=(TextView)findViewById(R.id.title);
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		text3=(TextView)findViewById(R.id.text3);
		lineImage=(ImageView)findViewById(R.id.line);
		iconImage=(ImageView)findViewById(R.id.icon);
		closeImage=(ImageView)findViewById(R.id.close);
		mainFrame=(FrameLayout)findViewById(R.id.mainbgfrm);
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		
		title.setTypeface(fonts.typeface);
		text1.setTypeface(fonts.typeface);
		text2.setTypeface(fonts.typeface);
		text3.setTypeface(fonts.typeface);
		
		// The close icon is 84 design px wide at 1280 and keeps an 84:83 ratio, so at a width of
		// 1920 it is 126 by 124 px.
		int iconSize=84*settings.screenWidth/1280;
		int iconHeight=83*iconSize/84;
		FrameLayout.LayoutParams closeParam=new FrameLayout.LayoutParams(iconSize,iconHeight,Gravity.TOP|Gravity.RIGHT);
		closeParam.rightMargin=18*settings.screenWidth/1280;
		closeParam.topMargin=(14*settings.screenHeight/720);
		closeImage.setLayoutParams(closeParam);
		
		
		LinearLayout.LayoutParams titleParam=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(titleParam);
		
		int lineWidth = 550*settings.screenWidth/1280;
		// The line height stays at 9/550 of its width: 550 at a width of 1920 gives 825 by 13 px.
		int lineHeight=9*lineWidth/550;
		LinearLayout.LayoutParams lineParam=new LinearLayout.LayoutParams(lineWidth,lineHeight);
		lineParam.topMargin=10*settings.screenHeight/720;
		lineImage.setLayoutParams(lineParam);
		
		LinearLayout.LayoutParams text1Param=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		text1Param.topMargin=12*settings.screenHeight/720;
		text1.setLayoutParams(text1Param);
		
		// The icon is sized from the screen height and keeps an 822:330 ratio, so at a height of
		// 1080 it is 495 px high and 1233 px wide.
		int imageHeight=330*settings.screenHeight/720;
		int imageWidth=imageHeight*822/330;
		LinearLayout.LayoutParams iconParam=new LinearLayout.LayoutParams(imageWidth,imageHeight);
		iconParam.topMargin=17*settings.screenHeight/720;
		iconImage.setLayoutParams(iconParam);
		
		LinearLayout.LayoutParams text2Param=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		text2Param.topMargin=30*settings.screenHeight/720;
		text2.setLayoutParams(text2Param);
		
		LinearLayout.LayoutParams text3Param=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		text3Param.topMargin=25*settings.screenHeight/720;
		text3.setLayoutParams(text3Param);
		
		// Closing ends the whole app process instead of returning to another screen.
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(soundManager!=null)
					soundManager.playButtonClick();
				try
				{
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					
				}
				catch (Exception e) {
				}
			}
		});
		
		// Hidden right away, so within this screen's own code the countdown reaching zero is the
		// only way off it.
		closeImage.setVisibility(View.GONE);
		
		// Without extras, neither text3 message is set and no countdown starts.
		if(getIntent().getExtras()!=null)
		{
			int remainingSeconds  = getIntent().getExtras().getInt("DATA");
            secondsLeft = remainingSeconds ;
			if(remainingSeconds <=0)
			{
				text3.setText(getResources().getString(R.string.game_up_maintenance));
			}
			else
			{
                // For example, 125 seconds gives 2 and 5, shown as 02:05.
                int minutesRem = remainingSeconds  / 60;
                int secsRem = remainingSeconds  % 60;
                String ms = String.format("%02d:%02d",minutesRem,secsRem);
                text3.setText(String.format("Court Piece Game wil be up in %s", ms));
                startCountdown();
            }
        }
	}

    /**
     * Cancels any earlier timer first, so only one countdown runs at a time. The first tick comes
     * one second after the start, then one every second.
     */
    private void startCountdown() {
        if(countdownTimer!=null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // At zero the timer is cancelled and login is started, and the UI update below
                // still runs once more, showing 00:00.
                secondsLeft--;
                if(secondsLeft<=0)
                {
                    if(countdownTimer!=null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    // Marks the disconnect as manual before the socket is dropped.
                    GameSettings.setManualDisconnect(true);
                    PreferenceManager.setAppOpenBlocked(false);
                    ConnectionManager.disconnectSocket();

                    settings.isVideoReady=false;
                    Intent i=new Intent(getApplicationContext(), LoginActivity.class);
                    i.putExtra("isFromMaintanance", true);
                    // CLEAR_TASK together with NEW_TASK removes this screen and the rest of its
                    // task before login starts. NEW_TASK is also needed because the start uses the
                    // application context.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                }
                Maintenance.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int minutesRem = secondsLeft/ 60;
                        int secsRem = secondsLeft % 60;
                        String ms = String.format("%02d:%02d",minutesRem,secsRem);
                        text3.setText(String.format("Court Piece Game wil be up in %s", ms));
                    }
                });

            }
        }, 1000, 1000);
    }

	/**
	 * Releases the drawables, then cancels the timer so no tick runs after the screen is gone.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			mainFrame.setBackgroundResource(0);
			closeImage.setImageResource(0);
			lineImage.setBackgroundResource(0);
			iconImage.setBackgroundResource(0);
		}
		catch (Exception e) {
			
		}
		if(countdownTimer!=null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}
	
}

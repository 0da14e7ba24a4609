/*
 * Builds a modal message dialog with a title, a message, up to three text buttons and an optional
 * close icon, configured through the nested Builder and created by its create method. The private
 * constructor passes the builder to applyConfig, which inflates the layout and shows or hides each
 * button depending on whether its text was set. Each button click plays a sound and ignores repeat
 * taps, then after 500 ms dismisses the dialog and calls its callback; the close icon calls its
 * callback before dismissing. show and dismiss are overridden to act only while the owner activity
 * is alive.
 */
package com.welritia.courtpiece;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.bonus.core.SoundManager;
import ui.ClickCallback;

import com.utils.GameSettings;

public class MessageDialog extends Dialog {

    /**
     * Used for resources and sound, and for the lifecycle checks in show and dismiss.
     */
    private Activity ownerActivity;
    private SoundManager soundPlayer;
    Animation clickAnimation;



    /**
     * Runs from the constructor, so all of this happens before the dialog is shown. setContentView
     * must come before the findViewById calls, or they return null.
     */
    private void applyConfig(Builder builder) {
        ownerActivity = builder.activity;
        GameSettings.getInstance();
        soundPlayer = SoundManager.getInstance(ownerActivity);

        clickAnimation = AnimationUtils.loadAnimation(ownerActivity, R.anim.button_click);
        setContentView(R.layout.dialog_cons);
        setCancelable(builder.cancelable);
        // getWindow can return null, so the animation style is set only when a window exists.
        if(getWindow() != null)
            getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView title = (TextView) findViewById(R.id.tvTitle);
        TextView message = (TextView) findViewById(R.id.tvMessage);
        ImageView closeBtn = (ImageView) findViewById(R.id.close_button);
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        Button button3 = (Button) findViewById(R.id.button3);

        // If setTitle or setMessage were not called, the builder's default texts "Title" and
        // "Message" appear.
        title.setText(builder.title);
        message.setText(builder.message);

        //set button one
        try {
            // A null text hides the button. A text with a null listener still shows the button,
            // and tapping it only dismisses the dialog.
            if (builder.buttonOneText != null) {
                button1.setVisibility(View.VISIBLE);
                button1.setText(builder.buttonOneText);
                button1.setOnClickListener(new View.OnClickListener() {
                    // A per-button flag that drops taps during the 500 ms wait, so one press
                    // dismisses the dialog and fires the callback only once.
                    private boolean pending;

                    @Override
                    public void onClick(View view) {
                        if (pending)
                            return;
                        pending = true;
                        view.startAnimation(clickAnimation);
                        soundPlayer.playButtonClick();
                        // The Handler posts to the calling thread's looper, which is the UI thread
                        // during a click. The delay lets the click animation and sound start
                        // before the dialog closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pending = false;
                                dismiss();
                                // The callback runs after dismiss has been requested.
                                if(builder.buttonOneListener != null)
                                    builder.buttonOneListener.onClick();
                            }
                        }, 500);
                    }
                });
            } else {
                button1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //set button two
        if (builder.buttonTwoText != null) {
            button2.setVisibility(View.VISIBLE);
            button2.setText(builder.buttonTwoText);
            // destructive only changes this button's background: red when set, green otherwise.
            if (builder.destructive){
                button2.setBackgroundResource(R.drawable.red_button);
            }
            else {
                button2.setBackgroundResource(R.drawable.greenbutton);
            }
            button2.setOnClickListener(new View.OnClickListener() {
                private boolean pending;

                @Override
                public void onClick(View view) {
                    if (pending)
                        return;
                    pending = true;
                    view.startAnimation(clickAnimation);
                    soundPlayer.playButtonClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pending = false;
                            dismiss();
                            if (builder.buttonTwoListener != null)
                                builder.buttonTwoListener.onClick();
                        }
                    }, 500);
                }
            });
        } else {
            button2.setVisibility(View.GONE);
        }
        //set button three
        if (builder.buttonThreeText != null) {
            button3.setVisibility(View.VISIBLE);
            button3.setText(builder.buttonThreeText);
            // Unlike the first two buttons, this one starts no click animation.
            button3.setOnClickListener(new View.OnClickListener() {
                private boolean pending;

                @Override
                public void onClick(View view) {
                    if (pending)
                        return;
                    pending = true;
                    soundPlayer.playButtonClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pending = false;
                            dismiss();
                            if (builder.buttonThreeListener != null)
                                builder.buttonThreeListener.onClick();
                        }
                    }, 500);
                }
            });
        } else {
            button3.setVisibility(View.GONE);
        }
        //close button
        if (builder.showCloseButton) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                private boolean pending;

                @Override
                public void onClick(View view) {
                    if (pending)
                        return;
                    pending = true;
                    soundPlayer.playButtonClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pending = false;
                            // Here the callback runs before dismiss, the reverse of the order used
                            // by the text buttons.
                            if (builder.closeListener != null)
                                builder.closeListener.onClick();
                            dismiss();
                        }
                    }, 500);
                }
            });
        } else {
            closeBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void dismiss() {
        // Skips dismissing when the activity is finishing or destroyed, or when the dialog is not
        // showing. Any exception from the framework dismiss is swallowed.
        if(!ownerActivity.isFinishing() && !ownerActivity.isDestroyed() && isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void show() {
        // Shows only while the activity is alive and only if the dialog is not already showing.
        if(!ownerActivity.isFinishing() && !ownerActivity.isDestroyed() && !isShowing()) {
            try {
                // The window is made non-focusable while it appears, and the activity's system UI
                // visibility flags are copied onto it before focus is given back. This keeps the
                // activity's full-screen mode; clearing the flag afterwards lets the dialog take
                // input.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                getWindow().getDecorView().setSystemUiVisibility(ownerActivity.getWindow().getDecorView().getSystemUiVisibility());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }catch (Exception e){

            }
        }
    }

    private MessageDialog(Builder builder) {
        // Construction configures the whole dialog, so show can be called right after create.
        super(builder.activity, R.style.Theme_Transparent);
        applyConfig(builder);
    }


    /**
     * Fields start at defaults: title "Title", message "Message", no buttons, no close icon, not
     * cancelable and not destructive. Each setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private Activity activity;
        private String title = "Title";
        private String message = "Message";
        private boolean showCloseButton = false;
        private boolean cancelable = false;
        private boolean destructive = false;
        //button one
        private String buttonOneText;
        private ClickCallback buttonOneListener;
        //button two
        private String buttonTwoText;
        private ClickCallback buttonTwoListener;
        //button three
        private String buttonThreeText;
        private ClickCallback buttonThreeListener;
        //close button
        private ClickCallback closeListener;

        /**
         * The activity is supplied only here. Each call builds a new dialog from the builder's
         * current fields.
         */
        public MessageDialog create(Activity activity) {
            this.activity = activity;
            return new MessageDialog(this);
        }

        /**
         * flag controls whether the close icon is visible; a null listener means the icon only
         * dismisses the dialog.
         */
        public Builder setCloseButton(boolean flag, ClickCallback closeListener) {
            showCloseButton = flag;
            this.closeListener = closeListener;
            return this;
        }

        public Builder setButtonThree(String text, ClickCallback listener) {
            buttonThreeText = text;
            buttonThreeListener = listener;
            return this;
        }

        public Builder setDestructive(boolean destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setButtonTwo(String text, ClickCallback listener) {
            buttonTwoText = text;
            buttonTwoListener = listener;
            return this;
        }

        public Builder setButtonOne(String text, ClickCallback listener) {
            buttonOneText = text;
            buttonOneListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

    }
}

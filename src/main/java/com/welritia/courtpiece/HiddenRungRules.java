/*
 * Shows a rules screen. onCreate inflates the layout, reads an intent flag, takes the shared
 * GameSettings instance and builds a FontProvider, then calls layoutViews. layoutViews sizes and
 * spaces the close button, title, separator, six star icons and six rule blocks in pixels scaled
 * from fixed design values. Tapping the close button finishes the activity with a slide-out
 * animation and, when the screen was opened from the dashboard, sends a message to DashBoard's
 * static handler if that handler is set.
 */
package com.welritia.courtpiece;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bonus.core.FontProvider;
import app.ui.BaseActivity;
import com.utils.GameSettings;

public class HiddenRungRules extends BaseActivity implements View.OnClickListener {

    private GameSettings settings;
    private Button btnCloss;
    private FontProvider fm;
    /**
     * Starts false, so a launch without the extra never sends the dashboard message.
     */
    private boolean isFromDashboard = false;

    /**
     * Edits layout params in place during onCreate, before the first layout pass, so the new sizes
     * are used without a requestLayout call.
     */
    private void layoutViews() {
        btnCloss = (Button) findViewById(R.id.btnClose);
        btnCloss.setOnClickListener(this);
        // Width and height both take the width-scaled value, which keeps the button square.
        int btn = settings.scaleIntToWidth(84);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) btnCloss.getLayoutParams();
        lp.width = btn;
        lp.height = btn;


        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleIntToWidth(52));
        tvTitle.setTypeface(fm.typeface);

        int scrollWidth = settings.scaleIntToWidth(1040);
        View scrollView = findViewById(R.id.scrRules);

        ConstraintLayout.LayoutParams scrLp =
                (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
        scrLp.width = scrollWidth;
        // height 0 lets the constraints size the scroll area
        scrLp.height = 0;
        // The top margin is scaled by height, while the widths on this screen are scaled by width.
        scrLp.topMargin = settings.scaleToScaledHeight(36);

        int lineW = settings.scaleIntToWidth(600);
        // Keeps the separator at its 600:14 aspect ratio. For example, if lineW scales to 300,
        // then lineH = 300 * 14 / 600 = 7, and integer division drops any fraction.
        int lineH = (lineW * 14) / 600;
        View imageView = findViewById(R.id.ivSeperator);
        ConstraintLayout.LayoutParams lpimg =
                (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        lpimg.width = lineW;
        lpimg.height = lineH;

        // All six stars share this square size and right margin. The casts assume each star sits
        // in a LinearLayout and throw ClassCastException if it does not.
        int star = settings.toWidthUnits(30);
        View ivStar1 = findViewById(R.id.ivStar1);
        LinearLayout.LayoutParams starLp = (LinearLayout.LayoutParams)
                ivStar1.getLayoutParams();
        starLp.height = star;
        starLp.width = star;
        starLp.rightMargin = settings.toWidthUnits(10);

        View ivStar2 = findViewById(R.id.ivStar2);
        starLp = (LinearLayout.LayoutParams) ivStar2.getLayoutParams();
        starLp.height = star;
        starLp.width = star;
        starLp.rightMargin = settings.toWidthUnits(10);

        View ivStar3 = findViewById(R.id.ivStar3);
        starLp = (LinearLayout.LayoutParams) ivStar3.getLayoutParams();
        starLp.height = star;
        starLp.width = star;
        starLp.rightMargin = settings.toWidthUnits(10);

        View ivStar4 = findViewById(R.id.ivStar4);
        starLp = (LinearLayout.LayoutParams) ivStar4.getLayoutParams();
        starLp.height = star;
        starLp.width = star;
        starLp.rightMargin = settings.toWidthUnits(10);

        View ivStar5 = findViewById(R.id.ivStar5);
        starLp = (LinearLayout.LayoutParams) ivStar5.getLayoutParams();
        starLp.height = star;
        starLp.width = star;
        starLp.rightMargin = settings.toWidthUnits(10);

        View ivStar6 = findViewById(R.id.ivStar6);
        starLp = (LinearLayout.LayoutParams) ivStar6.getLayoutParams();
        starLp.height = star;
        starLp.width = star;
        starLp.rightMargin = settings.toWidthUnits(10);
        // One size is shared by all six rule texts. It is applied as raw pixels (COMPLEX_UNIT_PX),
        // so the system font-scale setting does not change it.
        int ruleTextSize = settings.scaleIntToWidth(28);

        TextView tvRules1 = (TextView) findViewById(R.id.tvRules1);
        tvRules1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ruleTextSize);
        tvRules1.setTypeface(fm.typeface);

        TextView tvRules2 = (TextView) findViewById(R.id.tvRules2);
        tvRules2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ruleTextSize);
        tvRules2.setTypeface(fm.typeface);

        TextView tvRules3 = (TextView) findViewById(R.id.tvRules3);
        tvRules3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ruleTextSize);
        tvRules3.setTypeface(fm.typeface);

        TextView tvRules4 = (TextView) findViewById(R.id.tvRules4);
        tvRules4.setTextSize(TypedValue.COMPLEX_UNIT_PX, ruleTextSize);
        tvRules4.setTypeface(fm.typeface);

        TextView tvRules5 = (TextView) findViewById(R.id.tvRules5);
        tvRules5.setTextSize(TypedValue.COMPLEX_UNIT_PX, ruleTextSize);
        tvRules5.setTypeface(fm.typeface);

        TextView tvRules6 = (TextView) findViewById(R.id.tvRules6);
        tvRules6.setTextSize(TypedValue.COMPLEX_UNIT_PX, ruleTextSize);
        tvRules6.setTypeface(fm.typeface);

        // Only blocks 2 to 6 get this top margin, so the gaps fall between blocks and not above
        // the first.
        View llRule2 = findViewById(R.id.llRules2);
        LinearLayout.LayoutParams llLp = (LinearLayout.LayoutParams) llRule2.getLayoutParams();
        llLp.topMargin = settings.scaleToScaledHeight(20);

        View llRule3 = findViewById(R.id.llRules3);
        llLp = (LinearLayout.LayoutParams) llRule3.getLayoutParams();
        llLp.topMargin = settings.scaleToScaledHeight(20);

        View llRule4 = findViewById(R.id.llRules4);
        llLp = (LinearLayout.LayoutParams) llRule4.getLayoutParams();
        llLp.topMargin = settings.scaleToScaledHeight(20);

        View llRule5 = findViewById(R.id.llRules5);
        llLp = (LinearLayout.LayoutParams) llRule5.getLayoutParams();
        llLp.topMargin = settings.scaleToScaledHeight(20);

        View llRule6 = findViewById(R.id.llRules6);
        llLp = (LinearLayout.LayoutParams) llRule6.getLayoutParams();
        llLp.topMargin = settings.scaleToScaledHeight(20);

    }

    @Override
    public void onClick(View view) {
        // The close button is the only view handled here.
        if (view == btnCloss) {
            finish();
            // Called after finish, so the slide-out exit animation replaces the default
            // transition.
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            // The null check skips the message when DashBoard has no handler, which avoids a
            // NullPointerException.
            if (isFromDashboard)
                if (DashBoard.mainHandler != null)
                    DashBoard.mainHandler.sendEmptyMessage(10170);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hidden_rung_how_to_play);
        // The flag defaults to false when the intent lacks the extra.
        isFromDashboard = getIntent().getBooleanExtra("isFromDashboard", false);
        settings = GameSettings.getInstance();
        fm = new FontProvider(getAssets());
        // Must follow setContentView and the assignments of settings and fm, which layoutViews reads.
        layoutViews();
    }
}

package app.ui;

import android.app.Activity;

/**
 * Common base of the game's screens. A plain Activity: each screen keeps its own static handler,
 * so nothing is shared here.
 */
public class BaseActivity extends Activity {
}

package app.bonus.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Each instance loads the font from assets again. getTypeface instead keeps one shared copy.
 */
public class FontProvider {

    public Typeface typeface;
    // SettingScreen's name for the same font
    public Typeface regularFont;
    public static android.graphics.Typeface sharedTypeface;


    public FontProvider(AssetManager manager){
        typeface = Typeface.createFromAsset(manager,
                "fonts/PoetsenOne-Regular.otf");
        regularFont = typeface;
    }

    /**
     * The font is created on the first call and reused afterwards. The context is only used to
     * reach assets on that first call.
     */
    public static android.graphics.Typeface getTypeface(Context context) {
        if (sharedTypeface == null) {
            // Initialize the Typeface only once to avoid reloading the font on subsequent requests
            AssetManager assets = context.getAssets();
            if (sharedTypeface == null) {
                sharedTypeface = android.graphics.Typeface.createFromAsset(assets,"fonts/PoetsenOne-Regular.otf");
            }
        }
        return sharedTypeface;
    }
}

/*
 * Shows text in which markers of the form [img src=name/] appear as inline drawables. Each setText
 * call copies the text into a new Spannable and scans it for markers. Each marker is covered with
 * an ImageSpan of the drawable resource of that name, sized to a square one line high.
 */
package com.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImages extends androidx.appcompat.widget.AppCompatTextView {

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static void applyImageSpans(Context context, Spannable text, float textSize) {
        // \Q and \E quote the brackets and '=' literally; the name may hold letters, digits and
        // underscores and must match a drawable in this app's package. For example, "Hi [img
        // src=coin/]" places the coin drawable over the 15 marker characters.
        final Pattern pattern = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        final Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            boolean allowedToReplaceSpans = true;

            // ImageSpans lying wholly inside the marker are removed so the new span can replace
            // them; the first one that reaches past the marker ends the loop and blocks the new
            // span.
            for (ImageSpan span : text.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                int existingSpanStart = text.getSpanStart(span);
                int existingSpanEnd = text.getSpanEnd(span);

                if (existingSpanStart < matcher.start() || existingSpanEnd > matcher.end()) {
                    allowedToReplaceSpans = false;
                    break;
                }
                text.removeSpan(span);
            }

            String drawableName = text.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
            if (allowedToReplaceSpans) {
                text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Spannable toSpannable(Context context, CharSequence text, float textSize) {
        Spannable updatedText = spannableFactory.newSpannable(text);
        applyImageSpans(context, updatedText, textSize);
        return updatedText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The buffer type is always SPANNABLE, whatever type the caller asked for.
        super.setText(
                toSpannable(getContext(), text, this.getLineHeight()),
                BufferType.SPANNABLE
        );
    }
}

/*
 * Builds a SpannableString in which the first occurrence of a placeholder is drawn as a square
 * icon one line high. format simply forwards to withInlineIcon.
 */
package app.overview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.appcompat.content.res.AppCompatResources;

public class WearTextFormatter {

    public static SpannableString format(String text, String placeholder, int lineHeight, int drawableId, Context context) {
        return withInlineIcon(text, placeholder, lineHeight, drawableId, context);
    }

    /**
     * Replaces the first occurrence of placeholder in text by the drawable, drawn as a square of
     * the line height.
     */
    public static SpannableString withInlineIcon(String text, String placeholder, int lineHeight, int drawableId, Context context) {
        SpannableString ss = new SpannableString(text);
        // The placeholder must occur in text. Only its first occurrence is replaced, and later
        // copies stay plain text.
        int start = text.indexOf(placeholder);

        Drawable icon = AppCompatResources.getDrawable(context, drawableId);
        // ImageSpan sizes the icon from these bounds, so lineHeight 40 gives a 40 by 40 square.
        icon.setBounds(0, 0, lineHeight, lineHeight);

        ss.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), start, start + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}

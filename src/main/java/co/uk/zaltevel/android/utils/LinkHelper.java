/*
 * Builds a dial Intent from a phone number and makes each occurrence of a phrase in some text
 * clickable. createLinkedText wraps its one span in an array and passes it to applySpans, which
 * scans the text from left to right.
 */
package co.uk.zaltevel.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

public class LinkHelper {

    public Intent buildDialIntent(String phoneNumber) {

        // Null or empty numbers return null, so callers must check before starting an activity;
        // any other string follows the tel: scheme as given.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
            dialerIntent.setData(Uri.parse("tel:" + phoneNumber));
            return dialerIntent;
        }
        return null;
    }

    public SpannableString createLinkedText(String text, String phrase, ClickableSpan callback) {
        final SpannableString spannableString = new SpannableString(text);
        applySpans(spannableString, phrase, new ClickableSpan[]{callback});
        return spannableString;
    }

    // Each occurrence of the phrase takes the next span; the last span is reused for any further occurrences
    public void applySpans(final SpannableString spannableString, String phraseToSPan, final ClickableSpan[] clickableSpans) {
        String text = spannableString.toString();

        int index = -1;
        int length = phraseToSPan.length();
        int lastLinkPosition = 0;
        index = text.indexOf(phraseToSPan);
        while (index >= 0) {
            ClickableSpan clickableSpan = clickableSpans[lastLinkPosition];
            // A null entry leaves that occurrence plain but still uses up its slot in the array.
            if (clickableSpan != null) {
                spannableString.setSpan(clickableSpan, index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (lastLinkPosition < clickableSpans.length - 1) {
                lastLinkPosition++;
            }
            // The search restarts after the end of the match, so overlapping occurrences are
            // skipped: "aa" in "aaa" is found only at 0.
            index = text.indexOf(phraseToSPan, index + length);
        }
    }
}

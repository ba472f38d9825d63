/*
 * Input filter that keeps only letters, digits and whitespace from each inserted range; typing
 * "A-1 b!" stores "A1 b". One shared instance is exposed.
 */
package co.uk.zaltevel.android;

import android.text.InputFilter;
import android.text.Spanned;

public final class AlphanumericInputFilter implements InputFilter {
  public static final AlphanumericInputFilter INSTANCE = new AlphanumericInputFilter();

  private AlphanumericInputFilter() {}

  @Override
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    int current = start;
    char ch;
    String result = "";
    for(;current < end;) {
      ch = source.charAt(current);
      current += 1;
      if(Character.isWhitespace(ch) || Character.isLetterOrDigit(ch)) {

        result += "" + ch;
      }
    }

    // Returning "" when nothing passes rejects the edit, and spans on the source are not carried
    // over.
    return result;
  }
}

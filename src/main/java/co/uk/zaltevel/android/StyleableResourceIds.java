package co.uk.zaltevel.android;

/**
 * The attribute sets the app's custom views read from their layout attributes (R.styleable arrays).
 */
public final class StyleableResourceIds {
    /** TextBanner: background colour, text, close-button colour, icon, icon colour, message, message colour. */
    public static final int[] fourthAttrIds = R.styleable.TextBanner;

    /** InformationMessageView: text, style, action icon shown, lead icon shown, message (overrides text). */
    public static final int[] thirdAttrIds = R.styleable.InformationMessageView;

    private StyleableResourceIds() {
    }
}

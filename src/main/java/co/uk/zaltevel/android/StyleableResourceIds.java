package co.uk.zaltevel.android;

/**
 * The attribute sets the app's custom views read from their layout attributes (R.styleable arrays).
 */
public final class StyleableResourceIds {
    /** CollapsibleSmsOption: description, title. */
    public static final int[] firstAttrIds = R.styleable.CollapsibleSmsOption;

    /** CorporateUpsellBanner: banner type, message, title. */
    public static final int[] secondAttrIds = R.styleable.CorporateUpsellBanner;

    /** InformationMessageView: text, style, action icon shown, lead icon shown, text (preferred). */
    public static final int[] thirdAttrIds = R.styleable.InformationMessageView;

    /** TextBanner: background colour, text, close-button colour, icon, icon colour, message, message colour. */
    public static final int[] fourthAttrIds = R.styleable.TextBanner;

    private StyleableResourceIds() {
    }
}

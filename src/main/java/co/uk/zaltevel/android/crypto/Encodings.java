package co.uk.zaltevel.android.crypto;

import java.nio.charset.Charset;

/**
 * Constants for character encodings
 *
 */
public class Encodings {

    /**
     * Looked up once when the class loads; a name the platform lacks would fail that load.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}

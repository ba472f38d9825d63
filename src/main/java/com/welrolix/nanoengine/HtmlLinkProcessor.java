/*
 * Rewrites HTML from articles. It builds a normalized copy of the input and walks it with an
 * XmlPullParser, but every replacement is made on the original string, which is the value
 * returned. Anchors whose href is the JavaScript placeholder and that carry a numeric
 * linked-article attribute get a nanoreplinkid scheme link. An iframe whose src passes the host
 * check is replaced by a link that wraps a thumbnail image. The parsed iframe URI is kept in a
 * static field, so it is shared across calls and threads.
 */
package com.welrolix.nanoengine;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HtmlLinkProcessor {

  /**
   * Attribute name read from anchors, and also the scheme of the links written in their place.
   */
  public static final String LinkedArticle = "nanoreplinkid";
  private static String JavascriptTag = "javascript:void(0)";
  private static final String IFRAME_GT = "/iframe&gt;";
  private static final String IFRAME_E = "/iframe>";
  private static final String LT_IFRAME = "&lt;iframe";
  private static final String S_IFRAME = "<iframe";
  private static Uri videoUri;

  /**
   * Returns the value of the first attribute whose name matches ignoring case, or null when no
   * attribute matches.
   */
  private static String getAttrIgnoreCase(XmlPullParser parser, String attr) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      if (name.equalsIgnoreCase(attr))
        return parser.getAttributeValue(i);
    }
    return null;
  }

  public static String updateLinkedArticles(String htmlString) {
    // Only correctData, the copy, is parsed; htmlString is the string edited and returned.
    String newData = String.copyValueOf(htmlString.toCharArray());
    String correctData = newData.replace("", "<").replace("", ">");

    if (!correctData.startsWith("<")) {
      correctData = "" + correctData + "";
    }

    correctData = correctData.replace("", "");

    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setFeature("", false);
      parser.setInput(new StringReader(correctData));

      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_TAG:
            if (parser.getName().equalsIgnoreCase("") && parser.getAttributeCount() > 1) {
              String attrValueString = parser.getAttributeValue(null, "href");
              String attrNameString = getAttrIgnoreCase(parser, LinkedArticle);
              if (attrValueString != null && attrNameString != null &&
                  attrValueString.equals(JavascriptTag) &&
                  (attrNameString.matches("[0-9]+") && attrNameString.length() > 2)) {
                // The value is wrapped in quotes so the match is the attribute value in the
                // markup, and Pattern.quote makes the parentheses literal; only the first such
                // occurrence is replaced on each matching tag.
                attrValueString = "\"" + attrValueString + "\"";
                htmlString =
                    htmlString.replaceFirst(Pattern.quote(attrValueString), "nanoreplinkid://" + attrNameString);
              }
            }

            if (parser.getName().equalsIgnoreCase("iframe")) {
              parser.getColumnNumber();
              String videoKey = getAttrIgnoreCase(parser, "src");
              // Reset at each iframe start tag, so a src from an earlier iframe cannot be used for
              // this one.
              videoUri = null;
              if (videoKey != null) {
                try {
                  videoUri = Uri.parse(videoKey);
                } catch (NullPointerException ignore) {}
              }
            }
            break;
          case XmlPullParser.END_TAG:
            if (parser.getName().equalsIgnoreCase("iframe")) {
              if (videoUri != null && "".equals(videoUri.getHost())) {
                String key = videoUri.toString();
                // The image path is built from the last path segment of the iframe URI, and an
                // empty paragraph follows the link.
                String finalH = "<a href=" + key + "><img src=\"http://img.youtube.com/vi/"
                    + videoUri.getLastPathSegment() + "/"
                    + "0" + ".jpg\"/></a><p></p>";
                // The raw "<iframe" form is preferred; the escaped "&lt;iframe" form is searched
                // only when the raw form is absent.
                int startKey = htmlString.indexOf(S_IFRAME);
                if (startKey == -1) {
                  startKey = htmlString.indexOf(LT_IFRAME);
                }
                int endKey = htmlString.indexOf(IFRAME_E);
                if (endKey == -1) {
                  endKey = htmlString.indexOf(IFRAME_GT);
                  if (endKey != -1) {
                    // Adds the 11 characters of "/iframe&gt;" so the end index falls just past the
                    // closing marker.
                    endKey += 11;
                  }
                } else {
                  // Adds the 8 characters of "/iframe>" so the substring includes the closing
                  // marker.
                  endKey += 8;
                }
                // Replaces every copy of the first iframe span found, and nothing when either
                // marker is missing.
                if (startKey > -1 && endKey > -1) {
                  String frameString = htmlString.substring(startKey, endKey);
                  htmlString = htmlString.replace(frameString, finalH);
                }
              }
            }
            break;
        }
        eventType = parser.next();
      }

    } catch (XmlPullParserException e) {
      // Parse failures end the walk early; the string is still returned with the replacements made
      // up to that point.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return htmlString;
  }
}

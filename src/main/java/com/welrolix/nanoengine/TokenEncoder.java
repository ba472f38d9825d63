/*
 * Hides every run of four or more digits in a string behind substitute numbers and can restore
 * them. Encoding gives each distinct run the next value of a counter that starts at a random
 * number from 1000000 to 1099999, and keeps the pairing in a map so the same run always gets the
 * same substitute. Decoding looks each digit run up among the substitutes and puts back the
 * original run. Only strings produced by the same instance can be decoded, since the map lives in
 * that instance.
 */
package com.welrolix.nanoengine;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenEncoder {

  private int currentToken;
  private Map<String,String> tokensMap;
  private Pattern pattern;

  public TokenEncoder() {
    tokensMap = new HashMap<>();
    currentToken = 1000000 + (int)(Math.random() * 100000);
    pattern = Pattern.compile("[0-9]{4,}");
  }

  /**
   * Linear search over the map's values; a run that was never issued as a substitute is returned
   * unchanged.
   */
  private String getDecodedToken(String token) {
    String decodedToken = token;
    for(Map.Entry<String,String> map : tokensMap.entrySet()) {
      if (map.getValue().equals(token)) {
        decodedToken = map.getKey();
        break;
      }
    }
    return decodedToken;
  }

  private String getEncodedToken(String token) {
    String encodedToken;
    if (tokensMap.containsKey(token)) {
      encodedToken = tokensMap.get(token);
    } else {
      try {
        long longToken = Long.parseLong(token);
        // Skips a counter value equal to the token itself, so a run is never encoded as itself: if
        // the counter is 1000500 and the run is "1000500", the code becomes 1000501.
        if (longToken == currentToken) {
          currentToken++;
        }
      } catch (NumberFormatException e) {}

      // Post-increment: the current value is issued and the counter moves on, so with the counter
      // at 1000042 the run "5555" becomes "1000042" and the next new run gets 1000043.
      encodedToken = String.valueOf(currentToken++);
      tokensMap.put(token,encodedToken);
    }
    return encodedToken;
  }

  public String decode(String input) {
    if (input == null) {
      return "";
    }
    String output;
    output = input;
    Matcher m = pattern.matcher(input);

    while(m.find()){
      String token = m.group();
      // Matches are found in input, while replacements go to the first remaining occurrence in
      // output, so repeated runs are replaced one by one from left to right.
      output = output.replaceFirst(token,getDecodedToken(token));
    }
    return output;
  }

  public String encode(String input) {
    String output = input;
    Matcher m = pattern.matcher(input);
    while(m.find()){
      String token = m.group();
      output = output.replaceFirst(token,getEncodedToken(token));
    }
    return output;
  }
}

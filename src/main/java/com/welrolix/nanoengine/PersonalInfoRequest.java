/*
 * Holds an info request id and its arguments, which end up in one of two forms. When every
 * argument contains a colon, they become a key-value map split at the first colon; otherwise the
 * raw array is kept and the map stays null. With null or empty arguments, both stay null.
 */
package com.welrolix.nanoengine;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoRequest {

  /**
   * Receives the request id with the Action2 built for it once the requested info is ready.
   */
  public interface Callback {
    public void onInfoReady(String infoRequestId, Action2 action);
  }

  private String id;
  private String[] mMethodArgs;
  private Map<String,String> userInfo;

  public PersonalInfoRequest(String id, String[] methodArgs) {
    this.id = id;

    if (methodArgs != null && methodArgs.length > 0) {
      boolean keyValPairs = true;
      for (int i = 0, len = methodArgs.length; i < len; i++) {
        // One argument without a colon sends the whole array to mMethodArgs, so {"a:1", "b"}
        // yields no map at all.
        if (!methodArgs[i].contains(":")) {
          keyValPairs = false;
          break;
        }
      }

      if (keyValPairs) {
        createUserInfo(methodArgs);
      } else {
        mMethodArgs = methodArgs;
      }
    }
  }

  private void createUserInfo(String[] methodArgs) {
    userInfo = new HashMap<>();
    for (int i = 0, len = methodArgs.length; i < len; i++) {
      String methodArg = methodArgs[i];
      // The limit of 2 keeps later colons in the value: "name:Ann:Lee" gives key "name" and value
      // "Ann:Lee", and "name:" gives an empty value.
      String[] parts = methodArg.split(":", 2);
      if (parts.length >= 1) {
        String key = parts[0];
        String value = "";
        if (parts.length == 2) {
          value = parts[1];
        }
        // With duplicate keys the last argument wins.
        userInfo.put(key, value);
      }
    }
  }

  public String getId() {
    return id;
  }

  public String[] getMethodArgs() {
    return mMethodArgs;
  }

  public Map<String,String> getUserInfo() {
    return userInfo;
  }
}

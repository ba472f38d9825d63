/*
 * Carries an action: its id is fixed at construction, while its text and user info map are set
 * later and returned as stored, without copying.
 */
package com.welrolix.nanoengine;

import java.util.Map;

public class Action2 {

  private String actionId;
  private String text;
  private Map<String,String> userInfo;

  public Action2(String actionId) {
    this.actionId = actionId;
  }

  public String getActionId() {
    return actionId;
  }

  public String getText() {
    return text;
  }

  public Map<String,String> getUserInfo() {
    return userInfo;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setUserInfo(Map<String,String> userInfo) {
    this.userInfo = userInfo;
  }
}

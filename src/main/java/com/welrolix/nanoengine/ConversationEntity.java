/*
 * Conversation entity that adds lifecycle, confidence and statement id to the name, tags and value
 * kept by Entity, with confidence stored as a string.
 */
package com.welrolix.nanoengine;

public class ConversationEntity extends Entity {

  public static String NUMBER = "number";
  public static String TEXT = "text";
  public static String DATE = "date";
  public static String DURATION = "duration";
  public static String STATEMENT = "statement";
  public static String TOPIC = "topic";
  public static String PERSISTENT = "persistent";

    private String confidence;
  private String lifecycle;
  /**
   * Not set by the constructor, so it stays null until setStatementId is called.
   */
  private String statementId;

  public ConversationEntity(String lifecycle, String name, String tags, String value,
      String confidence) {
      super(name, tags, value);
      this.lifecycle = lifecycle;
      this.confidence = confidence;
  }

  public String getConfidence() {
    return confidence;
  }

  public String getLifecycle() {
    return lifecycle;
  }

  public String getStatementId() {
    return statementId;
  }

  public void setConfidence(String confidence) {
    this.confidence = confidence;
  }

  public void setLifecycle(String lifecycle) {
    this.lifecycle = lifecycle;
  }

  public void setStatementId(String statementId) {
    this.statementId = statementId;
  }
}

/*
 * Collects conversation entities in insertion order and prints them as a JSON array through Gson.
 */
package com.welrolix.nanoengine;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EntityList {

  private List<ConversationEntity> mEntities;

  public EntityList() {
    mEntities = new ArrayList<>();
  }

  public void addEntity(ConversationEntity entity) {
    mEntities.add(entity);
  }

  public List<ConversationEntity> getEntities() {
    // Returns the list itself, so changes made by callers show up in later calls and in toString.
    return mEntities;
  }

  @Override public String toString() {
    return new Gson().toJson(mEntities);
  }
}

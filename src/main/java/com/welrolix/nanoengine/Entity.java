package com.welrolix.nanoengine;

/**
 * A named value the conversation knows, with its tags.
 */
public class Entity {

    private String name;
    private String tags;
    private String value;

    public Entity(String name, String tags, String value) {
        this.name = name;
        this.tags = tags;
        this.value = value;
    }
}

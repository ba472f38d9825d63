/*
 * Read-only pair of locale id and language; the fields have no setters.
 */
package com.welrolix.nanoengine.channel.request;

public class LocaleRef {

    private String id;
    private String lang;

    public String getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }
}

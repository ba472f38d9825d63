/*
 * Pairs a token with entity names; only the token is settable, and the entities are only read.
 */
package com.welrolix.nanoengine.channel;

public class EntityToken {

    private String token;
    private String[] entities;

    public String[] getEntities() {
        return entities;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

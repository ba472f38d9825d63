/*
 * Separates one tagged extra-data section from a message body at construction.
 */
package com.welrolix.nanoengine.channel;

public class ExtraDataSplitter {

    private String body;
    private String extraData;

    private final String startTag = "<nanorepextradata>";
    private final String endTag = "</nanorepextradata>";

    public ExtraDataSplitter(String body) {

        int startIndex = body.indexOf(startTag);
        int endIndex = body.indexOf(endTag);

        // Both tags must be present, otherwise the body is kept whole and extraData stays null.
        // Only the first occurrence of each tag is used. For example,
        // "a<nanorepextradata>x</nanorepextradata>b" gives extraData "x" and body "ab".
        if (startIndex != -1 && endIndex != -1) {

            this.extraData = body.substring(startIndex + startTag.length(), endIndex);
            this.body = body.substring(0, startIndex) + body.substring(endIndex + endTag.length());
        } else {
            this.body = body;
        }
    }

    public String getBody() {
        return body;
    }

    public String getExtraData() {
        return extraData;
    }
}

/*
 * Models one selectable option of a bot statement: its display text, type and kind, plus an
 * optional URL, postback, phone number or channel. For options of kind "channel", the channel is
 * deserialized lazily from the postback and cached. That channel supplies both the fallback text
 * and the channel type that isEnabled checks against a rules map. internalData is shared: it holds
 * the constructor's data, the state returned for feedback_state options, and the cached postback
 * kind.
 */
package com.welrolix.nanoengine.model.conversation.statement;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrolix.nanoengine.channel.Channel;
import com.welrolix.nanoengine.channel.ChannelHelper;
import com.welrolix.nanoengine.rules.ChannelRule;

import java.util.Map;

public class StatementOption extends ChannelRule {

    /**
     * Starts as "", but the four-argument constructor can replace it with null.
     */
    private String text = "";
    private String type;
    private String kind;
    private String url;
    private String postback;
    private String phoneNumber;
    private Channel nrChannel;
    private String internalData;

    public StatementOption () {
    }

    public StatementOption(@Nullable String text, @NonNull String type, @NonNull String kind) {

        this(text, type, kind, null);
    }

    public StatementOption(@Nullable String text, @NonNull String type, @NonNull String kind, @Nullable String data) {

        this.text = text;
        this.type = type;
        this.kind = kind;
        this.internalData = data;
    }


    public StatementOption(Channel channel, String type) {

        this.nrChannel = channel;
        this.kind = "channel";
        this.type = type;
    }

    /**
     * Returns null without a postback. Otherwise the kind is parsed once and cached in
     * internalData, and any value already there is returned unparsed. For example, an option built
     * with data "article" returns "article" even after a postback is set.
     */
    private String getPostbackKind() {

        return postback == null ? null : internalData == null ? (internalData = PostbackKt.postbackKind(postback)) : internalData;
    }

    private String getState() {

        // The type must be non-null; the default constructor leaves it null, which makes this
        // throw.
        return type.equals("feedback_state") ? internalData :  null;
    }

    public long getArticleId() {

        return PostbackKt.getArticleId(postback);
    }

    /**
     * A null key throws NullPointerException from the string switch, and keys other than the two
     * listed return null.
     */
    public String getData(String type) {

        switch (type) {

            case "postback": return getPostbackKind();
            case "state": return getState();
            default: return null;
        }
    }

    public String getKind() {
        return kind;
    }

    @Nullable
    public Channel getNRchannel() {

        String kind = getKind();
        if (kind != null && kind.equals("channel")) {

            try {
                if (nrChannel == null) {

                    // The cached channel is reused; one passed to the channel constructor is never
                    // re-read from the postback.
                    nrChannel = ChannelHelper.deserialize(getPostback());
                }

                return nrChannel;
            } catch (Exception exp) {
                // Any deserialization failure leaves nrChannel null, so this returns null and the
                // next call tries again.
                exp.getMessage();
            }
        }

        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostback() {
        return postback;
    }

    @Override
    public String getText() {

        // Null or empty text falls back to the channel's text. Without a channel, the original
        // null or "" is returned.
        if (TextUtils.isEmpty(text)) {

            Channel nRchannel = getNRchannel();
            return nRchannel != null ? nRchannel.getText() : text;
        }

        return text;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isEnabled(Map<Integer, Boolean> rulesMap) {

        // Only channel options with a nonzero channel type that appears in rulesMap take their
        // value from the map. For example, type 3 with {3: false} gives false, and every other
        // option is enabled.
        if ("channel".equals(getKind())) {

            Channel channel = getNRchannel();
            int itemChannelType = channel != null ? channel.getChannelType() : 0;
            if (itemChannelType != 0) {

                if (rulesMap.containsKey(itemChannelType)) {
                    return rulesMap.get(itemChannelType);
                }
            }
        }

        return true;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setPostback(String postback) {
        this.postback = postback;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Models one selectable option shown in a conversation, holding its label, type, kind, postback
 * and URL. Postback kinds and feedback states are read through getData. The postback kind is
 * worked out once by PostbackUtils and cached in internalData, which also serves as the feedback
 * state. A channel option resolves its ContactForm from the postback with Channels.deserialize and
 * caches it. getText and isEnabled rely on that resolved channel when the label is empty or
 * availability is checked.
 */
package com.welrolix.nanoengine.model.conversation.statement;

import android.text.TextUtils;

import com.welrolix.nanoengine.model.Channels;
import com.welrolix.nanoengine.model.ContactForm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import options.SelectableOption;

public class QuickOption extends SelectableOption {

    /**
     * KindPersistent and KindQuickOption share the value "other", so comparing values cannot tell
     * them apart.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionKind {
        String KindInlineChoice = "inlineChoice";
        String KindPersistent   ="other";
        String KindQuickOption  ="other";
        String KindChannel      = "channel";
        String KindFeedback     = "feedback";
        String None             = "none";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionType {
        String TypeFeedback = "feedback_state";
        String TypePhoneNumber = "clickToCall";
        String TypePostback = "postback";
        String TypeUrl = "url";
        String TypeWelcome = "welcome";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DataKey {
        String PostbackKind = "postback";
        String State ="state";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateKind {
        String StateFeedback = "feedback";
    }



    /*

                                        QuickOption Object properties
                         ---------------------------------------------------------
    text     -  display text: the action label displayed to the user
    kind     -  a classification of the option (see OptionKind)
    type     -  the action the option stands for (see OptionType)
    postback -  postback value of the option
    url      -  url of the option

     */
    private String text = "";
    private String type;
    private String kind;
    private String postback;
    private String url;
    private String phoneNumber;
    /**
     * Holds either the cached postback kind or, for feedback options, the state; which meaning
     * applies depends on the getter that reads it.
     */
    private String internalData;
    /**
     * Either passed to the channel constructor or filled lazily from the postback by getNRchannel.
     */
    private ContactForm nrChannel;

    public QuickOption() {

    }

    /**
     * Passes a null internalData, so the postback kind is derived on first request.
     */
    public QuickOption(String text, String type, @OptionKind String kind) {
        this(text, type, kind, null);
    }

    public QuickOption(String text, String type, @OptionKind String kind, String internalData) {
        this.text = text;
        this.type = type;
        this.kind = kind;
        this.internalData = internalData;
    }

    /**
     * The kind becomes the channel kind and text stays "", so getText takes the label from this
     * channel.
     */
    public QuickOption(ContactForm nrChannel, String type) {
        this.nrChannel = nrChannel;
        this.kind = "channel";
        this.type = type;
    }


    // Data retrieval

    private String getPostbackKind() {

        // Without a postback, null is returned and internalData is left untouched.
        if (postback == null) {
            return null;
        } else if (internalData == null) {
            // The result is cached, so a later setPostback does not change what this method
            // returns once it has been called.
            internalData = PostbackUtils.postbackKind(postback);
        }
        return internalData;
    }

    private String getState() {

        // Requires a non-null type; only feedback-state options expose internalData as a state.
        if (!type.equals(OptionType.TypeFeedback)) {
            return null;
        }
        return internalData;
    }

    public long getArticleId() {
        return PostbackUtils.getArticleId(postback);
    }

    public String getData(@DataKey String dataKey) {

        // A null dataKey throws NullPointerException, because a switch on a String dereferences
        // it.
        switch (dataKey) {
            case DataKey.PostbackKind: return getPostbackKind();
            case DataKey.State: return getState();
            default: return null;
        }
    }

    public String getKind() {
        return kind;
    }

    public ContactForm getNRchannel() {

        String kind = getKind();

        // The literal "channel" equals OptionKind.KindChannel.
        if (kind != null && kind.equals("channel")) {
            try {
                // Deserializes once and caches; if deserializing throws, nrChannel stays null,
                // null is returned, and the next call tries again.
                if (this.nrChannel == null) {
                    this.nrChannel = Channels.deserialize(getPostback());
                }
                return this.nrChannel;

            } catch (Exception e) {
                e.getMessage();
                return null;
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
        // A null or empty label falls back to the channel's text; for non-channel kinds, or a
        // channel that fails to resolve, the original text (possibly null) is returned.
        if (TextUtils.isEmpty(text)) {
            ContactForm nRchannel = getNRchannel();

            if (nRchannel != null) {
                return nRchannel.getText();
            }
        }

        return text;
    }

    public @OptionType String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isEnabled(Map<Integer,Boolean> enabled) {
        // Requires a non-null kind.
        if(getKind().equals(OptionKind.KindChannel)) {
            ContactForm channel = getNRchannel();
            int channelType = channel != null ? channel.getChannelType() : 0;
            // Channel type 0, a channel that does not resolve, or a type missing from the map,
            // counts as enabled.
            if(channelType != 0 && enabled.containsKey(channelType)) {
                // With enabled {2=false}, a channel of type 2 yields false here, while a type-3
                // channel falls through and counts as enabled.
                return enabled.get(channelType);
            }
        }
        return true;
    }

    // Data setters

    public void setKind(String kind) {
        // Setting the channel kind makes getNRchannel deserialize the current postback on its next
        // call.
        this.kind = kind;
    }

    public void setPostback(String postback) {
        // Neither the cached postback kind nor an already resolved channel is reset here.
        this.postback = postback;
    }

    public void setText(String text) {
        this.text = text;
    }
}

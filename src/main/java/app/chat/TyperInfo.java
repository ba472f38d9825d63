package app.chat;

import org.json.JSONObject;

import app.chat.action.UploadRequestInfo;
import app.chat.form.SenderType;

/**
 * A person of the chat as a "typing" event of the chat's stream describes them. As an
 * UploadRequestInfo it gives the person's image URL, the name of their SenderType and their name.
 */
public class TyperInfo implements UploadRequestInfo
{
    private final long id;
    private final SenderType senderType;
    private String name;
    private final String imageUrl;
    private final boolean typing;

    /**
     * A person of the given type with no id, name or image, who is not typing.
     */
    public TyperInfo(SenderType senderType)
    {
        this.id = 0;
        this.senderType = senderType;
        this.name = "";
        this.imageUrl = "";
        this.typing = false;
    }

    public TyperInfo(JSONObject json)
    {
        this.id = json.optLong("PersonID");
        this.senderType = SenderType.of(json.optString("PersonType"));
        this.name = json.optString("Name");
        this.imageUrl = json.optString("ImageURL");
        this.typing = json.optBoolean("IsTyping");
    }

    public long getId() { return id; }

    public SenderType getSenderType() { return senderType; }

    public boolean isTyping() { return typing; }

    /**
     * @return the name shown when the person has none: the name of their SenderType
     */
    public String getDefaultName() { return senderType.name(); }

    @Override
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    @Override
    public String getUploadUrl() { return imageUrl; }

    @Override
    public String getMimeType() { return senderType.name(); }
}

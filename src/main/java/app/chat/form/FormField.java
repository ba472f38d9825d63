/*
 * Holds one field of a chat form. It is built either by the client from a type, key and label, or
 * from the server's JSON entry, where it also collects the field's options and picks the default
 * one. Label, value and error id can change after building; every other value is fixed. Getters
 * hand out the stored values as they are.
 */
package app.chat.form;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a chat form, read from an entry of the form's "Fields" array; its value is what is
 * submitted under its key.
 */
public class FormField
{
    private final String key;
    private final String id;
    private final FieldType type;
    private String label;
    private String value;
    private final boolean required;
    private List<FormOption> options;
    private FormOption defaultOption;
    private String errorId;
    private final String placeholderId;
    private final String errorMessage;
    private final String additionalHeading;
    private final boolean availabilityVisible;
    private final boolean multiline;

    /**
     * A field built by the client, with no options.
     */
    public FormField(FieldType type, String key, String label)
    {
        // Here id is empty, while value, options, defaultOption and errorId stay null, so
        // getOptions gives null rather than an empty list.
        this.type = type;
        this.key = key;
        this.id = "";
        this.label = label;
        this.required = false;
        this.placeholderId = null;
        this.errorMessage = null;
        this.additionalHeading = null;
        this.availabilityVisible = false;
        this.multiline = false;
    }

    FormField(JSONObject json)
    {
        // optString gives an empty string for a missing key, so key and id are never null here. A
        // missing or unknown Type, such as "date", falls through FieldType.of to Text, while
        // "email" in any case gives Email.
        this.key = json.optString("Key");
        this.id = json.optString("ID");
        this.type = FieldType.of(json.optString("Type"));
        // has() is checked first so that an absent entry stays null rather than becoming an empty
        // string.
        this.label = json.has("Label") ? json.optString("Label") : null;
        this.value = json.has("Value") ? json.optString("Value") : null;
        // optBoolean gives false when the entry is missing.
        this.required = json.optBoolean("Required");
        this.placeholderId = json.has("PlaceholderID") ? json.optString("PlaceholderID") : null;
        this.errorMessage = json.has("ErrorMessage") ? json.optString("ErrorMessage") : null;
        this.additionalHeading = json.has("Heading") ? json.optString("Heading") : null;
        this.availabilityVisible = json.optBoolean("ShowAvailability");
        this.multiline = json.optBoolean("Multiline");

        JSONArray optionsJson = json.optJSONArray("Options");
        // Without an Options array, options stays null.
        if (optionsJson != null)
        {
            this.options = new ArrayList<>();
            for (int i = 0; i < optionsJson.length(); i++)
            {
                FormOption option = new FormOption(optionsJson.optJSONObject(i));
                this.options.add(option);
                if (option.isDefault())
                {
                    // Each option marked default overwrites the one before, so with two defaults
                    // the later one wins.
                    this.defaultOption = option;
                }
            }
        }
    }

    public String getKey() { return key; }

    /**
     * @return the branding key of the field's label
     */
    public String getId() { return id; }

    public FieldType getType() { return type; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public boolean isRequired() { return required; }

    /**
     * Returns the field's own list, so changes made by a caller show here too.
     */
    public List<FormOption> getOptions() { return options; }

    public FormOption getDefaultOption() { return defaultOption; }

    /**
     * @return the branding key of the message shown when the value is not valid
     */
    public String getErrorId() { return errorId; }

    public void setErrorId(String errorId) { this.errorId = errorId; }

    public String getPlaceholderId() { return placeholderId; }

    public String getErrorMessage() { return errorMessage; }

    public String getAdditionalHeading() { return additionalHeading; }

    public boolean isAvailabilityVisible() { return availabilityVisible; }

    public boolean isMultiline() { return multiline; }
}

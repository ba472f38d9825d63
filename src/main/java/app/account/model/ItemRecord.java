/*
 * Plain Gson-mapped record of an id, name and description, plus a note field that is only set in
 * code.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class ItemRecord {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    private String note;

    public String getNote() {
        return note;
    }

    public int getId() {
        return id;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The id is a primitive int, so it reads as 0 when the JSON has no "id" key.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }


}

/*
 * Holds one job type read from JSON: a numeric id, a name, a type, and a nullable flag for job
 * references.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class JobType extends IdHolder {

    @SerializedName("Id")
    private int jobTypeId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Type")
    private int type;
    /**
     * Boxed Boolean: null means the key was absent, so callers must check for it before unboxing.
     */
    @SerializedName("JobReferenceEnabled")
    private Boolean jobReferenceEnabled;

    public JobType() {
        // Hands IdHolder the constant 3, where Account passes 2.
        super(3);
    }

    public int getJobTypeId() {
        return jobTypeId;
    }

    public Boolean getJobReferenceEnabled() {
        return jobReferenceEnabled;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

}

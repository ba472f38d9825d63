/*
 * Holds the keys for session and user details as string constants of a source-retention annotation
 * type. These include contact fields, rating fields and language. Values mix naming styles, so
 * each must be matched exactly.
 */
package com.welrolix.nanoengine.model.conversation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SessionInfoKeys {

    String Name = "name";
    String Email = "email";
    String Phone = "phone";
    /**
     * This value and the name fields below use snake case, unlike most other keys here.
     */
    String InitialQuestion = "initial_question";
    String Secured = "Secured";
    String Department = "department";
    String FirstName = "first_name";
    String LastName = "last_name";
    /**
     * Like profilePic, this constant starts in lower case and keeps its value's spelling.
     */
    String countryAbbrev = "countryAbbrev";
    String Comments = "comments";
    String Language = "language";
    String Responsiveness = "responsiveness";
    String Professionalism = "professionalism";
    String Information = "information";
    String Knowledge = "knowledge";
    String Overall = "overall";
    String profilePic = "profilePic";
    String Reference = "reference";
}

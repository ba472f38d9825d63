/*
 * Names the postback kinds as string constants of a source-retention annotation type. Note that
 * KindInlinePostback's value is "persistent".
 */
package com.welrolix.nanoengine.model.conversation.statement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PostbackKind {
    String KindArticlePostback = "article";
    String KindInlinePostback = "persistent";
    String KindOptionSelectionPostback = "select";
    String KindTreeStatementPostback = "tree";
    String KindOtherPostback = "other";
}

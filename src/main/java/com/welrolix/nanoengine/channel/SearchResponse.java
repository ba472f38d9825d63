/*
 * Holds a search result as a title plus article groups, and turns the first group into a bot
 * statement whose persistent options are that group's article labels. Only the first group is
 * read. isEmpty checks the groups, not the articles, so a response that is not empty can still
 * yield null here.
 */
package com.welrolix.nanoengine.channel;

import com.welrolix.nanoengine.model.conversation.statement.BotStatement;
import com.welrolix.nanoengine.model.conversation.statement.StatementOption;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {

    private class Article {

        private long count;
        private long data;
        private long likes;
        private String label;
        private long titleAndBodyHash;
        private String objectId;
        private long visibility;
        private float percent;
    }
    private class ArticleGroup {

        private String id;
        private Article[] data;
    }

    private int behavior;
    private String title;
    private ArticleGroup[] data;

    public boolean isEmpty() {

        return data == null || data.length == 0;
    }

    public BotStatement toStatementResponse() {

        if (data != null && data.length > 0) {

            ArticleGroup articleGroup = data[0];
            if (articleGroup.data != null && articleGroup.data.length > 0) {

                BotStatement botStatement = new BotStatement(title);
                // The article id is fixed at 0, whatever articles the group holds.
                botStatement.setArticleId(0);

                List<StatementOption> options = new ArrayList<>(articleGroup.data.length);
                for (int i = 0; i < articleGroup.data.length; i++) {

                    // Every option gets the same type, kind and data and differs only by label, so
                    // two articles give two options showing their two labels.
                    StatementOption option = new StatementOption(articleGroup.data[i].label, "welcome", "other", "article");
                    options.add(option);
                }

                botStatement.setPersistentOptions(options);

                return botStatement;
            }
        }

        return null;
    }
}

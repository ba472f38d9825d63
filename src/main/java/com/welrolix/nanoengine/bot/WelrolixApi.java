/*
 * Builds and sends the HTTP requests for a bot account's conversation, articles, FAQ, channeling,
 * feedback and configuration. Most URIs start from RequestFactory.getUri, which adds the referrer
 * and optional context to the account's base URI; each method then appends a path and parameters
 * and passes the builder to fetchData, which adds the account's headers and hands the request to
 * the shared DataManager. Results come back through OnDataResponse callbacks. createConversation
 * stores the conversation id in the account info, where post, autocomplete and reportChanneling
 * read it, so it has to finish before those requests can carry an id.
 */
package com.welrolix.nanoengine.bot;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.welrolix.nanoengine.SdkConfig;
import com.welrolix.nanoengine.channel.ApprovalResponse;
import com.welrolix.nanoengine.channel.Article;
import com.welrolix.nanoengine.channel.Channel;
import com.welrolix.nanoengine.channel.ChannelsHolder;
import com.welrolix.nanoengine.channel.SearchResponse;
import com.welrolix.nanoengine.channel.request.SessionInfoKt;
import com.welrolix.nanoengine.channel.session.SessionResponse;
import com.welrolix.nanoengine.model.conversation.statement.ArticleStatement;
import com.welrolix.nanoengine.model.conversation.statement.BotStatement;
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse;
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest;
import com.welrolix.nanoengine.model.deserializers.ConfigurationDeserializer;
import com.welrolix.sdkcore.utils.SdkError;
import com.welrolix.sdkcore.utils.data.DataManager;
import com.welrolix.sdkcore.utils.network.HttpRequest;
import com.welrolix.sdkcore.utils.network.HttpUtils;
import com.welrolix.sdkcore.utils.network.OnDataResponse;
import com.welrolix.sdkcore.utils.network.Response;

import java.util.Map;

/**
 * Performs requests against the web API, for example getting an auto completion.
 */
public class WelrolixApi {

    public final static String TAG = "WelrolixAPI";
    /**
     * Report type codes; reportChanneling sends its reportType string as given.
     */
    public static final String CHANNEL_REPORT_TYPE_CHAT = "3";
    public static final String CHANNEL_REPORT_TYPE_EMAIL = "1";
    public static final String CHANNEL_REPORT_TYPE_PHONE = "5";

    private BotAccount account;

    private boolean gettingSessionInProgress;

    /**
     * The handler, the self-rescheduling runnable and the in-flight flag that keepAlive uses.
     */
    private Handler keepAliveHandler;
    private Runnable keepAliveRunnable;
    private boolean keepAliveRunning;

    public static class RequestFactory {

        /**
         * Returns a full URL string instead of sending a request, for a page that shows the
         * contact form of the given channel.
         */
        public static String createFormApi(BotAccount account, Channel channel, long articleId, String question) {
            Uri.Builder builder = getUri(account);
            builder.appendEncodedPath("sdk/mobile/contactform.html");

            builder.appendQueryParameter("account", account.getAccount());

            builder.appendQueryParameter("articleId", articleId + "");

            if (question != null) {
                builder.appendQueryParameter("text", question);
            }

            // The host value is the authority of the URI built so far, that is, the authority of
            // the account's base URI.
            builder.appendQueryParameter("host", builder.build().getAuthority());
            builder.appendQueryParameter("", account.getKnowledgeBase());
            builder.appendQueryParameter("contactFormId", channel.getContactForms());
            builder.appendQueryParameter("customCSS", ".CF_textFieldDiv%20%7B%20background%3A%20none%20!important%20%7D%0Alabel.fieldElement%20%7B%20background%3A%20none%20!important%20%7D%0Ainput%5Bname%3D%22submitbutton%22%5D%20%7B%20background%3A%20%2348af4a%20!important%20%7D\"");
            builder.appendQueryParameter("channelName", channel.getName());

            // Extra data is sent only when non-empty, so a channel without it omits
            // predefinedValues.
            if (!channel.getExtraData().isEmpty()) {
                builder.appendQueryParameter("predefinedValues", channel.getExtraData());
            }

            return builder.toString();
        }

        public static Uri.Builder getUri(BotAccount account) {
            Uri.Builder uri = account.getBaseUri();
            // The Referer is always added, and context only when the account has one.
            uri.appendQueryParameter("Referer", account.getReferrer());
            String context = account.getContext();
            if (context != null) {
                uri.appendQueryParameter("context", context);
            }
            return uri;
        }

        public static HttpRequest autocompleteRequest(BotAccount account, String input, int maxResults) {
            Uri.Builder uri = getUri(account);
            uri.appendEncodedPath("api/conversation/v1/autoComplete");
            // Reads the conversation id stored in the account info by createConversation.
            uri.appendQueryParameter("", account.getInfo().getId());
            uri.appendQueryParameter("text", input);
            uri.appendQueryParameter("maxResults", maxResults + "");
            uri.appendQueryParameter("verbose", "true");
            // Returns the prepared request without sending it; the caller decides how to send it.
            return HttpUtils.prepareHttpRequest(uri, account.getHttpHeaders());
        }
    }

    public WelrolixApi(BotAccount account) {
        this.account = account;
    }

    private <T> void fetchData(Uri.Builder uri, OnDataResponse<T> dataResponse) {
        // Shared sending path for the other requests: it turns the builder into an HttpRequest
        // with the account's headers and hands it to the DataManager singleton together with the
        // callback.
        HttpRequest request = HttpUtils.prepareHttpRequest(uri, account.getHttpHeaders());
        request.getUrl();
        DataManager.Companion.getInstance().fetchData(request, dataResponse);
    }

    private void fetchFaqList(final OnDataResponse<SearchResponse[]> dataResponse) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/faq/v1/list.json");
        uri.appendQueryParameter("account", account.getAccount());
        uri.appendQueryParameter("isFloat", "true");

        // The context is Base64-encoded here for the FAQ list request.
        if (account.getContext() != null) {
            uri.appendQueryParameter("context", Base64.encodeToString(account.getContext().getBytes(),
                Base64.DEFAULT));
        }

        if (account.getKnowledgeBase() != null) {
            uri.appendQueryParameter("", account.getKnowledgeBase());
        }

        fetchData(uri, dataResponse);
    }

    private void keepAlive(final long interval) {
        if (keepAliveRunnable == null) {
            keepAliveRunnable = new Runnable() {
                @Override
                public void run() {
                    keepAlive(interval);
                }
            };
        }
        // Each call posts the runnable again, so the loop runs once per interval until an error
        // removes the callbacks.
        keepAliveHandler.postDelayed(keepAliveRunnable, interval);
        // While a keep-alive request is in flight, a tick only reschedules and sends nothing.
        if (keepAliveRunning) {
            return;
        }
        keepAliveRunning = true;

        Uri.Builder uri = RequestFactory.getUri(this.account);
        uri.appendEncodedPath("api/widget/v1/keepAlive.js");
        fetchData(uri, new OnDataResponse.DefaultDataResponse<String>() {
            @Override
            public void onError(SdkError error) {
                // An error clears the in-flight flag and removes the pending runnable, which ends
                // the loop.
                keepAliveRunning = false;
                keepAliveHandler.removeCallbacks(keepAliveRunnable);
            }

            @Override
            public void onResponse(Response<String> response) {
                // Clearing the flag lets the next tick send a new request.
                keepAliveRunning = false;
                String message = "keepalive - success " + response;
            }
        });
    }

    /**
     * Uses the account passed in, not the field, for both the URI and the parameters.
     */
    public void createConversationSession(BotAccount account, boolean isText,
        AccountEntities entities,
        OnDataResponse<SessionResponse> dataResponse) {

        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/conversation/v2/create");
        uri.appendQueryParameter("apiKey", account.getApiKey());
        uri.appendQueryParameter("", account.getKnowledgeBase());
        uri.appendQueryParameter("account", account.getAccount());
        uri.appendQueryParameter("textOnly", isText ? "true" : "false");
        uri.appendQueryParameter("truncateText", "false");

        if (entities != null) {
            String entitiesString = entities.joinToString("entities");
            // Each entity list is sent only when its joined string is non-empty; the
            // supportEntities list goes out as the supportedEntities parameter.
            if (!TextUtils.isEmpty(entitiesString)) {
                uri.appendQueryParameter("entities", entitiesString);
            }
            String supportEntitiesString = entities.joinToString("supportEntities");
            if (!TextUtils.isEmpty(supportEntitiesString)) {
                uri.appendQueryParameter("supportedEntities", supportEntitiesString);
            }
        }

        fetchData(uri, dataResponse);
    }

    public void createFeedbackResponse(String type, final OnDataResponse<BotStatement> dataResponse) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/conversation/v1/createFeedbackResponse");
        uri.appendQueryParameter("", type);
        fetchData(uri, dataResponse);
    }

    public void fetchConfiguration(final OnDataResponse<SdkConfig> dataResponse) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("widget/scripts/cnf.json");

        if (account.getKnowledgeBase() != null) {
            uri.appendQueryParameter("", account.getKnowledgeBase());
        }

        uri.appendQueryParameter("isFloat", "true");

        // The SdkConfig is parsed with ConfigurationDeserializer, supplied as the type adapter.
        fetchData(uri, new OnDataResponse.DefaultDataResponse<SdkConfig>() {

                @Override
                public Object getTypeAdapter() {
                    return new ConfigurationDeserializer();
                }

                @Override
                public void onError(SdkError error) {
                    dataResponse.onError(error);
                }

                @Override
                public void onResponse(final Response<SdkConfig> configurationResponse) {
                    // FAQ data that is null or the string "context-dependent" triggers a second
                    // request for the FAQ list before the caller is answered.
                    if (configurationResponse.getData().getFaqData() == null
                        || (configurationResponse.getData().getFaqData() instanceof String
                        && configurationResponse.getData().getFaqData().equals("context-dependent"))) {
                        // faq groups are missing from the configuration, fetch them separately
                        String message = "got faq data as string: "
                            + configurationResponse.getData().getFaqData();
                        WelrolixApi.this.fetchFaqList(new OnDataResponse.DefaultDataResponse<SearchResponse[]>() {
                            @Override
                            public void onError(SdkError error) {
                                // A failed FAQ list request still returns the configuration to the
                                // caller, without FAQ groups.
                                dataResponse.onResponse(configurationResponse);
                            }

                            @Override
                            public void onResponse(Response<SearchResponse[]> response) {
                                configurationResponse.getData().setFaqGroups(response.getData());
                                dataResponse.onResponse(configurationResponse);
                            }
                        });
                    } else if (configurationResponse.getData().getFaqData() instanceof SearchResponse[]) {
                        configurationResponse.getData().setFaqGroups((SearchResponse[])configurationResponse.getData().getFaqData());
                        dataResponse.onResponse(configurationResponse);
                    } else {
                        // Any other FAQ data type is passed on unchanged.
                        dataResponse.onResponse(configurationResponse);
                    }
                }
        });
    }

    public void getArticle(String articleId, OnDataResponse<Article> dataResponse) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/faq/v1/answer.js");

        uri.appendQueryParameter("", articleId);
        uri.appendQueryParameter("", account.getKnowledgeBase());
        uri.appendQueryParameter("account", account.getAccount());

        fetchData(uri, dataResponse);
    }

    public void getChanneling(String articleId, boolean positiveFeedback, final OnDataResponse<ChannelsHolder> dataResponse) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/channeling/v1/get");
        uri.appendQueryParameter("account", account.getAccount());
        uri.appendQueryParameter("", account.getKnowledgeBase());
        uri.appendQueryParameter("articleId", articleId);
        // The boolean is sent as the clientState text: true gives positiveFeedback and false gives
        // negativeFeedback.
        uri.appendQueryParameter("clientState", positiveFeedback ? "positiveFeedback" : "negativeFeedback");

        fetchData(uri, dataResponse);
    }

    public void getUserToken(String visitorToken, OnDataResponse<Map<String, String>> dataResponse) {
        // Not built from getUri, so this request has no account base URI, Referer or context; only
        // the headers come from the account, in fetchData.
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https");
        uri.authority("visitor-services.example");
        uri.appendEncodedPath("visitor-token-service/visitor-token");
        if (visitorToken != null) {
            uri.appendQueryParameter("visitorToken", visitorToken);
        }
        fetchData(uri, dataResponse);
    }

    public <T> void postApi(StatementRequest statementRequest,
        OnDataResponse<T> onDataResponse) {

        // The referrer is set on the statement before its URI is built, so buildUri can include
        // it.
        statementRequest.referer(account.getReferrer());
        fetchData(statementRequest.buildUri(), onDataResponse);
    }

    public void postFeedback(String conversationId, long statementId, String feedbackType, String feedbackCategory, String feedbackReason, String feedbackText, OnDataResponse<ApprovalResponse> dataResponse) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/analytics/v1/track/feedback");
        // The statement id is sent as the articleId parameter.
        uri.appendQueryParameter("articleId", "" + statementId);
        uri.appendQueryParameter("src", "");
        uri.appendQueryParameter("feedbackType", feedbackType);
        uri.appendQueryParameter("", account.getKnowledgeBase());

        // Empty or null optional values are left out; the category is sent as feedbackText and the
        // free text as text.
        if (!TextUtils.isEmpty(feedbackCategory)) {
            uri.appendQueryParameter("feedbackText", feedbackCategory);
        }

        if (!TextUtils.isEmpty(feedbackText)) {
            uri.appendQueryParameter("text", feedbackText);
        }
        if (!TextUtils.isEmpty(feedbackReason)) {
            uri.appendQueryParameter("feedbackReason", feedbackReason);
        }

        fetchData(uri, dataResponse);
    }

    public void reportChanneling(String reportType, long articleId, String channelLabel, String channelName) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/channeling/v1/report");
        uri.appendQueryParameter("account", account.getAccount());
        uri.appendQueryParameter("", account.getKnowledgeBase());

        if (reportType != null) {
            uri.appendQueryParameter("reportedEscalationType", reportType);
        }
        // An article id of zero or less leaves the articleId parameter out.
        if (articleId > 0) {
            uri.appendQueryParameter("articleId", String.valueOf(articleId));
        }

        uri.appendQueryParameter("trafficSource", "SDK");

        if (!TextUtils.isEmpty(channelLabel)) {
            uri.appendQueryParameter("apiName", channelLabel);
        }

        if (!TextUtils.isEmpty(channelName)) {
            uri.appendQueryParameter("text", channelName);
        }

        String contextId = account.getInfo().getId();
        // Without a conversation id in the account info, nothing is sent.
        if (TextUtils.isEmpty(contextId)) {
            return;
        }
        uri.appendQueryParameter("values", "conversationId:" + contextId);

        // Fire-and-forget: both the error and the response are ignored.
        fetchData(uri, new OnDataResponse.DefaultDataResponse<Object>() {
            @Override
            public void onError(SdkError error) {
            }

            @Override
            public void onResponse(Response<Object> object) {
                // The report was successful
            }
        });
    }

    public void sendArticleFeedback(String articleId, String feedbackType, String feedbackReason, OnDataResponse<Boolean> dataResponse) {
        Uri.Builder uri = RequestFactory.getUri(account);
        uri.appendEncodedPath("api/analytics/v1/addFeedback");
        uri.appendQueryParameter("ignoreValidateCookie", "true");
        uri.appendQueryParameter("", articleId);
        uri.appendQueryParameter("action", feedbackType);
        uri.appendQueryParameter("", account.getKnowledgeBase());

        // The reason is sent as feedbackText only when it is non-null.
        if (feedbackReason != null) {
            uri.appendQueryParameter("feedbackText", feedbackReason);
        }
        fetchData(uri, dataResponse);
    }

    void setAccount(BotAccount account) {
        this.account = account;
    }

    public BotAccount getAccount() {
        return account;
    }

    /**
     * Creates the account's conversation; its id is kept in the account's info, where the later
     * requests take it from.
     */
    void createConversation(AccountEntities entities) {
        // Reads the text-only flag from the account info, and on success stores the new session id
        // there; a response without an id leaves the stored id unchanged.
        createConversationSession(account, SessionInfoKt.isTextOnly(account.getInfo()), entities,
            new OnDataResponse.DefaultDataResponse<SessionResponse>() {
                @Override
                public void onResponse(Response<SessionResponse> response) {
                    SessionResponse session = response.getData();
                    if (session != null && session.getId() != null) {
                        account.getInfo().setId(session.getId());
                    }
                }
            });
    }

    /**
     * Posts the statement to the account's conversation; the answer goes to the statement's
     * callback.
     */
    void post(StatementRequest statement) {
        // Fills in the base URI and the current conversation id before the request is built, so
        // the statement goes to the account's active conversation.
        statement.baseUri(account.getBaseUri().build()).conversationId(account.getInfo().getId());
        OnStatementResponse callback = statement.getCallback();
        // With no callback set on the statement, a default statement handler receives the answer.
        postApi(statement, callback != null ? callback : new OnStatementResponse.DefaultStatementResponseHandler());
    }

    void sendArticleId(String articleId, OnStatementResponse onStatementResponse) {
        // Long.parseLong throws NumberFormatException when the id is not a decimal number.
        post(new ArticleStatement(Long.parseLong(articleId)).callback(onStatementResponse));
    }
}

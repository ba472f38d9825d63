package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.convesationui.views.SendView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;
import stubs.chat.BotServer;
import stubs.chat.LiveAgentServer;

/**
 * Live chat opened from the Help tab reaches the bot (the knowledge-base stand-in
 * stubs.chat.BotServer, through the chat.bot.url setting), shows its answer to what the user
 * types, and hands over to a live agent.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatActivityTest extends BackendTest {

    private BotServer bot;

    @Before
    public void startBot() throws Exception {
        bot = BotServer.start(0);
        System.setProperty("chat.bot.url", bot.url());
    }

    @After
    public void stopBot() {
        System.clearProperty("chat.bot.url");
        bot.stop();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the chat from home's Help tab, as the user does, and waits for the bot's welcome. */
    private LiveChatActivity openChat() {
        logIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ShowHelpTab", true)).setup().get();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AboutFragment") != null);
        Views.withText(home.getSupportFragmentManager().findFragmentByTag("AboutFragment").requireView(), "Live chat").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveChatActivity.class.getName(), started.getComponent().getClassName());

        LiveChatActivity chat = Robolectric.buildActivity(LiveChatActivity.class, started).setup().get();
        View window = chat.findViewById(R.id.chat_container);
        // the popular questions and the input come a second after the welcome: the clock moves on
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find(window, EditText.class) != null && Views.textOf(window).contains("Popular questions");
        });
        return chat;
    }

    /** Types a message in the chat's input bar and sends it. */
    private static void say(View window, String text) {
        find(window, EditText.class).setText(text);
        waitUntil(() -> find(window, SendView.class) != null);
        ((ViewGroup) find(window, SendView.class)).getChildAt(0).performClick();
    }

    /** Opens the chat, with the live-agent host at the given server, and asks the bot for an agent. */
    private LiveChatActivity handOver(LiveAgentServer agents) {
        System.setProperty("chat.live.url", "http://127.0.0.1:" + agents.port());
        // the system grants the manifest's normal permissions at install; Robolectric leaves it to the test
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        LiveChatActivity chat = openChat();
        View window = chat.findViewById(R.id.chat_container);
        say(window, "Can I talk to an agent?");
        waitUntil(() -> Views.withText(window, "Chat with an agent") != null);
        Views.withText(window, "Chat with an agent").performClick();
        return chat;
    }

    @Test
    public void theBotAnswersInTheChatOpenedFromTheHelpTab() {
        View window = openChat().findViewById(R.id.chat_container);
        // the welcome lists the knowledge base's popular questions, one option each
        String welcome = Views.textOf(window);
        assertTrue(welcome, welcome.contains("How do I pay for parking?") && welcome.contains("How do I add a vehicle?"));
        say(window, "How do I extend my parking session?");
        waitUntil(() -> Views.textOf(window).contains("tap Extend"));
        assertTrue(Views.textOf(window).contains("How do I extend my parking session?"));
    }

    /**
     * The bot hands over to a live agent (stubs.chat.LiveAgentServer), the
     * pre-chat form is filled from the account, the agent's words show, and when the agent ends
     * the chat the post-chat survey is sent.
     */
    @Test
    public void theBotHandsOverToAnAgentAndTheSurveyIsSent() throws Exception {
        LiveAgentServer agents = LiveAgentServer.start(0);
        try {
            LiveChatActivity chat = handOver(agents);
            View window = chat.findViewById(R.id.chat_container);
            waitUntil(() -> agents.lastChat() != null && agents.lastChat().started);
            LiveAgentServer.Chat live = agents.lastChat();
            assertEquals("demo@example.com", live.preChat.get("email"));
            agents.agentAnswer(live.id, "Sam");
            agents.agentSay(live.id, "Hello, I am Sam. How can I help?");
            waitUntil(() -> Views.textOf(window).contains("Hello, I am Sam."));
            // the hand-over's system message shows its text
            assertFalse(Views.textOf(window.findViewById(R.id.message_textview)).trim().isEmpty());

            agents.agentEnd(live.id);
            waitUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("PostChatFormFragment") != null);
            View survey = chat.getSupportFragmentManager().findFragmentByTag("PostChatFormFragment").requireView();
            survey.findViewById(R.id.option_agree).performClick();
            survey.findViewById(R.id.submit_button).performClick();
            waitUntil(() -> "Agree".equals(live.postChat.get("custom_resolved")));
            assertTrue(chat.isFinishing());
        } finally {
            System.clearProperty("chat.live.url");
            agents.stop();
        }
    }

    /**
     * A long answer shows "Read more"; its article page shows the title and body, and the
     * body's link to another article brings that article into the chat.
     */
    @Test
    public void aLongAnswerOpensItsArticleWhoseLinkBringsAnotherIntoTheChat() {
        LiveChatActivity chat = openChat();
        View window = chat.findViewById(R.id.chat_container);
        say(window, "How do I park with the app?");
        waitUntil(() -> Views.textOf(window).contains("First find your zone"));
        View bubble = Views.withText(window, "First find your zone");
        while (bubble.findViewById(R.id.ce_bubble_readmore_text) == null) bubble = (View) bubble.getParent();
        assertTrue(Views.textOf(bubble).contains("Read more"));
        Views.withText(bubble, "Read more").performClick();

        waitUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("ArticleFragment") != null);
        View page = chat.getSupportFragmentManager().findFragmentByTag("ArticleFragment").requireView();
        WebView web = page.findViewById(R.id.article_webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // the page's client hears the WebView finish the page, then the tap on its link
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "about:blank");
        assertTrue(Views.textOf(page).contains("How does parking with the app work?") && Views.textOf(page).contains("Close"));
        String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("First find your zone"));

        client.shouldOverrideUrlLoading(web, "nanoreplinkid://102");
        waitUntil(() -> Views.textOf(window).contains("tap Extend"));
    }

    /** With no agent available, picking French in the unavailable form's language field re-brands it. */
    @Test
    public void theUnavailableFormChangesTheChatsLanguage() throws Exception {
        LiveAgentServer agents = LiveAgentServer.start(0);
        agents.unavailableReason = "OutsideHours";
        try {
            View form = unavailableForm(agents);
            waitUntil(() -> find(form, Spinner.class) != null);
            assertTrue(Views.textOf(form).contains("Leave us a message") && Views.textOf(form).contains("Close"));

            find(form, Spinner.class).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            waitUntil(() -> Views.textOf(form).contains("Laissez-nous un message") && Views.textOf(form).contains("Fermer"));
            assertEquals("fr", agents.lastChat().language);
        } finally {
            System.clearProperty("chat.live.url");
            agents.stop();
        }
    }

    /** The unavailable form's email field takes text, with the email keyboard. */
    @Test
    public void theUnavailableFormsEmailFieldTakesText() throws Exception {
        LiveAgentServer agents = LiveAgentServer.start(0);
        agents.unavailableReason = "OutsideHours";
        try {
            View form = unavailableForm(agents);
            waitUntil(() -> find(form, EditText.class) != null);
            // the email is the form's first field
            int inputType = find(form, EditText.class).getInputType();
            assertEquals(InputType.TYPE_CLASS_TEXT, inputType & InputType.TYPE_MASK_CLASS);
            assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, inputType & InputType.TYPE_MASK_VARIATION);
        } finally {
            System.clearProperty("chat.live.url");
            agents.stop();
        }
    }

    /** The bot's contact-form option opens the web form, and the form's submit closes it. */
    @Test
    public void theContactFormOptionOpensTheWebForm() throws Exception {
        FragmentManager fragments = openWebForm();
        WebView page = find(fragments.findFragmentByTag("WebViewFragment").requireView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(bot.url()) && url.contains("/sdk/mobile/contactform.html?"));
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<form") && html.contains("welrolix://formData/"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "welrolix://formData/message=Hello");
        waitUntil(() -> fragments.findFragmentByTag("WebViewFragment") == null);
    }

    /** An image of the web form that fails to load leaves the form open. */
    @Test
    public void theWebFormStaysOpenWhenOneOfItsImagesFails() throws Exception {
        FragmentManager fragments = openWebForm();
        WebView page = find(fragments.findFragmentByTag("WebViewFragment").requireView(), WebView.class);
        WebResourceRequest image = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(bot.url() + "/sdk/mobile/logo.png"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError notFound = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "Not found"; }
        };
        shadowOf(page).getWebViewClient().onReceivedError(page, image, notFound);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragments.findFragmentByTag("WebViewFragment"));
    }

    /**
     * The scroll-down button shows when the user scrolls back in a long chat and hides
     * at its end, where a small scroll that still shows the last message leaves it hidden.
     */
    @Test
    public void theScrollDownButtonStaysHiddenAtTheEndOfTheChat() {
        LiveChatActivity chat = openChat();
        View window = chat.findViewById(R.id.chat_container);
        RecyclerView list = window.findViewById(R.id.chatRecyclerView);
        for (int i = 0; i < 6; i++) {
            int items = list.getAdapter().getItemCount();
            say(window, "How do I extend my parking session?");
            waitUntil(() -> list.getAdapter().getItemCount() >= items + 2);
        }
        ArrayList<View> found = new ArrayList<>();
        window.getRootView().findViewsWithText(found, chat.getString(R.string.scroll_down_cd), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View button = found.get(0);

        list.scrollBy(0, -100_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isEnabled());
        list.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(button.isEnabled());
        list.scrollBy(0, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(button.isEnabled());
    }

    /** Opens the chat, asks for support and taps the contact-form option; returns the chat's fragments once the form shows. */
    private FragmentManager openWebForm() {
        LiveChatActivity chat = openChat();
        View window = chat.findViewById(R.id.chat_container);
        say(window, "How do I contact support?");
        waitUntil(() -> Views.withText(window, "Send us a message") != null);
        Views.withText(window, "Send us a message").performClick();

        FragmentManager fragments = chat.getSupportFragmentManager();
        waitUntil(() -> fragments.findFragmentByTag("WebViewFragment") != null);
        return fragments;
    }

    /** Hands the chat over to the given agents' server and returns the form it shows, once it shows. */
    private View unavailableForm(LiveAgentServer agents) {
        LiveChatActivity chat = handOver(agents);
        waitUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("FormFragment") != null);
        return chat.getSupportFragmentManager().findFragmentByTag("FormFragment").requireView();
    }
}

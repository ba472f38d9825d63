/*
 * Displays a conversation as a scrolling list, loads stored history in blocks as the user drags
 * toward the oldest end, and hosts optional components such as typing, queue, input, uploads, chat
 * bar and text-to-speech. Outside code drives it through the ChatDelegate from getChatDelegate.
 * That delegate holds the fragment weakly and forwards inserts, updates, removals and component
 * changes to the adapter and the component map. Events from components and elements go back out
 * through the ChatHandler. The configuration provider and the chat UI provider must be set before
 * the view is created, and the history loader must be set before the view is built. A single
 * NotificationDispatcher is shared by elements, components and a broadcast receiver. The window
 * counts as loaded only after onChatReady runs, and postMessage and getCanDelegate check that
 * flag.
 */
package com.welrolix.convesationui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.welrolix.accessibility.voice.engines.textToSpeech.AndroidTTSController;
import com.welrolix.convesationui.abstractViewsAndListeners.ScrollableView;
import com.welrolix.convesationui.adapter.ChatElementsAdapter;
import com.welrolix.convesationui.adapter.DatestampChatAdapter;
import com.welrolix.convesationui.structure.ChatFeatures;
import com.welrolix.convesationui.structure.ChatViewExtensionsKt;
import com.welrolix.convesationui.structure.ComponentEvent;
import com.welrolix.convesationui.structure.FeaturePermission;
import com.welrolix.convesationui.structure.Permission;
import com.welrolix.convesationui.structure.components.ChatComponent;
import com.welrolix.convesationui.structure.components.ChatComponentHelper;
import com.welrolix.convesationui.structure.components.ComponentWrapper;
import com.welrolix.convesationui.structure.components.TTSReadAlterProvider;
import com.welrolix.convesationui.structure.components.TtsConfig;
import com.welrolix.convesationui.structure.convert.ChatElementFactory;
import com.welrolix.convesationui.structure.elements.ChatElement;
import com.welrolix.convesationui.structure.elements.OptionsElement;
import com.welrolix.convesationui.structure.elements.StorableChatElement;
import com.welrolix.convesationui.structure.elements.StoredElement;
import com.welrolix.convesationui.structure.handlers.ChatDelegate;
import com.welrolix.convesationui.structure.handlers.ChatHandler;
import com.welrolix.convesationui.structure.history.HistoryCompletion;
import com.welrolix.convesationui.structure.history.HistoryLoader;
import com.welrolix.convesationui.structure.history.HistoryManager;
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider;
import com.welrolix.convesationui.structure.providers.ChatInputUIProvider;
import com.welrolix.convesationui.structure.providers.ChatUIProvider;
import com.welrolix.convesationui.structure.providers.ElementUIProvider;
import com.welrolix.convesationui.structure.providers.UIConfigurationProvider;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;
import com.welrolix.convesationui.views.PortableCmpAdapter;
import com.welrolix.convesationui.views.QueueCmpAdapter;
import com.welrolix.convesationui.views.ScrollDownButton;
import com.welrolix.convesationui.views.UploadsCmpAdapter;
import com.welrolix.convesationui.views.autocomplete.AutocompleteInputComponent;
import com.welrolix.convesationui.views.autocomplete.ChatInputViewProvider;
import com.welrolix.nanoengine.FeedbackConfig;
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded;
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory;
import com.welrolix.nanoengine.model.configuration.TextStyleConfig;
import com.welrolix.nanoengine.model.configuration.TimestampStyle;
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement;
import com.welrolix.nanoengine.model.conversation.statement.StatementOption;
import com.welrolix.sdkcore.model.NotificationScope;
import com.welrolix.sdkcore.model.SearchResult;
import com.welrolix.sdkcore.utils.BroadcastManager;
import com.welrolix.sdkcore.utils.DataResult;
import com.welrolix.sdkcore.utils.DispatchContinuation;
import com.welrolix.sdkcore.utils.Event;
import com.welrolix.sdkcore.utils.EventListener;
import com.welrolix.sdkcore.utils.NotificationDispatcher;
import com.welrolix.sdkcore.utils.NotificationEvent;
import com.welrolix.sdkcore.utils.Notifiable;
import com.welrolix.sdkcore.utils.SdkError;
import com.welrolix.sdkcore.utils.UtilityMethodsKt;

import app.chat.action.ActionRequest;
import app.chat.action.ScopedState;
import app.chat.action.UploadError;
import app.ui.viewbinding.NrConversationBinding;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Chat window fragment that is also an EventListener, so the input component it creates reports
 * straight to handleEvent. There, "actionRequest" events are handled locally and every other event
 * goes to the ChatHandler.
 */
@SuppressWarnings({"rawtypes","WeakerAccess","unused"})
public class NRConversationFragment extends ViewBindingFragment<NrConversationBinding> implements EventListener {

    public static final String TAG_ChatFragment = "ChatFragment";


    // Feature flags, TTS, feedback, datestamp and text style settings come from here.
    // initChatRecycler dereferences it, so it must be set before the view is built.
    private UIConfigurationProvider configurationProvider;
    // Supplies the background, element UI and every component factory. When it is null,
    // onCreateView returns the bare root and no list is built.
    private ChatUIProvider chatUiProvider;
    // Created in initChatRecycler around the current recycler. clearChat detaches it from the
    // recycler.
    private ChatScrollHandler chatScrollHandler;

    // registerNotifications replaces this on every refreshView. clearServices unregisters it from
    // both the notifier and the broadcast manager.
    private NotificationReceiver receiver;
    private RecyclerView chatRecycler;
    private ChatElementsAdapter chatAdapter;

    // Ready callback deferred by notifyChatReady while no view exists. onViewCreated runs it once
    // and then drops it.
    private Function0<Unit> onViewLoaded;
    // Stays null until setHistoryLoader is called. Without it, the first load reports the chat
    // ready at once and never fetches history.
    private HistoryManager historyHandler;

    // Starts as an empty soft reference, so get() can be called without a null check. The garbage
    // collector may clear it when memory runs low.
    private SoftReference<TTSReadAlterProvider> ttsReadAlterProvider = new SoftReference<>(null);
    private int currentOrientation;

    // Set only in onChatReady. postMessage and WeakChatDelegate.getCanDelegate check it.
    private boolean isLoaded = false;

    // Offset for the next history request, or -1 once a load has returned nothing. It grows by
    // each loaded block size and by each storage-ready element added live. Example: a first block
    // of 20 gives 20, one live stored message makes it 21, and the next drag loads from 21.
    private int nextHistoryBlockPosition = 0;

    // Null until setEventListener is called. After clearServices the reference is cleared but the
    // field stays non-null, so callers check get() as well.
    private SoftReference<EventListener> eventListener = null;
    private ChatHandler chatHandler = null;
    private WeakChatDelegate chatDelegate = null;

    private boolean isOffline = false;

    // Shared dispatch hub. Notifiable elements, component notifiers and the receiver all register
    // here, and delegate notify calls fan out through it.
    private NotificationDispatcher notifier = new NotificationDispatcher();

    // Components keyed by names such as "queueBarCmp". updateCmp creates them lazily, and
    // removeCmp or clearChat takes them out.
    private Map<String, ChatComponent<?>> chatCmps = new HashMap<>();
    // Bound once, so every queue and uploads component shares the same listener, which routes to
    // handleCmpEvent.
    private Function1<ComponentEvent, Unit> cmpListener = this::handleCmpEvent;
    // Set by createTTSCmp and set back to null by the wrapper's own clear. While set, each element
    // added through addElementToChat is read aloud.
    ComponentWrapper ttsCmp = null;
    // Main-thread handler. History completions and the debounced image refresh post here, so
    // adapter changes run on the UI thread.
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Maps a permission request code to the callback awaiting its result. Only one pending
    // callback is kept per code.
    private ConcurrentHashMap<Integer, Function1<Boolean, Unit>> pendingPermissionRequests = new ConcurrentHashMap<>();


    public NRConversationFragment() {
        // Creates the delegate eagerly, so a host can hand it out before the fragment is attached.
        getChatDelegate();
    }

    public static NRConversationFragment newInstance() {
        return new NRConversationFragment();
    }

    // A null provider clears the current reference instead of replacing it. createTTSCmp installs
    // the alter hook only if a provider is present when the TTS component is created.
    public void setTTSReadAlterProvider(TTSReadAlterProvider provider) {
        if (provider == null) {
            this.ttsReadAlterProvider.clear();
        } else {
            this.ttsReadAlterProvider = new SoftReference<>(provider);
        }
    }

    public ChatDelegate getChatDelegate() {

        // The delegate is created lazily. onDestroy nulls it, so a later call builds a new one
        // aimed at this same instance.
        if (chatDelegate == null) {
            chatDelegate = new WeakChatDelegate(this);
        }

        return chatDelegate;
    }


    // True only once the delegate exists and onChatReady has set isLoaded.
    public boolean isReady() {
        return chatDelegate != null && chatDelegate.getCanDelegate();
    }

    // Returns the callback the configuration loader should invoke. A successful load refreshes the
    // list from position 0.
    public ConfigurationLoaded setConfigurationProvider(UIConfigurationProvider provider) {
        this.configurationProvider = provider;
        return new ConfigLoadCallback(this);
    }

    public void setChatUIProvider(ChatUIProvider provider) {
        this.chatUiProvider = provider;
    }

    // Shaped as a Kotlin function returning Unit, so it can be passed where Function1<Boolean,
    // Unit> is expected. Returning null stands in for Unit here, as in the other helpers.
    public Unit chatReadyCallback(boolean isReady) {
        onChatReady(isReady);
        return null;
    }

    public Unit dispatchCmpEvent(ComponentEvent event) {
        // Requires a ChatHandler. The event's own type is used as the dispatch key.
        chatHandler.handleEvent(event.getType(), event);
        return null;
    }


    public void showLoading(boolean isLoading) {

        if (chatAdapter == null) {
            return;
        }

        // The loading row goes at the current end, and the list scrolls there so it stays visible.
        // Example: with 12 items it calls setLoading(true, 12) and then scrollTo(12), which clamps
        // to the last valid index.
        int items = chatAdapter.getItemCount();

        chatAdapter.setLoading(isLoading, items);

        if (chatScrollHandler != null) {
            chatScrollHandler.scrollTo(items, false);
        }
    }

    @Override
    public NrConversationBinding getViewBinding(LayoutInflater inflater, ViewGroup parent) {
        return NrConversationBinding.inflate(inflater, parent, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Passes the newly attached context as the state payload, so the listener can use it
        // before the view exists.
        EventListener eventListener = UtilityMethodsKt.get(this.eventListener);
        if (eventListener != null) {
            eventListener.handleEvent("state", new ScopedState("context_attached_to_chat_window", NotificationScope.UnknownScope, context, null));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an orientation change triggers a refresh. The refresh is anchored at the first
        // visible row, so the reading position survives rotation. This needs chatRecycler, so the
        // view must have been built.
        if (newConfig.orientation != currentOrientation) {
            int firstItem = ((LinearLayoutManager) chatRecycler.getLayoutManager()).findFirstVisibleItemPosition();
            refresh(firstItem);
            // Recorded after the refresh, so a later change to the same orientation does nothing.
            currentOrientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, parent, savedInstanceState);

        // Recorded before the early return, so onConfigurationChanged always has a baseline even
        // when no UI provider was set.
        currentOrientation = getResources().getConfiguration().orientation;

        if (chatUiProvider == null) {
            return root;
        }

        refreshView(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Delivers a chat-ready notice that arrived before the view existed. Nulling it afterwards
        // keeps it from firing again on a recreated view.
        if (onViewLoaded != null) {
            onViewLoaded.invoke();
            onViewLoaded = null;
        }
    }

    public void refreshView(View root) {
        // A null root falls back to the current view. Calling this again builds a new adapter and
        // scroll handler and re-registers the receiver.
        if (root == null) root = getView();

        Drawable backgroundDrawable = chatUiProvider.getChatBackground();
        // Without a provided drawable, the layout's own background is left as it is.
        if (backgroundDrawable != null) {
            getBinding().fragmentConversationBackground.setImageDrawable(backgroundDrawable);
        }

        initChatRecycler(root);

        registerNotifications();
    }

    @Override
    public void onStop() {

        Activity activity = getActivity();
        Context context = getContext();

        // The chat has ended when the fragment is being removed, the activity is finishing, or
        // there is no context. Any other stop is just a pause.
        boolean paused = !(isRemoving() || (activity != null && activity.isFinishing()) || context == null);

        if (paused) {
            // On a pause each component is paused but kept. The end-of-chat steps below run only
            // when the chat is really closing.
            ChatComponentHelper.forAll(chatCmps, cmp -> {
                cmp.pause();
                return null;
            });
        } else {
            UtilityMethodsKt.hideKeyboard(context, getView());

            // The end notice goes out twice: once app-wide through BroadcastManager and once to
            // the elements and components in this window.
            BroadcastManager.INSTANCE.notifySync(context, "on_chat_end");
            notifier.notify(new NotificationEvent("on_chat_end"));
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {

        boolean isFinishing  = getActivity().isFinishing();

        // The listener is told about the detach before clearServices clears the reference to it.
        EventListener eventListener = UtilityMethodsKt.get(this.eventListener);
        if (eventListener != null) {
            eventListener.handleEvent("state", new ScopedState("chat_window_detached", NotificationScope.UnknownScope, null, null));
        }

        // Services are torn down before the chat views and components, so the receiver and the
        // notifier stop dispatching before the adapter is dropped.
        clearServices();
        clearChat();

        chatHandler = null;
        chatDelegate = null;

        // Pending permission callbacks are dropped without being invoked.
        pendingPermissionRequests.clear();

        super.onDestroy();
    }

    private void clearServices() {

        // Clears the soft reference itself and leaves the field in place. Later get() calls return
        // null.
        if (eventListener != null) {
            eventListener.clear();
        }

        if (historyHandler != null) {
            historyHandler.clear();
            historyHandler = null;
        }

        if (receiver != null) {
            // The receiver is removed from the notifier, and its own clear unregisters it from the
            // broadcast manager.
            notifier.unregister(receiver);
            receiver.clear();
        }

        notifier.clear();

        ttsReadAlterProvider.clear();
    }

    private void clearChat() {

        if (chatScrollHandler != null) chatScrollHandler.destruct();

        // The adapter is detached from the recycler before the reference is dropped, so the
        // recycler stops holding view holders bound to it.
        if (chatRecycler != null) chatRecycler.setAdapter(null);

        chatAdapter = null;

        // Each component clears its own resources. For the TTS wrapper this also resets ttsCmp to
        // null.
        ChatComponentHelper.forAll(this.chatCmps, cmp -> {
            cmp.clear();
            return null;
        });
        chatCmps.clear();
    }

    private void initChatRecycler(View root) {

        chatRecycler = getBinding().chatRecyclerView;

        // A ChatLayoutManager is needed because the debounced image refresh casts to it to set
        // scrollOnNextLayout.
        ChatLayoutManager layoutManager = new ChatLayoutManager(getContext());
        // Stacking from the end keeps the newest rows anchored at the bottom when the list is
        // shorter than the screen.
        layoutManager.setStackFromEnd(true);
        layoutManager.setAutoMeasureEnabled(false);

        chatRecycler.setLayoutManager(layoutManager);

        // Item animations are turned off before items arrive.
        setChatRecyclerItemAnimator();

        chatRecycler.setHasFixedSize(false);

        // Drags that reach the oldest edge call loadNextHistoryBlock.
        chatScrollHandler = new ChatScrollHandler(chatRecycler, this::loadNextHistoryBlock);

        // The "DatestampDisplay" flag chooses between the adapter with date headers and the plain
        // one. The global ChatFeatures value is the default when the configuration does not set
        // the flag.
        chatAdapter = configurationProvider.isEnabled("DatestampDisplay", ChatFeatures.isEnabled("DatestampDisplay")) ?

                new DatestampChatAdapter(new ElementController(getContext()))
                .setDatestampHeaderLayout(chatUiProvider.getChatElementsUIProvider().getOverrideFactory().datestampInfo().getLayoutRes()) :
                new ChatElementsAdapter(new  ElementController(getContext()));

        // Runs before the adapter is attached but after the field is set, because loadMoreItems
        // reads chatAdapter. The results arrive later on the main thread.
        loadMoreItems(0);

        chatRecycler.setAdapter(chatAdapter);

        // The scroll-down button is added only when "ChatScroller" is enabled. It goes into the
        // root view.
        if (configurationProvider.isEnabled("ChatScroller",
                ChatFeatures.isEnabled("ChatScroller"))) {

            chatScrollHandler.attachScrollerView(root, chatUiProvider.getOverrideFactory().autoScrollerInfo().getLayoutRes());
        }
    }

    private synchronized void loadMoreItems(int startPosition) {

        // Returns early when history is exhausted, when there is no adapter, or when a load is
        // already running. The loading check stops repeated drags from starting overlapping
        // requests.
        if (nextHistoryBlockPosition < 0 || chatAdapter == null || chatAdapter.isLoading()) {
            return;
        }

        // Only a load into an empty list counts as the initial one, and only that load reports
        // chat readiness.
        final boolean resultNotify = chatAdapter.getItemCount() == 0;

        // With no history manager there is nothing to fetch. An empty list is reported ready at
        // once.
        if (historyHandler == null) {
            if (resultNotify) notifyChatReady(true);
            return;
        }

        // The loading flag is set before the request, and onHistoryResults clears it. This is what
        // the guard above checks.
        chatAdapter.setLoading(true);

        historyHandler.loadChatHistory(startPosition, -1, new HistoryCompletion() {
            @Override
            public void onComplete(List<ChatElement> coversations) {
                // The loader may complete on any thread, so the results are handed to the main
                // thread before the adapter is touched.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onHistoryResults(coversations, startPosition, resultNotify);
                    }
                });
            }
        });
    }

    private void notifyChatReady(boolean isEmpty) {
        // If the view exists, ready is reported now. Otherwise the report is stored for
        // onViewCreated, and a second deferred call overwrites the first.
        if (getView() != null) {
            onChatReady(isEmpty);
        } else {
            onViewLoaded = () -> chatReadyAction(isEmpty);
        }
    }

    private Unit chatReadyAction(boolean isEmpty) {
        onChatReady(isEmpty);
        return null;
    }

    private synchronized void addElementToChat(ChatElement chatElement) {

        UtilityMethodsKt.log(chatElement.getContent(), 100);

        // The adapter returns the new row's position, or -1 when it rejects the element. Rejected
        // elements are neither registered, counted nor read aloud.
        int itemPos = chatAdapter != null ? chatAdapter.addElement(chatElement) : -1;

        if (itemPos == -1) {
            return;
        }

        // Notifiable elements join the shared notifier, so they receive later notification events.
        if (chatElement instanceof Notifiable) {
            notifier.register((Notifiable) chatElement);
        }

        // A live element that is already stored also sits in the history store. Moving the offset
        // on by one keeps the next block from returning it again. This applies only while history
        // is not exhausted.
        if ((chatElement instanceof StorableChatElement) && ((StorableChatElement)chatElement).isStorageReady() &&
                nextHistoryBlockPosition >= 0) {
            nextHistoryBlockPosition++;
        }

        if (chatScrollHandler != null) {
            chatScrollHandler.scrollTo(itemPos, false);
        }

        // When TTS is active, each element added live is read aloud. History blocks are added
        // through addItems and are not read.
        if (ttsCmp != null) {
            ttsCmp.read(chatElement);
        }
    }

    private void onHistoryResults(List<ChatElement> coversations, int startFrom, boolean initialResult) {

        // Drops the results if the fragment lost its context while the load ran.
        if ((getContext() == null)) {
            return;
        }

        if (chatAdapter != null) {
            chatAdapter.setLoading(false);
        }  else return;

        int counted = coversations == null ? 0 : coversations.size();

        // An empty or null block marks history as exhausted (-1). After that, neither drags nor
        // loadMoreItems request more.
        if (counted == 0) {
            nextHistoryBlockPosition = -1;
        } else {

            // When the block lands at the adapter's insertion position, a one-shot observer
            // scrolls to the last row after the insert, then unregisters itself on the first
            // insertion it sees.
            if (startFrom == chatAdapter.getInsertionPosition()) {
                chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        chatAdapter.unregisterAdapterDataObserver(this);
                        chatScrollHandler.scrollTo(chatAdapter.getItemCount() - 1, false);
                    }
                });
            }

            // The offset moves on by the block size. Example: a block of 15 loaded at offset 0
            // leaves the next request starting at 15.
            nextHistoryBlockPosition += counted;
            chatAdapter.addItems(coversations);
        }

        // Only the initial load reports readiness, with isEmpty true when it returned nothing.
        if (initialResult) {
            notifyChatReady(counted == 0);
        }
    }

    private void onChatReady(boolean isEmpty) {

        // This flag gates postMessage and delegate readiness.
        isLoaded = true;

        // The external listener gets the handler's scope when a handler exists. The handler itself
        // is sent the isEmpty flag as the state payload.
        if (eventListener != null && eventListener.get() !=null) {
            EventListener eventListener = this.eventListener.get();
            NotificationScope scope = this.chatHandler != null ? this.chatHandler.getScope() : NotificationScope.UnknownScope;

            eventListener.handleEvent("state", new ScopedState("chat_window_loaded", scope, null, null));
        }

        if (chatHandler != null) {
            chatHandler.handleEvent("state", new ScopedState("chat_window_loaded", NotificationScope.UnknownScope, isEmpty, null));
        }
    }

    private void setChatRecyclerItemAnimator() {

        // The cast assumes the recycler's animator is a SimpleItemAnimator. With the durations
        // below at 0, changes, adds and moves apply at once. Removals keep the default animation.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) chatRecycler.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
            // Turn off item animations.
            itemAnimator.setChangeDuration(0);
            itemAnimator.setAddDuration(0);
            itemAnimator.setMoveDuration(0);
        }
    }

    public void removeElement(String elementId) {

        if (chatAdapter != null) {
            chatAdapter.removeElement(elementId);
        }
    }

    @Deprecated
    public void removeElement(long elementId) {

        if (chatAdapter != null) {
            chatAdapter.removeElement(elementId);
        }
    }

    @Deprecated
    public void updateElementStatus(long elementId, Integer status) {

        // The element is fetched by id, cast to StoredElement for the status change, and then
        // pushed back through updateChatElement. An element of another type throws
        // ClassCastException before anything changes; the exception is printed and nothing else
        // happens.
        try {
            ChatElement chatElement = chatAdapter != null
                    ? (ChatElement) chatAdapter.getElement(elementId) : null;

            if (chatElement != null) {
                ((StoredElement) chatElement).setStatus(status);
                updateChatElement(elementId, chatElement);
            }
        } catch (ClassCastException ex) { ex.printStackTrace();
        }
    }

    public void updateChatElement(String elementId, ChatElement chatElement) {

        if (chatAdapter != null) {
            chatAdapter.updateElement(elementId, chatElement);
        }
    }

    @Deprecated
    public void updateChatElement(long elementId, ChatElement chatElement) {

        if (chatAdapter != null) {
            chatAdapter.updateElement(elementId, chatElement);
        }
    }

    private static class ConfigLoadCallback implements ConfigurationLoaded {

        /**
         * Held weakly, so a configuration load that completes after the fragment is gone does
         * nothing.
         */
        private WeakReference<NRConversationFragment> chatUI;

        ConfigLoadCallback(NRConversationFragment chatUI) {
            this.chatUI = new WeakReference<>(chatUI);
        }

        @Override
        public void onComplete(DataResult<Boolean> status) {
            // Only a non-null result carrying TRUE refreshes the list from position 0. A failed or
            // false result leaves the display as it is.
            if (status != null && status.getData() == Boolean.TRUE) {
                if (chatUI.get() != null) {
                    chatUI.get().refresh(0);
                }
            }
        }
    }

    @Override
    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
    }

    /**
     * Accept optional first load amount in history
     */
    public void setHistoryLoader(HistoryLoader loader, Integer firstResultNum) {
        // Replaces any earlier manager. To take part in the first load it must be set before
        // initChatRecycler runs, because that is where loadMoreItems(0) is called. firstResultNum
        // is passed through unchanged.
        historyHandler = new HistoryManager(loader);
        historyHandler.setFirstLoadAmount(firstResultNum);
    }


    private void loadNextHistoryBlock(boolean forceUpdate) {

        // Scroll-handler callback. It loads from the current offset unless history is exhausted;
        // loadMoreItems also skips if a load is in flight.
        if (nextHistoryBlockPosition > -1) {
            loadMoreItems(nextHistoryBlockPosition);
        }
    }

    public void setChatHandler(ChatHandler chatHandler) {
        this.chatHandler = chatHandler;
    }

    /**
     * Set a listener to collect the fragment's state and error events.
     *
     * @param eventListener to listen to
     */
    public void setEventListener(EventListener eventListener) {
        // Held by soft reference, so the caller must keep its own strong reference for events to
        // keep arriving.
        this.eventListener = new SoftReference<>(eventListener);
    }

    public void refresh(int scrollToPos) {
        if (chatAdapter == null) {
            return;
        }

        // Posted to the recycler, so the refresh runs after the layout pass in progress.
        // refreshAdapterAt reads chatAdapter when it runs, not when it was posted.
        chatRecycler.post(() -> refreshAdapterAt(scrollToPos));
    }


    private void refreshAdapterAt(int position) {
        chatAdapter.refresh(position);
    }

    /**
     * Action requests are handled here, any other event is passed to the chat handler.
     */
    @Override
    public void handleEvent(String type, Event event) {
        switch (type) {
            // Action requests are cast to ActionRequest and handled here. Every other type goes to
            // the handler, or is dropped when none is set.
            case "actionRequest" :
                handleActionRequest((ActionRequest) event);
                break;
            default:
                if (chatHandler != null) {
                    chatHandler.handleEvent(type, event);
                }
        }
    }

    private void handleActionRequest(ActionRequest request) {

        // Only "featurePermissionRequest" is acted on, and its details must be a
        // FeaturePermission. Other actions are ignored and their callbacks are never called.
        switch (request.getAction()) {
            case "featurePermissionRequest":
                requestFeaturePermission((FeaturePermission) request.getDetails(), request.getCallback());
                break;
            default:
                /* no default */
        }
    }

    /**
     * Requests the feature's permission only if the feature is enabled in the configuration,
     * otherwise reports {@code false} to the callback.
     *
     * @param featurePermission the feature Permission required
     * @param onComplete receives whether the permission is granted
     */
    private void requestFeaturePermission(FeaturePermission featurePermission, Function1<Boolean, Unit> onComplete) {

        // The feature's configured flag, or its own default, decides whether the permission is
        // requested at all. Both requests and denials report through the same callback.
        if (configurationProvider.isEnabled(featurePermission.getKey(), featurePermission.getDefaultVal())) {

            requestPermission(featurePermission, onComplete);

        } else if (onComplete != null){
            onComplete.invoke(false);
        }
    }


    private void requestPermission(Permission permission, Function1<Boolean, Unit> onComplete) {

        // Without a context the permission cannot be checked, so it is reported as denied.
        if (getContext() == null) {
            if (onComplete != null) {
                onComplete.invoke(false);
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(getContext(), permission.getPermission()) != PackageManager.PERMISSION_GRANTED) {
            // When a request with the same code is already pending, this call returns without
            // storing or invoking its callback. Only the first caller hears the result.
            if (pendingPermissionRequests.containsKey(permission.getRequestCode())){
                return;
            }

            if (onComplete != null) {
                // A null callback is not stored, so a result for that code will have no one to
                // notify.
                pendingPermissionRequests.put(permission.getRequestCode(), onComplete);
            }

            // The answer arrives in onRequestPermissionsResult, keyed by the same request code.
            requestPermissions(new String[]{permission.getPermission()}, permission.getRequestCode());
        } else {
            if (onComplete != null) {
                onComplete.invoke(true);
            }
        }
    }

    /**
     * Posts the text of the given content to the chat handler as a statement.
     *
     * @param content the content to post.
     *
     * @throws IllegalStateException if no ChatHandler was set.
     */
    public void postMessage(SearchResult content) {

        // A missing handler is a programming error, so it throws. Posting before the chat has
        // loaded is reported as an error event instead.
        if (chatHandler == null) {
            throw new IllegalStateException("Message was posted to chat while ChatHandler has not been applied yet");
        }

        if (!isLoaded) {
            SdkError sdkError = new SdkError("statement_error", "illegal_state_error", "Can't inject requests while chat is not loaded");
            chatHandler.handleEvent("error", new UploadError(sdkError, null));

        } else {
            // Only the text of the search result is posted, wrapped as a SourcedStatement.
            chatHandler.post(new SourcedStatement(content.getText()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Removing the callback frees the code for a new request. Codes with no stored callback
        // are ignored.
        Function1<Boolean, Unit> pendingOp = pendingPermissionRequests.remove(requestCode);

        if (pendingOp != null) {
            // Granted only when the first result is PERMISSION_GRANTED. An empty results array, as
            // for a cancelled dialog, counts as denied.
            pendingOp.invoke(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void onError(SdkError error) {

        // Errors reach only the external listener. Nothing is shown if it was never set or has
        // been collected.
        if (eventListener != null && eventListener.get() != null) {
            eventListener.get().handleEvent("error",new UploadError(error, null));
        }
    }

    private void removeFromChat(int labelType, Integer labelId) {
        if (chatAdapter != null) {
            chatAdapter.removeElement(labelType, labelId);
        }
    }

    private void updateCmp(String cmpName, Object data, Map<String, Object> props) {

        // A component is created on its first update. If creation fails (unknown name, or no
        // context) the map is left unchanged and the update is dropped.
        ChatComponent cmp = chatCmps.get(cmpName);

        if (cmp == null) {
            cmp = createCmp(cmpName, props);
            if (cmp != null) {
                chatCmps.put(cmpName, cmp);
                connectCmpToNotifier(cmp);
            } else return;
        }

        // Every update re-enables the component, so one disabled through removeCmp(name, true)
        // comes back. A null data argument only enables it.
        cmp.enable(true);

        if (data != null) {
            cmp.update(data);
        }
    }

    private void connectCmpToNotifier(ChatComponent cmp) {

        // The component's notifier, if it has one, joins the shared dispatcher, and the component
        // is given that dispatcher to send notices of its own.
        Notifiable notifiable = cmp.getNotifier();

        if (notifiable != null) {
            notifier.register(notifiable);
        }

        cmp.setNoticeDispatcher(notifier);
    }

    private ChatComponent createCmp(String cmpName, Map<String, Object> props) {

        // Without a context nothing can be inflated, so no component is created.
        if (getContext() == null) return null;

        switch (cmpName) {

            case "liveTypingCmp": {
                // attachCmpToChat places this adapter in the floating or the conversation
                // container according to its position in the chat.
                PortableCmpAdapter ittAdapter = chatUiProvider.getTypingUIProvider().create(getContext());
                return attachCmpToChat(ittAdapter, chatUiProvider.getTypingUIProvider());
            }

            case "queueBarCmp": {

                QueueCmpAdapter cmp = chatUiProvider.getQueueCmpUIProvider().create(getContext());
                // The shared listener is set before attaching, so queue events reach the handler
                // from the start.
                cmp.setListener(cmpListener);

                return attachCmpToChat(cmp, chatUiProvider.getQueueCmpUIProvider());
            }

            case "chatInputCmp": {

                // Always the conversation container, never the floating one. It is null when the
                // fragment has no view, and then no input component is built.
                ViewGroup container = getContainerView(false);

                ChatInputUIProvider inputUIProvider = chatUiProvider.getChatInputUIProvider();
                ChatInputViewProvider chatInputViewProvider = inputUIProvider.getOverrideFactory().create(getContext());
                chatInputViewProvider.setSendCmpFactory(inputUIProvider.getSendCmpUIProvider().getOverrideFactory());

                // Receives this fragment as its event listener, so input events go through
                // handleEvent.
                AutocompleteInputComponent cmp = container != null ? new AutocompleteInputComponent(chatInputViewProvider,this) : null;

                if (cmp != null) cmp.setSnackView(getBinding().customSnackMsg);

                return attachCmp(container, cmp);
            }

            // The TTS wrapper has no view and is not attached to any container.
            case "VoiceConversation" : {
                return createTTSCmp();
            }

            case "chatBarCmp" : {
                // The chat bar is added to the fragment's root view itself rather than to either
                // named container.
                ViewGroup container = getContainerView();
                ChatComponent chatBar = container != null ? attachCmp(container,
                        chatUiProvider.getChatBarCmpUiProvider().internal_getChatBarComponent(container.getContext())) : null;

                return chatBar;
            }

            case "uploadsCmp" : {

                UploadsCmpAdapter cmp = chatUiProvider.getUploadsCmpUIProvider().create(getContext());
                cmp.setListener(cmpListener);

                return attachCmpToChat(cmp, chatUiProvider.getUploadsCmpUIProvider());
            }

            default: return null;

        }
    }

    private void removeCmp(String cmpName, boolean asDisabled) {

        // Unknown names are ignored.
        ChatComponent cmp = chatCmps.get(cmpName);
        if (cmp != null) {
            // Disabling keeps the component in the map, so a later updateCmp reuses it.
            if (asDisabled) {
                cmp.enable(false);
            } else {
                View view = cmp.getView();

                // The map entry is removed only when the component has a view to detach. It is
                // cleared in both cases.
                if (view != null) {
                    ChatViewExtensionsKt.removeViewFromParent(view);
                    chatCmps.remove(cmpName);
                }

                cmp.clear();
            }
        }
    }

    private ChatComponent attachCmpToChat(PortableCmpAdapter cmp, ElementUIProvider uiProvider) {

        // A position of -1 puts the component in the floating container. Any other position puts
        // it in the conversation container.
        boolean inDepth = cmp.getPositionInChat() == -1;

        ViewGroup container = getContainerView(inDepth);

        ChatComponent<?> attached = container == null ? null : attachCmp(container, cmp);

        //noinspection unchecked
        uiProvider.getConfigure().invoke(cmp);

        return attached;
    }

    // Unchecked cast to the caller's expected type. A null container skips adding the view but
    // still returns the component.
    private <T extends ChatComponent> T attachCmp(ViewGroup container, ChatComponent cmp) {

        if (container != null) {
            ChatComponentHelper.addView(container, cmp);
        }

        return (T) cmp;
    }

    private ComponentWrapper createTTSCmp() {

        // The wrapper is created around the Android TTS engine. On ready it pulls the configured
        // TtsConfig and subscribes, so each property change is pushed to the component as a
        // (property, value) pair.
        ttsCmp = new ComponentWrapper(new AndroidTTSController(requireContext())) {
            @Override
            public void onReady() {
                TtsConfig config = configurationProvider.getTtsConfig();
                config.onPropChanged((prop, newValue) -> updateWith(prop, newValue));
                setConfig(config);
            }

            @Override
            public void clear() {
                super.clear();
                // Resetting the field stops addElementToChat from reading further elements once
                // the component is cleared.
                ttsCmp = null;
            }

            private Unit updateWith(String prop, Object newValue) {
                ttsCmp.update(new Pair<>(prop, newValue));
                return null;
            }
        };

        // The alter hook is installed only if a provider exists now. The hook looks the provider
        // up again at call time, and any exception falls back to passing the event on unaltered.
        if (ttsReadAlterProvider.get() != null) {
            ttsCmp.setReadAlter((cmpEvent, cmpEventCallback) -> {
                try {
                    ttsReadAlterProvider.get().alter(cmpEvent, cmpEventCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cmpEventCallback.invoke(cmpEvent);
                }
                return null;
            });
        }

        return ttsCmp;
    }

    private ElementUIProvider getCmpUiProvider(String cmpName) {

        // Maps the component names to their UI providers. Any other name falls through to the chat
        // bar provider.
        switch (cmpName) {

            case "queueBarCmp": return chatUiProvider.getQueueCmpUIProvider();

            case "liveTypingCmp": return chatUiProvider.getTypingUIProvider();

            case "uploadsCmp": return chatUiProvider.getUploadsCmpUIProvider();

            default: return chatUiProvider.getChatBarCmpUiProvider();
        }
    }

    // Returns null when the fragment has no view or no context. Otherwise it returns the floating
    // container or the conversation container.
    private ViewGroup getContainerView(boolean floating) {

        if (getContainerView() == null) {
            return null;
        }
        return floating ? getBinding().floatingCmp : getBinding().conversationContainer;
    }

    private ViewGroup getContainerView() {
        View view = getView();

        return view == null || getContext() == null ? null : (ViewGroup)view;
    }

    // Id of the view that holds this fragment's view. showFragment adds new fragments there, so
    // they overlay the chat in the same container. A view must exist.
    private int getFragmentContainer() {
        return ((ViewGroup)getView().getParent()).getId();
    }

    private static String getString(Context context, String key, int defValRes, String... chain) {

        // Lookup order: the string resource for the key and chain, then defValRes when it is not
        // -1, then the key itself if that resource is missing. If both lookups fail and defValRes
        // is -1, the result is null.
        if (context == null) return key;

        String localized = UtilityMethodsKt.getStringResource(context, key, chain);

        if (localized == null && defValRes != -1) {
            try {
                localized = context.getResources().getString(defValRes);
            } catch (Resources.NotFoundException ex) {
                return key;
            }
        }

        return localized;
    }

    private Unit handleCmpEvent(ComponentEvent cmpEvent) {

        // Requires a ChatHandler. The event's own type is used as the key.
        chatHandler.handleEvent(cmpEvent.getType(), cmpEvent);

        return null;
    }

    private void registerNotifications() {

        // The previous receiver is unregistered from both channels before it is replaced, so no
        // duplicate deliveries occur.
        if (receiver != null) {
            notifier.unregister(receiver);
            receiver.clear();
        }

        receiver = new NotificationReceiver(this);

        // On the shared notifier the receiver listens only for "removables_update". Its broadcast
        // actions are registered in its constructor.
        notifier.register(receiver, new ArrayList<>(Collections.singletonList("removables_update")));
    }

    // Holds the fragment weakly, and each call fetches it again. Once the fragment is collected,
    // calls do nothing or return false or null.
    private static class WeakChatDelegate implements ChatDelegate {

        private WeakReference<NRConversationFragment> chatUI;

        WeakChatDelegate(NRConversationFragment chatUI) {
            this.chatUI = new WeakReference<>(chatUI);
        }

        private NRConversationFragment getChatUI() {
            return chatUI.get();
        }

        @Override
        public boolean getCanDelegate() {
            NRConversationFragment chatUI = getChatUI();
            // Delegation is allowed only after the chat window has finished loading.
            return chatUI != null && chatUI.isLoaded;
        }

        @Override
        public Pair<ViewModelProvider, LifecycleOwner> getViewModelProvider() {
            // Returns an activity-scoped ViewModelProvider paired with the fragment's view
            // lifecycle owner, or null without an activity. getViewLifecycleOwner throws when the
            // fragment has no view.
            Fragment chatfragment = getChatUI();
            FragmentActivity activity = chatfragment != null ? chatfragment.getActivity() : null;

            return activity != null ?
                    new Pair<>(new ViewModelProvider(activity), chatfragment.getViewLifecycleOwner()) : null;
        }

        @Override
        public boolean showFragment(Fragment fragment, boolean addToStack, Integer[] animations) {

            NRConversationFragment chatUI = getChatUI();

            if (chatUI == null) {
                return false;
            }

            UtilityMethodsKt.hideKeyboard(chatUI.getContext(), chatUI.getView());

            FragmentManager manager = chatUI.getFragmentManager();
            if (manager == null) {
                return false;
            }

            // The simple class name serves as both the tag and the back-stack name, which is what
            // removeFragment pops by.
            String tag = fragment.getClass().getSimpleName();

            FragmentTransaction transaction = manager.beginTransaction();

            // Two ids set enter and exit animations, and four also set pop enter and pop exit.
            // Arrays of any other length are ignored.
            if (animations != null) {
                if (animations.length == 2) {
                    transaction.setCustomAnimations(animations[0], animations[1]);
                } else if (animations.length == 4) {
                    transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
                }
            }

            int container = chatUI.getFragmentContainer();

            // A commit refused with IllegalStateException is reported as false instead of
            // propagating.
            try {
                transaction.add(container, fragment, tag);

                if (addToStack) {
                    transaction.addToBackStack(tag);
                }

                transaction.commit();
            } catch (IllegalStateException exception) {
                return false;
            }

            return true;
        }

        @Override
        public boolean showDialog(DialogFragment dialog) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI == null) {
                return false;
            }

            UtilityMethodsKt.hideKeyboard(chatUI.getContext(), chatUI.getView());

            FragmentManager fragmentManager = chatUI.getFragmentManager();
            if (fragmentManager == null) {
                return false;
            }

            String tag = dialog.getClass().getSimpleName();

            // Refuses when a fragment with the same class-name tag already exists, so at most one
            // dialog of each class is shown through here.
            if (fragmentManager.findFragmentByTag(tag) != null) {
                return false;
            }

            dialog.show(fragmentManager, tag);

            return true;
        }

        @Override
        public void removeCmp(String cmpName, boolean asDisabled) {

            // Only the six known component names are forwarded. Other names are ignored.
            switch (cmpName) {
                case "liveTypingCmp":
                case "chatBarCmp":
                case "chatInputCmp":
                case "queueBarCmp":
                case "VoiceConversation":
                case "uploadsCmp": {

                    NRConversationFragment chatUI = getChatUI();
                    if (chatUI != null) {
                        chatUI.removeCmp(cmpName, asDisabled);
                    }

                } break;
            }
        }

        @Override
        public void updateCmp(String cmpName, Map<String, Object> props) {

            // chatBarCmp is not in this list, so a props-only update cannot create or re-enable
            // it. The data overload below has no such filter.
            switch (cmpName) {

                case "liveTypingCmp":
                case "chatInputCmp":
                case "uploadsCmp":
                case "VoiceConversation":
                case "queueBarCmp": {

                    NRConversationFragment chatUI = getChatUI();
                    if (chatUI != null) {
                        chatUI.updateCmp(cmpName, null, props);
                    }

                } break;
            }
        }

        @Override
        public void updateCmp(String cmpName, Object data) {

            // No name filter applies here. createCmp returns null for unknown names, and the
            // update is then dropped.
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.updateCmp(cmpName, data, null);
            }
        }

        @Override
        public void injectElement(ChatElement chatElement) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.addElementToChat(chatElement);
            }
        }

        /**
         * Returns the options element's timestamp once it is handed to the fragment, even if the
         * adapter then rejects it. Returns null when the fragment is gone or options is null.
         */
        @Override
        public Long injectOptions(List<? extends StatementOption> options, SearchResult resultSource) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null && options != null) {
                ChatElement element = new OptionsElement(options, resultSource);
                chatUI.addElementToChat(element);
                return element.timestamp();
            }
            return null;
        }

        @Override
        public void updateElement(long id, SearchResult source) {
            // The search result is converted into a chat element before going through the regular
            // update path.
            updateElement(id, ChatElementFactory.create(source));
        }

        @Override
        public void updateStatus(long messageRef, int status) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.updateElementStatus(messageRef, status);
            }
        }


        @Override
        public void updateElement(long id, ChatElement element) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.updateChatElement(id, element);
            }
        }

        /**
         * Removes every element the predicate matches, using the adapter.
         */
        @Override
        public void removeElements(Function1<? super ChatElement, Boolean> predicate) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null && chatUI.chatAdapter != null) {
                chatUI.chatAdapter.removeByPredicate(predicate);
            }
        }

        @Override
        public void removeElement(long id) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.removeElement(id);
            }
        }

        @Override
        public void updateElement(String parcelId, ChatElement element) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.updateChatElement(parcelId, element);
            }
        }

        @Override
        public void removeElement(String parcelId) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.removeElement(parcelId);
            }
        }

        @Override
        public void setWaiting(boolean waiting) {
            // Shows or hides the loading row at the end of the list.
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.showLoading(waiting);
            }
        }

        // Passes the notification to the components and elements registered with the chat window.
        @Override
        public void notify(NotificationEvent notification) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                // Sends the notification through the fragment's shared dispatcher.
                chatUI.notifier.notify(notification);
            }
        }

        @Override
        public void removeFragment(Fragment fragment) {

            // Dialogs are dismissed directly. Other fragments are popped from the back stack by
            // class name, inclusively. A fragment shown without addToStack has no such entry and
            // is not removed here.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            } else {
                NRConversationFragment chatUI = getChatUI();
                FragmentManager manager = chatUI != null ? chatUI.getFragmentManager() : null;
                if (manager != null) {
                    manager.popBackStack(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }

    }

    // Serves two channels. As a receiver registered through BroadcastManager it handles
    // image-loaded and injected-notification broadcasts. As a Notifiable on the shared dispatcher
    // it handles "removables_update".
    private static class NotificationReceiver extends BroadcastReceiver implements Notifiable {

        /**
         * Registration id from BroadcastManager. It stays null when the fragment had no context at
         * construction, and clear then skips unregistering.
         */
        private String notificationsReceiverId = null;

        private WeakReference<NRConversationFragment> chatRef;
        /**
         * Set by each image-load broadcast and consumed by the delayed runnable, so one refresh
         * covers many loads.
         */
        boolean needUpdate = false;


        public NotificationReceiver(NRConversationFragment chat) {

            this.chatRef = new WeakReference<>(chat);

            Context context = chat.getContext();
            if (context != null) {
                notificationsReceiverId = BroadcastManager.INSTANCE.register(
                        new String[]{"welrolix.action.ImageLoaded", "injectNotification"}, context, this);
            }
        }


        @Override
        public void onReceive(Context context, Intent intent) {

            String notification;
            // Broadcasts without an action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {

                case "welrolix.action.ImageLoaded" : {
                    onImageLoad();
                } break;

                case "injectNotification" : {

                    if (chatRef.get() == null) return;

                    // The "notification" extra names the event, which is sent on to the window's
                    // elements and components.
                    notification = intent.getStringExtra("notification");
                    chatRef.get().notifier.notify(new NotificationEvent(notification));
                } break;
            }
        }

        private void onImageLoad() {

            if (chatRef.get() == null) {
                return;
            }

            needUpdate = true;

            // Each load restarts an 800 ms timer. Example: images loading at 0, 300 and 600 ms
            // cause a single refresh at 1400 ms.
            chatRef.get().mainHandler.removeCallbacks(updateChatRun);
            chatRef.get().mainHandler.postDelayed(updateChatRun, 800);
        }

        /**
         * Runs the same steps as updateChatRun, but synchronously.
         */
        private void applyPendingUpdate() {

            if (chatRef.get() == null || !needUpdate) {
                return;
            }

            needUpdate = false;

            if (chatRef.get() != null) {
                ChatLayoutManager layoutManager = (ChatLayoutManager) chatRef.get().chatRecycler.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollOnNextLayout = true;
                }
                chatRef.get().chatAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Asks the layout manager to bring the last row fully into view after the next layout,
         * then rebinds every row so image-bearing rows lay out again.
         */
        private Runnable updateChatRun = () -> {
            if (chatRef.get() == null || !needUpdate) {
                return;
            }

            needUpdate = false;

            if (chatRef.get() != null) {
                ChatLayoutManager layoutManager = (ChatLayoutManager) chatRef.get().chatRecycler.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollOnNextLayout = true;
                }
                chatRef.get().chatAdapter.notifyDataSetChanged();
            }

        };

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onNotify(NotificationEvent event,DispatchContinuation continuation) {
            // Only "removables_update" is handled. Its data is taken as the label of the element
            // to remove.
            switch (event.getNotification()) {

                case "removables_update": {
                    onRemovablesUpdateNotification((String) UtilityMethodsKt.getAs(event.getData()));
                }
            }
        }

        @Override
        public ArrayList<String> notifications() {
            // The notification names are supplied at registration in registerNotifications, not
            // through this list.
            return new ArrayList<>();
        }

        private synchronized void onRemovablesUpdateNotification(String cratedLabel) {

            if (chatRef.get() == null) {
                return;
            }

            // A null label removes nothing. A NumberFormatException thrown by the adapter's
            // removal is ignored.
            if (cratedLabel != null) {
                try {
                    chatRef.get().chatAdapter.removeElement(cratedLabel);
                } catch (NumberFormatException ignore) {}
            }
        }

        public void clear() {

            // Unregisters using the fragment's current context, then drops the weak reference, so
            // later broadcasts return early.
            Context context = chatRef.get() != null ? chatRef.get().getContext() : null;

            if (notificationsReceiverId != null && context != null) {
                BroadcastManager.INSTANCE.unregister(context, notificationsReceiverId);
            }

            chatRef.clear();
        }
    }

    // Watches the recycler through a weak reference. It triggers history loads when a drag starts
    // at the oldest edge, re-pins the bottom when the view shrinks, drives the scroll-down button
    // and finishes the follow-up scroll of scrollTo.
    private static class ChatScrollHandler extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener  {

        /**
         * Target of the last scrollTo. onScrolled keeps scrolling toward it until its row is
         * bound, then clears it.
         */
        private Integer scrollingPos = null;
        private WeakReference<RecyclerView> recyclerRef;
        private ItemsLoader loader;
        private ScrollDownButton chatScrollDownView;
        /**
         * True means oldest at the top: the first visible row is checked against index 0 and tops
         * are compared. False mirrors this with the last row and bottoms.
         */
        private boolean chronologistDisplay = true;

        ChatScrollHandler(RecyclerView recyclerView, ItemsLoader loader) {

            this.recyclerRef = new WeakReference<>(recyclerView);
            this.loader = loader;

            recyclerView.addOnScrollListener(this);
            recyclerView.addOnLayoutChangeListener(this);
        }

        public ChatScrollHandler(RecyclerView recyclerView, ItemsLoader loader, boolean chronologistDisplay) {
            this(recyclerView, loader);
            this.chronologistDisplay = chronologistDisplay;
        }

        void attachScrollerView(View view, int layoutId) {

            RecyclerView recyclerView = this.recyclerRef.get();
            // Nothing is added when the recycler is gone or has no layout manager. The inflated
            // button goes into the given root view.
            if (recyclerView == null || recyclerView.getLayoutManager() == null) return;

            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            ViewGroup container = (ViewGroup) view;
            View scroller = inflater.inflate(layoutId, container, false);
            this.chatScrollDownView = new ScrollDownButton(scroller, (LinearLayoutManager) recyclerView.getLayoutManager(), new ScrollableView() {
                @Override
                public void scrollToStart() {}

                @Override
                public void scrollToEnd() {
                    bottomScrollRunnable.run();
                }
            });

            container.addView(scroller);
        }

        void destruct() {
            // The recycler must still be reachable. Both listeners are removed before the
            // reference is cleared.
            recyclerRef.get().removeOnScrollListener(this);
            recyclerRef.get().removeOnLayoutChangeListener(this);
            recyclerRef.clear();
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            RecyclerView recyclerView = recyclerRef.get();

            // A shrinking bottom, or the first layout when oldBottom is 0, schedules a re-pin to
            // the newest row. The 100 ms debounce collapses a series of layout changes into one
            // scroll. Example: bottom going from 1800 to 1100 triggers it.
            if (recyclerView != null && (bottom < oldBottom ||
                    oldBottom == 0)) {

                recyclerView.removeCallbacks(bottomScrollRunnable);
                recyclerView.postDelayed(bottomScrollRunnable, 100);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
                return;
            }

            // Checked only when a drag begins. The loader fires when the edge row is row 0 (or the
            // last row) and its top has reached the recycler's top, meaning the user is dragging
            // at the very start.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && recyclerView.getLayoutManager() != null) {

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                int scrollOverPos = getEdgePosition(layoutManager);
                int limit = chronologistDisplay ? 0 : layoutManager.getItemCount() - 1;

                View firstView = layoutManager.findViewByPosition(scrollOverPos);
                int ofFirst = firstView == null ? (chronologistDisplay ? recyclerView.getTop() : recyclerView.getBottom())
                        : (chronologistDisplay ? firstView.getTop() : firstView.getBottom());

                if (ofFirst >= (chronologistDisplay ? recyclerView.getTop() : recyclerView.getBottom())
                            && scrollOverPos == limit) {
                    loader.loadNext(chronologistDisplay);
                }
            }
        }

        @Override
        public synchronized void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The scroll-down button is updated on real vertical movement, or while a scrollTo is
            // still pending.
            if (chatScrollDownView != null && (dy != 0 || scrollingPos != null)) {
                chatScrollDownView.onScrolled(recyclerView, dx, dy);
            }

            if (scrollingPos != null ) {
                // Once the target row is bound, the list scrolls further by the row's height plus
                // both paddings and both margins, and the target is cleared. Example: 200 + 10 +
                // 10 + 8 + 8 gives a scroll of 236. If the row is not yet bound, it scrolls to the
                // position again.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(scrollingPos);
                if (viewHolder != null) {
                    View view = viewHolder.itemView;
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    recyclerView.scrollBy(dx, view.getHeight() + view.getPaddingBottom() + view.getPaddingTop() + margins.bottomMargin + margins.topMargin);
                    scrollingPos = null;
                } else {
                    recyclerView.scrollToPosition(scrollingPos);
                }
            }
        }

        private Runnable bottomScrollRunnable = new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = recyclerRef.get();
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return;
                }

                // When the last row is bound, the list scrolls by its bottom coordinate and any
                // pending target is cleared. Otherwise scrollTo sets the target, and onScrolled
                // finishes the move.
                int lowest = recyclerView.getAdapter().getItemCount() - 1;
                if (lowest >= 0) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(lowest);
                    if (viewHolder != null) {
                        scrollingPos = null;
                        recyclerView.scrollBy(0, viewHolder.itemView.getBottom());
                    } else {
                        scrollTo(lowest, false);
                    }
                }
            }
        };

        private int getEdgePosition(LinearLayoutManager layoutManager) {
            return chronologistDisplay ? layoutManager.findFirstVisibleItemPosition() : layoutManager.findLastVisibleItemPosition();
        }

        void scrollTo(int position, boolean smooth) {
            RecyclerView recyclerView = this.recyclerRef.get();

            if (recyclerView != null && recyclerView.getAdapter() != null) {

                int itemsAmount = recyclerView.getAdapter().getItemCount();
                // Positions past the end are clamped to the last index, and an empty adapter
                // leaves nothing to scroll. Example: 10 items with position 12 scroll to 9.
                position = position >= itemsAmount ? itemsAmount - 1 : position;

                if (position >= 0) {
                    // Recorded so that onScrolled can finish bringing the row into view after the
                    // jump.
                    scrollingPos = position;
                    if (smooth) {
                        recyclerView.smoothScrollToPosition(position);
                    } else {
                        recyclerView.scrollToPosition(position);
                    }
                }
            }
        }

        /**
         * Implemented by loadNextHistoryBlock. The flag reports which end of the list was reached.
         */
        interface ItemsLoader {
            void loadNext(boolean chronologicReq);
        }
    }

    // An inner class, so it reads the fragment's current recycler and adapter. Predictive item
    // animations are turned off.
    private class ChatLayoutManager extends LinearLayoutManager {

        /**
         * One-shot flag set by the debounced image refresh. It is consumed by the next completed
         * layout.
         */
        boolean scrollOnNextLayout = false;

        ChatLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);

            if (scrollOnNextLayout) {
                scrollOnNextLayout = false;

                // Scroll the last item fully into view when it sits at the recycler's bottom edge.
                int bottom = chatRecycler.getBottom();
                View lastView = chatRecycler.findChildViewUnder(chatRecycler.getLeft(), bottom);

                // Only the newest row counts. Its bottom is taken as the view's bottom plus its
                // bottom padding and bottom margin, and the recycler's bottom padding is added to
                // that. Example: recycler bottom 1600, padding 0, view bottom 1650, view padding
                // 12, margin 8 give a target of 1670 and a smooth scroll of 70.
                if (lastView != null && chatRecycler.getChildLayoutPosition(lastView) == chatAdapter.getItemCount() - 1) {
                    int viewBottom = lastView.getPaddingBottom() + lastView.getBottom()
                            + ((ViewGroup.MarginLayoutParams) lastView.getLayoutParams()).bottomMargin;
                    int target = chatRecycler.getPaddingBottom() + viewBottom;
                    chatRecycler.smoothScrollBy(0, target - bottom);
                }
            }
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    // Passed to the adapter so rows can reach the fragment's providers, configuration and handler.
    // Fields are read at call time, so the current handler is used.
    public class ElementController implements UIElementController {

        private WeakReference<Context> contextRef;

        ElementController(Context context) {
            // Held weakly, so getDatestampFormatFactory may receive null once the context is gone.
            this.contextRef = UtilityMethodsKt.weakRef(context);
        }

        @Override
        public ChatElementsUIProvider getElementUIProvider() {
            return chatUiProvider.getChatElementsUIProvider();
        }

        @Override
        public FeedbackConfig getFeedbackConfiguration() {
            return configurationProvider.getFeedbackConfig().getFeedbackConfig();
        }

        @Override
        public String provide(String key) {
            // Returns an empty string when no handler is set, so rows never receive null text.
            return chatHandler != null ? chatHandler.provide(key) : "";
        }

        @Override
        public String provide(String s, String... strings) {
            return chatHandler != null ? chatHandler.provide(s, strings) : "";
        }

        @Override
        public DatestampFormatFactory getDatestampFormatFactory() {
            return configurationProvider.datestampFormatFactory(contextRef.get());
        }

        @Override
        public void handleEvent(String type, Event event) {

            // Events from rows are dropped when no handler is set.
            if (chatHandler != null) {
                chatHandler.handleEvent(type, event);
            }
        }

        @Override
        public boolean isEnabled(String feature, boolean defVal) {
            return configurationProvider.isEnabled(feature, defVal);
        }

        @Override
        public int getReadmoreThreshold(int defVal) {
            // The configured threshold applies only when it does not exceed defVal; otherwise 0 is
            // returned. Example: defVal 500 with a configured 300 gives 300, while defVal 300 with
            // a configured 500 gives 0.
            int val = configurationProvider.getReadmoreThreshold();

            return defVal < val ? 0 : val;
        }

        @Override
        public TimestampStyle getTimestampStyle() {
            return configurationProvider.timeStampStyle();
        }

        @Override
        public TextStyleConfig getTextStyleConfig() {
            return configurationProvider.textStyle();
        }

    }
}

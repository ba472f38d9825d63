/*
 * Defines chat feature keys as string constants inside an annotation type. With SOURCE retention
 * the annotation is dropped after compilation, while the constants, being compile-time constants,
 * are inlined where they are used. A key must match its value exactly, including case, and several
 * values differ from the constant names.
 */
package com.welrolix.nanoengine.model.configuration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChatFeatures {

    /**
     * Its value differs from FileUpload's, so the two keys are not interchangeable.
     */
    @Deprecated
    String FileUploadTrigger = "file_upload_trigger";

    String FileUpload        = "file_upload_ftr";
    String HandsFree         = "HandsFree";
    String HistoryPreLoad    = "HistoryPreLoad";
    String ReadmoreThreshold = "ReadmoreThreshold";
    String ChatScroller      = "ChatScroller";
    String SpeechRecognition = "SpeechRecognition";
    /**
     * The stored key is "FetchChatLogRequest", not the constant's name.
     */
    String ChatLogRequest    = "FetchChatLogRequest";
    String UserChatLogRequest = "UserChatLogRequest";
    String Chatbar           = "chatbar";
    String VoiceSupport      = "VoiceSupport";
    String VoiceToVoice      = "VoiceToVoice";
    /**
     * Look up live agent support by "askAgent"; the name LiveAgent never appears as a value.
     */
    String LiveAgent         = "askAgent";
    String EndLiveChatSupport = "endLiveChatSupport";
    String EnableMultiRequestsOnLiveAgent = "enableMultiRequestsOnLiveAgent";
    String EnableOfflineMultiRequests = "enableOfflineMultiRequests";
    String TypingIndication = "typingIndication";
    String TimestampDisplay = "TimestampDisplay";
    String DatestampDisplay = "DatestampDisplay";
    String FloatingDatestamp = "FloatingDatestamp";
    String InstantFeedback = "InstantFeedback";
    String InstantFeedbackDisplayType = "InstantFeedbackDisplayType";
    String TimedFeedback = "TimedFeedback";
    String TimedFeedbackTimeout = "TimedFeedbackTimeout";
    String Autocomplete = "Autocomplete";
}

/*
 * Names notification identifiers for chat events as string constants of a source-retention
 * annotation type. The events cover uploads, readout, voice stop requests, chat acceptance and
 * ending, and queue position. The constants are inlined at compile time, and their values are
 * mostly snake case.
 */
package com.welrolix.sdkcore.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Notifications {

    String RemovablesUpdate = "removables_update";
    String RemovablesUpdate_elementId = "removable_element_id";
    String ClearSticky = "clear_sticky_element";
    String UploadProgress = "upload_progress";
    String UploadStart = "upload_start";
    String UploadEnd = "upload_end";
    String UploadFailed = "upload_failed";
    /**
     * The value "injectNotification" does not follow the constant's name.
     */
    String TestNotifications = "injectNotification";
    String ChatInterruption = "chat_interruption";
    String ReadoutEnd = "readout_end";
    String ReadoutStart = "readout_start";
    String ReadoutStopRequest = "readout_stop_request";
    String VoiceStopRequest = "voice_stop_request";
    String ChatAccepted = "on_chat_accepted";
    String ChatEnd = "on_chat_end";
    String QueuePosition = "queue_position";
}

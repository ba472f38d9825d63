/*
 * Extends AsyncDataProvider over string lists and ConversationEntity lists, and adds a provide
 * method that answers a PersonalInfoRequest through its callback.
 */
package com.welrolix.nanoengine.nonbot

import com.welrolix.nanoengine.ConversationEntity
import com.welrolix.nanoengine.PersonalInfoRequest
import com.welrolix.sdkcore.utils.AsyncDataProvider

interface EntitiesProvider : AsyncDataProvider<ArrayList<String>, ArrayList<ConversationEntity>> {

    fun provide(personalInfoRequest : PersonalInfoRequest, callback : PersonalInfoRequest.Callback)
}

/*
 * Gson type token whose getType() yields the full ArrayList<EmptyModel> generic type for adapter
 * registration.
 */
package app.auth.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.account.model.EmptyModel;

class PromotionCategoryListType extends TypeToken<ArrayList<EmptyModel>> {

    PromotionCategoryListType(ZalteVelApiFactory zalteVelApiFactory) {

    }

}

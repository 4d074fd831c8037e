/*
 * Translates strings through a language table that is loaded once from the offline JSON record of
 * type LANGUAGE and cached in static fields. translate looks the input up as a key and falls back
 * to the input itself. clear drops the cache so the next lookup reloads from Realm.
 */
package com.velmenia.mobile.models;

import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.OfflineJSON;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class Language {

    private static final Language theInstance = new Language();
    private static OfflineJSON defaultLanguage;
    private static JSONObject defaultLanguageJsonObject;

    public static Language getInstance() {
        return theInstance;
    }

    private Language() {}

    public JSONObject getDefaultLanguage() {
        // Opens a Realm only while the cache is empty, and closes it after reading. A missing
        // record or empty JSON caches an empty object. A parse failure leaves the cache null, so
        // an empty object is returned and loading is retried on the next call.
        if(defaultLanguageJsonObject == null) {
            Realm realm = Realm.getDefaultInstance();
            defaultLanguage = OfflineJSON.getByType(realm, OfflineJSONType.LANGUAGE);

            try {

                if(defaultLanguage != null && !defaultLanguage.getJson().equals("")) {
                    defaultLanguageJsonObject = new JSONObject(defaultLanguage.getJson());
                } else {
                    defaultLanguageJsonObject = new JSONObject();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            realm.close();
        }

        return (defaultLanguageJsonObject != null) ? defaultLanguageJsonObject : new JSONObject();
    }

    public static void clear() {
        defaultLanguage = null;
        defaultLanguageJsonObject = null;
    }

    public String translate(String string) {
        try {
            return (getDefaultLanguage().has(string)) ? getDefaultLanguage().getString(string) : string;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return string;
    }

}

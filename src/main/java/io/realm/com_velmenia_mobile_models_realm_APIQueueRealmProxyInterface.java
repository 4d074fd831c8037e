/*
 * Stand-in for generated code: the accessor interface Realm's annotation processor writes for
 * the model com.velmenia.mobile.models.realm.APIQueue, one realmGet$/realmSet$ pair per
 * persisted field.
 */
package io.realm;

public interface com_velmenia_mobile_models_realm_APIQueueRealmProxyInterface {
    public String realmGet$apiType();
    public void realmSet$apiType(String value);
    public Integer realmGet$workorderFCode();
    public void realmSet$workorderFCode(Integer value);
    public Integer realmGet$timestamp();
    public void realmSet$timestamp(Integer value);
    public String realmGet$fc_rsc_activity();
    public void realmSet$fc_rsc_activity(String value);
}

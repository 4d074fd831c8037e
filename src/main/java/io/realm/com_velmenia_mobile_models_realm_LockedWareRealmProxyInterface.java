/*
 * Stand-in for generated code: the accessor interface Realm's annotation processor writes for
 * the model com.velmenia.mobile.models.realm.LockedWare, one realmGet$/realmSet$ pair per
 * persisted field.
 */
package io.realm;

public interface com_velmenia_mobile_models_realm_LockedWareRealmProxyInterface {
    public Integer realmGet$fCode();
    public void realmSet$fCode(Integer value);
    public String realmGet$originalJSON();
    public void realmSet$originalJSON(String value);
    public String realmGet$updatedJSON();
    public void realmSet$updatedJSON(String value);
    public String realmGet$objJSON();
    public void realmSet$objJSON(String value);
    public String realmGet$censusChildren();
    public void realmSet$censusChildren(String value);
    public Boolean realmGet$hasBeenCreatedOffline();
    public void realmSet$hasBeenCreatedOffline(Boolean value);
}

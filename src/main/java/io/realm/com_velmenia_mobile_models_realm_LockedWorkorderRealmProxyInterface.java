/*
 * Stand-in for generated code: the accessor interface Realm's annotation processor writes for
 * the model com.velmenia.mobile.models.realm.LockedWorkorder, one realmGet$/realmSet$ pair per
 * persisted field.
 */
package io.realm;

public interface com_velmenia_mobile_models_realm_LockedWorkorderRealmProxyInterface {
    public Integer realmGet$fCode();
    public void realmSet$fCode(Integer value);
    public String realmGet$objJSON();
    public void realmSet$objJSON(String value);
    public String realmGet$originalJSON();
    public void realmSet$originalJSON(String value);
    public String realmGet$updatedJSON();
    public void realmSet$updatedJSON(String value);
    public java.util.Date realmGet$lastWorkingDate();
    public void realmSet$lastWorkingDate(java.util.Date value);
    public Boolean realmGet$hasBeenCreatedOffline();
    public void realmSet$hasBeenCreatedOffline(Boolean value);
}

/*
 * Upgrades a stored Realm database from an older schema version to a newer one by creating
 * classes, adding fields or rebuilding classes. The steps run top to bottom within one migrate
 * call, so each step sees the schema left by the steps before it. Steps that add a field keep
 * existing rows, and those rows read the new field as null. Steps that remove a class and create
 * it again throw away every row of that class, so TableItem and OthTableItem data does not survive
 * those versions. The steps touch TableItem, OthTableItem, LockedWare and LockedWorkorder, all
 * looked up by their stored class names.
 */
package com.velmenia.mobile.models.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Upgrades the stored schema. A step runs when oldVersion is below its number and newVersion
 * reaches it, so moving from 9 to 11 runs the version-10 and version-11 steps in order.
 */
public class VelmeniaRealmMigration implements RealmMigration {

    /**
     * Applies the schema changes for every version after oldVersion up to newVersion.
     *
     * @param realm {@link DynamicRealm} representing the Realm to migrate.
     * @param oldVersion The version of the schema before it is modified.
     * @param newVersion The version of the schema after the migration.
     */
    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, final long newVersion) {

        // Classes are named by strings here, so each name must match the stored class name
        // exactly; schema.get returns null for a class that does not exist.
        RealmSchema schema = realm.getSchema();

        // Creates TableItem with type, code, QR code and type-id columns plus ten generic text
        // fields, and no primary key.
        if(oldVersion < 8 && newVersion >= 8) {
            schema.create("TableItem")
                    .addField("type", String.class)
                    .addField("f_code", String.class)
                    .addField("f_qr_code", String.class)
                    .addField("f_type_id", String.class)
                    .addField("field1", String.class)
                    .addField("field2", String.class)
                    .addField("field3", String.class)
                    .addField("field4", String.class)
                    .addField("field5", String.class)
                    .addField("field6", String.class)
                    .addField("field7", String.class)
                    .addField("field8", String.class)
                    .addField("field9", String.class)
                    .addField("field10", String.class);
        }

        // Adds a nullable text field to LockedWare, and existing rows get null.
        if(oldVersion < 9 && newVersion >= 9) {
            schema.get("LockedWare").addField("censusChildren", String.class);
        }

        // Adds the nullable offline flag to both locked classes.
        // LockedWorkorder.getHasBeenCreatedOffline turns the null held by existing rows into
        // false.
        if(oldVersion < 10 && newVersion >= 10){
            schema.get("LockedWare").addField("hasBeenCreatedOffline", Boolean.class);
            schema.get("LockedWorkorder").addField("hasBeenCreatedOffline", Boolean.class);
        }

        // A migration that starts below 8 relies on the version-8 step above having already
        // created TableItem within this same call.
        if(oldVersion < 11 && newVersion >= 11) {
            schema.get("TableItem").addField("f_rfid_code", String.class);
        }

        // Removes TableItem with all its rows and recreates it with a string primaryKey, since
        // existing rows would have no key values. The new field set already includes f_rfid_code,
        // so going from 9 straight to 12 ends with the same columns as stepping through 11.
        if (oldVersion < 12 && newVersion >= 12) {
            schema.remove("TableItem");

            schema.create("TableItem")
                    .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", String.class)
                    .addField("f_code", String.class)
                    .addField("f_qr_code", String.class)
                    .addField("f_rfid_code", String.class)
                    .addField("f_type_id", String.class)
                    .addField("field1", String.class)
                    .addField("field2", String.class)
                    .addField("field3", String.class)
                    .addField("field4", String.class)
                    .addField("field5", String.class)
                    .addField("field6", String.class)
                    .addField("field7", String.class)
                    .addField("field8", String.class)
                    .addField("field9", String.class)
                    .addField("field10", String.class);
        }

        // Rebuilt again to add f_nfc_code, which again discards every TableItem row.
        if (oldVersion < 13 && newVersion >= 13) {
            schema.remove("TableItem");

            schema.create("TableItem")
                    .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", String.class)
                    .addField("f_code", String.class)
                    .addField("f_qr_code", String.class)
                    .addField("f_rfid_code", String.class)
                    .addField("f_nfc_code", String.class)
                    .addField("f_type_id", String.class)
                    .addField("field1", String.class)
                    .addField("field2", String.class)
                    .addField("field3", String.class)
                    .addField("field4", String.class)
                    .addField("field5", String.class)
                    .addField("field6", String.class)
                    .addField("field7", String.class)
                    .addField("field8", String.class)
                    .addField("field9", String.class)
                    .addField("field10", String.class);
        }

        // OthTableItem starts with a string primary key and three text fields.
        if (oldVersion < 14 && newVersion >= 14) {
            schema.create("OthTableItem")
                    .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("f_type", String.class)
                    .addField("f_id", String.class)
                    .addField("f_selector_id", String.class);
        }

        // Rebuilt to add selector_type_id, discarding OthTableItem rows. A migration from 13 to 15
        // creates the class in the step above and recreates it here straight away.
        if (oldVersion < 15 && newVersion >= 15) {
            schema.remove("OthTableItem");

            schema.create("OthTableItem")
                    .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("f_type", String.class)
                    .addField("f_id", String.class)
                    .addField("f_selector_id", String.class)
                    .addField("selector_type_id", String.class);
        }

        // Final TableItem shape, with the generic fields widened from ten to fifty. A migration
        // from 11 to 16 removes and recreates TableItem three times, in the steps for 12, 13 and
        // 16, and ends with this field set.
        if (oldVersion < 16 && newVersion >= 16) {
            schema.remove("TableItem");

            schema.create("TableItem")
                    .addField("primaryKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", String.class)
                    .addField("f_code", String.class)
                    .addField("f_qr_code", String.class)
                    .addField("f_rfid_code", String.class)
                    .addField("f_nfc_code", String.class)
                    .addField("f_type_id", String.class)
                    .addField("field1", String.class)
                    .addField("field2", String.class)
                    .addField("field3", String.class)
                    .addField("field4", String.class)
                    .addField("field5", String.class)
                    .addField("field6", String.class)
                    .addField("field7", String.class)
                    .addField("field8", String.class)
                    .addField("field9", String.class)
                    .addField("field10", String.class)
                    .addField("field11", String.class)
                    .addField("field12", String.class)
                    .addField("field13", String.class)
                    .addField("field14", String.class)
                    .addField("field15", String.class)
                    .addField("field16", String.class)
                    .addField("field17", String.class)
                    .addField("field18", String.class)
                    .addField("field19", String.class)
                    .addField("field20", String.class)
                    .addField("field21", String.class)
                    .addField("field22", String.class)
                    .addField("field23", String.class)
                    .addField("field24", String.class)
                    .addField("field25", String.class)
                    .addField("field26", String.class)
                    .addField("field27", String.class)
                    .addField("field28", String.class)
                    .addField("field29", String.class)
                    .addField("field30", String.class)
                    .addField("field31", String.class)
                    .addField("field32", String.class)
                    .addField("field33", String.class)
                    .addField("field34", String.class)
                    .addField("field35", String.class)
                    .addField("field36", String.class)
                    .addField("field37", String.class)
                    .addField("field38", String.class)
                    .addField("field39", String.class)
                    .addField("field40", String.class)
                    .addField("field41", String.class)
                    .addField("field42", String.class)
                    .addField("field43", String.class)
                    .addField("field44", String.class)
                    .addField("field45", String.class)
                    .addField("field46", String.class)
                    .addField("field47", String.class)
                    .addField("field48", String.class)
                    .addField("field49", String.class)
                    .addField("field50", String.class)
            ;
        }

    }

}

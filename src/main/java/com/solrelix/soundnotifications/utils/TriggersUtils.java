/*
 * Manages notification triggers and their keys through the app's content provider, using a
 * separate pair of edit tables as scratch space. triggerToEditTable clears the edit tables and
 * copies one live trigger and its keys into them. The update and key methods then change that
 * copy, and saveTriggerChanges writes the copy back over the live trigger and replaces its keys.
 * The remaining methods add draft triggers with the first stored melody, change status on live or
 * edit rows, and delete triggers together with their keys.
 */
package com.solrelix.soundnotifications.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;

import java.util.ArrayList;

public class TriggersUtils {

    /**
     * Copy trigger and its keys to the edit tables
     */
    public static void triggerToEditTable(Context context, int triggerId) {

        ArrayList<ContentProviderOperation> triggersOperations = new ArrayList<>();
        ArrayList<ContentProviderOperation> triggersKeysOperations = new ArrayList<>();

        // The id is an int, so the concatenated selection can hold only digits and a sign.
        String selection = "_id = " + triggerId;
        Cursor triggersCursor = context.getContentResolver().query(SoundNotificationContract.Triggers.CONTENT_URI,
                null, selection, null, null);

        // Only the first matching row is copied. If the trigger is missing, no edit row is made,
        // but its keys are still copied.
        if (triggersCursor.moveToFirst()) {
            triggersOperations.add(getEditTriggerOperation(triggersCursor, triggerId));
        }
        triggersCursor.close();

        selection = "trigger_id = " + triggerId;
        Cursor triggerKeysCursor = context.getContentResolver().query(SoundNotificationContract.TriggersKeys.CONTENT_URI,
                null, selection, null, null);

        // Each key row becomes one insert that keeps the live trigger id. saveTriggerChanges
        // relies on this, because it selects edit keys by that same id.
        for (int i = 0; i < triggerKeysCursor.getCount(); i++) {
            if (triggerKeysCursor.moveToPosition(i)) {
                triggersKeysOperations.add(getEditKeywordsOperation(triggerKeysCursor, triggerId));
            }
        }
        triggerKeysCursor.close();

        // Both edit tables are emptied completely, so they hold only the trigger being copied now.
        // This happens even when the trigger was not found.
        context.getContentResolver().delete(SoundNotificationContract.TriggerEdit.CONTENT_URI, null, null);
        context.getContentResolver().delete(SoundNotificationContract.TriggerKeysEdit.CONTENT_URI, null, null);

        // The two batches are applied one after the other. If the trigger batch throws, the keys
        // batch is skipped. Exceptions are only printed, so the caller gets no signal.
        try {
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, triggersOperations);
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, triggersKeysOperations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the sound, sound name, status, notify flag and name into a new edit row.
     * parent_trigger_id links the copy back to the live _id. The app name, package and icon are
     * not copied and stay only on the live row.
     */
    private static ContentProviderOperation getEditTriggerOperation(Cursor cr, int id) {
        String sound = cr.getString(cr.getColumnIndex("sound"));
        String soundName = cr.getString(cr.getColumnIndex("sound_name"));
        int status = cr.getInt(cr.getColumnIndex("status"));
        int isNotify = cr.getInt(cr.getColumnIndex("is_notify"));
        String name = cr.getString(cr.getColumnIndex("trigger_name"));

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SoundNotificationContract.TriggerEdit.CONTENT_URI);
        builder.withValue("parent_trigger_id", id);
        builder.withValue("sound", sound);
        builder.withValue("sound_name", soundName);
        builder.withValue("status", status);
        builder.withValue("is_notify", isNotify);
        builder.withValue("trigger_name", name);
        return builder.build();
    }


    /**
     * The inserted edit key reuses the live trigger id as its trigger_id rather than an edit-row
     * id.
     */
    private static ContentProviderOperation getEditKeywordsOperation(Cursor cr, int id) {
        String key = cr.getString(cr.getColumnIndex("trigger_key"));

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SoundNotificationContract.TriggerKeysEdit.CONTENT_URI);
        builder.withValue("trigger_id", id);
        builder.withValue("trigger_key", key);
        return builder.build();
    }

    /**
     * Save edited trigger and replace its previous keys with the edited ones.
     */
    public static void saveTriggerChanges(Context context, int triggerId) {

        ArrayList<ContentProviderOperation> triggersOperations = new ArrayList<>();
        ArrayList<ContentProviderOperation> triggersKeysOperations = new ArrayList<>();

        // The edit row is found through its link to the live trigger, not by its own _id.
        String selection = "parent_trigger_id = " + triggerId;
        Cursor triggersCursor = context.getContentResolver().query(SoundNotificationContract.TriggerEdit.CONTENT_URI,
                null, selection, null, null);

        if (triggersCursor.moveToFirst()) {
            triggersOperations.add(getSaveTriggerOperation(triggersCursor, triggerId));
        }
        triggersCursor.close();

        selection = "trigger_id = " + triggerId;
        Cursor triggerKeysCursor = context.getContentResolver().query(SoundNotificationContract.TriggerKeysEdit.CONTENT_URI,
                null, selection, null, null);

        // Every edit key for this trigger becomes an insert into the live keys table. Keys deleted
        // from the edit table during editing are therefore not restored.
        for (int i = 0; i < triggerKeysCursor.getCount(); i++) {
            if (triggerKeysCursor.moveToPosition(i)) {
                triggersKeysOperations.add(getSaveKeywordsOperation(triggerKeysCursor, triggerId));
            }
        }
        triggerKeysCursor.close();

        // All live keys of the trigger are deleted before the batches run. If the batches then
        // fail, the trigger is left without its old keys. Saving with nothing in the edit keys
        // table for this id also leaves it with no keys.
        selection = "trigger_id = " + triggerId;
        context.getContentResolver().delete(SoundNotificationContract.TriggersKeys.CONTENT_URI,
                selection, null);

        try {
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, triggersOperations);
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, triggersKeysOperations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an update of the live row, selected by _id, with the five edited columns. The edit
     * row itself is left in place.
     */
    private static ContentProviderOperation getSaveTriggerOperation(Cursor cr, int id) {
        String sound = cr.getString(cr.getColumnIndex("sound"));
        String soundName = cr.getString(cr.getColumnIndex("sound_name"));
        int status = cr.getInt(cr.getColumnIndex("status"));
        int isNotify = cr.getInt(cr.getColumnIndex("is_notify"));
        String name = cr.getString(cr.getColumnIndex("trigger_name"));

        // A draft becomes ON the first time it is saved. Every other status is written back
        // unchanged.
        if (status == TriggerStatus.DRAFT.ordinal()) {
            status = TriggerStatus.ON.ordinal();
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(SoundNotificationContract.Triggers.CONTENT_URI);
        String selection = "_id = " + id;
        builder.withSelection(selection, null);
        builder.withValue("sound", sound);
        builder.withValue("sound_name", soundName);
        builder.withValue("status", status);
        builder.withValue("is_notify", isNotify);
        builder.withValue("trigger_name", name);
        return builder.build();
    }


    /**
     * Unlike getEditKeywordsOperation, this inserts into the live keys table.
     */
    private static ContentProviderOperation getSaveKeywordsOperation(Cursor cr, int id) {
        String key = cr.getString(cr.getColumnIndex("trigger_key"));

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SoundNotificationContract.TriggersKeys.CONTENT_URI);
        builder.withValue("trigger_id", id);
        builder.withValue("trigger_key", key);
        return builder.build();
    }


    /**
     * Method to add new trigger to db
     */
    public static void addNewTrigger(Context context, String appName, String appPackage, String appIcon) {
        ContentValues values = new ContentValues();

        // If no melody exists, both array entries stay null and the trigger is stored without a
        // sound.
        String[] melodyData = getDefaultMelodyData(context);
        String newName = context.getString(R.string.text_new_notification, appName);

        values.put("app_name", appName);
        values.put("app_package", appPackage);
        values.put("app_icon", appIcon);
        values.put("sound", melodyData[0]);
        values.put("sound_name", melodyData[1]);
        // New triggers start as DRAFT. The package-wide status update skips them until
        // saveTriggerChanges promotes them to ON.
        values.put("status", TriggerStatus.DRAFT.ordinal());
        values.put("trigger_name", newName);
        values.put("is_notify", true);

        context.getContentResolver().insert(SoundNotificationContract.Triggers.CONTENT_URI, values);
    }


    /**
     * Add key for trigger to the edit keys table
     *
     * @param id      of trigger
     * @param key     for adding
     */
    public static void addNewTriggerKey(Context context, int id, String key) {
        ContentValues values = new ContentValues();
        values.put("trigger_id", id);
        values.put("trigger_key", key);

        // The key goes only into the edit table. It reaches the live trigger when
        // saveTriggerChanges runs.
        context.getContentResolver().insert(SoundNotificationContract.TriggerKeysEdit.CONTENT_URI, values);
    }


    /**
     * Delete trigger keyword
     *
     * @param id      of key
     */
    public static void deleteTriggerKey(Context context, int id) {
        String where = "_id = " + id;

        // Works on the live keys table by the key's own _id, not by trigger id.
        context.getContentResolver().delete(SoundNotificationContract.TriggersKeys.CONTENT_URI, where, null);
    }


    /**
     * Delete trigger keyword from the edit keys table
     *
     * @param id      of key
     */
    public static void deleteTriggerKeyFromEdit(Context context, int id) {
        String where = "_id = " + id;

        // Changes only the edit copy. A live key with the same text is replaced only on save.
        context.getContentResolver().delete(SoundNotificationContract.TriggerKeysEdit.CONTENT_URI, where, null);
    }


    /**
     * Change status for trigger
     */
    public static void updateTriggerActiveState(Context context, int id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);

        String where = "_id = " + id;
        // Writes the status directly to the live row and matches any current status, drafts
        // included.
        context.getContentResolver().update(SoundNotificationContract.Triggers.CONTENT_URI, values, where, null);
    }


    /**
     * Change status for trigger in the edit table
     */
    public static void updateTriggerEditActiveState(Context context, int id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);

        String where = "parent_trigger_id = " + id;
        // Matches the edit row by its parent id. The new status reaches the live trigger only on
        // save, where DRAFT is still promoted to ON.
        context.getContentResolver().update(SoundNotificationContract.TriggerEdit.CONTENT_URI, values, where, null);
    }


    /**
     * Change status of non-draft triggers for app package
     */
    public static void updateTriggerActiveState(Context context, String appPackage, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);

        // The package is passed as a selection argument, while the draft ordinal is concatenated.
        // Drafts keep their status.
        String where = "app_package = ? AND " +
                "status != " + TriggerStatus.DRAFT.ordinal();
        context.getContentResolver().update(SoundNotificationContract.Triggers.CONTENT_URI, values, where,
                new String[]{appPackage});
    }


    /**
     * Method to save changed trigger name to db
     */
    public static void updateTriggerName(Context context, int triggerId, String newName) {
        ContentValues values = new ContentValues();
        values.put("trigger_name", newName);

        String where = "parent_trigger_id = " + triggerId;
        // The edit table is the target, so an unsaved rename is lost once triggerToEditTable
        // clears that table.
        context.getContentResolver().update(SoundNotificationContract.TriggerEdit.CONTENT_URI, values, where, null);
    }


    /**
     * Change notify flag for trigger in the edit table
     */
    public static void updateTriggerNotify(Context context, int triggerId, boolean isNotify) {
        ContentValues values = new ContentValues();
        values.put("is_notify", isNotify);

        String where = "parent_trigger_id = " + triggerId;
        // Only the edit copy changes. The live is_notify keeps its value until saveTriggerChanges.
        context.getContentResolver().update(SoundNotificationContract.TriggerEdit.CONTENT_URI, values, where, null);
    }


    /**
     * Delete triggers and their keys by ids
     */
    public static void deleteTriggers(Context context, ArrayList<Integer> triggerIds) {
        // Turns the list's text form into an SQL list. For example, [3, 7] becomes "(3, 7)", which
        // gives "_id IN (3, 7)" and "trigger_id IN (3, 7)".
        String ids = triggerIds.toString().replace("[", "(").replace("]", ")");
        String triggerSelection = "_id IN " + ids;
        String triggerKeysSelection = "trigger_id IN " + ids;

        context.getContentResolver().delete(SoundNotificationContract.Triggers.CONTENT_URI, triggerSelection, null);
        // Keys are deleted by their trigger_id after the triggers themselves. The two deletes are
        // separate calls, not one batch.
        context.getContentResolver().delete(SoundNotificationContract.TriggersKeys.CONTENT_URI, triggerKeysSelection, null);
    }


    /**
     * Return path and name of the first melody
     *
     * @return melody's path and name
     */
    private static String[] getDefaultMelodyData(Context context) {
        // No sort order is passed, so the "first" melody is whatever row the provider returns
        // first.
        Cursor cursor = context.getContentResolver().query(SoundNotificationContract.Melodies.CONTENT_URI, null,
                null, null, null);

        // Index 0 holds the path and index 1 the name. Both stay null when the melodies table is
        // empty.
        String[] melodyData = new String[2];
        if (cursor.moveToFirst()) {
            melodyData[0] = cursor.getString(cursor.getColumnIndex("path"));
            melodyData[1] = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();

        return melodyData;
    }
}

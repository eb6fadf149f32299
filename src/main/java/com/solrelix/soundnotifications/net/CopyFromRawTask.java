/*
 * Rebuilds the melodies table on a background thread. It deletes every melody row, then walks the
 * R.raw fields by reflection. Each resource other than the JSON app list is copied out through
 * Utils and becomes one insert holding its resource name and the returned path.
 */
package com.solrelix.soundnotifications.net;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;

import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CopyFromRawTask extends AsyncTask<Void, Void, Void>{
    private Context context;
    private final String JSON_NAME = "default_apps";
    private ArrayList<ContentProviderOperation> melodyOperation = new ArrayList<>();
    public CopyFromRawTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The delete runs outside the try, so if any copy or the batch fails afterwards, the table
        // is left empty.
        context.getContentResolver().delete(SoundNotificationContract.Melodies.CONTENT_URI, null, null);
        try {
            Field[] ID_Fields = R.raw.class.getFields();
            for(int i = 0; i < ID_Fields.length; i++)
            {
                // R.raw fields are static ints, so the object passed to getInt is ignored.
                int curId = ID_Fields[i].getInt(ID_Fields[i]);
                String curName = ID_Fields[i].getName();
                // Example: with raw resources default_apps and ding, only ding becomes a melody
                // row.
                if(!curName.equals(JSON_NAME)) {
                    melodyOperation.add(addMelodyEntry(curId, curName));
                }
            }
            // All inserts go in one batch, after every copy has finished.
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, melodyOperation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ContentProviderOperation addMelodyEntry(int curId, String curName) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(SoundNotificationContract.Melodies.CONTENT_URI);
        builder.withValue(SoundNotificationContract.Melodies.NAME, curName);
        String curPath = Utils.copyMelodyFromRaw(context, curId, curName);
        builder.withValue(SoundNotificationContract.Melodies.PATH, curPath);
        return builder.build();
    }
}

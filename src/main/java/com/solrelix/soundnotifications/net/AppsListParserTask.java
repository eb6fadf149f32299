/*
 * On a background thread, reads a JSON list of app categories from a raw resource and turns each
 * category and its nested apps into insert operations. It also adds one insert per installed app.
 * parseCategory fills supportedOperations as a side effect, so that list is complete only after
 * the category loop. The three lists are applied as separate batches: installed apps, then
 * categories, then supported apps.
 */
package com.solrelix.soundnotifications.net;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.solrelix.soundnotifications.model.AppInfo;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsListParserTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private int resource;
    /**
     * The lists are filled during doInBackground and never cleared, and AsyncTask allows only one
     * execute per instance.
     */
    private final ArrayList<ContentProviderOperation> categoryOperations = new ArrayList<>();
    private final ArrayList<ContentProviderOperation> supportedOperations = new ArrayList<>();
    private final ArrayList<ContentProviderOperation> installedOperations = new ArrayList<>();

    public AppsListParserTask(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        String json = readFromRawFile(context, resource);
        try {
            // Example input:
            // [{"id":1,"name":"Chat","apps":[{"id":7,"categoryId":1,"name":"Talk","package":"a.b"}]}].
            // It yields one category insert and one supported-app insert.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject category = jsonArray.getJSONObject(i);
                categoryOperations.add(parseCategory(category));
            }
            // Installed apps are collected only after the JSON parses fully, so a JSONException
            // skips this step and all three batches.
            ArrayList<AppInfo> installedApps = Utils.getInstalledApps(context);
            for (AppInfo app : installedApps) {
                installedOperations.add(parseInstalledApp(app));
            }



            // Each applyBatch runs on its own, so if a later batch throws, the earlier batches
            // stay applied.
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, installedOperations);
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, categoryOperations);
            context.getContentResolver().applyBatch(SoundNotificationContract.CONTENT_AUTHORITY, supportedOperations);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Returns the insert for one category and, as it goes, appends one supported-app insert per
     * element of its "apps" array.
     */
    private ContentProviderOperation parseCategory(JSONObject jCategory) throws JSONException {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(SoundNotificationContract.AppsCategories.CONTENT_URI);

        // getInt and getString throw JSONException when "id" or "name" is absent, which aborts the
        // whole parse.
        int categoryId = jCategory.getInt("id");
        String categoryName = jCategory.getString("name");
        // optJSONArray returns null when "apps" is absent or is not an array, so such a category
        // is still inserted, with no apps.
        JSONArray jApps = jCategory.optJSONArray("apps");


        if (jApps != null) {
            for (int i = 0; i < jApps.length(); i++) {
                JSONObject jApp = jApps.getJSONObject(i);
                supportedOperations.add(parseApp(jApp));
            }
        }
        builder.withValue(SoundNotificationContract.AppsCategories.CATEGORY_ID, categoryId);
        builder.withValue(SoundNotificationContract.AppsCategories.CATEGORY_NAME, categoryName);


        return builder.build();
    }

    private ContentProviderOperation parseApp(JSONObject jApp) throws JSONException {    //PACKAGE AS ID
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(SoundNotificationContract.SupportedApps.CONTENT_URI);

        int appId = jApp.getInt("id");
        // APP_CATEGORY_ID comes from the app object's own "categoryId" field, not from the
        // enclosing category's id.
        int appCategoryId = jApp.getInt("categoryId");
        String appName = jApp.getString("name");
        String appPackage = jApp.getString("package");
        builder.withValue(SoundNotificationContract.SupportedApps.APP_ID, appId);
        builder.withValue(SoundNotificationContract.SupportedApps.APP_CATEGORY_ID, appCategoryId);
        builder.withValue(SoundNotificationContract.SupportedApps.APP_NAME, appName);
        builder.withValue(SoundNotificationContract.SupportedApps.APP_PACKAGE, appPackage);
        return builder.build();
    }

    private ContentProviderOperation parseInstalledApp(AppInfo app) {    //PACKAGE AS ID
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(SoundNotificationContract.InstalledApps.CONTENT_URI);

        String appName = app.appName;
        String appPackage = app.packageName;
        // Utils.saveIconToFile is called with the app name, and the string it returns is stored in
        // APP_ICON. This file work runs on the task's worker thread.
        String appIcon = Utils.saveIconToFile(context, app.appIcon, appName);
        builder.withValue(SoundNotificationContract.InstalledApps.APP_NAME, appName);
        builder.withValue(SoundNotificationContract.InstalledApps.APP_PACKAGE, appPackage);
        builder.withValue(SoundNotificationContract.InstalledApps.APP_ICON, appIcon);
        return builder.build();
    }


    // Returns null when reading or closing the resource fails
    private String readFromRawFile(Context context, int resId){
        String result = null;
        StringBuilder stringbuilder = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        Resources resources = context.getResources();
        try{
            inputStream = resources.openRawResource(resId);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            // readLine strips line terminators and each line gets "\n" appended, so "\r\n" input
            // becomes "\n".
            while(( line = bufferedReader.readLine())!= null){
                stringbuilder.append(line).append("\n");
            }
            result = stringbuilder.toString();
        }catch(IOException ioe){
            ioe.printStackTrace();
        }finally {
            try {
                if(inputStream != null){
                    inputStream.close();
                }
                if(bufferedReader != null){
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

}

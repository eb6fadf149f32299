/*
 * Hosts the list of supported apps and turns a tap on an app into the start of TriggersActivity
 * for that app. onCreateView only finds the list view. onActivityCreated then attaches an
 * AppsAdapter with no cursor plus the click listener, and after that starts loader 0. The loader
 * callbacks pass each loaded cursor to the adapter and pass null on reset, so the adapter lets go
 * of a cursor the loader is about to drop. A click reads the row's tags, passes them on, reports
 * the choice to analytics, and finishes the current activity.
 */
package com.solrelix.soundnotifications.ui.apps;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;
import com.solrelix.soundnotifications.ui.triggers.TriggersActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AppsFragment extends Fragment {

    private StickyListHeadersListView lvApps;
    private AppsAdapter appsAdapter;

    private LoaderManager.LoaderCallbacks<Cursor> appsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Uses the adapter's PROJECTION so its column indexes line up, and sorts by
            // app_category_id so the apps of one category sit together under one sticky header.
            return new CursorLoader(getActivity(), SoundNotificationContract.SupportedApps.buildSupportedToInstalledUri(), AppsAdapter.PROJECTION, null, null,
                    "supported_apps.app_category_id");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            appsAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            appsAdapter.swapCursor(null);
        }
    };

    private AdapterView.OnItemClickListener onAppClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The values come from the tags that AppsAdapter.bindView put on the row, not from the
            // cursor, so the cursor's position does not matter here.
            String appName = (String) view.getTag(R.id.application_name);
            String appPackage = (String) view.getTag(R.id.application_package);
            String appIcon = (String) view.getTag(R.id.application_icon);

            Intent intent = new Intent(getActivity(), TriggersActivity.class);

            Bundle args = new Bundle();
            args.putString("appName", appName);
            args.putString("appPackage", appPackage);
            args.putString("appIcon", appIcon);

            // The receiver has to read the nested Bundle under "args" and then the keys "appName",
            // "appPackage" and "appIcon".
            intent.putExtra("args", args);

            GAHelper.sendAddAppReport(getActivity(), appName);

            getActivity().startActivity(intent);
            // Finishing after the start removes this screen, so going back from TriggersActivity
            // does not return to the app list.
            getActivity().finish();
        }
    };

    public AppsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_apps, container, false);
        lvApps = (StickyListHeadersListView) root.findViewById(R.id.main_lv_apps);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts empty and stays empty until onLoadFinished swaps in the loaded
        // cursor.
        appsAdapter = new AppsAdapter(getActivity(), null, 0);
        lvApps.setAdapter(appsAdapter);
        lvApps.setOnItemClickListener(onAppClickListener);

        // initLoader with id 0 reuses an existing loader with that id, for example after a
        // configuration change, and sends its last result again instead of querying anew.
        getLoaderManager().initLoader(0, null, appsLoader);
    }
}

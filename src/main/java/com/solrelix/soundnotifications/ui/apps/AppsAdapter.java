/*
 * Shows supported apps in a list with sticky headers, one row per app with its icon and name,
 * grouped under a header per category. The adapter's rows come from a cursor whose columns follow
 * PROJECTION. newView inflates a row and keeps its icon and name views in a ViewHolder, and
 * bindView fills them from the current row. bindView also stores the app's name, package and icon
 * string on the row view so that a click handler can read them without the cursor. The header
 * methods read the category id through the cursor field that swapCursor keeps, and the header text
 * comes from a query on the categories URI.
 */
package com.solrelix.soundnotifications.ui.apps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.provider.SoundNotificationContract;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AppsAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    /**
     * The columns are prefixed with their table because the query joins supported_apps with
     * installed_apps. CursorAdapter needs the "_id" column at index 0, and index 1 is never read
     * here.
     */
    public static final String[] PROJECTION = new String[] {
            "supported_apps._id",
            "supported_apps.app_id",
            "supported_apps.app_category_id",
            "supported_apps.app_package",
            "supported_apps.app_name",
            "installed_apps.app_icon"
    };

    /**
     * Positions in PROJECTION. Reordering PROJECTION without updating these breaks binding.
     */
    private interface COLUMNS {
        int CATEGORY_ID = 2;
        int PACKAGE = 3;
        int NAME = 4;
        int ICON = 5;
    }

    private LayoutInflater inflater;
    /**
     * Only swapCursor sets this field, and the constructor's cursor is not stored in it, so the
     * header methods see null until swapCursor is called.
     */
    private Cursor cursor;
    private Context context;

    public AppsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps its own reference to the cursor for getHeaderId and getHeaderView, then lets
     * CursorAdapter swap the cursor it binds rows from.
     */
    public Cursor swapCursor(Cursor cursor) {
        this.cursor = cursor;
        return super.swapCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String appPackage = cursor.getString(COLUMNS.PACKAGE);
        String appName = cursor.getString(COLUMNS.NAME);
        String iconName = cursor.getString(COLUMNS.ICON);

        // The icon column holds a URI string, which is parsed and loaded straight into the
        // ImageView.
        holder.appIconView.setImageURI(Uri.parse(iconName));
        holder.appNameView.setText(appName);

        // These tags, keyed by resource ids, are what AppsFragment's click listener reads to build
        // the TriggersActivity intent.
        view.setTag(R.id.application_name, appName);
        view.setTag(R.id.application_package, appPackage);
        view.setTag(R.id.application_icon, iconName);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View root = inflater.inflate(R.layout.listview_item_apps, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.appIconView = (ImageView) root.findViewById(R.id.main_lv_item_image);
        viewHolder.appNameView = (TextView) root.findViewById(R.id.main_lv_item_name);

        root.setTag(viewHolder);

        return root;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_apps_header, parent, false);
            viewHolder = new HeaderViewHolder();
            viewHolder.header = (TextView) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // This moves the same cursor the adapter binds rows from, so the category id is read from
        // the row at this position.
        cursor.moveToPosition(position);
        int categoryId = cursor.getInt(COLUMNS.CATEGORY_ID);

        // The selection is built from an int, so category 3 gives "category_id = 3", and the first
        // matching row supplies the header text.
        String selection = "category_id = " + categoryId;

        Cursor categoryCursor = context.getContentResolver().query(SoundNotificationContract.AppsCategories.CONTENT_URI, null, selection, null, null);
        categoryCursor.moveToFirst();

        viewHolder.header.setText(categoryCursor.getString(categoryCursor.getColumnIndex("category_name")));

        categoryCursor.close();

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        long headerId = 0;

        if (cursor != null) {
            cursor.moveToPosition(position);
            headerId = cursor.getInt(COLUMNS.CATEGORY_ID);
        }

        return headerId;
    }

    private class ViewHolder {
        public ImageView appIconView;
        public TextView appNameView;
    }

    private class HeaderViewHolder {
        public TextView header;
    }
}

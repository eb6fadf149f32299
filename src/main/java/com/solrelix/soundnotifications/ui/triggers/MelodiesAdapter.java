/*
 * Lists melodies from a cursor with "path" and "name" columns in a RecyclerView and highlights the
 * row whose path equals activeMelodyPath. Each bound row stores its path and name as view tags and
 * shares one click listener. A tap takes the new active path from those tags, tells the
 * OnMelodyChangedListener, and rebinds every row so the highlight moves. The cursor can be null
 * until swapCursor supplies one, and the list shows no items until then.
 */
package com.solrelix.soundnotifications.ui.triggers;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.utils.Utils;

public class MelodiesAdapter extends RecyclerView.Adapter<MelodiesAdapter.ViewHolder> {

    private Cursor cursor;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as the value given to the constructor and changes on each tap. When it is null, no
     * row is highlighted.
     */
    private String activeMelodyPath;
    private OnMelodyChangedListener onMelodyChangedListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mainView;
        public TextView tvMelodyName;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView;
            tvMelodyName = (TextView) itemView.findViewById(R.id.melody_tv_name);
        }
    }

    public MelodiesAdapter(Context context, Cursor cursor, String activeMelodyPath, OnMelodyChangedListener onMelodyChangedListener) {
        this.context = context;
        this.cursor = cursor;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activeMelodyPath = activeMelodyPath;
        this.onMelodyChangedListener = onMelodyChangedListener;
    }

    /**
     * Replaces the cursor and rebinds every row, since the item count and contents may both have
     * changed.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public MelodiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.listview_item_melody, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position the cursor can't move to is left unbound.
        if (cursor.moveToPosition(position)) {
            String melodyPath = cursor.getString(cursor.getColumnIndex("path"));
            String melodyName = cursor.getString(cursor.getColumnIndex("name"));

            // Semi-transparent green marks the active melody, and white is set on every other row
            // so recycled views don't keep an old highlight.
            holder.mainView.setBackgroundColor(melodyPath.equals(activeMelodyPath) ? context.getResources().getColor(R.color.main_green_semi_transparent) : context.getResources().getColor(R.color.main_white));

            // The shared click listener has no position, so these tags are how it knows which
            // melody was tapped.
            holder.mainView.setTag(R.id.melody_path, melodyPath);
            holder.mainView.setTag(R.id.melody_name, melodyName);
            holder.tvMelodyName.setText(Utils.convertMelodyName(melodyName));

            holder.mainView.setOnClickListener(onMelodyClick);
        }
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    private View.OnClickListener onMelodyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String activeMelodyName = (String) v.getTag(R.id.melody_name);
            // The active path is updated before notifyDataSetChanged, so the rebind highlights the
            // row just tapped.
            activeMelodyPath = (String) v.getTag(R.id.melody_path);
            onMelodyChangedListener.onMelodyChanged(activeMelodyPath, activeMelodyName);
            notifyDataSetChanged();
        }
    };

    public interface OnMelodyChangedListener {
        public void onMelodyChanged(String melodyPath, String melodyName);
    }
}

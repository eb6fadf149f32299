/*
 * Binds a list of Trigger objects to RecyclerView rows that show an app icon, name and state
 * switch. swapData replaces the list and refreshes; a null list shows zero rows. While binding,
 * each row's views are tagged with the package, name and icon. Two shared click listeners read
 * those tags. A switch click writes ON or OFF for that package through TriggersUtils. A row click
 * packs the values into a Bundle for OnTriggerClickListener.
 */
package com.solrelix.soundnotifications.ui.active_triggers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.soundnotifications.R;
import com.solrelix.soundnotifications.TriggerStatus;
import com.solrelix.soundnotifications.model.Trigger;
import com.solrelix.soundnotifications.utils.TriggersUtils;

import java.util.ArrayList;

public class ActiveTriggersAdapter extends RecyclerView.Adapter<ActiveTriggersAdapter.ViewHolder> {

    /**
     * Used by the switch listener to reach the database through TriggersUtils.
     */
    private Context context;
    private OnTriggerClickListener onTriggerClickListener;
    /**
     * Null until swapData is first called; the given list is kept by reference.
     */
    private ArrayList<Trigger> triggers;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView appIcon;
        public TextView appName;
        public SwitchCompat stateSwitch;
        public ViewHolder(View v) {
            super(v);
            view = v;
            appIcon = (ImageView) v.findViewById(R.id.active_trigger_iv_icon);
            appName = (TextView) v.findViewById(R.id.active_trigger_tv_name);
            stateSwitch = (SwitchCompat) v.findViewById(R.id.active_trigger_switch);
        }
    }

    public ActiveTriggersAdapter(Context context, OnTriggerClickListener onTriggerClickListener){
        this.context = context;
        this.onTriggerClickListener = onTriggerClickListener;
    }

    public void swapData(ArrayList<Trigger> triggers){
        this.triggers = triggers;
        notifyDataSetChanged();
    }

    @Override
    public ActiveTriggersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_active_trigger, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skips binding while no data is set, though getItemCount already reports zero then.
        if (triggers != null) {

            // Get new values from data set
            String appPackage = triggers.get(position).appPackage;
            String appIcon = triggers.get(position).appIcon;
            String appName = triggers.get(position).appName;
            int triggerStatus = triggers.get(position).status;

            // Prepare views
            holder.appIcon.setImageURI(Uri.parse(appIcon));
            holder.appName.setText(appName);
            // A DRAFT status disables the switch; for example DRAFT gives disabled and unchecked,
            // and OFF gives enabled and unchecked.
            holder.stateSwitch.setEnabled(triggerStatus != TriggerStatus.DRAFT.ordinal());
            holder.stateSwitch.setChecked(triggerStatus == TriggerStatus.ON.ordinal());

            // Set data for switch click processing
            holder.stateSwitch.setTag(R.id.trigger_id, appPackage);

            // Set data for move to trigger screen
            holder.view.setTag(R.id.application_name, appName);
            holder.view.setTag(R.id.application_package, appPackage);
            holder.view.setTag(R.id.application_icon, appIcon);

            // Set onclick listeners
            holder.stateSwitch.setOnClickListener(stateClickListener);
            // Every row shares the same two listener instances, so all row data must come from the
            // tags.
            holder.view.setOnClickListener(triggerClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return (triggers != null)? triggers.size() : 0;
    }

    private View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the package stored by onBindViewHolder under the same tag key.
            String app_package = (String) view.getTag(R.id.trigger_id);

            // Get new trigger state
            int state = (((SwitchCompat)view).isChecked()) ?
                            TriggerStatus.ON.ordinal() : TriggerStatus.OFF.ordinal();

            // Update state in db
            TriggersUtils.updateTriggerActiveState(context, app_package, state);
        }
    };

    /**
     * Receives the row's name, package and icon when a row is tapped.
     */
    public interface OnTriggerClickListener{
        void onTriggerClick(Bundle data);
    }

    private View.OnClickListener triggerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String app_name = (String) view.getTag(R.id.application_name);
            String app_package = (String) view.getTag(R.id.application_package);
            String app_icon = (String) view.getTag(R.id.application_icon);

            Bundle args = new Bundle();
            // These three keys are the contract with whoever reads the Bundle, so they must stay
            // in step with the reader.
            args.putString("appName", app_name);
            args.putString("appPackage", app_package);
            args.putString("appIcon", app_icon);

            onTriggerClickListener.onTriggerClick(args);
        }
    };
}

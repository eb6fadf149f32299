/*
 * Replaces the action bar's home area with a custom layout holding a title and a switch. The
 * switch starts from the stored notification state, and later changes go to the caller's listener.
 */
package com.solrelix.soundnotifications.utils;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrelix.soundnotifications.R;

public class ActionBarUtils {

    public static void initActionBarWithSwitch(ActionBar bar, String actionbarTitle, CompoundButton.OnCheckedChangeListener listener) {

        // A null bar, which a host without an action bar can pass, makes the call do nothing.
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setDisplayShowCustomEnabled(true);
            bar.setHomeButtonEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setCustomView(R.layout.layout_actionbar);

            Context context = bar.getCustomView().getContext();
            // A missing or empty stored value counts as on, so the switch starts checked on first
            // run. Any stored value other than "Checked" starts it off.
            final boolean isOn = TextUtils.isEmpty(Prefs.getStringProperty(context, R.string.key_notification_state)) ||
                    Prefs.getStringProperty(context, R.string.key_notification_state).equals("Checked");

            SwitchCompat state = (SwitchCompat) bar.getCustomView().findViewById(R.id.actionbar_switch);
            TextView title = (TextView) bar.getCustomView().findViewById(R.id.actionbar_title);
            state.setChecked(isOn);
            // The context is kept as the switch's tag, so the listener can reach it from the
            // button it receives.
            state.setTag(context);
            title.setText(actionbarTitle);

            // The listener is attached after setChecked, so setting the initial state does not
            // fire it.
            state.setOnCheckedChangeListener(listener);
        }
    }

}

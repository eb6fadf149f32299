/*
 * Shows a non-Android-standard permission prompt as a dialog fragment. onAttach casts the host
 * activity to DialogDismissListener. onCreateDialog inflates a custom layout and wires its accept
 * and decline buttons. Each button sends its own report, passes true or false to the host, and
 * dismisses the dialog. Whether the dialog can be cancelled is left to the caller.
 */
package com.solrelix.soundnotifications.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solrelix.soundnotifications.GAHelper;
import com.solrelix.soundnotifications.R;

public class PermissionDialog extends DialogFragment {

    // Interface for communication with Activity
    public interface DialogDismissListener {
        public void onDialogDismiss(boolean isAccept);
    }
    private DialogDismissListener dialogDismissListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement DialogDismissListener,
        // so every host must.
        dialogDismissListener = (DialogDismissListener) activity;
    }

    private View.OnClickListener onAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GAHelper.sendDoThisReport(getActivity());
            // The host hears the answer before the dialog is dismissed.
            dialogDismissListener.onDialogDismiss(true);
            getDialog().dismiss();
        }
    };

    private View.OnClickListener onDeclineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GAHelper.sendCancelReport(getActivity());
            dialogDismissListener.onDialogDismiss(false);
            getDialog().dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        GAHelper.sendPermissionDialogShowReport(getActivity());

        // Inflated with no parent; the AlertDialog supplies the container through setView.
        View dialogContent = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_permission_dialog, null);
        Button btnAccept = (Button) dialogContent.findViewById(R.id.permission_btn_accept);
        Button btnDecline = (Button) dialogContent.findViewById(R.id.permission_btn_decline);

        btnAccept.setOnClickListener(onAcceptClickListener);
        btnDecline.setOnClickListener(onDeclineClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent);
        // The builder gets no buttons of its own, so the layout's two buttons are the only way to
        // answer.
        return builder.create();
    }

}

/*
 * Builder.create inflates the firmware-upgrade layout into a dialog with no title bar and stores
 * that layout's views in the Builder's public fields. It also sets up the complete button. The
 * button text is read only inside create, so setPositiveButton must come first for the text to
 * show.
 */
package com.braveto.w22.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braveto.hekaplus.R;

/**
 * Progress dialog of a firmware transfer to the band. The owner drives it through the Builder's
 * view fields: progressBar_transport and tvPercentage show the progress, dialog_message the
 * result, and bt_complete (hidden at first) closes it once the transfer has ended.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Button bt_complete;
        public TextView tv_message_status;
        public TextView dialog_message;
        public TextView tvPercentage;
        public ProgressBar progressBar_transport;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog and fills the view fields; call before reading them.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Android requires window features to be requested before setContentView, so this call
            // must stay ahead of it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_firmware_upgrade_own, null);
            dialog.setContentView(layout);
            // Every call to create overwrites these fields, so after a second call they point at
            // the newest dialog's views.
            bt_complete = (Button) layout.findViewById(R.id.bt_firmware_upgrade_complete);
            tv_message_status = (TextView) layout.findViewById(R.id.tv_firmware_upgrade_status);
            dialog_message = (TextView) layout.findViewById(R.id.tv_firmware_upgrade_message);
            tvPercentage = (TextView) layout.findViewById(R.id.tv_firmware_upgrade_percentage);
            progressBar_transport = (ProgressBar) layout.findViewById(R.id.pb_firmware_upgrade_transport);
            // With no text set, the button keeps the label from the layout.
            if (positiveButtonText != null) {
                bt_complete.setText(positiveButtonText);
            }
            bt_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the button is clicked, so one set after create
                    // still takes effect. When a listener is set, the dialog is not dismissed
                    // automatically, and the listener must close it if it should close.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }
    }
}

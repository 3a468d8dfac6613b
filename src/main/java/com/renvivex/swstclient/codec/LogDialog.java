/*
 * Opens a hidden log browser after five quick taps: countTap counts taps, and a delayed message on
 * resetHandler zeroes the count once a second passes without a tap. At five, showLogDialog lists
 * the files in the log folder in a non-cancelable dialog. Choosing an entry hands that file to
 * another app through a plain-text VIEW intent, and the negative button deletes every listed file.
 */
package com.renvivex.swstclient.codec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.renvivex.screensharepro.client.R;

import java.io.File;

/**
 * Hidden log viewer. Repeated taps open a dialog listing the files in the folder the file logger
 * (DiskLogger, named after the package by Logger.init) writes: <external storage>/Logs/<package>.
 */
public class LogDialog {
    private static final int MSG_RESET_COUNT = 0x223;
    private static final int RESET_DELAY_MS = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs LogDialog, so the
     * reset message and its change to tapCount run on that thread's queue.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESET_COUNT) {
                tapCount = 0;
            }
        }
    };

    private Activity activity;

    private int tapCount;

    public LogDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Five taps, each within a second of the previous one, open the log dialog.
     */
    public void countTap() {
        // Removing the pending reset before posting a new one keeps only one reset waiting, so the
        // count drops only after a one-second gap: taps at 0, 0.5, 1.0, 1.5 and 2.0 s open the
        // dialog, while a 1.2 s pause after the third tap starts the count over.
        resetHandler.removeMessages(MSG_RESET_COUNT);
        resetHandler.sendEmptyMessageDelayed(MSG_RESET_COUNT, RESET_DELAY_MS);

        tapCount++;
        if (tapCount == 5) {
            tapCount = 0;
            showLogDialog();
        }
    }

    private void showLogDialog() {
        final File logDir = new File(Environment.getExternalStorageDirectory(), "Logs" + File.separator + activity.getPackageName());
        if (!logDir.exists() || !logDir.isDirectory()) {
            return;
        }

        // The listing is taken once, and the item and clear listeners both index this same array,
        // so the position picked in the list is files[which].
        final File[] files = logDir.listFiles();
        final String[] filesName = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            filesName[i] = files[i].getName();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Dialog).setItems(filesName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent dataIntent = new Intent(Intent.ACTION_VIEW);
                dataIntent.addCategory(Intent.CATEGORY_DEFAULT);
                dataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dataIntent.setDataAndType(Uri.fromFile(files[which]), "text/plain");
                activity.startActivity(dataIntent);
            }
        }).setPositiveButton(R.string.desktop_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("clear all log", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the files listed when the dialog opened are deleted; files written
                // afterwards stay.
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                dialog.dismiss();
            }
        }).setCancelable(false).create();
        dialog.show();
        final Window dialogWindow = dialog.getWindow();
        // Only the height is overridden, from a dimension resource; the other window attributes
        // keep the dialog theme's values.
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.logger_dialog_height);
        dialogWindow.setAttributes(layoutParams);
    }
}

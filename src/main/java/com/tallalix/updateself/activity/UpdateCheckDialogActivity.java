/*
 * A dialog-styled activity for an update. show starts it with the new version name, and onCreate
 * fills the update dialog layout with a title, the version message and an update button, hiding
 * the progress bar. onClick either launches the installer for the downloaded APK or just closes,
 * and it finishes after either button.
 */
package com.tallalix.updateself.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qujie.video.small.R;

import app.update.ApkInstaller;
import app.update.DownloadUtils;
import download.DownloadInfo;

/**
 * Asks before a launcher app installs its downloaded update (launcher policy 1).
 */
public class UpdateCheckDialogActivity extends Activity implements View.OnClickListener {

    public static void show(Context context, String newVersionName) {
        Intent intent = new Intent(context, UpdateCheckDialogActivity.class);
        // NEW_TASK is needed because show may be called from a non-activity context, such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("versionName", newVersionName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.updateself_dialog_custom_content);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.updateself_verison_update);
        ((TextView) findViewById(android.R.id.message)).setText(
                getString(R.string.updateself_verison_name, getIntent().getStringExtra("versionName")));
        findViewById(android.R.id.progress).setVisibility(View.GONE);
        TextView ok = findViewById(R.id.dialog_ok);
        ok.setText(R.string.updateself_update);
        ok.setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        // Touches outside the window do not close it, though Back still finishes the activity.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // The record is read again on each click. Without a saved record, the update button only
        // closes the dialog.
        DownloadInfo info = DownloadUtils.getDownloadInfo(this);
        if (v.getId() == R.id.dialog_ok && info != null) {
            ApkInstaller.launchInstaller(this, info.getApkFile(this));
        }
        finish();
    }
}

/*
 * Shows a guide screen whose text ends with the site address in purple, and copies that address to
 * the clipboard when the user asks.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.ToastUtils;

public class GuideActivity extends TopBarActivity implements View.OnClickListener {
    /**
     * Used both for the guide text and for the copy button, so the two always match.
     */
    private static final String SITE_URL = "http://client.example";
    private ImageView closeButton;

    private TextView urlText, copyUrlButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        closeButton = (ImageView) findViewById(R.id.guide_close);
        closeButton.setOnClickListener(this);
        copyUrlButton = (TextView) findViewById(R.id.copy_url);
        copyUrlButton.setOnClickListener(this);

        urlText = (TextView) findViewById(R.id.url_textView);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.connect_step_download));
        SpannableString spannableString = new SpannableString(SITE_URL);
        // The colour covers the whole address, from 0 to its length, and the address is appended
        // after the download step text.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)),
                0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        urlText.setText(builder);
    }

    @Override
    protected View getTopBarView() {
        // Returns null, so this screen gives the base class no top bar view.
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.guide_close) {
            finish();
        } else if (view.getId() == R.id.copy_url) {
            onPanelHidden();
        }
    }

    private void onPanelHidden() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the address as plain text labelled "Label", then confirms with a short toast.
        ClipData clipData = ClipData.newPlainText("Label", SITE_URL);
        clipboard.setPrimaryClip(clipData);
        ToastUtils.showToast(this, R.string.copy_success, Toast.LENGTH_SHORT);
    }

}

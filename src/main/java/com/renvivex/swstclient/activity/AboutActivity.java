package com.renvivex.swstclient.activity;

import android.view.View;
import android.widget.TextView;

public class AboutActivity extends AboutActivity2 {

    @Override
    protected void showCopyright(TextView aboutCopyRightTextView) {
        aboutCopyRightTextView.setVisibility(View.INVISIBLE);
    }
}

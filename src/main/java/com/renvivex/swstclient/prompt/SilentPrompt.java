/*
 * Prompt that shows nothing and ignores its listener, but reports MODE_SILENT so PromptManager's
 * isSilent is true while it is current.
 */
package com.renvivex.swstclient.prompt;

import android.content.Context;

public class SilentPrompt implements Prompt {
    @Override
    public void show(Context context, boolean isMirror) {

    }

    @Override
    public void dismiss(Context context) {

    }

    @Override
    public void showSecondary(Context context, boolean isPresenter) {

    }

    @Override
    public void setListener(PromptListener listener) {

    }

    @Override
    public byte getType() {
        return MODE_SILENT;
    }

    @Override
    public void release() {

    }
}

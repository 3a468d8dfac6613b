/*
 * Prompt that does nothing: every method is empty and getType returns MODE_NONE, so
 * PromptManager's isDialog and isSilent both report false while it is current.
 */
package com.renvivex.swstclient.prompt;

import android.content.Context;

public class NullPrompt implements Prompt {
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
        return MODE_NONE;
    }

    @Override
    public void release() {

    }
}

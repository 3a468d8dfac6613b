/*
 * Contract for a prompt strategy; the MODE constants are bit flags that PromptManager tests with a
 * bitwise AND, and MODE_NONE matches neither.
 */
package com.renvivex.swstclient.prompt;

import android.content.Context;

public interface Prompt {

    byte MODE_NONE = 0x00;
    byte MODE_DIALOG = 0x01;
    byte MODE_SILENT = 0x02;

    void show(Context context, boolean isMirror);
    void dismiss(Context context);
    void showSecondary(Context context, boolean isPresenter);
    void setListener(PromptListener listener);
    byte getType();
    void release();
}

/*
 * Callbacks for prompt button clicks, such as DialogPrompt's two dialogs.
 */
package com.renvivex.swstclient.prompt;

public interface PromptListener {

    void onConfirm();
    void onCancel();
}

/*
 * Process-wide holder that picks one Prompt strategy by mode number and forwards show,
 * secondary-show and release calls to it. Each strategy is created on its first selection and then
 * kept in a list, so dismissAll reaches every prompt selected so far. The listener is stored here
 * and applied again on every switch, so it can be set before or after switchMode. It also keeps
 * active and shown flags and a set of codes for callers to query.
 */
package com.renvivex.swstclient.prompt;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PromptManager {

    private static volatile PromptManager instance;
    /**
     * Holds each selected strategy once, in order of first selection; the NullPrompt made in the
     * constructor is not in it.
     */
    private List<Prompt> strategies = new ArrayList<>();
    private Prompt current;
    private Prompt nonePrompt;
    private Prompt dialogPrompt;
    private Prompt silentPrompt;
    private PromptListener listener;
    private boolean active;
    private int[] codes;
    private boolean shown;

    private PromptManager() {
        // Starts with a no-op prompt so that current is not null before the first switchMode call.
        current = new NullPrompt();
    }


    public static PromptManager getInstance() {
        if (instance == null) {
            synchronized (PromptManager.class) {
                if (instance == null) {
                    instance = new PromptManager();
                }
            }
        }
        return instance;
    }

    public void setListener(PromptListener listener) {
        this.listener = listener;
        if (current != null) {
            current.setListener(listener);
        }
    }

    public void switchMode(int promptMode) {
        // Mode numbers match Prompt's constants: 0 none, 1 dialog, 2 silent; any other value, such
        // as 5, falls back to none.
        switch (promptMode) {
            case 0:
                selectNonePrompt();
                break;
            case 1:
                selectDialogPrompt();
                break;
            case 2:
                selectSilentPrompt();
                break;
            default:
                selectNonePrompt();
                break;
        }
        current.setListener(listener);
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void selectNonePrompt() {
        if (nonePrompt == null) {
            nonePrompt = new NullPrompt();
            strategies.add(nonePrompt);
        }
        current = nonePrompt;
    }

    private void selectDialogPrompt() {
        if (dialogPrompt == null) {
            dialogPrompt = new DialogPrompt();
            strategies.add(dialogPrompt);
        }
        current = dialogPrompt;
    }

    private void selectSilentPrompt() {
        if (silentPrompt == null) {
            silentPrompt = new SilentPrompt();
            strategies.add(silentPrompt);
        }
        current = silentPrompt;
    }

    public boolean isDialog() {
        // The type is tested as a bit: DialogPrompt gives 0x01 & 0x01 = 1, so true, while
        // NullPrompt gives 0 and SilentPrompt gives 0x02 & 0x01 = 0.
        return (current.getType() & Prompt.MODE_DIALOG) != 0;
    }

    public boolean isSilent() {
        return (current.getType() & Prompt.MODE_SILENT) != 0;
    }


    public boolean isActive() {
        return active;
    }

    public void show(Context context, boolean isMirror) {
        current.show(context, isMirror);
    }

    public void dismissAll(Context context) {
        for (Prompt prompt : strategies) {
            prompt.dismiss(context);
        }
    }

    public void showSecondary(Context context, boolean isPresenter) {
        current.showSecondary(context, isPresenter);
    }

    public void release() {
        current.release();
    }

    public void setCodes(int[] codes) {
        // The array is kept by reference, so later changes the caller makes to it show up in
        // containsCode.
        this.codes = codes;
    }

    public boolean containsCode(int code) {
        // Linear scan that returns false when no codes are set; with codes {3, 7} it is true for 7
        // and false for 4.
        if (codes != null) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i] == code) {
                    return true;
                }
            }
        }
        return false;
    }
}

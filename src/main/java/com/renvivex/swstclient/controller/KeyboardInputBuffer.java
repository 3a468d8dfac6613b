/*
 * Collects text typed on the connect keyboard and reports every change of the buffer to the
 * InputCallback. When an InputListener is set, it hears onInputStarted when the first non-empty
 * text enters an empty buffer. It hears onInputComplete once the buffer reaches the set length.
 * The buffer is then cleared and the callback receives an empty string. A static field holds one
 * keyboard view shared by all instances.
 */
package com.renvivex.swstclient.controller;

public class KeyboardInputBuffer {

    private InputCallback displayListener;
    private boolean upperState;
    private StringBuilder buffer;
    private InputListener inputListener;
    private int maxLength;

    private static ConnectKeyboardView keyboardView;


    public KeyboardInputBuffer(InputCallback callback) {
        displayListener = callback;
        buffer = new StringBuilder();
    }

    public void append(String text) {
        if (inputListener != null && ((buffer.length() == 0) && (text.length() > 0))) {
            inputListener.onInputStarted();
        }
        buffer.append(text);
        displayListener.onBufferChanged(buffer.toString());
        // Completion needs an exact length match. With length 6, six one-character appends report
        // all six characters, but an append that jumps from 5 to 7 characters does not.
        if (inputListener != null && buffer.length() == maxLength) {
            inputListener.onInputComplete(buffer.toString());
            buffer.delete(0, buffer.length());
            displayListener.onBufferChanged("");
        }
    }

    public void deleteLast() {
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            displayListener.onBufferChanged(buffer.toString());
        }
    }

    public void setInputMode(boolean upper) {
        if (upper != upperState) {
            buffer.delete(0, buffer.length());
        }
        upperState = upper;
    }

    public void setInputListener(InputListener listener, int length) {
        inputListener = listener;
        maxLength = length;
    }

    public interface InputCallback {
        void onBufferChanged(String text);
    }

    public interface InputListener {
        void onInputComplete(String input);

        void onInputStarted();
    }

    public static void setKeyboardView(ConnectKeyboardView view) {
        keyboardView = view;
    }

    public static ConnectKeyboardView getKeyboardView() {
        return keyboardView;
    }
}

/*
 * An EditText whose limit counts a weighted length, each character weighted by
 * AddressUtils.getCharLength, instead of a plain character count. TextChangeWatcher records the
 * cursor and the text on either side of the replaced range before each edit, then the inserted
 * text. After the edit, if the weighted total exceeds maxLength, the text is rebuilt from those
 * parts keeping only the leading inserted characters that still fit. A plain LengthFilter is then
 * set to maxLength characters or, once the weight reaches the limit, to the count of characters
 * that fit. Only the two-argument constructor attaches the watcher, and a maxLength of 0 or less
 * turns the check off.
 */
package com.renvivex.swstclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renvivex.swstclient.util.AddressUtils;

@SuppressLint("AppCompatCustomView")
public class RestrictedEditText extends EditText {
    /**
     * 0 until setMaxEditLength is called, which leaves the weighted check off.
     */
    private int maxLength;
    /**
     * Text inserted by the current edit, captured in onTextChanged.
     */
    private String changedText;

    /**
     * Starts at the edit position and moves forward by one for each inserted character kept.
     */
    private int cursorPosition;
    private String textBeforeCursor = "";
    private String textAfterCursor = "";

    private TextChangeWatcher textWatcher = new TextChangeWatcher();

    public RestrictedEditText(Context context) {
        super(context);
    }

    public RestrictedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        addTextChangedListener(textWatcher);
    }

    public void setMaxEditLength(int maxLength) {
        setMaxTextLength(maxLength);
        this.maxLength = maxLength;
    }

    public void setMaxTextLength(int maxLength) {
        // Replaces every existing filter with a single LengthFilter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        this.setFilters(FilterArray);
    }

    private int weightedLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i ++) {
            length += AddressUtils.getCharLength(str.charAt(i));
        }
        return length;
    }

    /**
     * Greedy count that skips a character that would overflow but keeps scanning, e.g. weights 1,
     * 2, 1 with a limit of 3 count the first two (weight 3) and skip the third, giving 2.
     */
    private int countFittingChars(String str) {
        int weightedLength = 0;
        int countFittingChars = 0;
        for (int i = 0; i < str.length(); i ++) {
            int charWeight = AddressUtils.getCharLength(str.charAt(i));
            if (weightedLength + charWeight <= maxLength) {
                weightedLength += charWeight;
                countFittingChars ++;
            }
        }
        return countFittingChars;
    }

    private void setRestrictedTextLength(String editTextChangedContent) {
        // Strictly below the limit the character cap is maxLength; at or above it the cap is the
        // number of characters that fit.
        if (weightedLength(editTextChangedContent) < maxLength) {
            setMaxTextLength(maxLength);
        } else {
            int fittingChars = countFittingChars(editTextChangedContent);
            setMaxTextLength(fittingChars);
        }
    }

    private String setFittingCharsIntoEditText(String editTextChangedContent) {
        String returnString = editTextChangedContent;
        if (weightedLength(editTextChangedContent) > maxLength) {
            // The watcher is removed so the setText below does not run this logic again; it is
            // added back afterwards.
            removeTextChangedListener(textWatcher);
            StringBuilder builder = new StringBuilder(textBeforeCursor);
            // Starts from the weight of the text kept on both sides, e.g. limit 10 and
            // surroundings weighing 8 with inserted weights 1, 2, 1 keep only the first character
            // (9), since the second would make 11.
            int weightedLength = weightedLength(textBeforeCursor) + weightedLength(textAfterCursor);
            int charWeight;
            for (int i = 0; (weightedLength < maxLength && i < changedText.length()); i ++) {
                charWeight = AddressUtils.getCharLength(changedText.charAt(i));
                if (weightedLength + charWeight > maxLength) {
                    break;
                } else {
                    builder.append(changedText.charAt(i));
                    weightedLength += charWeight;
                    cursorPosition ++;
                }
            }
            builder.append(textAfterCursor);
            setText(builder.toString());
            // Clamped so setSelection never gets a position past the end of the text.
            if (cursorPosition > builder.length()) {
                cursorPosition = builder.length();
            }
            setSelection(cursorPosition);
            addTextChangedListener(textWatcher);
            returnString = builder.toString();
        } else {
            // Within the limit the cursor stays where the edit left it; text set as a whole, as by
            // setText, puts it at the end.
            int selection = getSelectionEnd();
            boolean wholeText = returnString.equals(changedText);
            setSelection(wholeText || selection < 0 || selection > returnString.length() ? returnString.length() : selection);
        }
        return returnString;
    }

    private boolean isUnlimited(CharSequence s) {
        // An empty text counts as unlimited, so edits made to an empty box record no surroundings
        // and use the ones last reset.
        return maxLength <= 0 || TextUtils.isEmpty(s.toString());
    }

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!isUnlimited(s)) {
                cursorPosition = start;
                // s is the text before the change; start + count is the end of the range being
                // replaced.
                textBeforeCursor = s.toString().substring(0, start);
                textAfterCursor = s.toString().substring(start + count);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isUnlimited(s)) {
                // s is the text after the change; count characters were inserted at start.
                changedText = s.toString().substring(start, start + count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (maxLength > 0) {
                // Clearing the box resets the saved parts so the next edit starts from empty
                // surroundings.
                if (TextUtils.isEmpty(s.toString())) {
                    textBeforeCursor = "";
                    textAfterCursor = "";
                } else {
                    String editTextChangedContent = s.toString();
                    setRestrictedTextLength(setFittingCharsIntoEditText(editTextChangedContent));
                }
            }
        }
    }
}

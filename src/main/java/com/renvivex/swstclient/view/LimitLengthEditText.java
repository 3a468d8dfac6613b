/*
 * An EditText that keeps its content within maxLength characters through an InputFilter and
 * reports to three optional listeners: the whole text length after each change, each time incoming
 * text is cut, and each deleteSurroundingText from the input method. The filter trims the end of
 * the incoming text instead of rejecting all of it. The input connection is wrapped so the delete
 * listener hears about a delete before it is forwarded. maxLength is Integer.MAX_VALUE until
 * setLengthLimit is called.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 限制输入长度
 */

public class LimitLengthEditText extends EditText {
    private int maxLength = Integer.MAX_VALUE;
    //处理删除
    private DeleteListener deleteListener;
    //字符长度检测
    private LengthChangeListener lengthChangeListener;
    //超过长度限制事件
    private OverLengthListener overLengthListener;
    //超出长度限制时截断输入内容
    private InputFilter lengthFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            boolean keepOriginal = true;
            String result;
            do {
                SpannableStringBuilder builder = new SpannableStringBuilder(dest);
                // Builds the text as it would read after the edit, to measure its length.
                builder.replace(dstart, dend, source.subSequence(start, end));
                result = builder.toString();
                int length = result.length();
                if (length > maxLength) {
                    keepOriginal = false;
                } else {
                    keepOriginal = true;
                }

                if (!keepOriginal) {
                    // Cuts from the end of the incoming part by the overflow, never more than the
                    // incoming length.
                    end -= Math.min(end - start, length - maxLength);
                    source = source.subSequence(start, end);
                    if (null != overLengthListener) {
                        // Fires once for each pass that is still too long.
                        overLengthListener.onOverLength();
                    }
                    // With nothing left to insert the loop stops and an empty sequence is
                    // returned.
                    if (end == start) {
                        break;
                    }
                }

            } while (!keepOriginal);
            // Returned unchanged when the edit fits.
            return source;

        }
    };

    public LimitLengthEditText(Context context) {
        super(context);
        initView(null, 0);
    }

    public LimitLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public LimitLengthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    //设置编辑内容长度改变事件监听
    public void setOnTextLengthChange(LengthChangeListener l) {
        this.lengthChangeListener = l;
    }

    public void setLengthLimit(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOverLengthLimit(OverLengthListener listener) {
        this.overLengthListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Returns null when the superclass gives no connection; otherwise the wrapper forwards all
        // calls to it.
        return connection == null ? null : new InputConnectionWrapper(connection, true) {

            @Override
            public void setTarget(InputConnection target) {
                // A null target is ignored, so the previous target stays in place.
                if (null != target) {
                    super.setTarget(target);
                }
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (deleteListener != null) {
                    // Always reports type true, whether or not the field is empty.
                    deleteListener.onDelete(true);
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    private void initView(AttributeSet attrs, int defStyle) {
        // Replaces the view's whole filter array with this single filter.
        setFilters(new InputFilter[]{lengthFilter});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length of the whole text after the change, not of the changed part.
                int length = s.toString().length();

                if (lengthChangeListener != null) {
                    lengthChangeListener.onLengthChanged(length);
                }
            }
        });
    }

    public interface DeleteListener {
        void onDelete(boolean type);
    }

    public interface LengthChangeListener {
        void onLengthChanged(int length);
    }

    public interface OverLengthListener {
        void onOverLength();
    }
}

package com.qualaza.epaper.callback;

import android.widget.EditText;
import android.widget.TextView;

/**
 * 评论输入框的回调接口: the comment popup hands its send button and input box to the screen.
 */
public interface InputBinder {

    /**
     * @param commentTextView the popup's send button
     * @param easyEdit        the popup's input box
     */
    public void bindInput(TextView commentTextView, EditText easyEdit);
}

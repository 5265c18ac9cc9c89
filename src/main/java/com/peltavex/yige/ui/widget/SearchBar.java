/*
 * A search bar inflated from a layout, with a text field, a delete button and a cancel/submit text
 * view. An internal watcher shows the delete button only while the field holds text, and tapping
 * delete empties the field. Callers set the hints through init, then attach their own watcher and
 * submit listener.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.interfaces.SimpleTextWatcher;

public class SearchBar extends LinearLayout {

    public EditText inputView;
    public TextView cancelView;

    public View deleteInputView;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this as the root, so the layout's views become children of the bar.
        LayoutInflater.from(context).inflate(R.layout.layout_search_top_bar, this);
        deleteInputView = findViewById(R.id.delete);
        inputView = (EditText) findViewById(R.id.text);
        cancelView = (TextView) findViewById(R.id.cancel);

        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the delete button's space, so the field does not shift when the
                // button appears.
                if (s.length() > 0) {
                    deleteInputView.setVisibility(View.VISIBLE);
                } else {
                    deleteInputView.setVisibility(View.INVISIBLE);
                }
            }
        });

        deleteInputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers the watcher above, which hides the delete button.
                inputView.setText(null);
            }
        });
    }

    /**
     * 初始化
     *
     * @param hint       Hint文字，如果为Integer，代表为R中的ID，如果是String，代表为文字
     * @param submitText 提交按钮文字，如果为Integer，代表为R中的ID，如果是String，代表为文字
     */
    public void init(Object hint, Object submitText) {
        // Any other type, including null, leaves that hint unchanged.
        if (hint instanceof Integer)
            inputView.setHint((Integer) hint);
        else if (hint instanceof String)
            inputView.setHint((String) hint);

        if (submitText instanceof Integer)
            cancelView.setHint((Integer) submitText);
        else if (submitText instanceof String)
            cancelView.setHint((String) submitText);
    }

    /**
     * 添加监听交互对象
     */
    public void addTextChangedListener(TextWatcher watcher) {
        // This adds the watcher alongside the internal one instead of replacing it.
        inputView.addTextChangedListener(watcher);
    }

    /**
     * 设置提交按钮的点击回调函数
     */
    public void setOnSubmit(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    /**
     * 获取文本框内文字
     */
    public String getInput() {
        return inputView.getText().toString();
    }


}

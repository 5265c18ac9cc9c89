/*
 * A single-field text editor that shows the title and initial text from extras and opens the
 * keyboard. It can switch the field to a phone keypad. OK returns the edited text under
 * KEY_OPERATION_SUCCESS; cancel finishes with no result data.
 */
package com.peltavex.yige.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.interfaces.SimpleTextWatcher;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.OddUtils;

public class EditDetailActivity extends BaseActivity {
    TextView topLeft;
    TextView topRight;
    EditText editText;
    TopBar mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_detail);

        mTopBar = (TopBar)this.findViewById(R.id.top_bar);
        this.editText = (EditText) this.findViewById(R.id.edit_detail_edit);

        // The top bar's left and right text views are kept as fields.
        this.topLeft = mTopBar.leftText;
        this.topRight = mTopBar.rightText;

        String title = this.getIntent().getStringExtra("title_id");
        String content = this.getIntent().getStringExtra("KEY_CONTENT");

        mTopBar.setDetail(title, this.getString(R.string.cancel), this.getString(R.string.ok));
        mTopBar.setOnClickListener(new View.OnClickListener() {
        	 @Override
        	  public void onClick(View v) {
        		 // Finishing without setResult leaves the default RESULT_CANCELED with no data.
        		 EditDetailActivity.this.finish();
        	 }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("KEY_OPERATION_SUCCESS", editText.getText().toString());
                // OK also uses RESULT_CANCELED, so callers must check for the
                // KEY_OPERATION_SUCCESS extra rather than the result code.
                EditDetailActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                EditDetailActivity.this.finish();
            }
        });

        // The text is set before the watcher is attached; a null content leaves the field empty.
        this.editText.setText(content);
        this.editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Defaults to false when the extra is absent.
        boolean isPhone = this.getIntent().getBooleanExtra("KEY_PHONE",false);
        if(isPhone){
            // Replaces the whole input type with the phone keypad class.
            this.editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        OddUtils.showInputMethod(this, this.editText);
    }
}

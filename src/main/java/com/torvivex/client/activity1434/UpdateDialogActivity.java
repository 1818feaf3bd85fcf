/*
 * Dialog-style activity with two modes chosen by the "message" int extra. At 0 or absent, it shows
 * the saved update notes, and OK starts UpdateService with op 2. Any other value is shown as a
 * string resource with the button labels swapped, and either button just closes the dialog.
 */
package com.torvivex.client.activity1434;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.util.SharedPreUtil;

/**
 * 版本更新对话框
 * 
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {

    private TextView dialog_msg;
    private TextView dialog_btn_ok;
    private TextView dialog_btn_cancel;
    /**
     * Holds the "message" extra. Zero selects update mode in both onCreate and onClick.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        id = intent.getIntExtra("message", 0);
        setContentView(R.layout.btn2_update_dialog_layout);
        dialog_msg = (TextView) findViewById(R.id.update_dialog_content);
        dialog_btn_ok = (TextView) findViewById(R.id.update_dialog_button_ok);
        dialog_btn_cancel = (TextView) findViewById(R.id.update_dialog_button_cancle);
        dialog_btn_ok.setOnClickListener(this);
        dialog_btn_cancel.setOnClickListener(this);
        if (intent == null || id == 0) {
            String updateInfo = SharedPreUtil.getUpdateData(this).getContent();
            // When the saved content is null or empty, only a toast is shown, and the dialog stays
            // open with no message.
            if (updateInfo != null && !"".equals(updateInfo)) {
                // Each "&nbsp;" that starts a line is swapped for spaces so the indent shows as
                // plain text.
                String str = updateInfo.replaceAll("\n&nbsp;", "\n　  ");
                dialog_msg.setText(str);
                dialog_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                Toast.makeText(this, R.string.failure_to_getupdate_info, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // setText(int) treats id as a string resource id.
            dialog_msg.setText(id);
            // In message mode the labels are swapped, but both buttons only call finish, so the
            // labels do not change behaviour.
            dialog_btn_ok.setText(R.string.cancle);
            dialog_btn_cancel.setText(R.string.ok);
        }
    }

    @Override
    public void onClick(View v) {
        // The mode is read again from id so clicks follow the same choice made in onCreate.
        if (id == 0) {
            if (v == dialog_btn_ok) {
                Intent intent = new Intent(this, UpdateService.class);
                intent.putExtra("op", 2);
                startService(intent);
                finish();
            }
            if (v == dialog_btn_cancel) {

                finish();
            }
        } else {
            finish();
        }

    }
}

/*
 * Collects the old password, a new password and its confirmation, checks them in that order, and
 * sends the change through UserManager with one shared callback. While a request runs, a progress
 * indicator shows and the submit button is disabled; onConnectionFinished undoes both. On success
 * a one-button dialog appears, and its button closes this screen.
 */
package com.galsavio.yeedriving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCDialog;

/**
 * 修改密码Activity
 *
 */
public class PasswordUpdateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Bound in initUI, which needs the layout set by setContentView first.
     */
    EditText etOldPassword,etPassword,etPasswordConfirm;
    Button btnSubmit;
    YCDialog dialogSuccess;
    UserManager userManager;

    /**
     * Read from the inputs on each submit; a failed check leaves later fields holding values from
     * an earlier attempt.
     */
    String strOldPassword;
    String strPassword;
    String strPasswordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_update);

        userManager = new UserManager();
        initTitlebar(getString(R.string.password_update),true);
        initUI();
    }
    private void initUI(){
        etOldPassword = (EditText) findViewById(R.id.EditText_PasswordUpdateActivity_password_old);
        etPassword = (EditText) findViewById(R.id.EditText_PasswordUpdateActivity_password);
        etPasswordConfirm = (EditText) findViewById(R.id.EditText_PasswordUpdateActivity_password_confirm);
        btnSubmit = (Button) findViewById(R.id.Button_PasswordUpdateActivity_submit);
        btnSubmit.setOnClickListener(this);

        etOldPassword.setText("");
        etPassword.setText("");
        etPasswordConfirm.setText("");
    }

    @Override
    public void onClick(View v) {
        // The submit button is the only view registered with this listener that gets handled.
        if(v == btnSubmit){
            doSubmit();
        }
    }
    /**
     * The first failing check shows its toast and stops, so no request is sent.
     */
    private void doSubmit(){

        strOldPassword = etOldPassword.getText().toString();
        if(YCTool.isStringNull(strOldPassword)){
            makeToast(R.string.old_password);
            return;
        }
        strPassword = etPassword.getText().toString();
        if(YCTool.isStringNull(strPassword)){
            makeToast(R.string.please_input_new_password);
            return;
        }
        strPasswordConfirm = etPasswordConfirm.getText().toString();
        // The confirmation is only compared with the new password, which has already passed its
        // own check. Example: new "abc" with confirmation "abd" shows password_different.
        if(!strPasswordConfirm.equals(strPassword)){
            makeToast(R.string.password_different);
            return;
        }

        progressShow(getString(R.string.doing) + getString(R.string.password_reset),true);
        // Blocks a second request while one is running; the callback turns the button back on.
        btnSubmit.setEnabled(false);
        userManager.changePassword(strOldPassword,strPassword,viewCallBack);
    }

    /**
     * Shared by every changePassword call from this screen.
     */
    private ViewCallBack viewCallBack = new ViewCallBack() {
        @Override
        public void onConnectionFinished() {
            progressHide();
            btnSubmit.setEnabled(true);
        }

        @Override
        public void onSuccess() {
            showSuccessDialog();
        }

        @Override
        public void onFailure(String errorMsg) {
            makeToast(errorMsg);
        }
    };
    private void showSuccessDialog(){
        // Built once and reused if a later success shows it again.
        if(dialogSuccess == null){
            dialogSuccess = new YCDialog(this);
            dialogSuccess.setMessage(getString(R.string.password_update)+getString(R.string.success),null);
            dialogSuccess.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
            dialogSuccess.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSuccess.dismiss();
                    finish();
                }
            });
        }
        dialogSuccess.show();
    }
}

/*
 * Collects sign-up details for a new account, checks them on the device, then sends them to the
 * server off the main thread. The room is not typed but picked in CollegeActivity, whose result
 * sets floorId and room through onActivityResult; submitRegister will not proceed until that has
 * happened. On submit, a loading dialog stays up while HttpUserManager.register runs in an
 * AsyncTask, and the result string decides between closing the screen and showing an error dialog.
 */
package com.torvonor.campusshopping.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.CollegeActivity;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.RegisterInfo;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.MD5Utils;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.regex.Pattern;

public class Register3Activity extends BaseActivity implements View.OnClickListener {

    private Context mContext = this;
    private MyApplication appContext;// 全局Context

    private TextView head_title;// 标题
    private LinearLayout back_layout;// 返回按钮
    private Button forget_pas;// 忘记密码

    private Button register_btn;// 注册按钮
    private EditText txtNickname;// 昵称
    private TextView txtRoom;// 房间号
    private EditText txtPhone;// 手机号码
    private EditText txtPassword;// 密码
    private EditText txtRetypePassword;// 重复密码

    /**
     * Both stay null until CollegeActivity returns RESULT_OK; a null or empty room blocks
     * registration in submitRegister.
     */
    private String floorId, room;

    private Button register;// 立即登录

    // 重写 onCreate 方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_register_3);// 绑定布局
        appContext = (MyApplication) getApplication();
        init();

        head_title.setText(R.string.register_3_title);
    }

    // 初始化视图
    public void init() {

        back_layout = (LinearLayout) findViewById(R.id.back_layout);// 获取返回按妞控件
        head_title = (TextView) findViewById(R.id.main_head_title);// 获取标题控件
        back_layout.setVisibility(View.GONE);    //不显示返回按钮

        // 注册按钮功能监听
        register_btn = (Button) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);

        txtNickname = (EditText) findViewById(R.id.nickname_text);
        txtRoom     = (TextView) findViewById(R.id.room_text);
        txtPhone    = (EditText) findViewById(R.id.phone_text);
        txtPassword = (EditText) findViewById(R.id.password_text);
        txtRetypePassword = (EditText) findViewById(R.id.retype_pas_text);

        // Each clear button empties only its own field. The room field has no clear button and
        // changes only when a room is picked again.
        findViewById(R.id.navigate_room).setOnClickListener(this);
        findViewById(R.id.delete_nickname).setOnClickListener(this);
        findViewById(R.id.delete_phone).setOnClickListener(this);
        findViewById(R.id.delete_passwd).setOnClickListener(this);
        findViewById(R.id.retype_pass_delete_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigate_room:{
                Intent intent = new Intent(this, CollegeActivity.class);
                // Request code 1 is the value onActivityResult checks before it reads the picked
                // floor and room.
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.back_layout:// 点击返回
                finish();
                break;
            case R.id.delete_phone:
                txtPhone.setText("");
                break;
            case R.id.register_btn:// 提交注册
                submitRegister();
                break;
            case R.id.delete_nickname:
                txtNickname.setText("");
                break;
            case R.id.delete_passwd:
                txtPassword.setText("");
                break;
            case R.id.retype_pass_delete_btn:
                txtRetypePassword.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any result other than RESULT_OK, keeps the previous floorId and
        // room. The label joins floor name and room with no separator, so "A" and "101" show as
        // "A101".
        if (requestCode == 1 && resultCode == RESULT_OK){
            floorId = data.getStringExtra("floorId");
            String floorName = data.getStringExtra("floorName");
            room = data.getStringExtra("room");
            txtRoom.setText(floorName + room);
        }
    }

    /**
     * Both overloads show a one-button alert titled with the app name, and the button only closes
     * it. This form takes a string resource id; the String form below shows server text as it is.
     */
    private void showMessageDialog(int messageId){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(messageId)
                .setNegativeButton(R.string.confirmation,null)
                .create();
        alert.show();
    }

    private void showMessageDialog(String message){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setNegativeButton(R.string.confirmation,null)
                .create();
        alert.show();
    }

    /**
     * Matches the whole string: a 1, then a digit from 3 to 9, then nine more digits, 11 digits in
     * all. "13812345678" passes; "12345678901" fails on its second digit.
     */
    public static boolean validMobile(String mobile){
        String express = "1[3-9][0-9]{9}";
        Pattern pattern = Pattern.compile(express);
        return pattern.matcher(mobile).matches();
    }

    public void submitRegister(){

        String phoneNo = txtPhone.getText().toString();
        String nickName = txtNickname.getText().toString();
        String password = txtPassword.getText().toString();
        String retype   = txtRetypePassword.getText().toString();

        // Checks run in this order and stop at the first failure, so each tap shows at most one
        // message and the request is sent only when every check passes.
        if (TextUtils.isEmpty(phoneNo)){
            showMessageDialog(R.string.msg_phone_empty);
        } else if (phoneNo.length() != 11 || !phoneNo.startsWith("1")) {
            showMessageDialog(R.string.msg_phone_wrong);
        } else if (!validMobile(phoneNo)){
            showMessageDialog(R.string.msg_phone_wrong);
        } else if (TextUtils.isEmpty(room)){
            showMessageDialog(R.string.msg_room_empty);
        } else if (TextUtils.isEmpty(nickName)){
            showMessageDialog(R.string.msg_nickname_empty);
        } else if (TextUtils.isEmpty(password)) {
            showMessageDialog(R.string.msg_password_empty);
        } else if (TextUtils.isEmpty(retype)){
            showMessageDialog(R.string.msg_retype_empty);
        } else if (!TextUtils.equals(password,retype)){
            // TextUtils.equals compares content, and this check is reached only when both fields
            // are non-empty.
            showMessageDialog(R.string.msg_retype_notequals);
        } else {
            // 发送注册请求
            final RegisterInfo reg = new RegisterInfo();
            // The picked room string is used both as room and as address.
            reg.setRoom(room);
            reg.setNickname(nickName);
            // The password leaves this screen only in the form returned by MD5Utils.get32MD5,
            // never as typed.
            reg.setPassword(MD5Utils.get32MD5(password));
            reg.setMobile(phoneNo);
            reg.setFloorId(floorId);
            reg.setAddress(room);

            // The dialog is shown before the task starts and is dismissed in onPostExecute in
            // every outcome.
            final Dialog dialog = UIHelper.loadingData(mContext, R.string.msg_register);
            dialog.show();

            AsyncTask<String, String, String> task = new AsyncTask<String, String, String>(){

                @Override
                protected String doInBackground(String... params) {
                    RegisterInfo res = null;
                    try {
                        res = HttpUserManager.register(appContext, reg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Folds the reply into one string: "OK" when the status is "success", the
                    // server's message for any other status, and "BAD" when there is no reply
                    // object because the call threw or returned null.
                    return res != null ? ("success".equals(res.getStatus()) ? "OK" : res.getMessage()) : "BAD";
                }

                @Override
                public void onPostExecute(String msg) {
                    dialog.dismiss();
                    // Runs on the main thread. Success closes the screen with no further message,
                    // "BAD" shows the generic register_error text, and anything else is shown as
                    // the server's own message.
                    if("OK".equals(msg)) {
                        finish();
                    } else {
                        if ("BAD".equals(msg)) {
                            showMessageDialog(R.string.register_error);
                        } else {
                            showMessageDialog(msg);
                        }
                    }
                }
            };

            // The argument is ignored by doInBackground.
            task.execute("");
        }

    }

}

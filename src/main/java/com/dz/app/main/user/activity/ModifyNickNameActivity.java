/*
 * Edits the user's nickname through an activity-scoped UserViewModel. initData registers observers
 * for user info and for the submit result, then calls queryUserInfo, whose result fills the input.
 * The save button in the title bar sends the input text to updateNickname. A successful result
 * posts a MessageEvent on EventBus and closes the screen, and a failed one toasts the result's
 * message.
 */
package com.dz.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.entity.UserResItem;
import com.dz.app.main.service.viewmodel.Result;
import com.dz.app.main.service.viewmodel.UserViewModel;
import com.dz.app.main.user.bean.UserInfoBean;
import com.dz.app.main.user.presenter.ModifyNickNameContract;
import com.velvono.app.MessageEvent;
import com.velvono.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 昵称修改页面
 *
 */
public class ModifyNickNameActivity extends BaseActivity implements ModifyNickNameContract.View {

    private EditText etInput;

    private ModifyNickNameContract.Presenter presenter;

    private UserViewModel userViewModel;
    private UserInfoBean userInfoBean;
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    protected void initView() {
        // ViewModelProvider(this) scopes the view model to this activity, so it survives
        // configuration changes.
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        etInput = findViewById(R.id.et_input);

        setBtnBack();
        setCenterTitle(R.string.user_info_center_title);
        setClickListener();
    }

    @Override
    public void initData() {
       // Registered before queryUserInfo runs below; the cursor is placed after the loaded
       // nickname.
       userViewModel.getUserInfo().observe(this, (UserResItem item) -> {
           if (item!=null){
               String text = item.getNickname();
               etInput.setText(text);
               etInput.setSelection(text.length());
           }
       });
       userViewModel.getSubmitResult().observe(this, (Result result) -> {
           // Null results are ignored; otherwise the success flag picks between closing and
           // toasting the message.
           if (result!=null){
               if (result.isSuccessful()){
                   modSuccess();
               }else {
                   showMessage(result.message);
               }
           }
       });
       userViewModel.queryUserInfo();
    }

    @Override
    public void modSuccess() {
        // 修改个人信息后，发广播
        MessageEvent messageEvent = new MessageEvent(3);
        // Posted before finish so EventBus subscribers see the change even though this screen is
        // closing.
        EventBus.getDefault().post(messageEvent);
        finish();
    }

    @Override
    public void setPresenter(ModifyNickNameContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void setClickListener() {
        setBtnRight(R.string.btn_save, (View v) -> {
            String text = etInput.getText().toString();
            // Sent untrimmed and without an emptiness check; the outcome only comes back through
            // the submit-result observer.
            userViewModel.updateNickname(text);
        });
    }

    @Override
    public void showMessage(String msg) {
        CommonUtils.showToast(this, msg);
    }
}

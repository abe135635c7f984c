/*
 * Screen for changing the account password: the user types the current password, a new one and a
 * repeat of it, and submit sends the current and new values to the ForgetPasswordPresenter created
 * in initData. initView looks up the views and wires every listener. After each edit to any of the
 * three fields, the submit button's enabled state is recalculated. checkParam validates again on
 * click before the presenter is called. When the presenter calls resetPasswordSuccess, the new
 * password is stored as a SHA-256 string through AccountUtil and the screen closes. Eye icons
 * toggle masking and cross icons clear a field, one of each per field.
 */
package com.dz.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.main.user.presenter.ForgetPasswordContract;
import com.dz.app.main.user.presenter.ForgetPasswordPresenter;
import com.dz.common.AccountUtil;
import com.velvono.common.SimpleTextWatcher;
import com.velvono.util.CommonUtils;
import com.velvono.util.EncryptUtil;
import com.velvono.util.UIUtils;

public class SetPasswordActivity extends BaseActivity implements ForgetPasswordContract.View {
    private EditText etPassword0;
    private EditText etPassword1;
    private EditText etPassword2;
    private Button btnSubmit;
    private ImageView ivShowPassword0;
    private ImageView ivShowPassword1;
    private ImageView ivShowPassword2;

    private ImageView ivClearPassword0;
    private ImageView ivClearPassword1;
    private ImageView ivClearPassword2;

    private TextView tvForgetPassword;

    protected ForgetPasswordContract.Presenter presenter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initData() {
        setPresenter(new ForgetPasswordPresenter(this));
    }

    @Override
    protected void initView() {
        setCenterTitle(R.string.mod_password_center_title);
        setBtnBack();
        etPassword0 = findViewById(R.id.et_old_password);
        etPassword1 = findViewById(R.id.et_password1);
        etPassword2 = findViewById(R.id.et_password2);
        btnSubmit = findViewById(R.id.btn_submit);

        ivShowPassword0 = findViewById(R.id.iv_show_old_password);
        ivShowPassword1 = findViewById(R.id.iv_show_password1);
        ivShowPassword2 = findViewById(R.id.iv_show_password2);

        ivClearPassword0 = findViewById(R.id.iv_old_pwd_clear);
        ivClearPassword1 = findViewById(R.id.iv_new_pwd_clear);
        ivClearPassword2 = findViewById(R.id.iv_new_pwd2_clear);

        tvForgetPassword = findViewById(R.id.forget_old_password_id);

        setClickListener();
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing one toast and returning
     * false: empty current password, then empty new password, then a new password that differs
     * from its repeat. The strings are not trimmed here, although the button state check trims
     * them.
     */
    private boolean checkParam(String pwd0, String pwd1, String pwd2) {
        if (TextUtils.isEmpty(pwd0)) {
            CommonUtils.showToast(this, R.string.forget_password_hint_password0);
            return false;
        }

        if (TextUtils.isEmpty(pwd1)) {
            CommonUtils.showToast(this, R.string.password_empty_hint);
            return false;
        }

        // An empty repeat is caught here as a mismatch. For example, pwd1 "abc" with pwd2 ""
        // fails, and so does pwd1 "abc" with pwd2 "abd".
        if (!TextUtils.equals(pwd1, pwd2)) {
            CommonUtils.showToast(this, R.string.two_input_password_error);
            return false;
        }

        return true;
    }

    protected void setClickListener() {
        btnSubmit.setOnClickListener(v -> {
            String pwd0 = etPassword0.getText().toString();
            String pwd1 = etPassword1.getText().toString();
            String pwd2 = etPassword2.getText().toString();

            if (!checkParam(pwd0, pwd1, pwd2)) {
                return;
            }

            // The presenter is assigned through setPresenter in initData. While it is unset, a
            // valid submit does nothing.
            if (presenter != null) {
                // pwd2 is not passed because checkParam has already proved it equal to pwd1.
                presenter.resetPassword(mActivity, pwd0, pwd1);
            }
        });

        tvForgetPassword.setOnClickListener(view -> ForgetPasswordActivity
            .startActivity(mActivity, "FROM_MODIFICATION_PWD"));
        ivShowPassword0.setOnClickListener(v -> {
            doUpdateInputType(etPassword0, ivShowPassword0);
        });
        ivShowPassword1.setOnClickListener(v -> {
            doUpdateInputType(etPassword1, ivShowPassword1);
        });
        ivShowPassword2.setOnClickListener(v -> {
            doUpdateInputType(etPassword2, ivShowPassword2);
        });

        ivClearPassword0.setOnClickListener(v -> etPassword0.setText(""));
        ivClearPassword1.setOnClickListener(v -> etPassword1.setText(""));
        ivClearPassword2.setOnClickListener(v -> etPassword2.setText(""));

        // All three watchers call the same check, so the button reflects all fields after any
        // edit. A clear icon's setText("") also fires afterTextChanged.
        addTextChangedListener(etPassword0);
        addTextChangedListener(etPassword1);
        addTextChangedListener(etPassword2);
    }

    @Override
    public void setPresenter(ForgetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String msg) {
        CommonUtils.toast(this, msg);
    }

    @Override
    public void codeSuccess() {

    }

    @Override
    public void forgetPasswordSuccess(String msg) {

    }

    @Override
    public void resetPasswordSuccess(String msg) {
        CommonUtils.toast(this, msg);

        try {
            // Reads the new-password field when the presenter reports success, not at submit time,
            // and hashes it before saving. Because of the finally block, the screen closes even if
            // hashing or saving throws.
            AccountUtil.savePassword(this, EncryptUtil.encryptSHA256Str(etPassword1.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    private void addTextChangedListener(EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkLoginButtonState();
            }
        });
    }

    /**
     * Enables submit only when all three fields are non-empty after trimming. For example, "a", "
     * ", "b" disables it because the middle field trims to "".
     */
    private void checkLoginButtonState() {
        String mDaiDaima = etPassword0.getText().toString().trim();
        String mYanZFma = etPassword1.getText().toString().trim();
        String mPassword = etPassword2.getText().toString().trim();
        btnSubmit.setEnabled(!TextUtils.isEmpty(mDaiDaima) && !TextUtils.isEmpty(mYanZFma) && !TextUtils
            .isEmpty(mPassword));
    }

    /**
     * A field masked by PasswordTransformationMethod switches to plain text and shows the
     * show-password icon. Any other state switches back to masked with the hide icon.
     */
    private void doUpdateInputType(EditText editText, ImageView imageView) {
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_show_password));
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_hide_password));
        }

        // Moves the cursor after the last character so typing continues at the end after the
        // toggle.
        editText.setSelection(editText.getText().toString().length());
    }

}

/*
 * Runs the password-reset screen, driven by a phone number and a verification code. initView binds
 * the views and wires every listener through setClickListener. initData then fills and locks the
 * phone field from the stored account, installs a ForgetPasswordPresenter, and re-enables the
 * phone inputs unless the screen was opened with FROM_MODIFICATION_PWD. Tapping the code link
 * checks the phone and area code before asking the presenter for a code, and codeSuccess starts a
 * 60-second countdown on that link. Submit checks every field and calls presenter.forgetPassword;
 * on success the new password's SHA-256 hash is saved through AccountUtil and the screen closes.
 */
package com.dz.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.APIConfig;
import com.dz.app.base.BaseActivity;
import com.dz.app.main.user.bean.UserInfoBean;
import com.dz.app.main.user.presenter.ForgetPasswordContract;
import com.dz.app.main.user.presenter.ForgetPasswordPresenter;
import com.dz.app.widget.dialog.ElementPopupWindow;
import com.dz.common.AccountUtil;
import com.dz.common.PhoneUtil;
import com.velvono.common.SimpleTextWatcher;
import com.velvono.util.CommonUtils;
import com.velvono.util.EncryptUtil;
import com.velvono.util.UIUtils;

/**
 * 忘记密码/修改密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements ForgetPasswordContract.View {

    private ImageView ivShowPassword1;
    private ImageView ivShowPassword2;
    private ImageView ivClearPassword1;
    private ImageView ivClearPassword2;
    private Button btnSubmit;
    private TextView tvCodeHint;
    private TextView spinnerPhone, newTitleView, tipsView;

    private EditText etPhone;
    private EditText etCode, etPassword1, etPassword2;
    private ForgetPasswordContract.Presenter presenter;
    /**
     * Options for the area-code popup, loaded from R.array.phone in setupDefaultValue; mAreaCode
     * is the current choice, first set there and then replaced by popup selections.
     */
    private String[] mAreaCodes;
    private String mAreaCode;

    /**
     * Value of the "from" extra that keeps the phone number and area code locked after initData.
     */
    public static final String FROM_MODIFICATION_PWD = "FROM_MODIFICATION_PWD";
    private String pageFrom;
    private View spinnerPhoneLayout;

    /**
     * The "from" extra is read back by readBundle into pageFrom, which decides in initData whether
     * the phone inputs stay editable.
     */
    public static void startActivity(Context context, String from) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        setCenterTitle("");
        setBtnBack();
        newTitleView = findViewById(R.id.new_title_id);
        newTitleView.setText(R.string.mod_password_center_title);
        tipsView = findViewById(R.id.layout_password1_tips_id);
        spinnerPhoneLayout = findViewById(R.id.spinner_phone_layout_id);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        etPassword1 = findViewById(R.id.et_password1);
        etPassword2 = findViewById(R.id.et_password2);

        btnSubmit = findViewById(R.id.btn_submit);
        tvCodeHint = findViewById(R.id.tv_code_hint);

        spinnerPhone = findViewById(R.id.spinner_phone);

        ivShowPassword1 = findViewById(R.id.iv_show_password1);
        ivShowPassword2 = findViewById(R.id.iv_show_password2);
        ivClearPassword1 = findViewById(R.id.iv_new_pwd_clear);
        ivClearPassword2 = findViewById(R.id.iv_new_pwd2_clear);

        // Hidden here; initData sets the tips view to VISIBLE, so whichever of the two runs last
        // wins.
        tipsView.setVisibility(View.GONE);
        setClickListener();
    }

    @Override
    public void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        if (bundle != null) {
            pageFrom = bundle.getString("from");
        }
    }

    @Override
    public void initData() {
        // setupDefaultValue disables the phone inputs, and the setEnabled calls below then
        // override that, so this order matters.
        setupDefaultValue();
        setPresenter(new ForgetPasswordPresenter(this));
        setCenterTitle("");
        // True for any value other than FROM_MODIFICATION_PWD, including a null pageFrom when no
        // extra was given.
        boolean show = !TextUtils.equals(pageFrom, FROM_MODIFICATION_PWD);
        // Set whatever pageFrom is; initView also writes a title into this view, and the later
        // call decides what shows.
        newTitleView.setText(R.string.forget_password_center_title);
        spinnerPhone.setEnabled(show);
        etPhone.setEnabled(show);
        etPhone.requestFocus();
        tipsView.setVisibility(View.VISIBLE);
    }

    protected String[] getAreaCode() {
        return getResources().getStringArray(R.array.phone);
    }

    @Override
    public void codeSuccess() {
        // The link stays disabled and greyed for the whole countdown, so a new code cannot be
        // requested until onFinish.
        tvCodeHint.setEnabled(false);
        tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity, R.attr.register_auth_code_disable));
        // 60000 ms total with 1000 ms ticks; onTick shows whole seconds left by integer division,
        // e.g. 59400 ms becomes "59s" in the count-down format string.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String format = String.format(getResources().getString(R.string.code_login_count_down), millisUntilFinished / 1000 + "s");
                tvCodeHint.setText(format);
            }

            @Override
            public void onFinish() {
                tvCodeHint.setClickable(true);
                tvCodeHint.setText(R.string.btn_get_code);
                tvCodeHint.setEnabled(true);
                tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity, R.attr.register_auth_code));
            }
        }.start();
    }

    protected void setClickListener() {
        // Reads the raw, untrimmed field texts; checkParam shows a toast and stops here on the
        // first invalid value.
        btnSubmit.setOnClickListener(v -> {
            String phone = etPhone.getText().toString();
            String areaCode = mAreaCode;
            String code = etCode.getText().toString();
            String password1 = etPassword1.getText().toString();
            String password2 = etPassword2.getText().toString();
            boolean check = checkParam(phone, areaCode, code, password1, password2);
            if (!check) {
                return;
            }
            if (presenter != null) {
                presenter.forgetPassword(phone, password1, code);
            }
        });
        tvCodeHint.setOnClickListener(v -> {
            // 获取验证码
            String phone = etPhone.getText().toString();
            String areaCode = mAreaCode;
            // The fixed non-empty code and matching password arguments always pass those checks,
            // so only an empty phone or area code can stop the request.
            if (!checkParam(phone, areaCode, "1", "111111", "111111")) {
                return;
            }
            if (presenter != null) {
                // The area code is converted through PhoneUtil.getTranche before it is sent with
                // the phone number.
                presenter.getCode(phone, PhoneUtil.getTranche(areaCode));
            }
        });

        ivShowPassword1.setOnClickListener(v -> {
            // Toggles between masked and plain text, and switches the icon to match the new state.
            if (etPassword1.getTransformationMethod() instanceof PasswordTransformationMethod) {
                etPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowPassword1.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_show_password));
            } else {
                etPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowPassword1.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_hide_password));
            }
            // Changing the transformation method can move the cursor, so the caret is put back at
            // the end of the text.
            etPassword1.setSelection(etPassword1.getText().toString().length());
        });
        ivShowPassword2.setOnClickListener(v -> {
            if (etPassword2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                etPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowPassword2.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_show_password));
            } else {
                etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowPassword2.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_hide_password));
            }
            etPassword2.setSelection(etPassword2.getText().toString().length());
        });

        ivClearPassword1.setOnClickListener(v -> {
            etPassword1.setText("");
        });
        ivClearPassword2.setOnClickListener(v -> {
            etPassword2.setText("");
        });

        // Each of the four fields re-evaluates the submit button after every edit.
        addTextChangedListener(etPhone);
        addTextChangedListener(etCode);
        addTextChangedListener(etPassword1);
        addTextChangedListener(etPassword2);

        spinnerPhone.setOnClickListener((view) -> {
            // A new popup is built on each tap; a chosen item overwrites mAreaCode and the label,
            // and dismissing without a choice keeps the old value.
            ElementPopupWindow popupWindow = new PhonePopupWindow(mActivity);
            popupWindow.show(spinnerPhoneLayout, mAreaCodes, mAreaCode, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View view, String s) {
                    mAreaCode = s;
                    spinnerPhone.setText(mAreaCode);
                }

                @Override
                public void onDismiss() {

                }
            });
        });
    }

    private void addTextChangedListener(EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkLoginButtonState();
            }
        });
    }

    /**
     * Enables submit only when phone, both passwords and code are all non-empty after trimming, so
     * whitespace-only input keeps it disabled.
     */
    private void checkLoginButtonState() {
        String phone = etPhone.getText().toString().trim();
        String password1 = etPassword1.getText().toString().trim();
        String password2 = etPassword2.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        btnSubmit.setEnabled(!TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(password1)
                && !TextUtils.isEmpty(password2)
                && !TextUtils.isEmpty(code));
    }

    /**
     * Checks in a fixed order and toasts only the first failure; e.g. passwords "abc" and "abd"
     * pass the empty checks and fail the equality check with two_input_password_error.
     */
    private boolean checkParam(String phone, String areaCode, String code, String password, String confirmPwd) {
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(this, R.string.phone_empty_hint);
            return false;
        }
        if (TextUtils.isEmpty(areaCode)) {
            CommonUtils.showToast(this, R.string.area_code_empty_hint);
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(this, R.string.code_empty_hint);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast(this, R.string.password_empty_hint);
            return false;
        }
        if (!TextUtils.equals(password, confirmPwd)) {
            CommonUtils.showToast(this, R.string.two_input_password_error);
            return false;
        }
        return true;
    }

    @Override
    public void forgetPasswordSuccess(String msg) {
        resetPasswordSuccess(msg);
    }

    @Override
    public void resetPasswordSuccess(String msg) {
        CommonUtils.toast(this, msg);
        // Hashes whatever text is still in the first password field; finish in finally closes the
        // screen even if hashing or saving throws.
        try {
            // 保存密码
            AccountUtil.savePassword(this, EncryptUtil.encryptSHA256Str(etPassword1.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    @Override
    public void setPresenter(ForgetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String msg) {
        CommonUtils.toast(this, msg);
    }

    /**
     * Prefers the stored mobile number, then the login name, then an empty string; the guest
     * account is never shown and counts as empty for the area-code check.
     */
    private void setupDefaultValue() {
        String account;
        UserInfoBean userInfoBean = AccountUtil.getUserInfo(this);
        if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getMobile())) {
            account = userInfoBean.getMobile();
        } else if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getLoginName())) {
            account = userInfoBean.getLoginName();
        } else {
            account = "";
        }
        if (!APIConfig.getGuestAccount().equals(account)) {
            etPhone.setText(account);
        } else {
            account = "";
            etPhone.setText(account);
        }
        spinnerPhone.setEnabled(false);
        etPhone.setEnabled(false);

        String[] areaCodes = getAreaCode();

        // Area-code index 0 by default, 1 if isHKPhoneLegal accepts the account, 2 if
        // isSGPhoneLegal does; the HK check runs first, and index 2 needs the array to hold at
        // least three entries.
        int index = 0;
        if (AccountUtil.isHKPhoneLegal(account)) {
            index = 1;
        } else if (AccountUtil.isSGPhoneLegal(account)) {
            index = 2;
        }
        mAreaCode = areaCodes[index];
        spinnerPhone.setText(mAreaCode);
        mAreaCodes = areaCodes;
    }
}

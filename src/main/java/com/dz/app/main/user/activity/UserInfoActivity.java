/*
 * Profile screen that shows nickname, customer number, masked phone and avatar from UserViewModel,
 * and lets the user edit the nickname, open the password change or replace the avatar. initView
 * creates the ViewModel and looks up views. initData dereferences that ViewModel, so it needs
 * initView to have run, and it registers the observers and triggers the first queryUserInfo. A new
 * avatar goes from a dialog choice through ImageHelper (gallery or camera) to cropResult, which
 * uploads it. The submit-result observer then shows the local file, queries the profile again and
 * posts a MessageEvent of type 3. Downloaded avatar bitmaps are cached in AppManager, keyed by
 * URL.
 */
package com.dz.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.service.viewmodel.UserViewModel;
import com.dz.app.main.user.bean.UserInfoBean;
import com.dz.app.main.user.presenter.UserInfoContract;
import com.dz.app.manager.AppManager;
import com.dz.app.widget.dialog.CommonDialog;
import com.dz.common.AccountUtil;
import com.dz.common.DzUtilsKt;
import com.dz.common.ImageHelper;
import com.velvono.app.MessageEvent;
import com.velvono.util.BitmapLoader;
import com.velvono.util.CommonUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity implements UserInfoContract.View {
    public static final String TAG = "UserInfoActivity";
    private ImageView ivHeadIcon;
    private TextView tvNickName;

    private TextView tvAccount;
    private TextView tvPhone;

    private View layoutNickName;
    private View layoutPassword;
    private View layoutHead;

    private UserViewModel userViewModel;
    /**
     * Avatar URL last given to uploadSuccess; modSuccess reads it.
     */
    private String url;
    private ImageHelper imageHelper;
    /**
     * Last non-empty avatar file handed to updateAvatar; it is decoded and shown once a submit
     * succeeds.
     */
    private File tmpHeadFile;
    private UserInfoBean userInfoBean;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        imageHelper = new ImageHelper(this);
        // Fills the views from each non-null profile; null values are ignored. The avatar is only
        // reloaded when the URL is non-empty, otherwise the current image stays.
        userViewModel.getUserInfo().observe(this, item -> {
            if (item != null) {
                tvNickName.setText(item.getNickname());
                // Concatenation turns the customer number into text, so 1024 becomes "1024".
                String account = "" + item.getCusNo();
                tvAccount.setText(account);
                tvPhone.setText(item.getMobileInMask());

                String avatarUrl = item.getAvatar();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    setHeadIcon(avatarUrl);
                }
            }
        });
        // Both branches dismiss the wait dialog that cropResult opened. On success, the new local
        // file is shown at once, before the re-query returns a URL for it.
        userViewModel.getSubmitResult().observe(this, result -> {
            dismissWaitDialog();
            if (result.isSuccessful()) {
                if (null != tmpHeadFile) {
                    Bitmap bitmap = BitmapFactory.decodeFile(tmpHeadFile.getPath());
                    ivHeadIcon.setImageBitmap(bitmap);
                }

                userViewModel.queryUserInfo();

                MessageEvent messageEvent = new MessageEvent(3);
                EventBus.getDefault().post(messageEvent);
            } else {
                toast(result.message);
            }
        });

        // Initial load; the result arrives through the profile observer registered above.
        userViewModel.queryUserInfo();
    }

    @Override
    protected void initView() {
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        ivHeadIcon = findViewById(R.id.iv_head_icon);
        tvNickName = findViewById(R.id.tv_nickname);
        tvAccount = findViewById(R.id.tv_account);
        tvPhone = findViewById(R.id.tv_phone);
        layoutNickName = findViewById(R.id.layout_nickname);
        layoutPassword = findViewById(R.id.layout_password);
        layoutHead = findViewById(R.id.layout_head);

        setBtnBack();
        setCenterTitle(R.string.user_info_center_title);
        setClickListener();
    }

    private void setClickListener() {
        // The dialog is prefilled with the nickname currently shown. Only a callback with i == 0
        // submits the entered value; any other value does nothing.
        layoutNickName.setOnClickListener(v ->
            DzUtilsKt.showInputNickName(UserInfoActivity.this,
                tvNickName.getText().toString(),
                getString(R.string.user_info_nickname_update),
                getString(R.string.user_info_nickname_input),
                (i, value) -> {
                    if (i == 0) {
                        userViewModel.updateNickname(value);
                    }
                })
        );

        layoutPassword.setOnClickListener(v -> {
            // Opens BaseContainerActivity with the key "service_modify_pwd" and an empty Bundle.
            BaseContainerActivity.Companion.start(mActivity, "service_modify_pwd",
                new Bundle());
        });

        layoutHead.setOnClickListener(v -> {
            // Item 0 of R.array.upload_file calls selectImage and item 1 calls captureImage, both
            // with true as the last argument. Any other index does nothing. Both paths pass the
            // resulting file to cropResult.
            CommonDialog.Builder builder = new CommonDialog.Builder(UserInfoActivity.this);
            builder.setTitle(R.string.dialog_select)
                .setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setContentTextSize(16)
                .setItems(R.array.upload_file, (dialog, which) -> {
                    if (which == 0) {
                        imageHelper.selectImage(new ImageHelper.OnImageSelectListener() {
                            @Override
                            public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
                            }

                            @Override
                            public void onImageSelected(Bitmap bitmap, File destFile, boolean needCrop) {
                                cropResult(destFile);
                            }
                        }, true);
                    } else if (which == 1) {
                        imageHelper.captureImage((bitmap, destFile, needCrop) -> {
                            cropResult(destFile);
                        }, true);
                    }
                });
            builder.create().show();
        });
    }

    /**
     * A null file is ignored without a message. A file whose length is 0 or less shows the failure
     * toast and is not uploaded. Otherwise the file is remembered and uploaded behind a wait
     * dialog, which the submit-result observer or showMessage later dismisses.
     */
    private void cropResult(File headFile) {
        if (headFile != null) {
            long fileSize = headFile.length();

            if (fileSize <= 0) {
                toast(R.string.user_head_edit_failed);
                return;
            }

            tmpHeadFile = headFile;

            showWaitDialog();
            userViewModel.updateAvatar(headFile);
        }
    }

    private void setHeadIcon(String url) {
        // A cached bitmap for this exact URL is shown directly, with no download.
        Bitmap bitmap = AppManager.INSTANCE.getUserHeaderMap().get(url);
        if (null != bitmap) {
            ivHeadIcon.setImageBitmap(bitmap);
            return;
        }

        int defaultId = R.mipmap.icon_default_avatar;
        // Downloads into the view with the default avatar as placeholder. On resultCode 0 with a
        // bitmap, that bitmap is cached. On any other result, the decoded default image is cached
        // under the URL, so later calls for the same URL show the default without downloading
        // again.
        BitmapLoader.downloadImage(url, ivHeadIcon, defaultId,
            (loadedBitmap, resultCode, obj) -> {
                if (0 == resultCode && loadedBitmap != null) {
                    AppManager.INSTANCE.saveUserHeadImg(url, loadedBitmap);
                } else {
                    Bitmap bitmapDefault = BitmapFactory.decodeResource(getResources(), defaultId);
                    AppManager.INSTANCE.saveUserHeadImg(url, bitmapDefault);
                }
            });
    }

    @Override
    public void uploadSuccess(String url) {
        this.url = url;
        dismissWaitDialog();
        modSuccess();
    }

    /**
     * Shows the avatar for the stored url, writes it into userInfoBean and saves that through
     * AccountUtil. Like the submit observer, it then posts a type 3 MessageEvent.
     */
    @Override
    public void modSuccess() {
        setHeadIcon(this.url);
        userInfoBean.setIconUrl(url);
        AccountUtil.putUserInfo(this, userInfoBean);
        MessageEvent messageEvent = new MessageEvent(3);
        EventBus.getDefault().post(messageEvent);
    }

    @Override
    public void showMessage(String msg) {
        dismissWaitDialog();
        CommonUtils.showToast(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // ImageHelper sees the result first so that picks and captures it started can complete.
        imageHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageHelper.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(MessageEvent messageEvent) {
        super.onMessageEvent(messageEvent);
        // Type 3 is the event this screen posts after a change; receiving it queries the profile
        // again.
        if (messageEvent.getType() == 3) {
            userViewModel.queryUserInfo();
        }
    }

    @Override
    public void setPresenter(UserInfoContract.Presenter presenter) {
    }

    @Override
    protected String[] getLocalBroadcastActions() {
        // Only "login.success" local broadcasts reach onReceive.
        return new String[]{"login.success"};
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("login.success".equals(action)) {
            // After a login broadcast, the screen closes if the local account is a guest.
            boolean isLocalGuest = AccountUtil.isGuest(UserInfoActivity.this);
            if (isLocalGuest) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // imageHelper is created in initData, so this skips forwarding while it does not exist
        // yet.
        if (imageHelper != null) {
            imageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_user_info;
    }
}

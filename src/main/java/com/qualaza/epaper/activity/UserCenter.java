/*
 * Shows the logged-in user's profile screen with name, email and avatar, and lets the user change
 * the avatar, open the profile editor or log out. Changing the avatar runs in stages: the photo
 * dialog starts either the camera (TAKE_PHOTO) or a gallery pick with cropping (PICK_PHOTO). A
 * camera result is turned into a crop request that comes back as PICK_PHOTO, so both paths end in
 * onActivityResult with a 200x200 bitmap in the "data" extra. That bitmap is saved to a cache file
 * and uploaded. On success the new photo URL is stored in the shared user object, written to its
 * cache file and broadcast. The photoUploading flag, true between the upload's start and finish
 * callbacks, keeps the picker from opening while an upload runs.
 */
package com.qualaza.epaper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.User;
import com.qualaza.epaper.util.Constant;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.widget.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.twentyfirstsq.sdk.device.Device;

/**
 * 用户中心界面
 */
public class UserCenter extends BaseUserActivity implements View.OnClickListener {
    /**
     * Passed to setResult when the user confirms logout, so the calling activity can tell a logout
     * apart from other returns.
     */
    public static final int LOGOUT = 1; // 注销标志

    // 修改用户头像的相关标志
    private static final int PICK_PHOTO = 3; // 从图库中选择照片
    /**
     * Request codes for onActivityResult; PICK_PHOTO is also reused for the crop step that follows
     * a camera shot.
     */
    private static final int TAKE_PHOTO = 4; // 拍照

    /**
     * The order matters because showPhotoPicker switches on the index: 0 opens the camera, 1 opens
     * the gallery.
     */
    private static final CharSequence[] ITEMS = { "相机拍照", "从相册选择" };
    /**
     * The camera writes its full-size image here through EXTRA_OUTPUT, and the crop step reads the
     * same path back.
     */
    private static final String CAMERA_FILE_PATH = Constant.IMG_CACHE_PATH
            + "myPhoto.jpg"; // 缓存相机拍下的照片
    /**
     * The cropped bitmap is written here before upload, replacing any earlier avatar file.
     */
    private static final String USER_PHOTO_PATH = Constant.IMG_CACHE_PATH
            + "avatar.jpg";// 缓存的用户头像

    private ImageButton backBt;
    private LinearLayout nightLayout;// 夜间模式层
    private RelativeLayout editInfoLayout;
    private TextView emailView;
    private TextView userName1View;
    private TextView userNameView;
    private CircleImageView userPhotoView;
    private LinearLayout photoLayout;
    private Button logoutBt;

    /**
     * Set in the upload handler's onStart and cleared in onFinish; showPhotoPicker reads it to
     * refuse a second upload.
     */
    private boolean photoUploading; // 是否正在上传头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        // init must follow setContentView because it looks up views from that layout.
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so an aborted pick or crop leaves the current
        // avatar unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_PHOTO) {
                // The bitmap arrives inline because both crop intents set "return-data" to true.
                Bitmap bmp = data.getParcelableExtra("data");
                userPhotoView.setImageBitmap(bmp);
                // 将用户头像保存到本地
                if (FileIOUtil.saveBitmap2jpg(USER_PHOTO_PATH, bmp)) {
                    updateUserPhoto(USER_PHOTO_PATH);// 上传头像到服务器
                } else {
                    showMsg("头像保存失败");
                }

            } else if (requestCode == TAKE_PHOTO) {
                // The camera already wrote to CAMERA_FILE_PATH; that file is sent to the crop
                // activity under PICK_PHOTO, so its result comes back through the branch above.
                File file = new File(CAMERA_FILE_PATH);
                Uri uri = Uri.fromFile(file);
                Intent intent = getImageClipIntent(uri);
                startActivityForResult(intent, PICK_PHOTO);
            }
        }
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    /**
     * 上传用户头像到服务器
     * 
     * @param path 头像文件路径
     */
    private void updateUserPhoto(String path) {
        File file = new File(path);
        // A missing or zero-length file stops the upload before any request is built.
        if (!file.exists() || file.length() <= 0) {
            showMsg("上传的文件不存在");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("dosubmit", "1");
        // The current user's session id is sent along with the dosubmit flag and the file.
        params.put("sid", MyApplication.getInstance().getUserInfo().getSid());
        try {
            // A FileNotFoundException here is only printed and does not stop the request from
            // being posted.
            params.put("files[]", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        HttpClient.post("https://api.example/user/uploadprofile", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        photoUploading = true;
                        showProgressDialog("头像上传中，请稍候");
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        showMsg("头像上传失败，请重试");
                        closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Map<String, String> result = JsonUtil
                                .getUploadPhotoResult(response);
                        if (result != null) {
                            // A status of "1" means the server accepted the image; any other
                            // status shows the server's own msg text.
                            if (result.get("status").equals("1")) {
                                // The progress dialog is marked done rather than closed on this
                                // path, unlike the failure paths.
                                setProgressDialogDone("头像上传成功");

                                String photoUrl = result.get("url"); // 获取用户头像的url
                                // 更新用户头像
                                updateUserInfo(photoUrl);
                            } else {
                                showMsg(result.get("msg"));
                                closeProgressDialog();
                            }
                        } else {
                            showMsg("头像上传失败，请重试");
                            closeProgressDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // In this handler library onFinish runs after either success or failure,
                        // so the flag is always cleared once a request ends.
                        photoUploading = false;
                    }
                });
    }

    /**
     * 更新用户头像信息
     * 
     * @param photoUrl 头像url
     */
    private void updateUserInfo(String photoUrl) {
        // The shared user object is changed in place, so every holder of that reference sees the
        // new URL at once.
        User user = MyApplication.getInstance().getUserInfo();
        user.setPhotoUrl(photoUrl);
        // The sid is nulled on the shared object itself, so both the cached file and the
        // application's user carry no sid afterwards.
        user.setSid(null);
        FileIOUtil.saveObject2File(user, User.CACHE_FILE_PATH);

        MyApplication.getInstance().updateUserInfo(user);

        // Receivers of this action get the user name and new photo URL as extras, letting other
        // screens refresh their avatar.
        Intent intent = new Intent();
        intent.putExtra("userName", user.getUserName());
        intent.putExtra("photoUrl", user.getPhotoUrl());
        intent.setAction(getString(R.string.user_update_photo_action));
        sendBroadcast(intent);
    }

    /**
     * 初始化用户信息
     */
    private void init() {
        // 获取夜间模式覆盖层
        nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
        // The overlay's background alpha comes from the application setting, dimming the screen
        // for night mode.
        nightLayout.getBackground().setAlpha(
                ((MyApplication) getApplication()).getNightStyleAlpha());

        backBt = (ImageButton) findViewById(R.id.backBt);
        backBt.setOnClickListener(this);

        editInfoLayout = (RelativeLayout) findViewById(R.id.editInfoLayout);// 为设置用户信息的项设置监听器
        editInfoLayout.setOnClickListener(this);

        emailView = (TextView) findViewById(R.id.emailView);
        userName1View = (TextView) findViewById(R.id.userName1View);
        userNameView = (TextView) findViewById(R.id.userNameView);
        userPhotoView = (CircleImageView) findViewById(R.id.userPhotoView);
        userPhotoView.setOnClickListener(this);

        photoLayout = (LinearLayout) findViewById(R.id.photoLayout);
        // 显示大小比例330:640
        int screenWidth = Device.getDisplayWidth(this);
        // Multiplying before dividing keeps integer precision; for a 1080-pixel width the height
        // is 330 * 1080 / 640 = 556.
        int height = 330 * screenWidth / 640;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth, height);
        photoLayout.setLayoutParams(params);

        logoutBt = (Button) findViewById(R.id.logoutBt);
        logoutBt.setOnClickListener(this);

        // Without a logged-in user the fields keep their layout defaults and no image is loaded.
        if (MyApplication.getInstance().getUserInfo() != null) {
            userNameView.setText(MyApplication.getInstance().getUserInfo()
                    .getUserName());
            userName1View.setText(MyApplication.getInstance().getUserInfo()
                    .getUserName());
            emailView.setText(MyApplication.getInstance().getUserInfo()
                    .getEmail());

            // 显示用户头像
            String userPhotoUrl = MyApplication.getInstance().getUserInfo()
                    .getPhotoUrl();
            if (!TextUtils.isEmpty(userPhotoUrl)) {
                // imageLoader and options are inherited; an empty URL keeps the view's default
                // image.
                imageLoader.displayImage(userPhotoUrl, userPhotoView, options);
            }
        }
    }

    /**
     * 对用户信息进行编辑
     */
    private void editUserInfo() {
        Intent intent = new Intent(this, EditUserInfo.class);
        startActivity(intent);
    }

    /**
     * 注销的方法
     */
    private void logout() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要注销吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Confirming clears the login in the application, returns LOGOUT
                                // to the caller and closes this screen.
                                MyApplication.getInstance().logout();
                                setResult(LOGOUT);
                                finish();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            // Cancel needs no action because the dialog dismisses itself when a
                            // button is pressed.
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();

    }

    /**
     * 显示头像选择框
     */
    private void showPhotoPicker() {
        // Guards against starting a second pick-and-upload while one is still in flight.
        if (photoUploading) {
            showMsg("头像正在上传，请稍候");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(ITEMS, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            takePhoto();
                            break;

                        case 1:
                            pickPhoto();
                            break;
                        }
                    }
                }).show();
    }

    /**
     * 调用照相机拍照
     */
    private void takePhoto() {
        // The cache directory must exist, or the camera has nowhere to write CAMERA_FILE_PATH.
        if (!FileIOUtil.createImgCachePath()) {
            showMsg("照片存储目录不可用，不能进行拍照");
            return;
        }

        File file = new File(CAMERA_FILE_PATH);
        Uri fileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, TAKE_PHOTO); // 照相
    }

    /**
     * 从相册选择照片
     */
    private void pickPhoto() {
        if (FileIOUtil.createImgCachePath()) {
            Intent intent = getImageClipIntent(null);
            startActivityForResult(intent, PICK_PHOTO);
        } else {
            showMsg("创建存储目录失败，不能设置头像");
        }
    }

    /**
     * 调用系统的裁剪功能
     * 
     * @param uri 待裁剪的图片，为null时从相册选择
     * @return 裁剪用的Intent
     */
    private static Intent getImageClipIntent(Uri uri) {
        Intent intent = null;
        if (uri == null) { // 调用系统相册中照片的功能
            // With no URI the gallery picker itself is asked to crop; both branches request a
            // square 1:1 crop scaled to 200x200 and returned as a bitmap.
            intent = new Intent(Intent.ACTION_GET_CONTENT, uri);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
        } else { // 调用系统的裁剪功能
            // With a URI the image (the camera shot) goes to the system crop activity using the
            // same crop extras.
            intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
        }

        return intent;
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the four views registered in init; other ids fall through with no
        // effect.
        switch(v.getId()) {
        case R.id.backBt:
            finish();
            break;
        case R.id.userPhotoView:
            showPhotoPicker();
            break;
        case R.id.editInfoLayout:
            editUserInfo();
            break;
        case R.id.logoutBt:
            logout();
            break;
        }
    }
}

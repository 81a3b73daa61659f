/*
 * Lets the user take a photo with the camera or pick one from a chooser, shows a preview, and on
 * upload stores the image and writes a feed post for mUid. Control runs from the buttons to
 * openCamera or the chooser, then to onActivityResult, which sets mUri. upload checks mUri and
 * connectivity, uploads the file, loads the target's UserDetail and hands the image URL to post.
 * post writes three database paths in one updateChildren call and starts PostToUserHomeService
 * from its completion callback. mCameraFile and mUri carry state between these callbacks, and
 * upload does nothing useful until mUri is set.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FileModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserImagesUploadModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FirebaseStorageUtils;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.services.PostToUserHomeService;
import com.branelio.avtar.gurtek.wisenger.utils.FileUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes or picks a photo and posts it for the given user or page (default: the signed-in user):
 * the file goes to Storage under userImages/{signed-in uid}/{name}, the post to NewsFeed/{key}, and
 * the key to usersHome/{uid}/{key} and userImages/{uid}/{key} (the three paths ThumbnailAdapter
 * deletes). PostToUserHomeService then spreads the post to the homes of the user's followers.
 */
public class UploadActivity extends BaseActivity {

    /**
     * Intent extra key for the target uid; openA writes it and onCreate reads it.
     */
    private static final String UID = "uid";
    /**
     * The two request codes tell gallery results from camera results in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1122;
    private static final int REQUEST_PICTURE = 10001;
    private ImageView mPreview;
    /**
     * File the camera app is asked to write into. openCamera sets it before sending the capture
     * intent, and onActivityResult checks that it exists when the result arrives.
     */
    private File mCameraFile;
    /**
     * Image to upload, set only in onActivityResult. upload stops with a toast while it is null.
     */
    private Uri mUri;
    /**
     * Whose post this is: the uid extra, or the signed-in user's uid when the extra is absent.
     */
    private String mUid;

    public static void openA(Activity activity, String uid) {
        activity.startActivity(new Intent(activity, UploadActivity.class).putExtra(UID, uid));
    }

    /**
     * flag (true from the Home button) does not change anything here.
     */
    public static void openA(Activity activity, String uid, boolean flag) {
        openA(activity, uid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        mUid = getIntent().getStringExtra(UID);
        if (mUid == null) {
            mUid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.upload);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPreview = (ImageView) findViewById(R.id.upload_preview);
        findViewById(R.id.upload_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With camera permission already granted, capture starts at once. Otherwise the
                // answer arrives in onRequestPermissionsResult, which opens the camera on a grant.
                if (MPermissions.checkPermissionForCamera(UploadActivity.this)) {
                    openCamera();
                } else {
                    MPermissions.requestPermissionForForCamera(UploadActivity.this);
                }
            }
        });
        findViewById(R.id.upload_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_title)), SELECT_PICTURE);
            }
        });
        findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private void openCamera() {
        // The file name is the current time followed by camera.jpg, placed in the public Pictures
        // directory; mkdirs creates that directory when it is missing.
        String name = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        mCameraFile = new File(dir, name + "camera.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent is sent only when some app can handle it. Otherwise nothing happens,
        // and mCameraFile points at a file that was never written.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // From API 23 the Uri comes from Utils.createUriN and is passed with the write-grant
            // flag; below that a plain file Uri is used.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? Utils.createUriN(this, mCameraFile)
                    : Uri.fromFile(mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picked = null;
        // A gallery result carries its Uri in data. A camera result carries none because the image
        // was written to mCameraFile, so that file must exist. Cancelled or other results leave
        // picked null and keep any earlier mUri.
        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE && data != null) {
            picked = data.getData();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PICTURE && mCameraFile != null && mCameraFile.exists()) {
            picked = Uri.fromFile(mCameraFile);
        }
        if (picked != null) {
            // The compressed copy is uploaded; the picked file itself when compression gives none.
            String compressPath = FileUtils.compressImage(picked, this);
            mUri = compressPath.length() > 0 ? Uri.fromFile(new File(compressPath)) : picked;
            // The preview loads the same Uri that upload will send.
            getImageLoader().loadImage(mPreview, mUri.toString(), false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens only when the first result is a grant; an empty result array counts as
        // a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            L.sT(this, "Need permission on take photo");
        }
    }

    private void upload() {
        // The checks run in order: first a picked photo, then a connection. Each ends with a
        // message before the progress dialog, so the dialog appears only when an upload really
        // starts.
        if (mUri == null) {
            L.sT(this, getString(R.string.act_pick_photo));
            return;
        }
        if (!Utils.isOnline(this)) {
            Utils.showDialog(getString(R.string.internet_connection_down), this);
            return;
        }
        ProgressDlg.showProgressDialog(this, getString(R.string.act_uploading));
        // The storage name is the current time plus the last path segment of mUri; a compressed
        // file named photo.jpg gives the time string followed by photo.jpg. The same name is
        // stored on the FileModel.
        final String name = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()) + mUri.getLastPathSegment();
        FirebaseStorageUtils.getInstance().uploadImage(ChildsListRef.uploadUserPicture(name), mUri, new FirebaseStorageUtils.OnImageCompleteListener() {
            @Override
            public void OnImagecomplete(final String imageUrl) {
                // A null URL means the storage upload failed. Each failure branch dismisses the
                // progress dialog itself, because post is never reached to do it.
                if (imageUrl == null) {
                    ProgressDlg.dismissProgressDialog();
                    L.sT(UploadActivity.this, getString(R.string.act_upload_failed));
                    return;
                }
                // Loads the target's profile so the post carries that user's data, converted by
                // Utils.detailToUserModel.
                FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(mUid), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(UserDetail detail) {
                        if (detail == null) {
                            ProgressDlg.dismissProgressDialog();
                            L.sT(UploadActivity.this, getString(R.string.act_upload_failed));
                        } else {
                            post(imageUrl, name, Utils.detailToUserModel(detail));
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the photo post and its two references in one update, then starts the fan-out and
     * closes.
     */
    private void post(String imageUrl, String name, UserModel user) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.NEWS_FEED);
        // Pushes a new key under NewsFeed. The same key names the post and both references, which
        // links the three paths together.
        final String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);
        // The size field is passed as an empty string.
        FileModel fileModel = new FileModel(FireBaseChilds.Types.IMAGE, imageUrl, name, "");
        // The feed sizes the image from these; bounds only, the bitmap is not decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // When opening or reading the stream throws, width and height keep the FileModel default
        // of 0 and the post is still written.
        try (InputStream in = getContentResolver().openInputStream(mUri)) {
            BitmapFactory.decodeStream(in, null, options);
            fileModel.setWidth(options.outWidth);
            fileModel.setHeight(options.outHeight);
        } catch (Exception e) {
            L.e("UploadActivity", e.toString());
        }
        UserImagesUploadModel photo = new UserImagesUploadModel();
        photo.setPhotoUrl(imageUrl);
        // The keys are absolute paths from the database root, so updateChildren applies the three
        // writes as one multi-path update.
        Map<String, Object> update = new HashMap<>();
        // Type 4 posts are the ones the profile's photo pages list.
        update.put("/" + FireBaseChilds.NEWS_FEED + "/" + key, new FeedItem(FeedItem.PROFILE_PIC_UPDATED_POST, String.valueOf(Utils.getTime()), key, user, fileModel));
        update.put("/" + FireBaseChilds.USERS_HOME + "/" + mUid + "/" + key, key);
        update.put("/" + FireBaseChilds.USER_PROFILE_PICTURE + "/" + mUid + "/" + key, photo);
        FireBaseDataRefrenceUtils.getInstance().getDatabaseRef().updateChildren(update, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // databaseError is not read here. The dialog is dismissed, the fan-out service is
                // started with the post key and uid, and the screen closes on every completion.
                ProgressDlg.dismissProgressDialog();
                startService(new Intent(UploadActivity.this, PostToUserHomeService.class)
                        .putExtra("pkey", key)
                        .putExtra("uID", mUid));
                L.sT(UploadActivity.this, getString(R.string.act_uploaded));
                finish();
            }
        });
    }
}

/*
 * Lets a signed-in user create a page from a name, a type and an optional picture taken with the
 * camera or picked from the phone. On submit, the user's own detail record is loaded, rewritten as
 * a page record and written under a new key in the user reference. Completion callbacks then chain
 * the steps: optional image upload, the page write, a followed-pages entry for the creator, a
 * member entry, and finally opening the page's profile. Once the page write succeeds, the page's
 * location is also indexed with GeoFire. The chosen picture reaches the upload step through
 * filePathImageCamera and globalUri, which the result handlers set.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FirebaseStorageUtils;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.utils.FileUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CreatePageActivity extends AppCompatActivity {


    private Toolbar mToolbar;
    private Button mCreatePage;
    private TextInputEditText mNameEdt, mTypeEdt;
    private ImageView mCameraIntent , mImageView;
    /**
     * Request code for the camera capture; onActivityResult matches it to read mCaptureFile back.
     */
    public static final int REQUEST_PICTURE = 10001;
    /**
     * Local image to upload, set by a camera capture or by a compressed gallery pick; null until
     * one is chosen.
     */
    private File filePathImageCamera = null;
    /** The file a capture writes to; it becomes filePathImageCamera only once the capture succeeds. */
    private File mCaptureFile;
    /**
     * Request code for the gallery chooser started in selectImageFromGallary.
     */
    private static final int SELECT_PICTURE = 1122;
    private FirebaseStorageUtils mStoarageUtils;
    /**
     * Uncompressed content URI of a gallery pick, set only when compression returned an empty
     * path; pushdataToFireBase uses it only when no existing file is set.
     */
    private Uri globalUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_page);

        // Set toolbar.....................................................................................................................................................................................

        mToolbar = findViewById(R.id.toolbar);
        mCreatePage = findViewById(R.id.createPage);
        mCameraIntent = findViewById(R.id.camera_intent);

        mToolbar.setTitle("Create Page");

        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mNameEdt = findViewById(R.id.name_edt);
        mTypeEdt = findViewById(R.id.type_edt);
        mImageView = findViewById(R.id.imageview);
        mStoarageUtils = FirebaseStorageUtils.getInstance();
        // Submitting starts the chain only after validate finds both text fields filled.
        mCreatePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()){
                    CreatePageActivity.this.createPage();

                }
            }
        });
        mCameraIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopupMenu();
            }
        });

    }

    /**
     * The same detail object becomes the page record: first name holds the page name, last name
     * the page type, personal fields are blanked and the info type marks it as a page. currentuser
     * must be built before these setters run, since afterwards detail no longer describes the
     * user; its sender id becomes the page owner id.
     */
    private void createPage() {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(final UserDetail detail) {
                final UserModel currentuser = Utils.detailToUserModel(detail);
                detail.setFirstname(mNameEdt.getText().toString());
                detail.setLastname(mTypeEdt.getText().toString());
                detail.setBirthday("");
                detail.setGender("");
                detail.setProfilePic("");
                detail.setInfoType(SignUpActivity.INFOPAGE);
                detail.setPageownderid(currentuser.getSenderId());

                CreatePageActivity.this.pushdataToFireBase(detail,currentuser);


            }
        });
    }

    /**
     * Without an image, the record is written with the empty profile picture set in createPage.
     * With one, the write waits for the upload, and the download URL becomes the profile picture.
     * When offline, only a dialog is shown and nothing is written.
     */
    private void pushdataToFireBase(final UserDetail detail,final UserModel currentuser) {
        if (Utils.isOnline(this)) {
            ProgressDlg.showProgressDialog(this, getString(R.string.text_creating_page));
            final ArrayList<String> child = new ArrayList<String>();
            child.add(FireBaseChilds.USER_REFERENCE);
            // The key is generated under the USER_REFERENCE path before being appended, so child
            // ends as [USER_REFERENCE, key]. The key is also the page's uid.
            String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(child);
            detail.setUid(key);
            child.add(key);
            Uri uri = null;
            // A file path wins over globalUri. The path is set both by the camera and by a
            // compressed gallery pick, so globalUri is used only when gallery compression returned
            // an empty path. exists() skips a path that compression never wrote.
            if (filePathImageCamera != null && filePathImageCamera.exists()){
                uri = Uri.fromFile(filePathImageCamera);
            }else {
                uri = globalUri;
            }
            if (uri != null) {
                // The image is stored under the profile path of the new page key, not under the
                // owner's.
                mStoarageUtils.uploadImage(ChildsListRef.getUserProfileRefChilds(key), uri, new FirebaseStorageUtils.OnImageCompleteListener() {
                    @Override
                    public void OnImagecomplete(String downloadurl) {
                        detail.setProfilePic(downloadurl);
                        CreatePageActivity.this.saveDataInUserRef(child, detail, currentuser);
                    }
                });
            } else {
                CreatePageActivity.this.saveDataInUserRef(child, detail,currentuser);
            }
        } else {
            Utils.showDialog(getString(R.string.internet_connection_down), this);
        }
    }

    private void saveDataInUserRef(final ArrayList<String> child, final UserDetail detail, final UserModel currentuser) {
        // Following the page and indexing its location run only once this write succeeds. On
        // failure the error is shown and the screen stays.
        FireBaseDataRefrenceUtils.getInstance().pushData(child, detail, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                if (e != null) {
                    ProgressDlg.dismissProgressDialog();
                    L.sT(CreatePageActivity.this, e.getMessage());
                    return;
                }
                // The live location comes first and the last location saved in preferences is the
                // fallback; if both are null, the page gets no nearby entry.
                Location location = LocationHelper.getInstance(CreatePageActivity.this).getlatLng();
                if (location == null) {
                    location = FcmPref.getInstance(CreatePageActivity.this).getLastLocation();
                }

                addPageToUserFollowPages(detail,currentuser);
                if (location != null) {
                    // The page id is the last element of child, the key appended in
                    // pushdataToFireBase.
                    addLatLngOfPageTogeorfire(child.get(child.size() - 1), location);
                }
            }
        });
    }

    /**
     * Records the page at USER_FOLLOW_PAGES/creator uid/page uid. The private chat key generated
     * here goes into the join model and is passed on to the member entry, so both hold the same
     * key.
     */
    private void addPageToUserFollowPages(final UserDetail detail, final UserModel currentuser) {
        final ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_FOLLOW_PAGES);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(detail.getUid());
        final String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(ChildsListRef.getPagePrivateChatchilds());
        // The page name goes through makenameCaps. The time is stored as a string here, while
        // RoommatesModel gets the raw value.
        PageJoinModel model = new PageJoinModel(detail.getUid(), Utils.makenameCaps(detail.getFirstname()), key, String.valueOf(Utils.getTime()), "PageJoined");
        model.setOwnerModel(currentuser);
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // The chain goes on to the member entry without checking e.
                addMemberToPageMembers(detail, "PageJoined", key);

            }
        });
    }

    /**
     * Last step of the chain started by createPage: adds the creator as a member of the new page
     * with the given join type and chat key. On completion, it closes the progress dialog, shows a
     * confirmation toast and opens the page's profile.
     */
    private void addMemberToPageMembers(final UserDetail detail, String jointype, final String key) {
        RoommatesModel model = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), jointype, key);
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getPageRoomMembersChilds(detail.getUid()), model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                ProgressDlg.dismissProgressDialog();
                L.sT(CreatePageActivity.this, getString(R.string.page_created));
                toProfileActivityWithPageId(detail);

            }
        });
    }

    private void toProfileActivityWithPageId(UserDetail detail) {
        // Opens the profile of the page uid, not the user's, passing the page info type.
        ProfileActivity.openA(this, detail.getUid(), false, detail.getInfoType());
    }

    private void addLatLngOfPageTogeorfire(String pageId, Location location) {
        //add data to geoFire reference with pageId and LatLng
        if (location != null) {
            // Pages are indexed by page id under nearby/ followed by the page info type, so
            // GeoFire queries on that path can find nearby pages.
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("nearby/" + SignUpActivity.INFOPAGE);
            GeoFire geoFire = new GeoFire(ref);
            geoFire.setLocation(pageId, new GeoLocation(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Reuses the popupsearch menu and retitles its first two items. The switch still matches their
     * ids: add_user opens the camera, chat_user the gallery.
     */
    private void createPopupMenu() {
        PopupMenu popup = new PopupMenu(this, mCameraIntent);
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(R.string.take_picture);
        popup.getMenu().getItem(1).setTitle(R.string.frm_phone);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.add_user:
                        // The runtime camera permission is checked only above API 22; lower
                        // versions open the camera directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (MPermissions.checkPermissionForCamera(CreatePageActivity.this)) {
                                openCamera();
                            } else {
                                MPermissions.requestPermissionForForCamera(CreatePageActivity.this);
                            }

                        } else {
                            openCamera();
                        }
                        break;
                    case R.id.chat_user:
                        if (MPermissions.checkPermissionForWriteExternalStorage(CreatePageActivity.this)) {
                            selectImageFromGallary();
                        } else {
                            MPermissions.requestPermissionFoReadExternalStorage(CreatePageActivity.this);
                        }
                        break;
                }
                popup.dismiss();
                return true;
            }
        });

        popup.show();
    }

    /**
     * Checks the name first, so only one dialog appears, about the first empty field; returns true
     * only when both fields have text.
     */
    private boolean validate() {

        boolean valid = false;
        if (TextUtils.isEmpty(mNameEdt.getText())){
            Utils.showDialog("Please enter Page name.",this);
        }else if (TextUtils.isEmpty(mTypeEdt.getText())){
            Utils.showDialog("Please enter Page type.",CreatePageActivity.this);
        }else {
            valid = true;
        }
        return valid;
    }

    public void openCamera() {
        String nomeFoto = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();
        // The file is named from the current time before capture. It is read back in
        // onActivityResult under REQUEST_PICTURE; a picture chosen before stays until then.
        mCaptureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nomeFoto + "camera.jpg");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles the capture intent, nothing starts and no result comes back for
        // mCaptureFile.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
            startActivityForResult(takePictureIntent, REQUEST_PICTURE);
        }
    }

    /**
     * Asks for any image type through a chooser; the result comes back under SELECT_PICTURE.
     */
    private void selectImageFromGallary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_title)), SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE:
                // A cancelled pick or a null data URI leaves the earlier choice in place.
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        String compressPath = FileUtils.compressImage(selectedImageUri, this);
                        // An empty compressed path keeps the original URI in globalUri and
                        // previews it directly; otherwise the compressed file becomes
                        // filePathImageCamera.
                        if (compressPath.length() == 0) {
                            globalUri = selectedImageUri;
                            mImageView.setImageURI(selectedImageUri);
                        } else {
                            filePathImageCamera = new File(compressPath);
                            mImageView.setImageURI(Uri.fromFile(filePathImageCamera));

                        }
                    }
                }
                break;
            case REQUEST_PICTURE:
                // A cancelled or failed capture may leave no file, so it is checked first. The
                // compressed copy, not mCaptureFile, becomes the upload.
                if (resultCode == RESULT_OK && mCaptureFile != null && mCaptureFile.exists()) {
                    String compresspath = FileUtils.compressImage(Uri.fromFile(mCaptureFile), this);
                    filePathImageCamera = new File(compresspath);

                    mImageView.setImageURI(Uri.fromFile(filePathImageCamera));

                }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The storage request (from picking from the phone) opens the gallery, the camera
        // request the camera.
        if (grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            // Only the first permission in the result decides which action runs.
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                selectImageFromGallary();
            } else {
                openCamera();
            }
        } else {
            // A denial, or an empty result when the request is interrupted, only shows a toast.
            L.sT(this, "Need permission on take photo");
        }
    }
}

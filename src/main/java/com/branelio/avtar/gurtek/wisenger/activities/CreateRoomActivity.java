/*
 * Shows a form for creating a room, or for editing one when the starting intent carries a
 * RoomJoinModel under ROOM_DATA; in that case the room is loaded through RoomCreatePresenter and
 * its values fill the form. A picture can come from the camera or the gallery, and
 * onActivityResult stores it either as a compressed local file or as the picked URI. Saving runs a
 * chain of callbacks in a fixed order: upload the picture if one is set, update the room node,
 * announce a new room nearby when its restriction allows, push the room under the joined-room
 * path, then write its GeoFire position and the creator's roommate entry before opening the room
 * and finishing.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FirebaseStorageUtils;
import com.branelio.avtar.gurtek.wisenger.presenter.ExternalNotificationSendPresenter;
import com.branelio.avtar.gurtek.wisenger.presenter.RoomCreatePresenter;
import com.branelio.avtar.gurtek.wisenger.presenter.RoomDataSource;
import com.branelio.avtar.gurtek.wisenger.presenter.RoomDataSourceImp;
import com.branelio.avtar.gurtek.wisenger.utils.FileUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.branelio.avtar.gurtek.wisenger.utils.newutils.DatabaseRefContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CreateRoomActivity extends BaseActivity {

    /**
     * The compressed picture to upload, set by either picker; createRoom prefers it over globalUri
     * whenever the file exists on disk.
     */
    private File filePathImageCamera = null;
    /** The file a capture writes to; it becomes filePathImageCamera only once the capture succeeds. */
    private File mCaptureFile;
    /**
     * onActivityResult acts only on this code and SELECT_PICTURE and ignores any other request
     * code.
     */
    public static final int REQUEST_PICTURE = 10001;
    private final int SELECT_PICTURE = 1010;
    private Toolbar mToolbar;
    private FirebaseStorageUtils mStoarageUtils;
    /**
     * Set only when compressing a gallery pick returned an empty path; used for the upload when no
     * local file is present.
     */
    private Uri globalUri;
    public static final String ROOM_DATA = "room_data";
    /**
     * Sends the nearby-room notice, used only for newly created rooms.
     */
    ExternalNotificationSendPresenter presenter;





    private TextInputEditText mNameEdt,mTypeEdt;
    private Spinner mAccessTypeSpinner,mRestrictionTypeSpinner;
    private ImageView mCameraIntent,mImageView;
    private Button mCreateRoom;
    /**
     * Labels of the access spinner, loaded in init; entry 0 is the access type that shows the
     * restriction spinner and is the only one saved with a restriction.
     */
    private String[] accessTypes;
    private TextView mSaveInfo;


    RoomCreatePresenter mPresenter;
    /**
     * Compared case-insensitively, both when loading a room into the form and when deciding
     * whether to send a notice.
     */
    public static String LOCKED="Locked";

    /**
     * Receives the loaded room in edit mode and maps it onto the form: access "Public" selects
     * access entry 0, and then a Locked restriction selects restriction entry 1 and anything else
     * entry 0; any other access selects entry 1 and leaves the restriction spinner untouched.
     */
    private RoomDataSourceImp.RoomDataView mRoomInfoRetriver = new RoomDataSourceImp.RoomDataView() {
        @Override
        public void onRoomDataRecive(RoomCreationModel model) {

            mPresenter.unSubsctibe();

            mNameEdt.setText(model.getName());
            mTypeEdt.setText(model.getType());
            // An empty avatar URL leaves the layout's own image in place.
            if(model.getRoomAvatar().length()>0) {
                getImageLoader().loadImage(mImageView, model.getRoomAvatar(), false);
            }
             if(model.getAccess().equalsIgnoreCase("Public")) {
                 mAccessTypeSpinner.setSelection(0);
                 if (model.getRestriction().equalsIgnoreCase(LOCKED)) {
                     mRestrictionTypeSpinner.setSelection(1);
                 } else {
                     mRestrictionTypeSpinner.setSelection(0);
                 }
             }else{
                 mAccessTypeSpinner.setSelection(1);
             }

        }
    };





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView because it looks up views of that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_create_room);
        init();
    }

    /**
     * Binds the views, builds both presenters and the listeners, and in edit mode starts loading
     * the room, whose data arrives later in mRoomInfoRetriver.
     */
    private void init() {

        mToolbar=findViewById(R.id.toolbar);
        mCreateRoom=findViewById(R.id.createRoom);
        mCameraIntent =findViewById(R.id.camera_intent);
        mNameEdt=findViewById(R.id.name_edt);
        mTypeEdt=findViewById(R.id.type_edt);
        mAccessTypeSpinner =findViewById(R.id.access_type_spinner);
        mRestrictionTypeSpinner =findViewById(R.id.restriction_type_spinner);
        mImageView=findViewById(R.id.imageview);
        mSaveInfo=findViewById(R.id.save_info);
        // Starts visible because the access spinner opens on entry 0; the selection listener below
        // toggles it after that.
        mRestrictionTypeSpinner.setVisibility(View.VISIBLE);
        mStoarageUtils=FirebaseStorageUtils.getInstance();
        presenter=new ExternalNotificationSendPresenter();
        RoomDataSource roomDataSource=new RoomDataSource(DatabaseRefContainer.getInstance());
        mPresenter=new RoomCreatePresenter(mRoomInfoRetriver,roomDataSource);


        accessTypes=getResources().getStringArray(R.array.access_types);

        findViewById(R.id.backpressed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mCreateRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()) {
                    // Reusing the existing room id makes createRoom update that room's node
                    // instead of creating a new key.
                    if(getIntent().hasExtra(ROOM_DATA)){
                        RoomJoinModel model=getIntent().getParcelableExtra(ROOM_DATA);
                        createRoom(model.getRoomId(),model);
                    }else {
                        createRoom(null,null);
                    }
                }
            }
        });

        mCameraIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPopupMenu();
            }
        });

        mSaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the create button so both save controls go through the same
                // validation and the same create-or-edit choice.
                mCreateRoom.performClick();

            }
        });

        mAccessTypeSpinner .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the first access type shows the restriction choice;
                // saveDataToFireBaseDatabase applies the same test, so a hidden restriction is
                // never stored.
                if(accessTypes[position].equalsIgnoreCase(accessTypes[0])){
                    mRestrictionTypeSpinner.setVisibility(View.VISIBLE);
                }else{
                    mRestrictionTypeSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Edit mode: the room is fetched by its id here, and the create button later reuses that
        // same id.
        if(getIntent().hasExtra(ROOM_DATA)){
            RoomJoinModel model=getIntent().getParcelableExtra(ROOM_DATA);
            mPresenter.getRoomData(model.getRoomId());
        }

    }

    /**
     * Reuses a menu resource and retitles its first two items; add_user is the camera option and
     * chat_user the gallery option.
     */
    private void createPopupMenu(){
        final PopupMenu popup = new PopupMenu(this, mCameraIntent);
        //Inflating the Popup using xml file

        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(R.string.take_picture);
        popup.getMenu().getItem(1).setTitle(R.string.frm_phone);
        //registering popup with OnMenuItemClickListener

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_user:
                        // Runtime camera permission applies only above LOLLIPOP_MR1, so older
                        // devices open the camera directly; the answer to a request arrives in
                        // onRequestPermissionsResult.
                        if(Build.VERSION.SDK_INT >Build.VERSION_CODES.LOLLIPOP_MR1)
                            if(MPermissions.checkPermissionForCamera(CreateRoomActivity.this))
                                openCamera();
                            else
                                MPermissions.requestPermissionForForCamera(CreateRoomActivity.this);
                        else
                            openCamera();

                        break;
                    case R.id.chat_user:
                        if(MPermissions.checkPermissionForWriteExternalStorage(CreateRoomActivity.this))
                        selectImageFromGallary();
                        else
                            MPermissions.requestPermissionFoReadExternalStorage(CreateRoomActivity.this);
                        break;
                }
                popup.dismiss();
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Checks the name before the type, so only the first empty field is reported; returns true
     * only when both fields hold text.
     */
    private boolean validate() {
        boolean valid=false;

        if(TextUtils.isEmpty(mNameEdt.getText())){
            Utils.showDialog("Please enter room name.", this);
        }else if(TextUtils.isEmpty(mTypeEdt.getText())){
            Utils.showDialog("Please enter room type.", this);
        }else{
            valid=true;
        }

        return valid;

    }

    /**
     * A null roomId means create: a new key is made under ROOM. Otherwise the room is edited in
     * place, with its own progress text and no nearby notice.
     */
    private void createRoom(String roomId,RoomJoinModel model) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.ROOM);
        boolean onlyEdit=false;
        if(roomId==null) {
            roomId= FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);
        }else{
            onlyEdit=true;
        }

        Uri uri=null;
        // A local file wins over globalUri; when neither is set, uri stays null and the upload is
        // skipped.
        if(filePathImageCamera!=null&&filePathImageCamera.exists()){
            uri=Uri.fromFile(filePathImageCamera);
        }else{
            uri=globalUri;
        }
            if(uri!=null) {

                if(!onlyEdit) {
                    ProgressDlg.showProgressDialog(this, getString(R.string.text_creating_room));
                }else {
                    ProgressDlg.showProgressDialog(this,getString(R.string.saving));
                }

                // Storage path is ROOM_IMAGES/roomId/imageName, so all pictures of one room sit in
                // the same folder.
                ArrayList<String> roomImagechilds=new ArrayList<>();
                roomImagechilds.add(FireBaseChilds.ROOM_IMAGES);
                roomImagechilds.add(roomId);
                String imageName;
                if(filePathImageCamera!=null){
                    imageName=filePathImageCamera.getName();
                }else{
                    // a gallery image that could not be compressed has no local file
                    imageName=uri.getLastPathSegment()!=null?uri.getLastPathSegment():String.valueOf(System.currentTimeMillis());
                }
                roomImagechilds.add(imageName);
                // Effectively final copies so the upload callback can capture them.
                boolean finalOnlyEdit = onlyEdit;
                String finalRoomId = roomId;

                // The database write waits for the upload, so the stored avatar is the download
                // URL that storage returns.
                mStoarageUtils.uploadImage(roomImagechilds, uri, new FirebaseStorageUtils.OnImageCompleteListener() {
                    @Override
                    public void OnImagecomplete(String downloadurl) {
                        saveDataToFireBaseDatabase(downloadurl, finalRoomId, finalOnlyEdit);
                    }
                });
            }else{
                // Example: creating with no picture gets a new key and saves an empty avatar URL;
                // editing with no new picture saves the avatar URL already held in the passed
                // model.
                String downUrl="";
                if(model!=null){
                    downUrl=model.getRoomAvtar();
                }
                saveDataToFireBaseDatabase(downUrl,roomId,onlyEdit);
            }
    }

    /**
     * Builds the room from the current form and location, writes it, and continues the chain from
     * the write's callback; the progress dialog stays up until addRoomtoAdminDatabase's callback
     * dismisses it.
     */
    private void saveDataToFireBaseDatabase(String downloadurl ,String roomId,boolean onlyEdit) {


        // Shown here as well because the no-picture path reaches this method without passing
        // through the upload branch.
        if(!onlyEdit) {
            ProgressDlg.showProgressDialog(this, getString(R.string.text_creating_room));
        }else {
            ProgressDlg.showProgressDialog(this,getString(R.string.saving));
        }

        // Can be null when no position is known; then lat and lng keep the model's defaults and no
        // GeoFire entry is written.
        final Location location= LocationHelper.getInstance(this).getlatLng();

        final RoomCreationModel roommodel=new RoomCreationModel();
        roommodel.setName(String.valueOf(mNameEdt.getText()));
        roommodel.setType(String.valueOf(mTypeEdt.getText()));

        if(location!=null) {
            roommodel.setLat(location.getLatitude());
            roommodel.setLng(location.getLongitude());
        }


        final String access=mAccessTypeSpinner.getSelectedItem().toString();
        roommodel.setAccess(access);
        String restriction=null;
        
        // For any access other than entry 0 the restriction stays null, so sendNotification
        // announces nothing for such a room.
        if(access.equalsIgnoreCase(accessTypes[0])) {
             restriction=mRestrictionTypeSpinner.getSelectedItem().toString();
        }

        roommodel.setRestriction(restriction);
        // The current user is written as adminId on every save, edits included.
        roommodel.setAdminId(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        roommodel.setTimestamp(""+Utils.getTime());
        roommodel.setRoomAvatar(downloadurl);
        roommodel.setRoomId(roomId);

        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.ROOM);
        childs.add(roomId);
        // Updates the model's fields at ROOM/roomId, so an edit keeps the room's RoomMates. The
        // follow-up steps run from this callback, after the write reports back.
        Map<String,Object> fields=new HashMap<>();
        fields.put("roomId",roommodel.getRoomId());
        fields.put("name",roommodel.getName());
        fields.put("type",roommodel.getType());
        fields.put("roomAvatar",roommodel.getRoomAvatar());
        fields.put("adminId",roommodel.getAdminId());
        fields.put("access",roommodel.getAccess());
        fields.put("restriction",roommodel.getRestriction());
        fields.put("timestamp",roommodel.getTimestamp());
        fields.put("lat",roommodel.getLat());
        fields.put("lng",roommodel.getLng());
        FireBaseDataRefrenceUtils.getInstance().updateData(childs, fields, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {


                // Carries only the fields stored in the joined-room entry.
                final RoomJoinModel roomJoinModel=new RoomJoinModel(roommodel.getRoomId(),roommodel.getName(),roommodel.getRoomAvatar(),roommodel.getType(),roommodel.getAdminId(),roommodel.getTimestamp());


                if(!onlyEdit) {
                    sendNotification(roommodel);
                }
                addRoomtoAdminDatabase(roomJoinModel,location);

            }
        });
    }

    private void sendNotification(RoomCreationModel roommodel) {
        String restriction=roommodel.getRestriction();
        // only unlocked public rooms are announced to nearby users
        if(restriction!=null&&!restriction.equalsIgnoreCase(LOCKED)){
            presenter.sendNotificationtoNearBy(this,roommodel);
        }
    }

    /**
     * Pushes the room under the joined-room path; its callback runs the remaining steps and
     * replaces this screen with the room screen, so the activity finishes only after this write
     * reports back.
     */
    private void addRoomtoAdminDatabase(final RoomJoinModel model,final Location location) {

        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getJoinedRoomChilds(model.getRoomId()), model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // The GeoFire and roommate writes are started without waiting for their results
                // before the screen closes.
                addLatLngOfRoomTogeorfire(model.getRoomId(),location);
                addMember(model.getRoomId());
                ProgressDlg.dismissProgressDialog();
                toRoomActivity(model);
                finish();
            }
        });

    }

    /**
     * Stores the room's position in GeoFire under nearby/ROOM, keyed by room id, so geo queries
     * can find it; a null location writes nothing.
     */
    private void addLatLngOfRoomTogeorfire(String roomKey,Location location) {

        if(location!=null) {

            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("nearby/" + FireBaseChilds.ROOM);
            GeoFire geoFire = new GeoFire(ref);
            geoFire.setLocation(roomKey, new GeoLocation(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Adds the current user as a roommate at the room-mates path extended by the user's uid,
     * stamped with the current time and the status RoomJoined, with no completion listener.
     */
    private void addMember(String roomKey) {
        ArrayList<String> list=ChildsListRef.getRoomMatesChilds(roomKey);
        list.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        RoommatesModel roommatesModel=new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(),Utils.getTime(),"RoomJoined");
        FireBaseDataRefrenceUtils.getInstance().pushData(list, roommatesModel, false,null);
    }



    /**
     * Prepares a capture target and starts the camera app; the result is handled in
     * onActivityResult under REQUEST_PICTURE.
     */
    public void openCamera() {
        // The file name is the date and time to the second, followed by camera.jpg in the public
        // Pictures folder.
        String nomeFoto = DateFormat.format("yyyy-MM-dd_hhmmss",new Date()).toString();
        // A picture chosen before stays until this capture succeeds.
        mCaptureFile = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), nomeFoto + "camera.jpg");
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI;
        // From API 23 a FileProvider content URI is handed over, and its authority must match a
        // provider declared as the package name plus .provider; the flag grants the receiving app
        // access to that URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Uri for Marshmallow API23+ (6.0+)
            photoURI = FileProvider.getUriForFile(this,
                    this.getApplicationContext().getPackageName()+".provider",
                    mCaptureFile);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            //Uri for < API23
            photoURI = Uri.fromFile(mCaptureFile);
        }
        it.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(it, REQUEST_PICTURE);
    }


    /**
     * Lets the user pick any image type through a chooser; the result returns under
     * SELECT_PICTURE.
     */
    private void selectImageFromGallary(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_title)), SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_PICTURE:
                if(resultCode == RESULT_OK) {
                    // The file exists only if the camera wrote to it; then the compressed copy
                    // replaces any earlier picture and a flipped preview is shown.
                    if (mCaptureFile != null && mCaptureFile.exists()) {
                        String imagePath = FileUtils.compressImage(Uri.fromFile(mCaptureFile), this);
                        filePathImageCamera = new File(imagePath);
                        Bitmap bitmap  = Utils.getFlipedImage(imagePath);
                        mImageView.setImageBitmap(bitmap);
                    }
                }
                break;
            case SELECT_PICTURE:
                if(resultCode == RESULT_OK){
                    Uri selectedImageUri = data.getData();
                    if(selectedImageUri != null){
                        String path = FileUtils.compressImage(selectedImageUri, this);
                        // An empty path means compression gave no file; the picked URI itself is
                        // then previewed and later uploaded through globalUri.
                        if(path.length()==0){
                            mImageView.setImageURI(selectedImageUri);
                            globalUri=selectedImageUri;
                        }else{
                            filePathImageCamera = new File(path);

                            mImageView.setImageURI(Uri.fromFile(filePathImageCamera));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A grant of the storage request (from picking from the
        // phone) opens the gallery, of the camera request the camera.
        if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0]))
                selectImageFromGallary();
            else
                openCamera();
        }else{
            L.sT(CreateRoomActivity.this,"Need permission on take photo");
        }
    }

    /**
     * Starts this screen in edit mode for the given room, which both loads its data and makes a
     * save update it in place.
     */
    public static void openA(Activity activity, RoomJoinModel roomJoinModel){
        Intent intent=new Intent(activity,CreateRoomActivity.class);
        intent.putExtra(ROOM_DATA,roomJoinModel);
        activity.startActivity(intent);
    }
}

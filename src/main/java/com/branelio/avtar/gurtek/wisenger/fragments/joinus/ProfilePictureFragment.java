/*
 * Collects a profile photo and a status line during sign-up and hands both to the hosting
 * activity. The host must implement SignUpInteractionListener, which is cast in onAttach and then
 * used to set the toolbar title, to fill the user detail bean and to finish registration. Tapping
 * the camera icon checks the camera permission and requests it if it is missing. Once the
 * permission is held, openCamera asks a camera app to write a timestamped JPEG into the public
 * Pictures directory. onActivityResult compresses that file, keeps the compressed path and
 * previews it, and the Next button passes the compressed file, or null if there is none, to
 * compelteRegistration.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.FileUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;

import java.io.File;
import java.util.Date;

public class ProfilePictureFragment extends Fragment {

    private Button mNextBtn;
    private ImageView mCamera;
    private ImageView mUserImage;
    private EditText mStatus;
    private SignUpInteractionListener mAcListener;
    /**
     * Request code passed to startActivityForResult; it is public and static but not final, so
     * every instance shares one value.
     */
    public static int REQUEST_PICTURE = 10001;
    /**
     * Target file of the latest capture request; it stays null until openCamera runs and is set
     * even when no camera app is found, so it can name a file that was never written.
     */
    private File filePathImageCamera=null;
    /**
     * Path returned by FileUtils.compressImage for the last capture; while it is null, the Next
     * button registers without a picture.
     */
    private String compressPath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SignUpInteractionListener;
        // onViewCreated needs this listener to set the title.
        mAcListener= (SignUpInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_profile_atatus,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNextBtn=(Button)view.findViewById(R.id.next_btn);
        mCamera=(ImageView)view.findViewById(R.id.camera_intent);
        mUserImage=(ImageView)view.findViewById(R.id.user_image);
        mStatus=(EditText)view.findViewById(R.id.status_bar);
        mAcListener.setToolbarTitle("Profile Photo & Status");

    }

    public void openCamera(){
        // The pattern uses a 12-hour hour field plus minutes and seconds, and "camera.jpg" is
        // appended to form the file name.
        String nomeFoto = DateFormat.format("yyyy-MM-dd_hhmmss",new Date()).toString();
        filePathImageCamera =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nomeFoto + "camera.jpg");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture; in that case nothing
        // starts and no result comes back.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // EXTRA_OUTPUT makes the camera app write the full image to this file, which is why
            // onActivityResult reads the file and ignores the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePathImageCamera));
            startActivityForResult(takePictureIntent, REQUEST_PICTURE);
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty status falls back to the hint string resource, so the bean always
                // receives a status; both branches then make the same registration call.
                if(!TextUtils.isEmpty(mStatus.getText())){
                    mAcListener.getUserDetailBean().setStatus(mStatus.getText().toString());

                    if(compressPath!=null)
                    mAcListener.compelteRegistration(new File(compressPath));
                    else
                        mAcListener.compelteRegistration(null);
                }else {
                    mAcListener.getUserDetailBean().setStatus(getString(R.string.hint_status));
                    if(compressPath!=null)
                        mAcListener.compelteRegistration(new File(compressPath));
                    else
                        mAcListener.compelteRegistration(null);
                }
            }
        });


        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the permission already granted, capture starts at once; otherwise only a
                // request is made, and onRequestPermissionsResult opens the camera if it is
                // granted.
                if(MPermissions.checkPermissionForCamera(getActivity())){
                   openCamera();
                }else {
                    MPermissions.requestPermissionForForCamera(getActivity());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled, whatever its request code; the existence check skips the work
        // when no file was written.
        if(resultCode==Activity.RESULT_OK){
            if(filePathImageCamera!=null&&filePathImageCamera.exists()){

                // Each successful capture replaces the earlier path, so only the latest photo is
                // submitted.
                compressPath=FileUtils.compressImage(Uri.fromFile(filePathImageCamera),getActivity());

                mUserImage.setImageURI(Uri.fromFile(new File(compressPath)));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; an empty result array counts as a denial and
        // shows a short message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
        }else{
            L.sT(getActivity(),"Need permission on take photo");
        }
    }
}

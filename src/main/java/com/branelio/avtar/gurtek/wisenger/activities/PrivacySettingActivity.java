/*
 * Lets the user change four privacy choices and saves each change to Firebase under
 * PrivacySettings/uid. The choices are two switches (dating and professional accounts) and two
 * two-entry spinners (public photos and public profile chat). On open the controls are filled from
 * PrivacySettingsPref, and only after that are the change listeners attached. Each spinner change
 * writes one boolean. Each switch change first calls DatingCallUtils.postToFirebase, shows a
 * toast, and then writes its boolean flag.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.DatingCallUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;

public class PrivacySettingActivity extends BaseActivity {

    private Toolbar mToolbar;
    private SwitchCompat mDateSwitch;
    private SwitchCompat mProfeestionalSwitch;
    private Spinner mPhotoSpinner;
    private Spinner mProfileChatSpinner;
    private RelativeLayout mDatingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        mDatingView=(RelativeLayout) findViewById(R.id.dating_view);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle("Privacy Settings");
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDateSwitch=(SwitchCompat)findViewById(R.id.dating_swtich);
        mProfeestionalSwitch=(SwitchCompat)findViewById(R.id.professtional_swtich);
        mPhotoSpinner=(Spinner)findViewById(R.id.photo_spinner);
        mProfileChatSpinner=(Spinner)findViewById(R.id.profile_spinner);
         // The switches are set before their listeners exist, so restoring the stored state does
         // not trigger any writes.
         mDateSwitch.setChecked(PrivacySettingsPref.getInstance(PrivacySettingActivity.this).isDatingActivate());
        mProfeestionalSwitch.setChecked(PrivacySettingsPref.getInstance(PrivacySettingActivity.this).isProfessinalActivate());
        // Needs a signed-in user. An account whose display name equals SignUpActivity.INFOPAGE
        // does not see the dating row.
        if(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOPAGE)){
            mDatingView.setVisibility(View.GONE);
        }
        // Position 0 stands for true and position 1 for false. The listeners below map positions
        // back the same way, so the spinner entries must stay in this order.
        if(PrivacySettingsPref.getInstance(PrivacySettingActivity.this).isPhotosActivate()){
                mPhotoSpinner.setSelection(0);
        }else {
            mPhotoSpinner.setSelection(1);
        }
        if(PrivacySettingsPref.getInstance(PrivacySettingActivity.this).isProfileCActivte()){
            mProfileChatSpinner.setSelection(0);
        }else {
            mProfileChatSpinner.setSelection(1);
        }
        mDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    activiateDatingAccount(true);
                }else {
                    activiateDatingAccount(false);
                }
            }
        });
        mProfeestionalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        activiateProfesstionalAccount(true);
                    }else {
                        activiateProfesstionalAccount(false);
                    }
            }
        });
        mPhotoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 // Any position other than 0 maps to false.
                 if(position==0){
                     setPhotoShowRestrication(true);
                 }else {
                     setPhotoShowRestrication(false);
                 }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mProfileChatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    setProfileChatShowRestrication(true);
                }else {
                    setProfileChatShowRestrication(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Overwrites PrivacySettings/uid/publicchat with the flag. The write is asynchronous, and
     * PrivacySettingsPref, which this screen reads on the next open, is not changed here.
     */
    private void setProfileChatShowRestrication(boolean isPublic) {
        FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings)
                .child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                .child("publicchat")
                .setValue(isPublic);
    }

    /**
     * Same pattern as the chat setting, stored under publicphotos.
     */
    private void setPhotoShowRestrication(boolean isPublic) {
        FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings)
                .child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                .child("publicphotos")
                .setValue(isPublic);
    }

    /**
     * Three steps run in order: postToFirebase with the professional child path and the label
     * "Professional", a toast, and then the pActivate flag. The toast appears without waiting for
     * either write to finish.
     */
    private void activiateProfesstionalAccount(boolean isActivate) {
        DatingCallUtils.postToFirebase(PrivacySettingActivity.this,isActivate, ChildsListRef.getProfessionalChild(),"Professional");
        if (isActivate) {
            L.sT(PrivacySettingActivity.this, getString(R.string.msg_profess_acc));
        } else {
            L.sT(PrivacySettingActivity.this, getString(R.string.msg_profess_acc_d));
        }
        FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings)
                .child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                .child("pActivate")
                .setValue(isActivate);
    }

    /**
     * Same order as the professional switch, using the dating child path, SignUpActivity.INFOUSER
     * and the datingactivate flag.
     */
    private void activiateDatingAccount(boolean isactivate) {
        DatingCallUtils.postToFirebase(PrivacySettingActivity.this,isactivate, ChildsListRef.getDatingChild(),SignUpActivity.INFOUSER);
        if (isactivate) {
            L.sT(PrivacySettingActivity.this, getString(R.string.msg_dating_acc));
        } else {
            L.sT(PrivacySettingActivity.this, getString(R.string.msg_dating_acc_d));
        }
        FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings)
                .child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                .child("datingactivate")
                .setValue(isactivate);
    }
}

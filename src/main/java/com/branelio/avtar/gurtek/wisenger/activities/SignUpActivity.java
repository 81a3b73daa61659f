/*
 * Runs a multi-step sign-up by swapping step fragments into one container, and the steps call back
 * through SignUpInteractionListener. A single lazily created UserDetail collects the answers
 * across steps. Completion fills in the uid and FCM token, optionally uploads a profile picture,
 * writes the record under the user's uid, then shows the email verification step. The join type,
 * person or page, sets the auth display name and decides whether the birthday step appears. A
 * TOFRG extra lets a caller resume at the verification step or at the naming step for a given
 * type.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.auth.UserProfileChangeRequest;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchUserModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FirebaseStorageUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.auth.FireBaseVerificationEmailFagment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.BirthdaySelectionFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.GenderSelectionFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.InviteFriendFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.JoinUsfragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.LocationFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.PeoplePageNameFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.PhoneNumberFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.ProfilePictureFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class SignUpActivity extends BaseActivity implements SignUpInteractionListener {


    /**
     * Set only when sign-up starts at the first join step. afterjointonextFragment treats null as
     * meaning the type was already set from the intent.
     */
    private JoinUsfragment mFrg;
    /**
     * Holds JOINTYPE.PEPOLE or JOINTYPE.PAGE. Its default of 0 equals PEPOLE.
     */
    private int type;
    /**
     * Set by toProfileupdateFragment. It receives the activity results and permission results
     * forwarded from this activity.
     */
    private ProfilePictureFragment mProfilePictureFrg;

    /**
     * Stored as the UserDetail info type and also used as the Firebase display name.
     */
    public static String INFOPAGE = "page";
    public static String INFOUSER = "people";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The helpers are cached before any step fragment can call back into this activity.
        mDataRef = FireBaseDataRefrenceUtils.getInstance();
        mAuthU = FireBaseAuthUtils.getInstance();
        mStoarageUtils = FirebaseStorageUtils.getInstance();
        // TOFRG "3" jumps to verification, "2" resumes naming as a person, and any other value
        // resumes naming as a page. The comparison ignores case.
        if (getIntent().hasExtra(ListHoldKey.TOFRG)) {
            if (getIntent().getStringExtra(ListHoldKey.TOFRG).equalsIgnoreCase("3")) {
                toVerificationEmailFragment();
            } else if (getIntent().getStringExtra(ListHoldKey.TOFRG).equalsIgnoreCase("2")) {
                type = JOINTYPE.PEPOLE;
                afterjointonextFragment();

            } else {
                type = JOINTYPE.PAGE;
                afterjointonextFragment();
            }
        } else {
            toSignUpFragment();
        }


    }

    FireBaseAuthUtils mAuthU;


    private Toolbar toolbar;


    public void toSignUpFragment() {
        mFrg = new JoinUsfragment();
        doFragChange(mFrg);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Shared by all steps: each fragment fills in its own part through getUserDetailBean.
     */
    private UserDetail mUserDetailBeans;

    @Override
    public UserDetail getUserDetailBean() {
        if (mUserDetailBeans == null) {
            mUserDetailBeans = new UserDetail();
        }
        return mUserDetailBeans;
    }

    /**
     * Uid and FCM token are filled in first. With a picture file on disk, the upload's download
     * URL is stored before the database write. Without one, the write happens directly.
     */
    @Override
    public void compelteRegistration(File file) {
        // Requires a signed-in auth user, since the uid is read from the current user.
        getUserDetailBean().setUid(mAuthU.getCurrentuser().getUid());
        getUserDetailBean().setFcmToken(FcmPref.getInstance(this).getFcm());
        // When offline, nothing is uploaded or written. An error dialog shows and the current step
        // stays, so the user can try again.
        if (Utils.isOnline(this)) {
            ProgressDlg.showProgressDialog(this, getString(R.string.completing_sign_up));
            if (file != null && file.exists()) {
                // The storage path is USER_PROFILE_PICTURE, then uid, then the file name.
                ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.USER_PROFILE_PICTURE);
                childs.add(mAuthU.getCurrentuser().getUid());
                childs.add(file.getName());
                mStoarageUtils.uploadImage(childs, file, new FirebaseStorageUtils.OnImageCompleteListener() {
                    @Override
                    public void OnImagecomplete(String downloadurl) {

                        getUserDetailBean().setProfilePic(downloadurl);
                        // The database write is chained inside the upload callback, so the saved
                        // record already holds the download URL.
                        saveDataToFireBaseDatabase();
                    }
                });
            } else {
                saveDataToFireBaseDatabase();

            }

        } else {

            ProgressDlg.dismissProgressDialog();
            Utils.showDialog(getString(R.string.error_offline), this);
        }


    }

    FireBaseDataRefrenceUtils mDataRef;
    FirebaseStorageUtils mStoarageUtils;

    /**
     * Writes the whole UserDetail at USER_REFERENCE/uid. The progress dialog is dismissed either
     * way. Success moves on to verification, while a failure shows its message, if any, and keeps
     * the current step.
     */
    public void saveDataToFireBaseDatabase() {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_REFERENCE);
        childs.add(mAuthU.getCurrentuser().getUid());
        mDataRef.pushData(childs, getUserDetailBean(), false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                ProgressDlg.dismissProgressDialog();
                if (e == null) {
                    toVerificationEmailFragment();
                } else {
                    if (e != null) {
                        if (e.getMessage() != null) {
                            L.sT(SignUpActivity.this, e.getMessage());
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds a search entry with location "country,city" and name "first last", keyed as
     * first_last_uid. Then it dismisses the dialog and goes to verification whatever the write
     * result.
     */
    private void saveSearchData() {
        SearchUserModel model = new SearchUserModel();
        model.setmLocation(getUserDetailBean().getCountry() + "," + getUserDetailBean().getCity());
        model.setmUserID(mAuthU.getCurrentuser().getUid());
        model.setmUserType(getUserDetailBean().getInfoType());
        model.setmUserName(getUserDetailBean().getFirstname() + " " + getUserDetailBean().getLastname());
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_SEARCH_TABLE);
        childs.add(getUserDetailBean().getFirstname() + "_" + getUserDetailBean().getLastname() + "_" + mAuthU.getCurrentuser().getUid());
        mDataRef.pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                ProgressDlg.dismissProgressDialog();
                toVerificationEmailFragment();
            }
        });
    }

    /**
     * Sends a verification email each time this step is shown, including a resume through TOFRG
     * "3".
     */
    private void toVerificationEmailFragment() {
        mAuthU.sendVerificationEmail(this, false);
        doFragChange(new FireBaseVerificationEmailFagment());

    }


    @Override
    public void afterjointonextFragment() {
        // On the first join step, the pager's selected page picks the type: page 0 means a person,
        // any other page means a page. The auth display name is updated to match.
        if (mFrg != null) {
            if (mFrg.getViewpager().getCurrentItem() == 0) {
                type = JOINTYPE.PEPOLE;
                getUserDetailBean().setInfoType(INFOUSER);
                updateUserProfile();
                doFragChange(new PeoplePageNameFragment());

            } else {
                type = JOINTYPE.PAGE;
                getUserDetailBean().setInfoType(INFOPAGE);
                updateUserProfile();
                doFragChange(new PeoplePageNameFragment());

            }
        } else {
            // On a resume, the type was already set in onCreate. The email is copied from the auth
            // user here, because no earlier step filled it in on this path.
            if (type == JOINTYPE.PEPOLE) {
                doFragChange(new PeoplePageNameFragment());
                getUserDetailBean().setInfoType(INFOUSER);
                getUserDetailBean().setEmail(FireBaseAuthUtils.getInstance().getCurrentuser().getEmail());
            } else if (type == JOINTYPE.PAGE) {
                doFragChange(new PeoplePageNameFragment());
                getUserDetailBean().setInfoType(INFOPAGE);
                getUserDetailBean().setEmail(FireBaseAuthUtils.getInstance().getCurrentuser().getEmail());
            }

        }
    }

    /**
     * Sets the auth display name to "people" or "page". The update is not awaited.
     */
    private void updateUserProfile() {
        String name;
        if (type == JOINTYPE.PEPOLE) {
            name = INFOUSER;
        } else {
            name = INFOPAGE;
        }
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(name).build();
        FireBaseAuthUtils.getInstance().getCurrentuser().updateProfile(profileUpdates);
    }

    @Override
    public int getjointype() {
        return type;
    }

    @Override
    public void toBirthdayFragment() {
        // Pages skip the birthday and gender steps and go straight to location.
        if (getjointype() == JOINTYPE.PEPOLE) {
            doFragChange(new BirthdaySelectionFragment());
        } else {
            toLocationFrg();
        }

    }

    @Override
    public void toGenderFragment() {
        doFragChange(new GenderSelectionFragment());
    }


    @Override
    public void toPhoneNumberFrg() {
        // The phone step needs READ_PHONE_STATE. After a granted permission request,
        // onRequestPermissionsResult calls this method again to recheck.
        if (MPermissions.checkPermissionForReadPhoneState(this)) {
            doFragChange(new PhoneNumberFragment());
        } else {
            MPermissions.requestPermissionForForCReadPhoneState(this);
        }

    }

    @Override
    public void toLocationFrg() {
        doFragChange(new LocationFragment());
    }

    @Override
    public void toProfileupdateFragment() {
        mProfilePictureFrg = new ProfilePictureFragment();
        doFragChange(mProfilePictureFrg);
    }

    @Override
    public void toInviteActivty() {
        // Opens the invite screen with the sign-up invite type, then finishes so back does not
        // return to sign-up.
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ListHoldKey.INVITE_INTENT_TYPE, InviteFriendFragment.INVITE_TYPE_SIGN_UP);
        startActivity(intent);
        finish();
    }


    public void doFragChange(Fragment fragment) {
        doFragmentTransaction(R.id.container, fragment);// to change the fragment in the container
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the profile picture step, which mProfilePictureFrg holds once
        // toProfileupdateFragment has run.
        mProfilePictureFrg.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted phone-state result re-enters toPhoneNumberFrg; a denial is told and the step
        // stays. Other results belong to the profile picture step.
        if (requestCode == MPermissions.READ_PHONE_STATE) {
            // An empty grantResults array, as from a cancelled request, is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toPhoneNumberFrg();
            } else {
                L.sT(this, "Need permission on phone state");
            }
        } else {
            mProfilePictureFrg.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * PEPOLE is 0, so a type that was never set counts as a person. ViewholderType limits
     * annotated values to these two at source level only.
     */
    public static class JOINTYPE {
        public static final int PAGE = 1;
        public static final int PEPOLE = 0;

        @IntDef({PAGE,
                PEPOLE,})
        @Retention(RetentionPolicy.SOURCE)
        public @interface ViewholderType {
        }
    }
}

/*
 * Robolectric tests that drive the app's account screens the way a user would: start, sign up with
 * its profile steps, email verification, resuming an unfinished account, sign in, forgotten
 * password, log out, password change and inviting friends. Each test builds real activities, types
 * into views and clicks them through the helpers at the bottom. It then reads what happened from
 * the intents an activity started, the latest alert dialog or toast, and the stored data fetched
 * with read. FirebaseAuth and FirebaseDatabase are shared singletons, and setUp calls
 * TestSupport.reset before every test. The helpers reset ShadowAlertDialog before each submit, so
 * a null latest dialog means that submit showed none.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.ChangePasswordActivity;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.activities.InviteFriendsActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SplashActivity;
import com.branelio.avtar.gurtek.wisenger.activities.TermAndPrivacyDetail;
import com.branelio.avtar.gurtek.wisenger.activities.TermsAndConditionActivity;
import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.fcmnotification.FcmInstialisationService;
import com.branelio.avtar.gurtek.wisenger.fragments.auth.FireBaseVerificationEmailFagment;
import com.branelio.avtar.gurtek.wisenger.fragments.auth.ForgotFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.BirthdaySelectionFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.GenderSelectionFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.JoinUsfragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.LocationFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.PeoplePageNameFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.PhoneNumberFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.ProfilePictureFragment;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.branelio.avtar.gurtek.wisenger.TestSupport.PASSWORD;
import static com.branelio.avtar.gurtek.wisenger.TestSupport.idle;
import static com.branelio.avtar.gurtek.wisenger.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: start routing, sign up and its steps, verification, resume, sign in, forgot, log out, password, invite. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs before each test. READ_PHONE_STATE is granted by default so the phone step can go
     * ahead; the denial test overrides this with denyPermissions.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The splash screen has two paths: with nobody signed in it waits before opening sign-in, and
     * with a signed-in account it opens home without advancing the clock.
     */
    @Test
    public void splashSendsSignedOutToSignInAfterDelayAndVerifiedUserHomeAtOnce() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // With nobody signed in, nothing has started yet after setup, which shows the sign-in
        // screen is held back by a delay.
        assertNull(next(splash));
        // Moving the main looper clock on by two seconds is what releases the start of
        // AuthActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AuthActivity.class.getName(), next(splash).getComponent().getClassName());

        // TestSupport.account leaves this user signed in; other tests call signOut straight after
        // it.
        String uid = TestSupport.account("ann@example.com", "people", "ann", "lee");
        // A non-zero unread count of "4" is seeded so that the reset to "0" during start can be
        // observed.
        FirebaseDatabase.getInstance().getReference("totalUnreadCount/" + uid).setValue("4");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
        // String.valueOf makes the check hold whether the stored count comes back as text or as a
        // number.
        assertEquals("0", String.valueOf(read("totalUnreadCount/" + uid)));
    }

    @Test
    public void signUpFromSignInMakesPersonAccount() {
        // Pager page 0 makes a person account, whose display name becomes "people".
        SignUpActivity signUp = join("ann@example.com", 0);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("people", user.getDisplayName());
        assertTrue(shown(signUp) instanceof PeoplePageNameFragment);
        // For a person, the name field's hint is the first-name string; page accounts get
        // page_name instead (see the page test).
        assertEquals(signUp.getString(R.string.first_name), ((TextView) signUp.findViewById(R.id.person_page_name)).getHint());
    }

    @Test
    public void signUpFormRefusesBadInput() {
        // An existing account is needed for the already-exists case, and signing out makes the
        // form start with nobody signed in.
        TestSupport.account("ann@example.com", "people", "ann", "lee");
        FirebaseAuth.getInstance().signOut();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        idle();
        // Page 1 of the join pager is the form used for every bad submission below.
        View form = joinPage(signUp, 1);
        // Each submitJoin resets the dialog shadow first, so each assertion sees only the message
        // from its own submit.
        assertEquals(signUp.getString(R.string.error_empty_email), submitJoin(form, "", "secret1", "secret1"));
        assertEquals(signUp.getString(R.string.error_enter_valid_email), submitJoin(form, "bob@", "secret1", "secret1"));
        assertEquals(signUp.getString(R.string.error_pass_not_match), submitJoin(form, "bob@example.com", "secret1", "secret2"));
        // Matching three-letter passwords are refused as weak, while the seven-letter "secret1"
        // passes that check in the offline case below.
        assertEquals(signUp.getString(R.string.weakpassword), submitJoin(form, "bob@example.com", "abc", "abc"));
        assertEquals(signUp.getString(R.string.alreadyexits), submitJoin(form, "ann@example.com", "secret1", "secret1"));
        // A null active network stands for no connection; the input on the next line is otherwise
        // valid, so only the offline check can refuse it.
        shadowOf(signUp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(signUp.getString(R.string.error_offline), submitJoin(form, "bob@example.com", "secret1", "secret1"));
        // None of the refused submits may leave a user signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * The FileImageDecoder shadow lets the chosen photo be decoded from a file descriptor when the
     * profile picture step shows it.
     */
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void personProfileStepsStoreDetailAndPicture() throws Exception {
        SignUpActivity signUp = join("ann@example.com", 0);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        names(signUp, "Ann", "Lee");
        assertTrue(shown(signUp) instanceof BirthdaySelectionFragment);
        ((DatePicker) signUp.findViewById(R.id.birthday_picker)).updateDate(1990, 2, 5);
        click(signUp, R.id.next_btn);
        assertTrue(shown(signUp) instanceof GenderSelectionFragment);
        // Going on without picking a gender shows the frg_error_gender dialog and does not move
        // on.
        click(signUp, R.id.next_btn);
        assertEquals(signUp.getString(R.string.frg_error_gender), dialog());
        click(signUp, R.id.female_radio);
        click(signUp, R.id.next_btn);
        location(signUp);
        phone(signUp);
        takePhoto(signUp);
        type(signUp, R.id.status_bar, "Hello");
        click(signUp, R.id.next_btn);
        assertTrue(shown(signUp) instanceof FireBaseVerificationEmailFagment);
        Map<?, ?> detail = (Map<?, ?>) read("userdetail/" + uid);
        // The names typed as "Ann" and "Lee" are stored in lower case.
        assertEquals("ann", detail.get("firstname"));
        assertEquals("lee", detail.get("lastname"));
        assertEquals("05/03/1990", detail.get("birthday"));
        assertEquals("Female", detail.get("gender"));
        assertEquals("Amritsar", detail.get("city"));
        // The country code "+91" and the number "9876543210" typed by phone() are stored joined as
        // "+919876543210".
        assertEquals("+919876543210", detail.get("phoneunumber"));
        assertEquals("Hello", detail.get("status"));
        assertEquals("people", detail.get("infoType"));
        assertEquals("ann@example.com", detail.get("email"));
        // The picture is stored as a URI string whose path lies under userImages/<uid>/.
        assertTrue(new File(Uri.parse((String) detail.get("profilePic")).getPath()).getPath().contains("userImages/" + uid + "/"));
    }

    /**
     * A page account has no birthday step: the names step leads straight to location, and the
     * stored detail has no birthday. Each empty or bad field shows a dialog naming it and keeps
     * the step.
     */
    @Test
    public void pageProfileStepsSkipBirthdayAndRefuseEmptyFields() {
        SignUpActivity signUp = join("shop@example.com", 1);
        assertEquals("page", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals(signUp.getString(R.string.page_name), ((TextView) signUp.findViewById(R.id.person_page_name)).getHint());
        names(signUp, "", "");
        // error_empty_field is formatted with the label of the missing field, here "Page Name".
        assertEquals(signUp.getString(R.string.error_empty_field, "Page Name"), dialog());
        names(signUp, "Shop", "");
        assertEquals(signUp.getString(R.string.error_empty_field, "Page Catagory"), dialog());
        names(signUp, "Shop", "Books");
        assertTrue(shown(signUp) instanceof LocationFragment);
        click(signUp, R.id.next_btn);
        assertEquals(signUp.getString(R.string.error_empty_field, "State Name"), dialog());
        type(signUp, R.id.state_province, "Punjab");
        click(signUp, R.id.next_btn);
        assertEquals(signUp.getString(R.string.error_empty_field, "City Name"), dialog());
        type(signUp, R.id.city, "Amritsar");
        click(signUp, R.id.next_btn);
        assertTrue(shown(signUp) instanceof PhoneNumberFragment);
        // The country code is cleared by hand because the phone step can prefill it from the
        // device (see the prefill test).
        type(signUp, R.id.country_code, "");
        click(signUp, R.id.next_btn);
        assertEquals(signUp.getString(R.string.error_empty_field, "Country code"), dialog());
        type(signUp, R.id.country_code, "+91");
        type(signUp, R.id.phone_number, "");
        click(signUp, R.id.next_btn);
        assertEquals(signUp.getString(R.string.error_empty_field, "Phone Number"), dialog());
        // "98x!" is not empty but has non-digit characters, so it gets the separate "Valid Phone
        // Number" message.
        type(signUp, R.id.phone_number, "98x!");
        click(signUp, R.id.next_btn);
        assertEquals(signUp.getString(R.string.error_empty_field, "Valid Phone Number"), dialog());
        type(signUp, R.id.phone_number, "9876543210");
        click(signUp, R.id.next_btn);
        assertTrue(shown(signUp) instanceof ProfilePictureFragment);
        // No picture and no status are given; the detail is saved anyway, and its status falls
        // back to the hint_status text.
        click(signUp, R.id.next_btn);
        Map<?, ?> detail = (Map<?, ?>) read("userdetail/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("shop", detail.get("firstname"));
        // The category typed as "Books" is stored in lower case, the same way person names are.
        assertEquals("books", detail.get("lastname"));
        assertEquals("page", detail.get("infoType"));
        assertEquals(signUp.getString(R.string.hint_status), detail.get("status"));
        assertNull(detail.get("birthday"));
    }

    /** A denied phone-state request is told and the step stays, without asking again. */
    @Test
    public void deniedPhoneStateStaysOnLocationWithoutAskingAgain() {
        // Overrides the grant from setUp, so asking for phone state at the location step is
        // answered with a denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SignUpActivity signUp = join("shop@example.com", 1);
        names(signUp, "Shop", "Books");
        location(signUp);
        // The location step asked for a permission; this request is kept so it can be compared
        // after the denial.
        ShadowActivity.PermissionsRequest asked = shadowOf(signUp).getLastRequestedPermission();
        // The denial is delivered straight to the activity with the request code it used.
        signUp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
        // assertSame on the same request object shows that no new permission request followed the
        // denial.
        assertSame(asked, shadowOf(signUp).getLastRequestedPermission());
        assertTrue(shown(signUp) instanceof LocationFragment);
    }

    /** A picture file that is not on disk is left out; the detail is still saved and sign-up goes on. */
    @Test
    public void registrationWithAPictureNotOnDiskStillSaves() {
        SignUpActivity signUp = join("shop@example.com", 1);
        // The registration step is called directly with a file name in the cache directory that
        // was never written.
        signUp.compelteRegistration(new File(signUp.getCacheDir(), "missing.jpg"));
        idle();
        assertTrue(shown(signUp) instanceof FireBaseVerificationEmailFagment);
        // The infoType field is read on its own path to show the detail record was still written.
        assertEquals("page", read("userdetail/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/infoType"));
    }

    @Test
    public void phoneStepPrefillsDeviceNumberWithoutItsCountryCode() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // A SIM country of "in" goes with the +91 code that the phone step is expected to prefill.
        shadowOf(phone).setSimCountryIso("in");
        // the local part holds the code's digits "91" again
        shadowOf(phone).setLine1Number("+919876591234");
        SignUpActivity signUp = join("shop@example.com", 1);
        names(signUp, "Shop", "Books");
        location(signUp);
        // Worked case: "+919876591234" loses only its leading "+91", giving "9876591234"; the "91"
        // inside the local part stays, so the code is removed only as a prefix.
        assertEquals("+91", ((TextView) signUp.findViewById(R.id.country_code)).getText().toString());
        assertEquals("9876591234", ((TextView) signUp.findViewById(R.id.phone_number)).getText().toString());
    }

    @Test
    public void verificationScreenSendsMailAndContinuesToInviteThenHome() {
        // A named person account that is not yet verified; the TOFRG extra "3" below opens its
        // verification screen directly.
        unfinished("ann@example.com", "people", true);
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra(ListHoldKey.TOFRG, "3")).setup();
        SignUpActivity signUp = screen.get();
        assertTrue(shown(signUp) instanceof FireBaseVerificationEmailFagment);
        // Resending shows the msg_verification_email dialog.
        click(signUp, R.id.resend_email);
        assertEquals(signUp.getString(R.string.msg_verification_email), dialog());
        // Continuing opens the invite screen, and afterwards the current user reports a verified
        // email.
        click(signUp, R.id.continew);
        Intent invite = next(signUp);
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        Activity inviteScreen = Robolectric.buildActivity(InviteFriendsActivity.class, invite).setup().get();
        // Skipping on the invite screen goes on to home.
        click(inviteScreen, R.id.send_skip_text);
        assertEquals(HomeActivity.class.getName(), next(inviteScreen).getComponent().getClassName());
        // The sign-up screen is destroyed, and the loop then drains every intent it started, so
        // the check after the new sign-in sees only intents started after destruction.
        screen.pause().stop().destroy();
        while (next(signUp) != null) {
            // the invite screen's contacts permission request
        }
        TestSupport.signIn("ann@example.com");
        // Signing in again after the screen was destroyed must not make that old screen start
        // anything.
        assertNull(next(signUp));
    }

    @Test
    public void signInWithUnfinishedAccountReopensItsStep() {
        // Three unfinished accounts map to three resume steps: an unnamed person to "2", an
        // unnamed page to "1", a named person to "3" (verification).
        unfinished("ann@example.com", "people", false);
        unfinished("shop@example.com", "page", false);
        unfinished("bob@example.com", "people", true);
        assertEquals("2", signIn("ann@example.com", PASSWORD).getStringExtra(ListHoldKey.TOFRG));
        // Resuming at step "2" shows the name step again for the signed-in person.
        assertTrue(shown(resume("2")) instanceof PeoplePageNameFragment);
        assertEquals("1", signIn("shop@example.com", PASSWORD).getStringExtra(ListHoldKey.TOFRG));
        // Step "1" for the page account, now the signed-in user because signIn signs out first,
        // shows the name field with the page hint.
        SignUpActivity page = resume("1");
        assertEquals(page.getString(R.string.page_name), ((TextView) page.findViewById(R.id.person_page_name)).getHint());
        assertEquals("3", signIn("bob@example.com", PASSWORD).getStringExtra(ListHoldKey.TOFRG));
    }

    @Test
    public void signInWithVerifiedAccountWithoutTypeOrRecordGoesToSignUp() {
        // made, then stopped before its type (display name) was set
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", PASSWORD);
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        FirebaseAuth.getInstance().getCurrentUser().reload();
        idle();
        // Without a type or a record, sign-in sends the account to sign-up step "1".
        assertEquals("1", signIn("ann@example.com", PASSWORD).getStringExtra(ListHoldKey.TOFRG));
    }

    @Test
    public void signInGoesHomeAndStoresPushToken() {
        // The account is made and then signed out, so the token is stored by the sign-in below.
        String uid = TestSupport.account("ann@example.com", "people", "ann", "lee");
        FirebaseAuth.getInstance().signOut();
        // The system hands the install's first token to the instance-id service.
        Robolectric.setupService(FcmInstialisationService.class).onTokenRefresh();
        Intent home = signIn("ann@example.com", PASSWORD);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The token saved under userdetail/<uid>/fcmToken must equal the instance-id token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("userdetail/" + uid + "/fcmToken"));
    }

    @Test
    public void signInReportsEachError() {
        TestSupport.account("ann@example.com", "people", "ann", "lee");
        FirebaseAuth.getInstance().signOut();
        // One sign-in screen is reused for every case; signInError resets the dialog shadow each
        // time.
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertEquals(auth.getString(R.string.error_empty_field, "Email Address"), signInError(auth, "", PASSWORD));
        // "ann@" is not empty but is not a valid address, so it gets the "Valid Email Address"
        // label.
        assertEquals(auth.getString(R.string.error_empty_field, "Valid Email Address"), signInError(auth, "ann@", PASSWORD));
        assertEquals(auth.getString(R.string.error_empty_field, "Password"), signInError(auth, "ann@example.com", ""));
        // An address with no account and a known address with the wrong password get different
        // messages.
        assertEquals(auth.getString(R.string.error_email_not_exits), signInError(auth, "bob@example.com", PASSWORD));
        assertEquals(auth.getString(R.string.email_password), signInError(auth, "ann@example.com", "wrong12"));
        // No failed attempt may leave a user signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void forgotPasswordMailsKnownAddressAndReportsUnknown() {
        TestSupport.account("ann@example.com", "people", "ann", "lee");
        FirebaseAuth.getInstance().signOut();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The forgot link puts ForgotFragment into the auth container of the same activity.
        click(auth, R.id.forgot_password_txt);
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.auth_container) instanceof ForgotFragment);
        click(auth, R.id.send_btn);
        assertEquals(auth.getString(R.string.error_empty_email), dialog());
        type(auth, R.id.email_edt, "bob@example.com");
        click(auth, R.id.send_btn);
        // This message is compared as literal text, not as a resource string.
        assertEquals("No account exists for this email address.", dialog());
        type(auth, R.id.email_edt, "ann@example.com");
        click(auth, R.id.send_btn);
        // For a known address, msg_pass is formatted with the address the mail went to.
        assertEquals(auth.getString(R.string.msg_pass, "ann@example.com"), dialog());
    }

    @Test
    public void signedOutAppComesBackToItsScreen() {
        // A signed-out sign-in screen goes through pause, stop, restart, start and resume, and
        // must not finish itself.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup();
        auth.pause().stop();
        auth.restart().start().resume();
        idle();
        assertFalse(auth.get().isFinishing());
    }

    @Test
    public void logOutSignsOutClearsPrivacyAndShowsSignIn() {
        String uid = TestSupport.account("ann@example.com", "people", "ann", "lee");
        // A public-photos privacy flag is seeded so home can load it into PrivacySettingsPref, as
        // the next assertion checks.
        FirebaseDatabase.getInstance().getReference("PrivacySettings/" + uid + "/publicphotos").setValue(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertTrue(PrivacySettingsPref.getInstance(home).isPhotosActivate());
        // Log out signs out, clears the stored privacy flag, opens sign-in and finishes home.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(PrivacySettingsPref.getInstance(home).isPhotosActivate());
        assertEquals(AuthActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void changePasswordFromHomeMenuChecksCurrentAndConfirmation() {
        TestSupport.account("ann@example.com", "people", "ann", "lee");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // The home menu opens ChangePasswordActivity.
        shadowOf(home).clickMenuItem(R.id.change_password);
        Intent intent = next(home);
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        // A wrong current password, a mismatched confirmation and a weak new password are each
        // refused with their own dialog.
        assertEquals(change.getString(R.string.error_current_password), changePassword(change, "wrong12", "newpass1", "newpass1"));
        assertEquals(change.getString(R.string.error_pass_not_match), changePassword(change, PASSWORD, "newpass1", "newpass2"));
        assertEquals(change.getString(R.string.weakpassword), changePassword(change, PASSWORD, "abc", "abc"));
        // The successful change shows no dialog, so its result is dropped and the toast is checked
        // instead.
        changePassword(change, PASSWORD, "newpass1", "newpass1");
        assertEquals("Password Updated", ShadowToast.getTextOfLatestToast());
        FirebaseAuth.getInstance().signOut();
        // isSuccessful is read straight after the call, with no idle, so the sign-in task is
        // expected to be complete at once with the new password.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "newpass1").isSuccessful());
    }

    @Test
    public void inviteListsContactsWithNumbersByNameAndSharesInvitation() {
        TestSupport.account("ann@example.com", "people", "ann", "lee");
        // Device serves the contacts authority, so the invite screen reads the three fixed
        // contacts.
        Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Paused-looper AsyncTasks then run their background work on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        shadowOf(home).clickMenuItem(R.id.friends_invite_list);
        Activity invite = Robolectric.buildActivity(InviteFriendsActivity.class, next(home)).setup().get();
        // One second of main looper time lets the contact load post its results to the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = invite.findViewById(R.id.friends_invite_list);
        // Measuring and laying out the list at 480 by 800 makes the RecyclerView create its row
        // views; without layout getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Carl has has_phone_number "0" and is left out, so only two rows remain.
        assertEquals(2, list.getAdapter().getItemCount());
        // "alice" comes before "Bob", so names are sorted ignoring case; in plain string order the
        // capital B would come first.
        assertEquals("alice", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Device answers a phone query with "555 010" plus its first selection argument; alice's
        // id "3" gives "555 0103".
        assertEquals("555 0103", ((TextView) list.getChildAt(0).findViewById(R.id.subText)).getText().toString());
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // Selecting a contact starts an ACTION_SEND share whose text holds a Play Store link.
        list.getChildAt(0).findViewById(R.id.friendradiobtn).performClick();
        Intent send = next(invite);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
    }

    /** Robolectric's image decoder lacks the file-descriptor entry that ImageView takes for a file: picture. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * The file descriptor is wrapped in a stream and passed to the stream decoder with a
         * 4096-byte buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
        }
    }

    /** The phone's contacts (Bob and alice have numbers, Carl has none) and its media scanner. */
    public static class Device extends TestSupport.ReadOnlyProvider {
        /**
         * Every call is answered with the given path as a file URI under EXTRA_STREAM; the method
         * name and extras are ignored.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contacts query returns fixed rows for Bob, Carl and alice, using the standard
            // contact column names.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                cursor.addRow(new Object[]{"1", "Bob", "1"});
                cursor.addRow(new Object[]{"2", "Carl", "0"});
                cursor.addRow(new Object[]{"3", "alice", "1"});
                return cursor;
            }
            // Other URIs get an empty single-column cursor; only the phone URI gets a row, built
            // from args[0], so that query must pass at least one selection argument.
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{"555 010" + args[0]});
            }
            return cursor;
        }
    }

    // --- steps a user takes ---

    /** From sign-in: "sign up", read and accept the terms, then make the account on pager page 0 (person) or 1 (page). */
    private static SignUpActivity join(String email, int page) {
        // Each step starts the next screen from the intent the previous one started.
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        click(auth, R.id.sign_up_text);
        Activity terms = Robolectric.buildActivity(TermsAndConditionActivity.class, next(auth)).setup().get();
        click(terms, R.id.terms_link);
        Activity detail = Robolectric.buildActivity(TermAndPrivacyDetail.class, next(terms)).setup().get();
        // The terms link opens the detail screen, which must show the full terms text.
        assertEquals(terms.getString(R.string.act_terms_full), ((TextView) detail.findViewById(R.id.terms_condition_text)).getText().toString());
        click(terms, R.id.accept_btn);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next(terms)).setup().get();
        idle();
        // The dialog result is ignored; callers check the signed-in user or the fragment shown
        // instead.
        submitJoin(joinPage(signUp, page), email, PASSWORD, PASSWORD);
        return signUp;
    }

    private static View joinPage(SignUpActivity signUp, int page) {
        // JoinUsfragment holds the person and page forms in a view pager.
        JoinUsfragment join = (JoinUsfragment) shown(signUp);
        // Selecting the page and then idling lets the pager create that page's fragment before its
        // view is read.
        join.getViewpager().setCurrentItem(page);
        idle();
        // The child fragment at index page is taken as the form for that pager page, so the list
        // order must follow the pager order.
        return join.getChildFragmentManager().getFragments().get(page).getView();
    }

    /** Fills the account form and sends it; returns the dialog's message, if a new one shows. */
    private static String submitJoin(View form, String email, String password, String again) {
        type(form, R.id.email_edt, email);
        type(form, R.id.password_edt, password);
        type(form, R.id.re_enter_password_edt, again);
        // Clearing earlier dialogs makes a null latest dialog mean this submit showed none.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.join_now_btn).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : dialog();
    }

    /**
     * The first and second fields are first and last name for a person, page name and category for
     * a page.
     */
    private static void names(Activity signUp, String first, String second) {
        type(signUp, R.id.person_page_name, first);
        type(signUp, R.id.person_catagory_name, second);
        click(signUp, R.id.next_btn);
    }

    /**
     * Fills the location step with fixed values and goes on.
     */
    private static void location(Activity signUp) {
        type(signUp, R.id.state_province, "Punjab");
        type(signUp, R.id.city, "Amritsar");
        click(signUp, R.id.next_btn);
    }

    /**
     * Fills the phone step with +91 and a ten-digit number and goes on.
     */
    private static void phone(Activity signUp) {
        type(signUp, R.id.country_code, "+91");
        type(signUp, R.id.phone_number, "9876543210");
        click(signUp, R.id.next_btn);
    }

    /** The camera icon, answered by a camera app that writes a small photo where it was asked to. */
    private static void takePhoto(SignUpActivity signUp) throws Exception {
        // The permission is granted and a camera activity is registered so the capture intent
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(signUp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Device also answers the media authority, using the call method that returns a file URI.
        Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
        click(signUp, R.id.camera_intent);
        // The photo is written to the path the app asked for in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult request = shadowOf(signUp).getNextStartedActivityForResult();
        File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The parent folder is created first, since the output path may point to a folder that
        // does not exist yet.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 bitmap saved as a JPEG at quality 90 gives the app a real image to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the app must read the photo from the output path it
        // chose.
        shadowOf(signUp).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** An account that stopped after its first step (record with names when named); signed out. */
    private static void unfinished(String email, String type, boolean named) {
        // Creating the user signs them in, and the display name set next becomes the account type.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, PASSWORD);
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(type).build());
        // Only named accounts get a userdetail record, holding first and last names.
        if (named) {
            String uid = auth.getCurrentUser().getUid();
            FirebaseDatabase.getInstance().getReference("userdetail/" + uid + "/firstname").setValue("bob");
            FirebaseDatabase.getInstance().getReference("userdetail/" + uid + "/lastname").setValue("ray");
        }
        idle();
    }

    /**
     * Opens sign-up at the given TOFRG step as a resumed screen would.
     */
    private static SignUpActivity resume(String step) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra(ListHoldKey.TOFRG, step);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        idle();
        return signUp;
    }

    /** Signs in on the sign-in screen; returns the screen it opens. */
    private static Intent signIn(String email, String password) {
        // Signing out first makes each call start from the signed-out sign-in screen.
        FirebaseAuth.getInstance().signOut();
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        signInError(auth, email, password);
        // Returns the intent the sign-in screen started, or null if it started none.
        return next(auth);
    }

    /**
     * Types the credentials and clicks sign in; returns the new dialog's message or null.
     */
    private static String signInError(Activity auth, String email, String password) {
        type(auth, R.id.email_edt, email);
        type(auth, R.id.password_edt, password);
        ShadowAlertDialog.reset();
        click(auth, R.id.signin_btn);
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : dialog();
    }

    /**
     * Fills the three password fields and clicks update; returns the new dialog's message or null.
     */
    private static String changePassword(Activity change, String current, String password, String again) {
        type(change, R.id.current_password_edt, current);
        type(change, R.id.new_pass_edt, password);
        type(change, R.id.confirm_pass_edt, again);
        ShadowAlertDialog.reset();
        click(change, R.id.update_btn);
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : dialog();
    }

    /**
     * The fragment currently in the sign-up container, used to tell which step is shown.
     */
    private static Fragment shown(SignUpActivity signUp) {
        return signUp.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Looks the field up from the window's decor view so it works with any view inside the
     * activity.
     */
    private static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view and then idles.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * getNextStartedActivity takes each started intent only once, so repeated calls move through
     * the queue until it returns null, as the draining loop relies on.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Message of the latest alert dialog; the helpers that return it check for null first.
     */
    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}

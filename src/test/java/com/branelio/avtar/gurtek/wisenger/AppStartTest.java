/*
 * Launches the app with no signed-in user and checks that it reaches the sign-in screen. After
 * resetting the database and auth state, StartApp.launch returns the activity that was reached,
 * and its description is printed. The test then asserts the activity class, the fragment in the
 * auth container and the email, password and sign-in views.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.app.Activity;
import android.widget.EditText;

import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;
import com.branelio.avtar.gurtek.wisenger.fragments.auth.SignInFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The README's start command: launches the app and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void signedOutUserReachesSignIn() {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.reset();
        Activity screen = StartApp.launch();
        System.out.println(StartApp.describe(screen));

        assertEquals(AuthActivity.class, screen.getClass());
        AuthActivity auth = (AuthActivity) screen;
        // The fragment is looked up in the auth container, so any other fragment shown there fails
        // this check.
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.auth_container) instanceof SignInFragment);
        assertTrue(screen.findViewById(R.id.email_edt) instanceof EditText);
        assertTrue(screen.findViewById(R.id.password_edt) instanceof EditText);
        assertTrue(screen.findViewById(R.id.signin_btn).isShown());
    }
}

/*
 * Drives the login, sign-up and password-reset screens the way a user does, checking toasts,
 * dialogs, the current Firebase user and which screen opens next. The agreement dialogs come
 * first, terms and then privacy, and once both are confirmed they do not return on later login
 * screens. Sign-in is held back until the agreement is given. Most sign-in tests create an account
 * with newUser and then sign out, so the login screen starts with no current user. agreedLogin
 * gives them a login screen that is past the dialogs.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.app.AlertDialog;

import com.WelvoLin.DietTrackerAndroid.AppTestCase;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agreements, sign-up, sign-in and password reset, through the screens as a user goes. */
public class AccountsTest extends AppTestCase {

    /**
     * The title is read through the shadow, because AlertDialog has no public title getter.
     */
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void agreementsShowInTurnUntilAgreedAndAreRemembered() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        assertEquals("Terms and Conditions", title(dialog()));
        tapOk();
        assertEquals("Privacy Policy", title(dialog()));
        tapOk();
        assertNull(dialog());

        // A second, new login screen shows no dialog, so the agreement from the first one outlives
        // that activity.
        Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        assertNull(dialog());
    }

    @Test
    public void signInBeforeAgreeingShowsTheAgreementsInstead() {
        newUser("early@mail.example");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        // The terms are declined and the privacy dialog still follows. Declining that one too
        // leaves the user without an agreement.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Privacy Policy", title(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        type(login, R.id.editTextEmail, "early@mail.example");
        type(login, R.id.editTextPassword, "secret1");
        tap(login, R.id.buttonSignin);
        // Sign-in is refused: the terms dialog comes back and no user becomes current, although
        // the credentials match a real account.
        assertEquals("Terms and Conditions", title(dialog()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpCreatesTheAccountSendsTheVerificationAndReturns() {
        LoginActivity login = agreedLogin();
        tap(login, R.id.textViewSignUp);
        SignupActivity signup = next(login, SignupActivity.class);

        // Fields are checked in order, email before password. No account exists while either field
        // is empty.
        tap(signup, R.id.buttonSignup);
        assertEquals("Please enter email", lastToast());
        type(signup, R.id.editTextEmail, "new@mail.example");
        tap(signup, R.id.buttonSignup);
        assertEquals("Please enter password", lastToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(signup, R.id.editTextPassword, "secret1");
        tap(signup, R.id.buttonSignup);
        assertEquals("Registered, a verification email has been sent", lastToast());
        // After the verification mail is sent, the current user is expected to report verified,
        // and the sign-up screen closes back to login.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        assertTrue(signup.isFinishing());
    }

    @Test
    public void signUpWithAnEmailInUseFails() {
        newUser("taken@mail.example");
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.editTextEmail, "taken@mail.example");
        type(signup, R.id.editTextPassword, "other12");
        tap(signup, R.id.buttonSignup);
        // A duplicate email gives the failure toast with the backend's reason appended. The screen
        // stays open for another try.
        assertEquals("Registration failed: An account with this email exists already.", lastToast());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void signInWithAVerifiedAccountLoadsItsDataAndOpensTheTabs() {
        FirebaseUser user = newUser("me@mail.example");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = agreedLogin();
        type(login, R.id.editTextEmail, "me@mail.example");
        type(login, R.id.editTextPassword, "secret1");
        tap(login, R.id.buttonSignin);
        next(login, FragmentActivity.class);
        // The model holds the signed-in user's data by the time the tabs open.
        assertEquals(user.getUid(), UserDataModel.getInstance().curData.uid);
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongCredentials() {
        newUser("me@mail.example");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = agreedLogin();
        tap(login, R.id.buttonSignin);
        assertEquals("Please enter email", lastToast());
        type(login, R.id.editTextEmail, "me@mail.example");
        tap(login, R.id.buttonSignin);
        assertEquals("Please enter password", lastToast());

        // A wrong password and an unknown email give the same toast, and neither one starts a
        // screen.
        type(login, R.id.editTextPassword, "wrong");
        tap(login, R.id.buttonSignin);
        assertEquals("Login Failed, Please check Username/Password", lastToast());
        type(login, R.id.editTextEmail, "nobody@mail.example");
        type(login, R.id.editTextPassword, "secret1");
        tap(login, R.id.buttonSignin);
        assertEquals("Login Failed, Please check Username/Password", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInOfAnUnverifiedAccountSendsTheVerificationAgain() {
        // Created directly rather than through newUser, which leaves the account unverified, as
        // the toast at sign-in shows.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fresh@mail.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = agreedLogin();
        type(login, R.id.editTextEmail, "fresh@mail.example");
        type(login, R.id.editTextPassword, "secret1");
        tap(login, R.id.buttonSignin);
        assertEquals("Email Has Not Been Verified, Verification Send Again", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Sign-in starts no screen here. The user stays current and is expected to read as
        // verified once the mail has gone out again.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
    }

    @Test
    public void loginScreenOfASignedInAgreedUserGoesStraightToTheTabs() {
        // agreedLogin runs only to record the agreement. The user is created after it, so the
        // fresh login screen finds both and skips straight to the tabs.
        agreedLogin();
        newUser("back@mail.example");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        assertNull(dialog());
        next(login, FragmentActivity.class);
    }

    @Test
    public void passwordResetChecksTheAddressAndSendsTheMail() {
        newUser("me@mail.example");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = agreedLogin();
        tap(login, R.id.textViewForget);
        ForgetPasswordActivity reset = next(login, ForgetPasswordActivity.class);

        tap(reset, R.id.buttonReset);
        assertEquals("Please input a proper Email Address.", lastToast());
        // Three failures in order, and the screen stays open after each: an empty field, an
        // address that is not well formed, and a well-formed address with no account.
        type(reset, R.id.editTextEmail, "abc");
        tap(reset, R.id.buttonReset);
        assertEquals("Invalid Email Address.", lastToast());
        type(reset, R.id.editTextEmail, "nobody@mail.example");
        tap(reset, R.id.buttonReset);
        assertEquals("Failed to send Email.", lastToast());
        assertFalse(reset.isFinishing());

        type(reset, R.id.editTextEmail, "me@mail.example");
        tap(reset, R.id.buttonReset);
        assertEquals("Email sent.", lastToast());
        assertTrue(reset.isFinishing());
        // A sent mail finishes the reset screen and starts the login screen.
        next(reset, LoginActivity.class);
    }

    @Test
    public void passwordResetBackCloses() {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        tap(reset, R.id.buttonBack);
        assertTrue(reset.isFinishing());
    }
}

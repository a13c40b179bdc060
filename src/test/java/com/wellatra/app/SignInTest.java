/*
 * Tests the ways into the app: email login with its field checks, reuse of a stored session, and
 * StartScreen's handling of the Login result. It also covers Facebook and Google sign-in through
 * their result intents, the Login screen's web links and the registration form. Each successful
 * sign-in is checked by the session in the preferences matching the server's records, and by
 * MainActivity being the next screen.
 */
package com.wellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SignInTest extends AppTest {
    @Test
    public void emailLoginChecksFieldsThenStoresTheSession() {
        int idusu = server.addAccount("ana@example.com", "secreta", "Ana");
        Login login = open(Login.class);

        // Fields are checked in order, email first, then password, and the toast names only the
        // first problem.
        click(login, R.id.login);
        assertEquals(app.getString(R.string.form_email_error), toast());
        type(login, R.id.email, "ana@example.com");
        click(login, R.id.login);
        assertEquals(app.getString(R.string.form_pass_error), toast());
        // Neither failed check sent anything to the server.
        assertTrue(server.requests.isEmpty());

        type(login, R.id.pword, "otra");
        click(login, R.id.login);
        assertEquals("Email o contraseña incorrectos", toast());
        // A wrong password stores no session; getInt returns its 0 default.
        assertEquals(0, session().getInt("idusu", 0));

        type(login, R.id.pword, "secreta");
        click(login, R.id.login);
        assertEquals(idusu, session().getInt("idusu", 0));
        assertEquals(idusu, (int) server.sessions.get(session().getString("key", "")));
        assertEquals("Ana", session().getString("nick", ""));
        // Result code 666 is what StartScreen closes on after Login, as
        // startScreenOpensLoginAndClosesWhenItSignsIn shows.
        assertEquals(666, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), next(login));

        // With a session stored, MainActivity goes on to SelectGame.
        assertEquals(SelectGame.class.getName(), next(open(MainActivity.class)));
    }

    @Test
    public void loginWithStoredSessionGoesToMainActivity() {
        signIn();
        // A stored session skips the form and finishes Login.
        Login login = open(Login.class);
        assertEquals(MainActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void startScreenOpensLoginAndClosesWhenItSignsIn() {
        StartScreen start = open(StartScreen.class);
        click(start, R.id.concuenta);
        IntentForResult login = startedForResult(start);
        assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());

        // A cancelled Login leaves StartScreen open; code 666 closes it.
        shadowOf(start).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(start.isFinishing());
        shadowOf(start).receiveResult(login.intent, 666, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void facebookLoginSignsInOrIsCancelled() {
        StartScreen start = open(StartScreen.class);
        click(start, R.id.fb_login_button);
        IntentForResult facebook = startedForResult(start);

        // The CallbackManager turns a cancel into onCancel, and no request is made.
        shadowOf(start).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(server.requests.isEmpty());
        assertNull(next(start));

        // RESULT_OK with a token makes the CallbackManager set the current AccessToken and call
        // onSuccess, after which the app signs in on the server.
        shadowOf(start).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "fb-token").putExtra(CallbackManager.EXTRA_USER_ID, "4242"));
        // The server sign-in result is posted to the main looper.
        idle();
        int idusu = session().getInt("idusu", 0);
        // The account the session points to now carries Facebook user id 4242.
        assertEquals("4242", server.accounts.get(idusu).idfb);
        assertEquals(idusu, (int) server.sessions.get(session().getString("key", "")));
        assertEquals(MainActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void googleLoginSignsInOrShowsWhyNot() {
        StartScreen start = open(StartScreen.class);
        ((ViewGroup) start.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        IntentForResult google = startedForResult(start);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, google.intent.getAction());

        // A cancelled result toasts that Play services aren't supported; an OK result with no
        // account extras is a failed sign-in.
        shadowOf(start).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.google_play_no_soportado), toast());
        shadowOf(start).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.sign_in_failed), toast());
        // Neither failed Google result reached the server.
        assertTrue(server.requests.isEmpty());

        shadowOf(start).receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-77").putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "bea@example.com"));
        idle();
        int idusu = session().getInt("idusu", 0);
        assertEquals("bea@example.com", server.accounts.get(idusu).email);
        assertEquals("g-77", session().getString("id_google", ""));
        // The nick stored is the part of the email before the @.
        assertEquals("bea", session().getString("nick", ""));
        assertEquals(MainActivity.class.getName(), next(start));
    }

    @Test
    public void loginButtonsOpenTheRecoveryAndNewUserPages() {
        Login login = open(Login.class);
        click(login, R.id.passres);
        // Both links are view intents for web pages, not screens of the app.
        assertEquals("https://www.game.example/recuperarclave.php", shadowOf(login).getNextStartedActivity().getDataString());
        click(login, R.id.new_user);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.game.example/nuevo_usuario.php", page.getDataString());
    }

    @Test
    public void registerFormChecksEachFieldAndSendsNothing() {
        Register register = open(Register.class);
        click(register, R.id.registrar);
        // An empty form raises three toasts, and the last one names the empty email.
        assertEquals(3, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.Err_email_empty), toast());

        type(register, R.id.inputusr, "ana");
        type(register, R.id.inputpass, "secreta");
        type(register, R.id.inputmail, "ana@example.com");
        click(register, R.id.registrar);
        // A filled form still sends nothing, since form registration is off and the toast says so.
        assertEquals("Registro no activo por formulario. Utilice una cuenta ya creada o Google Games.", toast());
        assertTrue(server.requests.isEmpty());

        // The back arrow finishes the form.
        click(register, R.id.volverarrw);
        assertTrue(register.isFinishing());
    }
}

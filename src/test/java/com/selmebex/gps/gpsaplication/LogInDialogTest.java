/*
 * Robolectric tests that drive the registration and login dialogs against the local tracker server
 * through TestApp helpers. The registration test walks the field checks in order, then the
 * taken-name answers both from the name check and from registration itself, and finally a
 * successful registration that stores user, password and date. The login test checks the
 * empty-field and wrong-password messages, a correct login, and the register and exit buttons of a
 * second login dialog.
 */
package com.selmebex.gps.gpsaplication;

import static com.selmebex.gps.gpsaplication.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogInDialogTest {

    /**
     * Fills as many fields as given, in the order username, password, repeated password, and
     * leaves the rest as they were; it waits because some messages come only after the server
     * answers, then asserts so a timeout fails with the text actually shown.
     */
    private static void attempt(Dialog dialog, int button, String message, String... fields) throws Exception {
        int[] ids = {R.id.editText, R.id.editText2, R.id.editText3};
        for (int i = 0; i < fields.length; i++)
            type(dialog, ids[i], fields[i]);
        click(dialog, button);
        waitFor(() -> text(dialog, R.id.attention).equals(message));
        assertEquals(message, text(dialog, R.id.attention));
    }

    @Test
    public void registerChecksTheFieldsThenCreatesTheUser() throws Exception {
        // Launch shows the registration dialog because no user is stored yet.
        seed("taken", "secret1", 0, 0);
        MapsActivity activity = launch();
        Dialog registration = ShadowDialog.getLatestDialog();
        attempt(registration, R.id.register, "Please enter username and password", "", "", "");
        attempt(registration, R.id.register, "User lenght must be more than 3", "abc", "secret1", "secret1");
        // The expected message ends with a space, exactly as the dialog sets it.
        attempt(registration, R.id.register, "Password lenght must be more than 5 ", "abcd", "12345", "12345");
        attempt(registration, R.id.register, "Passwords must be the same", "abcd", "secret1", "secret2");
        attempt(registration, R.id.register, "Login already exist. Please choose another.", "taken", "secret1", "secret1");
        // someone else takes the name between the check and the registration
        type(registration, R.id.attention, "");
        type(registration, R.id.editText, "racer");
        // Clicked without idling the main looper, so the name check's answer is not handled yet.
        registration.findViewById(R.id.register).performClick();
        // Sleeps while the main looper has nothing queued, i.e. until the name check's answer is
        // posted; seeding racer next makes that check pass but the registration that follows fail.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        seed("racer", "secret2", 0, 0);
        waitFor(() -> !text(registration, R.id.attention).isEmpty());
        assertEquals("Login already exist. Please choose another.", text(registration, R.id.attention));
        assertTrue(registration.isShowing());
        // A failed registration stores no user.
        assertFalse(login().contains("user"));

        // Password fields still hold secret1 from the previous attempts.
        type(registration, R.id.editText, "newcomer");
        click(registration, R.id.register);
        waitFor(() -> !registration.isShowing());
        assertEquals("newcomer", login().getString("user", null));
        assertEquals("secret1", login().getString("pass", null));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), login().getString("regdate", null));

        // A fresh dialog now finds the name registered above.
        Dialog again = LogInDialog.registerDialog(activity);
        again.show();
        attempt(again, R.id.register, "Login already exist. Please choose another.", "newcomer", "secret1", "secret1");
    }

    @Test
    public void logInComparesTheServersPassword() throws Exception {
        seed("member", "secret1", 0, 0);
        MapsActivity activity = launch();
        // The registration dialog's enter button opens the login dialog, which becomes the latest
        // dialog.
        click(ShadowDialog.getLatestDialog(), R.id.enter);
        Dialog login = ShadowDialog.getLatestDialog();
        // The login dialog has only two fields.
        attempt(login, R.id.enter, "Please enter username and password", "", "");
        attempt(login, R.id.enter, "Wrong username or password", "member", "secret2");
        type(login, R.id.editText, "member");
        type(login, R.id.editText2, "secret1");
        click(login, R.id.enter);
        waitFor(() -> !login.isShowing());
        assertEquals("member", login().getString("user", null));

        Dialog next = LogInDialog.loginDialog(activity);
        next.show();
        click(next, R.id.register);
        // Only the registration dialog has the third field.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editText3));
        click(ShadowDialog.getLatestDialog(), R.id.exit);
        assertTrue(activity.isFinishing());
    }
}

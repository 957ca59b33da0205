/*
 * Robolectric tests for RegistrationActivity: field checks in a fixed order, a successful sign-up
 * that opens login, a duplicate email, a failed request and the links back to login. A fresh
 * activity is built before each test, and again wherever a test needs a second form.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sylevan.sayri.Activity.LoginActivity;
import sylevan.sayri.Activity.RegistrationActivity;

public class RegistrationTest extends AppTest {

    /**
     * Replaced by each call to open, so later submits act on the newest activity.
     */
    private RegistrationActivity form;

    @Before
    public void open() {
        form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    /**
     * Fills all five fields, clicks submit and returns the latest toast for the caller to compare.
     */
    private String submit(String name, String email, String password, String phone, String gender) {
        ((EditText) form.findViewById(R.id.et_profile_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_profile_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_profile_password)).setText(password);
        ((EditText) form.findViewById(R.id.et_profile_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_profile_gender)).setText(gender);
        form.findViewById(R.id.fab).performClick();
        return toast();
    }

    @Test
    public void fieldChecksRunInOrder() {
        assertEquals(str(R.string.hi_fill_all_fieled), submit("", "", "", "", ""));
        // Each case leaves one field bad while the rest pass, so the toast names the first failing
        // check. The order is name, email, malformed email, password (five characters fail where
        // seven pass), empty phone, then empty gender. A two-digit phone is accepted.
        assertEquals(str(R.string.hi_naam_likhe), submit("", "ravi@mail.example", "secret1", "98", "male"));
        assertEquals(str(R.string.hi_email_likhe), submit("Ravi", "", "secret1", "98", "male"));
        assertEquals(str(R.string.hi_invalid_email), submit("Ravi", "ravi@mail", "secret1", "98", "male"));
        assertEquals(str(R.string.hi_password_likhe), submit("Ravi", "ravi@mail.example", "12345", "98", "male"));
        assertEquals(str(R.string.hi_phone_likhe), submit("Ravi", "ravi@mail.example", "secret1", "", "male"));
        assertEquals(str(R.string.hi_gender_likhe), submit("Ravi", "ravi@mail.example", "secret1", "98", ""));
        assertFalse(form.isFinishing());
    }

    /**
     * Success finishes the form, toasts and starts LoginActivity. The same address sent again in
     * different case is refused as already registered, so the test expects the match to ignore
     * case.
     */
    @Test
    public void successOpensLoginAndTheSameEmailAgainIsDuplicate() throws Exception {
        submit("Ravi", "ravi@mail.example", "secret1", "98", "male");
        ApiStub.waitFor(form::isFinishing);
        assertEquals(str(R.string.hi_success_registered), toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        open();
        submit("Ravi", "RAVI@mail.example", "secret2", "98", "male");
        ApiStub.waitFor(() -> str(R.string.hi_already_registered).equals(toast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void failedRegistrationClosesTheProgressAndToasts() throws Exception {
        // With the stub stopped, the Server error toast must come with the progress dialog closed.
        api.stop();
        submit("Ravi", "ravi@mail.example", "secret1", "98", "male");
        ApiStub.waitFor(() -> "Server error!".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alreadyHaveAccountOpensLogin() {
        // Both the link text and the bottom layout open LoginActivity and finish the form.
        form.findViewById(R.id.txt_already_account_link).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        open();
        form.findViewById(R.id.register_bottom_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}

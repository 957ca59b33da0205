/*
 * Tests ForgotPasswordActivity's submit and back buttons: each kind of address gets its own toast,
 * a registered address finishes the screen, and back opens LoginActivity.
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

import sylevan.sayri.Activity.ForgotPasswordActivity;
import sylevan.sayri.Activity.LoginActivity;

public class ForgotPasswordTest extends AppTest {

    private ForgotPasswordActivity screen;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    }

    private String submit(String email) {
        ((EditText) screen.findViewById(R.id.et_forg_email)).setText(email);
        screen.findViewById(R.id.fab).performClick();
        // Returns the latest toast, so a submit that shows no toast would return the previous one.
        return toast();
    }

    @Test
    public void eachAddressGetsItsToast() {
        assertEquals(str(R.string.hi_email_likhe), submit(""));
        assertEquals(str(R.string.hi_invalid_email), submit("user@"));
        // A well-formed address that is not registered leaves the screen open.
        assertEquals(str(R.string.hi_email_not_regs), submit("someone@mail.example"));
        assertFalse(screen.isFinishing());
        // The mixed-case address counts as registered, and the screen then finishes.
        assertEquals(str(R.string.hi_succ_otp), submit("User@Mail.example"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backReturnsToLogin() {
        screen.findViewById(R.id.back_press).performClick();
        // Back starts LoginActivity as well as finishing.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}

/*
 * Robolectric tests for LoginActivity: field checks made before any request, a good login that
 * stores the user and finishes with a result code picked by the from extra, a refused login, a
 * failed request, and the links to other screens. Registration goes straight through the API
 * service, so the stub knows the account before the form is submitted.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sylevan.sayri.Activity.ActWebData;
import sylevan.sayri.Activity.ForgotPasswordActivity;
import sylevan.sayri.Activity.LoginActivity;
import sylevan.sayri.Activity.RegistrationActivity;
import sylevan.sayri.Utils.ApiUtils;
import sylevan.sayri.Utils.MyPreference;

public class LoginTest extends AppTest {

    /**
     * The from extra decides the result code set on success: "chat" gives 2001 and "query" gives
     * 2002.
     */
    private LoginActivity open(String from) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("from", from)).setup().get();
    }

    /**
     * Fills the email and password fields and clicks submit; callers then read the latest toast.
     */
    private void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.fab).performClick();
    }

    private void register() throws Exception {
        ApiUtils.getAPIService().registration("Ravi", "ravi@mail.example", "9876543210", "male", "secret1").execute();
    }

    @Test
    public void fieldChecksToastTheFirstFailure() {
        LoginActivity login = open("chat");
        submit(login, "", "");
        assertEquals(str(R.string.hi_fill_all_fieled), toast());
        submit(login, "", "secret1");
        assertEquals(str(R.string.hi_enter_email_txt), toast());
        submit(login, "ravi@", "secret1");
        assertEquals(str(R.string.hi_invalid_email), toast());
        submit(login, "ravi@mail.example", "");
        assertEquals(str(R.string.hi_password), toast());
        assertFalse(login.isFinishing());
    }

    /**
     * Waits until the activity is finishing, as it does after a successful reply, before callers
     * read the result code.
     */
    private LoginActivity goodLogin(String from) throws Exception {
        register();
        LoginActivity login = open(from);
        submit(login, "ravi@mail.example", "secret1");
        ApiStub.waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void goodLoginFromChatStoresUserAndReturns2001() throws Exception {
        assertEquals(2001, shadowOf(goodLogin("chat")).getResultCode());
        assertEquals(str(R.string.hi_login_success), toast());
        assertTrue(MyPreference.isUserLogin(app));
        assertEquals("Ravi", MyPreference.getUserName(app));
        // The stored values match what register sent, with 1002 as the id for this account in the
        // stub.
        assertEquals("1002", MyPreference.getUserId(app));
        assertEquals("ravi@mail.example", MyPreference.getUserEmail(app));
        assertEquals("9876543210", MyPreference.getUserPhone(app));
    }

    @Test
    public void goodLoginFromElsewhereReturns2002() throws Exception {
        assertEquals(2002, shadowOf(goodLogin("query")).getResultCode());
    }

    @Test
    public void badLoginToastsAndStaysLoggedOut() throws Exception {
        register();
        LoginActivity login = open("chat");
        // A wrong password brings the not-registered toast, and no user data is stored.
        submit(login, "ravi@mail.example", "wrong12");
        ApiStub.waitFor(() -> str(R.string.hi_not_registered).equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(MyPreference.isUserLogin(app));
        assertNull(MyPreference.getUserId(app));
    }

    @Test
    public void failedLoginClosesTheProgressAndToasts() throws Exception {
        // With the stub stopped the request fails, and the progress dialog must be dismissed by
        // the time the Server error toast appears.
        api.stop();
        LoginActivity login = open("chat");
        submit(login, "ravi@mail.example", "secret1");
        ApiStub.waitFor(() -> "Server error!".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linksOpenForgotPasswordRegistrationAndTerms() {
        LoginActivity login = open("chat");
        // Forgot password, terms and the registration layout each start their own activity, and by
        // the end the login activity is finishing.
        login.findViewById(R.id.fab_forg_paswrd).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.txt_tc).performClick();
        assertEquals(ActWebData.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_bottom_layout).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}

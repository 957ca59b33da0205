/*
 * Robolectric tests for MainActivity's bottom tabs, header and back handling. The chat and message
 * tabs need a logged-in user: while logged out they start LoginActivity for a result, and the code
 * that comes back picks the tab to show. The header opens login or a chat prompt depending on
 * login state. Back returns to the home tab before offering to exit, and an offline tab tap shows
 * an error dialog.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import sylevan.sayri.Activity.LoginActivity;
import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Fragment.ChatFragment;
import sylevan.sayri.Fragment.HomeFragment;
import sylevan.sayri.Fragment.MessageMeFragment;
import sylevan.sayri.Utils.Constant;

public class MainActivityTest extends AppTest {

    private static BottomNavigationView tabs(MainActivity main) {
        return main.findViewById(R.id.navigation);
    }

    /**
     * Takes the next activity started for a result and checks that it is LoginActivity with the
     * given request code and from extra.
     */
    private static void assertLoginRequested(MainActivity main, int requestCode, String from) {
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(requestCode, login.requestCode);
        assertEquals(from, login.intent.getStringExtra("from"));
    }

    @Test
    public void tabsNeedLoginAndTheResultPicksTheTab() throws Exception {
        MainActivity main = openMain();
        // The dashboard tab asks for login with request 2001 and "chat"; the notifications tab
        // asks with 2002 and "query".
        tabs(main).setSelectedItemId(R.id.navigation_dashboard);
        assertLoginRequested(main, 2001, "chat");
        tabs(main).setSelectedItemId(R.id.navigation_notifications);
        assertLoginRequested(main, 2002, "query");

        // A result code of 0 in place of the request code returns to home and selects its tab.
        shadowOf(main).callOnActivityResult(2002, 0, null);
        ApiStub.waitFor(() -> shown(main) instanceof HomeFragment);
        assertEquals(R.id.navigation_home, tabs(main).getSelectedItemId());

        // With a user stored, matching result codes 2002 and 2001 open the message and chat
        // fragments and select their tabs.
        loggedInUser("Ravi", "ravi@mail.example");
        shadowOf(main).callOnActivityResult(2002, 2002, new Intent());
        ApiStub.waitFor(() -> shown(main) instanceof MessageMeFragment);
        assertEquals(R.id.navigation_notifications, tabs(main).getSelectedItemId());
        shadowOf(main).callOnActivityResult(2001, 2001, new Intent());
        ApiStub.waitFor(() -> shown(main) instanceof ChatFragment);
        assertEquals(R.id.navigation_dashboard, tabs(main).getSelectedItemId());
    }

    @Test
    public void headerOpensHomeLoginOrChatPromptAndShowsUserName() throws Exception {
        MainActivity main = openMain();
        // While logged out, both the profile image and the user name request login for chat.
        main.findViewById(R.id.user_profile_image).performClick();
        assertLoginRequested(main, 2001, "chat");
        main.findViewById(R.id.user_name).performClick();
        assertLoginRequested(main, 2001, "chat");

        loggedInUser("Ravi", "ravi@mail.example");
        MainActivity again = openMain();
        assertEquals("Ravi", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
        // While logged in, the profile image raises a framework dialog whose YES opens chat; the
        // user_image view then returns home.
        again.findViewById(R.id.user_profile_image).performClick();
        clickFrameworkDialogButton(YES);
        ApiStub.waitFor(() -> shown(again) instanceof ChatFragment);
        again.findViewById(R.id.user_image).performClick();
        ApiStub.waitFor(() -> shown(again) instanceof HomeFragment);
        assertEquals(R.id.navigation_home, tabs(again).getSelectedItemId());
    }

    @Test
    public void backGoesHomeThenAsksToExit() throws Exception {
        loggedInUser("Ravi", "ravi@mail.example");
        MainActivity main = openMain();
        tabs(main).setSelectedItemId(R.id.navigation_notifications);
        ApiStub.waitFor(() -> shown(main) instanceof MessageMeFragment);
        // Back from a non-home tab switches to home without finishing. Back on home shows the exit
        // dialog, where NO keeps the activity and YES finishes it.
        main.onBackPressed();
        ApiStub.waitFor(() -> shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertEquals(str(R.string.hi_exit_app), dialogMessage());
        clickDialogButton(NO);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        clickDialogButton(YES);
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineTabTapShowsErrorAndKeepsHome() throws Exception {
        MainActivity main = openMain();
        offline();
        // Offline, the tap shows the network error dialog, the selection stays on home and no
        // activity is started.
        tabs(main).setSelectedItemId(R.id.navigation_dashboard);
        assertEquals(Constant.Neterror, dialogMessage());
        assertEquals(R.id.navigation_home, tabs(main).getSelectedItemId());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

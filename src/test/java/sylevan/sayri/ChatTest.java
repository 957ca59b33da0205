/*
 * Tests the chat tab of MainActivity for a logged-in user. It checks rows for the user's and the
 * admin's messages, that an empty send is refused, that a send clears the box and reloads, and
 * that the text is restored when a send fails. The admin's reply is posted straight to the server,
 * because sendChatDataPost has no recipient field.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Utils.ApiUtils;

public class ChatTest extends AppTest {

    /** The admin answers a user as the stand-in allows: send_chat with "to". */
    private static void adminSays(String userId, String message) throws Exception {
        // Built from the same property as ApiUtils, so it reaches this test's server.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("sayri.api.url") + "send_chat").openConnection();
        connection.setDoOutput(true);
        // For example, user "5" and "kahiye" give name=Admin&user_id=1001&to=5&message=kahiye; the
        // values are not URL-encoded, so callers pass plain words.
        connection.getOutputStream().write(("name=Admin&user_id=1001&to=" + userId + "&message=" + message).getBytes(StandardCharsets.UTF_8));
        // Asking for the response code also sends the written request.
        assertEquals(200, connection.getResponseCode());
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void conversationShowsUserAndAdminRowsAndSendReloads() throws Exception {
        String userId = loggedInUser("Ravi", "ravi@mail.example");
        // The user's message is sent before the screen opens, so the conversation already holds
        // two rows when it loads.
        ApiUtils.getAPIService().sendChatDataPost("Ravi", userId, "namaste").execute();
        adminSays(userId, "kahiye");
        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        ApiStub.waitFor(() -> main.findViewById(R.id.list_chat) != null
                && ((RecyclerView) main.findViewById(R.id.list_chat)).getChildCount() == 2);
        RecyclerView list = main.findViewById(R.id.list_chat);
        assertEquals("namaste", text(list, 0, R.id.chat_text));
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits: the user's own row sits
        // right and the admin's row sits left.
        assertEquals(Gravity.RIGHT, ((LinearLayout) list.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("Admin", text(list, 1, R.id.chat_name));
        assertEquals(Gravity.LEFT, ((LinearLayout) list.getChildAt(1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        EditText box = main.findViewById(R.id.chat_edittext);
        // An empty message only toasts hi_likhe.
        box.setText("");
        main.findViewById(R.id.chat_send_btn).performClick();
        assertEquals(str(R.string.hi_likhe), toast());

        // The surrounding spaces are trimmed before sending, as row 2's "ek sawal" shows, and the
        // box is cleared at once.
        box.setText("  ek sawal  ");
        main.findViewById(R.id.chat_send_btn).performClick();
        assertEquals("", box.getText().toString());
        // After the send the list reloads, so the test waits until both the item count and the
        // laid-out children reach 3.
        ApiStub.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("ek sawal", text(list, 2, R.id.chat_text));
        assertEquals("Ravi", text(list, 2, R.id.chat_name));
    }

    @Test
    public void failedSendPutsTheTextBackAndToasts() throws Exception {
        loggedInUser("Ravi", "ravi@mail.example");
        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        ApiStub.waitFor(() -> main.findViewById(R.id.list_chat) != null
                && ((RecyclerView) main.findViewById(R.id.list_chat)).getAdapter() != null);
        // The server is stopped only after the chat list has loaded, so only the send fails.
        api.stop();
        EditText box = main.findViewById(R.id.chat_edittext);
        box.setText("namaste");
        main.findViewById(R.id.chat_send_btn).performClick();
        ApiStub.waitFor(() -> "Server error!".equals(toast()));
        // After the failure the typed text is back in the box.
        assertEquals("namaste", box.getText().toString());
    }
}

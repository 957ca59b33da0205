/*
 * Robolectric tests for the message tab's two forms, a query form and a sayri form, each checked
 * field by field, confirmed in a dialog and then sent. The main field holds the activity opened by
 * showForms, and every test finds its views through it. openForms logs a user in first so that the
 * tab opens its forms. Tests also cover the analytics screen name, failed and refused sends, the
 * forms coming back after a tab switch, and offline submits.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Fragment.HomeFragment;
import sylevan.sayri.Utils.ApiUtils;
import sylevan.sayri.Utils.Constant;
import sylevan.sayri.Utils.MyPreference;

public class MessageMeTest extends AppTest {
    /**
     * Set by showForms and read by the field helper, so showForms must run before any field
     * lookup.
     */
    private MainActivity main;

    private void openForms() throws Exception {
        loggedInUser("Ravi", "ravi@mail.example");
        showForms();
    }

    private void showForms() throws Exception {
        main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        // Waits until the first field of each form exists, because the tab's fragment is not
        // attached at once.
        ApiStub.waitFor(() -> main.findViewById(R.id.comments_edit_name) != null && main.findViewById(R.id.syr_edit_title) != null);
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    @Test
    public void trackerReceivesTheScreenName() throws Exception {
        openForms();
        // The screen name must appear in a log entry under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("RAY BHEJEN PAGE")));
    }

    @Test
    public void queryIsPrefilledCheckedConfirmedAndSent() throws Exception {
        openForms();
        // Name, email and phone are prefilled from the logged-in user, and the default locale is
        // expected to be hi-IN.
        assertEquals("Ravi", field(R.id.comments_edit_name).getText().toString());
        assertEquals("ravi@mail.example", field(R.id.comments_edit_email_id).getText().toString());
        assertEquals("9876543210", field(R.id.comments_edit_phone).getText().toString());
        assertEquals(new Locale("hi", "IN"), Locale.getDefault());
        Spinner gender = main.findViewById(R.id.snr_cretstu_gendar);
        // Calls the listener directly to choose the item at position 1.
        gender.getOnItemSelectedListener().onItemSelected(gender, null, 1, 1);

        // With the subject empty, the fill-all check fires first; after that, a malformed email
        // gives the invalid-email toast.
        main.findViewById(R.id.comments_txt_submit).performClick();
        assertEquals(str(R.string.hi_fill_all_fieled), toast());
        field(R.id.comments_edit_subject).setText("ऐप के बारे में");
        field(R.id.comments_edit_email_id).setText("ravi@mail");
        main.findViewById(R.id.comments_txt_submit).performClick();
        assertEquals(str(R.string.hi_invalid_email), toast());

        field(R.id.comments_edit_email_id).setText("ravi@mail.example");
        main.findViewById(R.id.comments_txt_submit).performClick();
        // A valid form asks for confirmation first. NO keeps the subject and raises no new toast,
        // so the latest toast is still the invalid-email one.
        assertEquals(str(R.string.hi_ask_send_ques), dialogMessage());
        clickFrameworkDialogButton(NO);
        assertEquals("ऐप के बारे में", field(R.id.comments_edit_subject).getText().toString());
        assertEquals(str(R.string.hi_invalid_email), toast());

        main.findViewById(R.id.comments_txt_submit).performClick();
        // YES sends the query; the success toast follows and the subject is cleared.
        clickFrameworkDialogButton(YES);
        ApiStub.waitFor(() -> str(R.string.hi_q_bhej_diya).equals(toast()));
        assertEquals("", field(R.id.comments_edit_subject).getText().toString());
    }

    @Test
    public void sayriIsCheckedConfirmedSentAndShowsInTheFeed() throws Exception {
        openForms();
        // Empty fields, and then a message too short for the length check, each stop the send
        // before the confirmation dialog.
        main.findViewById(R.id.syr_txt_submit).performClick();
        assertEquals(str(R.string.hi_fill_all_fieled), toast());
        field(R.id.syr_edit_title).setText("मेरी शायरी");
        field(R.id.syr_edit_message).setText("बीस अक्षर भी नहीं");
        main.findViewById(R.id.syr_txt_submit).performClick();
        assertEquals(str(R.string.hi_syri_length), toast());

        field(R.id.syr_edit_message).setText("चाँद से पूछो रात की बात, दिल से पूछो याद की बात");
        main.findViewById(R.id.syr_txt_submit).performClick();
        assertEquals(str(R.string.hi_ask_send_sayri), dialogMessage());
        clickFrameworkDialogButton(YES);
        ApiStub.waitFor(() -> str(R.string.hi_sucess_save_syri).equals(toast()));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        // Back on home, a refresh must fetch 13 posts, the stub's 12 plus the new one, which sits
        // at row 0 credited to Ravi.
        ApiStub.waitFor(() -> shown(main) instanceof HomeFragment
                && rows(main) != null);
        ((HomeFragment) shown(main)).onRefresh();
        ApiStub.waitFor(() -> rows(main).getCount() == 13);
        // The writer line joins the user's name with the bhejigyipost string.
        TextView writer = rows(main).getView(0, null, main.findViewById(R.id.list)).findViewById(R.id.txt_writen_by);
        assertEquals("Ravi" + str(R.string.bhejigyipost), writer.getText().toString());
    }

    @Test
    public void failedQueryKeepsTheFormAndToasts() throws Exception {
        openForms();
        field(R.id.comments_edit_subject).setText("ऐप के बारे में");
        // The stub is stopped after the form is filled but before submit; the failure toast
        // appears and the subject keeps its text.
        api.stop();
        main.findViewById(R.id.comments_txt_submit).performClick();
        clickFrameworkDialogButton(YES);
        ApiStub.waitFor(() -> str(R.string.hi_not_success_comments).equals(toast()));
        assertEquals("ऐप के बारे में", field(R.id.comments_edit_subject).getText().toString());
    }

    @Test
    public void refusedSayriKeepsTheFieldsAndToasts() throws Exception {
        loggedInUser("Ravi", "ravi@mail.example");
        // savePost runs before httpErrors so that it still gets a reply. After httpErrors the
        // sayri send is refused, its toast shows and the title keeps its text.
        MyPreference.saveArrayData(app, ApiUtils.getAPIService().savePost("1", "0").execute().body().data);
        httpErrors();
        showForms();
        field(R.id.syr_edit_title).setText("मेरी शायरी");
        field(R.id.syr_edit_message).setText("चाँद से पूछो रात की बात, दिल से पूछो याद की बात");
        main.findViewById(R.id.syr_txt_submit).performClick();
        clickFrameworkDialogButton(YES);
        ApiStub.waitFor(() -> str(R.string.hi_not_success_sayri).equals(toast()));
        assertEquals("मेरी शायरी", field(R.id.syr_edit_title).getText().toString());
    }

    @Test
    public void formPagesGoWithTheTabAndComeBackWithIt() throws Exception {
        openForms();
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        tabs.setSelectedItemId(R.id.navigation_home);
        ApiStub.waitFor(() -> rows(main) != null);
        // Switching to home leaves one fragment in the manager, so the form page leaves with its
        // tab; coming back builds it again with the name prefilled.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        tabs.setSelectedItemId(R.id.navigation_notifications);
        ApiStub.waitFor(() -> main.findViewById(R.id.comments_edit_name) != null);
        assertEquals("Ravi", field(R.id.comments_edit_name).getText().toString());
    }

    @Test
    public void offlineSubmitShowsNetworkError() throws Exception {
        openForms();
        offline();
        // Offline, each submit shows the network error dialog.
        main.findViewById(R.id.comments_txt_submit).performClick();
        assertEquals(Constant.Neterror, dialogMessage());
        main.findViewById(R.id.syr_txt_submit).performClick();
        assertEquals(Constant.Neterror, dialogMessage());
    }
}

/*
 * Robolectric tests that drive the account screens with real clicks and check the results through
 * AppServer, which returns stored learners by phone. Helpers build state in order: firstRunDone
 * skips the first-run screens, start opens MainActivity, register creates a learner and then
 * clears the local session, and signIn logs in. Asynchronous work is awaited with waitFor, and the
 * screen a click opens is fetched with next, both inherited from AppTest. Each test makes its own
 * phone numbers, so learners from other tests don't get in the way.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import appserver.AppServer;

/** Sign up, log in, forgot password, log out, profile: from the drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /** A phone number no other test has used. */
    static String phone() {
        // nanoTime modulo 10^9 fills nine digits after 09, giving an 11-digit number; for example
        // 1234567 gives 09001234567. Two calls collide only if they land on the same value modulo
        // 10^9.
        return String.format("09%09d", System.nanoTime() % 1000000000L);
    }

    /** The first-run screens passed: intro seen, permissions granted. */
    static void firstRunDone() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions to the shadow application means the app has nothing to ask for
        // during the test.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the intro and permissions marked done, MainActivity starts on its own screen
        // instead of the first-run ones.
        DBManager.setIntro(app);
        DBManager.setPermisionsAloow(app);
    }

    /** The main screen once its levels are shown. */
    static MainActivity start() {
        firstRunDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup returns before the levels load, so the test waits until MainActivity.adapter is
        // set.
        waitFor(() -> main.adapter != null);
        return main;
    }

    /** Registers a learner (password secret1) through the app and signs the app out again. */
    static void register(Activity a, String phone) {
        // A one-slot array lets the anonymous callback store a result that the lambda polls;
        // success and error both end the wait, so a failed sign-up is not reported here.
        String[] done = new String[1];
        NetworkManager.signUp(a, "Sara", "Karimi", phone, "secret1", "female", new NetworkManager.OnSignup() {
            public void onSuccess(String s) { done[0] = s; }
            public void onError(String e) { done[0] = e; }
        });
        waitFor(() -> done[0] != null);
        // Removes the session the sign-up left, so the test goes on as a guest while the learner
        // exists on the server.
        DBManager.deleteAllUserBasedData(a);
    }

    static void signIn(Activity a, String phone) {
        String[] done = new String[1];
        NetworkManager.signIn(a, phone, "secret1", new NetworkManager.OnSignin() {
            public void onSuccess(String s) { done[0] = s; }
            public void onError(String e) { done[0] = e; }
        });
        // This only waits for an answer; the outcome is not checked, so a failed sign-in shows up
        // in later asserts.
        waitFor(() -> done[0] != null);
    }

    /**
     * Searches the pages the pager has created for the one holding the given view, for example
     * firstName for sign-up or forgotItem for login.
     */
    static View page(Activity a, int id) {
        ViewPager pager = a.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
        throw new AssertionError("no page with that view");
    }

    /**
     * setText runs the field's text watchers, as typing would.
     */
    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** The message the loading box ends with, once it shows one. */
    static String loadingMessage() {
        // The newest dialog is the loading box; its text view becomes visible when the box ends
        // with a message, and the test waits for that.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d.findViewById(R.id.text);
        waitFor(() -> text.getVisibility() == View.VISIBLE);
        return text.getText().toString();
    }

    static String drawerUser(Activity a) {
        return ((TextView) a.findViewById(R.id.user)).getText().toString();
    }

    /**
     * Fills the whole sign-up page and submits it; when expected is given, it is compared with the
     * newest toast, which is how the page reports a refused entry.
     */
    private void signUp(View p, String first, String phone, String password, boolean terms, String expected) {
        type(p, R.id.firstName, first);
        type(p, R.id.lastName, "Rezaei");
        type(p, R.id.username, phone);
        type(p, R.id.password, password);
        ((CheckBox) p.findViewById(R.id.checkBox)).setChecked(terms);
        p.findViewById(R.id.submit).performClick();
        if (expected != null)
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpChecksEachEntryThenOpensMain() {
        MainActivity main = start();
        String phone = phone(), taken = phone();
        register(main, taken);
        main.findViewById(R.id.login_signup).performClick();
        UserActivity user = next(main);
        View p = page(user, R.id.firstName);
        // Each call breaks one rule: empty first name, empty phone, a five-character password,
        // terms unticked, a 10-digit phone; each must show its own toast.
        signUp(p, "", phone, "secret1", true, user.getString(R.string.user_name));
        signUp(p, "Ali", "", "secret1", true, user.getString(R.string.user_phone_pass));
        signUp(p, "Ali", phone, "12345", true, user.getString(R.string.user_pass));
        signUp(p, "Ali", phone, "secret1", false, user.getString(R.string.user_terms));
        signUp(p, "Ali", "0912345678", "secret1", true, user.getString(R.string.user_phone_invalid));
        // None of the refused entries reached the server.
        assertNull(AppServer.learner("0912345678"));
        assertNull(AppServer.learner(phone));

        // A taken number passes the page's checks, so the server refuses it and the loading box
        // shows its text; the first learner keeps its name.
        signUp(p, "Ali", taken, "secret1", true, null);
        assertEquals("این شماره تلفن قبلا ثبت شده است", loadingMessage());
        assertEquals("Sara", AppServer.learner(taken).get("first_name"));

        // A valid sign-up closes UserActivity and stores a session, and the drawer of the next
        // screen shows first and last name.
        signUp(p, "Ali", phone, "secret1", true, null);
        waitFor(user::isFinishing);
        assertNotNull(DBManager.getSessionId(user));
        assertEquals("Ali", AppServer.learner(phone).get("first_name"));
        assertEquals("Ali Rezaei", drawerUser(next(user)));
    }

    @Test
    public void logInWithRightPasswordOnly() {
        MainActivity main = start();
        String phone = phone();
        register(main, phone);
        main.findViewById(R.id.login_signup).performClick();
        UserActivity user = next(main);
        View p = page(user, R.id.forgotItem);
        type(p, R.id.username, phone);
        type(p, R.id.password, "wrong11");
        p.findViewById(R.id.submit).performClick();
        // The refusal text comes from the server, and no session is stored.
        assertEquals("شماره تلفن یا رمز عبور اشتباه است", loadingMessage());
        assertNull(DBManager.getSessionId(user));

        // Retrying on the same page with the right password succeeds.
        type(p, R.id.password, "secret1");
        p.findViewById(R.id.submit).performClick();
        waitFor(user::isFinishing);
        assertNotNull(DBManager.getSessionId(user));
        assertEquals("Sara Karimi", drawerUser(next(user)));
    }

    @Test
    public void logInAskedByAQuizReturnsToIt() {
        String phone = phone();
        register(start(), phone);
        // The levels showcase is marked seen before the lessons screen opens.
        DBManager.setLevelsSeenShowcase(RuntimeEnvironment.getApplication());
        MainActivityCourse lessons = QuizTest.lessons();
        lessons.findViewById(R.id.testButton).performClick();
        QuizActivity quiz = next(lessons);
        // With no session, the quiz opens UserActivity itself, and the learner logs in there.
        UserActivity user = next(quiz);
        View p = page(user, R.id.forgotItem);
        type(p, R.id.username, phone);
        type(p, R.id.password, "secret1");
        p.findViewById(R.id.submit).performClick();
        waitFor(user::isFinishing);
        // When the quiz asks for the login, it finishes with RESULT_OK and starts nothing, so the
        // quiz resumes instead of a main screen opening.
        assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
        assertNull(shadowOf(user).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAnswersKnownPhonesOnly() {
        MainActivity main = start();
        String phone = phone();
        register(main, phone);
        main.findViewById(R.id.login_signup).performClick();
        View p = page(next(main), R.id.forgotItem);
        // forgotItem both marks the login page and, when clicked, opens the forgot-password box.
        p.findViewById(R.id.forgotItem).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.forgotBox).getVisibility());
        // A new, unregistered number is refused first; the registered one then gets an answer
        // containing the number, and the server stores a reset code.
        type(p, R.id.phoneNumberForgot, phone());
        p.findViewById(R.id.submitForgot).performClick();
        assertEquals("کاربری با این شماره تلفن ثبت نشده است", loadingMessage());
        type(p, R.id.phoneNumberForgot, phone);
        p.findViewById(R.id.submitForgot).performClick();
        assertTrue(loadingMessage().contains(phone));
        assertNotNull(AppServer.learner(phone).get("reset_code"));
    }

    /** A learner signed in through the app, on a main screen built afterwards. */
    static MainActivity signedIn(String phone) {
        MainActivity main = start();
        register(main, phone);
        signIn(main, phone);
        // A new MainActivity is built after sign-in, so its drawer reads the stored session from
        // the start.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void logOutClearsTheLearner() {
        MainActivity main = signedIn(phone());
        // Waits for the signed-in learner's badge counts to arrive, so logging out has counts to
        // clear.
        waitFor(() -> DBManager.BadgeManager.allNotificationsCount(main) > 0);
        assertEquals("Sara Karimi", drawerUser(main));
        TextView action = main.findViewById(R.id.login_signup);
        assertEquals(main.getString(R.string.logout_), action.getText().toString());
        action.performClick();
        // Logging out asks for confirmation, and the positive button is what clears the data.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !confirm.isShowing());
        // Session, username and badge counts are cleared, and the same screen's drawer and action
        // switch back to the guest texts.
        assertNull(DBManager.getSessionId(main));
        assertNull(DBManager.getUsername(main));
        assertEquals(0, DBManager.BadgeManager.allNotificationsCount(main));
        assertEquals(main.getString(R.string.guest), drawerUser(main));
        assertEquals(main.getString(R.string.login_signUp), action.getText().toString());
    }

    @Test
    public void profileChangesAreStoredOrRefused() {
        String phone = phone();
        MainActivity main = signedIn(phone);
        main.findViewById(R.id.profileBox).performClick();
        ProfileActivity profile = next(main);
        View v = profile.getWindow().getDecorView();
        type(v, R.id.name, "Maryam");
        type(v, R.id.email, "maryam-at-mail");
        profile.findViewById(R.id.submit).performClick();
        // The invalid email refuses the whole change: the loading box shows a message and the
        // stored first name stays as registered.
        assertEquals("ایمیل معتبر نیست", loadingMessage());
        assertEquals("Sara", AppServer.learner(phone).get("first_name"));

        // With a valid email and matching password fields, the name, email and password are all
        // stored.
        type(v, R.id.email, "maryam@mail.example");
        type(v, R.id.password, "newpass1");
        type(v, R.id.confirmPassword, "newpass1");
        profile.findViewById(R.id.submit).performClick();
        assertEquals(profile.getString(R.string.profile_update), loadingMessage());
        Map<String, Object> stored = AppServer.learner(phone);
        assertEquals("Maryam", stored.get("first_name"));
        assertEquals("maryam@mail.example", stored.get("email"));
        assertEquals("newpass1", stored.get("password"));
    }
}

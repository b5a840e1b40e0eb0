/*
 * Drives the app's secondary screens under Robolectric and checks them against the server reached
 * through AppServer: the category picker before and after a login, the teacher and course
 * introductions, the contact form, the offline setting, and the about and donation pages. Each
 * test opens a screen and acts on its views. It then waits with waitFor for the asynchronous
 * replies before checking views, values stored by DBManager or what AppServer received. The page
 * helper finds a ViewPager's page by position, because the pager's children are not kept in
 * position order.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dormerio.custom.CustomCategoryProgressView;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import appserver.AppServer;

/** Categories, introductions, contact, settings, about and support. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /** The page the pager built for position. */
    static View page(ViewPager pager, int position) throws Exception {
        // ViewPager keeps each page's position in a non-public field of its LayoutParams, and its
        // children are in the order they were added, not by position, so the loop reads that field
        // by reflection to find the match.
        java.lang.reflect.Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (field.getInt(pager.getChildAt(i).getLayoutParams()) == position)
                return pager.getChildAt(i);
        // Only pages the pager has built are its children, so asking for one outside its offscreen
        // window ends here.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void categoriesListedLoginShowsOwnProgressAndPickingOpensLevels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds an 11-digit phone number that differs between runs: for a non-negative nanoTime
        // the remainder lies in 0 to 8,999,999, so adding 1,000,000 always gives seven digits,
        // e.g. remainder 234567 gives 0936 followed by 1234567.
        String phone = "0936" + (System.nanoTime() % 9000000 + 1000000);
        signUp(phone);
        // The account now exists on the server while the device keeps no user data, so the
        // categories screen opens as it does for a signed-out learner.
        DBManager.deleteAllUserBasedData(app);
        // Grants both permissions to the shadow application and calls the DBManager setters for
        // the permission and intro steps before any screen is opened.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBManager.setPermisionsAloow(app);
        DBManager.setIntro(app);

        Activity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ViewGroup all = page(categories.findViewById(R.id.pager), 0).findViewById(R.id.list);
        // The list is filled only after the server replies, so the test waits for its first row
        // before counting.
        waitFor(() -> all.getChildCount() > 0);
        assertEquals(1, all.getChildCount());
        assertEquals("روان‌خوانی قرآن", ((TextView) all.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Page 1 holds the learner's own categories; while signed out it shows only the login
        // message.
        TextView login = page(categories.findViewById(R.id.pager), 1).findViewById(R.id.message);
        assertEquals(app.getString(R.string.login_signUp), login.getText().toString());
        login.performClick();
        UserActivity user = next(categories);
        // The login screen is opened in the mode that fetches categories after signing in.
        assertEquals(BundleData.FORCE_FOR_CATEGORY_FETCH, user.getIntent().getIntExtra("mode", -1));
        View loginPage = page(user.findViewById(R.id.pager), 0);
        ((EditText) loginPage.findViewById(R.id.username)).setText(phone);
        ((EditText) loginPage.findViewById(R.id.password)).setText("secret1");
        loginPage.findViewById(R.id.submit).performClick();
        // A successful login finishes the login screen, which then starts the categories screen
        // again.
        waitFor(user::isFinishing);

        Activity again = next(user);
        // In the new categories screen, page 1 now lists the signed-in learner's categories with
        // their progress views.
        ViewGroup mine = page(again.findViewById(R.id.pager), 1).findViewById(R.id.list);
        waitFor(() -> mine.getChildCount() > 0);
        CustomCategoryProgressView progress = mine.getChildAt(0).findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // total is private to CustomCategoryProgressView, so it is read by reflection.
        java.lang.reflect.Field total = CustomCategoryProgressView.class.getDeclaredField("total");
        total.setAccessible(true);
        assertEquals(3, total.getInt(progress)); // the category's three levels, none passed yet
        // Picking the category stores its id, course id and title, which the next asserts read
        // back before the main screen opens.
        mine.getChildAt(0).performClick();
        assertEquals(1, DBManager.UniversalHelper.getSelectedCategory(app));
        assertEquals(1, DBManager.UniversalHelper.getCourseId(app));
        assertEquals("روان‌خوانی قرآن", DBManager.UniversalHelper.getCategoryTitle(app));
        assertTrue(NavigationTest.loaded(next(again)) instanceof MainActivity);
    }

    @Test
    public void teacherAndCoursePagesFromTheServer() {
        // Opens the drawer item labelled toolbar_1 from the main screen and waits until that
        // screen has loaded.
        Activity main = NavigationTest.loaded(NavigationTest.fromDrawer(NavigationTest.mainScreen(), R.string.toolbar_1));
        main.findViewById(R.id.instructorIntro).performClick();
        Activity teacher = next(main);
        TextView title = teacher.findViewById(R.id.mainTitle);
        // The title comes from the server, so the test waits until it is non-empty before
        // comparing.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("استاد احمدی", title.getText().toString());
        // visibleText collects the shown text of the whole window, so the heading may sit anywhere
        // in the layout.
        assertTrue(visibleText(teacher.getWindow().getDecorView()).contains(teacher.getString(R.string.intro_teacher)));

        main.findViewById(R.id.lessonIntro).performClick();
        Activity course = next(main);
        TextView courseTitle = course.findViewById(R.id.mainTitle);
        waitFor(() -> courseTitle.getText().length() > 0);
        // The course title is the course_title prefix followed directly by the category title.
        assertEquals(course.getString(R.string.course_title) + "روان‌خوانی قرآن", courseTitle.getText().toString());
    }

    @Test
    public void contactFormSentAndAcknowledgedMissingFieldRefused() {
        Activity contact = NavigationTest.fromDrawer(NavigationTest.mainScreen(), R.string.toolbar_11);
        // Counting the messages the server already holds lets the test tell whether this form sent
        // one.
        int before = AppServer.contactMessages().size();
        ((EditText) contact.findViewById(R.id.name)).setText("Reza");
        ((EditText) contact.findViewById(R.id.lastName)).setText("Ahmadi");
        ((EditText) contact.findViewById(R.id.phone)).setText("09121234567");
        ((EditText) contact.findViewById(R.id.message)).setText("A question about level two");
        // With the email field empty the form is refused on the device: a toast asks for the email
        // and the server's count stays the same.
        contact.findViewById(R.id.submit).performClick();
        assertEquals(contact.getString(R.string.Enter_email), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppServer.contactMessages().size());

        ((EditText) contact.findViewById(R.id.mail)).setText("reza@example.com");
        contact.findViewById(R.id.submit).performClick();
        // The request is sent in the background, so the test waits for the server to record it.
        waitFor(() -> AppServer.contactMessages().size() > before);
        Map<String, String> sent = AppServer.contactMessages().get(before);
        // The values, in the order the map returns them, must be first name, last name, email,
        // phone and message.
        assertEquals("[Reza, Ahmadi, reza@example.com, 09121234567, A question about level two]", sent.values().toString());
        assertEquals(contact.getString(R.string.Send_successful),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        // Advancing the main looper by 2.1 seconds runs the delayed close that follows the success
        // dialog, after which the form is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(contact.isFinishing());
    }

    @Test
    public void offlineSwitchStoredAndReadBack() {
        Activity settings = NavigationTest.fromDrawer(NavigationTest.mainScreen(), R.string.toolbar_8);
        Switch offline = settings.findViewById(R.id.offlineSwitch);
        // A fresh install starts with the offline cache off.
        assertFalse(offline.isChecked());
        offline.performClick();
        assertTrue(DBManager.isCacheEnabled(settings));
        // A new SettingsActivity reads the stored value back, so its switch starts checked.
        Switch again = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.offlineSwitch);
        assertTrue(again.isChecked());
    }

    @Test
    public void aboutSocialLinksAndDonationPage() {
        Activity about = NavigationTest.fromDrawer(NavigationTest.mainScreen(), R.string.toolbar_9);
        ViewGroup links = about.findViewById(R.id.imagesBox);
        StringBuilder opened = new StringBuilder();
        // Each child of imagesBox is one social link; clicking it must start an ACTION_VIEW
        // intent, whose host is collected in child order with a trailing space.
        for (int i = 0; i < links.getChildCount(); i++) {
            links.getChildAt(i).performClick();
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.append(intent.getData().getHost()).append(' ');
        }
        assertEquals("www.aparat.com www.facebook.com twitter.com telegram.me www.instagram.com ", opened.toString());

        Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The support text must be filled, whatever it says.
        assertNotEquals("", ((TextView) support.findViewById(R.id.body)).getText().toString());
        // The button opens the donation page as a URL intent.
        support.findViewById(R.id.button).performClick();
        assertEquals("https://idpay.ir/example-org", shadowOf(support).getNextStartedActivity().getDataString());
    }
}

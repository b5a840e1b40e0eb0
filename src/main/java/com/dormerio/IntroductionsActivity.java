/*
 * Shows either the course introduction or the instructor introduction, chosen by the intro_mode
 * extra. For named build flavors a fixed text from resources is shown, and other flavors reveal
 * the box list. Either way it fetches the category or the teacher through NetworkManager behind a
 * loading overlay. On success it turns the HTML fields into titled boxes via setBoxes, sets the
 * heading and loads the image.
 */
package com.dormerio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.custom.CustomLoading;
import com.dormerio.structure.Category;
import com.dormerio.structure.Teacher;
import com.dormerio.util.BundleData;
import com.dormerio.util.HaamimApps;
import com.dormerio.util.IntroBox;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

import java.util.LinkedList;
import java.util.List;

public class IntroductionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introductions);
        // A missing extra falls back to the instructor view.
        int mode = getIntent().getIntExtra("intro_mode", BundleData.INTRO_INSTRUCTOR);
        // 0 for teacher, 1 for lesson

        TextView mainTitle = findViewById(R.id.mainTitle);
        mainTitle.setTypeface(Util.getPrimaryTypeFace(this));

        final ImageView image = findViewById(R.id.image);

        // A value other than the two known modes skips both branches: no fetch runs, and the
        // toolbar below still gets the lesson title.
        if (mode == BundleData.INTRO_LESSON) {
            findViewById(R.id.instructorImageBox).setVisibility(View.GONE);
            // Each check compares BuildConfig.FLAVOR, which is fixed at build time, so in one
            // build only one of these branches can run. Only the final else reveals boxList.
            if (BuildConfig.FLAVOR.equals(HaamimApps.namaz)) {
                TextView tv = findViewById(R.id.lessonTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.namaz_intro_lesson));
            } else if (BuildConfig.FLAVOR.equals(HaamimApps.tajvidq)) {
                TextView tv = findViewById(R.id.lessonTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.tajvid_intro_lesson));
            } else if (BuildConfig.FLAVOR.equals(HaamimApps.ravankhani)) {
                TextView tv = findViewById(R.id.lessonTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.ravankhani_intro_lesson));
            }else if (BuildConfig.FLAVOR.equals(HaamimApps.soutvalahnq)) {
                TextView tv = findViewById(R.id.lessonTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.soutolahn_intro_lesson));
            }  else {
                findViewById(R.id.boxList).setVisibility(View.VISIBLE);
            }
            final CustomLoading loading = new CustomLoading();
            loading.showLoading(this);
            // Uses the category id chosen in HaamimApplication for this build.
            NetworkManager.getCategory(HaamimApplication.categoryId, new NetworkManager.OnCategoryCallback() {
                @Override
                public void onSuccess(Category category) {
                    // The overlay is hidden before the views are filled, whereas the teacher
                    // branch below hides it last.
                    loading.hideLoading();
                    // Each box carries a single item, the field converted from HTML to plain text;
                    // setBoxes later drops any box whose item ends up empty.
                    List<IntroBox> boxes = new LinkedList<>();
                    List<String> intro = new LinkedList<>();
                    intro.add(Util.convertHtmlToString(category.introduction));
                    boxes.add(new IntroBox(getString(R.string.intro), intro));
                    List<String> related = new LinkedList<>();
                    related.add(Util.convertHtmlToString(category.related));
                    boxes.add(new IntroBox(getString(R.string.relative_cource), related));
                    List<String> apps = new LinkedList<>();
                    apps.add(Util.convertHtmlToString(category.application));
                    boxes.add(new IntroBox(getString(R.string.download_app), apps));
                    setBoxes(boxes);
                    // The heading is the course_title text followed directly by the category
                    // title, with no separator added here.
                    mainTitle.setText(getString(R.string.course_title) + category.title);
                    // The image address is a fixed base path plus the file name from the category.
                    Util.setImage(findViewById(R.id.lessonImage), "https://media.example/app/category_image/" + category.image);
                }

                @Override
                public void onError() {
                    loading.hideLoading();
                }
            });
        } else if (mode == BundleData.INTRO_INSTRUCTOR) {
            findViewById(R.id.lessonImage).setVisibility(View.GONE);
            if (BuildConfig.FLAVOR.equals(HaamimApps.namaz)) {
                TextView tv = findViewById(R.id.teacherTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.Introteacher_namaz));
            } else if (BuildConfig.FLAVOR.equals(HaamimApps.tajvidq)) {
                TextView tv = findViewById(R.id.teacherTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.Introteacher_tajvid));
            } else if (BuildConfig.FLAVOR.equals(HaamimApps.ravankhani)) {
                TextView tv = findViewById(R.id.teacherTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.Introteacher_ravankhani));
            } else if (BuildConfig.FLAVOR.equals(HaamimApps.soutvalahnq)) {
                TextView tv = findViewById(R.id.teacherTextView);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.Introteacher_soutolahn));
            } else {
                findViewById(R.id.boxList).setVisibility(View.VISIBLE);
            }
            final CustomLoading loading = new CustomLoading();
            loading.showLoading(this);
            // This also passes HaamimApplication.categoryId, so the instructor is looked up by the
            // same category id as the course.
            NetworkManager.getTeacher(HaamimApplication.categoryId, new NetworkManager.OnTeacherCallback() {
                @Override
                public void onSuccess(Teacher teacher) {
                    // Two boxes are built here: the description and the list of other courses.
                    List<IntroBox> boxes = new LinkedList<>();
                    List<String> intro = new LinkedList<>();
                    intro.add(Util.convertHtmlToString(teacher.description));
                    boxes.add(new IntroBox(getString(R.string.intro), intro));
                    List<String> courses = new LinkedList<>();
                    courses.add(Util.convertHtmlToString(teacher.other_courses));
                    boxes.add(new IntroBox(getString(R.string.cources), courses));
                    setBoxes(boxes);
                    Util.setImage(findViewById(R.id.instroctorImage), "https://media.example/app/teacher_image/" + teacher.image);
                    mainTitle.setText(teacher.name);
                    loading.hideLoading();
                }

                @Override
                public void onFailed() {
                    loading.hideLoading();
                }
            });
        }


        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getString(mode == BundleData.INTRO_INSTRUCTOR ? R.string.intro_teacher : R.string.intro_less)).setSecondary();
    }

    /**
     * For each IntroBox, inflates a box with its title and one row per non-empty item, then
     * appends it to boxList only if at least one row was added. For example, items ["", null]
     * leave gone true and the box is skipped, while ["text"] adds one row and the box. Boxes are
     * appended rather than replaced, so a second call would list them twice.
     */
    private void setBoxes(List<IntroBox> list) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout parent = findViewById(R.id.boxList);
        for (IntroBox b : list) {
            View v = inflater.inflate(R.layout.intro_box, null);
            TextView title = v.findViewById(R.id.title);
            title.setTypeface(Util.getPrimaryTypeFace(this));
            LinearLayout itemsList = v.findViewById(R.id.items_list);
            title.setText(b.getTitle());
            boolean gone = true;
            for (String item : b.getItems()) {
                // Skips null and empty strings; a string of spaces still counts as content.
                if (item == null || item.length() < 1) continue;
                gone = false;
                View view = inflater.inflate(R.layout.intro_box_item, null);
                TextView textView = view.findViewById(R.id.text);
                textView.setTypeface(Util.getPrimaryTypeFace(this));
                textView.setText(item);
                itemsList.addView(view);
            }
            if (!gone)
                parent.addView(v);
        }
    }
}

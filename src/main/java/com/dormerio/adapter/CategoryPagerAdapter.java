/*
 * A PagerAdapter with two fixed pages, each filled by its own network call once the pager creates
 * the page. Rows from either page call onClick, which finds the category's course in the stored
 * map or asks the server. select then writes the choice to HaamimApplication's static fields, the
 * category-course map and the DBManager.UniversalHelper settings, and starts the matching screen.
 * A missing session on the own-categories page becomes a login prompt that leads to UserActivity.
 */
package com.dormerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.dormerio.HaamimApplication;
import com.dormerio.MainActivity;
import com.dormerio.MainActivityCourse;
import com.dormerio.R;
import com.dormerio.UserActivity;
import com.dormerio.callback.CategoryItemClickListener;
import com.dormerio.custom.CustomCategoryProgressView;
import com.dormerio.structure.Category;
import com.dormerio.structure.CategoryCourseMap;
import com.dormerio.structure.CategoryStatus;
import com.dormerio.structure.MyCategory;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Util;

import java.util.List;

/**
 * Two-page category picker: page 0 lists every category from the server, page 1 the learner's own
 * categories with their progress. Picking a row makes it the app's category and opens its levels
 * (MainActivity) or its lessons (MainActivityCourse), as its default tab says.
 */
public class CategoryPagerAdapter extends PagerAdapter implements CategoryItemClickListener {

    /**
     * Used to inflate views, read strings and start activities, so it must be an Activity context:
     * starting an activity from a non-Activity context without the new-task flag fails.
     */
    Context context;

    public CategoryPagerAdapter(Context c) {
        context = c;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the all-categories title; any other position gets the own-categories
        // title.
        return context.getResources().getString(position == 0 ? R.string.categories_all : R.string.categories_mine);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added by hand, because the pager expects
        // instantiateItem to add the view itself and to return the key it later gives to
        // destroyItem and isViewFromObject.
        View view = LayoutInflater.from(context).inflate(R.layout.category_page, container, false);
        container.addView(view);
        if (position == 0) {
            // The request runs each time the pager creates this page, so a page that was destroyed
            // and created again fetches again; the callback fills the view captured here.
            NetworkManager.getAllCategories(context, new NetworkManager.OnAllCategoryCallback() {
                @Override
                public void onSuccess(List<Category> list) {
                    // Remembers each category's course, so a later pick knows it without asking.
                    for (Category category : list)
                        if (category.course_id > 0)
                            DBManager.saveCategoryCourseMap(new CategoryCourseMap(category.id, category.course_id, category.default_tab));
                    // Rows keep the server's order; an empty list hides the spinner and leaves the
                    // list empty, with no message.
                    LinearLayout rows = showList(view);
                    for (Category category : list)
                        addRow(rows, category.id, category.default_tab, category.title);
                }

                @Override
                public void onError() {
                    showMessage(view, R.string.error, false);
                }
            });
        } else {
            NetworkManager.getMyCategories(context, new NetworkManager.OnMyCategoryCallback() {
                @Override
                public void onSuccess(List<MyCategory> list) {
                    // Statuses are worked out once for the whole list and matched to each row by
                    // id below.
                    List<CategoryStatus> statuses = DBManager.UniversalHelper.getCategoriesStatus(list);
                    LinearLayout rows = showList(view);
                    for (MyCategory category : list) {
                        View row = addRow(rows, category.id, category.default_tab, category.title);
                        CustomCategoryProgressView progress = row.findViewById(R.id.progress);
                        progress.setVisibility(View.VISIBLE);
                        // Levels come from the server's count; lessons from what is stored here.
                        if (Category.LEVEL.equals(category.default_tab)) {
                            progress.set(category.total_level_count, category.passed_levels, context.getString(R.string.category_levels));
                        } else {
                            // A linear search; if several statuses share the id the last one wins,
                            // and if none does the bar shows 0 of 0.
                            CategoryStatus status = null;
                            for (CategoryStatus s : statuses)
                                if (s.id == category.id) status = s;
                            progress.set(status == null ? 0 : status.totalLessons, status == null ? 0 : status.passedLessons,
                                    context.getString(R.string.category_lessons));
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // A missing session shows the login text and makes it clickable; any other
                    // error shows the general error text with no action.
                    showMessage(view, NetworkManager.NO_SESSION_ID.equals(error) ? R.string.login_signUp : R.string.error,
                            NetworkManager.NO_SESSION_ID.equals(error));
                }
            });
        }
        return view;
    }

    /**
     * Hides the spinner and returns the container the rows go into.
     */
    private LinearLayout showList(View page) {
        page.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        return page.findViewById(R.id.list);
    }

    /**
     * Returns the row so the caller can add to it, as the own-categories page does with its
     * progress bar; the click passes the row's id, tab and title to onClick.
     */
    private View addRow(LinearLayout rows, int id, String type, String title) {
        View row = LayoutInflater.from(context).inflate(R.layout.category_item, rows, false);
        TextView text = row.findViewById(R.id.title);
        text.setTypeface(Util.getPrimaryTypeFace(context));
        text.setText(title);
        row.setOnClickListener(v -> onClick(id, type, title));
        rows.addView(row);
        return row;
    }

    /**
     * Shows a text in place of the list; for login it leads to UserActivity, which comes back to the
     * categories once the learner is in.
     */
    private void showMessage(View page, int text, boolean login) {
        page.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
        TextView message = page.findViewById(R.id.message);
        message.setVisibility(View.VISIBLE);
        message.setTypeface(Util.getPrimaryTypeFace(context));
        message.setText(text);
        // Without the login case the message gets no click listener and does nothing when tapped.
        if (login)
            message.setOnClickListener(v -> {
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra(BundleData.mode, BundleData.FORCE_FOR_CATEGORY_FETCH);
                context.startActivity(intent);
            });
    }

    /**
     * The course comes from the stored category-course map, or else from the server.
     */
    @Override
    public void onClick(int id, String type, String originalText) {
        // A stored course id above 0 skips the network; 0 or less is treated as unknown.
        int courseId = DBManager.getCourseIdOf(id);
        if (courseId > 0) {
            select(id, courseId, type, originalText);
            return;
        }
        // On failure only a toast is shown; the category is not selected and no screen opens.
        NetworkManager.getCourseOfCategory(context, id, new NetworkManager.OnCourseOfCategoryCallback() {
            @Override
            public void onSuccess(int courseId) {
                select(id, courseId, type, originalText);
            }

            @Override
            public void onError() {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the choice in three places: the application's static fields for this process, the
     * category-course map, and the values kept through DBManager.UniversalHelper. It then opens a
     * screen by tab, and any tab other than LEVEL opens MainActivityCourse.
     */
    private void select(int id, int courseId, String type, String title) {
        HaamimApplication.categoryId = id;
        HaamimApplication.courseId = courseId;
        HaamimApplication.default_tab = type;
        DBManager.saveCategoryCourseMap(new CategoryCourseMap(id, courseId, type));
        DBManager.UniversalHelper.setSelectedCategory(context, id);
        DBManager.UniversalHelper.setCourseId(context, courseId);
        DBManager.UniversalHelper.setDefaultTabCategory(context, type);
        DBManager.UniversalHelper.setCategoryTitle(context, title);
        context.startActivity(new Intent(context, Category.LEVEL.equals(type) ? MainActivity.class : MainActivityCourse.class));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Fixed at two: the all-categories page and the own-categories page.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return arg0 == arg1;
    }
}

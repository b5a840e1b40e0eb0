/*
 * Sets up a screen's top bar and its right-side navigation drawer. A caller first calls grab with
 * the hosting context and the bar's root view, because every later method reads context and
 * mainView. The setters return this so calls can chain, for example grab(c,
 * v).setTitle(t).setDrawer(d). setDrawer fills the drawer header from the DBManager session state
 * and rebuilds the item list by asking getDrawerItem for indexes 0 to 9. Several rows, and the
 * logo, behave differently when HaamimApps.universal equals "ravankhani" or when the context is a
 * CategoriesActivity.
 */
package com.dormerio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dormerio.AboutUsActivity;
import com.dormerio.CategoriesActivity;
import com.dormerio.ContactActivity;
import com.dormerio.HaamimApplication;
import com.dormerio.MainActivity;
import com.dormerio.MainActivityCourse;
import com.dormerio.MessagesActvity;
import com.dormerio.ProfileActivity;
import com.dormerio.R;
import com.dormerio.SettingsActivity;
import com.dormerio.UserActivity;
import com.dormerio.structure.Category;

public class ToolBar {

    /**
     * The hosting screen. The back, logo and row handlers cast it to Activity, so callers must
     * pass an Activity.
     */
    Context context;
    /**
     * Set only by setDrawer. The home row, the categories row and the sign-out dialog use it to
     * close or refresh the drawer.
     */
    DrawerLayout drawer;
    View mainView;

    /**
     * Must run before any other method, since it stores the context and root view they all
     * dereference. The back button plays the click animation and then hands control to the
     * activity's onBackPressed.
     */
    public ToolBar grab(Context c, View view) {

        this.context = c;
        mainView = view;
        mainView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.animateView(v);
                ((Activity) context).onBackPressed();
            }
        });
        return this;
    }

    public ToolBar setTitle(String s) {
        // Looks the view up on every call, so setTitle can be called again to change the text. It
        // also applies the primary font, which Util loads from assets each time.
        TextView title = mainView.findViewById(R.id.title);
        title.setTypeface(Util.getPrimaryTypeFace(context));
        title.setText(s);
        return this;
    }

    /**
     * Can be called more than once, as the sign-out dialog does: each call replaces the listeners,
     * rewrites the header and clears the item list before rebuilding it.
     */
    public ToolBar setDrawer(DrawerLayout d) {
        drawer = d;
        drawer.findViewById(R.id.profileBox).setOnClickListener(v -> {
            // The session is checked when the click happens, not when the listener is set, so a
            // tap while no session exists does nothing.
            if (DBManager.getSessionId(context) != null) {
                Intent intent = new Intent(context, ProfileActivity.class);
                context.startActivity(intent);
            }
        });
        ((ImageView) drawer.findViewById(R.id.profile)).setColorFilter(context.getResources().getColor(android.R.color.white));
        mainView.findViewById(R.id.menu).setOnClickListener(v -> {
            Util.animateView(v);
            // The drawer is anchored on the right edge; the home row also closes it with
            // Gravity.RIGHT.
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        drawer.findViewById(R.id.navigationLogo).setOnClickListener(v -> {
            Util.animateView(v);
            Util.openHaamimWeb(context);
        });

        TextView user = drawer.findViewById(R.id.user);
        TextView loginSignup = drawer.findViewById(R.id.login_signup);
        user.setTypeface(Util.getPrimaryTypeFace(context));
        loginSignup.setTypeface(Util.getPrimaryTypeFace(context));

        // The header is chosen once per call. With a session it shows the user details and a
        // logout action; without one it shows the guest text and opens UserActivity. This is why
        // sign-out calls setDrawer again to switch the header.
        if (DBManager.getSessionId(context) != null) {
            user.setText(DBManager.getUserDetails(context));
            loginSignup.setText(context.getResources().getString(R.string.logout_));
            loginSignup.setOnClickListener(v -> {

                // When offline, checkNetwork shows a toast and the sign-out dialog is not opened.
                if (!Util.checkNetwork(context))
                    return;

                showSignOutDialog();
            });
        } else {
            user.setText(context.getResources().getString(R.string.guest));
            loginSignup.setText(context.getResources().getString(R.string.login_signUp));
            loginSignup.setOnClickListener(v -> {
                Util.animateView(v);
                Intent intent = new Intent(context, UserActivity.class);
                context.startActivity(intent);
            });
        }

        LinearLayout drawerListContainer = drawer.findViewById(R.id.drawer_list);
        // Clearing first keeps rows from being added twice when setDrawer runs again.
        drawerListContainer.removeAllViews();

        // Each index selects one case in getDrawerItem. A null result means that row does not
        // apply to this flavor or screen, and the loop skips it.
        for (int i = 0; i < 10; i++) {
            View view = getDrawerItem(i);
            if (view == null) {
                continue;
            }
            drawerListContainer.addView(view);
        }

        SocialNetworks.set(context, drawer);
        return this;
    }

    public ToolBar setLogo() {
        // Replaces the back button with the logo in the same spot, for screens that have nothing
        // to go back to.
        mainView.findViewById(R.id.back).setVisibility(View.GONE);
        mainView.findViewById(R.id.logo).setVisibility(View.VISIBLE);
        // In the universal "ravankhani" flavor, every screen except CategoriesActivity shows the
        // ic_menu_bala image in place of the layout's logo.
        if ("ravankhani".equals(HaamimApps.universal) && !(context instanceof CategoriesActivity)) {
            ((ImageView) mainView.findViewById(R.id.logo)).setImageResource(R.drawable.ic_menu_bala);
        }
        mainView.findViewById(R.id.logo).setOnClickListener(v -> {

            Util.animateView(v);
            // The logo click routes three ways. In the universal flavor on CategoriesActivity it
            // opens BaseURL in a browser. In the universal flavor on any other screen it goes to
            // CategoriesActivity. In every other flavor it opens BaseURL.
            if ("ravankhani".equals(HaamimApps.universal)) {
                if (context instanceof CategoriesActivity) {
                    Util.openHaamimWeb(context);
                } else {
                    Intent intent = new Intent(context, CategoriesActivity.class);
                    // With CLEAR_TOP, if CategoriesActivity is already in the back stack, the
                    // activities above it are finished and it comes to the front instead of a
                    // second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.zoom_in_enter, android.R.anim.fade_out);
                }
            } else {
                Util.openWebAddress(context, Util.BaseURL);
            }
        });
        return this;
    }

    public void setSecondary() {
        // Reveals the messages button and its divider, which the layout hides until this method
        // runs.
        mainView.findViewById(R.id.secondaryImageBox).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.secondaryImageBox).setOnClickListener(v -> {
            Util.animateView(v);
            // The badge is hidden as soon as the button is tapped, before MessagesActvity opens.
            mainView.findViewById(R.id.notifIndicator).setVisibility(View.GONE);
            Intent intent = new Intent(context, MessagesActvity.class);
            context.startActivity(intent);
        });

        try {
            // Requests news only while the isNewsGot flag is false. The flag is set before getNews
            // runs, so later calls do not request again. Any exception here is caught so the badge
            // below is still set up.
            if (!DBManager.isNewsGot(context)) {
                DBManager.newsGot(context, true);
                DBManager.getNews(context);
            }
        }catch (Exception e){}
        TextView notifIndicator = mainView.findViewById(R.id.notifIndicator);
        notifIndicator.setTypeface(Util.getPrimaryTypeFace(context));
        // The badge shows the count from BadgeManager. For example, n = 3 shows "3", while 0 or a
        // negative value hides it.
        int n = DBManager.BadgeManager.allNotificationsCount(context);
        if (n > 0) {
            notifIndicator.setVisibility(View.VISIBLE);
            notifIndicator.setText(n + "");
        } else {
            notifIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one drawer row for the given index, or returns null when the row should not appear. A case
     * that leaves text or clickListener unset hides its row.
     */
    private View getDrawerItem(int index) {
        // Inflated with a null parent, so the row gets default layout parameters when setDrawer
        // adds it to the list.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.navigation_drawer_item, null);
        String text = null;
        // Fallback icon for rows that set text but no icon, such as cases 1 and 3.
        int src = R.drawable.other;
        TextView title = v.findViewById(R.id.text);
        ImageView icon = v.findViewById(R.id.icon);
        View.OnClickListener clickListener = null;
        title.setTypeface(Util.getPrimaryTypeFace(context));
        switch (index) {
            case 0:
                text = context.getResources().getString(R.string.home);
                src = R.drawable.home;
                clickListener = v1 -> {
                    Util.animateView(v1);
                    // Home means CategoriesActivity in the universal flavor and MainActivity
                    // otherwise. When the user is already on that screen, the row just closes the
                    // drawer.
                    if ("ravankhani".equals(HaamimApps.universal)) {
                        if (context instanceof CategoriesActivity) {
                            drawer.closeDrawer(Gravity.RIGHT);
                        } else {
                            Intent intent = new Intent(context, CategoriesActivity.class);
                            context.startActivity(intent);
                        }
                        return;
                    }
                    if (context instanceof MainActivity) {
                        drawer.closeDrawer(Gravity.RIGHT);
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }
                };
                break;
            case 1:
                // The course row appears only outside the universal flavor.
                if (!"ravankhani".equals(HaamimApps.universal)) {
                    text = context.getResources().getString(R.string.toolbar_1);
                    clickListener = v1 -> {
                        Util.animateView(v1);
                        Intent intent = new Intent(context, MainActivityCourse.class);
                        context.startActivity(intent);
                    };
                }
                break;
            case 2:
                // The categories row appears only in the universal flavor and never on
                // CategoriesActivity itself.
                if ("ravankhani".equals(HaamimApps.universal) && !(context instanceof CategoriesActivity)) {
                    text = context.getResources().getString(R.string.toolbar_2);
                    clickListener = v1 -> {
                        if (context instanceof CategoriesActivity)
                            return;
                        Intent intent = new Intent(context, CategoriesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.zoom_in_enter, android.R.anim.fade_out);
                    };
                    src = R.drawable.ic_menu_bala;
                }
                break;
            case 3:
                // The universal-flavor course row also requires the application's default_tab to
                // equal Category.LEVEL.
                if ("ravankhani".equals(HaamimApps.universal) &&
                        !(context instanceof CategoriesActivity) &&
                        HaamimApplication.default_tab.equals(Category.LEVEL)) {
                    text = context.getResources().getString(R.string.toolbar_3);
                    clickListener = v1 -> {
                        Util.animateView(v1);
                        Intent intent = new Intent(context, MainActivityCourse.class);
                        context.startActivity(intent);
                    };
                }
                break;
            case 4:
                // Returning early hides the messages row on CategoriesActivity.
                if (context instanceof CategoriesActivity) {
                    return null;
                }
                text = context.getResources().getString(R.string.toolbar_4);
                src = R.drawable.message1;
                clickListener = v1 -> {
                    Util.animateView(v1);
                    Intent intent = new Intent(context, MessagesActvity.class);
                    context.startActivity(intent);
                };
                break;
            case 5:
                text = context.getResources().getString(R.string.toolbar_5);
                src = R.drawable.share;
                clickListener = v1 -> {
                    Util.animateView(v1);
                    Util.log(context, "user clicks share app", null);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The share text is toolbar_6, then the app name, then an apostrophe and a
                    // space, then toolbar_7 and a newline; getAppWebPage's address is appended
                    // after it.
                    String shareBody = context.getResources().getString(R.string.toolbar_6) + context.getResources().getString(R.string.app_name) + "' " + context.getResources().getString(R.string.toolbar_7) + "\n";
                    shareBody = shareBody + Util.getAppWebPage();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // The ACTION_SEND intent is started directly as plain text, without wrapping
                    // it in a chooser.
                    context.startActivity(sharingIntent);
                };
                break;
            case 6:
                text = context.getResources().getString(R.string.toolbar_8);
                src = R.drawable.setting;
                clickListener = v1 -> {
                    Intent intent = new Intent(context, SettingsActivity.class);
                    context.startActivity(intent);
                };
                break;
            case 7:
                text = context.getResources().getString(R.string.toolbar_10);
                src = R.drawable.share;
                clickListener = v1 -> {
                    Util.animateView(v1);
                    Util.openWebAddress(context, "https://cafebazaar.ir/developer/appvendor/");
                };
                break;
            case 8:
                text = context.getResources().getString(R.string.toolbar_9);
                src = R.drawable.about;
                clickListener = v1 -> {
                    Util.animateView(v1);
                    Intent intent = new Intent(context, AboutUsActivity.class);
                    context.startActivity(intent);
                };
                break;
            case 9:
                text = context.getResources().getString(R.string.toolbar_11);
                src = R.drawable.contanct;
                clickListener = v1 -> {
                    Util.animateView(v1);
                    Intent intent = new Intent(context, ContactActivity.class);
                    context.startActivity(intent);
                };
                break;
            // Any index other than 0 to 9 builds the exit row.
            default:
                text = context.getResources().getString(R.string.toolbar_12);
                src = R.drawable.exit;
                clickListener = v1 -> {
                    Util.animateView(v1);
                    showExitDialoge();
                };
                break;

        }
        if (src == -1 || text == null || clickListener == null) {
            return null;
        }

        icon.setImageResource(src);
        title.setText(text);
        v.setOnClickListener(clickListener);

        // The tint is applied after the image is set, so every row icon takes the
        // about_us_socials_icon color.
        icon.setColorFilter(context.getResources().getColor(R.color.about_us_socials_icon));
        return v;
    }

    /**
     * Ok erases all user-based data, then calls setDrawer on the same drawer to redraw the header
     * in guest mode, and logs the event. Cancel only closes the dialog.
     */
    private void showSignOutDialog() {
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.toolbar_13))
                .setPositiveButton("Ok", (dialog, which) -> {
                    DBManager.deleteAllUserBasedData(context);

                    setDrawer(drawer);
                    Util.log(context, "user signed out", null);

                }).setNegativeButton("Cancel", (dialog, which) -> {
        }).show();
    }

    /**
     * Confirming restarts MainActivity with CLEAR_TOP, which finishes the activities above it, and
     * adds the boolean extra "exit" set to true.
     */
    private void showExitDialoge() {
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.toolbar_14))

                .setPositiveButton(context.getResources().getString(R.string.toolbar_15), (dialog, which) -> {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("exit", true);
                    context.startActivity(intent);
                }).setNegativeButton(context.getResources().getString(R.string.toolbar_17), (dialog, which) -> {
        }).show();
    }

}

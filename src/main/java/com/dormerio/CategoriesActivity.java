/*
 * Entry screen for the category tabs, which makes sure the storage and audio-recording permissions
 * are granted before it builds the pager. On API 23 (M) and later, a one-time explanation dialog
 * may come first. checkAndRequestPermissions asks for whatever is missing.
 * onRequestPermissionsResult then either builds the pager or, for denied permissions, offers to
 * ask again, to open the app's settings, or to leave. initApp is reached from three places:
 * straight from onCreate, from the explanation dialog's button, and from a fully granted result.
 */
package com.dormerio;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.adapter.CategoryPagerAdapter;
import com.dormerio.custom.CustomTabView;
import com.dormerio.util.DBManager;
import com.dormerio.util.ToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesActivity extends AppCompatActivity {

    /**
     * This request code ties the system's answer back to this screen; answers with any other code
     * fall through the switch and are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1240;
    /**
     * Every permission in this array must be granted before initApp runs.
     */
    String[] appPermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer(drawerLayout)
                .setLogo().setTitle(getResources().getString(R.string.app_name)).setSecondary();
        int currentapiVersion = Build.VERSION.SDK_INT;
        // The explanation dialog shows only when the stored flag is not yet set and the device
        // runs API 23 or newer; older devices go straight to the permission check.
        if (!DBManager.isPermisionsAloow(this) && currentapiVersion >= Build.VERSION_CODES.M) {
            // The flag is set before the dialog appears, that is, before the user has answered it.
            DBManager.setPermisionsAloow(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            // The dialog is not cancelable, so the user must press its button to move on to the
            // permission check.
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.Permission_record));
            builder.setPositiveButton(getString(R.string.okk), (dialog, which) -> {
                dialog.dismiss();
                if (checkAndRequestPermissions())
                    initApp();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (checkAndRequestPermissions())
            initApp();
    }

    void initApp() {
        ViewPager viewPager = findViewById(R.id.pager);
        CategoryPagerAdapter mCategoryPagerAdapter = new CategoryPagerAdapter(this);
        viewPager.setAdapter(mCategoryPagerAdapter);
        new CustomTabView(this).set(viewPager, findViewById(R.id.container));
    }

    /**
     * Returns true only when nothing is missing. Otherwise it requests just the missing
     * permissions and returns false, leaving initApp to the result callback. For example, with
     * storage granted and audio denied, only RECORD_AUDIO is requested.
     */
    public boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : appPermissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(permission);
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                HashMap<String, Integer> perms = new HashMap<>();
                int deniedCount = 0;
                // Only denied entries are kept in perms. An empty result, which the system gives
                // when a request is interrupted, leaves deniedCount at 0 and so goes to initApp.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        perms.put(permissions[i], grantResults[i]);
                        deniedCount++;
                    }
                }
                if (deniedCount == 0) {
                    initApp();
                } else {
                    for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                        String permName = entry.getKey();
                        int permResult = entry.getValue();
                        // While the system still allows a rationale, the dialog offers to ask
                        // again or to close the screen. Otherwise further requests are blocked,
                        // and only the settings route is left.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName))
                            showDialog("", getResources().getString(R.string.Permission_rec), getResources().getString(R.string.ok_per),
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        checkAndRequestPermissions();
                                    }, getResources().getString(R.string.No_per),
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    }, false);
                        else {
                            showDialog("", getResources().getString(R.string.no_per_set), getResources().getString(R.string.go_sett),
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        // NEW_TASK opens the settings page in its own task, and
                                        // this screen finishes right after.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }, getResources().getString(R.string.no_sett),
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    }, false);
                            // This leaves the loop after the first settings dialog, so later
                            // denied entries get no dialog of their own.
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds and shows a two-button dialog and returns it, so a caller can keep a handle to
     * dismiss it.
     */
    public AlertDialog showDialog(String title, String msg, String positiveLabel, DialogInterface.OnClickListener positiveOnClick,
                                  String negativeLabel, DialogInterface.OnClickListener negativeOnClick,
                                  boolean isCancelAble) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(isCancelAble);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveLabel, positiveOnClick);
        builder.setNegativeButton(negativeLabel, negativeOnClick);
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

}

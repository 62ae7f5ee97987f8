/*
 * The start screen opens the editor or the saved-photo gallery and, on a background thread, fills
 * the static appsModels list from a JSON feed whose address comes from a string resource. The list
 * is static, so it outlives this activity.
 */
package com.ixrovan.colorsplasheffect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixrovan.colorsplasheffect.shape.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {
    /**
     * Starts empty and is only ever replaced whole by loadMoreApps, never appended to.
     */
    public static ArrayList<AppsModel> appsModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadMoreApps(getString(R.string.more_apps_url));

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.btnMyCreations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MyCreatedPhotos.class));
            }
        });
    }

    // reads the maker's more-apps feed off the main thread; a failed read leaves the list as it is
    private void loadMoreApps(final String feedUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(feedUrl).openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Stops at -1, the end of the stream; with a 4096-byte buffer read blocks
                    // until it has at least one byte, so 0 does not come earlier.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    // The body must be a JSON array of objects; one entry missing a key or holding
                    // a wrong type throws JSONException and drops the whole list, not just that
                    // entry.
                    JSONArray feed = new JSONArray(body.toString("UTF-8"));
                    final ArrayList<AppsModel> apps = new ArrayList<>();
                    for (int i = 0; i < feed.length(); i++) {
                        JSONObject app = feed.getJSONObject(i);
                        apps.add(new AppsModel(app.getString("appname"), app.getString("logo"),
                                app.getString("applink"), app.getString("description")));
                    }
                    // The field changes on the main thread, in one step, only after the list is
                    // complete.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appsModels = apps;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Without super or finish, this screen stays beneath MoreAppActivity.
        startActivity(new Intent(this, MoreAppActivity.class));
    }
}

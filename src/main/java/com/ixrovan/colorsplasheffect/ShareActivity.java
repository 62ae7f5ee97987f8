/*
 * Shows the image whose path comes in the savedImagePath extra, shares it through a FileProvider
 * content URI, and on back opens MoreAppActivity marked as coming from a save.
 */
package com.ixrovan.colorsplasheffect;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ixrovan.colorsplasheffect.util.AppUtils;

import java.io.File;

public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Final because the click listener below reads it.
        final String path = getIntent().getStringExtra("savedImagePath");
        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(BitmapFactory.decodeFile(path));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUriForFile throws IllegalArgumentException unless a provider with this
                // authority is declared and its paths cover the file.
                AppUtils.shareContent(ShareActivity.this, path, FileProvider.getUriForFile(ShareActivity.this,
                        "com.ixrovan.colorsplasheffect.provider", new File(path)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MoreAppActivity.class).putExtra("fromSave", true));
        // Finishing removes this screen, so back from MoreAppActivity does not return here.
        finish();
    }
}

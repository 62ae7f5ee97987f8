/*
 * Lists promoted apps from the shared SplashActivity.appsModels list in a three-column grid, loads
 * a native ad into the layout, and opens an app's link when its cell is tapped. The grid adapter
 * reads that static list directly for its count, names, logos and links, so the list must be
 * filled before this screen opens. Back handling depends on the fromSave extra read in onCreate.
 * When it is set, the screen just closes with a fade. Otherwise an exit dialog features one
 * randomly drawn app and offers either to quit the whole task or only to leave this screen.
 */
package com.ixrovan.colorsplasheffect;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.NativeAdLayout;
import com.ixrovan.colorsplasheffect.util.AppUtils;

import java.util.Random;

public class MoreAppActivity extends AppCompatActivity {
    ExpandableHeightGridView gridView;
    ImageView iv_back;
    Dialog dialog;
    /**
     * Read from the launching intent's fromSave extra, defaulting to false; onBackPressed uses it
     * to choose between closing directly and showing the exit dialog.
     */
    boolean fromSave;

    NativeAdLayout nativeAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        gridView = findViewById(R.id.gridview);
        iv_back = findViewById(R.id.iv_back);
        nativeAdLayout = findViewById(R.id.nativeAdLayout);

        fromSave = getIntent().getBooleanExtra("fromSave", false);
        Utils.loadNativeFB(this, nativeAdLayout);

        // Three cells per row; the rows come from the static list through the adapter's count
        // override, not from ArrayAdapter's own storage.
        gridView.setNumColumns(3);
        CustomAdapter mAdapter = new CustomAdapter(this);
        gridView.setAdapter(mAdapter);
        gridView.setExpanded(true);
        gridView.setFocusable(false);
    }

    @Override
    public void onBackPressed() {
        if(fromSave){
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
            showExitDialog();
        }

    }

    /**
     * Holds no items of its own: the layout id passed to super is only a default, and getCount and
     * getView look up SplashActivity.appsModels by position.
     */
    public class CustomAdapter extends ArrayAdapter<AppsModel> {
        Context mContext;

        CustomAdapter(Context context) {
            super(context, R.layout.adepter_exit_dialog);
            mContext = context;
        }

        @Override
        public int getCount() {
            // Overriding the count is what lets an otherwise empty ArrayAdapter show rows; it
            // always matches the static list's current size.
            return SplashActivity.appsModels.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // A recycled cell carries its ViewHolder in its tag, so findViewById runs only when a
            // cell is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.adepter_exit_dialog, viewGroup, false);
                viewHolder.txtName = view.findViewById(R.id.tv_name);
                viewHolder.appicon = view.findViewById(R.id.iv_icon);
                viewHolder.progressBar = view.findViewById(R.id.progressBar);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.txtName.setText(SplashActivity.appsModels.get(position).getAppname());
            final ViewHolder finalViewHolder = viewHolder;
            // The progress bar is hidden whether the logo loads or fails; both callbacks return
            // false so Glide still applies the result to the icon itself.
            Glide.with(mContext)
                    .load(SplashActivity.appsModels.get(position).getLogo())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            finalViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            finalViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(viewHolder.appicon);
            // position is captured final so a tap opens the link of the row this cell was last
            // bound to; any exception, such as no app able to handle the link, is printed and
            // ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(SplashActivity.appsModels.get(position).getApplink()));
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView appicon;
            ProgressBar progressBar;
            TextView txtName;

            private ViewHolder() {
            }
        }
    }

    /**
     * Builds a fresh Dialog on every back press and stores it in the dialog field, which the
     * button handlers dismiss; any exception while building or showing it is printed and
     * swallowed, leaving the activity open.
     */
    private void showExitDialog() {
        try {
            dialog = new Dialog(this, R.style.AppTheme_NoTitle_NoActionBar_NoFullScreen);
            dialog.setContentView(R.layout.dialog_exit);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA0F0F0F")));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            final TextView appName = dialog.findViewById(R.id.appName);
            final TextView appDescription = dialog.findViewById(R.id.appDescription);
            final CardView install = dialog.findViewById(R.id.install);
            final ImageView appLogo = dialog.findViewById(R.id.applogo);
            final TextView txtYes = dialog.findViewById(R.id.txtYes);
            final TextView txtNo = dialog.findViewById(R.id.txtNo);
            // When the list is empty these stay 0 and the dialog keeps the name, description and
            // logo from its layout.
            int n = 0;
            int random = 0;
            if (SplashActivity.appsModels.size() > 0) {
                int max = SplashActivity.appsModels.size();
                Random rand = new Random();
                // With n at 0 the bound is size + 1, so for 5 apps the draw falls in 0 to 5, one
                // past the last index 4.
                int randomNo = rand.nextInt(max - n + 1) + n;
                Log.e("random", "" + randomNo);

                // a draw equal to the list size falls back to the first app
                if (randomNo != SplashActivity.appsModels.size()) {
                    random = randomNo;
                }

                Glide.with(this).load(SplashActivity.appsModels.get(random).logo).into(appLogo);
                appName.setText(SplashActivity.appsModels.get(random).appname);
                appDescription.setText(SplashActivity.appsModels.get(random).description);
            }
            // Copied into a final local so the install listener can read the chosen index.
            final int finalRandom = random;
            // Dismisses the dialog first, then opens the chosen app's link only when the network
            // check passes; otherwise it shows a toast and stays on this screen.
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (AppUtils.isNetworkAvailable(MoreAppActivity.this)) {
                        try {
                            Uri uri = Uri.parse(SplashActivity.appsModels.get(finalRandom).getApplink());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                    + Uri.parse(SplashActivity.appsModels.get(finalRandom).getApplink()).getQueryParameter("id"))));
                        }
                    } else {
                        Toast.makeText(MoreAppActivity.this, "PleaseConnect to Internet.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the same
                    // task that share its affinity, so Yes leaves the app.
                    finishAffinity();
                }
            });
            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // No leaves only this screen, with the same fade used on the fromSave path.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

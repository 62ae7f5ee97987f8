/*
 * Shows the files in the app's folder under the public DCIM directory as a three-column grid in
 * reverse name order. A tap opens one in ShareFromGalleryActivity, and a long press starts
 * selecting several for deletion. onResume rebuilds arrayListGallery from the folder each time,
 * and the GalleryRecycler adapter reads and changes that same list, keeping selection on each
 * ModelGallery item. Selection mode is the adapter's multiSelect flag; the delete and select-all
 * icons are shown while items are selected. Deleting removes the selected files, their media store
 * entries and their list items, then redraws the grid.
 */
package com.ixrovan.colorsplasheffect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MyCreatedPhotos extends AppCompatActivity implements AdapterView.OnItemClickListener {

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager = null;
    GalleryRecycler gAdp;
    TextView txtNoPhotos;
    ImageView menuDelete, menu_multi;

    ArrayList<ModelGallery> arrayListGallery = new ArrayList<>();
    /**
     * Raw folder listing kept from the last load; onItemClick indexes into it directly rather than
     * into arrayListGallery.
     */
    private String[] fileNames = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_photos);
        Utils.loadBanner(this, findViewById(R.id.llBanner));
        Utils.loadFullScreen(this);

        // Resetting clickPos makes the first load start at the top; later loads scroll back to the
        // last opened item.
        Utils.clickPos = 0;
        ShareFromGalleryActivity.countAd = 0;
        recyclerView = findViewById(R.id.recyclerView);
        txtNoPhotos = findViewById(R.id.txtNoPhotos);
        menuDelete = findViewById(R.id.menu_delete);
        menu_multi = findViewById(R.id.menu_multi);

        menuDelete.setVisibility(View.GONE);
        menu_multi.setVisibility(View.GONE);

        // The linear manager set here is replaced by the three-column grid manager below, which is
        // the one scrollToPosition uses on load.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up photos saved or deleted while another screen was in
        // front.
        loadFromGallery();
    }

    private void loadFromGallery() {
        // A new list is assigned on each load, and a new adapter is created below to show it.
        arrayListGallery = new ArrayList<ModelGallery>();
        Utils.showProgressDialog(this);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Color Splash Effect Photo Editor");
        if (file.exists()) {
            // fileNames is only refreshed when the folder exists.
            fileNames = file.list();
        }
        if (fileNames != null) {
            txtNoPhotos.setVisibility(View.GONE);
            // An existing but empty folder hides the no-photos text and sets no new adapter.
            if (fileNames.length > 0) {
                // Descending name order; for example a1.jpg, b2.jpg, c3.jpg become c3.jpg, b2.jpg,
                // a1.jpg.
                Arrays.sort(fileNames, Collections.reverseOrder());
                gridLayoutManager.scrollToPosition(Utils.clickPos);
                for (String s : fileNames) {
                    // The .temp entry is skipped in any letter case, so it never becomes a grid
                    // cell.
                    if (!s.equalsIgnoreCase(".temp")) {
                        arrayListGallery.add(new ModelGallery(s, false));
                    }
                }
                gAdp = new GalleryRecycler(this, arrayListGallery);
                recyclerView.setAdapter(gAdp);
                Utils.hideProgressDialog();
            }
        } else {
            txtNoPhotos.setVisibility(View.VISIBLE);
        }
        Utils.hideProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Does nothing when the listing is empty; otherwise passes the raw file name at that
        // position to ShareActivity.
        if (fileNames.length <= 0) {
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("uri", fileNames[position]);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // With a selection present, back clears it and hides both menu icons instead of leaving;
        // with no selection or no adapter yet it leaves normally, and any exception also falls
        // back to leaving.
        try {
            if (gAdp != null) {
                if (gAdp.getData() != null) {
                    if (gAdp.getData().size() > 0) {
                        gAdp.deselectAll();

                        menu_multi.setVisibility(View.GONE);
                        menuDelete.setVisibility(View.GONE);

                    } else {
                        super.onBackPressed();
                    }
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes before delegating, so the up arrow always closes this screen.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Reads and updates the activity's arrayListGallery directly, keeping selection state on each
     * ModelGallery entry and toggling the activity's menu icons to match.
     */
    public class GalleryRecycler extends RecyclerView.Adapter<GalleryRecycler.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView image, imgSelection;
            SpinKitView progressBar;

            MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.imgSaved);
                imgSelection = view.findViewById(R.id.imgSelection);
                progressBar = view.findViewById(R.id.progressBar);

                // The listener is attached once per holder and resolves its item with
                // getAdapterPosition at click time, so it follows whatever row the holder is bound
                // to.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In selection mode a tap flips the item's flag and its look in place,
                        // then recounts the selected items; for example, tapping the only selected
                        // item brings the count to 0, which ends selection mode and hides both
                        // icons.
                        if (multiSelect) {
                            if (arrayListGallery.get(getAdapterPosition()).isSelected()) {
                                arrayListGallery.get(getAdapterPosition()).setSelected(false);
                                imgSelection.setVisibility(View.GONE);
                                image.setAlpha(1f);
                            } else {
                                arrayListGallery.get(getAdapterPosition()).setSelected(true);
                                imgSelection.setVisibility(View.VISIBLE);
                                image.setAlpha(0.5f);
                            }

                            if (getData().size() == 0) {
                                multiSelect = false;
                                menuDelete.setVisibility(View.GONE);
                                menu_multi.setVisibility(View.GONE);
                            } else {
                                multiSelect = true;
                                menuDelete.setVisibility(View.VISIBLE);
                                menu_multi.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Outside selection mode the tap records the position for the scroll
                            // on return and passes the file's full path under DCIM to
                            // ShareFromGalleryActivity.
                            imgSelection.setVisibility(View.GONE);
                            image.setAlpha(1f);
                            int itemPosition = getAdapterPosition();

                            Utils.clickPos = getAdapterPosition();

                            if (arrayListGallery.size() <= 0) {
                                return;
                            }

                            Intent intent = new Intent(activity, ShareFromGalleryActivity.class);
                            intent.putExtra("savedImagePath", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Color Splash Effect Photo Editor/" + arrayListGallery.get(itemPosition).getFilePath()).toString());
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }


        /**
         * True while taps select rather than open; a long press sets it, and it is cleared when
         * the selection empties, by deselectAll and after a delete.
         */
        public boolean multiSelect = false;

        private Activity activity;

        private LayoutInflater inflater = null;
        int size = 0;

        // Constructor
        public GalleryRecycler(Activity activity, ArrayList<ModelGallery> list) {
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.list_gallary, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final ModelGallery singleData = arrayListGallery.get(position);

            File img = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Color Splash Effect Photo Editor/" + singleData.getFilePath());

            // Each bind starts a Glide load of the file and hides the spinner once it loads or
            // fails; returning false lets Glide still set the image view.
            Glide.with(MyCreatedPhotos.this)
                    .load(img)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.image);

            // The selection look is reapplied on every bind so a rebound holder matches its item's
            // flag.
            if (singleData.isSelected()) {
                holder.imgSelection.setVisibility(View.VISIBLE);
                holder.image.setAlpha(0.5f);
            } else {
                holder.imgSelection.setVisibility(View.GONE);
                holder.image.setAlpha(1f);
            }

            // A long press turns on selection mode and then performs a click, which runs the
            // holder's tap handler and so toggles the pressed item; returning true consumes the
            // long press.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    multiSelect = true;
                    v.performClick();

                    menuDelete.setVisibility(View.VISIBLE);
                    menu_multi.setVisibility(View.VISIBLE);

                    return true;
                }
            });

            System.gc();

        }

        @Override
        public int getItemCount() {
            return arrayListGallery.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so RecyclerView only reuses a holder for the same
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Builds a new list of the selected items' file names on each call; its size is what the
         * tap, back and select-all code compare against.
         */
        public ArrayList<String> getData() {
            ArrayList<String> selectedFiles = new ArrayList<String>();
            for (int i = 0; i < arrayListGallery.size(); i++) {
                if (arrayListGallery.get(i).isSelected()) {
                    selectedFiles.add(arrayListGallery.get(i).getFilePath());
                }
            }
            return selectedFiles;
        }

        /**
         * Marks every item selected and redraws all rows.
         */
        public void selectAll() {
            for (int i = 0; i < arrayListGallery.size(); i++) {
                arrayListGallery.get(i).setSelected(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Leaves selection mode before clearing every flag and redrawing.
         */
        public void deselectAll() {
            multiSelect = false;
            for (int i = 0; i < arrayListGallery.size(); i++) {
                arrayListGallery.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Asks the media scanner about the file's path; on completion the content URI it reports is
     * deleted through the resolver, and if that throws, the path string parsed as a URI is tried
     * instead.
     */
    private void refreshAndroidGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String str, Uri uri) {
                        try {
                            context.getContentResolver().delete(uri, null, null);
                        } catch (Exception e) {
                            try {
                                context.getContentResolver().delete(Uri.parse(str), null, null);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Dispatches by view id: delete asks for confirmation, the multi icon toggles select-all, and
     * back closes the screen.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menu_delete: {

                // The confirmation is shown only when the grid has items; the delete itself acts
                // only on the selected ones.
                if (arrayListGallery.size() > 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Are you want to delete this creation ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Deleted items are gathered first and removed after the loop, because
                            // removing from arrayListGallery while iterating it would throw
                            // ConcurrentModificationException.
                            ArrayList<ModelGallery> deleteList = new ArrayList<>();
                            for (ModelGallery data : arrayListGallery) {
                                if (data.isSelected()) {
                                    // The path is built from the app_name string resource, and the
                                    // item is dropped from the list whatever delete returns.
                                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name) + "/" + data.getFilePath());
                                    file.delete();
                                    deleteList.add(data);
                                    refreshAndroidGallery(MyCreatedPhotos.this, file);
                                }
                            }
                            arrayListGallery.removeAll(deleteList);

                            // every selected photo was deleted, so nothing stays selected
                            gAdp.multiSelect = false;
                            menuDelete.setVisibility(View.GONE);
                            menu_multi.setVisibility(View.GONE);

                            dialog.cancel();
                            gAdp.notifyDataSetChanged();
                            Toast.makeText(MyCreatedPhotos.this, "Photo Deleted From Gallery.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog confirmationDialog = builder.create();
                    confirmationDialog.show();

                }
                break;
            }
            case R.id.menu_multi: {
                // Compares the selected count with the total: with 5 items all selected everything
                // is cleared, with 3 of 5 selected all 5 become selected.
                if (gAdp.getData().size() == arrayListGallery.size()) {
                    gAdp.deselectAll();
                    menuDelete.setVisibility(View.GONE);
                    menu_multi.setVisibility(View.GONE);
                } else {
                    gAdp.selectAll();
                    menuDelete.setVisibility(View.VISIBLE);
                    menu_multi.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Closes the screen without the selection check that onBackPressed makes.
            case R.id.iv_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }
}

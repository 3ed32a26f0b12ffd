/*
 * Shows a server's cameras full screen in a ViewPager, one page per camera from the intent, and
 * acts on a page's camera. onCreate fills the pager and jumps to the chosen camera. The public
 * methods take a page's PhotoView and Camera. The resolution popup stores its choice as an index
 * under CAMERA_RESOLUTION in Prefs, the preset popup sends a PTZ move through a background task,
 * and the save method writes the current bitmap to disk.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.adapter.CameraZoomViewPagerAdapter;
import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.util.LanguageReloader;
import com.lorvilio.dguard_android.util.MiscUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;

import uk.co.senab.photoview.PhotoView;

/**
 * Full screen view of the cameras in the "list_cameras" extra, one page each, opened on the camera
 * whose id is in "selected_camera".
 */
public class CameraZoomActivity extends ActionBarActivity {

    /**
     * Prefs key of the index into CameraViewHolder.RESOLUTIONS; when nothing is stored,
     * showFilterPopup treats index 1 as current.
     */
    public static final String CAMERA_RESOLUTION = "camera_resolution";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the language has been
        // reloaded.
        LanguageReloader.reloadLanguage(this);
        setContentView(R.layout.activity_camera_zoom);

        // The intent must carry this list; without it cameras is null and the loop below throws.
        ArrayList<Camera> cameras = (ArrayList<Camera>) getIntent().getSerializableExtra("list_cameras");
        String selectedCamera = getIntent().getStringExtra("selected_camera");

        ViewPager pager = (ViewPager) findViewById(R.id.pager_cameras);
        pager.setAdapter(new CameraZoomViewPagerAdapter(this, cameras));
        // The loop has no break, so if several cameras share the selected id the last one wins;
        // with no match the pager stays on page 0. Passing false jumps without the scroll
        // animation.
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getId().equals(selectedCamera)) {
                pager.setCurrentItem(i, false);
            }
        }
    }

    /**
     * Offers the resolutions of CameraViewHolder.RESOLUTIONS; the chosen index is stored in Prefs,
     * and the next frame is asked for in it.
     */
    public void showFilterPopup(View v, final PhotoView photoView) {
        PopupMenu popup = new PopupMenu(this, v);
        // Falls back to index 1 when nothing was stored, so the second entry shows checked on
        // first use.
        int current = Prefs.with(getApplicationContext()).getInt(CAMERA_RESOLUTION, 1);
        for (int i = 0; i < CameraViewHolder.RESOLUTIONS.length; i++) {
            // Each item's id and order are its index, so the id saved on click is directly the
            // index into RESOLUTIONS; e.g. choosing the third entry stores 2.
            popup.getMenu().add(0, i, i, CameraViewHolder.RESOLUTIONS[i]).setCheckable(true).setChecked(i == current);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Prefs.with(getApplicationContext()).save(CAMERA_RESOLUTION, item.getItemId());
                photoView.refresh();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Lists the camera's presets; a choice moves the camera to it. Null until the presets are
     * loaded.
     */
    public void showPresets(View v, final Camera camera, final List<Preset> presets) {
        if (presets == null) {
            return;
        }
        // Reached only with a loaded list, so tapping before the presets arrive shows nothing.
        PopupMenu popup = new PopupMenu(this, v);
        for (int i = 0; i < presets.size(); i++) {
            // Item ids are list indices, which is how the click handler finds the Preset again.
            popup.getMenu().add(0, i, i, presets.get(i).getName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final Preset preset = presets.get(item.getItemId());
                // The move runs through BackgroundExecutor instead of on the UI thread, and the
                // server is looked up when the task runs, not when the popup was built.
                BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        new PTZBusiness(ServidorBusiness.getCurrentInstance(CameraZoomActivity.this).getServidor(),
                                CameraZoomActivity.this).move(preset, camera);
                    }
                });
                return true;
            }
        });
        popup.show();
    }

    /**
     * Writes the image shown as a JPEG in the public Pictures folder, named after the camera and
     * the moment.
     */
    public void saveImageOnDisk(PhotoView photoView, Camera camera) {
        Drawable drawable = photoView.getDrawable();
        // Only a BitmapDrawable has a bitmap to compress; anything else, including no drawable at
        // all, ends in the error dialog.
        if (!(drawable instanceof BitmapDrawable)) {
            MiscUtil.alertDialogMaterialErro(getString(R.string.error_cams_image_save), this);
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Characters other than letters, digits, underscore and hyphen become underscores, so a
        // camera named "Gate #2" gives "Gate__2" before the timestamp; the stamp has second
        // precision, so two saves of one camera in the same second go to the same file.
        String name = camera.getName().replaceAll("[^A-Za-z0-9_-]", "_") + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try {
            // The result of mkdirs is not checked; if the folder is missing and cannot be made,
            // opening the stream throws and the error dialog is shown.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the top of JPEG's 0 to 100 range.
            try {
                ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Runs whether or not compress completes, so the file is released; an IOException
                // from close still reaches the catch below.
                out.close();
            }
            Toast.makeText(this, getString(R.string.msg_tip_image_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            MiscUtil.alertDialogMaterialErro(getString(R.string.error_cams_image_save), this);
        }
    }
}

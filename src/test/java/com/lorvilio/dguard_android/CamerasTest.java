/*
 * End-to-end tests of the camera grid in the main activity and of the full-screen camera view, run
 * against the local surveillance server, whose five cameras the waits expect. The helpers pick
 * cameras in the selection list and save, read the grid pager and its page dots, and send raw
 * touches. openFullScreen double-taps the second grid cell to start CameraZoomActivity. The tests
 * check the stored selection, pages and columns by cameras per page and orientation, live images
 * pausing while the screen is stopped, playback delays and a picked date and time, swiping, saving
 * an image, and the PTZ controls.
 */
package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.adapter.CameraZoomViewPagerAdapter;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.model.Camera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.alexrs.prefs.lib.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.SurveillanceServer;

public class CamerasTest extends AppTest {

    /**
     * The main activity shows its current section in R.id.container; helpers test that fragment's
     * type to know which screen is up.
     */
    private static Fragment section(DGuardMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ViewPager pager(DGuardMainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.mPager);
    }

    /**
     * Picks the cameras in the selection list and saves, back to the grid.
     */
    private static void select(DGuardMainActivity activity, int... positions) {
        // Drawer item 10 opens the camera selection list, as the wait for ListCameraFragment
        // shows.
        activity.onNavigationDrawerItemSelected(10);
        waitUntil("the server's cameras", () -> section(activity) instanceof ListCameraFragment
                && ((ListCameraFragment) section(activity)).mListView.getCount() == 5);
        ListView cameras = ((ListCameraFragment) section(activity)).mListView;
        // Clears every check first, so only the given positions end up checked, whatever selection
        // was stored before.
        for (int i = 0; i < cameras.getCount(); i++) {
            cameras.setItemChecked(i, false);
        }
        for (int position : positions) {
            cameras.setItemChecked(position, true);
        }
        // Saving returns to the grid section, which is ready once its pager has an adapter.
        shadowOf(activity).clickMenuItem(R.id.save_camera_view);
        waitUntil("the grid", () -> section(activity) instanceof CameraSectionFragment && pager(activity).getAdapter() != null);
    }

    private static GridView grid(DGuardMainActivity activity) {
        // The pager adds page views only after the looper runs; this returns its first child,
        // which is not necessarily the current page.
        waitUntil("the grid page", () -> pager(activity).getChildCount() > 0);
        return (GridView) pager(activity).getChildAt(0);
    }

    private static int dots(DGuardMainActivity activity) {
        // One dot view per grid page.
        return ((LinearLayout) activity.findViewById(R.id.linearDots)).getChildCount();
    }

    private static void touch(View view, int action, long time) {
        // A single event at (5, 5) inside the view, with the same down time and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 5, 5, 0));
    }

    @Test
    public void withoutASelectionTheGridLeadsToTheCameraList() {
        DGuardMainActivity activity = openMain();
        waitUntil("the empty grid", () -> activity.findViewById(R.id.empty_view) != null
                && activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_add_cams).performClick();
        waitUntil("the camera list", () -> section(activity) instanceof ListCameraFragment
                && ((ListCameraFragment) section(activity)).mListView.getCount() == 5);
        assertEquals(string(R.string.lbl_cams), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theSelectedCamerasShowInPagesWithLiveImages() {
        // The controller is kept so the test can later pause, stop and restart the activity.
        ActivityController<DGuardMainActivity> controller =
                Robolectric.buildActivity(DGuardMainActivity.class, login(startApp(), "admin", "admin")).setup();
        DGuardMainActivity activity = controller.get();
        // List positions 0, 1 and 3 come back as camera ids 1, 2 and 4, as asserted below.
        select(activity, 0, 1, 3);

        List<String> stored = new ArrayList<>();
        for (Camera camera : ServidorBusiness.getCurrentInstance(activity).getProperties().getSelectedCameras()) {
            stored.add(camera.getId());
        }
        assertEquals("[1, 2, 4]", stored.toString());
        // 8 a page by default: one page of 3, in 2 columns when upright.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals(1, dots(activity));
        GridView grid = grid(activity);
        assertEquals(2, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        // Grid child 2 is the third selected camera, id 4, named "Fundos".
        waitUntil("the live images", () -> ((ImageView) grid.getChildAt(2).findViewById(R.id.imgGridItem)).getDrawable() != null);
        assertEquals("Fundos", ((TextView) grid.getChildAt(2).findViewById(R.id.tvCamera)).getText().toString());
        // The server counts image requests per camera, so a larger count means the grid fetched
        // the image again.
        int loaded = server.cameras.get("4").liveImages;
        waitUntil("a refreshed image", () -> server.cameras.get("4").liveImages > loaded);

        // The images stop while the screen is stopped, and go on when it comes back.
        controller.pause().stop();
        // Idles 300 ms first so requests already under way finish before the count is taken; the
        // next 1000 ms must then add none.
        idle(300);
        int stopped = server.cameras.get("4").liveImages;
        idle(1000);
        assertEquals(stopped, server.cameras.get("4").liveImages);
        controller.restart().resume();
        waitUntil("the images again", () -> server.cameras.get("4").liveImages > stopped);

        // The list shows the stored selection checked.
        activity.onNavigationDrawerItemSelected(10);
        waitUntil("the camera list", () -> section(activity) instanceof ListCameraFragment
                && ((ListCameraFragment) section(activity)).mListView.getCheckedItemCount() == 3);
        assertTrue(((ListCameraFragment) section(activity)).mListView.isItemChecked(3));
    }

    @Test
    public void camerasPerPageAndRotationChangeTheGrid() {
        ActivityController<DGuardMainActivity> controller =
                Robolectric.buildActivity(DGuardMainActivity.class, login(startApp(), "admin", "admin")).setup();
        DGuardMainActivity activity = controller.get();
        select(activity, 0, 1, 2, 3, 4);

        // The grid menu item opens a choice dialog; choice 0 sets two cameras a page, as asserted
        // next.
        shadowOf(activity).clickMenuItem(R.id.grid_view);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) dialog.findViewById(R.id.listView_choice_resolution)).setItemChecked(0, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the new amount is saved and the grid rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ServidorBusiness.getCurrentInstance(activity).getProperties().getAmountOfCameras());
        // Five cameras at two a page need 3 pages (2 + 2 + 1), so there are 3 dots.
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals(3, dots(activity));
        pager(activity).setCurrentItem(2);
        // Moving to page 2 selects the third dot.
        assertTrue(((LinearLayout) activity.findViewById(R.id.linearDots)).getChildAt(2).isSelected());
        assertEquals(1, grid(activity).getNumColumns());

        // Saves six a page directly and reopens the camera section: five cameras fit one page, in
        // 2 columns upright.
        ServidorBusiness.getCurrentInstance(activity).saveAmountOfCameras(6);
        activity.onNavigationDrawerItemSelected(DGuardMainActivity.CAMERA_MENU);
        waitUntil("6 a page", () -> pager(activity).getAdapter() != null && pager(activity).getAdapter().getCount() == 1
                && grid(activity).getNumColumns() == 2);

        // The resource qualifiers and the configuration both change to landscape, where six a page
        // shows in 3 columns.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        waitUntil("3 columns", () -> grid(activity).getNumColumns() == 3);
    }

    /**
     * Opens a camera in full screen with a double tap on its grid cell.
     */
    private CameraZoomActivity openFullScreen(int... selected) {
        DGuardMainActivity activity = openMain();
        select(activity, selected);
        // The image cell of the second selected camera.
        View cell = grid(activity).getChildAt(1).findViewById(R.id.imgGridItem);
        // Two down/up pairs, 150 ms apart on the uptime clock, make a double tap.
        long now = SystemClock.uptimeMillis();
        touch(cell, MotionEvent.ACTION_DOWN, now);
        touch(cell, MotionEvent.ACTION_UP, now + 50);
        touch(cell, MotionEvent.ACTION_DOWN, now + 150);
        touch(cell, MotionEvent.ACTION_UP, now + 200);
        // The double tap starts the zoom activity at once; its intent is checked and then used to
        // build that activity.
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraZoomActivity.class.getName(), zoom.getComponent().getClassName());
        return Robolectric.buildActivity(CameraZoomActivity.class, zoom).setup().get();
    }

    private static View page(CameraZoomActivity zoom) {
        ViewPager pager = (ViewPager) zoom.findViewById(R.id.pager_cameras);
        // The pager holds several pages as children; the one shown is found by matching its camera
        // name to that of the current item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tvCamera)).getText().equals(
                    ((List<?>) zoom.getIntent().getSerializableExtra("list_cameras")).isEmpty() ? "" : name(zoom, pager.getCurrentItem()))) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String name(CameraZoomActivity zoom, int position) {
        // The intent's camera list is in pager order, so a position indexes it directly.
        return ((Camera) ((List<?>) zoom.getIntent().getSerializableExtra("list_cameras")).get(position)).getName();
    }

    private static String hour(View page) {
        return ((TextView) page.findViewById(R.id.textView_hour)).getText().toString();
    }

    private static void waitForFrameAt(View page, Date moment) {
        // Minute precision, accepting the expected minute or the one after. For a moment at
        // 10:29:59 both "10:29" and "10:30" pass, so a frame stamped just past the minute still
        // counts.
        SimpleDateFormat minute = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String expected = minute.format(moment);
        String next = minute.format(new Date(moment.getTime() + 60000));
        waitUntil("a frame of " + expected, () -> hour(page).startsWith(expected) || hour(page).startsWith(next));
    }

    @Test
    public void fullScreenPlaysBackRecordingsAndGoesLiveAgain() throws Exception {
        CameraZoomActivity zoom = openFullScreen(0, 1, 2);
        // The second cell was tapped, so the pager opens on item 1, "Garagem".
        assertEquals(1, ((ViewPager) zoom.findViewById(R.id.pager_cameras)).getCurrentItem());
        View page = page(zoom);
        assertEquals("Garagem", ((TextView) page.findViewById(R.id.tvCamera)).getText().toString());
        waitForFrameAt(page, new Date());

        // Each pair is a button and how many minutes it goes back; the 5-minute one expects a
        // frame near now minus 300000 ms.
        int[][] delays = {{R.id.delay_1h, 60}, {R.id.delay_30m, 30}, {R.id.delay_5m, 5}};
        for (int[] delay : delays) {
            page.findViewById(delay[0]).performClick();
            waitForFrameAt(page, new Date(System.currentTimeMillis() - delay[1] * 60000L));
            // The direction controls stay hidden while a recording plays.
            assertEquals(View.GONE, page.findViewById(R.id.directions).getVisibility());
        }
        // Playback steps to the next frames.
        String frame = hour(page);
        // Compared as text; within one day a later time sorts higher, so playback must have
        // advanced.
        waitUntil("the next frame", () -> hour(page).compareTo(frame) > 0);

        page.findViewById(R.id.set_time).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Setting the time opens a date picker, and confirming it opens a time picker; the looper
        // runs between them so the second dialog shows.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected frame is yesterday at 10:30 local time.
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 30);
        waitForFrameAt(page, yesterday.getTime());

        page.findViewById(R.id.live).performClick();
        waitForFrameAt(page, new Date());
        // Going live shows the direction controls again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.directions).getVisibility());

        page.findViewById(R.id.button_exit).performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void swipingThroughTheCamerasKeepsOnlyTheLivePages() {
        CameraZoomActivity zoom = openFullScreen(0, 1, 2, 3, 4);
        ViewPager pager = (ViewPager) zoom.findViewById(R.id.pager_cameras);
        // Jumps to the last of the five cameras without smooth scrolling, dropping the pages in
        // between.
        pager.setCurrentItem(4, false);
        idle(100);
        // The adapter must keep exactly one image view per page the pager still holds, so pages it
        // destroys are removed.
        assertEquals(pager.getChildCount(), ((CameraZoomViewPagerAdapter) pager.getAdapter()).imageViews.size());
    }

    @Test
    public void fullScreenSavesTheImageInTheChosenResolution() {
        CameraZoomActivity zoom = openFullScreen(0, 1);
        View page = page(zoom);
        SurveillanceServer.Cam garage = server.cameras.get("2");
        // The server records the resolution of each image request; 320x240 comes before any
        // choice.
        waitUntil("the default resolution", () -> "320x240".equals(garage.lastResolution));

        page.findViewById(R.id.button).performClick();
        PopupMenu resolutions = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 2 stores 2 under camera_resolution, after which the requests ask for 640x480.
        shadowOf(resolutions).getOnMenuItemClickListener().onMenuItemClick(resolutions.getMenu().getItem(2));
        // Default 1 is used only if the key is missing.
        assertEquals(2, Prefs.with(zoom).getInt("camera_resolution", 1));
        waitUntil("the new resolution", () -> "640x480".equals(garage.lastResolution));

        waitUntil("the image", () -> ((ImageView) page.findViewById(R.id.iv_photo)).getDrawable() != null);
        page.findViewById(R.id.button_save_image).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        // The toast text holds the saved path from its first '/'; the file must be named after the
        // camera and not be empty.
        File saved = new File(toast.substring(toast.indexOf('/')));
        assertTrue(saved.getName().startsWith("Garagem_"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void ptzButtonsFollowTheCamerasFunctionsAndMoveIt() {
        // Camera 2 gets all four functions and camera 1's presets, while camera 1 only pans.
        server.cameras.get("2").ptzFunctions = "pan tilt zoom preset";
        server.cameras.get("2").presets.putAll(server.cameras.get("1").presets);
        server.cameras.get("1").ptzFunctions = "pan";
        CameraZoomActivity zoom = openFullScreen(0, 1);
        View page = page(zoom);
        int[] buttons = {R.id.button_left, R.id.button_right, R.id.button_up, R.id.button_down, R.id.button_plus, R.id.button_minus, R.id.linear_preset};
        // The PTZ controls appear after the camera's functions are fetched; the presets row is the
        // last one the test waits for.
        waitUntil("the PTZ buttons", () -> page.findViewById(R.id.linear_preset).getVisibility() == View.VISIBLE);
        for (int button : buttons) {
            assertEquals(View.VISIBLE, page.findViewById(button).getVisibility());
        }

        SurveillanceServer.Cam garage = server.cameras.get("2");
        // Holding left moves the camera "esquerda" with pan -1, and releasing stops it.
        touch(page.findViewById(R.id.button_left), MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        waitUntil("the camera moving", () -> "esquerda".equals(garage.moving));
        assertEquals(-1, garage.pan);
        touch(page.findViewById(R.id.button_left), MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
        waitUntil("the camera stopping", () -> garage.moving == null);
        touch(page.findViewById(R.id.button_plus), MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        // Pressing plus zooms in by one step.
        waitUntil("the camera zooming", () -> garage.zoom == 1);

        page.findViewById(R.id.button_preset).performClick();
        PopupMenu presets = ShadowPopupMenu.getLatestPopupMenu();
        // The presets show in menu order; item 2, "Recepção", is preset "10" on the server.
        assertEquals("Portão", presets.getMenu().getItem(0).getTitle().toString());
        assertEquals("Recepção", presets.getMenu().getItem(2).getTitle().toString());
        shadowOf(presets).getOnMenuItemClickListener().onMenuItemClick(presets.getMenu().getItem(2));
        waitUntil("the preset", () -> "10".equals(garage.preset));

        // A camera that only pans shows the arrows to the sides alone.
        ((ViewPager) zoom.findViewById(R.id.pager_cameras)).setCurrentItem(0);
        View front = ((ViewPager) zoom.findViewById(R.id.pager_cameras)).getChildAt(0);
        View entrance = ((TextView) front.findViewById(R.id.tvCamera)).getText().equals("Entrada") ? front
                : ((ViewPager) zoom.findViewById(R.id.pager_cameras)).getChildAt(1);
        waitUntil("the pan buttons", () -> entrance.findViewById(R.id.button_left).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, entrance.findViewById(R.id.button_up).getVisibility());
        assertEquals(View.GONE, entrance.findViewById(R.id.linear_preset).getVisibility());
    }
}

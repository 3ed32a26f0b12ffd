/*
 * Builds one full-screen page per camera for a ViewPager, showing a still image that is reloaded
 * again and again, with controls for live view, past-time playback, pan/tilt/zoom, presets,
 * resolution and saving. instantiateItem inflates a page, wires its buttons and starts
 * downloadImageIntoImageView, which loads an image through PabloPicasso and, after each success,
 * schedules the next load after a short delay, so a shown page keeps polling for frames. The
 * past-time buttons compute a date and hour, build a recorded-image URL and store that choice in
 * fields shared by all pages; the polling loop then requests later frames through
 * getUrlForProximaImageDownload. A background task per page asks which PTZ features the camera has
 * and makes only those controls visible.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.cameras.CameraViewHolder;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;

import uk.co.senab.photoview.PhotoView;

public class CameraZoomViewPagerAdapter extends PagerAdapter {

    /**
     * Camera of the latest past-time request, compared by reference in the poll loop so that only
     * that camera's page steps through later recorded frames. The initial empty Camera is a fresh
     * object, so it matches no page's camera.
     */
    private Camera selectedCamera = new Camera();
    private Activity context;
    private ArrayList<Camera> mArrayList;
    /**
     * Set from the current ServidorBusiness each time a page is instantiated; the URL builders
     * read it, so they need at least one instantiateItem call before they run.
     */
    private Servidor server;
    /**
     * Preset lists keyed by camera id, filled by the background PTZ task only when the camera
     * reports "preset"; until then, or for other cameras, get returns null and that null is what
     * showPresets receives.
     */
    private HashMap<String, List<Preset>> presets;

    /**
     * Produces day/month/year text; callers swap the slashes for dashes, so a date becomes
     * "dd-MM-yyyy" in the request.
     */
    private SimpleDateFormat dateFormatter  = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Latest past-time choice, shared by all pages. A null hourSelected means live mode: the poll
     * loop then reloads the same URL instead of asking for the following recorded frame.
     */
    private String dateSelected;
    private String hourSelected;

    /**
     * PhotoViews of the pages currently instantiated; stop cancels loads on each one and
     * destroyItem removes a page's view when the pager drops it.
     */
    public List<ImageView> imageViews;

    /**
     * Reassigned on every instantiateItem call, so these point at the buttons of the most recently
     * created page, not necessarily the one on screen.
     */
    public Button setTimeButton, delay1hButton, delay30mButton,
            delay5mButton, liveButton;

    public CameraZoomViewPagerAdapter(Activity context, ArrayList<Camera> values) {
        this.context = context;
        this.mArrayList = values;
        this.presets = new HashMap<>();
        this.imageViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // One page per camera in the list passed to the constructor, which is stored as given.
        return mArrayList.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; it is added to the container at the end of this method and
        // returned as the page key that isViewFromObject compares against.
        View convertView = context.getLayoutInflater().inflate(R.layout.fragment_camera_fullscreen, null);

        final ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(context);
        // Refreshes the shared server field on each page creation, so the URL helpers build
        // requests for the current server.
        this.server = servidorBusiness.getServidor();
        final CameraBusiness cameraBusiness = new CameraBusiness(servidorBusiness.getServidor(), context);
        final CameraViewHolder viewHolder = new CameraViewHolder();
        // Captured at page creation and used only to preselect that day in the date picker.
        final Calendar calendar = Calendar.getInstance();
        final Camera camera = mArrayList.get(position);
        final TextView hourCamera = (TextView) convertView.findViewById(R.id.textView_hour);

        final LinearLayout topBar = (LinearLayout) convertView.findViewById(R.id.topbar);
        final LinearLayout bottomBar = (LinearLayout) convertView.findViewById(R.id.bottombar);
        final FrameLayout directionsBar = (FrameLayout) convertView.findViewById(R.id.directions);
        final LinearLayout zoomBar = (LinearLayout) convertView.findViewById(R.id.zoom);

        final PhotoView photoView = ((PhotoView) convertView.findViewById(R.id.iv_photo));

        // Tapping the image toggles the overlay bars. Returning false does not consume the event,
        // so the view's own touch handling still runs.
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hiding removes all three bars. Showing restores the top and bottom bars, and the
                // direction bar only in live mode.
                if (topBar.getVisibility() == View.VISIBLE) {
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    directionsBar.setVisibility(View.GONE);
                } else {
                    topBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    Button liveButton = (Button) convertView.findViewById(R.id.live);
                    // Live mode is read from the live button's background: each mode click paints
                    // the chosen button in the primary theme color after clearButtonsColors resets
                    // the others, so a primary-colored live button means live view is active.
                    ColorDrawable currentLive = (ColorDrawable) liveButton.getBackground();
                    if (currentLive.getColor() == context.getResources().getColor(R.color.theme_client_primary)) {
                        directionsBar.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        // The plain tag holds the view holder, while downloadImageIntoImageView keeps its load
        // token under the keyed tag R.id.iv_photo, so the two never overwrite each other.
        photoView.setTag(viewHolder);
        imageViews.add(photoView);

        setCameraName(convertView, camera);

        setTimeButton = (Button) convertView.findViewById(R.id.set_time);
        delay1hButton = (Button) convertView.findViewById(R.id.delay_1h);
        delay30mButton = (Button) convertView.findViewById(R.id.delay_30m);
        delay5mButton = (Button) convertView.findViewById(R.id.delay_5m);
        liveButton = (Button) convertView.findViewById(R.id.live);

        setTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button follows the same order: reset all five mode buttons to the bar
                // color, highlight the clicked one, animate it, then start loading.
                clearButtonsColors(convertView);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                showDateTimerPicker(camera, servidorBusiness, convertView, hourCamera, calendar);
            }
        });

        delay1hButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonsColors(convertView);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                // 3600 * 1000 ms is one hour before now. showImagesCameraForTimer turns that
                // instant into a "dd-MM-yyyy" date and an "HH-mm" hour.
                showImagesCameraForTimer(new Date(System.currentTimeMillis() - 3600 * 1000), camera, servidorBusiness, convertView, hourCamera);
            }
        });

        delay30mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonsColors(convertView);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                // 1800 * 1000 ms puts the start point thirty minutes before now.
                showImagesCameraForTimer(new Date(System.currentTimeMillis() - 1800 * 1000), camera, servidorBusiness, convertView, hourCamera);
            }
        });

        delay5mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonsColors(convertView);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                Calendar now = Calendar.getInstance();
                // Subtracting five minutes through Calendar has the same effect as subtracting
                // 300,000 ms.
                now.add(Calendar.MINUTE, -5);
                showImagesCameraForTimer(now.getTime(), camera, servidorBusiness, convertView, hourCamera);
            }
        });

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live view restores the zoom and direction bars that the past-time modes hide.
                zoomBar.setVisibility(View.VISIBLE);
                directionsBar.setVisibility(View.VISIBLE);
                clearButtonsColors(convertView);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                // Clearing hourSelected switches the shared poll rule back to reloading the live
                // URL instead of asking for following recorded frames.
                hourSelected = null;
                // photoView is passed where a page view is expected. View.findViewById returns the
                // view itself when its own id matches, so downloadImageIntoImageView still finds
                // this PhotoView. The 30 is the delay in milliseconds between successful loads.
                downloadImageIntoImageView(servidorBusiness.getHeaders(), cameraBusiness.getURL(camera), photoView, hourCamera, 30, camera);
            }
        });

        LinearLayout resolutionLayout = (LinearLayout) convertView.findViewById(R.id.linear_resolution);
        // Both the layout and the button inside it open the resolution popup, so a tap anywhere in
        // the area works. The activity passed in must be a CameraZoomActivity for this cast to
        // succeed.
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button), context);
                ((CameraZoomActivity) context).showFilterPopup(v, photoView);
            }
        });

        Button resolutionButton = (Button) convertView.findViewById(R.id.button);
        resolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v, context);
                ((CameraZoomActivity) context).showFilterPopup(v, photoView);
            }
        });

        Button buttonExit = (Button) convertView.findViewById(R.id.button_exit);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels pending loads on every held page before leaving through back navigation.
                stop();
                MiscUtil.makeAnimationImageView(v, context);
                context.onBackPressed();
            }
        });

        LinearLayout exit = (LinearLayout) convertView.findViewById(R.id.linear_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button_exit), context);
                context.onBackPressed();
            }
        });

        startCircleRecordAnim(convertView);

        //PTZ

        final Button button_up = (Button) convertView.findViewById(R.id.button_up);
        // Each direction and zoom button sends its PTZ action through MoveListener on touch. The
        // background task below only ever makes these buttons visible, and only for features the
        // camera reports.
        button_up.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.UP, context, camera));

        final Button button_down = (Button) convertView.findViewById(R.id.button_down);
        button_down.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.DOWN, context, camera));

        final Button button_left = (Button) convertView.findViewById(R.id.button_left);
        button_left.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.LEFT, context, camera));

        final Button button_right = (Button) convertView.findViewById(R.id.button_right);
        button_right.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.RIGHT, context, camera));

        final Button button_zoom = (Button) convertView.findViewById(R.id.button_plus);
        button_zoom.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.ZOOM_IN, context, camera));

        final Button button_minus = (Button) convertView.findViewById(R.id.button_minus);
        button_minus.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.ZOOM_OUT, context, camera));

        LinearLayout button_preset = (LinearLayout) convertView.findViewById(R.id.linear_preset);
        // presets.get yields null while presets are still loading, or when the camera never
        // reported preset support.
        button_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button_preset), context);
                ((CameraZoomActivity) context).showPresets(v, camera, presets.get(camera.getId()));
            }
        });

        Button buttonPreset = (Button) convertView.findViewById(R.id.button_preset);
        buttonPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v, context);
                ((CameraZoomActivity) context).showPresets(v, camera, presets.get(camera.getId()));
            }
        });

        LinearLayout button = (LinearLayout) convertView.findViewById(R.id.linear_save_image);
        // Both the layout and its inner button save the currently displayed frame of this page's
        // camera.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button_save_image), context);
                ((CameraZoomActivity) context).saveImageOnDisk(photoView, camera);
            }
        });

        Button buttonS = (Button) convertView.findViewById(R.id.button_save_image);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v, context);
                ((CameraZoomActivity) context).saveImageOnDisk(photoView, camera);
            }
        });

        // The PTZ queries run in BackgroundExecutor, off the UI thread. The views to reveal are
        // collected here and their visibility is changed later on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    PTZBusiness ptzBusiness = new PTZBusiness(ServidorBusiness.getCurrentInstance(context).getServidor(), context);
                    List<View> visibleElements = new ArrayList<>();

                    // Each feature string adds its matching controls, and the switch ignores any
                    // other string. For example, a result of "pan" and "zoom" reveals left, right,
                    // plus and minus, but leaves up, down and preset as they were.
                    for (String ptz : ptzBusiness.listPtz(Camera.getNormalInstance(camera))) {
                        switch (ptz) {
                            case "pan":
                                visibleElements.add(button_left);
                                visibleElements.add(button_right);
                                break;
                            case "preset":
                                visibleElements.add(button_preset);
                                List<Preset> prese = ptzBusiness.listPresets(Camera.getNormalInstance(camera));
                                // Presets are fetched only for cameras reporting "preset" and are
                                // stored under the camera id for the preset popups.
                                presets.put(camera.getId(), prese);
                                break;
                            case "tilt":
                                visibleElements.add(button_up);
                                visibleElements.add(button_down);
                                break;
                            case "zoom":
                                visibleElements.add(button_zoom);
                                visibleElements.add(button_minus);
                                break;
                        }
                    }

                    // View visibility may only change on the UI thread, so all collected controls
                    // are shown there in one batch.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (View view : visibleElements) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Any failure, including Errors, is handed to the default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

        // Starts this page's poll loop with the live URL; each later load is scheduled from the
        // success callback.
        downloadImageIntoImageView(servidorBusiness.getHeaders(), cameraBusiness.getURL(camera), photoView, hourCamera, 30, camera);

        // PagerAdapter requires the page to be attached to the container here.
        container.addView(convertView);
        return convertView;
    }

    private void showImagesCameraForTimer(Date date, Camera camera, ServidorBusiness servidorBusiness, View convertView, TextView hourCamera) {
        selectedCamera = camera;
        // For a time of 14:05 this gives hourSelected "14-05", with no seconds. Quality "100" is
        // passed as text.
        dateSelected = dateFormatter.format(date.getTime()).replace("/", "-");
        hourSelected = new SimpleDateFormat("HH:mm").format(date.getTime()).replace(":", "-");
        String URL = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);
        LinearLayout zoomBar = (LinearLayout) convertView.findViewById(R.id.zoom);
        // Past-time viewing hides the zoom and direction bars; only the live button shows them
        // again.
        zoomBar.setVisibility(View.GONE);
        FrameLayout directionsBar = (FrameLayout) convertView.findViewById(R.id.directions);
        directionsBar.setVisibility(View.GONE);
        // A new load gives the page a new token, which ends any poll loop already running on it.
        downloadImageIntoImageView(servidorBusiness.getHeaders(), URL, convertView, hourCamera, 30, camera);
    }

    /**
     * Chains a date picker into a time picker, then loads the recorded image for the chosen
     * moment.
     */
    private void showDateTimerPicker(final Camera camera, final ServidorBusiness servidorBusiness, final View convertView, final TextView hourCamera, final Calendar calendar) {
        selectedCamera = camera;
        DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                final Calendar date = Calendar.getInstance();
                // DatePicker's monthOfYear is zero-based, like Calendar's, so it passes straight
                // to set. Only the day part of this calendar is formatted later.
                date.set(year, monthOfYear, dayOfMonth);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        LinearLayout zoomBar = (LinearLayout) convertView.findViewById(R.id.zoom);
                        zoomBar.setVisibility(View.GONE);
                        FrameLayout directionsBar = (FrameLayout) convertView.findViewById(R.id.directions);
                        directionsBar.setVisibility(View.GONE);
                        dateSelected = dateFormatter.format(date.getTime()).replace("/", "-");
                        // Hour 9 and minute 5 give "09-05-00". Unlike the delay buttons, this
                        // string includes seconds.
                        hourSelected = String.format("%02d", hour) + "-" + String.format("%02d", minute) + "-00";
                        String URL = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);
                        downloadImageIntoImageView(servidorBusiness.getHeaders(), URL, convertView, hourCamera, 30, camera);
                    }
                }, 0, 0, false);
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Caps the picker at the current moment, so no future day can be chosen.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.show();
    }

    private void startCircleRecordAnim(View convertView) {
        ImageView circle_record = (ImageView) convertView.findViewById(R.id.circle_record);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        circle_record.startAnimation(myFadeInAnimation);
        circle_record.startAnimation(myFadeOutAnimation);
    }

    /**
     * Builds the request for the recorded image of one camera at the given date, hour and quality.
     */
    public String getUrlForImageDownload(Camera camera, String date, String quality, String hour) {
        String GET_IMAGEM = "player/getimagem.cgi";
        return getURL(camera, date, quality, hour, GET_IMAGEM);
    }

    /**
     * Normalizes its inputs so that callers may pass "100%" or "100", slashes or dashes in the
     * date, and colons or dashes in the hour; for example "14:05" becomes "14-05". It relies on
     * the server field set by instantiateItem.
     */
    private String getURL(Camera camera, String date, String quality, String hour, String url) {
        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());
        param.put("qualidade", quality.replace("%", ""));
        param.put("data", date.replace("/", "-"));
        param.put("hora", hour.replace(":", "-"));

        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, url), param);
    }

    /**
     * Carries only camera and quality, with no date or hour; the poll loop uses it for later
     * frames once a past-time URL has started playback.
     */
    public String getUrlForProximaImageDownload(Camera camera, String quality) {
        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());
        param.put("qualidade", quality.replace("%", ""));
        String GET_PROXIMA = "player/getproxima.cgi";
        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, GET_PROXIMA), param);
    }

    /**
     * Resets all five mode buttons to the bar color before a caller highlights one. The live-mode
     * check in the image touch handler depends on this pairing.
     */
    private void clearButtonsColors(View convertView) {
        Button setTime = (Button) convertView.findViewById(R.id.set_time);
        setTime.setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        Button delay5m = (Button) convertView.findViewById(R.id.delay_5m);
        delay5m.setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        Button delay30m = (Button) convertView.findViewById(R.id.delay_30m);
        delay30m.setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        Button delay1h = (Button) convertView.findViewById(R.id.delay_1h);
        delay1h.setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        Button live = (Button) convertView.findViewById(R.id.live);
        live.setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
    }

    private void setCameraName(View convertView, Camera camera) {
        TextView cameraNameView = (TextView) convertView.findViewById(R.id.tvCamera);
        // Selecting the TextView is what lets marquee scrolling run when the layout enables it.
        cameraNameView.setSelected(true);
        cameraNameView.setText(camera.getName());
    }

    /**
     * Cancels pending image loads for the PhotoView of every page this adapter still holds, so no
     * callback re-arms a poll after leaving.
     */
    public void stop() {
        for (ImageView v : imageViews) {
            PabloPicasso.with(context, null).cancelRequest(v);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // Keeps imageViews limited to pages the pager still holds, so stop only touches those.
        imageViews.remove(((View) object).findViewById(R.id.iv_photo));
    }

    /**
     * Loads url plus the saved resolution into the page's PhotoView, shows the frame's day and
     * hour, and after each success schedules the next load in time milliseconds. Every call starts
     * a new chain, and the token ends the chain it replaces.
     */
    void downloadImageIntoImageView(Map<String, String> headers, String url, final View convertView, final TextView tView, final int time, final Camera camera) {
        final PhotoView photoView = ((PhotoView) convertView.findViewById(R.id.iv_photo));
        // Marks this load as the page's latest, so a loop that a newer load replaced stops.
        final Object load = new Object();
        photoView.setTag(R.id.iv_photo, load);

        // The saved resolution index, 1 by default, picks an entry of
        // CameraViewHolder.RESOLUTIONS. It is appended with "&", so url must already carry a query
        // string.
        Integer resolucao = Prefs.with(context.getApplicationContext()).getInt("camera_resolution", 1);
        final String url2 = (url + ("&resolucao=" + CameraViewHolder.RESOLUTIONS[resolucao]));

        // skipMemoryCache makes each poll download again instead of reusing the cached bitmap for
        // the same URL. noPlaceholder and noFade keep the current frame on screen until the next
        // one arrives.
        PabloPicasso.with(context, headers)
                .load(url2)
                .skipMemoryCache()
                .noPlaceholder()
                .noFade()
                .into(photoView,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                // responseData is looked up by the full URL including resolution;
                                // when no DataResponse is stored for it, the load label is shown
                                // instead.
                                DataResponse dataResponse = PabloPicasso.responseData.get(url2);
                                if (dataResponse != null) {
                                    tView.setText(dataResponse.getDayAndHour());
                                } else {
                                    tView.setText(R.string.lbl_action_load);
                                }
                                Handler h = new Handler();
                                h.postDelayed(new Runnable() {
                                    public void run() {
                                        // The loop re-arms itself after every successful frame.
                                        // This check is what ends it once the page is no longer
                                        // shown, or once a newer load of the page replaced it.
                                        if (photoView.isShown() && photoView.getTag(R.id.iv_photo) == load) {
                                            // Past-time playback on the page of the camera that
                                            // requested it steps on through the getproxima URL.
                                            // Live mode, or any other page, reloads its own URL.
                                            if (hourSelected != null && camera == selectedCamera) {
                                                downloadImageIntoImageView(headers, getUrlForProximaImageDownload(camera, "100"), convertView, tView, time, camera);
                                            } else {
                                                downloadImageIntoImageView(headers, url, convertView, tView, time, camera);
                                            }
                                        }
                                    }
                                }, time);
                            }

                            @Override
                            public void onError() {
                                // A failed load ends the poll loop; only the Snackbar retry starts
                                // it again.
                                photoView.setImageResource(R.drawable.no_signal);
                                Snackbar snackBar = Snackbar
                                        .make(context.findViewById(android.R.id.content), R.string.error_cams_images_empty, Snackbar.LENGTH_LONG);
                                snackBar.setAction(R.string.lbl_action_try_again, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry waits time milliseconds, refreshes the view, and
                                        // reloads the original URL only if the page is still
                                        // shown.
                                        Handler h = new Handler();
                                        h.postDelayed(new Runnable() {
                                            public void run() {
                                                photoView.refresh();
                                                if (photoView.isShown()) {
                                                    downloadImageIntoImageView(headers, url, convertView, tView, time, camera);
                                                }
                                            }
                                        }, time);
                                    }
                                });
                                snackBar.show();
                            }
                        });
    }
}

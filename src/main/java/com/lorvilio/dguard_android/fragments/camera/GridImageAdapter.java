/*
 * Shows one page of cameras from a shared list as a grid of live snapshots, with each cell sized
 * so that numRows by numCols cells fill the screen below the status bar, action bar and page dots.
 * getView builds a fresh cell for each position, records its holder, and starts a download loop in
 * which each Picasso result schedules the next fetch of the same URL on myHandler. A cell's loop
 * ends once its image view is no longer shown. stop() cancels all pending reloads and requests at
 * once, and double-tapping a cell opens the zoom screen.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.DoubleTapView;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridImageAdapter extends BaseAdapter {

    /**
     * Index in mArrayList of the first camera on this page; getItem and getItemId add it to the
     * position.
     */
    private int mImageOffset = 0;
    /**
     * Cameras per page; getCount trims it when the page runs past the end of the list.
     */
    private int mImageCount = -1;
    /**
     * List size taken once in the constructor, so getCount does not follow later changes to the
     * list, while getView reads the live size.
     */
    private int mNumTopics = 0;
    private ArrayList<Camera> mArrayList;
    private Activity mContext;
    private int rowHeight = 0;
    private Integer numRows = 0;
    private Integer numCols = 0;
    public DisplayMetrics metrics;
    public LinearLayout llDots;
    public CameraBusiness cameraBusiness;
    public ServidorBusiness servidorBusiness;
    /**
     * Holder of every cell created since the last stop(), kept so stop() can cancel their image
     * requests; each getView call adds one.
     */
    public List<ViewHolder> listToRemove;
    // Holds the pending reloads, on the looper of the thread that builds the adapter.
    private final Handler myHandler = new Handler();


    public GridImageAdapter(Activity context, ArrayList<Camera> arrayList,
                            int imageOffset, int imageCount, int rowHeight, Integer numRows, Integer numCols) {
        mArrayList = arrayList;
        mContext = context;
        mImageOffset = imageOffset;
        mImageCount = imageCount;
        mNumTopics = arrayList != null ? arrayList.size() : 0;
        this.numRows = numRows;
        this.numCols = numCols;
        this.rowHeight = rowHeight;
        listToRemove = new ArrayList<>();

    }

    /**
     * Example: with 10 cameras, offset 8 and count 4, 8+4 >= 10, so the page shows 10-8 = 2 cells;
     * with offset 4 it shows the full 4.
     */
    @Override
    public int getCount() {
        int count = mImageCount;
        if ((mImageOffset + mImageCount) >= mNumTopics) {
            count = mNumTopics - mImageOffset;
        }
        return count;
    }

    @Override
    public Camera getItem(int position) {
        return mArrayList.get(mImageOffset + position);
    }

    @Override
    public long getItemId(int position) {
        return mImageOffset + position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        int numCameras = mArrayList.size();
        int camP = position + mImageOffset;

        // Clamps the list index so that a position past the end reuses the last camera and a
        // negative one uses the first.
        if (camP < 0) camP = 0;
        if (camP >= numCameras) camP = numCameras - 1;

        final ViewHolder holder;

        int griditem = R.layout.griditem;

        Activity activity = getActivity();
        // A new cell is inflated on every call and convertView is ignored, so each call also
        // starts its own download loop for that cell.
        convertView = activity.getLayoutInflater().inflate(griditem, null);

        holder = new ViewHolder();
        holder.imgGridItem = (DoubleTapView) convertView.findViewById(R.id.imgGridItem);
        holder.txtGridItem = (TextView) convertView.findViewById(R.id.tvCamera);
        holder.frame = (FrameLayout) convertView.findViewById(R.id.frameItem);
        holder.cameraId = mArrayList.get(camP).getId();
        // Registering the holder lets stop() cancel this cell's Picasso request later.
        listToRemove.add(holder);

        metrics = WindowUtil.getDisplayMetrics(mContext);

        llDots = (LinearLayout) getActivity().findViewById(R.id.linearDots);


        servidorBusiness = ServidorBusiness.getCurrentInstance(mContext);
        cameraBusiness = new CameraBusiness(servidorBusiness.getServidor(), mContext);

        // Starting delay in milliseconds between a finished load and the next fetch;
        // downloadImageIntoImageView adjusts it after each result.
        int time = 30;
        Map<String, String> headers = servidorBusiness.getHeaders();
        String url = cameraBusiness.getURL(mArrayList.get(camP));
        downloadImageIntoImageView(headers, url, holder.imgGridItem, time);
        holder.txtGridItem.setText(mArrayList.get(camP).getName());


        //Algoritimo para determinar as medidas do grid layout seguano as mediadas da tela em px
        int displayW = metrics.widthPixels / numCols;
        int verticlaSpace = 0;
        GridView grid = (GridView) parent;
        try {
            // Total gap taken by grid spacing over numRows rows; landscape uses the horizontal
            // spacing value instead.
            verticlaSpace = grid.getVerticalSpacing() * numRows;
            if(WindowUtil.isLandScape(mContext))
                verticlaSpace = grid.getHorizontalSpacing() * numRows;
        }catch (NoSuchMethodError n){
            // Fallback when the GridView spacing getters are missing at runtime: 3dp per row in
            // portrait, 8dp in landscape.
            verticlaSpace = WindowUtil.dp2px(3,mContext) * numRows;
            if(WindowUtil.isLandScape(mContext))
                verticlaSpace = WindowUtil.dp2px(8,mContext) * numRows;
        }

        // Before layout, the dots bar's measured height is 0, and the cells then take that space
        // too.
        int llDotsHeight = llDots.getMeasuredHeight();
        int displayH = calculateItemHeight(llDotsHeight, metrics.heightPixels, verticlaSpace);
        AbsListView.LayoutParams parms = new AbsListView.LayoutParams(displayW, displayH);
        holder.frame.setLayoutParams(parms);
        // Final copy for the listener, because camP is reassigned above.
        final int camP2 = camP;
        holder.imgGridItem.setGestureListener(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Intent i = new Intent(mContext, CameraZoomActivity.class);
                // The zoom screen receives the selected camera id together with the whole list,
                // not just this page.
                i.putExtra("selected_camera", mArrayList.get(camP2).getId());
                i.putExtra("list_cameras", mArrayList);
                mContext.startActivity(i);
                return true;
            }

        });

        holder.imgGridItem.setTag(camP);
        return convertView;

    }

    private Activity getActivity() {
        return mContext;
    }

    /**
     * Views of one inflated cell, plus the id of the camera it shows.
     */
    class ViewHolder {
        FrameLayout frame;
        DoubleTapView imgGridItem;
        TextView txtGridItem;
        String cameraId;
    }

    /**
     * Cancels the pending reloads and the Picasso requests of every view created so far and
     * forgets those holders.
     */
    public void stop(){
        // A null token removes every reload Runnable that this adapter's download loops have
        // posted.
        myHandler.removeCallbacksAndMessages(null);

        for(ViewHolder h: listToRemove){

            PabloPicasso.with(mContext,null).cancelRequest(h.imgGridItem);
        }
        // A new list drops the cancelled cells; later getView calls register afresh.
        listToRemove = new ArrayList<>();
    }

    /**
     * Example: a 1920 px display with 40 px dots, a 60 px status bar and a 140 px action bar
     * leaves 1680 px; minus 20 px spacing that is 1660, and 2 rows give 830 px per cell. Integer
     * division drops the remainder, and numRows must be non-zero.
     */
    private int calculateItemHeight(int llDotsHeight, int dispHeight, int vertiaclSpacing){
        /*
        listViewHeigh  = dispHeight - llDotsHeight
        listViewHeight = vertiaclSpacing + ( numRows * rowHeight)
        rowHeight = (listViewHeigh - vertiaclSpacing ) / numRows
         */
        int listViewHeigh = dispHeight - llDotsHeight - WindowUtil.getStatusBarHeight(mContext) - WindowUtil.getActionBarHeight(mContext);
        return (listViewHeigh - vertiaclSpacing) / numRows  ;
    }

    /**
     * Reloads url into imageView in a loop: each success or failure posts the next attempt after
     * time ms on myHandler, so each loop has one request in flight at a time.
     */
    void downloadImageIntoImageView(final Map<String,String> headers, final String url, final DoubleTapView imageView, final int time) {
        PabloPicasso.with(mContext,headers)
                .load(url)
                .skipMemoryCache()
                .noPlaceholder()
                .noFade()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A view that is no longer on screen ends the loop: its request is
                                // cancelled and the bitmap dropped.
                                if (!imageView.isShown()) {
                                    PabloPicasso.with(mContext, headers).cancelRequest(imageView);
                                    imageView.setImageBitmap(null);
                                }else{
                                    int t = time;
                                    // Successes shorten the delay by 10 ms down to a floor of 30:
                                    // 60 becomes 50, then 40, then 30, and stays 30.
                                    if(time > 30){
                                        t = time - 10;
                                    }
                                    downloadImageIntoImageView(headers, url, imageView, t);
                                }
                            }
                        }, time);
                    }

                    @Override
                    public void onError() {
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int t = time;
                                // Response data that PabloPicasso recorded for this URL separates
                                // a text reply from other failures.
                                DataResponse da = PabloPicasso.responseData.get(url);
                                if (da!=null && da.isText()){
                                    // A text reply backs the delay off by 10 ms per failure until
                                    // it reaches 2000; starting from 30 that takes 197 failures.
                                    if(time < 2000){
                                        t = time + 10;
                                    }
                                }else{
                                    // Any other failure shows the no-signal image and retries at
                                    // the same delay.
                                    imageView.setImageResource(R.drawable.no_signal);
                                }
                                // Retries continue only while the view is shown; otherwise the
                                // loop stops here.
                                if (imageView.isShown()) {
                                    downloadImageIntoImageView(headers, url, imageView,t);
                                }
                            }
                        }, time);
                    }
                });
    }
}

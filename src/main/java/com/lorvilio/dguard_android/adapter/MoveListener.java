/*
 * Sends pan-tilt-zoom commands while a view is held. Pressing starts a background move request for
 * the given action and camera. Lifting or cancelling the touch schedules a stop request 300 ms
 * later. Each request builds a fresh PTZBusiness from the current server, and any error is passed
 * to the default uncaught-exception handler.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.MiscUtil;

import org.androidannotations.api.BackgroundExecutor;

class MoveListener implements View.OnTouchListener
{
	private PTZBusiness.PTZAction action;
	private Camera camera;
	private Activity context;

	public MoveListener(PTZBusiness.PTZAction action, final Activity context, Camera camera)
	{
		this.action = action;
		this.context = context;
		this.camera = Camera.getNormalInstance(camera);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// Runs on every touch event, including moves, not only on press and release.
		MiscUtil.makeAnimationImageView(view, context);

		switch (motionEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {
				@Override
				public void execute() {
					try {
						ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(context);
						PTZBusiness ptzBusiness = new PTZBusiness(servidorBusiness.getServidor(), context);
						ptzBusiness.move(action, camera);
					} catch(Throwable t) {
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
					}

				}
			};
			BackgroundExecutor.execute(task);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Stop is delayed so it follows any pending move request
			BackgroundExecutor.Task taskUp = new BackgroundExecutor.Task("", 300, "") {
				@Override
				public void execute() {
					try {
						ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(context);
						PTZBusiness ptzBusiness = new PTZBusiness(servidorBusiness.getServidor(), context);
						ptzBusiness.stop(camera);
					} catch(Throwable t) {
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
					}
				}
			};
            BackgroundExecutor.execute(taskUp);
			break;
		}

		// Returning true consumes the gesture, so the view keeps receiving its events and the UP
		// or CANCEL that triggers the stop arrives here.
		return true;
	}
}

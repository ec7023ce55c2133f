/*
 * Animates a CircularProgress view from a start value to an end value in timed phases: a fast
 * climb, a slower approach, an overshoot of LASTSTEP past the end, then a slow return to the end.
 * Each phase runs its counting loop on a new worker thread and posts single-step view updates back
 * through the handler. At its last value the thread sends a Message whose what is the counter, and
 * the handler uses that value plus accelerateMode to start the next phase. progressCount is shared
 * by the threads and the handler. setprogressInfo should run before startAnimation, because the
 * phase boundaries come from it.
 */
package com.teltario.userfeedback.diagnosis;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class ProgressController {
	/**
	 * Delay in milliseconds before the first frame; the four speeds are the sleep in milliseconds
	 * after each one-step update in their phase, so a larger value means a slower phase.
	 */
	public static final int ANIMATION_DELAY 				= 250;
	public static final int Accelerate_Speed 				= 10;
	public static final int Decelerate_Speed 				= 30;
	public static final int ExtraIncreDecelerate_Speed		= 70;
	public static final int ExtraDecreDecelerate_Speed		= 150;
	/**
	 * Ranges wider than this get a separate slow approach over their last five steps; narrower
	 * ranges go straight from the climb to the overshoot.
	 */
	public static final int THRESHOLD_FINAL_DECELERATE_RANGE = 5;
	/**
	 * How far past progressEnd the counter runs before it turns back.
	 */
	private static final int LASTSTEP = 3;
	public static final int ACCELERATE = 0;
	public static final int DECELERATE = 1;
	
	int progresStart 	= 0;
	int progressEnd 	= 100;
	int progressCount 	= 0;
	/**
	 * Counter value at which the fast climb ends; setprogressInfo derives it.
	 */
	int firstDeceleratePoint = 0;
	
	/**
	 * Stays ACCELERATE until the counter first reaches progressEnd on the way up; this lets a
	 * later message with what equal to progressEnd, sent on the way back down, be told apart and
	 * report completion.
	 */
	int accelerateMode;
	boolean actualDecelerate = false;
	
	CircularProgress mCircularProgress;
	AnimationObserver mAnimationObserver;

	// Switches between animation phases when a worker thread reports the step it reached
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Narrow range, where firstDeceleratePoint equals progressEnd: the climb ends right at
			// the end value, so skip the slow approach and overshoot at once.
			if( msg.what == firstDeceleratePoint && firstDeceleratePoint == progressEnd && accelerateMode == ACCELERATE) {
				accelerateMode = DECELERATE;
				runExtraIncreDecelerate();
			}
			else if( msg.what == firstDeceleratePoint && accelerateMode == ACCELERATE ) {
				//show decelerate; go to final
				runDecelerate();
			} else if( msg.what  == progressEnd && accelerateMode == ACCELERATE ) {
				//show decelerate; stop
				accelerateMode = DECELERATE;
				runExtraIncreDecelerate();
			} else if( msg.what == progressEnd + LASTSTEP) {
				runExtraDecreDecelerate();	
			} else if( msg.what == progressEnd && accelerateMode == DECELERATE) {
				if(mAnimationObserver!=null)
					mAnimationObserver.AnimationComplete();
			}			
		}
	};

	/**
	 * Without an observer, the animation ends without notifying anyone.
	 */
	public ProgressController(CircularProgress circularProgressView, TextView valueText) {
		mCircularProgress = circularProgressView;
		mCircularProgress.setprogressValueTextView(valueText);
	}
	
	public ProgressController(CircularProgress circularProgressView, TextView valueText, AnimationObserver observer) {
		mCircularProgress = circularProgressView;
		mCircularProgress.setprogressValueTextView(valueText);
		mAnimationObserver = observer;
	}

	/**
	 * Example: start 0 and end 100 give a range of 100, which is above 5, so the climb stops at
	 * 95; start 97 and end 100 give 3, so the climb runs to 100.
	 */
	public void setprogressInfo(int progressStart, int progressEnd) {
		this.progresStart = progressStart;
		this.progressEnd = progressEnd;
		if( progressEnd-this.progresStart > THRESHOLD_FINAL_DECELERATE_RANGE) {
			actualDecelerate = true;
			firstDeceleratePoint = progressEnd-THRESHOLD_FINAL_DECELERATE_RANGE;
		} else
			firstDeceleratePoint = progressEnd;
		mCircularProgress.setProgressEnd( progressEnd );
	}

	/**
	 * Resets the counter and mode so the same controller can be restarted. The view is set to the
	 * start value on the handler's thread before the climb begins.
	 */
	public void startAnimation() {
		progressCount = progresStart;
		accelerateMode = ACCELERATE;
		handler.postDelayed( new Runnable() {
			
			@Override
			public void run() {
				mCircularProgress.setProgress( progressCount );
				 runAccelerate();
			}
		}, ANIMATION_DELAY);
	}
	

	
	final void runAccelerate()
	{
		Thread thread=new Thread( new Runnable() {
			
			@Override
			public void run() {
				// Each step is posted as +1 to the view's current value rather than as an absolute
				// value; the view therefore depends on every posted step being applied in order.
				while(progressCount<=firstDeceleratePoint){
					try {
						// At the boundary, no step is posted and there is no sleep; the handler is
						// only told which value was reached.
						if(progressCount==firstDeceleratePoint) {
							Message msg = new Message();
							msg.what = progressCount;
							handler.sendMessage(msg);
						} else {
							handler.post(new  Runnable() {
								
								@Override
								public void run() {
									mCircularProgress.setProgress( 
											mCircularProgress.getProgress() + 1 );
								}
							});	
							Thread.sleep(Accelerate_Speed);
						}
						// Also runs after the boundary message, so the counter leaves the loop one
						// past the boundary and the next phase starts from there.
						progressCount++;
					} catch (Throwable t) {
					}
				}
			}
		});	
		
		thread.start();
	}

	final void runDecelerate()
	{
		Thread thread=new Thread( new Runnable() {
			
			@Override
			public void run() {
				while(progressCount<=progressEnd){								
					try {
						if(progressCount==progressEnd) {
							Message msg = new Message();
							msg.what = progressCount;
							handler.sendMessage(msg);
						} else {
							handler.post(new  Runnable() {
								
								@Override
								public void run() {
									mCircularProgress.setProgress( 
											mCircularProgress.getProgress() + 1 );
								}
							});	
							Thread.sleep(Decelerate_Speed);
						}
						progressCount++;
					} catch (Throwable t) {
					}									
				}	
			}
		});	
		
		thread.start();
	}
	
	final void runExtraIncreDecelerate()
	{
		Thread thread=new Thread( new Runnable() {
			
			@Override
			public void run() {
				// Runs until the counter reaches progressEnd + LASTSTEP; for end 100 that is 103.
				while(progressCount<=progressEnd + LASTSTEP){								
					try {
						if(progressCount==progressEnd + LASTSTEP ) {
							Message msg = new Message();
							msg.what = progressCount;
							handler.sendMessage(msg);
						} else {
							handler.post(new  Runnable() {
								
								@Override
								public void run() {
									mCircularProgress.setProgress( 
											mCircularProgress.getProgress() + 1 );
								}
							});	
							Thread.sleep(ExtraIncreDecelerate_Speed);
						}
						progressCount++;
						
					} catch (Throwable t) {
					}									
				}	
			}
		});	
		
		thread.start();
	}
	
	final void runExtraDecreDecelerate()
	{
		Thread thread=new Thread( new Runnable() {
			
			@Override
			public void run() {
				// Counts down from one past the overshoot peak until it reaches progressEnd, then
				// sends that value so the handler can report completion.
				while(progressCount>=progressEnd ){								
					try {
						if( progressCount == progressEnd ) {
							Message msg = new Message();
							msg.what = progressCount;
							handler.sendMessage(msg);
						} else {
							handler.post(new  Runnable() {
								
								@Override
								public void run() {
									// The value is read when the UI thread runs this, so it
									// reflects progressCount at that moment, not at the time of
									// posting.
									mCircularProgress.setProgress( 
											progressCount - 1 );
								}
							});	
							Thread.sleep(ExtraDecreDecelerate_Speed);
						}
						progressCount--;
						
					} catch (Throwable t) {
					}									
				}	
			}
		});	
		
		thread.start();
	}

}

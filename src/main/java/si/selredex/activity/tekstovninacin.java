/*
 * Shows a text-mode remote that shares control's static connection, slide counter and started
 * flag. Next and back send commands and track the slide index, a play/pause button toggles "start"
 * and "end", and a seek bar grows or shrinks the text by the change in its progress. Flinging
 * right finishes this activity and returns to control, which cleared closeApproved so the
 * connection stays open. onCreate requires control.getPovezava() to be non-null.
 */
package si.selredex.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;

import org.selredex.R;

import si.selredex.util.GradientTextView;
import si.selredex.util.Povezi;
import si.selredex.util.Preferences;

public class tekstovninacin extends Activity implements
		SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "tekstovninacin";
	private ImageButton playpause;
	private SeekBar seekBar;
	private TextView text = null;
	private Povezi povezava = null;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	private LinearLayout timer;

	private GradientTextView hoursTextView;
	private GradientTextView minutesTextView;
	private GradientTextView secondsTextView;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textcontrol);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Rebinds the shared connection's context to this activity; control.onResume rebinds it
		// back.
		povezava = control.getPovezava();

		povezava.setCtx(this);
		final ImageButton next = (ImageButton) findViewById(R.id.nxt);
		final ImageButton back = (ImageButton) findViewById(R.id.bck);
		playpause = (ImageButton) findViewById(R.id.playpause);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(this);

		text = (TextView) findViewById(R.id.text);

		
		timer = (LinearLayout) findViewById(R.id.counterText);
		hoursTextView = (GradientTextView) findViewById(R.id.textViewTimeHour);
		minutesTextView = (GradientTextView) findViewById(R.id.textViewTimeMinutes);
		secondsTextView = (GradientTextView) findViewById(R.id.textViewTimeSeconds);

		gestureDetector = new GestureDetector(
				new MyGestureDetector());
		
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (povezava != null) {
					povezava.posljiSporocillo("next");
				}

				// Same wrap as in control: reaching SLIDE_SHOW_LEGTH resets the index to 1, marks
				// the shared flag stopped and switches the icon to play.
				Povezi.CURRENT_SLIDE_INDEX++;
				
				next.startAnimation(AnimationUtils.loadAnimation(next.getContext(), R.anim.pomanjsaj));
				
				if( Povezi.CURRENT_SLIDE_INDEX >= Povezi.SLIDE_SHOW_LEGTH ) {
					Log.d(TAG, "CURRENT_SLIDE_INDEX " +  String.valueOf(Povezi.CURRENT_SLIDE_INDEX));
					playpause.startAnimation(AnimationUtils.loadAnimation(playpause.getContext(), R.anim.pomanjsaj));
					control.isPresentationStarted = false;
					changeImageButton(playpause, control.isPresentationStarted);
					Povezi.CURRENT_SLIDE_INDEX = 1;
				}
			}

		});

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (povezava != null) {
					povezava.posljiSporocillo("back");
				}
				
				if(Povezi.CURRENT_SLIDE_INDEX - 1 >= 1){
					Povezi.CURRENT_SLIDE_INDEX--;
				}
				
				back.startAnimation(AnimationUtils.loadAnimation(back.getContext(), R.anim.pomanjsaj));
			}
		});

		playpause.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playpause.startAnimation(AnimationUtils.loadAnimation(playpause.getContext(), R.anim.pomanjsaj));
				// Toggles on the shared flag, so state set in control carries over; starting also
				// resets the slide index to 1.
				if (control.isPresentationStarted) {
					
					povezava.posljiSporocillo("end");
					control.isPresentationStarted = false;
					changeImageButton(playpause, control.isPresentationStarted);
				} else {
					Povezi.CURRENT_SLIDE_INDEX = 1;
					povezava.posljiSporocillo("start");
					control.isPresentationStarted = true;
					changeImageButton(playpause, control.isPresentationStarted);
				} 
			}
		});		
	
		findViewById(R.id.linearLayout1).setOnTouchListener(gestureListener);
		findViewById(R.id.ScrollView01).setOnTouchListener(gestureListener);
		findViewById(R.id.text).setOnTouchListener(gestureListener);
		
	}

	
	/**
	 * Shows the stop icon while playing and the play icon otherwise.
	 */
	private void changeImageButton(ImageButton ib2, boolean isPlay) {
		
		if(isPlay){
			ib2.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.stopblue));
		} else {
			ib2.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.playblue));
		}
	}

	/**
	 * Progress at the previous callback; it starts at 0, so the first change is applied at its
	 * whole value.
	 */
	private int lastProgres;

	/**
	 * Adds fontSize pixels to the current size, which getTextSize reports in pixels, hence
	 * COMPLEX_UNIT_PX; negative values shrink the text.
	 */
	public void beforeDialogdismissedSetFontSize(int fontSize) {
		
		BigDecimal txsize = new BigDecimal(String.valueOf(text.getTextSize()));
		Log.d("TEXT SIZE", String.valueOf(text.getTextSize() + " " + ((txsize
				.add(new BigDecimal("1.0"))).floatValue())));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, txsize.add(
				new BigDecimal(fontSize)).floatValue());
		

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progres,
			boolean fromTouch) {
		Log.d(TAG, "Progress: " + String.valueOf(progres));
		// Applies only the difference: moving from 5 to 3 passes -2, so text at 40 px becomes 38
		// px.
		beforeDialogdismissedSetFontSize(progres - lastProgres);
		lastProgres = progres;
	}

	/**
	 * Vertical drift over 250 px is consumed with no action, and a left swipe is consumed too. A
	 * right swipe of more than 120 px at over 200 px/s finishes this activity and returns to
	 * control. Exceptions give false.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d(TAG, "onFling");
			boolean returnval = false;
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return true;
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					returnval = true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					returnval = false;
					finish();
				}
				
			} catch (Exception e) {

			}

			return returnval;
		}
	}

	@Override
	protected void onResume() {
		
		// Syncs the icon with the shared flag, which control may have changed while this screen
		// was hidden; the timer shows only when the timerText preference is 1.
		changeImageButton(playpause, control.isPresentationStarted);
		secondsTextView.setText(String.format("%02d", 0));
		minutesTextView.setText(String.format("%02d", 0));
		hoursTextView.setText(String.format("%02d", 0));
	
		if(Preferences.getSetting(this, R.id.timerText) == 1){
			timer.setVisibility(View.VISIBLE);
		} else {
			timer.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onStartTrackingTouch(SeekBar s) {
		Log.d(TAG, "Start: " + String.valueOf(s.getProgress()));

	}

	@Override
	public void onStopTrackingTouch(SeekBar s) {
		Log.d(TAG, "End: " + String.valueOf(s.getProgress()));

	}
}

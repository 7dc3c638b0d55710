/*
 * Drives a presentation remote screen: taps on the start, end, next and back areas, the volume
 * keys and a slide-number picker send text commands such as "start", "next" or "go_to:3" through
 * one shared Povezi connection. onCreate wires the views and then calls connect, which builds that
 * connection from the static device, ip and port values, so these must already be set. Flinging
 * left opens tekstovninacin, which reuses the same connection, so closeApproved is cleared first
 * to keep onPause from closing it. The accelerometer is registered in onResume, unregistered in
 * onPause, and feeds customFilteringTeq, which only logs a tilt direction.
 */
package si.selredex.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.selredex.R;

import si.selredex.util.GradientTextView;
import si.selredex.util.Povezi;
import si.selredex.util.Preferences;

public class control extends Activity implements SensorEventListener,
		View.OnClickListener {

	private static final String TAG = "Control";

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	//speach
	private int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	// connection
	protected static Povezi povezava = null;
	public static String notes = "";
	/**
	 * Static so connect() and other activities can read them; device is used when
	 * isBluetoothConnectivity is true, otherwise ip and port, and port must parse as an int.
	 */
	public static BluetoothDevice device = null;
	public static String ip = "";
	public static String port = "";
	/**
	 * Cleared just before tekstovninacin is opened so onPause keeps the connection; onResume sets
	 * it back to true.
	 */
	public boolean closeApproved = true;
	/**
	 * Shared with tekstovninacin, which reads and flips it for its play/pause button.
	 */
	protected static boolean isPresentationStarted = false;
	public static boolean isBluetoothConnectivity = true;

	// sensor
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	
	private GradientTextView hoursTextView;
	private GradientTextView minutesTextView;
	private GradientTextView secondsTextView;
	private LinearLayout timer;

	protected static Context ctx = null;
	protected static Context stopWatchCtx = null;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	private Button buttonRightWing;
	private Button buttonLeftWing;
	private Button buttonCounter;

	public static Context getCtx() {
		return ctx;
	}

	public static Povezi getPovezava() {
		return povezava;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isPresentationStarted = false;	

		// Stored statically because connect() and the end click handler reach this activity
		// through it.
		ctx = this;

		RelativeLayout start = (RelativeLayout) findViewById(R.id.relativeLayoutStart);
		RelativeLayout end = (RelativeLayout) findViewById(R.id.relativeLayoutEnd);
		RelativeLayout next = (RelativeLayout) findViewById(R.id.relativeLayoutForward);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.relativeLayoutBack);
		hoursTextView = (GradientTextView) findViewById(R.id.textViewTimeHour);
		minutesTextView = (GradientTextView) findViewById(R.id.textViewTimeMinutes);
		secondsTextView = (GradientTextView) findViewById(R.id.textViewTimeSeconds);
		timer = (LinearLayout) findViewById(R.id.counterText); 
				 
		
		buttonRightWing = (Button) findViewById(R.id.rightWing);	
		buttonLeftWing = (Button) findViewById(R.id.leftWing);
		buttonCounter = (Button) findViewById(R.id.counter);

		
		
	    //touch on start, end, next or back
		start.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Marks the presentation started only when a connection exists; the
				// R.anim.pomanjsaj animation plays either way.
				if (povezava != null) {
					povezava.posljiSporocillo("start");
					isPresentationStarted = true;
				}

				start.startAnimation(AnimationUtils.loadAnimation(start.getContext(), R.anim.pomanjsaj));
			}
		});

		end.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
			
				if (povezava != null) {
					povezava.posljiSporocillo("end");
				}

				// Unlike start, the stopped state and the notes reset apply even without a
				// connection.
				isPresentationStarted = false;
				end.startAnimation(AnimationUtils.loadAnimation(end.getContext(), R.anim.pomanjsaj));
				
				((TextView) ((Activity)ctx).findViewById(R.id.notes)).setText("Notes");
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (povezava != null) {			
					povezava.posljiSporocillo("next");
				}
				
				// Local slide counter wraps: with SLIDE_SHOW_LEGTH 5, index 4 becomes 5, meets the
				// limit, and is reset to 1 with the presentation marked stopped.
				Povezi.CURRENT_SLIDE_INDEX++;		
				next.startAnimation(AnimationUtils.loadAnimation(next.getContext(), R.anim.pomanjsaj));
				if( Povezi.CURRENT_SLIDE_INDEX >= Povezi.SLIDE_SHOW_LEGTH ){
					Log.d(TAG, "CURRENT_SLIDE_INDEX " +  String.valueOf(Povezi.CURRENT_SLIDE_INDEX));
					isPresentationStarted = false;
					Povezi.CURRENT_SLIDE_INDEX = 1;
				}
				
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (povezava != null) {
					povezava.posljiSporocillo("back");		
				}	

				// Decrements only while the result stays at least 1, so at index 1 the counter
				// stays put even though "back" is still sent.
				if(Povezi.CURRENT_SLIDE_INDEX - 1 >= 1){
					Povezi.CURRENT_SLIDE_INDEX--;		
					
				}
				
				back.startAnimation(AnimationUtils.loadAnimation(back.getContext(), R.anim.pomanjsaj));
			}
		});

		gestureDetector = new GestureDetector(
				new MyGestureDetector());
		// One touch listener shared by the container views, so a fling on any of them reaches
		// MyGestureDetector.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

	
		findViewById(R.id.parentControl).setOnTouchListener(gestureListener);
		findViewById(R.id.parentControl).setOnClickListener(this);
		
		findViewById(R.id.switchRelativeLayout).setOnTouchListener(gestureListener);
		findViewById(R.id.switchRelativeLayout).setOnClickListener(this);
		
		findViewById(R.id.linearNextBack).setOnTouchListener(gestureListener);
		findViewById(R.id.linearNextBack).setOnClickListener(this);
		
		findViewById(R.id.linearStartStop).setOnTouchListener(gestureListener);
		findViewById(R.id.linearStartStop).setOnClickListener(this);
		
		// Clicks on the notes area reach onClick, which starts speech recognition.
		findViewById(R.id.linearNotes).setOnTouchListener(gestureListener);
		findViewById(R.id.linearNotes).setOnClickListener(this);
		
		buttonCounter.setOnClickListener(this);
		buttonRightWing.setOnClickListener(this);
		buttonLeftWing.setOnClickListener(this);
		
		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Find the sensor you're looking for
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		gravity = new Double[3];
		gravity[0] = 0.0;
		gravity[1] = 0.0;
		gravity[2] = 0.0;
		// ctx must be set before this call, because connect passes it to Povezi.
		connect();
		
	}

	/**
	 * Replaces povezava with a new Povezi over Bluetooth (device) or the network (ip and port).
	 * Any exception, such as a null device or a non-numeric port, is only logged; in the Bluetooth
	 * branch povezava is assigned before connect(), so it stays non-null if connect() throws.
	 */
	protected static void connect() {
		Log.d(TAG, "connect");
		try {
			if(isBluetoothConnectivity){
				povezava = new Povezi(device, ctx);
				povezava.connect();			
				Log.d("ADDRESS", device.getAddress() + " " + device.getName());
			} else {
				povezava = new Povezi(ip, Integer.parseInt(port), ctx);
				povezava.poveziVOmrezje();
			}
		} catch (Exception e) {
			Log.d(TAG, "Error connect " + e.getMessage());
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both volume keys return true for their down and up events without calling super, so the
		// system does not change the volume on this screen; volume up sends "next" on release,
		// volume down sends "back" on press.
		boolean result = true;
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				if (povezava != null) {
					povezava.posljiSporocillo("next");

				}
			}
	
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				if (povezava != null) {
					povezava.posljiSporocillo("back");
				}
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/**
	 * A fling counts only if vertical drift is at most 250 px and horizontal travel exceeds 120 px
	 * at more than 200 px/s; e.g. dx = -150 with velocityX = 300 is a left swipe. Left opens
	 * tekstovninacin; right is consumed with no action. Any exception, such as a null e1, yields
	 * false.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.d(TAG, "onFling");
			boolean returnval = false;
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return returnval;
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if (povezava != null) {
						Log.d(TAG, "Povezava ni null");
					}
					// Set before startActivity so the onPause that follows keeps the connection
					// open for the text screen.
					closeApproved = false;
					
					Intent textIntent = new Intent(getApplicationContext(),
							tekstovninacin.class);
					startActivity(textIntent);
					returnval = true;

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if (povezava != null) {

						Log.d(TAG, "Povezava ni null");
					}

					returnval = true;

				}
				

			} catch (Exception e) {

			}

			return returnval;
		}
	}

	@Override
	public void onPause() {

		// With closeApproved true, leaving this screen closes and clears the connection and device
		// and finishes the activity.
		super.onPause();
		if (povezava != null) {
			if (closeApproved) {
				povezava.close();
				povezava = null;
				device = null;
				finish();
			}

		}
		 // Be sure to unregister the sensor when the activity pauses.
	    mSensorManager.unregisterListener(this);

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		// Re-arms closeApproved after a return from tekstovninacin; the timer digits reset to 00
		// and show only when the timerCheck preference is 1.
		closeApproved = true;
		secondsTextView.setText(String.format("%02d", 0));
		minutesTextView.setText(String.format("%02d", 0));
		hoursTextView.setText(String.format("%02d", 0));
		if(Preferences.getSetting(this, R.id.timerCheck) == 1){
			timer.setVisibility(View.VISIBLE);
		} else {
			timer.setVisibility(View.GONE);
		}
		
		if (povezava != null) {
			// Points the connection's context back at this activity after tekstovninacin set it to
			// itself.
			povezava.setCtx(this);
			
		}

		((TextView) findViewById(R.id.notes)).setText("Notes");


		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		
        //If Voice recognition is successful then it returns RESULT_OK
        if(requestCode == VOICE_RECOGNITION_REQUEST_CODE){
			if(resultCode == RESULT_OK) {
   
			    ArrayList<String> textMatchList = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				TextView notes = (TextView) findViewById(R.id.notes);
				String note = "";

				// Joins every match with a leading space: ["next slide", "next"] gives " next
				// slide next".
				for (String match : textMatchList) {
					note += " " + match;
				}
				notes.setText(note);
			 
			}
 
        }
 
        super.onActivityResult(requestCode, resultCode, data);
    }


	//SENSOR
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "Accurancy " + String.valueOf(accuracy));
		Log.d(TAG, "Sensor data ");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		float xVal = event.values[0];
		float yVal = event.values[1];
		float zVal = event.values[2];


		customFilteringTeq(xVal, yVal, zVal);

	}
	
	float tX = 0.0f;
	float tY = 0.0f;
	float tZ = 0.0f;
	
	private Double[] gravity;
	
	/**
	 * Logs a tilt direction only for a steady reading. A sample passes if each axis is under 1000
	 * in magnitude and the squared magnitude is strictly between 400 and 700. It is then compared
	 * with the reference tX, tY, tZ.
	 */
	private void customFilteringTeq(float xVal, float yVal, float zVal){
		// Values above 32767 are shifted down by 65536, read as signed 16-bit: 65530 becomes -6.
		if(xVal > 32767) xVal = xVal - 65536;
		// the y reading is taken from the z axis
		if(zVal > 32767) {
			yVal = zVal - 65536;
		} else {
			yVal = zVal;
		}
		
		
		if(Math.abs(xVal) < 1000 && Math.abs(yVal) < 1000 && Math.abs(zVal) < 1000){
			
			float G = (xVal * xVal + yVal * yVal + zVal * zVal);
			
			if(G > 400 && G < 700){
				float max = 0.0f;
				if(Math.abs(xVal) > max){
					max = Math.abs(xVal);
				}
				if(Math.abs(yVal) > max){
					max = Math.abs(yVal);
				}
				if(Math.abs(zVal) > max){
					max = Math.abs(zVal);
				}
				// An all-zero reference means none is set yet, so the first passing sample becomes
				// it. A later sample that moves more than 20 on any axis replaces it, and only
				// samples within 20 on every axis are logged.
				if(tX == 0 && tY == 0 && tZ == 0){
					tX = xVal;
					tY = yVal;
					tZ = zVal;
				} else if(Math.abs(xVal - tX) > 20 || Math.abs(yVal - tY) > 20 || Math.abs(zVal - tZ) > 20 ){
					tX = xVal;
					tY = yVal;
					tZ = zVal;
				} else {
									
					Log.d(TAG, "Gx " + String.valueOf(xVal));
					Log.d(TAG, "Gy " + String.valueOf(yVal));
					Log.d(TAG, "Gz " + String.valueOf(zVal));
					// max holds an absolute value, so a branch matches only when that axis is
					// positive: x = 22, y = z = 3 gives G = 502 and max = 22, logged as left.
					if(max ==  xVal){
						Log.d(TAG, "left ");
					
					} else if(max == yVal){
						Log.d(TAG, "right ");
					
					} else if(max == zVal){
						Log.d(TAG, "upward ");
					}
				}		
			}
		}
		
		

	}

	/**
	 * The counter button holds a slide number between 1 and SLIDE_SHOW_LEGTH; the wing buttons
	 * step it, and tapping it sends "go_to:" with that number. Its text must parse as an integer.
	 * Other clicked ids fall through the switch with no action.
	 */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		switch( v.getId() ) {
			case R.id.leftWing: {
				buttonLeftWing.startAnimation(AnimationUtils.loadAnimation(buttonLeftWing.getContext(), R.anim.pomanjsaj));
				int value = Integer.parseInt(buttonCounter.getText().toString());
				// Never steps below 1: at 1 the left wing leaves the text unchanged.
				if( value - 1 >= 1 ){
					buttonCounter.setText(String.valueOf(value-1));
				}
			} break;
			case R.id.counter: {
				if (povezava != null) {			
					povezava.posljiSporocillo("go_to:"+ buttonCounter.getText());
				}
			} break;
			case R.id.rightWing: {
				buttonRightWing.startAnimation(AnimationUtils.loadAnimation(buttonRightWing.getContext(), R.anim.pomanjsaj));
				int value = Integer.parseInt(buttonCounter.getText().toString());

				Log.d(TAG, String.valueOf(Povezi.SLIDE_SHOW_LEGTH));
				// Steps up only while within SLIDE_SHOW_LEGTH, e.g. 5 stays 5 when the show has 5
				// slides.
				if( value + 1 <= Povezi.SLIDE_SHOW_LEGTH ){
					buttonCounter.setText(String.valueOf(value+1));
				}
			} break;
			case R.id.linearNotes: {
				// The result arrives in onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
				startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), VOICE_RECOGNITION_REQUEST_CODE);
			} break;
		}	
	}
}

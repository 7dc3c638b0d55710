/*
 * Runs a three-page screen that a ViewFlipper switches between: a blank selector page, a Wi‑Fi
 * page of editable IP and port rows stored through IPDataHelpser, and a Bluetooth page of paired
 * and discovered devices whose chosen MAC is stored through BluetoothDataHelper. Tapping the Wi‑Fi
 * or Bluetooth label copies the chosen address or device into static fields of control and starts
 * that activity. Each Wi‑Fi row's views carry DB_ID and POS tags, which let any handler map the
 * view that fired back to its database record. Both helpers are opened in onCreate and onResume,
 * and closed and set to null in onPause. A full wake lock is held while the activity is in the
 * foreground.
 */
package si.selredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selredex.R;

import si.selredex.database.BluetoothDataHelper;
import si.selredex.database.IPDataHelpser;
import si.selredex.model.BluetoothDeviceDO;
import si.selredex.model.IPValue;
import si.selredex.util.Preferences;
import si.selredex.util.TextAnimation;

/**
 * Registers itself as the click, focus, text, touch and long-click listener for many views at
 * once, so every handler first branches on the id of the view that fired.
 */
public class Entry extends Activity implements View.OnClickListener ,View.OnFocusChangeListener, TextWatcher, View.OnTouchListener,View.OnLongClickListener  {

	/**
	 * Request code for the system enable-Bluetooth prompt; onActivityResult uses it to tell that
	 * prompt apart from REQUEST_PAIR_DEVICE.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	private static final String TAG = "Entry" ;
	/**
	 * Port saved by afterTextChanged when the row's port field is empty or does not parse as an
	 * integer.
	 */
	private static int DEFAULT_TCP_PORT=16135;
	private int REQUEST_PAIR_DEVICE=650;
	private ViewFlipper textSwitcht;
	private TextSwitcher littleSwitch;
	private ImageView button2,button1;
	/**
	 * Index of the row being edited. addWifiChild adds one per row, so starting at -1 makes the
	 * first row 0. Taps on a row, the plus button and removal of the selected row reset it.
	 */
	private int position = -1;
	private IPDataHelpser db = null;
	private BluetoothDataHelper dbBT=null;
	private LinearLayout linearLayoutWifiAddresses,linearLayoutWarning,linearParent;
	private ScrollView scrollView;
	private ListView listOfDevice;
	private ImageButton plus;
	private TextView textViewIp;
	private WifiManager wManager;
	/**
	 * These hold the views of the most recently inflated row; addWifiChild overwrites them for
	 * each new row.
	 */
	private EditText edit,editPort;
	/**
	 * Cached database id of the selected IP; onClick reloads it from the database before
	 * comparing.
	 */
	private int lastSelected;
	private RadioButton ok;
	private Context c = null;
	private BluetoothDevice selectedDevice=null ;
	private TextView wifiTextView,bluetoothTextView,textViewName,textViewWarning ;
	/**
	 * Result of the last enable-Bluetooth prompt. Its default of 0 equals RESULT_CANCELED, so
	 * findBluetoothDevices does not prompt until onActivityResult stores a different answer.
	 */
	private int resultCode;
	private List<String> ipAddresses  = new ArrayList<String>();
	/**
	 * The IP and port fields of one row that afterTextChanged reads and saves together, so both
	 * must always come from the same row.
	 */
	private EditText activeEditText= null,activePortEditText = null;
	private Drawable warningDraw=null;
	private String IPregex = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	/**
	 * afterTextChanged sets textChanged, and taps and focus events clear it, so onFocusChange can
	 * tell a focus change that follows typing from one that comes from a tap.
	 */
	private boolean validIPAddress=false,textChanged=false;
	/**
	 * The horizontal pairs slide 300 px in opposite directions for forward and backward flips; the
	 * vertical pair slides the small switcher by 100 px.
	 */
	private TranslateAnimation rightToLeftTransition,leftToRightTransition,ttIn,ttOut,topToCenterTransition,centerToBottomTransition ;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Set when a running scan is cancelled before a new one starts, so the discovery-finished
	 * broadcast caused by the cancel is ignored exactly once.
	 */
	private boolean cancelingDiscovery=false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.entry );
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		textViewIp = (TextView) findViewById(R.id.textViewIp);
		wifiTextView=(TextView) findViewById(R.id.TextView02);
		bluetoothTextView=(TextView) findViewById(R.id.TextView03);
		wManager=(WifiManager) this.getSystemService(WIFI_SERVICE);
		linearLayoutWifiAddresses=(LinearLayout) findViewById(R.id.linearLayoutWifiAddresses);
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		textSwitcht=(ViewFlipper) findViewById(R.id.textSwitcherDevice);
		littleSwitch=(TextSwitcher) findViewById(R.id.textSwitcher1);
		button2=(ImageView) findViewById(R.id.imageView3);
		button1=(ImageView) findViewById(R.id.imageView2); 
		c=this;
		textViewName=(TextView) findViewById(R.id.textViewName); 
		linearLayoutWarning=(LinearLayout) findViewById(R.id.linearLayoutWarning);
		textViewWarning = (TextView) findViewById(R.id.textViewWarning);
		listOfDevice=(ListView) findViewById(R.id.listViewDevice); 
		// Shows the address saved in Preferences first; addWifiChild later replaces this text if a
		// selected database row has an address.
		textViewIp.append(Preferences.getIP(this,Preferences.getSelectedIPPos(this))+Preferences.getPort(this,Preferences.getSelectedPortPos(this)));
		ipAddresses.add("no ip");
		button2.setOnClickListener(this);
		button1.setOnClickListener(this);
		wifiTextView.setOnClickListener(this);
		bluetoothTextView.setOnClickListener(this);
		// The forward flip brings the new page in from 300 px to the right and pushes the old one
		// out to the left.
		rightToLeftTransition = new TranslateAnimation(300.0f, 0.0f,0,0);
		rightToLeftTransition.setDuration(500);
		leftToRightTransition = new TranslateAnimation(0.0f, -300.0f,0,0);
		leftToRightTransition.setDuration(500);

		// The backward flip uses the mirror-image offsets; onClick swaps these pairs in before
		// each flip.
		ttOut = new TranslateAnimation(0.0f, 300.0f,0,0);
		ttOut.setDuration(500);	
		ttIn = new TranslateAnimation(-300.0f, 0.0f,0,0);
		ttIn.setDuration(500);

		// The small switcher's texts drop 100 px down, in over 400 ms.
		topToCenterTransition = new TranslateAnimation(0,0, 100,0);  
		centerToBottomTransition = new TranslateAnimation(0,0,0, 100); 
		topToCenterTransition.setDuration(400);  
		centerToBottomTransition.setDuration(400);
		littleSwitch.setInAnimation(topToCenterTransition);
		littleSwitch.setOutAnimation(centerToBottomTransition); 
		textSwitcht.setOutAnimation(leftToRightTransition);
		textSwitcht.setInAnimation(rightToLeftTransition); 

		/*
		 * Load database
		 */
		db = new IPDataHelpser( this );
		// Both helpers must exist before the two load calls below, which read from them.
		dbBT= new BluetoothDataHelper( this );
		loadStoredIPAddresses();
		loadStoredBtDevice();
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is not reference counted, so the acquire here plus the one in onResume are both
		// freed by the single release in onPause.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		wl.setReferenceCounted(false);
		wl.acquire();
	}
	/**
	 * Scans the rows in order and returns the index of the first one whose DB_ID tag equals dbID,
	 * or 0 when none matches, so callers then act on the first row. Every row must carry an
	 * Integer DB_ID tag, which addWifiChild sets.
	 */
	private int findViewByDBiD(int dbID){
		for(int i=0;i<linearLayoutWifiAddresses.getChildCount();i++){
			if(((Integer)linearLayoutWifiAddresses.getChildAt(i).getTag(R.id.DB_ID)).intValue()==dbID){
				return i;
			}
		}
		return 0;
	}
	/**
	 * Shows "Name: …" for the stored selected device only when that name is non-empty; any error
	 * is logged so that onCreate can finish.
	 */
	private void loadStoredBtDevice(){
		try{
			String devName = dbBT.getDeviceName(dbBT.getSelectedBtID());
			if(devName!=null)
				if(devName.length()>0)
					textViewName.setText("Name: " +  devName);
		}catch (Exception e) {
			Log.e(TAG, "loadStoredBtDevice" , e);
		}
	}
	/**
	 * Builds one row per stored IP and shows the plus button only on the last row. For example,
	 * with three records, rows 0 and 1 hide it and row 2 shows it. An empty table still gets one
	 * blank row so there is a field to type into. The loop assumes getIpCount matches the size of
	 * getAllIPs.
	 */
	private void loadStoredIPAddresses(){

		final int size = db.getIpCount();
		boolean last=false;
		IPValue value=new IPValue();
		lastSelected=db.getSelectedIPsID();
		List<IPValue> ips = db.getAllIPs();
		if(size==0){
			addWifiChild(0, true,value);
		}
		for(int i=0;i<size;i++){
			final 	IPValue item = ips.get(i);
			if(i==size-1)
				last=true;
			addWifiChild(i,last,item);
		}

	}

	/**
	 * Inflates a row, fills it from val, tags each interactive child with the database id and
	 * position, and wires all of them to this activity. It then makes the row the active IP/port
	 * pair and advances position.
	 */
	private void addWifiChild(int ip_pos,boolean last,IPValue val) { 
		View v=inflateAnyLayout(R.layout.listitemelement,null);
		edit = ((EditText)v.findViewById(R.id.editText1));
		editPort = ((EditText)v.findViewById(R.id.editText2));
		ok = ((RadioButton)v.findViewById(R.id.radioButtonIP));
		plus = ((ImageButton)v.findViewById(R.id.imageButtonPlus));
		linearParent = ((LinearLayout)v.findViewById(R.id.linearParent));

		if(!last)
			plus.setVisibility(View.GONE);
		// Only a selected record with a non-empty address updates the header and checks its radio
		// button.
		if(val.isSelected()&&(val.getIpAddress().length()>0)){
			textViewIp.setText("IP:PORT:  " + val.getIpAddress() + ":" + val.getPort());
			ok.setChecked(true);
		}
		edit.setText(val.getIpAddress());
		editPort.setText(String.valueOf(val.getPort()));
		// Tagging every child, not just the row, lets handlers that receive a child view find the
		// record without walking up the hierarchy.
		v.setTag(R.id.DB_ID,val.getId());
		v.setTag(R.id.POS,ip_pos);	
		edit.setTag(R.id.DB_ID,val.getId());
		edit.setTag(R.id.POS,ip_pos);
		editPort.setTag(R.id.DB_ID,val.getId());
		editPort.setTag(R.id.POS,ip_pos);
		ok.setTag(R.id.DB_ID,val.getId());
		ok.setTag(R.id.POS,ip_pos);
		plus.setTag(R.id.DB_ID,val.getId());
		plus.setTag(R.id.POS,ip_pos);
		linearParent.setTag(R.id.DB_ID,val.getId());
		linearParent.setTag(R.id.POS,ip_pos);
		// New rows always go at the end; assigneID relies on this when it gives a fresh insert its
		// id.
		linearLayoutWifiAddresses.addView(v);
		ok.setOnClickListener(this);
		plus.setOnClickListener(this);
		edit.setOnClickListener(this);
		editPort.setOnClickListener(this);
		linearParent.setOnLongClickListener(this);
		edit.setOnFocusChangeListener(this);
		edit.addTextChangedListener(this);
		editPort.setOnFocusChangeListener(this);
		editPort.addTextChangedListener(this);
		// Making the new row active means the first keystrokes in it are validated and saved
		// against it.
		activeEditText = edit;
		activePortEditText = editPort;
		position++;



	}
	/**
	 * Removes the row for dbID, moves the plus button to the new last row, reselects the first row
	 * if the removed one was selected, and then deletes the record. The view is removed before
	 * child 0 is read, so the selection falls on a row that remains. onLongClick only calls this
	 * when more than one row exists.
	 */
	private void removeWifiChild(int dbID){
		int i = findViewByDBiD(dbID);
		Log.d("Child Count",String.valueOf(linearLayoutWifiAddresses.getChildCount()));
		Log.d("I",String.valueOf(i));
		// For example, with three rows, removing index 2 makes row 1 the last row, so its plus
		// button is shown again.
		if(linearLayoutWifiAddresses.getChildCount()-1==i){
			/*
			 * There is last child remove
			 * show + on child i-1
			 */
			linearLayoutWifiAddresses.getChildAt(i-1).findViewById(R.id.imageButtonPlus).setVisibility(View.VISIBLE);
		}
		linearLayoutWifiAddresses.removeViewAt(i);
		if(db.getSelectedIPsID()==dbID){
			/*
			 * In case that removed ip is the selected one
			 * first select first IP and update selected IP in database
			 */
			position=0;
			// Both are reset because the first row becomes the new selection and editing position.
			lastSelected=0;
			((RadioButton)linearLayoutWifiAddresses.getChildAt(0).findViewById(R.id.radioButtonIP)).setChecked(true);
			db.updateSelectedIP(((Integer)((RadioButton)linearLayoutWifiAddresses.getChildAt(0).findViewById(R.id.radioButtonIP)).getTag(R.id.DB_ID)).intValue());
			textViewIp.setText(((EditText)linearLayoutWifiAddresses.getChildAt(0).findViewById(R.id.editText1)).getText().toString()
					+":"+((EditText)linearLayoutWifiAddresses.getChildAt(0).findViewById(R.id.editText2)).getText().toString());
		}
		/*
		 * Delete IP from database
		 */
		db.deleteIP(dbID);
	}  
	/**
	 * Inflates the layout without attaching it; the caller adds the result to its container.
	 */
	protected View inflateAnyLayout( int layoutID, ViewGroup viewGroupLayout ) {
		LayoutInflater inflater;
		inflater = ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = inflater.inflate( layoutID, null);
		return view;
	}
	/**
	 * Reopens the databases closed in onPause, takes the wake lock again and shows a warning
	 * banner. The Wi‑Fi check runs after the network check, so "WiFi not enabled" wins when both
	 * apply. Errors are logged without a stack trace.
	 */
	@Override	protected void onResume(){  
		Log.d("Entry","onResume");
		try{
			checkDatabase();
			if(wl!=null)
				wl.acquire();
			if(!isNetworkAvailable()){
				linearLayoutWarning.setVisibility(View.VISIBLE);
				textViewWarning.setText("No data connection");
			}
			if(wManager!=null)if(!wManager.isWifiEnabled()){
				linearLayoutWarning.setVisibility(View.VISIBLE);
				textViewWarning.setText("WiFi not enabled");
			}
		}catch (Exception e) {
			Log.e(TAG, "OnResume error ");
		}
		super.onResume();
	}
	/**
	 * Returns true as soon as any network the system reports is CONNECTED; a missing manager or a
	 * null list gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Creates a new helper whenever the field is null, as it is after onPause, or when the helper
	 * reports its database is closed.
	 */
	private void checkDatabase(){
		/*
		 * Open database
		 */
		if(db==null||!db.isDatabaseOpen())
			db = new IPDataHelpser( this );
		if(dbBT==null||!dbBT.isDatabaseOpen())
			dbBT=new BluetoothDataHelper(this);		
	}
	/**
	 * Between this call and the next onResume, db and dbBT are null, and checkDatabase is what
	 * restores them.
	 */
	protected void onPause(){
		Log.d("Entry","onPause");
		/*
		 * close database
		 */
		db.closeDatabase();
		dbBT.closeDatabase();
		db=null;
		dbBT=null;
		if(wl!=null)
			wl.release();
		super.onPause();
	}
	/**
	 * Override the back button to close the application
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Only the first key-down of Back finishes; auto-repeats and other keys go to the default
		// handling.
		boolean success = true;

		if ( ( keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 )
		{
			finish();
			// Killing the process's own pid ends the whole application right after finish, instead
			// of leaving it cached.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else 
		{
			success = super.onKeyDown( keyCode, event );
		}

		return success;
	}
	/**
	 * Asks the user to turn Bluetooth on when an adapter exists and is off; the answer arrives in
	 * onActivityResult under REQUEST_ENABLE_BT.
	 */
	private void checkIfBluetoothEnabled(){
		BluetoothAdapter localRadio = BluetoothAdapter.getDefaultAdapter();
		if(localRadio!=null)if (!localRadio.isEnabled()) {
			Intent enableBluetoothDevice = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBluetoothDevice, REQUEST_ENABLE_BT);
		}
	}
	/**
	 * Returns null with no adapter, an empty list while the radio is off (prompting only if the
	 * last prompt was not cancelled), and otherwise every bonded device wrapped with an empty
	 * second argument. As a side effect, it sets selectedDevice to the bonded device whose address
	 * equals the stored MAC, and leaves it unchanged when none matches.
	 */
	private ArrayList<BluetoothDeviceDO> findBluetoothDevices() { 
		/**
		 * Get list of devices, save devices to local list
		 */
		BluetoothAdapter localRadio = BluetoothAdapter.getDefaultAdapter();
		ArrayList<BluetoothDeviceDO> devices=new ArrayList<BluetoothDeviceDO>();
		if (localRadio == null) {
			devices=null;
		}else 	if (!localRadio.isEnabled()&&resultCode!=RESULT_CANCELED) {
			Intent enableBluetoothDevice = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBluetoothDevice, REQUEST_ENABLE_BT);
		}else if(localRadio.isEnabled()){

			// May run before onResume has restored dbBT, so the helper is reopened before use.
			checkDatabase();
			String mac = dbBT.getMAC(dbBT.getSelectedBtID());
			Set<BluetoothDevice> pairedDevices = localRadio.getBondedDevices();
			Log.d("PairedDevices",String.valueOf(pairedDevices.size()));
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice pairedDevice : pairedDevices) {
					if(mac!=null&&mac.length()>0)
						if(pairedDevice.getAddress()!=null&&pairedDevice.getAddress().length()>0)
							if(pairedDevice.getAddress().equals(mac))
								selectedDevice=pairedDevice;
					devices.add(new BluetoothDeviceDO(pairedDevice,""));
				}

			}
		}
		return devices;
	}
	/**
	 * Switches to the device list and fills it from findBluetoothDevices, then highlights the
	 * stored MAC. A null or empty result shows a warning instead. Errors are logged rather than
	 * thrown.
	 */
	public void displayBluetoothDevices() {
		Log.d(TAG,"displayBluetoothDevices");
		ArrayList<BluetoothDeviceDO> knownDevices = findBluetoothDevices();
		try{  
			if (knownDevices == null || knownDevices.size() == 0) {
				// RESULT_CANCELED means enabling was cancelled or has not been answered yet.
				if(resultCode==RESULT_CANCELED){
					textViewWarning.setText("Bluetooth disabled!");
				}
				else
				{
					textViewWarning.setText("No paired devices");
					changeVisibility(true,false);
					// The adapter set here, even with no entries, is what the discovery receiver
					// later casts and adds found devices to.
					listOfDevice.setAdapter(new CustomListView(c, knownDevices,Preferences.getSelectedIPPos(this)));
				}
				linearLayoutWarning.setVisibility(View.VISIBLE);
				changeVisibility(true,false);

			} else {
				List<String> DeviceNames = new ArrayList<String>();
				String selectedMac = null;
				for (BluetoothDeviceDO btd : knownDevices){
					DeviceNames.add(btd.getDevice().getName());
				}
				changeVisibility(true,false);
				selectedMac=dbBT.getMAC(dbBT.getSelectedBtID());
				listOfDevice.setEnabled(true);
				listOfDevice.setAdapter(new CustomListView(c, knownDevices, Preferences.getSelectedIPPos(this)));	
				if(selectedMac!=null)if(selectedMac.length()>0)
					((CustomListView)listOfDevice.getAdapter()).setSelectedDevice(selectedMac);
			}
		}catch (Exception e) {
			Log.e(TAG, "displayBluetoothDevices"	, e);
		}
	}

	/**
	 * hideALL hides the Wi‑Fi rows, their scroll view and the device list. Otherwise, true shows
	 * only the device list and false shows only the Wi‑Fi rows.
	 */
	public void changeVisibility(boolean visibility,boolean hideALL){
		if(hideALL){
			linearLayoutWifiAddresses.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			listOfDevice.setVisibility(View.GONE);
		}else{
			linearLayoutWifiAddresses.setVisibility(visibility?View.GONE:View.VISIBLE);
			scrollView.setVisibility(visibility?View.GONE:View.VISIBLE);
			listOfDevice.setVisibility(visibility?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * Restarts a scan. Any running scan is cancelled and flagged, mReceiver is registered for
	 * found and finished broadcasts, and an animated banner replaces imageView1 until mReceiver
	 * sees the finish.
	 */
	private void discoverBluetoothDevices(){
		Log.d("Entry","discoverBluetoothDevices");
		BluetoothAdapter localRadio = BluetoothAdapter.getDefaultAdapter();

		if(localRadio.isDiscovering()){
			localRadio.cancelDiscovery();
			cancelingDiscovery=true;
		}
		// Register the BroadcastReceiver  
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
		linearLayoutWarning.setVisibility(View.VISIBLE);
		textViewWarning.startAnimation(new TextAnimation(textViewWarning));
		findViewById(R.id.imageView1).setVisibility(View.GONE);
		localRadio.startDiscovery(); 
	}
	public void displayWifiAddresses(){ 
		changeVisibility(false,false);
	}
	/**
	 * Every click hides the warning banner first, so a warning stays visible only if the branch
	 * below sets it again.
	 */
	public void onClick(View v) {
		linearLayoutWarning.setVisibility(View.GONE);
		Log.d("Click","Click");
		Intent controlIntent;
		switch(v.getId()){
		case R.id.devicename:
			Log.d(TAG, "Click - SCAN");
			discoverBluetoothDevices(); 
			break;
		case R.id.imageViewPair:
			pairDevice();
			break;
		case R.id.TextView02:
			// The selected record's address and port are passed to control through its static
			// fields before it starts; an empty address shows a warning instead.
			control.ip=db.getIP(db.getSelectedIPsID());
			control.port=db.getPort(db.getSelectedIPsID());
			Log.d(TAG, "IP: "+control.ip);

			if(control.ip.length()<1){
				linearLayoutWarning.setVisibility(View.VISIBLE);
				textViewWarning.setText("No ip address saved");
			}else{
				control.isBluetoothConnectivity=false;
				controlIntent = new Intent(this, control.class);
				startActivity(controlIntent);
			}	
			break;
		case R.id.TextView03:
			checkIfBluetoothEnabled();
			// When no device has been matched yet, the bonded devices are scanned for the stored
			// MAC; control starts only if a match was found.
			if(selectedDevice==null)
				findBluetoothDevices();//fill listview with paired devices, find selected device
			if(selectedDevice!=null){
				control.device=selectedDevice;
				control.isBluetoothConnectivity=true;
				controlIntent = new Intent(this, control.class);
				startActivity(controlIntent);
			}
			break;
		case R.id.imageView2:
			// The animation pair must be set before showPrevious or showNext, because the flipper
			// applies whatever pair is current.
			textSwitcht.setOutAnimation(ttOut);
			textSwitcht.setInAnimation(ttIn); 
			textSwitcht.showPrevious();
			showViewsChilds(); 
			button1.startAnimation(AnimationUtils.loadAnimation(button1.getContext(), R.anim.pomanjsaj));
			break;
		case R.id.imageView3:
			textSwitcht.setOutAnimation(leftToRightTransition);
			textSwitcht.setInAnimation(rightToLeftTransition);
			textSwitcht.showNext();
			showViewsChilds();	
			button2.startAnimation(AnimationUtils.loadAnimation(button1.getContext(), R.anim.pomanjsaj)); 
			break;
		case R.id.radioButtonBluetooth:
			// The view's plain tag holds the device's list position, which is used to save it,
			// highlight it and remember it as the selected device.
			saveBluetoothDevice((Integer)v.getTag());
			updateListView((Integer)v.getTag());
			setBluetoothDeviceName(((CustomListView)listOfDevice.getAdapter()).getItem((Integer)v.getTag()));
			break;
		case R.id.imageButtonPlus:
			/*
			 * ADD a new child which is visible only if
			 * previuos child is proper filled with correct IP address
			 */
			int pi = findViewByDBiD(((Integer)v.getTag(R.id.DB_ID)));
			position=db.getIpCount();
			Log.d(TAG,((EditText)linearLayoutWifiAddresses.getChildAt(pi).findViewById(R.id.editText1)).getText().toString());
			if(!((EditText)linearLayoutWifiAddresses.getChildAt(pi).findViewById(R.id.editText1)).getText().toString().matches(IPregex)){
				/* 
				 * Problem discard entered IP address
				 */
				((EditText)linearLayoutWifiAddresses.getChildAt(pi).findViewById(R.id.editText1)).setText("");
				((EditText)linearLayoutWifiAddresses.getChildAt(pi).findViewById(R.id.editText1)).setCompoundDrawables(null, null, null, null);
			}else{
				v.setVisibility(View.GONE);
				v.setOnClickListener(null);
				addWifiChild(position,true,new IPValue());
			}
			break;
		case R.id.editText1:
			// A tap makes this row's IP and port the active pair, found through the shared parent,
			// and clears textChanged so the next focus change is treated as a tap.
			position= (Integer)v.getTag(R.id.POS);
			Log.d("EDIT_TEXT_TAG", String.valueOf(v.getTag(R.id.POS)));
			textChanged = false;
			activeEditText = (EditText)v;
			LinearLayout linParent = (LinearLayout)v.getParent();
			Log.d(TAG,"PARENT "+String.valueOf(linParent.getChildCount()));
			activePortEditText = (EditText) linParent.findViewById(R.id.editText2);
			break;
		case R.id.editText2:
			position= (Integer)v.getTag(R.id.POS);
			Log.d("EDIT_TEXT_TAG", String.valueOf(v.getTag(R.id.POS)));
			textChanged = false;
			activePortEditText = (EditText)v;
			LinearLayout linParen = (LinearLayout)v.getParent();
			Log.d(TAG,"PARENT "+String.valueOf(linParen.getChildCount()));
			activeEditText = (EditText) linParen.findViewById(R.id.editText1);
			break; 
		case R.id.radioButtonIP:
			// The header always shows the tapped record. The stored selection and radio buttons
			// change only when the tapped id differs from the stored one.
			String ip   = db.getIP(((Integer)v.getTag(R.id.DB_ID)));
			String port = db.getPort(((Integer)v.getTag(R.id.DB_ID)));
			textViewIp.setText("IP:PORT: " + ip + ":" + port);
			
			lastSelected = db.getSelectedIPsID(); 
			if(lastSelected!=((Integer)v.getTag(R.id.DB_ID)).intValue()){//CURRENT SELECTED IS NOT NEW SELCTED
				Log.d("RADIO BUTTON last", String.valueOf(lastSelected));
				Log.d("RADIO BUTTON now", String.valueOf((Integer)v.getTag(R.id.DB_ID)));

				deselectRadioButton(db.getSelectedIPsID());
				((RadioButton)v).setChecked(true);
				db.updateSelectedIP(((Integer)v.getTag(R.id.DB_ID)).intValue());
			} 
			break;
		default:
			break;
		}
	}
	/**
	 * Updates the screen for the flipper page now shown, using that page's view id. TextView01
	 * hides everything, TextView02 shows the Wi‑Fi rows with any connectivity warning, and
	 * TextView03 shows the device name and list. The small switcher shows child 0 for Wi‑Fi and
	 * child 1 for Bluetooth.
	 */
	private void showViewsChilds(){
		switch(textSwitcht.getChildAt(textSwitcht.getDisplayedChild()).getId()){
		case R.id.TextView01:
			/*
			 * HIDE all when active view flipper is select device eye
			 */
			linearLayoutWarning.setVisibility(View.GONE);
			textViewIp.setVisibility(View.GONE);
			textViewName.setVisibility(View.GONE);
			changeVisibility(false, true);
			break;
		case R.id.TextView02:
			if(!isNetworkAvailable()){ 
				linearLayoutWarning.setVisibility(View.VISIBLE);
				textViewWarning.setText("No data connection");
			} 
			if(!textViewIp.isShown())
				textViewIp.setVisibility(View.VISIBLE);
			littleSwitch.setDisplayedChild(0);

			if(!isNetworkAvailable())
				textViewWarning.setText("No data connection");

			if(wManager!=null)if(!wManager.isWifiEnabled()){
				linearLayoutWarning.setVisibility(View.VISIBLE);
				textViewWarning.setText("WiFi not enabled");
			}
			displayWifiAddresses();
			break;
		case R.id.TextView03:
			if(!textViewName.isShown())
				textViewName.setVisibility(View.VISIBLE);
			littleSwitch.setDisplayedChild(1);
			displayBluetoothDevices();
			break;
		}
	}
	/**
	 * The label changes only when the device has a non-empty address, but selectedDevice is taken
	 * from dev in every case.
	 */
	private void setBluetoothDeviceName(BluetoothDeviceDO dev){
		if(dev!=null)if(dev.getDevice()!=null)if(dev.getDevice().getAddress().length()>0)
			textViewName.setText("Name: " + dev.getDevice().getName());
		selectedDevice=dev.getDevice();
	}
	/**
	 * Highlights the device at pos in the adapter by its MAC, skipping entries without an address.
	 */
	private void updateListView(Integer pos){
		BluetoothDeviceDO device = ((CustomListView)listOfDevice.getAdapter()).getItem(pos);
		if(device!=null)if(device.getDevice()!=null)if(device.getDevice().getAddress().length()>0)
			((CustomListView)listOfDevice.getAdapter()).setSelectedDevice(device.getDevice().getAddress());
	}
	/**
	 * Stores the device at pos with flag 1 and marks the returned row selected only when the
	 * insert returns a positive id; failures are logged.
	 */
	private void saveBluetoothDevice(Integer pos){
		BluetoothDeviceDO device = null;
		try{
			device = ((CustomListView)listOfDevice.getAdapter()).getItem(pos);
			if(device!=null)if(device.getDevice()!=null)if(device.getDevice().getAddress().length()>0){
				final long iD = dbBT.insertMAC(device.getDevice().getName(), device.getDevice().getAddress(), 1);
				if(iD>0)
					dbBT.updateSelectedMAC((int) iD);
			}
		}catch (Exception e) {
			Log.e(TAG, "saveBluetoothDevice", e);
		}
	}
	/**
	 * Opens the system Bluetooth settings; on return, onActivityResult reloads the bonded list.
	 */
	private void pairDevice() {
		Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivityForResult(intent, REQUEST_PAIR_DEVICE);
	}

	/**
	 * With a single row there is nothing to uncheck, because that row's radio is the one being
	 * checked.
	 */
	private void deselectRadioButton(int dbID){ 
		if(linearLayoutWifiAddresses.getChildCount()!=1)
			((RadioButton)linearLayoutWifiAddresses.getChildAt(findViewByDBiD(dbID)).findViewById(R.id.radioButtonIP)).setChecked(false);
	}
	/**
	 * Acts only when an active pair exists and nothing was typed since the last reset. Losing
	 * focus removes the warning icon. Gaining focus rebinds the active pair to the focused field
	 * and its sibling in the same parent. After typing, the flag is simply cleared.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if(activeEditText!=null&&activePortEditText!=null){
			if(!textChanged){//text not changed, event because of on Touch
				if(!hasFocus){
					/*
					 * check if ip is valid ip address
					 * 
					 */
					if(validIPAddress)
						Log.d("VALId IP", "LOST FOCUS SAVING IP");
					Log.d("VALID", String.valueOf((Integer)activeEditText.getTag(R.id.POS)));
					Log.d("VALID", String.valueOf((Integer)activePortEditText.getTag(R.id.POS)));
					activeEditText.setCompoundDrawables(null,null,null,null); 
					return;
				}else{
					if(v.getId()==R.id.editText1){
						activeEditText = (EditText)v;
						Log.d("ACTIVE", String.valueOf((Integer)activeEditText.getTag(R.id.POS)));
						activeEditText.addTextChangedListener(this);
						LinearLayout linParent = (LinearLayout)v.getParent();
						Log.d(TAG,"PARENT "+String.valueOf(linParent.getChildCount()));
						activePortEditText = (EditText) linParent.findViewById(R.id.editText2);
					}else{
						activePortEditText = (EditText)v;
						LinearLayout linParen = (LinearLayout)v.getParent();
						Log.d(TAG,"PARENT "+String.valueOf(linParen.getChildCount()));
						activeEditText = (EditText) linParen.findViewById(R.id.editText1);
						Log.d("ACTIVE", String.valueOf((Integer)activePortEditText.getTag(R.id.POS)));
						activePortEditText.addTextChangedListener(this);
					}
				}
			}
			textChanged = false;	
		}
	}
	public void afterTextChanged(Editable ed) { 
		textChanged=true;
		Pattern p = Pattern.compile(IPregex);
		Matcher m = p.matcher(activePortEditText.hasFocus()?activeEditText.getText().toString():ed.toString());
		if(m.matches()&&(activePortEditText.hasFocus()||activeEditText.hasFocus())){
				if(activeEditText!=null&&activePortEditText!=null){
					int port=DEFAULT_TCP_PORT;
					Log.d("VALId IP", "AUTOMATIC SAVE");
					activeEditText.setCompoundDrawables(null,null,null,null);
					if(activePortEditText.getText().length()>0)
						try{
							port = Integer.parseInt(activePortEditText.getText().toString());
						}catch (Exception e) {
							Log.e(TAG, "Error parsing port!!!");
							port=DEFAULT_TCP_PORT;
						}
					// The header follows edits only to the row that is currently selected.
					if(db.getSelectedIPsID()==((Integer)activeEditText.getTag(R.id.DB_ID)).intValue())
						textViewIp.setText("IP:PORT " + activeEditText.getText().toString() +":"+activePortEditText.getText().toString());
					// A DB_ID of -1 on either field sends the row down the insert path; otherwise
					// the existing record is updated in place.
					if(((Integer)activeEditText.getTag(R.id.DB_ID)).intValue()!=-1&&((Integer)activePortEditText.getTag(R.id.DB_ID)).intValue()!=-1)
						db.updateIPAddress((Integer)activeEditText.getTag(R.id.DB_ID), activeEditText.getText().toString(), port);
					else{
						// New records are inserted unselected (flag 0), and assigneID then writes
						// the new id onto the row.
						int id = (int) db.insertIP(activeEditText.getText().toString(), port, 0);
						assigneID(id);
					}	
				} 
			}
			else if(activeEditText!=null){
				Log.d("DISPLAY WARNING", "WARNING");
				activeEditText.setCompoundDrawables(null,null,null,null);
				warningDraw=getResources().getDrawable(R.drawable.warning);
				warningDraw.setBounds(0, 0,20, 20);
				activeEditText.setCompoundDrawables(null,null,warningDraw,null); 
			} 
	}
	/**
	 * Writes the new id into the DB_ID tag of each tagged child of the last row, which is where
	 * addWifiChild puts unsaved rows. POS tags are left unchanged.
	 */
	private void assigneID(int id){
		Log.d("assigneID",String.valueOf(id));
		linearLayoutWifiAddresses.getChildAt(linearLayoutWifiAddresses.getChildCount()-1).findViewById(R.id.editText1).setTag(R.id.DB_ID,id);
		linearLayoutWifiAddresses.getChildAt(linearLayoutWifiAddresses.getChildCount()-1).findViewById(R.id.editText2).setTag(R.id.DB_ID,id);
		linearLayoutWifiAddresses.getChildAt(linearLayoutWifiAddresses.getChildCount()-1).findViewById(R.id.radioButtonIP).setTag(R.id.DB_ID,id);
		linearLayoutWifiAddresses.getChildAt(linearLayoutWifiAddresses.getChildCount()-1).findViewById(R.id.imageButtonPlus).setTag(R.id.DB_ID,id);
		linearLayoutWifiAddresses.getChildAt(linearLayoutWifiAddresses.getChildCount()-1).findViewById(R.id.linearParent).setTag(R.id.DB_ID,id);
	}
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}  

	public boolean onTouch(View v, MotionEvent event) {
		Log.d("Touch","TOUCH");
		switch(v.getId()){
		case R.id.editText1:
			Log.d("EDIT_TEXT","TOUCH");
			textChanged = false;
			if(v.getId()==R.id.editText1){
				activeEditText = (EditText)v;
				edit.setOnFocusChangeListener(this);
				edit.addTextChangedListener(this);
				edit.requestFocus();
			}else{
				activePortEditText = (EditText)v;
				editPort.setOnFocusChangeListener(this);
				editPort.addTextChangedListener(this);
				editPort.requestFocus();
			}
			break;
		}
		// Returning false lets the touched view go on to handle the event normally.
		return false;  
	}
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.linearParent:
			// The only row is never deleted; its IP text is cleared instead.
			if(linearLayoutWifiAddresses.getChildCount()==1){
				(	(EditText)linearLayoutWifiAddresses.getChildAt(0).findViewById(R.id.editText1)).setText("");
			}else{
				// The id is captured before the dialog opens, so the confirm action removes the
				// row that was long-pressed.
				final Integer dbPos = (Integer)v.getTag(R.id.DB_ID);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle("Delete IP address");  
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						removeWifiChild(dbPos);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		}
		return false;
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		/*
		 * handle enable bluetooth result codes
		 */
		Log.d(TAG,"onActivityResult");
		// When this runs, onResume has not yet run, so database fields may still be null from
		// onPause; the pairing branch reopens dbBT, and the enable branch reaches checkDatabase
		// through findBluetoothDevices.
		linearLayoutWarning.setVisibility(View.GONE);
		if (requestCode == REQUEST_ENABLE_BT) {
			Log.d(TAG,String.valueOf(resultCode));
			changeVisibility(true,false);
			// Storing the answer lets displayBluetoothDevices and findBluetoothDevices tell a
			// cancelled prompt from an accepted one.
			this.resultCode=resultCode;
			displayBluetoothDevices();
		}else if(requestCode== REQUEST_PAIR_DEVICE){
			if(dbBT==null||!dbBT.isDatabaseOpen()){
				dbBT=new BluetoothDataHelper(this);
			}
			Log.d(TAG,"REQUEST_PAIR_DEVICE result");
			displayBluetoothDevices();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
     * BroadCast receiver for bluetooth discovery actions.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	Log.d(TAG,"onReceive");
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // When discovery finds a device
            	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		// Add the device to the list adapter shown in the ListView
        		Log.d("Device found",String.valueOf(device.getName()));
        		if(device.getBondState()!=BluetoothDevice.BOND_BONDED)//not paired
        			((CustomListView)listOfDevice.getAdapter()).addDeviceToList(new BluetoothDeviceDO(device,""));
        		    
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
            	if(cancelingDiscovery)
            		cancelingDiscovery=false;
            	else{
            		Log.d(TAG,"ACTION_DISCOVERY_FINISHED");
                	
    				TextAnimation.STOP_ANIMATION=true;
    				linearLayoutWarning.setVisibility(View.GONE);
    				findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
    				textViewWarning.setText("No paired devices."); 
            		context.unregisterReceiver(mReceiver);
            	}
            
            	}
        }
    };
}

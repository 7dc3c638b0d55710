/*
 * Adapter that shows known Bluetooth devices in a list with a final scan row. The constructor
 * appends that row, and getView draws whatever sits at the last position as the scan button. Every
 * row, radio button and pair icon reports clicks to the Entry that created the adapter. Other
 * methods change the list, the highlighted position or the checked MAC, and each triggers a
 * redraw.
 */
package si.selredex.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.selredex.R;

import si.selredex.model.BluetoothDeviceDO;


public class CustomListView extends BaseAdapter {

	private static final String TAG = "CustomListView";

	/**
	 * Holds the caller's own list object, so the scan row added in the constructor also shows up
	 * in the caller's list.
	 */
	private ArrayList<BluetoothDeviceDO> naprave = new ArrayList<BluetoothDeviceDO>();
	private LayoutInflater inflater = null;


	/**
	 * Position of the highlighted row; -1 highlights none.
	 */
	private int izbranaNaprava = -1;
	private Entry entry = null;

	/**
	 * MAC whose radio button is drawn checked; null or empty checks none.
	 */
	private String selectedMac;

	public CustomListView(Context context, ArrayList<BluetoothDeviceDO> devices, int selected) {
		inflater = LayoutInflater.from(context);

		this.naprave = devices;
		// the last row is always the scan entry
		this.naprave.add(new BluetoothDeviceDO(null, "SCAN"));

		// The context must be an Entry or this cast throws; it is also the click listener for
		// every row.
		this.entry = (Entry) context;
	}

	/**
	 * Skips devices already listed and then does not redraw. A new device goes in at size-2: [A,
	 * B, SCAN] becomes [A, new, B, SCAN], and [A, SCAN] becomes [new, A, SCAN].
	 */
	public void addDeviceToList(BluetoothDeviceDO dev) {

		if (naprave == null)
			naprave = new ArrayList<BluetoothDeviceDO>();

		if (!isDeviceDisplayed(dev)) {
			if (naprave.size() >= 2) {
				naprave.add(naprave.size() - 2, dev);
			} else {
				naprave.add(0, dev);
			}

		} else
			return;

		notifyDataSetChanged();

	}

	/**
	 * Matches by MAC address, so the given device must have a non-null BluetoothDevice. Entries
	 * without a device, such as the scan row, never match.
	 */
	private boolean isDeviceDisplayed(BluetoothDeviceDO device) {
		boolean displayed = false;

		for (BluetoothDeviceDO exist : naprave) {

			Log.d(TAG, String.valueOf(exist.hashCode()));
			Log.d(TAG, String.valueOf(device.hashCode()));

			if (exist != null && exist.getDevice() != null) {
				if (exist.getDevice().getAddress()
						.equals(device.getDevice().getAddress())) {
					displayed = true;
					break;
				}

			}
		}

		return displayed;
	}

	@Override
	public int getCount() {
		return naprave.size();
	}

	@Override
	public BluetoothDeviceDO getItem(int index) {
		return naprave.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setViewSelected(int index) {
		this.izbranaNaprava = index;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		LinearLayout linDeviceData = null;
		LinearLayout linDeviceDataSelect = null;
		ImageView pair = null;
		RadioButton device;
		TextView name;
		TextView id;

		if (view == null) {
			view = inflater.inflate(R.layout.listitem, null);
		}

		name = (TextView) view.findViewById(R.id.devicename);
		id = (TextView) view.findViewById(R.id.deviceid);
		linDeviceData = (LinearLayout) view.findViewById(R.id.linearLayout1);
		linDeviceDataSelect = (LinearLayout) view
				.findViewById(R.id.linearLayout2);

		pair = (ImageView) view.findViewById(R.id.imageViewPair);

		device = (RadioButton) view.findViewById(R.id.radioButtonBluetooth);

		// The position tag lets Entry find out which row or radio button was clicked; the pair
		// icon gets no tag.
		view.setTag(pos);
		view.setOnClickListener(entry);

		device.setTag(pos);
		device.setOnClickListener(entry);


		pair.setClickable(true);
		pair.setOnClickListener(entry);



		// Because recycled views keep their old state, each branch below resets every visibility,
		// layout and listener it changes.
		if (pos != 0)
			view.findViewById(R.id.imageView1).setVisibility(View.GONE);
		else
			view.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

		// The row is picked by position, not content, so any list passed to setNewData draws its
		// last element here.
		if (pos == getCount() - 1) {
			Log.d("SCAN", "ADDED");

			name.setText("SCAN >>");
			name.setOnClickListener(entry);
			view.setBackgroundColor(Color.TRANSPARENT);

			id.setVisibility(View.GONE);
			device.setVisibility(View.GONE);
			pair.setVisibility(View.GONE);
			linDeviceDataSelect.setVisibility(View.GONE);

			android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 17f);

			linDeviceData.setLayoutParams(lparams);
			linDeviceData.setOrientation(LinearLayout.HORIZONTAL);
			linDeviceData.setGravity(Gravity.CENTER);



		} else {

			// The highlighted row gets a translucent green background.
			if (izbranaNaprava == pos)
				view.setBackgroundColor(Color.argb(157, 15, 153, 25));
			else
				view.setBackgroundColor(Color.TRANSPARENT);

			linDeviceDataSelect.setVisibility(View.VISIBLE);

			android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			linDeviceData.setLayoutParams(lparams);
			linDeviceData.setOrientation(LinearLayout.VERTICAL);
			linDeviceData.setGravity(Gravity.CENTER_VERTICAL);

			Log.d("POSITION", String.valueOf(pos));

			BluetoothDeviceDO d = getItem(pos);

			if (d != null && d.getDevice() != null)

			{
				// Bonded devices get a radio button to select them; unbonded ones get the pair
				// icon instead.
				if (d.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
					device.setVisibility(View.VISIBLE);
					pair.setVisibility(View.GONE);
				} else {
					device.setVisibility(View.GONE);
					pair.setVisibility(View.VISIBLE);

				}
				id.setVisibility(View.VISIBLE);

				if (selectedMac != null && selectedMac.length() > 0) {

					if (d.getDevice().getAddress().equals(selectedMac))
						device.setChecked(true);
					else
						device.setChecked(false);
				} else
					device.setChecked(false);


				Log.d("DEVICE", d.getDevice().getAddress());
				name.setText("\tName: " + d.getDevice().getName());
				id.setText("    MAC: " + d.getDevice().getAddress());
			}

			// Clears the scan click handler that a recycled scan row may still carry.
			name.setOnClickListener(null);

		}
		return view;
	}

	/**
	 * Swaps in the list without appending a scan row.
	 */
	public void setNewData(ArrayList<BluetoothDeviceDO> discoveredDevices) {

		this.naprave = discoveredDevices;

		notifyDataSetChanged();
	}
	public void setSelectedDevice(String mac) {
		selectedMac = mac;

		notifyDataSetChanged();
	}

}

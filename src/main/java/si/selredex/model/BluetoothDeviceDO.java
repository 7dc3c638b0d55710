/*
 * Pairs an Android BluetoothDevice with a text string and one further string field. The
 * no-argument constructor leaves the device null and the text empty, and the two-argument
 * constructor sets both.
 */
package si.selredex.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceDO {

    private BluetoothDevice device = null;
    private String text = "";
    private String bla;

    public BluetoothDeviceDO() {
    }

    public BluetoothDeviceDO(BluetoothDevice d, String text) {
        this.device = d;
        this.text = text;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBla() {
        return bla;
    }

    public void setBla(String bla) {
        this.bla = bla;
    }
}

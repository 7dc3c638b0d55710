/*
 * Holds one row of the BT table without its name; setters return this for chaining, as in
 * getAllBT, and id stays -1 until one is set.
 */
package si.selredex.model;

public class MACValue {

    private String macAddress = "";
    private boolean selected = false;
    private int id = -1;

    public String getMacAddress() {
        return macAddress;
    }

    public MACValue setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public MACValue setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getId() {
        return id;
    }

    public MACValue setId(int id) {
        this.id = id;
        return this;
    }
}

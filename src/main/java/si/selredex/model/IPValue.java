/*
 * Holds one row of the IPS table; each setter returns this, so a row can be filled in one chained
 * expression, as getAllIPs does. Until they are set, id is -1 and port is 16135, the same port the
 * version 2 upgrade writes into older rows.
 */
package si.selredex.model;

public class IPValue {

    private String ipAddress = "";
    private int port = 16135;
    private boolean selected = false;
    private int id = -1;

    public String getIpAddress() {
        return ipAddress;
    }

    public IPValue setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public IPValue setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getId() {
        return id;
    }

    public IPValue setId(int id) {
        this.id = id;
        return this;
    }

    public int getPort() {
        return port;
    }

    public IPValue setPort(int port) {
        this.port = port;
        return this;
    }
}

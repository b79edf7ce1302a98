/*
 * Holds one device's path and serial number, fixed at construction, plus a handle that stays -1
 * until setHandle stores another value.
 */
package tortaria;

public class UCS30DeviceInfo {
    protected String path;
    protected int    handle;
    protected int    product_id;
    protected int    serial_number;

    public UCS30DeviceInfo (String path, int sn) {
	this.path = path;
	this.serial_number = sn;    // Serial number reported by the library
	this.product_id = 30;       // UCS-30
	this.handle = -1;            // Not opened yet
    }

    public String getPath() {
	return this.path;
    }

    public int getSerialNumber() {
	return this.serial_number;
    }
    
    /**
     * No check is made here; any int is stored, including zero or negatives.
     */
    public void setHandle(int h) {
	this.handle = h;
    }
    
    public int getHandle() {
	return this.handle;
    }
}

package GarbeRen;

import com.ftdichip.ftd2xx.Device;

/*
 * Represents a USB device on the system
 *   Used in the List Using Combo Box
 */
public class DeviceListEntry {

    private Device dev;
    private String description;
    private DeviceReply deviceReply;
    private String displayString;

    public DeviceListEntry(Device d, String desc) {
        dev = d;
        description = desc;
        deviceReply = null;
        displayString = desc; //Default
    }

    /**
     * This function shortens the name and should be called after construction
     *
     * @return false if data was invalid and object could not be constructed
     */
    boolean onFinalConstruct() {
        if (null == description) return false;
        if (null == dev) return false;
        // A description shorter than 5 characters is invalid. When it is longer, the part from
        // index 6 is appended, skipping the character at index 5, so entries from the same device
        // type can be told apart.
        if (description.length() < 5) return false;
        displayString = description.substring(0, 5);
        if (description.length() > 5) {
            //Add serial number shortened to avoid ambiguous entries
            displayString = displayString + " - ";
            displayString = displayString + description.substring(6);
        }
        deviceReply = new DeviceReply();
        // A newly constructed object is never null, so this returns true once both null checks
        // pass.
        if (null != deviceReply) return true;
        return false;
    }

    public String getDescription() {
        return description;
    }

    public Device getDevice() {
        return dev;
    }

    public DeviceReply getDeviceReply() {
        return deviceReply;
    }

    @Override
    public String toString() {
        //Return a shortened info string to clearly indicate this device
        return displayString;
    }

    /**
     * Checks if two device list entries are equal based on the device
     * description offered by the FTDI Chip DLL
     *
     * @param rhs the entry to compare with
     * @return true if both descriptions are equal
     */
    public boolean equals(DeviceListEntry rhs) {
        return description.equals(rhs.description);
    }
}

/*
 * Stand-in for the FTDI D2XX driver's Service (stubs/): lists the devices on the
 * "USB bus", which here is the system property ftd2xx.devices, entries
 *     VVVV:PPPP:description@host:port
 * (vendor and product ids in hex) separated by ';'. No entry, no device. Listing
 * connects nothing; Device.open() does. Not the vendor's code.
 */
package com.ftdichip.ftd2xx;

import java.util.ArrayList;
import java.util.List;

public class Service {

    public static final String DEVICES_PROPERTY = "ftd2xx.devices";

    public static Device[] listDevices() throws FTD2xxException {
        List<Device> devices = new ArrayList<Device>();
        String setting = System.getProperty(DEVICES_PROPERTY, "");
        for (String entry : setting.split(";")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int at = entry.lastIndexOf('@');
            int colon = entry.lastIndexOf(':');
            String[] ids = entry.substring(0, Math.max(at, 0)).split(":", 3);
            if (colon < at || ids.length < 3) {
                throw new FTD2xxException("bad " + DEVICES_PROPERTY + " entry: " + entry);
            }
            DeviceDescriptor descriptor = new DeviceDescriptor(Integer.parseInt(ids[0], 16),
                    Integer.parseInt(ids[1], 16), ids[2]);
            devices.add(new Device(descriptor, entry.substring(at + 1, colon),
                    Integer.parseInt(entry.substring(colon + 1))));
        }
        return devices.toArray(new Device[0]);
    }
}

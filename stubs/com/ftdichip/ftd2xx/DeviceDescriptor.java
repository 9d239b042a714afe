/*
 * Stand-in for the FTDI D2XX driver's USB device descriptor (stubs/): the vendor id,
 * product id and product description that the ftd2xx.devices setting gives a device.
 * Not the vendor's code.
 */
package com.ftdichip.ftd2xx;

public class DeviceDescriptor {

    private final int vendorID;
    private final int productID;
    private final String productDescription;

    DeviceDescriptor(int vendorID, int productID, String productDescription) {
        this.vendorID = vendorID;
        this.productID = productID;
        this.productDescription = productDescription;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public String getProductDescription() {
        return productDescription;
    }
}

/*
 * Stand-in for the FTDI D2XX driver's exception (stubs/): raised when a device
 * cannot be reached. Not the vendor's code.
 */
package com.ftdichip.ftd2xx;

public class FTD2xxException extends Exception {

    public FTD2xxException(String message) {
        super(message);
    }
}

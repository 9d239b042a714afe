/*
 * Stand-in for the small BareBonesBrowserLaunch utility (stubs/): opens a file path
 * or a web address in the desktop's own program, through java.awt.Desktop.
 */
package com.centerkey.utils;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import javax.swing.JOptionPane;

public class BareBonesBrowserLaunch {

    public static void openURL(String url) {
        try {
            if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(url).exists()) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                Desktop.getDesktop().open(new File(url));
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Error attempting to launch web browser:\n" + ex.getLocalizedMessage());
        }
    }
}

/*
 * Prints one component on a single page. It registers a Printable that draws the component into
 * the printable area, shows the print dialog, and prints only if the user accepts it. A print
 * failure is recorded in the error log rather than thrown.
 */
package GarbeRen;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a component on one page, after the print dialog.
 */
public class PrintUtilities {

    public static void printComponent(final Component component) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int pageIndex) {
                // Only page 0 exists, so the job stops after one page.
                if (pageIndex > 0) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                // Moves the origin to the corner of the printable area so that drawing starts
                // inside the margins.
                g2.translate(pf.getImageableX(), pf.getImageableY());
                // Scale the component down to the printable area when it is larger.
                double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / component.getWidth(),
                        pf.getImageableHeight() / component.getHeight()));
                // Example: a 1000 by 500 component on a 500 by 700 area gives min(1.0, min(0.5,
                // 1.4)) = 0.5, so it prints at half size. A smaller component keeps scale 1 and is
                // never enlarged.
                g2.scale(scale, scale);
                component.printAll(g2);
                return PAGE_EXISTS;
            }
        });
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                ErrorLog.recordError("Unable to print - " + ex.toString());
            }
        }
    }
}

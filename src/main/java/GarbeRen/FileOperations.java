package GarbeRen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileFilter;

public class FileOperations {
    
    String errorLog;
    
    /**
     * Compresses an input file, the compressed output file will hold one
     * entry 
     * 
     * @param inputFileName          The name of the file to be compressed.
     * @param outputFileName         The name of the file to store the compressed output.
     * @return  Returns true if the operation completed successfully otherwise an error occurred and returns false.
     */
    public boolean zipFile(String inputFileName, String outputFileName) {
        boolean success = false;

        // Buffer size only affects how many reads are needed, not the archive contents.
        byte buffer[] = new byte[18024];
        // Open the ZIP file, and the file to be compressed; both are closed on every path.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFileName));
                FileInputStream in = new FileInputStream(inputFileName)) {
            // Must be set before the first entry is written so the whole entry uses this level.
            out.setLevel(Deflater.BEST_COMPRESSION);

            // Add ZIP entry to output stream.
            out.putNextEntry(new ZipEntry(inputFileName));

            // Transfer from the file to the ZIP file
            int len;
            // A zero-length read is treated like end of file; only a positive count is written.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            // Complete the entry
            out.closeEntry();
            in.close();
            
            // Complete the ZIP file
            out.close();
            success = true;
            
        } catch (IllegalArgumentException iae) {
            
            // Every failure path just returns false; the partial output file is left behind.
            success = false;
        
        } catch (FileNotFoundException fnfe) {
            
            success = false;
        
        } catch (IOException ioe) {
            
            success = false;
        }

        return success;
    }


    /**
     * Subclass derived from a FileFilter, accepts directories and files ending with the extension
     * 
     */
    public static class ExtensionFilter extends FileFilter {

        String extensionLetters = null;
        String extensionDescription = null;

        public ExtensionFilter(String extension, String description) {
            extensionLetters = extension;
            extensionDescription = description;
        }

        @Override
        public boolean accept(File f) {
            boolean acceptable = false;
            // The extension is compared against the lower-cased file name, so it must be given in
            // lower case to match anything. Directories always pass so the chooser can still
            // navigate.
            if ((f.getName().toLowerCase().endsWith(extensionLetters)) ||
                    (f.isDirectory())) {
                acceptable = true;
            }
            return acceptable;
        }

        @Override
        public String getDescription() {
            return extensionDescription;
        }

        public String getExtension() {
            return extensionLetters;
        }
    }
}

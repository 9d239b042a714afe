/*
 * Maps UI icon and logo names to image files bundled under this package and loads them from the
 * classpath. Each constant is a path relative to the package; getImageIcon resolves it against the
 * Res class and wraps the found file in a Swing icon, returning null when the file is absent.
 * getImage goes through getImageIcon with an empty description and unwraps the AWT image. No state
 * is shared between calls, so both methods can be used in any order.
 */
package images;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/*
 * Resource paths of the bundled images, relative to this package,
 * and helpers to load them from the classpath.
 */
public class Res {

    /**
     * Two logo paths that sit outside the state/size folder layout the icon constants use, so they
     * are resolved the same way but belong to no state variant group.
     */
    public static final String SBELOGO_TITLE_BARS = "mv/sbelogo.png";
    public static final String SBELOGO_BLUE = "SEABIRD_LOGO/BlueSBElogoForWeb-png24.png";

    /**
     * Icon constants are named NAME_SIZE_STATE, and the path mirrors that as state folder, then
     * size folder, then file name. For example, BACK_16X16_DISABLED resolves to
     * images/disabled/16x16/Back.png. The list is only loosely sorted, so variants of one icon can
     * be far apart.
     */
    public static final String ALARM_16X16_DISABLED = "disabled/16x16/Alarm.png";
    public static final String BACK_16X16_DISABLED = "disabled/16x16/Back.png";


    /**
     * Most 32x32 icons come as a disabled, hot and normal triple sharing one file name, so a
     * button can switch among the three by swapping only the state folder.
     */
    public static final String ADD_32X32_DISABLED = "disabled/32x32/Add.png";
    public static final String ADD_32X32_HOT = "hot/32x32/Add.png";
    public static final String ADD_32X32_NORMAL = "normal/32x32/Add.png";
    
    /**
     * Not every icon has all three states. Alarm has only disabled and normal here, so a caller
     * wanting a hot Alarm has no constant to use.
     */
    public static final String ALARM_16X16_NORMAL = "normal/16x16/Alarm.png";
    public static final String APPLY_32X32_DISABLED = "disabled/32x32/Apply.png";
    public static final String APPLY_32X32_HOT = "hot/32x32/Apply.png";
    public static final String APPLY_32X32_NORMAL = "normal/32x32/Apply.png";

    public static final String BACK_16X16_HOT = "hot/16x16/Back.png";
    public static final String BACK_16X16_NORMAL = "normal/16x16/Back.png";
    public static final String BATTERY_16X16_DISABLED = "disabled/16x16/Battery.png";
    public static final String BATTERY_16X16_NORMAL = "normal/16x16/Battery.png";
    /**
     * File names may contain spaces, as in "Binary data.png". They are passed to getResource
     * unchanged, so a renamed file must match these strings exactly, spaces and case included.
     */
    public static final String BINARY_DATA_32X32_DISABLED = "disabled/32x32/Binary data.png";
    public static final String BINARY_DATA_32X32_HOT = "hot/32x32/Binary data.png";
    public static final String BINARY_DATA_32X32_NORMAL = "normal/32x32/Binary data.png";
    public static final String CALENDAR_16X16_DISABLED = "disabled/16x16/Calendar.png";
    public static final String CALENDAR_16X16_HOT = "hot/16x16/Calendar.png";
    public static final String CALENDAR_16X16_NORMAL = "normal/16x16/Calendar.png";
    public static final String CANCEL_32X32_DISABLED = "disabled/32x32/Cancel.png";
    public static final String CANCEL_32X32_HOT = "hot/32x32/Cancel.png";
    public static final String CANCEL_32X32_NORMAL = "normal/32x32/Cancel.png";
    public static final String CHART_XY_32X32_DISABLED = "disabled/32x32/Chart XY.png";
    public static final String CHART_XY_32X32_HOT = "hot/32x32/Chart XY.png";
    public static final String CHART_XY_32X32_NORMAL = "normal/32x32/Chart XY.png";
    public static final String CHIP_32X32_DISABLED = "disabled/32x32/Chip.png";
    public static final String CHIP_32X32_HOT = "hot/32x32/Chip.png";
    public static final String CHIP_32X32_NORMAL = "normal/32x32/Chip.png";
    public static final String CLOCK_16X16_DISABLED = "disabled/16x16/Clock.png";
    public static final String CLOCK_16X16_NORMAL = "normal/16x16/Clock.png";
    public static final String CLOSE_32X32_DISABLED = "disabled/32x32/Close.png";
    public static final String CLOSE_32X32_HOT = "hot/32x32/Close.png";
    public static final String CLOSE_32X32_NORMAL = "normal/32x32/Close.png";
    public static final String CONFIGURATION_32X32_DISABLED = "disabled/32x32/Configuration.png";
    public static final String CONFIGURATION_32X32_HOT = "hot/32x32/Configuration.png";
    public static final String CONFIGURATION_32X32_NORMAL = "normal/32x32/Configuration.png";
    /**
     * Connect has hot and normal paths but no disabled one.
     */
    public static final String CONNECT_32X32_HOT = "hot/32x32/Connect.png";
    public static final String CONNECT_32X32_NORMAL = "normal/32x32/Connect.png";
    /**
     * Copy is declared in the normal state only. Like several other entries below, it has no hot
     * or disabled path.
     */
    public static final String COPY_32X32_NORMAL = "normal/32x32/Copy.png";
    public static final String DATASHEET_32X32_DISABLED = "disabled/32x32/Datasheet.png";
    public static final String DATASHEET_32X32_HOT = "hot/32x32/Datasheet.png";
    public static final String DATASHEET_32X32_NORMAL = "normal/32x32/Datasheet.png";
    /**
     * Disconnect is 16x16 only, while Connect is 32x32 only. The two do not pair as same-size
     * variants.
     */
    public static final String DISCONNECT_16X16_DISABLED = "disabled/16x16/Disconnect.png";
    public static final String DISCONNECT_16X16_NORMAL = "normal/16x16/Disconnect.png";
    public static final String DISPLAY_32X32_DISABLED = "disabled/32x32/Display.png";
    public static final String DISPLAY_32X32_HOT = "hot/32x32/Display.png";
    public static final String DISPLAY_32X32_NORMAL = "normal/32x32/Display.png";
    public static final String ERASER_16X16_DISABLED = "disabled/16x16/Eraser.png";
    public static final String ERASER_16X16_NORMAL = "normal/16x16/Eraser.png";
    public static final String EXECUTE_32X32_DISABLED = "disabled/32x32/Execute.png";
    public static final String EXECUTE_32X32_HOT = "hot/32x32/Execute.png";
    public static final String EXECUTE_32X32_NORMAL = "normal/32x32/Execute.png";
    public static final String EXPORT_TABLE_32X32_DISABLED = "disabled/32x32/Export table.png";
    public static final String EXPORT_TABLE_32X32_HOT = "hot/32x32/Export table.png";
    public static final String EXPORT_TABLE_32X32_NORMAL = "normal/32x32/Export table.png";
    public static final String FIRST_16X16_DISABLED = "disabled/16x16/First.png";
    public static final String FIRST_16X16_HOT = "hot/16x16/First.png";
    public static final String FIRST_16X16_NORMAL = "normal/16x16/First.png";
    public static final String FORWARD_16X16_DISABLED = "disabled/16x16/Forward.png";
    public static final String FORWARD_16X16_HOT = "hot/16x16/Forward.png";
    public static final String FORWARD_16X16_NORMAL = "normal/16x16/Forward.png";
    public static final String GLOBE_32X32_DISABLED = "disabled/32x32/Globe.png";
    public static final String GLOBE_32X32_HOT = "hot/32x32/Globe.png";
    public static final String GLOBE_32X32_NORMAL = "normal/32x32/Globe.png";
    /**
     * Go back and Go down exist only in the normal 32x32 state.
     */
    public static final String GO_BACK_32X32_NORMAL = "normal/32x32/Go back.png";
    public static final String GO_DOWN_32X32_NORMAL = "normal/32x32/Go down.png";
    public static final String HELP_32X32_DISABLED = "disabled/32x32/Help.png";
    public static final String HELP_32X32_HOT = "hot/32x32/Help.png";
    public static final String HELP_32X32_NORMAL = "normal/32x32/Help.png";
    public static final String INFORMATION_32X32_DISABLED = "disabled/32x32/Information.png";
    public static final String INFORMATION_32X32_HOT = "hot/32x32/Information.png";
    public static final String INFORMATION_32X32_NORMAL = "normal/32x32/Information.png";
    public static final String INQUIRY_32X32_DISABLED = "disabled/32x32/Inquiry.png";
    public static final String INQUIRY_32X32_HOT = "hot/32x32/Inquiry.png";
    public static final String INQUIRY_32X32_NORMAL = "normal/32x32/Inquiry.png";
    public static final String LAST_16X16_DISABLED = "disabled/16x16/Last.png";
    public static final String LAST_16X16_HOT = "hot/16x16/Last.png";
    public static final String LAST_16X16_NORMAL = "normal/16x16/Last.png";
    public static final String OPTIONS_32X32_DISABLED = "disabled/32x32/Options.png";
    public static final String OPTIONS_32X32_HOT = "hot/32x32/Options.png";
    public static final String OPTIONS_32X32_NORMAL = "normal/32x32/Options.png";
    public static final String PERSONAL_SMARTCARD_32X32_DISABLED = "disabled/32x32/Personal smartcard.png";
    public static final String PERSONAL_SMARTCARD_32X32_HOT = "hot/32x32/Personal smartcard.png";
    public static final String PERSONAL_SMARTCARD_32X32_NORMAL = "normal/32x32/Personal smartcard.png";
    /**
     * Print has only a normal 32x32 path.
     */
    public static final String PRINT_32X32_NORMAL = "normal/32x32/Print.png";
    public static final String REFRESH_32X32_DISABLED = "disabled/32x32/Refresh.png";
    public static final String REFRESH_32X32_HOT = "hot/32x32/Refresh.png";
    public static final String REFRESH_32X32_NORMAL = "normal/32x32/Refresh.png";
    public static final String RGB_32X32_DISABLED = "disabled/32x32/RGB.png";
    public static final String RGB_32X32_HOT = "hot/32x32/RGB.png";
    public static final String RGB_32X32_NORMAL = "normal/32x32/RGB.png";
    public static final String SAVE_32X32_DISABLED = "disabled/32x32/Save.png";
    public static final String SAVE_32X32_HOT = "hot/32x32/Save.png";
    public static final String SAVE_32X32_NORMAL = "normal/32x32/Save.png";
    /**
     * Save picture is normal-only, unlike Save, which has all three states.
     */
    public static final String SAVE_PICTURE_32X32_NORMAL = "normal/32x32/Save picture.png";
    public static final String SORTING_1_9_32X32_DISABLED = "disabled/32x32/Sorting 1-9.png";
    public static final String SORTING_1_9_32X32_HOT = "hot/32x32/Sorting 1-9.png";
    public static final String SORTING_1_9_32X32_NORMAL = "normal/32x32/Sorting 1-9.png";
    public static final String TERMINATE_32X32_DISABLED = "disabled/32x32/Terminate.png";
    public static final String TERMINATE_32X32_HOT = "hot/32x32/Terminate.png";
    public static final String TERMINATE_32X32_NORMAL = "normal/32x32/Terminate.png";
    public static final String TIME_ZONE_32X32_DISABLED = "disabled/32x32/Time zone.png";
    public static final String TIME_ZONE_32X32_HOT = "hot/32x32/Time zone.png";
    public static final String TIME_ZONE_32X32_NORMAL = "normal/32x32/Time zone.png";
    public static final String TRANSFER_32X32_DISABLED = "disabled/32x32/Transfer.png";
    public static final String TRANSFER_32X32_HOT = "hot/32x32/Transfer.png";
    public static final String TRANSFER_32X32_NORMAL = "normal/32x32/Transfer.png";
    public static final String UPLOAD_32X32_DISABLED = "disabled/32x32/Upload.png";
    public static final String UPLOAD_32X32_HOT = "hot/32x32/Upload.png";
    public static final String UPLOAD_32X32_NORMAL = "normal/32x32/Upload.png";
    /**
     * The zoom icons are normal-only as well. A disabled look for these buttons has to come from
     * somewhere other than a constant here.
     */
    public static final String ZOOM_IN_32X32_NORMAL = "normal/32x32/Zoom in.png";
    public static final String ZOOM_OUT_32X32_NORMAL = "normal/32x32/Zoom out.png";
        
    /**
     * Returns the raw AWT Image for a resource path, such as one of the constants above, or null
     * when the path does not resolve on the classpath.
     */
    public static Image getImage(final String fileName) {
    	// The description is irrelevant once the image is unwrapped, so an empty one is passed.
    	ImageIcon icon = getImageIcon(fileName, "");
        // getImageIcon returns null for a missing resource. Checking here turns that into a null
        // result instead of a NullPointerException from getImage.
        if (null == icon) {
            return null;
        }
        return icon.getImage();
    }
    
    /**
     * Looks up fileName relative to this class's package and returns a Swing icon carrying the
     * given description, or null if no resource has that name. A new icon is built on every call.
     * Nothing is cached, so repeated calls load the file again.
     */
    public static ImageIcon getImageIcon(final String fileName, final String description) {
    	// An instance is created only so that getClass can supply Res.class, whose package anchors
    	// the relative lookup.
    	Res me = new Res();
    	if (null == me) {
    		return null;
    	}
        // Class.getResource treats a name without a leading slash as relative to the class's
        // package. "normal/32x32/Add.png" therefore becomes images/normal/32x32/Add.png. A name
        // starting with "/" would be taken from the classpath root instead.
        URL url = me.getClass().getResource(fileName);
        // A null URL means the resource was not found. The method passes that on as null rather
        // than throwing, so every caller must handle a null icon.
        if (null == url) {
        	return null;
        }
        // The ImageIcon(URL, String) constructor loads the image data before returning and stores
        // the description, which accessibility support can read.
        ImageIcon icon = new ImageIcon(url, description);
        return icon;
    }
}

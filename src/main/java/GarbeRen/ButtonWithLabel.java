/*
 * Builds a borderless Swing button with its label centred beneath its icon, loading normal,
 * disabled and pressed icons through Res from the given paths along with the label text. Any icon
 * that comes back null is skipped, so the button keeps Swing's default for that state.
 */
package GarbeRen;

import images.Res;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/*
 * the button can use an image for a support Icon (default, disabled, selected)
 */
@SuppressWarnings("serial")
public class ButtonWithLabel extends JButton {

	public ButtonWithLabel(String labelText, String actionCommandText, String toolTipText, String normalImageURL, String disabledImageURL, String pressedImageURL) {
		ImageIcon normalIcon = Res.getImageIcon(normalImageURL,labelText);
		ImageIcon disabledIcon = Res.getImageIcon(disabledImageURL,labelText);
		ImageIcon pressedIcon = Res.getImageIcon(pressedImageURL,labelText);
		this.setText(labelText);
		this.setActionCommand(actionCommandText);
		this.setToolTipText(toolTipText);
		this.setBorderPainted(false);
		this.setVerticalTextPosition(AbstractButton.BOTTOM);
		this.setHorizontalTextPosition(AbstractButton.CENTER);
		if(null != normalIcon) this.setIcon(normalIcon);
		if(null != disabledIcon) this.setDisabledIcon(disabledIcon);
		if(null != pressedIcon) this.setPressedIcon(pressedIcon);
	}

}

/*
 * Asks the user, in a modal dialog, whether the listed output files may be overwritten, and
 * returns the answer. displayDialog builds a dialog owned by the caller's dialog, fills it with a
 * new panel and shows it. Because the dialog is modal, showing it blocks until a button or the
 * window's close control hides it. The panel's flag is read only after that. Each call gets a
 * fresh panel, so no answer carries over between calls.
 */
package GarbeRen;

import images.Res;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;

public class OverwriteOutputFileWarning extends javax.swing.JPanel implements java.awt.event.ActionListener{
	
	/**
	 * Holds the answer; it stays false unless the Yes button fires, so No and closing the window
	 * both count as a refusal.
	 */
	Boolean userSelectedYes = false;
	StringBuffer files;
	JDialog parent;
	
	/** Creates new form OverwriteOutputFileWarning */
	private  OverwriteOutputFileWarning(StringBuffer fileList, JDialog jd) {
		// The list must be stored before moreInitialization runs, because that copies it into the
		// text area; a null list fails there.
		files = fileList;
		initComponents();
        moreInitialization();
		parent = jd;
	}

	void moreInitialization() { 
		buttonNo.addActionListener(this);
		buttonNo.setActionCommand("NO");
		buttonYES.addActionListener(this);
		buttonYES.setActionCommand("YES");
		textLongMessage.setText(files.toString());
	}
	
	/**
	 * Hiding the modal parent releases the blocked setVisible call in displayDialog. Only the YES
	 * command sets the flag first, and any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ( command.equals("NO")) {
			parent.setVisible(false);
		}
		else if ( command.equals("YES")) {
			userSelectedYes = true;
			parent.setVisible(false);
		}
	}

	static Boolean displayDialog(StringBuffer fileList, JDialog parentDlg) {
		JDialog jd = 
			new JDialog(parentDlg,"SeatermUSB-SBE56 Export",
						java.awt.Dialog.DEFAULT_MODALITY_TYPE);
		OverwriteOutputFileWarning oofw = 
			new OverwriteOutputFileWarning(fileList, jd);
		// Hiding rather than disposing on close still ends the modal wait, and the flag is then
		// left false.
		jd.setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
		jd.setContentPane(oofw);
		jd.setResizable(false);
        jd.setIconImage(Res.getImage(Res.SBELOGO_TITLE_BARS));
		jd.pack();
		jd.setLocationRelativeTo(parentDlg);
		// The default modality type is application-modal, so this call returns only after
		// actionPerformed or the close control hides the dialog.
		jd.setVisible(true);
		// The dialog's window resources are released here, but the panel object still holds the
		// flag, so reading it afterwards is sound.
		jd.dispose();
		return oofw.userSelectedYes;
	}
	
    /** Builds the components and the layout of the panel. */
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        textLongMessage = new javax.swing.JTextArea();
        buttonYES = new javax.swing.JButton();
        buttonNo = new javax.swing.JButton();
        labelOK2OverwriteFiles = new javax.swing.JLabel();

        // The read-only area shows five rows of 60 columns; longer file lists scroll inside
        // jScrollPane1.
        textLongMessage.setColumns(60);
        textLongMessage.setEditable(false);
        textLongMessage.setRows(5);
        jScrollPane1.setViewportView(textLongMessage);

        buttonYES.setText("Yes");

        buttonNo.setText("No");

        labelOK2OverwriteFiles.setText("OK to overwrite the following files?");

        // Fixed gaps and sizes center the two buttons under the label and list. The buttons share
        // a baseline row at the bottom.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(75, 75, 75)
                        .addComponent(buttonYES, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addGap(101, 101, 101)
                        .addComponent(buttonNo, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(25, 25, 25)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(labelOK2OverwriteFiles, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE)
                            .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 351, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(24, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addComponent(labelOK2OverwriteFiles, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonYES, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonNo, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(26, Short.MAX_VALUE))
        );
    }
    
    
    private javax.swing.JButton buttonNo;
    private javax.swing.JButton buttonYES;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel labelOK2OverwriteFiles;
    private javax.swing.JTextArea textLongMessage;
    
}

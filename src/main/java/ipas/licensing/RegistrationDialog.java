package ipas.licensing;

import ipas.core.AppContext;
import ipas.core.LicenseManager;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Registers the installation: the licensee's name and the serial number from the package. The
 * install date is recorded once both are given; until then the dialog comes back at each start.
 */
public class RegistrationDialog {

	private final Frame owner;

	private final AppContext context;

	public RegistrationDialog(Frame owner, AppContext context) {
		this.owner = owner;
		this.context = context;
	}

	public void open() {
		LicenseManager licensing = context.getLicensing();
		JTextField name = new JTextField(licensing.getName(), 24);
		JTextField serial = new JTextField(licensing.getSerialNumber(), 24);
		JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
		panel.add(new JLabel("Please register this copy of " + context.getSettings().getProductTitle() + "."));
		panel.add(new JLabel("Name:"));
		panel.add(name);
		panel.add(new JLabel("Serial number:"));
		panel.add(serial);
		int answer = JOptionPane.showConfirmDialog(owner, panel, "Registration", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION) return;
		if (name.getText().trim().length() == 0 || serial.getText().trim().length() == 0) return;

		licensing.setName(name.getText().trim());
		licensing.setSerialNumber(serial.getText().trim());
		licensing.setInstallDate(true);
	}
}

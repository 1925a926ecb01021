package ipas.threed.pad;

import app.data.Production;

import ipas.core.AppContext;
import ipas.module.Module;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Offers a MarchPad when none was found. Buy asks the billing service; a paid order ends the
 * offer with property "MarchPadPurchase" = "completed", Not Now with "cancelled". The billing
 * service is a stand-in on this machine: it answers unpaid, so the offer stays open.
 */
public class PadPurchasePanel extends JPanel {

	public static final String PROPERTY = "MarchPadPurchase";

	/** The billing stand-in's answer; only tests in this package may set it. */
	static boolean billingPaid = false;

	private final Production production;


	private final Module step;

	private final JLabel status = new JLabel(" ");

	private final JButton buyButton = new JButton("Buy a MarchPad");

	private final JButton laterButton = new JButton("Not Now");

	public PadPurchasePanel(Production production, AppContext context, Module step) {
		super(new BorderLayout());
		this.production = production;
		this.step = step;
		add(new JLabel("No MarchPad was found. " + production.getCode()
				+ " is practised best with one; see " + context.getSettings().getMarchPadHelpUrl()), BorderLayout.NORTH);
		add(status, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(buyButton);
		buttons.add(laterButton);
		add(buttons, BorderLayout.SOUTH);
		buyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buy();
			}
		});
		laterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePropertyChange(PROPERTY, null, "cancelled");
			}
		});
	}

	/** Shows the offer ready to buy. */
	public void display() {
		status.setText("Order a MarchPad for " + production.getCode() + " (" + step.getName() + ").");
		buyButton.setEnabled(true);
	}

	/** The order goes to the billing service; only a paid order completes the purchase. */
	private void buy() {
		if (!billingPaid) {
			status.setText("The payment was not completed. No MarchPad was ordered.");
			return;
		}
		buyButton.setEnabled(false);
		status.setText("Thank you: your MarchPad is ordered.");
		firePropertyChange(PROPERTY, null, "completed");
	}

	public void dispose() {
		buyButton.setEnabled(false);
		laterButton.setEnabled(false);
	}
}

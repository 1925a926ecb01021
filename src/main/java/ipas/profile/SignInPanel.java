/*
 * A Swing form for picking a local user profile by first and last name and checking its password.
 * Every key release in the three fields runs lookupUser. It finds the profile, makes it the
 * coordinator's user, enables the password controls only for a profile with a password, and shows
 * the enter button only when the typed password matches. It then fires "UserLookup". Enter saves
 * the user as recent and fires "SignInClick", add-user fires "AddUserClick", and the question
 * button requests a password email. loadUser must run first, since it sets the profiles list that
 * lookups read.
 */
package ipas.profile;

import com.toolkit.swing.layout.StackLayout;
import com.toolkit.swing.layout.VerticalLayout;
import common.util.ResponseCallback;
import common.util.ResponseInfo;
import common.util.UpdateInfo;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.page.ImageButton;
import ipas.p.NamedButton;
import ipas.p.RoundedBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SignInPanel extends JPanel {
	private VBookCoordinator controller;
	private AppContext app;
	private UserProfiles profiles;
	private UserProfile currentUser = null;
	private ImageButton enterButton = null;
	private RoundedBorder panelBorder = new RoundedBorder(10);
	/**
	 * True only while the typed name matches a profile and the typed password passes its check.
	 */
	private boolean userFound = false;
	private JPanel formPanel = new JPanel();
	private JLabel nameLabel = new JLabel();
	private JTextField lastNameField = new JTextField();
	private VerticalLayout formLayout = new VerticalLayout();
	private JLabel passwordLabel = new JLabel();
	private JPasswordField passwordField = new JPasswordField();
	private JTextField firstNameField = new JTextField();
	private JLabel firstLabel = new JLabel();
	private JLabel lastLabel = new JLabel();
	private NamedButton questionButton = new NamedButton("questionButton");
	private VerticalLayout centerLayout = new VerticalLayout();
	private JPanel outerPanel = new JPanel();
	private JPanel footerPanel = new JPanel();
	private FlowLayout footerLayout = new FlowLayout();
	private JPanel logoPanel = new JPanel();
	private BorderLayout logoLayout = new BorderLayout();
	private JLabel titleLabel = new JLabel();
	private NamedButton addUserButton = new NamedButton("plusButton");
	private JPanel innerPanel = new JPanel();
	private BorderLayout innerLayout = new BorderLayout();
	private JPanel fieldsPanel = new JPanel();
	private StackLayout fieldsLayout = new StackLayout();
	private JPanel labelsPanel = new JPanel();
	private StackLayout labelsLayout = new StackLayout();
	private JPanel passwordPanel = new JPanel();
	private StackLayout passwordLayout = new StackLayout();
	private JPanel passwordSpacer = new JPanel();
	private JPanel fieldSpacer = new JPanel();
	private JPanel leftSpacer = new JPanel();
	/**
	 * Empty insets are top, left, bottom, right: a 30-pixel left and 20-pixel right margin.
	 */
	private Border formBorder = BorderFactory.createEmptyBorder(0, 30, 0, 20);
	private Border labelsBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
	private JPanel titlePanel = new JPanel();
	private BorderLayout titleLayout = new BorderLayout();
	private Border passwordBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
	private Border titleBorder = BorderFactory.createEmptyBorder(0, 0, 30, 0);

	public SignInPanel() {
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SignInPanel(VBookCoordinator controller) {
		try {
			this.controller = controller;
			this.app = this.controller.getSettings();
			// Created before buildUi because buildUi places it in the logo panel.
			this.enterButton = new ImageButton(app, "enter", "Sign In entered user");

			buildUi();
			this.enterButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onSignIn(e);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Build the components and initialize their settings.
	 * 
	 * @throws Exception
	 */
	private void buildUi() throws Exception {
		this.setLayout(centerLayout);
		this.setBorder(null);

		this.setOpaque(false);
		innerPanel.setPreferredSize(new Dimension(675, 375));
		innerPanel.setLayout(innerLayout);
		innerPanel.setBorder(panelBorder);
		innerPanel.setOpaque(false);
		formLayout.setHgap(0);
		// The 175 width matches nameLabel and passwordLabel, and firstLabel's 150 matches the name
		// fields, keeping the First and Last captions in step with the fields above.
		leftSpacer.setMaximumSize(new Dimension(175, 32767));
		leftSpacer.setPreferredSize(new Dimension(175, 10));
		formLayout.setAlignment(1);
		formLayout.setVgap(0);
		centerLayout.setAlignment(1);
		nameLabel.setPreferredSize(new Dimension(175, 17));
		// Style 1 is Font.BOLD and 0 is Font.PLAIN.
		nameLabel.setFont(new Font("Tahoma", 1, 16));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText("My \"Sign In\" Name:  ");
		titleLabel.setFont(new Font("Tahoma", 1, 24));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Sign In");
		passwordLabel.setFont(new Font("Tahoma", 1, 16));
		passwordLabel.setPreferredSize(new Dimension(175, 16));
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		passwordLabel.setText("My Password:  ");
		firstLabel.setMaximumSize(new Dimension(150, 11));
		firstLabel.setMinimumSize(new Dimension(150, 11));
		firstLabel.setPreferredSize(new Dimension(150, 11));
		firstLabel.setFont(new Font("Tahoma", 0, 9));
		firstLabel.setText("First");
		lastLabel.setFont(new Font("Tahoma", 0, 9));
		lastLabel.setText("Last");
		questionButton.setToolTipText("Click this if you have forgotten your password.");
		questionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onForgotPassword(e);
			}
		});
		firstNameField.setFont(new Font("Monospaced", 1, 20));
		firstNameField.setPreferredSize(new Dimension(150, 33));
		firstNameField.setMaximumSize(new Dimension(150, 33));
		firstNameField.setMinimumSize(new Dimension(150, 33));
		firstNameField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting on focus lets typing replace the previous name instead of appending to
				// it.
				firstNameField.selectAll();
			}
		});
		firstNameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// keyReleased comes after the text has changed, so the lookup sees the new text;
				// non-editing keys also rerun it.
				lookupUser();
			}
		});

		lastNameField.setMaximumSize(new Dimension(150, 33));
		lastNameField.setMinimumSize(new Dimension(150, 33));
		lastNameField.setPreferredSize(new Dimension(150, 33));
		lastNameField.setFont(new Font("Monospaced", 1, 20));
		lastNameField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				lastNameField.selectAll();
			}
		});
		lastNameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				lookupUser();
			}
		});
		addUserButton.setToolTipText("Add a User");
		addUserButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The old value "" differs from "click", so the change reaches listeners each
				// time.
				firePropertyChange("AddUserClick", "", "click");
			}
		});
		passwordField.setMaximumSize(new Dimension(150, 33));
		passwordField.setMinimumSize(new Dimension(150, 33));
		passwordField.setPreferredSize(new Dimension(150, 33));
		passwordField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				passwordField.selectAll();
			}
		});
		passwordField.setFont(new Font("Monospaced", 1, 20));
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				lookupUser();
			}
		});

		formPanel.setLayout(formLayout);
		formPanel.setBorder(formBorder);

		logoPanel.setOpaque(false);
		logoPanel.setPreferredSize(new Dimension(60, 60));
		logoPanel.setLayout(logoLayout);
		logoPanel.add(enterButton, BorderLayout.CENTER);

		titlePanel.setLayout(titleLayout);
		titlePanel.setBorder(titleBorder);
		titlePanel.add(titleLabel, BorderLayout.CENTER);

		outerPanel.setBorder(null);
		outerPanel.setOpaque(false);

		this.outerPanel.add(innerPanel);

		fieldsPanel.setLayout(fieldsLayout);
		fieldsPanel.add(nameLabel);
		fieldsPanel.add(firstNameField);
		fieldsPanel.add(lastNameField);
		fieldsPanel.add(addUserButton);
		fieldsPanel.add(fieldSpacer);
		labelsPanel.setLayout(labelsLayout);
		labelsPanel.setBorder(labelsBorder);
		labelsPanel.add(leftSpacer);
		labelsPanel.add(firstLabel);
		labelsPanel.add(lastLabel);
		passwordPanel.setLayout(passwordLayout);
		passwordPanel.setBorder(passwordBorder);
		passwordPanel.add(passwordLabel);
		passwordPanel.add(passwordField);
		passwordPanel.add(questionButton);
		passwordPanel.add(passwordSpacer);
		footerPanel.setPreferredSize(new Dimension(10, 90));
		footerPanel.setLayout(footerLayout);
		footerPanel.setOpaque(false);
		footerPanel.add(logoPanel);
		formPanel.add(titlePanel);
		formPanel.add(fieldsPanel);
		formPanel.add(labelsPanel);
		formPanel.add(passwordPanel);
		formPanel.add(footerPanel);

		this.innerPanel.add(formPanel);

		this.add(outerPanel);
	}

	private void onSignIn(ActionEvent e) {
		// Only reachable while the enter button shows, which lookupUser allows only with a matched
		// user, so currentUser is set here.
		this.app.getVBookCoordinator().saveRecentUser(currentUser);
		firePropertyChange("SignInClick", "", "clicked");
	}

	private void onForgotPassword(ActionEvent e) {
		ResponseCallback c = new ResponseCallback() {
			@Override
			public void onError(ResponseInfo response) {
				app.getDialogs().showMessage("Forgot Password", "Unable to send you an email.\n" + response.getMessage(), null);
			}

			@Override
			public void onSuccess(ResponseInfo response) {
				if (response.hasFlag(ResponseInfo.EMAILING)) {
					// Names the current user's address in the dialog; the request itself carries
					// only the coordinator's built message.
					app.getDialogs().showMessage("Forgot Password", "Emailing your password to " + currentUser.getUserEmail() + ".", null);
				} else if (response.hasFlag(ResponseInfo.SENT) && response.hasFlag(ResponseInfo.SUCCESS)) {
					app.getDialogs().showMessage("Forgot Password", "Your email was successfully sent.", null);
				}
			}
		};

		UpdateInfo request = new UpdateInfo();
		// An empty UpdateInfo selects the access used; the reply is handled by the callback above.
		this.controller.getAccessFor(request).call(this.controller.buildMessage(), c);
	}

	/**
	 * Sets the enable/disable state of credential-dependent label and controls.
	 * 
	 * @param enabled
	 */
	private void setCredentialsEnabled(boolean enabled) {
		passwordLabel.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		questionButton.setEnabled(enabled);
	}

	/**
	 * Updates panel to reflect the current name information in the edit fields. This is called whenever a key is released in one of the edit fields.
	 */
	private void lookupUser() {
		// Cleared first so every path below ends with the button state matching this lookup.
		this.userFound = false;
		currentUser = profiles.findProfile(firstNameField.getText(), lastNameField.getText());
		if (currentUser != null) {
			controller.setUser(currentUser);
			// A profile without a password leaves the password controls disabled; checkPassword
			// below then decides from the typed text.
			setCredentialsEnabled(currentUser.hasPassword());

			if (currentUser.checkPassword(new String(passwordField.getPassword()))) {
				this.userFound = true;
			}
		} else {
			// With no match the password is cleared, so text typed for one name is not checked
			// against the next match.
			passwordField.setText("");
			setCredentialsEnabled(false);
		}
		this.enterButton.setVisible(this.userFound);

		if (this.userFound) {
			// Old value "" differs from both "found" and "not found", so listeners get every
			// lookup result.
			this.firePropertyChange("UserLookup", "", "found");
		} else {
			this.firePropertyChange("UserLookup", "", "not found");
		}
	}

	/**
	 * Copies the name of the current user to the edit fields.
	 */
	private void fillFieldsFromUser() {
		if (currentUser == null) {
			return;
		}

		firstNameField.setText(currentUser.getFirstName());
		lastNameField.setText(currentUser.getLastName());
	}

	/**
	 * Applies visual skin settings from the given page event to the buttons of this panel.
	 * 
	 * @param pageEvent
	 */
	public void applySkin(PageEvent pageEvent) {
		this.enterButton.applySkin(pageEvent);
		this.questionButton.applySkin(pageEvent);
		this.addUserButton.applySkin(pageEvent);
	}

	public void loadUser() {
		this.profiles = controller.getProfiles();
		// A remembered user is copied into the fields, and the lookup then sets the password
		// controls and enter button to match.
		this.currentUser = controller.getCurrentUser();

		fillFieldsFromUser();
		lookupUser();
		
		this.firstNameField.requestFocus();
	}

	public void reset() {
	}
}

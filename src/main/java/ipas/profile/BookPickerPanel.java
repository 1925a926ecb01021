/*
 * Lists the signed-in user's products in a single-selection list and keeps the buttons and the
 * note line in step with that selection. load fills the list from the coordinator's current user
 * and must run before the panel is shown, since it also fetches the row icon. Every selection
 * change goes through updateButtons, which alone decides whether Open is enabled. The double click
 * and the Open button both end in pick, so a book can only be picked through the same guard.
 */
package ipas.profile;

import ipas.core.MainWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The book picker: the signed-in user's books. "Add a Book" and "Remove a Book" fire
 * AddVBookClick / RemoveVBookClick; "Open" (or a double click) makes the chosen book the
 * coordinator's product and fires PickVBookClick. A book whose trial has ended can't be opened.
 */
public class BookPickerPanel extends JPanel {

	/**
	 * Supplies the current user when loading and receives the picked book through setProduct.
	 */
	private final VBookCoordinator coordinator;

	/**
	 * The list's model; load empties and refills it, and updateButtons checks whether it is empty.
	 */
	private final DefaultListModel<UserProfile.Product> books = new DefaultListModel<UserProfile.Product>();

	private final JList<UserProfile.Product> bookList = new JList<UserProfile.Product>(books);

	private final JLabel titleLabel = new JLabel("My Books", SwingConstants.CENTER);

	/**
	 * Holds a single space rather than an empty string when there is nothing to say, so the label
	 * keeps a text row's height and the buttons don't jump.
	 */
	private final JLabel noteLabel = new JLabel(" ", SwingConstants.CENTER);

	private final JButton addButton = new JButton("Add a Book");

	private final JButton removeButton = new JButton("Remove a Book");

	private final JButton pickButton = new JButton("Open");

	/**
	 * Set by load; until then the renderer draws rows without an icon.
	 */
	private Icon bookIcon = null;

	public BookPickerPanel(VBookCoordinator coordinator) {
		super(new BorderLayout(8, 8));
		this.coordinator = coordinator;
		setBorder(BorderFactory.createEmptyBorder(20, 60, 20, 60));
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
		bookList.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// With one selection at most, getSelectedValue names the single book that updateButtons
		// and pick act on.
		bookList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		bookList.setCellRenderer(new BookRenderer());
		bookList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		});
		bookList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Uses the Open button's enabled state as the rule, so a double click on an
				// expired book or on empty space does nothing.
				if (e.getClickCount() == 2 && pickButton.isEnabled()) pick();
			}
		});
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The old value "" and the new value "click" differ, so a property change fires on
				// every click.
				firePropertyChange("AddVBookClick", "", "click");
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePropertyChange("RemoveVBookClick", "", "click");
			}
		});
		pickButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pick();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 4));
		buttons.add(addButton);
		buttons.add(removeButton);
		buttons.add(pickButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(noteLabel, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);

		add(titleLabel, BorderLayout.NORTH);
		add(new JScrollPane(bookList), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	/** Lists the current user's books, the one used last chosen. */
	public void load(MainWindow shell) {
		// Fetched on each load, then drawn by the renderer in every row.
		bookIcon = shell.getIcon("book.png");
		// Emptied first so that repeated loads don't list a book twice.
		books.clear();
		UserProfile user = coordinator.getCurrentUser();
		// Without a signed-in user the list stays empty and updateButtons shows the "no books"
		// note.
		if (user != null) {
			UserProfile.Product[] products = user.getProducts();
			for (int i = 0; i < products.length; i++) {
				books.addElement(products[i]);
			}
			UserProfile.Product recent = user.getRecentProductEntry();
			// The recently used book is selected and scrolled into view; only when there is none
			// does the first book get chosen.
			if (recent != null) bookList.setSelectedValue(recent, true);
			else if (products.length > 0) bookList.setSelectedIndex(0);
		}
		// Called explicitly so the buttons also match a list that stayed empty and fired no
		// selection event.
		updateButtons();
	}

	public void showPanel() {
		setVisible(true);
		bookList.requestFocusInWindow();
	}

	public void hidePanel() {
		setVisible(false);
	}

	/**
	 * Remove is enabled whenever the list has any book, selected or not; Open only for a selected
	 * book that hasn't expired. For example, selecting an expired book disables Open and the note
	 * reads that its trial ended on its expiry date.
	 */
	private void updateButtons() {
		UserProfile.Product book = bookList.getSelectedValue();
		removeButton.setEnabled(!books.isEmpty());
		if (book == null) {
			pickButton.setEnabled(false);
			noteLabel.setText(books.isEmpty() ? "You have no books yet: add one." : " ");
		} else if (book.isExpired()) {
			pickButton.setEnabled(false);
			noteLabel.setText("The trial of \"" + book.getDisplayName() + "\" ended on " + book.getExpiryDate() + ".");
		} else {
			pickButton.setEnabled(true);
			// A book in its grace period can still be opened, but the note warns when its trial
			// ends.
			noteLabel.setText(book.isGraceExpired() ? "The trial of \"" + book.getDisplayName() + "\" ends on "
					+ book.getExpiryDate() + "." : " ");
		}
	}

	private void pick() {
		UserProfile.Product book = bookList.getSelectedValue();
		// The guard is repeated here because pick is reachable from both the button and the double
		// click.
		if (book == null || book.isExpired()) return;
		// The coordinator gets the book before the event fires, so listeners already find it as
		// the current product.
		coordinator.setProduct(book);
		firePropertyChange("PickVBookClick", "", book.getDisplayName());
	}

	private class BookRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The model only ever holds Product values, so the cast holds for every row.
			UserProfile.Product book = (UserProfile.Product) value;
			String text = book.getDisplayName();
			if (book.isExpired()) text += "   (trial ended)";
			// The superclass is given the text, not the book, so it draws the selection colours
			// and the label; the icon is set afterwards because the default renderer clears the
			// icon for a value that isn't an Icon.
			super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			setIcon(bookIcon);
			return this;
		}
	}
}

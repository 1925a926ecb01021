package ipas.profile.viewer;

import ipas.core.PageEvent;
import ipas.profile.UserProfile;
import ipas.profile.VBookCoordinator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The book viewer: shows the chosen book as its product.info.ini describes it, the short
 * title, the instruction for the table of contents and the table of contents itself.
 */
public class iViewer extends JPanel {

	private final VBookCoordinator coordinator;

	private final JLabel titleLabel = new JLabel();

	private final JTextArea instruction = new JTextArea();

	private final DefaultListModel<String> contents = new DefaultListModel<String>();

	private final JList<String> contentsList = new JList<String>(contents);

	private final JLabel footer = new JLabel(" ");

	public iViewer(VBookCoordinator coordinator) {
		super(new BorderLayout(8, 8));
		this.coordinator = coordinator;
		setBorder(BorderFactory.createEmptyBorder(16, 24, 16, 24));
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
		instruction.setEditable(false);
		instruction.setOpaque(false);
		instruction.setLineWrap(true);
		instruction.setWrapStyleWord(true);
		instruction.setFont(new Font("Tahoma", Font.PLAIN, 14));
		contentsList.setFont(new Font("Tahoma", Font.PLAIN, 16));
		JPanel north = new JPanel(new BorderLayout(4, 8));
		north.setOpaque(false);
		north.add(titleLabel, BorderLayout.NORTH);
		north.add(instruction, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(new JScrollPane(contentsList), BorderLayout.CENTER);
		add(footer, BorderLayout.SOUTH);
	}

	/**
	 * Fills the viewer from the chosen book. Where the picker has not read the book's
	 * product.info.ini yet, the viewer reads the downloaded copy.
	 */
	public void showViewer() {
		UserProfile.Product book = coordinator.getBookSelection();
		contents.clear();
		if (book == null) {
			titleLabel.setText("No book chosen");
			instruction.setText("");
			footer.setText(" ");
			return;
		}
		if (book.getTableOfContents().isEmpty()) {
			URL info = coordinator.getPublisherUrls().getProductInfoUrl();
			URL local = coordinator.getSettings().getCache().getCachedUrl(info);
			if (new File(local.getPath()).isFile()) book.loadInfo(local);
		}
		titleLabel.setText(book.getDisplayName());
		instruction.setText(book.getTocInstruction() == null ? "" : book.getTocInstruction());
		Vector toc = book.getTableOfContents();
		for (int i = 0; i < toc.size(); i++) {
			UserProfile.Product.TocEntry entry = (UserProfile.Product.TocEntry) toc.elementAt(i);
			contents.addElement(entry.getTitle() + "  -  " + entry.getDescription());
		}
		String instrument = book.getTunerInstrument();
		footer.setText((instrument == null ? "" : "Instrument: " + instrument + "     ")
				+ (book.hasDaysRemaining() ? "Trial ends " + book.getExpiryDate() : ""));
		setVisible(true);
		revalidate();
		repaint();
	}

	public void closeViewer() {
		setVisible(false);
		contents.clear();
	}

	/** Takes the viewer's heading image ("viewer.png") from the skin, when it has one. */
	public void handlePageEvent(PageEvent event) {
		File image = new File(event.getResourceDir() + "viewer.png");
		titleLabel.setIcon(image.isFile() ? new ImageIcon(image.getPath()) : null);
	}
}

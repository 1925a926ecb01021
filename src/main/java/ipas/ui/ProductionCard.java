/*
 * Builds a 720×540 summary panel with two side-by-side cells. The left cell stacks the production
 * title, a "performed by" caption, the performer's name and the description lines. The right cell
 * holds a logo above a print date and a credit line. The constructor first lays out labels with
 * placeholder text, then loads the logo and fills the labels from the Wizard section of the
 * production INI data.
 */
package ipas.ui;

import common.util.IniFile;
import com.toolkit.swing.layout.VerticalLayout;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * This panel contains the descriptive text fields as well as the logo
 * image and a credit statement.
 */
public class ProductionCard extends JPanel {
	private IniFile production;
	private String performerName;
	private ImageIcon backgroundIcon;
	JLabel titleLabel = new JLabel();
	JPanel performersPanel = new JPanel();
	VerticalLayout performersLayout = new VerticalLayout();
	JLabel nameLabel = new JLabel();
	JLabel performedByLabel = new JLabel();
	/**
	 * Gives the description panel a 20-pixel top margin, separating its lines from the name above.
	 */
	Border emptyBorder = BorderFactory.createEmptyBorder(20,0,0,0);
	JPanel bottomPanel = new JPanel();
	JPanel headerPanel = new JPanel();
	VerticalLayout headerLayout = new VerticalLayout();
	JLabel creditLabel = new JLabel();
	JLabel dateLabel = new JLabel();
	JPanel southPanel = new JPanel();
	JPanel imagePanel = new JPanel();
	BorderLayout bottomLayout = new BorderLayout();
	VerticalLayout southLayout = new VerticalLayout();
	JLabel logoLabel = new JLabel();
	VerticalLayout imageLayout = new VerticalLayout();
	GridLayout gridLayout = new GridLayout();

	/**
	 * Construct the production summary panel.
	 */
	public ProductionCard(PageEvent event, IniFile production, String performer) {
		try {
			// Layout runs first because it sets the fonts and adds every label to its panel;
			// populate then overwrites the placeholder texts and appends description labels to
			// performersPanel. At this point backgroundIcon is still null, so the icon set inside
			// buildUi stays empty until the next two lines.
			buildUi();
			// The file name is joined to the resource directory by plain concatenation, so that
			// directory string must already end with a path separator.
			backgroundIcon = new ImageIcon(event.getResourceDir() + "Pyware.whiteback.smallest.jpg");
			logoLabel.setIcon(backgroundIcon);
			this.production = production;
			this.performerName = performer;
			populate();
		} catch (Exception e) {
			// A failure is only printed, and the panel keeps whatever layout and text were set
			// before the exception.
			e.printStackTrace();
		}
	}

	private void buildUi() throws Exception {
		this.setLayout(gridLayout);
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Production Title");
		performersPanel.setLayout(performersLayout);
		nameLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setText("name");
		performedByLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
		performedByLabel.setHorizontalAlignment(SwingConstants.CENTER);
		performedByLabel.setText("performed by");
		this.setOpaque(true);
		this.setPreferredSize(new Dimension(720, 540));
		performersPanel.setBorder(emptyBorder);
		performersPanel.setOpaque(false);
		headerPanel.setLayout(headerLayout);
		headerLayout.setAlignment(FlowLayout.CENTER);
		creditLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
		creditLabel.setHorizontalAlignment(SwingConstants.CENTER);
		creditLabel.setText("Created using Fieldmark 3D.");
		bottomPanel.setLayout(bottomLayout);
		dateLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
		dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		dateLabel.setText("print date");
		southPanel.setLayout(southLayout);
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setText("");
		logoLabel.setIcon(backgroundIcon);
		imagePanel.setLayout(imageLayout);
		imageLayout.setAlignment(FlowLayout.CENTER);
		headerPanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		southPanel.setOpaque(false);
		imagePanel.setOpaque(false);
		// With GridLayout's default single row, this column count is ignored and each added
		// component gets its own cell: here the header and bottom panels sit side by side, 80
		// pixels apart.
		gridLayout.setColumns(2);
		gridLayout.setHgap(80);
		headerPanel.add(titleLabel);
		headerPanel.add(performedByLabel);
		headerPanel.add(nameLabel);
		headerPanel.add(performersPanel);
		this.add(headerPanel);
		this.add(bottomPanel);
		southPanel.add(dateLabel);
		southPanel.add(creditLabel);
		bottomPanel.add(southPanel,  BorderLayout.SOUTH);
		bottomPanel.add(imagePanel, BorderLayout.CENTER);
		imagePanel.add(logoLabel);
	}

	/**
	 * Allow for multiple lines in text description,
	 * @param line Text to content of another JLabel()
	 */
	private void addDescriptionLine(String line) {
		JLabel item = new JLabel();
		item.setFont(new Font("Dialog", Font.PLAIN, 14));
		item.setHorizontalAlignment(SwingConstants.CENTER);
		item.setText(line);
		performersPanel.add(item);
	}

	/**
	 * Scan values in the current production INI file.
	 * Fill in the fields, one label per line of description.
	 */
	private void populate() {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// The date uses the default locale's medium style.
		dateLabel.setText("Printed " + dateFormat.format(new Date(System.currentTimeMillis())));
		titleLabel.setText(this.production.getString("Wizard", "Title", "Untitled Production"));
		// The trailing newline terminates the final segment so the loop emits it. For example,
		// "A\nB" becomes "A\nB\n" and yields labels "A" and "B" before indexOf returns -1. An
		// empty description yields one empty label, and blank lines yield empty labels.
		String description = this.production.getString("Wizard", "Description", "") + '\n';
		int start = 0;
		int limit = description.indexOf('\n');
		while (limit != -1) {
			String line = description.substring(start, limit);
			start = limit + 1;
			limit = description.indexOf('\n', start);
			addDescriptionLine(line);
		}
		nameLabel.setText(this.performerName);
	}

}

/*
 * Builds a transparent card that stacks the drill title, a caption line and a performer name in a
 * centered vertical column. Each label's font and placeholder text are set first and then replaced
 * by the constructor's values.
 */
package ipas.ui;

import app.data.DrillDocument;
import app.data.Marker2;
import com.toolkit.swing.layout.VerticalLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TitleCard extends JPanel {
	private VerticalLayout layout = new VerticalLayout();
	private JLabel titleLabel = new JLabel();
	private JLabel performedLabel = new JLabel();
	private JLabel nameLabel = new JLabel();
	private JPanel spacer = new JPanel();

	/**
	 * Construct a title card for the current performer.
	 */
	public TitleCard(DrillDocument doc, Marker2 performer) {
		try {
			// Layout must run first, since it adds the labels and writes placeholder texts that
			// the next lines replace.
			buildUi();
			titleLabel.setText(doc.getTitle());
			nameLabel.setText(performer.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Construct a title card with custom text and an empty name.
	 */
	public TitleCard(DrillDocument doc, String performer) {
		try {
			// The given text replaces the "Performed by:" caption and the name line is blanked, so
			// only the title and this text show.
			buildUi();
			titleLabel.setText(doc.getTitle());
			performedLabel.setText(performer);
			nameLabel.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildUi() throws Exception {
		this.setLayout(layout);
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 32));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("<Title>");
		layout.setAlignment(FlowLayout.CENTER);
		layout.setVgap(15);
		performedLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
		performedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		performedLabel.setText("Performed by:");
		nameLabel.setFont(new Font("Dialog", Font.BOLD, 30));
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setText("<Name>");
		this.setOpaque(false);
		spacer.setOpaque(false);
		// The blank spacer adds about 20 pixels between the title and the caption, on top of the
		// layout's 15-pixel gaps.
		spacer.setPreferredSize(new Dimension(10, 20));
		this.add(titleLabel);
		this.add(spacer);
		this.add(performedLabel);
		this.add(nameLabel);
	}
}

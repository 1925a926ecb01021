/*
 * Shows the coordinator's product catalog as a four-column table. The model keeps no rows of its
 * own: every row count and cell is read from the coordinator's current catalog at the moment the
 * table asks. Adding the panel to a displayed container fires a data change so the table re-reads
 * the catalog then, and applyDisplay swaps the heading image with the skin.
 */
package ipas.profile.catalog;

import ipas.core.PageEvent;
import ipas.profile.ProductCatalog;
import ipas.profile.VBookCoordinator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The publisher's catalog: every product of publisher.settings.ini with its group, trial days
 * and whether the publisher has it switched on.
 */
public class CatalogPanel extends JPanel {

	private static final String[] COLUMNS = { "Title", "Group", "Trial days", "Available" };

	private final VBookCoordinator coordinator;

	private final JLabel titleLabel = new JLabel("Catalog");

	private final CatalogModel model = new CatalogModel();

	public CatalogPanel(VBookCoordinator coordinator) {
		super(new BorderLayout(6, 6));
		this.coordinator = coordinator;
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
		add(titleLabel, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The table only learns of a new or changed catalog through this event, since the model
		// caches nothing.
		model.fireTableDataChanged();
	}

	/** The heading takes the skin's image "catalog.png", when the skin has one. */
	public void applyDisplay(PageEvent event) {
		File icon = new File(event.getResourceDir() + "catalog.png");
		// A skin without the image clears the icon, so a previous skin's image doesn't linger.
		titleLabel.setIcon(icon.isFile() ? new ImageIcon(icon.getPath()) : null);
	}

	private class CatalogModel extends AbstractTableModel {

		private ProductCatalog.ProductEntry[] entries() {
			ProductCatalog catalog = coordinator.getProductCatalog();
			// No catalog yet gives an empty table instead of a failure.
			return catalog == null ? new ProductCatalog.ProductEntry[0] : catalog.getProducts();
		}

		public int getRowCount() {
			return entries().length;
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			ProductCatalog.ProductEntry e = entries()[row];
			switch (column) {
			case 0:
				return e.getTitle();
			case 1:
				return e.getGroup();
			case 2:
				// Products without a trial limit show an empty cell rather than a number.
				return e.hasLimit() ? Integer.toString(e.getLimit()) : "";
			default:
				// The default branch serves the last column, "Available".
				return e.isEnabled() ? "yes" : "no";
			}
		}
	}
}

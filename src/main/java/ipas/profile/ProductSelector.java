/*
 * A combo box that lists the coordinator's product entries as centred labels. loadProducts refills
 * the list while the updating flag suppresses item events, then selects the entry whose download
 * URL matches the publisher's product path. The preferred entry from the first load that finds one
 * becomes the default that restoreSelection returns to. getSelectedName and findValue map between
 * download URLs and titles.
 */
package ipas.profile;

import javax.swing.JComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ProductSelector extends JComboBox {

	/**
	 * Set by the last loadProducts call; it is null before that, so findValue needs a prior load.
	 */
	private ProductCatalog.ProductEntry products[];
	private ProductCatalog.ProductEntry defaultProduct = null;
	/**
	 * The last listed entry whose download URL equals the product path, ignoring case; it is kept
	 * across loads.
	 */
	private ProductCatalog.ProductEntry preferredProduct = null;

	//to prevent event loops, store a status variable
	private boolean updating = false;
	
	public ProductSelector() {
		super();
		setFocusable(false);
		setRenderer(new ItemRenderer());
	}
	
	public void restoreSelection() {
		setSelectedItem(defaultProduct);
	}
	
	@Override
	public void fireItemStateChanged(ItemEvent e)  {

		//only allow state changes outside the loop
		//so we can populate the list without firing
		//actions multiple times...
		if(!updating) super.fireItemStateChanged(e);
	}
	
	private class ItemRenderer extends JLabel implements ListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			// A null value is rendered as empty text.
			setText(value == null ? "" : value.toString());

			if(isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setHorizontalAlignment(CENTER);
			setOpaque(true);
			// One label serves every cell, so each call resets every property that the previous
			// cell changed.
			return this;
		}
	}
	
	public void loadProducts(VBookCoordinator loader) {
		
		updating = true;
		this.removeAllItems();
		
		String defaultValue = loader.getPublisherUrls().getProductPath();
		this.products = loader.getChapters();

		for(int i = 0; i < products.length; i++) {
			
			// The comparison ignores case, and a later match overwrites an earlier one.
			if(products[i].getDownloadUrl().equalsIgnoreCase(defaultValue))
				preferredProduct = products[i];
			
			this.addItem(products[i]);
		}
		
		if(preferredProduct != null) {
			this.setSelectedItem(preferredProduct);
			if(defaultProduct == null) defaultProduct = preferredProduct;
			
		}
		
		// Cleared so that user selections fire item events again.
		updating = false;
	}
	
	public ProductCatalog.ProductEntry getSelectedProduct() {
		return (ProductCatalog.ProductEntry)getSelectedItem();
	}
	
	public String getSelectedName() {
		ProductCatalog.ProductEntry entry = getSelectedProduct();
		// Null when nothing is selected.
		return entry == null ? null : entry.getDownloadUrl();
	}
	
	/**
	 * Returns the title of the first entry whose download URL matches name, ignoring case, or null
	 * when none does.
	 */
	public String findValue(String name) {
		for(int i = 0; i < products.length; i++) {
			if(products[i].getDownloadUrl().equalsIgnoreCase(name)) {
				return products[i].getTitle();
			}
		}
		return null;
	}
}

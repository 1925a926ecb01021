package ipas.profile;

import common.util.FileUtil;
import common.util.IniFile;
import common.util.PlatformInfo;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the product catalog: the available products, the updates
 * for the current platform, e-mail texts, skins and other text
 * entries.
 */
public class ProductCatalog
	{
	
	/**
	 * The list of all products in the catalog.
	 * 
	 * @global
	 */
	private Vector products = new Vector();	
	/**
	 * The list of all updates for the current platform.
	 * 
	 * @global
	 */
	private Vector updates = new Vector();
	
	/**
	 * The content of the password e-mail.
	 */
	private String passwordEmailContent;
	/**
	 * The subject of the password e-mail.
	 * @global
	 */
	private String passwordEmailSubject;
	/**
	 * Holds the e-mail content for the teacher e-mail.
	 */
	private String teacherEmailContent;
	/**
	 * The subject of the teacher e-mail.
	 * @global
	 */
	private String teacherEmailSubject;
	/**
	 * True if the number of products matches the expected total.
	 */
	private boolean productCountValid = false;
	
	/**
	 * The skins listed for the hybrid updates.
	 */
	private String skins[];
	
	/**
	 * The entries of the "Text" section, and the disabled message.
	 */
	private Hashtable texts = new Hashtable();
	
	/**
	 * Returns true if the number of products matched the total
	 * given in the "Security" section.  Products are only loaded
	 * in that case.
	 * 
	 * @return
	 */
	public boolean isProductCountValid()
		{
		return productCountValid;
		}
	/**
	 * Enables or disables a specific product.
	 * 
	 * @param product
	 * @param enabled
	 */
	public void setProductEnabled(String product, boolean enabled)
		{
		ProductCatalog.ProductEntry pe = findProductByName(product);
		if (pe != null) pe.enabled = enabled;
		}
	/**
	 * Sets the disabled message.
	 * 
	 * @param disable
	 */
	public void setDisabledMessage(String disable)
		{
		texts.put("disabledMessage", disable);
		}
	/**
	 * Reads the catalog from the given .INI source.
	 */
	public ProductCatalog(URL source)
		{
		IniFile ini;
		
		ini = new IniFile(source);
		String[] keys = ini.getKeys("Products");
		
		int keyCount = ini.getInt("Security",
			"TotalProducts", -1);
		productCountValid = (keys.length == keyCount);
		
		// Only read the entries if the count matches.
		
		if (productCountValid == true)
			{
			for (int i=0;i < keys.length;i++)
				{
				products.add(new ProductEntry(
					keys[i],
					ini.getStrings(
					"Products", keys[i])));
				}
			}
		
		// The e-mail texts.
		
		passwordEmailContent = ini.getString(
			"Password Email", "Content", "")
			.replace('|', '\n');
		
		
		passwordEmailSubject = ini.getString(
			"Password Email", "Subject", null);
		
		
		teacherEmailContent = ini.getString(
			"Teacher Email", "Content", "")
			.replace('|', '\n');
		
		
		teacherEmailSubject = ini.getString(
			"Teacher Email", "Subject", null);
		
		skins = ini.getStrings(
			"Hybrid Updates", "Skins");
		
		// Get the updates, depending on the platform.
		
		String sectionToLoad;
		if (PlatformInfo.isMac() == true)
			{
			sectionToLoad = "Mac Updates";
			}
		else
			{
			sectionToLoad = "Windows Updates";
			}
		
		String st[] = ini.getKeys(sectionToLoad);
		
		for (int i=0;i < st.length;i++)
			{
			updates.add(new UpdateEntry(st[i],
				ini.getStrings(sectionToLoad, st[i])));
			}
		
		// Loads all the text parts of the properties file.
		
		String st2[] = ini.getKeys("Text");
		for (int i=0;i < st2.length;i++)
			{
			texts.put(st2[i], ini.getString("Text", st2[i], ""));
			}
		}
	/**
	 * Returns an entry for the extra text.
	 * 
	 * @param entry
	 * @return
	 */
	public String getText(String entry)
		{
		return (String) texts.get(entry);	
		}
	/**
	 * Gets the content of the password e-mail.
	 * @return
	 */
	public String getPasswordEmailContent()
		{
		return passwordEmailContent;
		}
	/**
	 * Gets the subject of the password e-mail.
	 * @return
	 */
	public String getPasswordEmailSubject()
		{
		return passwordEmailSubject;
		}
	/**
	 * Gets the e-mail subject for the product
	 * when sending a teacher sign up request.
	 * 
	 * @return
	 */
	public String getTeacherEmailSubject()
		{
		return teacherEmailSubject;
		}
	/**
	 * Gets the e-mail content that appears in the teacher request
	 * form.
	 * 
	 * @return
	 */
	public String getTeacherEmailContent()
		{
		return teacherEmailContent;
		}

	/**
	 * Returns the specified product entry.
	 * 
	 * @param product
	 * @return
	 */
	private ProductEntry getProduct(int product)
		{
		return (ProductEntry) products.elementAt(product);
		}
	/**
	 * Gets the titles of all products.
	 * 
	 * @return
	 */
	public String[] getProductNames()
		{
		String[] prodName = new String[products.size()];
		for (int i=0;i < prodName.length;i++)
			{
			prodName[i] = getProduct(i) .title;
			}
		return prodName;
		}
	/**
	 * Gets all products.
	 * 
	 * @return
	 */
	public ProductEntry[] getProducts()
		{
		ProductEntry[] pf = new ProductEntry[products.size()];
		products.copyInto(pf);
		return pf;
		}
	/**
	 * Finds the product by name, or null if it is not found.
	 * 
	 * @param name
	 * @return
	 */
	public ProductEntry findProductByName(String name)
		{
		for (int i=0;i < products.size();i++)
			{
			if (getProduct(i) .name.equalsIgnoreCase(
				name)) return getProduct(i);
			}
		return null;
		}
	/**
	 * Returns the skins.
	 * 
	 * @return
	 */
	public String[] getSkins()
		{
		return skins;
		}
	/**
	 * Finds an update by name, or null if it is not found.
	 * @param item
	 * @return
	 */
	public UpdateEntry findUpdate(String item)
		{
		UpdateEntry ue;
		for (int i=0;i < updates.size();i++)
			{
			ue = (UpdateEntry) updates.elementAt(i);
			if (ue.name.equalsIgnoreCase(item))
				return ue;
			}
		return null;
		}
	
	/**
	 * Gets the products of the given group.
	 * 
	 * @param name
	 * @return
	 */
	public ProductEntry[] getProductsByName(String name)
		{
		ProductEntry pe;
		Vector holder = new Vector();
		for (int i=0;i < products.size();i++)
			{
			pe = getProduct(i);
			if (pe.group.equalsIgnoreCase(name)) holder.add(pe);
			}
		ProductEntry[] pf = new ProductEntry[holder.size()];
		holder.copyInto(pf);
		return pf;
		}
	/**
	 * A product entry of the "Products" section.
	 *
	 */
	public class ProductEntry
		{
		/**
		 * The key of the product.
		 * 
		 * @global
		 */
		private String name;
		/**
		 * The title, also used by toString().
		 * @global
		 */
		private String title;
		
		/**
		 * The group of the product.
		 */
		private String group;
		
		/**
		 * The download path of the product.
		 * 
		 * @global
		 */
		private String downloadUrl;
		/**
		 * The limit in days.  Less than 1 means no limit.
		 */
		private int minVersion = 0;
		/**
		 * How many days before the product expires that
		 * we should warn the user about it?
		 */
		private int warningDays = 0;
		/**
		 * Set it to false if we can't get at it.
		 */
		private boolean enabled = true;
		
		/**
		 * Constructs the whole thing.
		 * 
		 * @param name
		 * @param parts
		 */
		public ProductEntry(String name, String[] parts)
			{
			this.name = name;
			title = parts[0];
			group = parts[1];
			downloadUrl = parts[2];
			
			if (parts.length > 3)
				{
				minVersion = Integer.parseInt(
					parts[3]);
				}
			if (parts.length > 4)
				{
				warningDays = Integer.parseInt(
					parts[4]);
				}
			}
		/**
		 * The title
		 * @return
		 */
		public String getTitle()
			{
			return title;
			}
		/**
		 * The name
		 */
		public String getName()
			{
			return name;
			}
		/**
		 * The product group
		 */
		public String getGroup()
			{
			return group;
			}
		/**
		 * The download URL
		 */
		public String getDownloadUrl()
			{
			return downloadUrl;
			}
		/**
		 * Returns the limit if we have one,
		 * or 0 otherwise.
		 * 
		 * @return
		 */
		public int getLimit()
			{
			if (hasLimit() == false) return 0;
			return minVersion;
			}
		/**
		 * Can have limit.
		 * @return
		 */
		public boolean hasLimit()
			{
			if (minVersion > 0) return true;
			return false;
			}
		/**
		 * The number of days before expiry in which the user
		 * is warned.
		 * 
		 * @return
		 */
		public int getWarningDays()
			{
			return warningDays;
			}
		/**
		 * Returns whether or not the whole thing is enabled.
		 * 
		 * @return
		 */
		public boolean isEnabled()
			{
			return enabled;
			}
		/**
		 * Get the message that is provided when the module is not
		 * enabled.  It is the "disabledMessage" entry of the
		 * [Text] section, or the one set with setDisabledMessage.
		 * 
		 * @return
		 */
		public String getDisabledMessage()
			{
			return (String) texts.get("disabledMessage");
			}
		/**
		 * Returns the title.
		 */
		@Override
		public String toString()
			{
			return title;
			}
		}
	/**
	 * Structures a few key bits of information that go into an update
	 * 
	 *
	 */
	public class UpdateEntry
		{
		/**
		 * Name of the update.
		 */
		private String name;
		/**
		 * Size of the update.
		 */
		private int size;
		/**
		 * Path of the update.
		 */
		private String path;
		
		/**
		 * Reads the size and path from the given details.
		 */
		public UpdateEntry(String name, String[] details)
			{
			this.name = name;
			size = Integer.parseInt(details[0]);
			path = details[1];
			}
		/**
		 * And here it is
		 * @return
		 */
		public String getName()
			{
			return name;
			}
		/**
		 * The size of the update.
		 * @return
		 */
		public int getSize()
			{
			return size;
			}
		/**
		 * Path to pull the product.
		 * @return
		 */
		public String getPath()
			{
			return path;
			}
		/**
		 * Decoded path to pull the product.
		 * @return
		 */
		public String getDecodedPath()
			{
			return FileUtil.decode(path);
			}
		}
	}

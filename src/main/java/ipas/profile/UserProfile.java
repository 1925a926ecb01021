package ipas.profile;

import common.util.EmailServiceSettings;
import common.util.FileUtil;
import common.util.IniFile;
import common.util.ProfileCreator;

import ipas.AppConstants;
import ipas.profile.store.ProfileStore;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * The user profile holds the settings of one user: sign-in details,
 * e-mail settings, registered products and the profile store.
 * It is read from and written to the profile.ini file in the
 * profile directory.
 */
public class UserProfile
	{	
	/**
	 * The file version written to the profile.ini file.
	 */
	private static int fileVersion = 1;
	/**
	 * This is the profile.ini file.
	 * 
	 * @global
	 */
	private String profileFile;
	/**
	 * Profile needs to know the directory to save to because it
	 * has to tell the ProfileStore where to save the details.
	 * 
	 * @global
	 */
	private String profileDir;
	/**
	 * The first name of the user.
	 * 
	 * @global
	 */
	private String firstName;
	/**
	 * The last name of the user.
	 * 
	 * @global
	 */
	private String lastName;
	/**
	 * Password is *optional.*
	 * 
	 * @global
	 */
	private String password = "";
	
	/**
	 * The user e-mail address.
	 * 
	 * @global
	 */
	private String userEmail;
	/**
	 * A password associated with the user email address.
	 * 
	 * @global
	 */
	private String userEmailPassword;
	/**
	 * The teacher e-mail address.
	 * 
	 * @global
	 */
	private String teacherEmail;
	/**
	 * The e-mail service settings, or null if there is none.
	 * 
	 * @global
	 */
	private EmailServiceSettings emailService;
	/**
	 * A vector of products registered for a particular profile.
	 * 
	 * @global
	 */
	private Vector products = new Vector();
	/**
	 * Handles the storage and retrieval of activity results.
	 * 
	 * @global
	 */
	private ProfileStore profileStore;
	
	/**
	 * The key of the product the user most recently worked with.
	 */
	private String recentProduct = null;
	
	/**
	 * Creates a profile in a new directory from the settings of
	 * another profile.
	 * 
	 * @param dir
	 * @param copy
	 * @param first
	 * @param last
	 */
	public UserProfile(String dir, UserProfile copy, String first, String last)
	{
		firstName = first.trim();
		lastName = last.trim();
		
		profileDir = dir + getFullName() + "/";
		profileFile = profileDir + "profile.ini";
		
		load(copy.profileFile);
		// the copy's settings, under the new profile's own names
		firstName = first.trim();
		lastName = last.trim();
	}
	
	/**
	 * Used when creating a new, fresh user profile.
	 * 
	 * @param dir
	 * @param first
	 * @param last
	 */
	public UserProfile(String dir, String first, String last)
	{
		firstName = first.trim();
		lastName = last.trim();
		
		profileDir = dir + getFullName() + "/";
		profileFile = profileDir + "profile.ini";
		
		profileStore = new ProfileStore(profileDir);
	}
	
	/**
	 * Loads the profile from the given directory.
	 * 
	 * @param profileDir The profile directory that we are loading
	 * from.  Does not contain "profile.ini".
	 */
	public UserProfile(String profileDir)
	{
		this.profileDir = profileDir;
		this.profileFile = profileDir + "profile.ini";
		load(profileFile);
	}
	/**
	 * Reads in the profile from the .INI file.
	 * 
	 * @param fName
	 */
	private void load(String fName)
	{
		IniFile profile = new IniFile(fName);
		firstName = profile.getString("SignIn", "FirstName", "");
		lastName = profile.getString("SignIn", "LastName", "");
		password = profile.getString("SignIn", "Password", "");
		
		userEmail = profile.getString("UserEmail", "Address", "");
		userEmailPassword = profile.getString("UserEmail", "Password", "");
		
		teacherEmail = profile.getString("TeacherEmail", "Address", "");
		
		emailService = new EmailServiceSettings(profile);
		if (emailService.getName().equalsIgnoreCase("none") == true) emailService = null;
		
		String products[] = profile.getKeys("Products");
		for (int i = 0; i < products.length; i++)
			{
			this.products.add(new Product(this, profile, products[i]));
			}
		
		profileStore = new ProfileStore(profile, profileDir);
		
		recentProduct = profile.getString("Recents", "Product", null);
	}
	/**
	 * Saves the profile to the current profile file name.
	 */
	private void save() throws IOException
	{
		IniFile profile = new IniFile(profileFile);
		
		profile.setString("What Is This File?",
			"Info", "This file contains important settings for " +
			getFullName() + ".  Don't delete it!!!");
		
		profile.setInt("General", "FileVersion", fileVersion);
		
		profile.setString("SignIn", "FirstName", firstName);
		profile.setString("SignIn", "LastName", lastName);
		profile.setString("SignIn", "Password", password);
		
		profile.setString("UserEmail", "Address", userEmail);
		profile.setString("UserEmail", "Password", userEmailPassword);
		
		profile.setString("TeacherEmail", "Address", teacherEmail);
		
		if (emailService == null)
			{
			profile.setString("EmailService", "Name", "none");
			}
		else
			{
			emailService.writeTo(profile);
			}
		
		// The products section is cleared and written again.
		profile.clearSection("Products");
		for (int i = 0; i < products.size(); i++)
			{
			getProduct(i).writeTo(profile);
			}
		
		profileStore.writeTo(profile);
		
		profile.setString("Recents", "Product", recentProduct);
		
		profile.setEncrypted("SignIn", true);
		profile.setEncrypted("UserEmail", true);
		profile.setEncrypted("TeacherEmail", true);
		profile.setEncrypted("Products", true);
		
		String pathFromFullFile = new File(profileFile).getParent();	
		(new File(pathFromFullFile)).mkdirs();
		
		profile.save();
	}
	/**
	 * Returns a product from the vector.
	 * 
	 * @param x
	 * @return
	 */
	private Product getProduct(int x)
	{
		return (Product) products.elementAt(x);
	}
	/**
	 * Decides if the trial of a product has expired.  A product that
	 * is not found, was never used, was last used more than the given
	 * number of days ago, or was last used in the future counts as
	 * expired.
	 * 
	 * @param product
	 * @param trialDays
	 * @return
	 */
	public boolean isTrialExpired(String product, int trialDays)
	{
		Product prod = findProduct(product);
		
		if (prod == null) return true;
		
		if (prod.lastUsed == 0) return true;
		
		if ((prod.lastUsed + (trialDays * AppConstants.dayMillis))
			< System.currentTimeMillis()) return true;
		
		// Handles the case where the current system time
		// is less than the last time the product was used.
		
		if (System.currentTimeMillis() < prod.lastUsed) return true;
		
		return false;
	}
	/**
	 * Used to record the last time a product was used.
	 * 
	 * @param product
	 */
	public void touchProduct(String product) throws IOException
	{
		Product prod = findProduct(product);
		if (prod != null) prod.markUsed();
		saveProfile(true);
	}
	/**
	 * Checks, ignoring case, whether the first name starts with the
	 * given string.
	 * 
	 * @param name
	 * @return
	 */
	public boolean startsWithFirstName(String name)
	{
		if (name == null) return false;
		return firstName.toLowerCase().startsWith(name.toLowerCase());
	}
	/**
	 * A method used to do a case insensitive comparison between the object's
	 * first name and lastname with a parameter first name and last name.
	 * 
	 * @param firstName
	 * @param lastName
	 * @return
	 */
	public boolean matchesName(String firstName, String lastName)
	{
		if (this.firstName.equalsIgnoreCase(firstName.trim())
			&& this.lastName.equalsIgnoreCase(lastName.trim())) return true;
		return false;
	}
	/**
	 * Gets the first name of the profile.
	 * 
	 * @return
	 */
	public String getFirstName()
	{
		return firstName;
	}
	/**
	 * Gets the last name of the profile.
	 * 
	 * @return
	 */
	public String getLastName()
	{
		return lastName;
	}
	/**
	 * Returns the full name from the profile.
	 * 
	 * @return
	 */
	public String getFullName()
	{
		return firstName + " " + lastName;
	}
	/**
	 * Returns the full name of the profile, with the last and first names
	 * reversed.
	 * 
	 * @return
	 */
	public String getReversedName()
	{
		return lastName + " " + firstName;
	}
	/**
	 * Sets the password used to lock the user profile.
	 * 
	 * @param password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
	/**
	 * Returns the password for the user profile.
	 * 
	 * @return
	 */
	public String getPassword()
	{
		return password;
	}
	/**
	 * Returns true if there is a password.
	 * 
	 * @return
	 */
	public boolean hasPassword()
	{
		if (password.length() > 0) return true;
		return false;
	}
	/**
	 * This checks a potential password to see if it matches the
	 * password of the profile.  Without a password, any value matches.
	 * 
	 * @param potentialPassword
	 * @return
	 */
	public boolean checkPassword(String potentialPassword)
	{
		if (hasPassword() == false) return true;
		if (password.equals(potentialPassword)) return true;
		return false;
	}
	/**
	 * Sets the e-mail service for the profile.
	 * 
	 * @param emailService
	 */
	public void setEmailService(EmailServiceSettings emailService)
	{
		this.emailService = emailService;
	}
	/**
	 * Returns the e-mail service.
	 * 
	 * @return
	 */
	public EmailServiceSettings getEmailService()
	{
		return emailService;
	}
	/**
	 * Returns TRUE if the e-mailservice is disabled.
	 * 
	 * @return
	 */
	public boolean isEmailServiceDisabled()
	{
		return emailService == null || ! emailService.isEnabled();
	}
	
	
	/**
	 * Sets the *user's* e-mail address and its password.
	 * 
	 * @param address
	 * @param password
	 */
	public void setUserEmail(
		String address, String password)
	{
		userEmail = address;
		userEmailPassword = password;
	}
	/**
	 * Gets the *user's* e-mail address.
	 * 
	 * @return
	 */
	public String getUserEmail()
	{
		return userEmail;
	}
	/**
	 * Gets the *user's* e-mail address password.
	 * 
	 * @return
	 */
	public String getUserEmailPassword()
	{
		return userEmailPassword;
	}
	
	
	/**
	 * Sets the *teacher's* e-mail address.
	 * 
	 * @param address
	 */
	public void setTeacherEmail(String address)
	{
		teacherEmail = address;
	}
	/**
	 * Gets the *teacher's* e-mail address.
	 * 
	 * @return
	 */
	public String getTeacherEmail()
	{
		return teacherEmail;
	}
	
	/**
	 * Returns a list of products.
	 * 
	 * @return
	 */
	public Product[] getProducts()
	{
		Product prod[] = new Product[products.size()];
		for (int i = 0; i < products.size(); i++)
			{
			prod[i] = getProduct(i);	
			}
		return prod;
	}
	/**
	 * Finds a product by its key, or null if it is not found.
	 * 
	 * @return
	 */
	public Product findProduct(String product)
	{
		if (product == null) return null;
		for (int i = 0; i < products.size(); i++)
			{
			if (getProduct(i).productKey.equalsIgnoreCase(
				product)) return getProduct(i);
			}
		return null;
	}
	/**
	 * Gets the first product.
	 * 
	 * @return
	 */
	public Product getFirstProduct()
	{
		if (products.size() == 0) return null;
		return getProduct(0);
	}
	/**
	 * Adds a product.
	 * 
	 * @param category
	 * @param pe
	 */
	public Product addProduct(String category, ProductCatalog.ProductEntry pe)
	{
		Product prodStore = new Product(this,
			category, pe);
		products.add(prodStore);
		return prodStore;
	}
	/**
	 * Updates a product.
	 * 
	 * @param category
	 * @param pe
	 */
	public Product updateProduct(String category, ProductCatalog.ProductEntry pe)
	{
		Product prodStore = findProduct(pe.getName());
		if (prodStore == null) return null;
		
		prodStore.extendDays(pe.getLimit());
		prodStore.category = category;
		return prodStore;
	}
	/**
	 * Sets the product that the user has most recently been working
	 * with.
	 * 
	 * @param name
	 */
	public void setRecentProduct(String name)
	{
		recentProduct = name;	
	}
	/**
	 * Returns the product that the user has most recently been working
	 * with.
	 * 
	 * @return
	 */
	public String getRecentProduct()
	{
		return recentProduct;
	}
	/**
	 * Removes products from the list.
	 * 
	 * @param prod
	 */
	public void removeProducts(Product[] prod)
	{
		for (int i = 0; i < prod.length; i++)
			{
			products.remove(prod[i]);
			}
	}
	/**
	 * Returns the recent product object.
	 * 
	 * @return
	 */
	public Product getRecentProductEntry()
	{
		return findProduct(recentProduct);
	}
	/**
	 * Saves the profile store to disk immediately.
	 */
	public void saveProfileStore()
	{
		profileStore.save(profileFile, profileDir);
	}
	/**
	 * Adds an entry to the store and saves the profile if the entry
	 * was added.
	 * 
	 * @param activity
	 * @param result
	 * @param text
	 */
	public void saveProductEntry(String activity, String result, String text)
	{
		if (profileStore.addEntry(activity, result, text) != null)
			{
			saveProfile(true);
			}
	}
	/**
	 * Checks a store entry to see if it is completed.
	 * 
	 * @param result
	 * @return
	 */
	public boolean checkStoreEntry(String result)
	{
		return profileStore.isComplete(result);
	}
	/**
	 * Gets the store so that it can be passed to another module.
	 * 
	 * @return
	 */
	public ProfileStore getProfileStore()
	{
		return profileStore;
	}
	/**
	 * Gets the name of the profile file.
	 * 
	 * @return
	 */
	public String getProfileFile()
	{
		return profileFile;
	}
	/**
	 * Gets the directory of the profile.
	 * 
	 * @return
	 */
	public String getProfileDir()
	{
		return profileDir;
	}
	/**
	 * Save the profile.  This is not strict, so it will return false
	 * and do nothing if the flag is true and the profile file
	 * does not exist, or if the save fails.
	 * 
	 * @param dontSaveFlag
	 * @return True if the profile was saved.
	 */
	public boolean saveProfile(boolean dontSaveFlag)
	{
		try 
			{
			if (dontSaveFlag && !FileUtil.exists(profileFile)) return false;
			save();
			}
		catch (IOException exx)
			{
			return false;
			}
		return true;
	}
	/**
	 * Strict version that throws an I/O exception if it can't
	 * handle the file.
	 */
	public void saveProfileStrict(boolean dontSaveFlag)
		throws IOException
	{
		if (dontSaveFlag && !FileUtil.exists(profileFile)) 
			throw new IOException("Unable to save."
				+ "  Profile not found at: " + profileFile);
		save();
	}
	/**
	 * Prepares the profile directory if it exists and can be written.
	 */
	public boolean createProfileDir()
	{
		// If this directory doesn't exist, do nothing.
		
		if (FileUtil.exists(profileDir) == false) return false;
		
		// If we don't have write permission, return false also.
		
		if (FileUtil.canWrite(profileDir) == false) return false;
		
		FileUtil.createDirectory(profileDir);
		return true;
	}
	
	/**
	 * Creates the profile directory contents from the given resource.
	 * Unless changeFile is set, profile.ini is left out.
	 */
	public boolean createProfile(
		String resStr, boolean changeFile, boolean dontOverwrite)
	{
		if (dontOverwrite && (FileUtil.exists(resStr) == false))
			return false;
		
		ProfileCreator pc = new ProfileCreator();
		
		
		pc.setTargetDir(getProfileDir());
		pc.setSource(resStr);
		if (changeFile == false) pc.excludeFile("profile.ini");
		
		pc.setOverwrite(dontOverwrite == false);
		pc.setRecursive(true);
		pc.create();
		return true;
	}
	/**
	 * Renames the profile and moves its directory to match the new name.
	 * 
	 * @param firstName
	 * @param lastName
	 */
	public void renameProfile(String firstName, String lastName) throws IOException
	{
		File oldDirectory = new File(getProfileDir());
		File mainDirectory = oldDirectory.getParentFile();
		
		this.firstName = firstName;
		this.lastName = lastName;
		
		this.profileDir = mainDirectory + "/" +	getFullName() + "/";
		this.profileFile = profileDir + "profile.ini";
		
		oldDirectory.renameTo(new File(profileDir));
		
		saveProfileStrict(true);
	}
	/**
	 * A product registered in the profile.
	 */
	public class Product extends JLabel
		{
		/**
		 * Owning profile, saved through saveOwnerProfile.
		 * 
		 * @global
		 */
		UserProfile owner;
		/**
		 * A key that matches the .INI file "Products" section.
		 * 
		 * @global
		 */
		String productKey;
		/**
		 * A human readable title.
		 * 
		 * @global
		 */
		String title;
		/**
		 * The current version
		 * 
		 * @global
		 */
		String version;
		/**
		 * The serial of the product.
		 * 
		 * @global
		 */
		String serial;
		/**
		 * The time the product was last used, in milliseconds.
		 * 
		 * @global
		 */
		long lastUsed = System.currentTimeMillis();
		/**
		 * Days before the trial expires.  Zero or less means the
		 * trial doesn't expire.
		 */
		int trialDays = 0;
		/**
		 * Number of days before the end of the trial in which
		 * the user is warned.
		 */
		int gracePeriod = 0;
		/**
		 * The code used to register this product.
		 */
		String registrationCode = "";
		
		/**
		 * The category of the product.
		 */
		String category = null;
		/**
		 * The instrument the user should use to tune the test with.
		 * Can be null, so make sure you handle that.
		 */
		String tunerInstrument = null;
		/**
		 * This is the table of contents for the hybrid products.
		 */
		Vector tableOfContents = new Vector();
		/**
		 * Instruction text for the table of contents.
		 */
		String tocInstruction;
		/**
		 * A nice short title.
		 */
		String shortTitle = null;
		
		/**
		 * Reads the product from the "Products" section.
		 * @param owner
		 * @param ini
		 * @param productKey
		 */
		public Product(UserProfile owner,
			IniFile ini, String productKey)
			{
			this.owner = owner;
			this.productKey = productKey;
			String productData[] = ini.getStrings(
				"Products", productKey);
			title = productData[0];
			version = productData[1];
			serial = productData[2];
			lastUsed = Long.parseLong(productData[3]);
			
			if (productData.length > 4)
				{
				registrationCode = productData[4];	
				}
			if (productData.length > 5)
				{	
				trialDays = Integer.parseInt(productData[5]);
				}
			if (productData.length > 6)
				{
				gracePeriod = Integer.parseInt(productData[6]);
				}
			if (productData.length > 7)
				{
				category = productData[7];
				}
			}
		/**
		 * Copies a product.
		 * 
		 * @param p
		 */
		public Product(Product p)
			{
			this.owner = p.owner;
			this.productKey = p.productKey;
			this.title = p.title;
			this.version = p.version;
			this.serial = p.serial;
			this.lastUsed = p.lastUsed;
			this.trialDays = p.trialDays;
			this.gracePeriod = p.gracePeriod;
			this.registrationCode = p.registrationCode;
			this.category = p.category;
			}
		/**
		 * Creates a product from a catalog entry.
		 * 
		 * @param owner
		 * @param category
		 * @param pe
		 */
		public Product(UserProfile owner,
			String category, ProductCatalog.ProductEntry pe)
			{
			this.owner = owner;
			
			productKey = pe.getName();
			title = pe.getTitle();
			version = pe.getGroup();
			serial = pe.getDownloadUrl();
			trialDays = pe.getLimit();
			gracePeriod = pe.getWarningDays();
			
			
			this.category = category;
			}
		/**
		 * Writes the product to the "Products" section.
		 * 
		 * @param ini
		 */
		public void writeTo(IniFile ini)
			{
			String store[] = new String[8];
			
			int storeIndex = 0;
			
			store[storeIndex++] = title;
			store[storeIndex++] = version;
			store[storeIndex++] = serial;
			store[storeIndex++] = ""+lastUsed;
			store[storeIndex++] = registrationCode;
			store[storeIndex++] = ""+trialDays;
			store[storeIndex++] = ""+gracePeriod;
			store[storeIndex++] = category;
			ini.setStrings("Products",
				productKey, store);
			}
		/**
		 * Marks the product being used.
		 *
		 */
		public void markUsed()
			{
			lastUsed = System.currentTimeMillis();
			}
		/**
		 * A private method so everybody doesn't have to do the day
		 * integer to millisecond conversion.
		 * 
		 * @return
		 */
		private long getExpiryTime()
			{
			return lastUsed + (AppConstants.dayMillis * trialDays);
			}
		/**
		 * Returns TRUE if we have a trial that has not expired yet
		 * but has entered its grace period.
		 * 
		 * @return
		 */
		public boolean isGraceExpired()
			{
			if (isExpired() | (hasDaysRemaining() == false))
				return false;
			if ((lastUsed + (AppConstants.dayMillis * (trialDays - gracePeriod))) < System.currentTimeMillis())
				return true; 
			return false;
			}
		/**
		 * Returns TRUE if the trial period has expired.
		 * 
		 * @return
		 */
		public boolean isExpired()
			{
			if (hasDaysRemaining() == false) return false;
			if (getExpiryTime() < System.currentTimeMillis()) return true; 
			return false;
			}
		/**
		 * Returns true if we have a trial.
		 * 
		 * @return
		 */
		public boolean hasDaysRemaining()
			{
			if (trialDays > 0) return true;
			return false;
			}
		/**
		 * Extends the number of trial days.
		 * 
		 * @param day
		 */
		public void extendDays(int day)
			{
			if (hasDaysRemaining() == false) return;
			
			// If you are within the grace period, we just add the days
			// on to the end of the trial.
			
			if (isGraceExpired() == true)
				{
				trialDays += day;
				}
			else if (isExpired() == true)
				{
				// When the trial has expired, the days past the expiry
				// are added as well.
				
				int timeExceeded = 
					(int) ((System.currentTimeMillis() - getExpiryTime())
					/ AppConstants.dayMillis);
				trialDays += timeExceeded + day;
				}
			}
		/**
		 * Gets the date that the trial expires.
		 * 
		 * @return
		 */
		public String getExpiryDate()
			{
			if (hasDaysRemaining() == false) return "never";
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd',' yyyy");
			return sdf.format(new Date(getExpiryTime()));
			}
		/**
		 * Returns the product category.
		 * 
		 * @return
		 */
		public String getCategory()
			{
			return category;
			}
		/**
		 * Returns the product title.
		 * 
		 * @return
		 */
		public String getSerial()
			{
			return title;
			}
		/**
		 * Gets a user readable name for this object: the short
		 * title if one was loaded, else the title.
		 * 
		 * @return
		 */
		public String getDisplayName()
			{
			if (shortTitle == null) return title;
			return shortTitle;
			}
		/**
		 * Sets a registration code for this product.
		 *
		 * @param code
		 */
		public void setRegistrationCode(String code)
			{
			if (code == null) code = "";
			registrationCode = code;
			}
		/**
		 * Returns the registration code.
		 * 
		 * @return
		 */
		public String getRegistrationCode()
			{
			return registrationCode;
			}
		/**
		 * Saves the owning profile.
		 * 
		 * @param dontSaveIfExists
		 */
		public boolean saveOwnerProfile(boolean dontSaveIfExists)
			{
			return owner.saveProfile(dontSaveIfExists);
			}
		/**
		 * Loads the product.info.ini file from the given URL.
		 * 
		 * @param url
		 */
		public void loadInfo(URL url)
			{
			IniFile ini = new IniFile(url);
			
			// Gets the instrument if there is one.
			
			tunerInstrument = ini.getString("General",
				"TunerInstrument", null);
			
			// Gets the table of contents.
			
			String toc[] = ini.getKeys("Table of Contents");
			for (int i = 0; i < toc.length; i++)
				{
				tableOfContents.add(new TocEntry(toc[i],
					ini.getString("Table of Contents", toc[i], "product.info.ini problem with " + toc[i])));
				}
			
			// The instruction text for the table of contents.
			
			tocInstruction = ini.getString("General", "TocInstruction", "Missing product.info.ini/[General]TocInstruction");
			
			// A short title.
			
			shortTitle = ini.getString("General", "ProductShortTitle", "Missing product.info.ini/[General]ProductShortTitle");
			}
		/**
		 * Gets back the tuning instrument, if one is set.
		 * 
		 * @return
		 */
		public String getTunerInstrument()
			{
			return tunerInstrument;
			}
		/**
		 * Used to make the product appear correctly on a menu.
		 *
		 * @return
		 */
		@Override
		public String toString()
			{
			return title;
			}
		/**
		 * Returns the table of contents for the current instrument.
		 *
		 * @return
		 */
		public Vector getTableOfContents()
			{
			return tableOfContents;
			}
		/**
		 * A way of asking for the instruction text about the
		 * table of contents.
		 *
		 * @return
		 */
		public String getTocInstruction()
			{
			return tocInstruction;
			}

		/**
		 * A simple struct for storing the TOC.
		 */
		public class TocEntry
			{
			/**
			 * The title
			 */
			String title;
			/**
			 * The description
			 */
			String description;
			
			public TocEntry(String title, String description)
				{
				this.title = title;
				this.description = description;
				}
			/**
			 * Title
			 * @return
			 */
			public String getTitle()
				{
				return title;
				}
			/**
			 * Description
			 * @return
			 */
			public String getDescription()
				{
				return description;
				}
			}
		}
	}

/*
 * Holds the catalog data for one body asset, read from one section of an INI file. The data covers
 * an id, display text, vendor details, three level-of-detail model paths, texture and material
 * paths, and a rotation and scale. The constructor does all of the reading, and the getters expose
 * only the text fields.
 */
package app.performer;

import common.util.IniFile;
import com.jme3.math.Vector3f;

public class BodyAssetInfo {
    Avatar body;
    int id;
    String title;
    String description;
    String[] lodPaths;
    String vendor;
    String vendorUrl;    
    String texturePath;
    String materialPath;   
    Vector3f rotation;
    Vector3f scale;

    public BodyAssetInfo(Avatar body,IniFile ini, String section) throws Exception {
        this.body= body;

        // Slot 0 holds the low-detail path, slot 1 medium and slot 2 high; a key that is absent
        // leaves its slot null.
        lodPaths= new String[3];

        // -1 is the fallback for a missing ID, so a section without an ID (or with ID -1) throws
        // instead of producing an entry with no identity.
        this.id= ini.getInt(section,"ID", -1);
        if (this.id == -1)
            throw new Exception("Informaion in realViewAsset.ini for "
                    + section + " not found.");

        this.title= ini.getString(section, "Title", "Untitled");
        this.description= ini.getString(section, "Description", "");
        this.vendor= ini.getString(section, "Vendor", "");
        this.vendorUrl= ini.getString(section, "VendorURL", null);        

        this.lodPaths[2]= ini.getString(section, "LODHighPath", null);
        this.lodPaths[1]= ini.getString(section, "LODMediumPath", null);
        this.lodPaths[0]= ini.getString(section, "LODLowPath", null);

        // The section's own Rotation wins; otherwise the shared DefaultRotation from the Bodies
        // section is used, and Scale below follows the same rule.
        this.rotation= ini.getVector(section, "Rotation",
                ini.getVector("Bodies", "DefaultRotation", (Vector3f) null));
        this.scale= ini.getVector(section, "Scale",
                ini.getVector("Bodies", "DefaultScale", (Vector3f) null));
        
        this.texturePath= ini.getString(section, "TexturePath", null);      	
        this.materialPath= ini.getString(section, "MaterialPath", null);      

    }

    public String getTitle() {
		return title;
	}

	public String getVendor() {
		return vendor;
	}

	public String getVendorUrl() {
		return vendorUrl;
	}

	public String getDescription() {
	    return this.description;
	  }

    /**
     * Clears only the back-reference to the avatar; every catalog field keeps its value.
     */
    public void releaseBody() {
    	this.body = null;
    }

	  @Override
	  public String toString() {
		  return(this.title + " (ID:" + this.id + ")");

	}
}

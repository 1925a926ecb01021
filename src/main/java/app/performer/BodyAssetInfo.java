package app.performer;

import app.util.IniFile;
import com.jme3.math.Vector3f;

/**
 * Body settings read from one ini section. ID is required, and every other key falls back to a
 * default.
 */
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

        // Index 0 holds the low-detail path, 1 the medium and 2 the high. Each may be null.
        lodPaths= new String[3];

        // -1 is both the default and the rejection marker, so an explicit ID of -1 also fails.
        this.id= ini.if__8(section,"ID", -1);
        if (this.id == -1)
            throw new Exception("Informaion in realViewAsset.ini for "
                    + section + " not found.");

        this.title= ini.do__4(section, "Title", "Untitled");
        this.description= ini.do__4(section, "Description", "");
        this.vendor= ini.do__4(section, "Vendor", "");
        this.vendorUrl= ini.do__4(section, "VendorURL", null);        

        this.lodPaths[2]= ini.do__4(section, "LODHighPath", null);
        this.lodPaths[1]= ini.do__4(section, "LODMediumPath", null);
        this.lodPaths[0]= ini.do__4(section, "LODLowPath", null);

        // The section's own value wins; otherwise the Bodies default is used, else null.
        this.rotation= ini.a(section, "Rotation",
                ini.a("Bodies", "DefaultRotation", (Vector3f) null));
        this.scale= ini.a(section, "Scale",
                ini.a("Bodies", "DefaultScale", (Vector3f) null));
        
        this.texturePath= ini.do__4(section, "TexturePath", null);      	
        this.materialPath= ini.do__4(section, "MaterialPath", null);      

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

    public void releaseBody() {
    	this.body = null;
    }

	  @Override
	  public String toString() {
		  return(this.title + " (ID:" + this.id + ")");

	}
}

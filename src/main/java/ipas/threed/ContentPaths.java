package ipas.threed;

import ipas.core.Locations;

/**
 * Paths are joined directly, so the content root must end with a separator: root "/data/" gives
 * "/data/ppt/leaders.ini".
 */
public class ContentPaths {
	private ThreeDPlatform host;
	private Locations root;
	
	public ContentPaths(ThreeDPlatform tpmgr) {
		host = tpmgr;
		root = host.getContext().getLocations();
	}
	
	public String getLessonsPath() {
		return root.getContentRoot() + "lessons/Examplesoft 3D Java Activities/";
	}
	
	public String getPptPath() {
		return root.getContentRoot() + "ppt/";		
	}
	
	public String getLeadersFile() {
		return getPptPath() + "leaders.ini";
	}	
	
	public String getTemplatePath() {
		return getPptPath() + "templates/viewer01.scp";
	}
}

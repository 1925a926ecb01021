/*
 * Builds content locations by appending fixed relative parts to the context's data path, which is
 * read once at construction: a lessons folder, the ppt folder, and a leaders file and viewer
 * template under ppt.
 */
package ipas.threed;

import ipas.core.Paths;

public class ContentPaths {
	private ThreeDPlatform host;
	private Paths root;
	
	public ContentPaths(ThreeDPlatform tpmgr) {
		host = tpmgr;
		root = host.getContext().getPaths();
	}
	
	public String getLessonsPath() {
		return root.getDataPath() + "lessons/Examplesoft 3D Java Activities/";
	}
	
	public String getPptPath() {
		return root.getDataPath() + "ppt/";		
	}
	
	public String getLeadersFile() {
		return getPptPath() + "leaders.ini";
	}	
	
	public String getTemplatePath() {
		return getPptPath() + "templates/viewer01.scp";
	}
}

package ipas.plugins;

/**
 * The plug-ins this installation carries: a plug-in is installed when its package is on the
 * class path.
 */
public class PlugInCatalog {

	/** @param pkg the plug-in's package, e.g. "ipas.ppt" */
	public static boolean isInstalled(String pkg) {
		return PlugInCatalog.class.getClassLoader().getResource(pkg.replace('.', '/') + "/") != null;
	}
}

/*
 * String constants naming provider type values; the class holds no logic.
 */
package app.platform;

public class ProviderType {

	public static final String TYPE_TEMPORARY	= "TEMPORARY";
	public static final String TYPE_PERMANENT	= "PERMANENT";

	public static final String TYPE_ANDROID		= "Android";
	public static final String TYPE_AOS 		= "AOS";

	public static final String TYPE_NATIVE 		= "NATIVE";
	
}

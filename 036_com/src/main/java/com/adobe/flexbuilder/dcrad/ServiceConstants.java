/*
 * Holds shared string and character constants: folder names, keys used by the test UI, ${...}
 * library and locale variables, and SWC file names.
 */
package com.adobe.flexbuilder.dcrad;

public class ServiceConstants {

	public static final String SERVICES_FOLDER = "services";
	
	public static final String TEMPLATES_FOLDER = "templates";
	
	public static final String VO_FOLDER = "vo";
	
	public static final char UNDERSCORE = '_';
	
	public static final String TESTUI_HTTP_INVOCATION = "invocation";

	public static final String TESTUI_XML_TEXT = "XMLText";

	public static final String TESTUI_RESPONSE_TEXT = "ResponseText";

	public static final String TESTUI_ARGUMENTS = "ArgumentsArray";
	
	public static final String TESTUI_GETMETHOD_URL = "GETURLSelected";

	public static final String TESTUI_SAVEINPUT = "SaveInput";
	
	public static final String TESTUI_PIPE = "|";
	
	/**
	 * These are literal placeholder strings in ${NAME} form; nothing in this class expands them.
	 */
	public static final String DCD_LIB_VARIABLE = "${DCD_LIB_LOCATION}";
	public static final String DCD_LOCALE_VARIABLE = "${DCD_LOCALE_LOCATION}";
	public static final String DCD_FIBER_LIB_VARIABLE = "${DCD_FIBER_LOCATION}";
	public static final String DCD_FIBER_LOCALE_VARIABLE = "${DCD_FIBER_LOCALE_LOCATION}";
	public static final String FIBER_ENT_SWC = "fiber.swc";
	public static final String FIBER_ENT_RB_SWC = "fiber_rb.swc";
	
	/**
	 * A three-character separator, distinct from the single-character TESTUI_PIPE.
	 */
	public static final String FILE_SEPARATOR = "~#~"; //$NON-NLS-1$

}

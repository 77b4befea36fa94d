package com.adobe.flexbuilder.utils.osnative;

/**
 * The fixed part of a file's version information, filled by native code. The product version is
 * dwProductVersionMS (major, minor in its high and low 16 bits) and dwProductVersionLS (revision,
 * build).
 */
public class VS_FIXEDFILEINFO {
	public int dwSignature;
	public int dwStrucVersion;
	public int dwFileVersionMS;
	public int dwFileVersionLS;
	/**
	 * Read with (v >>> 16) and (v & 0xFFFF), unsigned: 0x00040003 is major 4, minor 3.
	 */
	public int dwProductVersionMS;
	public int dwProductVersionLS;
	public int dwFileFlagsMask;
	public int dwFileFlags;
	public int dwFileOS;
	public int dwFileType;
	public int dwFileSubtype;
	public int dwFileDateMS;
	public int dwFileDateLS;
}

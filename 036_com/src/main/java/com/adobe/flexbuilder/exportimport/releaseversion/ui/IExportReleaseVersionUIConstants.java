package com.adobe.flexbuilder.exportimport.releaseversion.ui;

/**
 * Event ids passed to the wizard pages and page contents when a selection changes.
 */
public interface IExportReleaseVersionUIConstants
{
	/**
	 * The values are distinct powers of two. notifyChange compares them with equality, so each
	 * event carries a single id.
	 */
	public static final int CHANGED_PROJECT = 1;
	public static final int CHANGED_APPLICATION = 2;
	public static final int CHANGED_PACKAGE_TYPE = 4;
	// file/folder destination changed
	public static final int CHANGED_DESTINATION = 8;
}

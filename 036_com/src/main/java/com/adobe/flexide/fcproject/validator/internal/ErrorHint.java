package com.adobe.flexide.fcproject.validator.internal;

/**
 * A way to store more specifics about an Error.
 */
public enum ErrorHint 
{
	// The ActionScript collected needs to be moved to some other file
	FILE_LOCATION_AS,
	// .mxml file is in the assets folder
	FILE_LOCATION_MXML_IN_ASSETS,
	// .mxml uses a default package in a flex project
	FILE_LOCATION_MXML_DEFAULT_PACKAGE_FLEX_PROJECT,
	// .mxml uses a default package in a library project
	FILE_LOCATION_MXML_DEFAULT_PACKAGE_LIBRARY_PROJECT,
	// .mxml is outside the source folders
	FILE_LOCATION_MXML_OUTSIDE_SOURCE,
	// Media and graphics files in a wrong location
	FILE_LOCATION_IMAGE, FILE_LOCATION_VIDEO, FILE_LOCATION_AUDIO, FILE_LOCATION_FXG,
	// SWC file in a wrong location
	FILE_LOCATION_SWC,
	// Data class in a package that is not allowed
	FILE_LOCATION_DATA_PACKAGE,
}

/*
 * Checked exception for FXP handling; the constants give standard message texts, and one
 * constructor appends the target file's absolute path.
 */
package com.adobe.flexbuilder.project.fxp;

import java.io.File;

public class FXPException extends Exception 
{
	private static final String PATENT_MARKING = "AdobePatentID = \"B896\"";

	public static final String
	
		INVALID_FXP_MIMETYPE 		  = "Invalid mimetype for FXP file.",
		INVALID_FXP					  = "Invalid FXP file",
		INVALID_ABBREVIATED_FXP		  = "Invalid Abbreviated FXP file",
		MISSING_PROJECT_DESCRIPTION	  = "Invalid FXP: Missing project description.",
		EXPAND_FAILED				  = "FXP expansion failed.";
	
	private static final long serialVersionUID = 1L;

	public FXPException(String message) 
	{
		super(message);
	}

	public FXPException(String message, File targetFile) 
	{
		// targetFile must be non-null; e.g. INVALID_FXP with /tmp/a.fxp gives "Invalid FXP file
		// for file: /tmp/a.fxp".
		super(message + " for file: " + targetFile.getAbsolutePath());
	}
}

/*
 * Holds file-dialog filter patterns and their display names for images and video, and answers
 * whether a bare extension is an allowed asset type. The first pattern of each filter list, the
 * combined entry, is split on semicolons and cut after its first dot. This happens on first use
 * and gives a lazily built list that isValidAssetExtension searches.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import java.util.ArrayList;

public class ExtensionHelper
{
	private static ArrayList<String> allowedAssetExtension = null;
	
	/**
	 * Index 0 is the combined filter that feeds the allowed-extension list. Entries line up by
	 * index with the labels in imageExtensionNames.
	 */
	public static final String[] imageExtensions = new String[] { "*.jpg;*.jpeg;*.jpe;*.jfif;*.gif;*.png;*.swf;*.fxg",
																  "*.jpg;*.jpeg;*.jpe;*.jfif",
		                                                          "*.gif",
					                                              "*.png",
							                                      "*.swf",
							                                      "*.fxg",
							                                      "*.*" };
																  
	public static final String[] imageExtensionNames = new String[] { "All Picture Files",
        															  "JPEG (*.jpg,*.jpeg,*.jpe,*.jfif)",
        															  "GIF (*.gif)",
        													          "PNG (*.png)",
        													          "SWF (*.swf)",
        													          "FXG (*.fxg)",
        													          "All Files" };
	
	/**
	 * Same layout as the image arrays: index 0 is the combined filter, and each entry lines up by
	 * index with videoExtensionNames.
	 */
	public static final String[] videoExtensions = new String[] { "*.flv;*.f4v;*.mp4", "*.flv;*.f4v","*.mp4", "*.*" };
	
	public static final String[] videoExtensionNames = new String[] { "All Video Files", "Flash Video (*.flv,*.f4v)", "MPEG-4 (*.mp4)", "All Files" };
	
    private static final String SEPARATOR = ";"; //$NON-NLS-1$
    
	/**
	 * Checks if provided extension is a valid extension.
	 * <p>
	 * NOTE: extension is a string like - "jpg", "swf", etc
	 * 
	 * @param extension extenstion to check in the list of valid asset extensions.
	 * 
	 * @return true if the extension is valid else false.
	 */
	public static boolean isValidAssetExtension(String extension)
	{
		// The list is built on the first call only, and later calls reuse it.
		if (allowedAssetExtension == null)
		{
			initExtensionList();
		}
		
		// The match is exact and case-sensitive against the stripped names, so "jpg" passes but
		// "JPG", ".jpg" or "*.*" do not.
		return allowedAssetExtension.contains(extension);

	}
	
	private static void initExtensionList()
	{
		allowedAssetExtension = new ArrayList<String>();
		
		// Only the combined index-0 entries are used, giving 11 extensions: jpg, jpeg, jpe, jfif,
		// gif, png, swf, fxg, flv, f4v, mp4.
		addIntoArrayList(allowedAssetExtension, imageExtensions[0], SEPARATOR);
		addIntoArrayList(allowedAssetExtension, videoExtensions[0], SEPARATOR);
	
	}
	
	
    private static void addIntoArrayList(ArrayList<String> list, String itemToSplit, String separator)
    {
        if (itemToSplit == null || separator == null)
            return;

        if (list == null)
            list = new ArrayList<String>();

        String[] items = itemToSplit.split(separator);
        for (String s : items)
        {
            // Each piece loses everything up to and including its first dot, e.g. "*.jpeg" becomes
            // "jpeg"; a piece with no dot is kept whole.
            final int JUST_IN_CASE_LEADING_STAR_IS_MISSING = s.indexOf("."); //$NON-NLS-1$
            if (JUST_IN_CASE_LEADING_STAR_IS_MISSING != -1)
                s = s.substring(JUST_IN_CASE_LEADING_STAR_IS_MISSING+1);
            
            list.add(s);
        }
    }
}

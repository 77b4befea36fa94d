package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Initialisation of font (for now is FontName )
 */

class FontInitializer implements Initializer
{
	/** List of default fonts in FB */
	private ArrayList<String> builtinFonts;

	/**
	 * Lower-case font name to its original spelling; it is rebuilt on every createFontsList call.
	 */
	private Map<String, String> lcaseFontsMap;


	
	/**
	 * Fills the font combo with the list of fonts.
	 */
	public void initialise(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, StandardSection.DgControl dgControl)
	{
		if (! (dgControl instanceof StandardSection.DgCombo))
			return;
		
		StandardSection.DgCombo fontCombo=(StandardSection.DgCombo)dgControl; 
			
		// set the combo's max text limit
		fontCombo.setTextLimit(500);
		
		String[] fonts = createFontsList();
		if (fonts!=null)
			for (int i=0;i<fonts.length;i++)
				fontCombo.add(fonts[i]);
	}
	
	/** Creates the list of fonts from the built-in ones.
	 * */
	private String[] createFontsList()
	{
		// get built-in fonts
		initializeFonts();
		
		lcaseFontsMap = new HashMap<String, String>();
		
		addToLcaseMap(builtinFonts);
		
		// creates the resulting array list with the default fonts
		ArrayList<String> fonts = new ArrayList<String>();
		
		Iterator<String> it = builtinFonts.iterator();
		while(it.hasNext())
		{
			fonts.add(it.next());
		}
		
		return fonts.toArray(new String[fonts.size()]);
	}
	
	/** Populates the lcaseFontsMap HashMap for the Collection of font names in parameter */
	private void addToLcaseMap(Collection<String> fontNames) {
		Iterator<String> it = fontNames.iterator();
		String name = null;
		
		while (it.hasNext()) {
			name = it.next();
			lcaseFontsMap.put(name.toLowerCase(), name);
		}
	}
	

	/** This is a static list of fonts that we support by default. **/
	private void initializeFonts() 
	{
		// The list is built once per instance; later calls reuse it.
		if (builtinFonts == null) {
			builtinFonts = new ArrayList<String>();
			builtinFonts.add("Arial");
			builtinFonts.add("Times New Roman");
			builtinFonts.add("Courier New");
			builtinFonts.add("Georgia");
			builtinFonts.add("Verdana");
			
			// Extra Japanese fonts are added only for the exact ja_JP locale on Windows or macOS.
			if (Locale.getDefault().toString().equals("ja_JP")) 
			{
				if(Platform.getOS().equals(Platform.OS_WIN32))
				{
					builtinFonts.add("MSMincho");
					builtinFonts.add("MSGothic");
				} 
				else if (Platform.getOS().equals( Platform.OS_MACOSX)) 
				{
					builtinFonts.add("Hiragino");
					builtinFonts.add("Osaka");
				}
			}
		}
	}
	
	public String getDefaultValue()
	{
		return "Arial";
	}
}

/*
 * Fills a data-grid column property combo with font names. A built-in list and a sorted set of
 * system font families are built lazily and kept on the instance. Each fill rebuilds a
 * lowercase-to-original name map over both sources, but only the built-in names go into the combo.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.Platform;

class FontInitializer implements Initializer
{
	private ArrayList<String> builtinFonts;

	private TreeSet<String> systemFonts;

	private Map<String, String> lcaseFontsMap;

	public void initialise(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, StandardSection.DgControl dgControl)
	{
		// Other control kinds are left untouched.
		if (dgControl instanceof StandardSection.DgCombo)
		{
			StandardSection.DgCombo fontCombo = (StandardSection.DgCombo) dgControl;
			// Lets the user type a font name of up to 500 characters.
			fontCombo.setTextLimit(500);
			String[] fonts = createFontsList();
			if ( fonts != null)
			{
				for (int i = 0; i < fonts.length; i++)
				{
					fontCombo.add(fonts[i]);
				}
			}
		}
	}

	/**
	 * Fills the lowercase font map with the built-in and system fonts.
	 * @return An array of the 'built in' fonts
	 */
	private String[] createFontsList()
	{
		initializeFonts();
		// The map is rebuilt on every call. System fonts are added after built-ins, so a system
		// name with the same lowercase key replaces the built-in spelling.
		lcaseFontsMap = new HashMap<String, String>();
		this.addToLcaseMap(builtinFonts);
		this.addToLcaseMap(systemFonts);
		ArrayList<String> fonts = new ArrayList<String>();

		for (Iterator<String> it = builtinFonts.iterator(); it.hasNext();)
		{
			fonts.add(it.next());
		}

		return fonts.toArray(new String[fonts.size()]);
	}

	/**
	 * Add the collection of font names to the map in lowercase
	 * @param fontNames
	 */
	private void addToLcaseMap(Collection<String> fontNames)
	{
		for (Iterator<String> it = fontNames.iterator(); it.hasNext();)
		{
			String name = it.next();
			// Lowercase keys let "arial" and "ARIAL" resolve to one stored name; a later duplicate
			// key overwrites the earlier value.
			lcaseFontsMap.put(name.toLowerCase(), name);
		}
	}

	/**
	 * Initialize the lists of built in fonts and fonts available on the current
	 * system.
	 */
	private void initializeFonts()
	{
		if (builtinFonts == null)
		{
			builtinFonts = new ArrayList<String>();
			builtinFonts.add("Arial");
			builtinFonts.add("Times New Roman");
			builtinFonts.add("Courier New");
			builtinFonts.add("Georgia");
			builtinFonts.add("Verdana");
			// Japanese fonts are added only when the default locale string is exactly ja_JP and
			// the OS is Windows or macOS. For example, a plain "ja" locale gets none.
			if (Locale.getDefault().toString().equals("ja_JP"))
			{
				if (Platform.getOS().equals(Platform.OS_WIN32))
				{
					builtinFonts.add("MSMincho");
					builtinFonts.add("MSGothic");
				}
				else if (Platform.getOS().equals(Platform.OS_MACOSX))
				{
					builtinFonts.add("Hiragino");
					builtinFonts.add("Osaka");
				}
			}
		}

		if (systemFonts == null)
		{
			// A TreeSet keeps the family names sorted and drops duplicates.
			systemFonts = new TreeSet<String>();
			String[] familyList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < familyList.length; i++)
			{
				systemFonts.add(familyList[i]);
			}
		}
	}

	public String getDefaultValue()
	{
		return "Arial";
	}

}

/*
 * Builds per-element text styles for one editor from the shared
 * ColoringAndStylingPreferenceManager and turns every provider's styles into a CSS file. The
 * constructor fills fTextStyleSpecs keyed by element name. getTemporaryInstance takes a
 * subclass-supplied instance and overwrites its specs for the given elements. generateStyleSheet
 * asks each registered preference provider for its configuration and writes one CSS class per
 * named spec.
 */
package com.adobe.flexide.editorcore.color;

import com.adobe.flexbuilder.editors.derived.ui.ColorUtil;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.RGB;

public abstract class AbstractColoringAndStylingConfiguration {

	/**
	 * Maps element name to style; generateStyleSheet reads this field directly for every
	 * provider's configuration.
	 */
	protected HashMap<String, TextStyleSpec> fTextStyleSpecs = new HashMap<String, TextStyleSpec>();
	
	protected abstract String getEditorName();
	
	/**
	 * Supplies the instance that the public overload fills with recomputed styles.
	 */
	protected abstract AbstractColoringAndStylingConfiguration getTemporaryInstance();
	
	/**
	 * For each key element, reads its current enabled, bold, italic, underline, strikethrough and
	 * color preferences from the manager and stores a fresh spec under the element's name in the
	 * returned instance, replacing any spec already there.
	 */
	public AbstractColoringAndStylingConfiguration getTemporaryInstance( Map<ColorableElement, HashMap<String,String>> valuesToSet ) {
		
		AbstractColoringAndStylingConfiguration returnConfig = this.getTemporaryInstance();
		// Build TextStyleSpecs from the set
		ColoringAndStylingPreferenceManager preferenceManager = ColoringAndStylingPreferenceManager.getManager();
		Iterator<ColorableElement> iterator = valuesToSet.keySet().iterator();
		while( iterator.hasNext() )
		{
			ColorableElement colorableElement = iterator.next();
			
			preferenceManager.getPreference( colorableElement, colorableElement.ENABLED_PREFERENCE );
			// Boolean(String) is true only for "true" in any case, so an unset or other value
			// disables the style and the spec keeps its defaults.
			boolean enabled = new Boolean( preferenceManager.getPreference( colorableElement, colorableElement.ENABLED_PREFERENCE ) );
			boolean bold = new Boolean( preferenceManager.getPreference( colorableElement, colorableElement.BOLD_PREFERENCE ) );
			boolean italic = new Boolean( preferenceManager.getPreference( colorableElement, colorableElement.ITALIC_PREFERENCE ) );
			boolean underline = new Boolean( preferenceManager.getPreference( colorableElement, colorableElement.UNDERLINE_PREFERENCE ) );
			boolean strikethrough = new Boolean( preferenceManager.getPreference( colorableElement, colorableElement.STRIKETHROUGH_PREFERENCE ) );
			String color = preferenceManager.getPreference( colorableElement, colorableElement.COLOR_PREFERENCE );

			// Set default attributes for the text style specifier
			TextStyleSpec spec = new TextStyleSpec();

			// If the text style is enabled, set the attributes
			if ( enabled )
			{
				// Black is defined as absence of a color in TextStyleSpec
				if ( color.equals( "#000000" ) == false )
				{
					spec.setForeground( getRGBFromHexColor( color ) );
				}
				if ( italic )
				{
					spec.setItalic( italic );
				}
				if ( bold )
				{
					spec.setBold( bold );
				}
				if ( underline )
				{
					spec.setUnderline( underline );
				}
				if ( strikethrough )
				{
					spec.setStrikethrough( strikethrough );
				}
			}

			returnConfig.setTextStyleSpec( colorableElement.getName(), spec );
		} 

		
		return returnConfig;
	}

	/**
	 * Runs from the constructor, so the subclass's getEditorName executes before the subclass's
	 * own field initializers and must not depend on them; the manager must also hold an element
	 * list under that editor name.
	 */
	protected void populateColoringAndStylingMap() {
		String editorName = getEditorName();

		// Build TextStyleSpecs from preferences
		ColoringAndStylingPreferenceManager preferenceManager = ColoringAndStylingPreferenceManager
				.getManager();
		List<ColorableElement> list = (List) preferenceManager.getColorableElements()
				.get( editorName );
		for (int i = 0; i < list.size(); i++) {
			ColorableElement colorableElement = list.get(i);

			preferenceManager.getPreference( colorableElement, colorableElement.ENABLED_PREFERENCE );
			boolean enabled = new Boolean(preferenceManager.getPreference( colorableElement,colorableElement.ENABLED_PREFERENCE ));
			boolean bold = new Boolean(preferenceManager.getPreference( colorableElement, colorableElement.BOLD_PREFERENCE ));
			boolean italic = new Boolean(preferenceManager.getPreference( colorableElement, colorableElement.ITALIC_PREFERENCE ));
			boolean underline = new Boolean(preferenceManager.getPreference( colorableElement, colorableElement.UNDERLINE_PREFERENCE ));
			boolean strikethrough =
					new Boolean( preferenceManager.getPreference( colorableElement, colorableElement.STRIKETHROUGH_PREFERENCE ) );
			String color = preferenceManager.getPreference( colorableElement, colorableElement.COLOR_PREFERENCE );

			// Set default attributes for the text style specifier
			TextStyleSpec spec = new TextStyleSpec();

			// If the text style is enabled, set the attributes
			if (enabled) {
				// Black is defined as absence of a color in TextStyleSpec
				if (color.equals("#000000") == false) {
					spec.setForeground(getRGBFromHexColor(color));
				}
				if (italic) {
					spec.setItalic(italic);
				}
				if (bold) {
					spec.setBold(bold);
				}
				if (underline) {
					spec.setUnderline(underline);
				}
				if (strikethrough) {
					spec.setStrikethrough(strikethrough);
				}
			}

			// TextStyleSpec's "name" attribute is used as the CSS class name
			// in the generated style sheet. It's built from the editorName and
			// the element name.
			spec.setName(editorName + colorableElement.getName().replace(' ', '_'));

			// Example: editor name "ed" and element "Default Text" give the CSS class
			// "edDefault_Text", while the map key stays "Default Text".
			fTextStyleSpecs.put( colorableElement.getName() , spec);
		}
	}

	/**
	 * Fills the style map at once, so each instance starts with specs for its editor's elements.
	 */
	public AbstractColoringAndStylingConfiguration() {
		populateColoringAndStylingMap();
	}
	
	/**
	 * Returns null for a name that was never stored.
	 */
	public TextStyleSpec getTextStyleSpec(String key) {
		return fTextStyleSpecs.get(key);
	}
	
	public void setTextStyleSpec( String name, TextStyleSpec value )
	{
		fTextStyleSpecs.put( name, value );
	}
	
	/**
	 * Expects "#RRGGBB": "#1A2B3C" gives RGB(26, 43, 60). Any other length returns null, leaving
	 * the foreground unset; seven characters with non-hex digits throw NumberFormatException.
	 */
	protected RGB getRGBFromHexColor(String hexColor) {
		RGB returnRGB = null;
		if (hexColor.length() == 7) {
			String r = hexColor.substring(1, 3);
			String g = hexColor.substring(3, 5);
			String b = hexColor.substring(5, 7);
			returnRGB = new RGB(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer
					.parseInt(b, 16));
		}
		return returnRGB;
	}
	
	/**
	 * Retrieves the current coloring and style information from all registered
	 * preference providers and generates a corresponding CSS file.
	 * 
	 * @param stylefile the path of the CSS file to write
	 * @throws IOException
	 */
	public static void generateStyleSheet(IPath stylefile) throws IOException
	{
		PrintWriter out = null;
		try {
			// PrintWriter does not throw IOException on writes, so the declared IOException can
			// only come from opening the file here; an existing file is overwritten.
			out = new PrintWriter(new FileOutputStream(stylefile.toFile()));

			// Write the basics
			out.println( "body {" );
			// This base font rule applies to the whole page before any class rules.
			out.println( "\tfont-family: Courier New, Courier, monospace;" );
			out.println( "\tfont-size: medium;" );
			out.println( "}" );
			out.println( );

			ColoringAndStylingPreferenceManager preferenceManager =
					ColoringAndStylingPreferenceManager.getManager();
			List<AbstractColoringAndStylingPreferenceProvider> preferenceProviders =
					preferenceManager.getPreferenceProviders();
			for( int j = 0 ; j < preferenceProviders.size() ; j++ )
			{
				AbstractColoringAndStylingPreferenceProvider preferenceProvider =
						preferenceProviders.get( j );
				AbstractColoringAndStylingConfiguration helper =
						preferenceProvider.getColoringAndStylingConfiguration();

				// Sort the specs by style name; specs without a name sort first.
				TextStyleSpec[] prefObjs = helper.fTextStyleSpecs.values().toArray( new TextStyleSpec[0] );
				Arrays.sort( prefObjs, new Comparator<Object>()
					{
						public int compare( Object o1, Object o2 )
						{
							TextStyleSpec spec1 = (TextStyleSpec)o1;
							TextStyleSpec spec2 = (TextStyleSpec)o2;

							if( spec1.getName() == null )
							{
								return -1;
							}
							if( spec2.getName() == null )
							{
								return 1;
							}

							return spec1.getName().compareTo( spec2.getName() );
						}
					} );

				// Write the new styles out
				for( int i = 0 ; i < prefObjs.length ; i++ )
				{
					// A spec without a name has no CSS class to address, so it is skipped; after
					// sorting, such specs sit at the front of the array.
					if( prefObjs[i].getName() != null )
					{
						out.print( "." );
						out.print( prefObjs[i].getName() );
						out.println( " {" );

						// Black was stored as a null foreground, so black elements emit no color
						// declaration.
						if( prefObjs[i].getForeground() != null )
						{
							out.print( "\tcolor: " );
							out.print( ColorUtil.getHexColorFromRGB(prefObjs[i].getForeground()) );
							out.println( ";" );
						}

						if( prefObjs[i].getBackground() != null )
						{
							out.print( "\tbackground-color: " );
							out.print( ColorUtil.getHexColorFromRGB(prefObjs[i].getBackground()) );
							out.println( ";" );
						}

						if( prefObjs[i].getBold() )
						{
							out.println( "\tfont-weight: bold;" );
						}

						if( prefObjs[i].getItalic() )
						{
							out.println( "\tfont-style: italic;" );
						}

						if( prefObjs[i].getUnderline() )
						{
							out.println( "\ttext-decoration: underline;" );
						}

						if( prefObjs[i].getStrikethrough() )
						{
							// With both flags set, this second text-decoration line comes later in
							// the same rule and so overrides the plain underline written above.
							out.println( prefObjs[i].getUnderline() ? "\ttext-decoration: underline line-through;" : "\ttext-decoration: line-through;" );
						}

						out.println( "}" );
						out.println();
					}
				}
			}

		} finally {
			// Closing in finally releases the file even when a provider or color conversion
			// throws.
			if (out != null) {
				out.close();
			}
		}
	}
}

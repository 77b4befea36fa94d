package com.adobe.flexbuilder.editors.css.ui.pi.form;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.AlphaProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CheckBoxProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.FormLabel;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.FormSpacer;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.GradientFills;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineStaticListProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineTextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ListBackground;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.StaticListProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editors.css.ui.pi.form.controls.FontSection;
import com.adobe.flexbuilder.editors.css.ui.pi.form.controls.SkinProperty;
import com.adobe.flexbuilder.editors.css.ui.pi.form.controls.StyleNameProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Class to load from a definition file a description of the CSS property editor forms
 * and write the corresponding structures in the IProperty system.
 * 
 * <pre>
 * component:
 *   class="[component class]#[mode]"
 *   inherit="[key of another component definition]"
 *   group elements -- sections of the form
 *   remove groupId="..." -- removes an inherited section
 *   
 * group:
 *   groupId="[identifier of the group]"
 *   layout="[layout mode]"
 *   inherit="[key of a component definition]" | "none"
 *   insertBefore="[groupId]" | "*"
 *   widget elements, and remove id="..." to drop inherited widgets
 *   
 * defineGroup:
 *   groupId="[unique string identifier for the group]"
 *   label="[name of the group shown in the section label]"
 * </pre>
 */
public class FormDefReader
{
	private static final String TAG_COMPONENT = "component";
	private static final String TAG_GROUP = "group";
	private static final String TAG_DEFGROUP = "defineGroup";
	private static final String TAG_REMOVE = "remove";

	private static final String A_CLASS = "class";
	private static final String A_GROUPID = "groupId";
	private static final String A_LAYOUT = "layout";
	private static final String A_INHERIT = "inherit";
	private static final String A_ID = "id";
	private static final String A_LABEL = "label";
	private static final String A_ICON = "icon";
	private static final String A_INSERT_BEFORE = "insertBefore";
	
	// Attribute values
	private static final String INSERT_BEFORE_ALL = "*";  // means start
	private static final String INHERIT_NONE = "none";  // inherit can skip the parent generation
	
	/**
	 * Parsing state shared by load and the recursive getFormDefinition. It is not thread-safe, and
	 * it keeps the last loaded document.
	 */
	private static Document document;
	private static Map definitions;
	
	/** Form Definition Data Structures 
	 * 
	 * The following structures represent the result of loading form definition
	 * information (i.e., for what form elements get inserted into and removed
	 * from which sections for which components).
	 */
	public static class FormDefinition {
		public SectionDefinition[] sections;
	}
	
	/** Describes what is in a section */
	public static class SectionDefinition {
		public String groupId;
		public CSSForm.LayoutMode layoutMode;   // Section layout mode
		public IProperty[] items; // display order of the section's widgets
	}

	/** Cause of an error in the XML reading process. 
	 * Throws a RuntimeException because these are only thrown if there
	 * is an error in the form definition file. */
	public static class FormDefinitionException extends RuntimeException
	{
		public FormDefinitionException( String message )
		{
			super( message );
		}
	}

	/**
	 * Load XML form definitions.
	 * 
	 * Errors in the definitions throw a FormDefinitionException.
	 *  
	 * @param definitions Results map of component keys to FormDefinition's.  
	 * @param sectionLabels Results map of groupId's to section labels.
	 */
	public static void load( 
			Document doc,
			Map definitions,
			Map sectionLabels)
	{
		// These must be set before any parsing, because inherit lookups read them through
		// getFormDefinition.
		FormDefReader.document = doc;
		FormDefReader.definitions = definitions;
		
		// Load component elements
		NodeList components = doc.getElementsByTagName( TAG_COMPONENT );
		for( int i = 0, n = components.getLength(); i < n ; i++ )
		{
			Element componentElement = (Element)components.item( i );
			// The class attribute already includes the mode suffix, for example
			// "mx.controls.Button#skin". It is used as the map key as it stands.
			String className = componentElement.getAttribute( "class" );
			// Parsing happens before the duplicate check, and inherit references may have
			// re-parsed this same element already.
			FormDefinition def = parseComponentFormDefinition( componentElement );
			
			// A second component element with the same class key is rejected as a config error.
			if( definitions.containsKey( className ))
				throw new FormDefinitionException( "Duplicate declaration for " +
						className + ": " + componentElement.getAttribute( "mode" ));
			
			definitions.put( className, def );
		}
		
		// Load group labels
		components = doc.getElementsByTagName( TAG_DEFGROUP );
		for( int i = 0, n = components.getLength(); i < n ; i++ )
		{
			Element groupDefElement = (Element)components.item( i );
			
			// A repeated groupId silently overwrites the earlier label.
			sectionLabels.put( 
					groupDefElement.getAttribute( A_GROUPID ), 
					groupDefElement.getAttribute( A_LABEL ) );
		}
	}
	
	/**
	 * Builds a component's section list, starting from its inherit target's sections. Those are
	 * then replaced, extended or removed by this element's group and remove children.
	 */
	private static FormDefinition parseComponentFormDefinition( Element componentElement )
	{
		FormDefinition def = new FormDefinition();
		FormDefinition inherited = null;
		
		String inheritedClassName = componentElement.getAttribute( A_INHERIT );
		// An inherit target that is not yet in definitions is parsed on demand. A missing target
		// leaves inherited null, and the component starts empty.
		if( inheritedClassName.length() > 0 )
			inherited = getFormDefinition( inheritedClassName );
		
		// Sort out groups
		List sections = new ArrayList();  // order is critical here -- ref is SectionDefinition's
		if( inherited != null )
			sections.addAll( Arrays.asList(inherited.sections) );
		
		// getElementsByTagName matches descendants at any depth, not just direct children.
		NodeList groupNodes = componentElement.getElementsByTagName( TAG_GROUP );
		for( int i = 0, n = groupNodes.getLength(); i < n; i++ )
		{
			Element groupElement = 
				(Element)componentElement.getElementsByTagName( TAG_GROUP ).item( i );
			
			SectionDefinition inheritedSection = null;
			if( inherited != null )
				inheritedSection = getSectionDefById( inherited, groupElement.getAttribute(A_GROUPID) );
				
			SectionDefinition section = parseFormSectionDefinition( groupElement, inheritedSection );
			
			if( inheritedSection == null ) // new definition group
			{
				String insertBefore = groupElement.getAttribute( A_INSERT_BEFORE );
				if( insertBefore.length() > 0 )
				{
					if( insertBefore.equals( INSERT_BEFORE_ALL ) )
						sections.add( 0, section );
					else
						sections.add( indexOfSection( sections, insertBefore ), section );
				}
				else
					sections.add( section );
			}
			else
				sections.set( sections.indexOf( inheritedSection ), section );
		}
		
		// Process removals
		NodeList removeNodes = componentElement.getElementsByTagName( TAG_REMOVE );
		for( int i = 0, n = removeNodes.getLength(); i < n; i++ )
		{
			Element removeElement = (Element)removeNodes.item(i);
			
			// Removals nested inside groups apply to widgets and are handled there
			if( removeElement.getParentNode() == componentElement )
				sections.remove( getSectionDefById( inherited,
						removeElement.getAttribute( A_GROUPID )) );
		}
		
		def.sections = (SectionDefinition[])sections.toArray( new SectionDefinition[sections.size()] );

		return def;
	}

	/**
	 * pere is the same-groupId section from the component's inherit target, or null if there is
	 * none.
	 */
	private static SectionDefinition parseFormSectionDefinition( 
			Element groupElement, SectionDefinition pere )
	{
		SectionDefinition section = new SectionDefinition();
		section.groupId = groupElement.getAttribute( A_GROUPID );
		
		if( section.groupId.length() == 0 )
			throw new FormDefinitionException( "Group missing groupId" );
		
		String layoutMode;
		String inherit = groupElement.getAttribute(A_INHERIT);
		List widgets = new ArrayList();  // Widgets that make up the section 
		
		// An explicit inherit key takes the layout and the widgets from that component's
		// same-groupId section. The layout attribute is ignored in this branch.
		if( !inherit.equals( "" ) && !inherit.equals( INHERIT_NONE ))
		{
			FormDefinition inheritedFormDef = getFormDefinition(inherit);
			SectionDefinition inheritedSectionDef = getSectionDefById(
					inheritedFormDef, section.groupId );
			
			if( inheritedSectionDef == null )
				throw new FormDefinitionException( "Cannot find group " + 
						section.groupId + " in inherit target " + inherit );
			
			section.layoutMode = inheritedSectionDef.layoutMode;
			widgets.addAll( Arrays.asList( inheritedSectionDef.items ));
		}
		else // don't inherit.  If the parent's define this group, use their layout mode if not overridden
		{
			layoutMode = groupElement.getAttribute(A_LAYOUT);
			section.layoutMode = CSSForm.LayoutMode.fromString(layoutMode);
			
			// "none" starts the section empty even when the parent defines the group. An empty
			// layout attribute keeps the parent's layout.
			if( pere != null && !inherit.equals(INHERIT_NONE) )
			{
				widgets.addAll( Arrays.asList( pere.items ));
				
				if( layoutMode.equals( "" ))
					section.layoutMode = pere.layoutMode;						
			}
		}
		
		// Process the widget list for this group.  Note that 'inherit' can specify the items for the
		// whole block.  If it doesn't, the parent's items are used, if they're available.
		section.items = parseItemList(  groupElement.getChildNodes(), 
				widgets, section.layoutMode );
		
		return section;		
	}
	
	/** Extracts a list of items to be added into the section.  'preList' specifies
	 * what items will be "pre-filled" in the list -- typically the items inherited from
	 * a parent definition.  These items may be modified by the children group nodes. */
	private static IProperty[] parseItemList( NodeList rawWidgetList,  
			List preList, CSSForm.LayoutMode mode )
	{
		for( int i = 0, n = rawWidgetList.getLength(); i < n; i++ )
		{
			Node node = rawWidgetList.item(i);
			if( !(node instanceof Element) )
				continue;  // text or comment node
			
			Element element = (Element)node;
			String elementName = element.getTagName();
			
			// Removing an id that is not found looks up null, and List.remove(null) is a no-op.
			if( elementName.equals( TAG_REMOVE ))
			{
				IProperty prop = getItemById(preList,
						element.getAttribute( A_ID ));
				preList.remove( prop );
				continue;
			}
			
			IProperty newProperty = createIProperty( 
					element, mode );
			
			String targetId = element.getAttribute( A_INSERT_BEFORE );
			
			if( targetId.length() > 0 )
			{
				// A widget with insertBefore="*" goes first. A named target that is not found
				// gives index -1 and throws IndexOutOfBoundsException.
				if( targetId.equals( INSERT_BEFORE_ALL ) )
					preList.add( 0, newProperty );
				else
					preList.add( preList.indexOf( getItemById(
							preList, targetId)), newProperty );   
			}
			else
			{
				preList.add( newProperty );
			}
		}
		
		// preList is the caller's list and is changed in place.
		return (IProperty[])preList.toArray( 
				new IProperty[preList.size()] );
	}

	/** Creates an IProperty of the specified description */
	private static IProperty createIProperty( Element e,
			CSSForm.LayoutMode layoutMode )
	{
		String widgetType = e.getTagName();
		String id = e.getAttribute(A_ID);
		String label = e.getAttribute(A_LABEL);
		String iconFile = e.getAttribute(A_ICON);
		// An empty icon attribute means no icon. Many widget types pick a constructor variant
		// based on this.
		Image icon = iconFile.length() > 0 ? FlexImageDatabase.get(iconFile) : null;
		
		if( widgetType.equals("slider") )
		{
			// Defaults are min 0, max 10 and increment 1 when an attribute is missing or not
			// numeric.
			int from = parseInt( e.getAttribute( "min" ), 0 );
			int to = parseInt( e.getAttribute( "max" ), 10 );
			int inc = parseInt( e.getAttribute( "increment" ), 1 );
			String span = e.getAttribute( "span" );
			// span="full" spans one column and span="inline" spans two. Both override the
			// layout-based choice below.
			if( span.equals("full"))
				return new ScaleProperty(id,label,from,to,inc) {
					public boolean isFullWidth() { return true; }
					public int getFullWidthColumns() { return 1; } };
			else if( span.equals("inline"))
				return new InlineScaleProperty(id,label,from,to,inc) {
					public boolean isFullWidth() { return true; }
					public int getFullWidthColumns() { return 2; } };
			else if( layoutMode == CSSForm.LayoutMode.TwoCol_Simple ) // left column
			{
				if( icon != null )
					return new ScaleProperty(id,label,icon,from,to,inc);
				else
					return new ScaleProperty(id,label,from,to,inc);
			}
			else  // inline
			{
				if( icon != null )
					return new InlineScaleProperty(id,label,icon,from,to,inc);
				else
					return new InlineScaleProperty(id,label,from,to,inc);
			}
		}
		else if( widgetType.equals("alphaSlider") )
		{
			assert layoutMode == CSSForm.LayoutMode.TwoCol_Simple :
				"Alpha widget " + id + " should be in a simple layout";
			
			if( icon != null )
				return new AlphaProperty(id,label,icon);
			else
				return new AlphaProperty(id,label);
		}
		else if( widgetType.equals( "checkbox" ))
		{
			return new CheckBoxProperty(id,label);
		}
		else if( widgetType.equals("combo"))
		{
			String items = e.getAttribute( "items" );
			// A comma-separated items attribute gives a fixed list, for example "a,b" becomes
			// {"a","b"}. Without it, a plain combo is used.
			String[] constantItems = items.length() > 0 ? items.split(",") : null;

			if( layoutMode == CSSForm.LayoutMode.TwoCol_Simple ) // left-column (aligned)
			{
				if( constantItems == null )
				{
					if( icon != null )
						return new ComboProperty(id,label,icon);
					else
						return new ComboProperty(id,label);
				}
				else
				{
					if( icon != null )
						return new StaticListProperty( id, label, icon, constantItems );
					else
						return new StaticListProperty( id, label, constantItems );
				}
			}
			else  // inline
			{
				if( constantItems == null )
				{
					if( icon != null )
						return new InlineComboProperty(id,label,icon);
					else
						return new InlineComboProperty(id,label);
				}
				else
				{
					if( icon != null )
						return new InlineStaticListProperty( id, label, icon, constantItems );
					else
						return new InlineStaticListProperty( id, label, constantItems );
				}
			}
		}
		else if( widgetType.equals( "color" ))
		{
			if( layoutMode == CSSForm.LayoutMode.TwoCol_Simple ) // left-column
			{
				if( icon != null )
					return new ColorProperty( id, label, icon );
				else
					return new ColorProperty( id, label );
			}
			else // inline
			{
				if( icon != null )
					return new InlineColorProperty( id, icon, label );
				else
					return new InlineColorProperty( id, label );
			}
		}
		else if( widgetType.equals( "text" ))
		{
			if( layoutMode == CSSForm.LayoutMode.TwoCol_Simple )
				return new TextProperty(id,label);
			else
				return new InlineTextProperty(id,label);
		}
		else if( widgetType.equals( "label" ))
		{
			return new FormLabel(label);
		}
		else if( widgetType.equals( "spacer" ))
		{
			if( layoutMode == CSSForm.LayoutMode.TwoCol_Simple )
				return new FormSpacer( 1 ); // left & right columns
			else
				return new FormSpacer( 2 ); // one merged column
		}
		else if( widgetType.equals( "skin" ))
		{
			// The skin layout rules are checked only with assertions enabled. Otherwise, either
			// constructor is used regardless of layout.
			if( icon != null )
			{
				assert layoutMode != CSSForm.LayoutMode.OneCol_Aligned :
					"Skin widget " + id + " with icon shouldn't be in a '1col' layout";  
				return new SkinProperty(id,icon,label);
			}
			else
			{
				assert layoutMode == CSSForm.LayoutMode.OneCol_Aligned :
					"Skin widget " + id + " without icon should be in a '1col' layout";  
				return new SkinProperty(id,label);
			}
		}
		else if( widgetType.equals( "styleName" ))
		{
			assert layoutMode == CSSForm.LayoutMode.OneCol_Aligned :
				"StyleName widget " + id + " should be in a '1col' layout"; 
			
			String classNames = e.getAttribute(A_CLASS);
			return new StyleNameProperty( id, classNames, label );
		}
		else if( widgetType.equals( "fontSection"))
		{
			return new FontSection(false);
		}
		else if( widgetType.equals( "gradientFills"))
		{
			String colorsId = e.getAttribute("colorsId" );
			String alphasId = e.getAttribute("alphasId");
			// Only the exact string "true" turns on indentColors.
			boolean indentColors = e.getAttribute("rollover").equals("true");
			return new GradientFills(colorsId,alphasId,false,indentColors);
		}
		else if( widgetType.equals( "listBackground"))
		{
			return new ListBackground();
		}
		else // unknown type
		{
			throw new FormDefinitionException( 
					"Unknown form element type " + widgetType );
		}
	}
	
	/**
	 * Returns the parsed definition, or parses the matching component element on demand. The
	 * on-demand result is not stored, so later lookups parse it again. Returns null when no
	 * element matches.
	 */
	private static FormDefinition getFormDefinition(String name)
	{
		FormDefinition def = (FormDefinition)definitions.get(name);
		if( def != null )
			return def;
		
		// This will cause re-running the search for a non-existent item
		// each-and-every time it's looked up (i.e., item not found)
		NodeList componentNodes = document.getElementsByTagName( TAG_COMPONENT );
		for( int i = 0, n = componentNodes.getLength(); i < n; i++ )
		{
			Element componentElement = (Element)componentNodes.item(i);
			if( componentElement.getAttribute(A_CLASS).equals(name) )
				return parseComponentFormDefinition(componentElement);
		}
		return null;
	}
	
	private static IProperty getItemById( List itemList, 
			String widgetId )
	{
		for( int i = 0; i < itemList.size(); i++)
		{
			IProperty item = (IProperty)itemList.get(i);
			// Only Property instances carry ids. Labels, spacers and other non-Property items can
			// never be matched here.
			if( item instanceof Property &&
					((Property)item).getId().equals(widgetId) )
				return item;
		}
		
		return null;
	}
	
	private static int indexOfSection( List sections, String id )
	{
		for( int i = 0; i < sections.size(); i++ )
			if( ((SectionDefinition)sections.get(i)).groupId.equals(id) )
				return i;
		return -1;
	}
	
	private static SectionDefinition getSectionDefById( FormDefinition def, String id )
	{
		// Throws NullPointerException when def is null, as happens when a remove refers
		// to sections without an inherit target.
		for( int i = 0; i < def.sections.length; i++ )
		{
			SectionDefinition section = def.sections[i]; 
			if( section.groupId.equals(id) )
				return section;
		}
		
		return null;
	}
	
	private static int parseInt( String str, int defValue )
	{
		try { return Integer.parseInt(str); } 
		catch( NumberFormatException e )
		{
			return defValue;
		}
	}
}

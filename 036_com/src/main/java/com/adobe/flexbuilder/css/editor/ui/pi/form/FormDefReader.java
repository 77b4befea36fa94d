package com.adobe.flexbuilder.css.editor.ui.pi.form;

import com.adobe.flexbuilder.css.editor.ui.pi.form.controls.FontSection;
import com.adobe.flexbuilder.css.editor.ui.pi.form.controls.SkinProperty;
import com.adobe.flexbuilder.css.editor.ui.pi.form.controls.StyleNameProperty;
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
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static class to load form definitions from XML so the CSS PI can be
 * defined without any Java coding beyond the definition of new widget
 * types.
 * 
 */
public class FormDefReader
{
	/**
	 * Component definitions are keyed by the class attribute, which CSSFormProvider looks up as
	 * class name plus "#style" or "#skin".
	 */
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
	
	private static final String INSERT_BEFORE_ALL = "*";	// insertBefore="*" goes before everything.
	private static final String INHERIT_NONE = "none";
	
	public static class FormDefinition
	{
		public SectionDefinition[] sections;
	}
	
	public static class SectionDefinition
	{
		// Label for the section is determined by the groupId: see defineGroup tags.
		public String groupId;
		
		public CSSForm.LayoutMode layoutMode;
		
		public IProperty[] items;
	}
	
	public static class FormDefinitionException extends RuntimeException
	{
		public FormDefinitionException(String message)
		{ 
			super(message); 
		}
	}
	
	// The persistent root of the XML from which the definitions are read; this is kept
	// as a class field so that it can be re-queried for inheritance later. 
	private static Document document;
	
	// Outputs are stored here so they can be queried for inheritance later.
	private static Map<String, FormDefinition> definitions;
	
	/**
	 * Fills definitions and sectionLabels from the document; throws FormDefinitionException on a
	 * duplicate class, missing groupId, unknown widget or missing inherit group.
	 */
	public static void load(Document document, 
					Map<String, FormDefinition> definitions,
					Map<String, String> sectionLabels)
	{	
		FormDefReader.document = document;
		FormDefReader.definitions = definitions;
		
		// Read the <component> form definitions.
		NodeList mainDefs = document.getElementsByTagName(TAG_COMPONENT);
		int nodeListLength = mainDefs.getLength();
		for (int i = 0; i < nodeListLength; i++)
		{
			Element node = (Element)mainDefs.item(i);
			String componentClass = node.getAttribute(A_CLASS);
			
			// Parsing may already have put this component into definitions through a forward
			// inherit, which would make the duplicate check below fire for it.
			FormDefinition def = parseComponentFormDefinition(node); 
			
			if (definitions.containsKey(componentClass))
			{
				throw new FormDefinitionException("Duplicate declaration for " +
						componentClass + ": " + node.getAttribute("mode"));
			}
			definitions.put(componentClass, def);
		}
		
		// Read the <defineGroup> associations of logic labels with display labels.
		// These are global and group IDs should thus be unique.
		NodeList groupLabels = document.getElementsByTagName(TAG_DEFGROUP);
		nodeListLength = groupLabels.getLength();
		for (int i = 0; i < nodeListLength; i++)
		{
			Element node = (Element)groupLabels.item(i);
			String groupId = node.getAttribute(A_GROUPID);
			String label = node.getAttribute(A_LABEL);
			
			// A later defineGroup with the same groupId silently replaces the earlier label.
			sectionLabels.put(groupId, label);
		}
	}
	
	/**
	 * Builds a component's sections by copying the inherited component's sections, then replacing,
	 * inserting and removing groups as the tag says.
	 */
	private static FormDefinition parseComponentFormDefinition(Element componentTag)
	{
		FormDefinition def = new FormDefinition();
		
		String compInherit = componentTag.getAttribute(A_INHERIT);
		
		FormDefinition compSuperDef = null;
		if (compInherit.length() > 0)
		{
			// Do a search for the inherited component and read it if necessary.
			// Note that this may recursively read other components.
			compSuperDef = getFormDefinition(compInherit);
		}	
		
		ArrayList<SectionDefinition> groupDefs = 
				new ArrayList<SectionDefinition>();
		// Start with the superclass's sections, we overwrite/append as necessary.
		if (compSuperDef != null)
			groupDefs.addAll(Arrays.asList(compSuperDef.sections));
		
		
		// Overwrite as necessary definitions and add new sections.
		NodeList groupDefNodes = componentTag.getElementsByTagName(TAG_GROUP);
		int groupDefNodesLen = groupDefNodes.getLength();
		for (int i = 0; i < groupDefNodesLen; i++)
		{
			Element node = (Element)groupDefNodes.item(i);
			
			SectionDefinition superSecDef = null;
			if (compSuperDef != null)
			{
				String groupId = node.getAttribute(A_GROUPID);
				superSecDef = getSectionDefById(compSuperDef, groupId);
			}
			
			SectionDefinition secDef = parseFormSectionDefinition(node, superSecDef);
			
			if (superSecDef == null)
			{
				// NEW section. Put it in the right place.
				// Either it's appended to the end (Default) or inserted according to
				// the 'insertBefore' parameter.
				String insertBefore = node.getAttribute(A_INSERT_BEFORE);
				if (insertBefore.length() > 0)
				{
					if (insertBefore.equals(INSERT_BEFORE_ALL))
					{
						groupDefs.add(0, secDef);
					}
					else
					{
						// The anchor is looked up in the super definition, so insertBefore naming
						// a group that is not inherited gives index -1 and add throws.
						SectionDefinition se = getSectionDefById(compSuperDef, insertBefore);
						int itemI = groupDefs.indexOf(se);
						groupDefs.add(itemI, secDef);
					}
				}
				else
				{
					// By default, new sections go to the end;
					groupDefs.add(secDef);
				}
			}
			else	
			{
				// EXISTING section. Overwrite it in place.
				groupDefs.set(groupDefs.indexOf(superSecDef), secDef);
			}
		}
		
		// Now, do any deletions.
		NodeList removeNodes = componentTag.getElementsByTagName(TAG_REMOVE);
		int removeNodesLen = removeNodes.getLength();
		for (int i = 0; i < removeNodesLen; i++)
		{
			Element node = (Element)removeNodes.item(i);
			
			// Only direct children of the component remove whole groups; a <remove>
			// nested in a group removes an item of that group instead.
			if (node.getParentNode() == componentTag)
			{
				String groupId = node.getAttribute(A_GROUPID);
				// Only inherited groups can be removed; with no inherit target compSuperDef is
				// null and this throws.
				groupDefs.remove(getSectionDefById(compSuperDef, groupId));
			}
		}
		
		def.sections = groupDefs.toArray(new SectionDefinition[groupDefs.size()]);
		return def;
	}
	
	/**
	 * Inheriting from another component takes the layout and items of that component's group with
	 * the same id, ignoring this group's layout attribute.
	 */
	private static SectionDefinition parseFormSectionDefinition(
					Element groupTag,
					SectionDefinition superSecDef)
	{
		SectionDefinition secDef = new SectionDefinition();
		
		secDef.groupId = groupTag.getAttribute(A_GROUPID);
		if (secDef.groupId.length() == 0)
			throw new FormDefinitionException("Group missing groupId");
		
		String inherit = groupTag.getAttribute(A_INHERIT);
		
		// We may inherit from our existing group or a totally different class.
		// The latter takes precedence.
		List<IProperty> inheritedItems = new ArrayList<IProperty>();
		// "none" still reads the layout attribute but drops the items of the same group in the
		// super component.
		if (inherit.equals("") || inherit.equals(INHERIT_NONE))
		{
			// If no inherit was specified or it was "none", look in the superSecDef, which
			// was previously set (if it exists).
			String layoutMode = groupTag.getAttribute(A_LAYOUT);
			secDef.layoutMode = CSSForm.LayoutMode.fromString(layoutMode);
			if (superSecDef != null && (!inherit.equals(INHERIT_NONE)))
			{
				// We exist already and we want to inherit from our superclass.
				// Add the previous definition's items as a base.
				inheritedItems.addAll(Arrays.asList(superSecDef.items));
				
				// If no layout mode is specified here but one is inherited, use that.
				if (layoutMode.equals(""))
					secDef.layoutMode = superSecDef.layoutMode;
			}
		}
		else
		{
			// Else, we must have an 'inherit' attribute that is NOT INHERIT_NONE. That means
			// we inherit our layout and items from the group with the same id in another
			// component.
			FormDefinition superDef = getFormDefinition(inherit);
			
			// this is the new superSecDef for us to use in inheriting.
			superSecDef = getSectionDefById(superDef, secDef.groupId);
			
			if (superSecDef == null)
			{
				throw new FormDefinitionException(
						"Cannot find group " + secDef.groupId + " in inherit target " + inherit);
			}
			
			secDef.layoutMode = superSecDef.layoutMode;
			inheritedItems.addAll(Arrays.asList(superSecDef.items));
		}
				
		// Uses getChildNodes, not a descendant search, so only direct children of the group become
		// items.
		secDef.items = parseItemList(groupTag.getChildNodes(), inheritedItems, 
						secDef.layoutMode);
		
		return secDef;
	}
	
	/**
	 * Applies child removals and insertions to itemList in document order and returns it as an
	 * array; itemList is changed in place.
	 */
	private static IProperty[] parseItemList(
				NodeList itemNodes, 
				List<IProperty> itemList,
				CSSForm.LayoutMode layoutMode)
	{
		int itemNodesLength = itemNodes.getLength();
		for (int i = 0; i < itemNodesLength; i++)
		{
			Node node = itemNodes.item(i);
			// Text and comment nodes between elements are skipped.
			if (node instanceof Element == false)
				continue;	// probably whitespace text element
			
			Element itemNode = (Element)node;
			String tagName = itemNode.getTagName();
			if (tagName.equals(TAG_REMOVE))
			{
				// "remove" tag. Delete by ID.
				String id = itemNode.getAttribute(A_ID);
				// Removing an unknown id removes nothing, since remove(null) finds no match.
				itemList.remove(getItemById(itemList, id));
			}
			else
			{
				IProperty newItem = createIProperty(itemNode, layoutMode);
				String insertBefore = itemNode.getAttribute(A_INSERT_BEFORE);
				if (insertBefore.length() > 0)
				{
					if (insertBefore.equals(INSERT_BEFORE_ALL))
					{
						itemList.add(0, newItem);
					}
					else
					{
						// An unknown anchor id gives index -1 and add throws
						// IndexOutOfBoundsException.
						IProperty item = getItemById(itemList, insertBefore);
						int itemI = itemList.indexOf(item);
						itemList.add(itemI, newItem);
					}
				}
				else
				{
					// By default, new items go at the end;
					itemList.add(newItem);
				}
			}
		}	
		return itemList.toArray(new IProperty[itemList.size()]);
	}

	/**
	 * Chooses the widget class from the tag name and layout: TwoCol_Simple gets the plain widget,
	 * any other layout the inline one.
	 */
	private static IProperty createIProperty(Element itemNode, CSSForm.LayoutMode layoutMode)
	{
		String widgetName = itemNode.getTagName();
		String id = itemNode.getAttribute(A_ID);
		String label = itemNode.getAttribute(A_LABEL);
		String iconName = itemNode.getAttribute(A_ICON);
		Image icon = (iconName.length() > 0) ? FlexImageDatabase.get(iconName) : null;
		
		if (widgetName.equals("slider")) 
		{
			// Missing or non-numeric attributes fall back to a 0..10 range with step 1.
			int min = parseInt(itemNode.getAttribute("min"), 0);
			int max = parseInt(itemNode.getAttribute("max"), 10);
			int increment = parseInt(itemNode.getAttribute("increment"), 1);
			
			String span = itemNode.getAttribute("span");
			// span overrides the layout: "full" takes 1 full-width column, "inline" takes 2.
			if (span.equals("full"))
			{
				return new ScaleProperty(id, label, min, max, increment) {
					@Override public boolean isFullWidth() { return true; };
					@Override public int getFullWidthColumns() { return 1; };
				};
			}
			else if (span.equals("inline"))
			{
				return new InlineScaleProperty(id, label, min, max, increment) {
					@Override public boolean isFullWidth() { return true; };
					@Override public int getFullWidthColumns() { return 2; };
				};
			}
			else if (layoutMode == CSSForm.LayoutMode.TwoCol_Simple)
			{	
				if (icon != null)
					return new ScaleProperty(id, label, icon, min, max, increment);
				else
					return new ScaleProperty(id, label, min, max, increment);
			}
			else 
			{
				if (icon != null)
					return new InlineScaleProperty(id, label, icon, min, max, increment);
				else
					return new InlineScaleProperty(id, label, min, max, increment);
			}
		}
		else if (widgetName.equals("alphaSlider")) 
		{	
			assert(layoutMode == CSSForm.LayoutMode.TwoCol_Simple) 
				: "Alpha widget " + id + " should be in a simple layout";
			
			if (icon != null)
				return new AlphaProperty(id, label, icon);
			else	
				return new AlphaProperty(id, label);
		}
		else if (widgetName.equals("checkbox")) 
		{
			return new CheckBoxProperty(id, label);
		}
		else if (widgetName.equals("combo")) 
		{
			String items = itemNode.getAttribute("items");
			// A non-empty items list makes a fixed list, e.g. "a,b" gives two entries; entries are
			// not trimmed.
			String itemsArr[] = (items.length() > 0) ? items.split(",") : null;
			
			if (layoutMode == CSSForm.LayoutMode.TwoCol_Simple)
			{
				if (itemsArr == null)
				{
					if (icon != null)
						return new ComboProperty(id, label, icon);
					else
						return new ComboProperty(id, label);
				}
				else
				{
					if (icon != null)
						return new StaticListProperty(id, label, icon, itemsArr);
					else
						return new StaticListProperty(id, label, itemsArr);
				}
			}
			else	// inline
			{	
				if (itemsArr == null)
				{
					if (icon != null)
						return new InlineComboProperty(id, label, icon);
					else
						return new InlineComboProperty(id, label);
				}
				else
				{
					if (icon != null)
						return new InlineStaticListProperty(id, label, icon, itemsArr);
					else
						return new InlineStaticListProperty(id, label, itemsArr);
				}
			}
		}
		else if (widgetName.equals("color")) 
		{
			if (layoutMode == CSSForm.LayoutMode.TwoCol_Simple)
			{
				if (icon != null)
					return new ColorProperty(id, label, icon);
				else
					return new ColorProperty(id, label, label);
			}
			else
			{
				if (icon != null)
					return new InlineColorProperty(id, icon, label);
				else
					return new InlineColorProperty(id, label, label);
			}
		}
		else if (widgetName.equals("text"))
		{
			// TODO: so far, we don't do any password or int restriction stuff.
			
			if (layoutMode == CSSForm.LayoutMode.TwoCol_Simple)
				return new TextProperty(id, label);
			else
				return new InlineTextProperty(id, label);
		}
		else if (widgetName.equals("label"))
		{
			return new FormLabel(label);
		}
		else if (widgetName.equals("spacer"))
		{
			// The spacer fills 1 cell in the simple two-column layout and 2 otherwise.
			if (layoutMode == CSSForm.LayoutMode.TwoCol_Simple)
				return new FormSpacer(1);
			else
				return new FormSpacer(2);
		}
		else if (widgetName.equals("skin"))
		{
			if (icon != null)
			{
				assert(layoutMode != CSSForm.LayoutMode.OneCol_Aligned)
					: "Skin widget " + id + " with icon shouldn't be in a '1col' layout";
				return new SkinProperty(id, icon, label);
			}
			else
			{
				assert(layoutMode == CSSForm.LayoutMode.OneCol_Aligned)
					: "Skin widget " + id + " without icon should be in a '1col' layout";
				return new SkinProperty(id, label);
			}
		}
		else if (widgetName.equals("styleName"))
		{
			assert(layoutMode == CSSForm.LayoutMode.OneCol_Aligned)
				: "StyleName widget " + id + " should be in a '1col' layout";
			
			String styleClass = itemNode.getAttribute(A_CLASS);
			return new StyleNameProperty(id, styleClass, label);
		}
		else if (widgetName.equals("fontSection"))
		{
			return new FontSection(false);
		}
		else if (widgetName.equals("gradientFills"))
		{
			String colorPropId = itemNode.getAttribute("colorsId");
			String alphaPropId = itemNode.getAttribute("alphasId");
			boolean rollover = itemNode.getAttribute("rollover").equals("true");
			return new GradientFills(colorPropId, alphaPropId, false, rollover);
		}
		else if (widgetName.equals("listBackground"))
		{
			return new ListBackground();
		}
		
		throw new FormDefinitionException("Unknown form element type " + widgetName);
	}
	
	/**
	 * Returns the cached definition or parses the first component tag with that class; null if
	 * none exists, which callers then dereference.
	 */
	private static FormDefinition getFormDefinition(String className)
	{
		FormDefinition def = definitions.get(className);
		if (def != null)
			return def;
		
		// Need to search for it and parse it.
		// (use class as a unique identifier--ignore mode).
		NodeList compNodes = document.getElementsByTagName(TAG_COMPONENT);
		int compNodesLen = compNodes.getLength();
		for (int i = 0; i < compNodesLen; i++)
		{
			Element n = (Element)compNodes.item(i);
			if (n.getAttribute(A_CLASS).equals(className))
			{
				return parseComponentFormDefinition(n);
			}
		}
		
		return null;
	}
	
	private static IProperty getItemById(List<IProperty> items, String id)
	{
		for (int i = 0; i < items.size(); i++)
		{
			IProperty prop = items.get(i);
			
			// Only items extending Property have an id that can be matched.
			if ((prop instanceof Property) == false)
				continue;
			
			Property inheritedProp = (Property)prop;
			if (inheritedProp.getId().equals(id))
				return prop;
		}
		return null;
	}
	
	private static SectionDefinition getSectionDefById(FormDefinition def, String groupId)
	{
		for (int i = 0; i < def.sections.length; i++)
		{
			SectionDefinition secDef = def.sections[i];
			if (secDef.groupId.equals(groupId))
				return secDef;
		}
		return null;
	}
	
	/**
	 * An empty or non-numeric string returns defaultVal.
	 */
	private static int parseInt(String intStr, int defaultVal)
	{
		try {
			return Integer.parseInt(intStr);
		} catch (NumberFormatException nfe) {
			return defaultVal;
		}
	}
}

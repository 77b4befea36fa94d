/*
 * Backs a property inspector for a CSS editor. It tracks the selected style rule and the fully
 * qualified class that rule is presumed to style, builds a PISelection of style and effect
 * attributes from the code model's tag information for that class, and writes edits back into the
 * rule. Selections arrive from the editor's style sample through a listener that moves with the
 * active editor, or from followLinkTo, which saves the prior rule and class so goBack can return
 * to them. A model listener refreshes attribute values when style properties change, and clears
 * the selection when a type-2 event names the selected rule. Skin-state helpers turn a skin
 * style's states into per-state property names.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelEvent.ItemEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeFactory;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PISelection;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase.ModelListenerBase;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.design.CSSDesignEditor;
import com.adobe.flexbuilder.editors.css.ui.sample.ISampleListener;
import com.adobe.flexbuilder.editors.css.ui.sample.StyleSample;

import org.eclipse.ui.IEditorPart;

public class CSSPropertiesModel extends PropertiesModelBase
{

	/**
	 * Null when nothing is selected; the model listener then ignores every event.
	 */
	private IStyleRule mySelectedItem;
	/**
	 * Class whose tag attributes define the attribute list; also passed to getItemStyle for
	 * defaults and returned by getCommonBaseClass.
	 */
	private String presumedClass;
	/**
	 * Only followLinkTo saves this pair. Its presence enables goBack and changes where
	 * getDefaultValue takes its style name from.
	 */
	private IStyleRule lastSelectedItem;
	private String lastPresumedClass;
	private SelectionListener mySelectionListener;
	
	private static final AttributeFactory factory = new AttributeFactory();

	public CSSPropertiesModel()
	{
		// myModelListener is an inherited field; the base class is expected to attach it to the
		// design model.
		myModelListener = new CSSModelListener();
		mySelectionListener = new SelectionListener();
	}
	
	public void dispose()
	{
		myModelListener.dispose();
		// Assumes the editor is a CSSEditor whose sample may not exist yet.
		if (myEditor != null && ((CSSEditor)myEditor).getStyleSample() != null)
			((CSSEditor)myEditor).getStyleSample().removeListener(mySelectionListener);
		super.dispose();
	}
	
	private class CSSModelListener extends ModelListenerBase
	{
		public void modelChanged(DesignModelEvent event)
		{
			// we only care if we have a selection
			if (mySelectedItem == null)
				return;

			// The value shown is looked up by name in the selected rule, not read from the event's
			// property. So a property missing from that rule shows as an empty string.
			ItemEvent[] items = event.getItems();
			for (int i = 0; i < items.length; i++)
			{
				// find any property events
				if ((items[i].type == 3 ||
					items[i].type == 2 ||
					items[i].type == 1)
					&& items[i].item instanceof IStyleProperty)
				{
					IStyleProperty prop = (IStyleProperty)items[i].item;
					AttributeItem attribute = getAttributeByName(prop.getName().getName());
					if (attribute != null)
					{
						IStyleProperty sprop = mySelectedItem.getProperty(prop.getName().getName());
						String value = (sprop == null) ? "" : sprop.getStringValue();
						changeAttributeValue(attribute, value);
					}
				}
				// deleting our selected rule?
				else if (items[i].type == 2)
				{
					// Only type-2 items that are not style properties reach here. The method
					// returns at once because clearing the selection makes any further updates
					// pointless.
					if (items[i].item == mySelectedItem)
					{
						clearSelection();
						return;
					}
					// or our last selection?
					else if (items[i].item == lastSelectedItem)
					{
						// Without a saved rule, goBack falls back to re-reading the style sample.
						lastSelectedItem = null;
					}
				}
			}			
		}
	}
	
	private class SelectionListener implements ISampleListener
	{

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.editors.css.ui.sample.ISampleListener#sampleChanged(com.adobe.flexbuilder.designmodel.IStyleRule, java.lang.String, java.lang.String)
		 */
		public void sampleChanged(IStyleRule rule, String flexClass, String flexStyle)
		{
			// Sample changes are ignored until a design model is attached, and they never save the
			// previous selection.
			if (myModel != null)
				setSelection(rule, flexClass, false);
		}

	}
	
	protected void activeEditorChanged(IEditorPart activeEditor)
	{
		// The listener is moved only when the editor really changes, so it is never registered
		// twice on the same sample.
		if (myEditor != activeEditor)
		{
			if (myEditor != null && ((CSSEditor)myEditor).getStyleSample() != null)
				((CSSEditor)myEditor).getStyleSample().removeListener(mySelectionListener);
			if (activeEditor != null && ((CSSEditor)activeEditor).getStyleSample() != null)
				((CSSEditor)activeEditor).getStyleSample().addListener(mySelectionListener);
		}
		super.activeEditorChanged(activeEditor);
	}

	private void setSelection(IStyleRule rule, String theClass, boolean saveOldSelection)
	{
		// A non-link selection keeps the history only when the rule is unchanged. For example, the
		// sample re-announcing the rule reached by a link leaves goBack usable.
		if (saveOldSelection)
		{
			lastSelectedItem = mySelectedItem;
			lastPresumedClass = presumedClass;
		}
		else
		{
			if (mySelectedItem != rule)
			{
				lastSelectedItem = null;
				lastPresumedClass = null;
			}
		}

		PISelection selection = null;
		int displayMode = 19;
		if (rule != null)
		{
			// theClass must be non-null whenever rule is; clearSelection passes null for both.
			if (theClass.length() > 0)
			{
				displayMode = 48;
				
				// Reselecting the same rule and class skips the rebuild and all notifications.
				if (mySelectedItem == rule && theClass.equals(presumedClass)) return;
				// Only this branch builds a PISelection. Font-face and classless rules leave it
				// null, so getDisplayItemCount reports 0.
				selection = createSelection(rule, theClass);
			}
			else if (rule.isFontFace())
			{
				displayMode = 20;
			}
			else
			{
				displayMode = 21;
			}
		}
		
		// Listeners are told before the fields change, so they can still read the old selection.
		notifySelectionAboutToChange();
		
		this.mySelectedItem = rule;
		this.mySelection = selection;
		this.presumedClass = theClass;
		
		setDisplayState(displayMode);
		notifySelectionChanged();
	}
	
	protected void clearSelection()
	{
		setSelection(null, null, false);
	}

	protected void updateSelection()
	{
		StyleSample sample = ((CSSEditor)getEditor()).getStyleSample();
		setSelection(sample.getTargetRule(), sample.getSampleComponentFullName(), false);
	}
	
	/*
	 * Following a link from the editor
	 */
	public void followLinkTo(IStyleRule rule, String theClass)
	{
		setSelection(rule, theClass, true);
	}
	
	public String goBackTarget()
	{
		if (lastSelectedItem == null)
			return null;
		// Uses the first selector only, which assumes the rule has at least one.
		return lastSelectedItem.getSelectors()[0];
	}

	public void goBack()
	{
		if (lastSelectedItem == null)
			updateSelection();
		else
			setSelection(lastSelectedItem, lastPresumedClass, false);
	}

	
	private PISelection createSelection(IStyleRule foundRule, String theClass)
	{
		// create a selection if we've found something.
		PISelection selection = new PISelection(foundRule.getSelectors()[0]);

		// The code-model lock is held while indices and tag attributes are read.
		synchronized (CMFactory.getLockObject())
		{
			ITagAttribute[] tagAttributes = getAllowedProperties(theClass);

			for (int ii = 0; ii < tagAttributes.length; ii++)
			{
				ITagAttribute tagAttribute = tagAttributes[ii];
				String name = tagAttribute.getName();
				IStyleProperty prop = foundRule.getProperty(name);
				String value = prop == null ? null : prop.getStringValue();

				if (tagAttribute instanceof ITagStyleAttribute)
				{
					IStyleTag tag = ((ITagStyleAttribute)tagAttribute).getStyleTag();
					String tagType = tag.getTypeName();
					String format = tag.getFormat();
					// Array types keep their type name; otherwise a non-empty format replaces it.
					// For example, type "String" with format "Length" passes "Length" to
					// determineFormat.
					if (!tagType.equals("Array") && !format.equals(IMXMLConstants.emptyString))
						tagType = format;
					int style = AttributeFactory.determineFormat(tagType);
					
					String[] choices = null;
					String[] defaultValues = tagAttribute.getDefaultValues();
					// A non-empty list of default values becomes the choice list and forces style
					// 6.
					if (defaultValues.length > 0 && !defaultValues[0].equals(""))
					{
						style = 6;
						choices = defaultValues;
					}
					selection.addAttribute(
					factory.createAttribute(name, IViewConstants.cat_Styles, style, value, choices, false, null));
				}
				else if (tagAttribute instanceof ITagEffectAttribute)
				{
					selection.addAttribute(
							factory.createAttribute(name, IViewConstants.cat_Effects, 0, value, null, false, null));
				}
			}
			return selection;
		}
	}
	
	private ITagAttribute[] getAllowedProperties(String theClass)
	{
		// Any missing link in the chain of project, class, tag name and tag info yields an empty
		// array. Only the first tag name found for the class is used.
		IProject project = CMFactory.getManager().getProjectFor(getProject().getProject());
		if (project != null)
		{
			IClassNameIndex classIndex = (IClassNameIndex) project.getIndex("className");
			IClass clazz = classIndex.getByQualifiedName(theClass);
			if (clazz != null)
			{
				ITagInformationIndex tagIndex = (ITagInformationIndex) project.getIndex("tagInfo");
				XMLName[] names = tagIndex.getTagsForClass(clazz);
				if (names.length > 0)
				{
					ITagInformation tagInfo = tagIndex.getTagInformation(names[0]);
					if (tagInfo != null)
					{
						return tagInfo.getTagAttributes();
					}
				}
			}

			
		}
		
		return new ITagAttribute[0];
	}
	
	/**
	 * Returns 0 on success and 1 when there is no model, no attribute or a failed edit. An empty
	 * value removes the property rather than setting it to an empty string.
	 */
	public int setDisplayAttribute(IAttributeHolder holder, String value)
	{
		if (myModel == null)
				return 1;

		AttributeItem attribute = holder.getAttribute();
		if (attribute == null)
		{
			return 1;
		}

		try
		{
			// Edits always target the current selection, which must be non-null here.
			IStyleRule rule = mySelectedItem;
			if (value.length() == 0)
			{
				IProperty prop = rule.getProperty(attribute.getTagName());
				if (prop != null)
					prop.remove();
			}
			else
				rule.setProperty(attribute.getTagName(), value);
		}
		catch (ModelEditException ex)
		{
			// Read-only failures still return 1 but are not logged.
			if (!ex.isReadOnly())
			{
				CSSEditorPlugin.log(ex.getReason(), ex);
			}
			return 1;
		}
		return 0;
	}

	public String getDefaultValue(AttributeItem attribute)
	{
		// The default is whatever the design view resolves for the presumed class, the chosen
		// style name and the property.
		CSSDesignEditor viz = (CSSDesignEditor)getEditor().getDesignEditorPart();
		StyleSample sample = ((CSSEditor)getEditor()).getStyleSample();
		String style;
		
		if (lastSelectedItem == null)
		{
			// When we are on document selection the default are taken from the style sample
			style = sample.getSampleStyleName();
		}
		else
		{
			// we're following a link so use the last selected selector;
			style = mySelectedItem.getSelectors()[0];
		}
		String val = viz.getItemStyle(presumedClass, style, attribute.getTagName());
		return val;
	}

	public int getDisplayItemCount()
	{
		return mySelection == null ? 0 : 1;
	}
	
	public IDesignItem getMySelectedItem()
	{
		return mySelectedItem;
	}
	
	public CodeAndDesignEditor getEditor()
	{
		return myEditor;
	}
	
	// IV's
	
	public String[] getClassNames()
	{
		// Yields at most one class name, and only while a selection exists.
		return mySelection == null ? new String[0] : new String[] { getDisplayClassName() };
	}

	public String getCommonBaseClass()
	{
		return mySelection == null ? null : presumedClass;
	}
	
	public String wrapInEmbed(String source)
	{
		// The path from getEmbedPath is wrapped in double quotes, giving Embed(source="<path>").
		StringBuffer val = new StringBuffer("Embed(source=\"");
		val.append(getEmbedPath(source));
		val.append("\")");
		return val.toString();
	}

	public String wrapInEmbed(String source, String symbol)
	{
		// For a .swc source the file itself is not referenced. Symbol "Foo" gives
		// Embed(skinClass='Foo').
		if (source.endsWith(".swc"))
		{
			StringBuffer val = new StringBuffer("Embed(skinClass='");
			val.append(symbol);
			val.append("')");
			return val.toString();
		}

		StringBuffer val = new StringBuffer("Embed(source='");
		val.append(getEmbedPath(source));
		val.append("', symbol='");
		val.append(symbol);
		val.append("')");
		return val.toString();
	}

	
	// Skin states

	public String[] getSkinStates(String styleProperty)
	{
		synchronized (CMFactory.getLockObject())
		{
			// get the tag information for the selected class
			IProject project = CMFactory.getManager().getProjectFor(getProject().getProject());
			// Returns null when there is no selection tag or no tag info. The attribute is cast to
			// a style attribute, so styleProperty must name a style.
			XMLName tagName = getSelectionTag();
			if (tagName != null)
			{
				ITagInformationIndex tagIndex = (ITagInformationIndex) project.getIndex("tagInfo");
				ITagInformation tagInfo = tagIndex.getTagInformation(tagName);
				if (tagInfo != null)
				{
					ITagStyleAttribute tagAttribute = (ITagStyleAttribute)tagInfo.getTagAttribute(styleProperty);
					return tagAttribute.getStyleTag().getStates();
				}
				else
				{
					CSSEditorPlugin.log("No info available for tag " + tagName, null);
				}
			}
			return null;
		}
	}

	public String[] getSkinStateProperties(String styleProperty)
	{
		// Names are returned only if every generated name matches an existing attribute; a single
		// mismatch logs a warning and returns null.
		String[] states = getSkinStates(styleProperty);
		if (states != null && states.length > 0)
		{
			String[] properties = generateStateProperties(styleProperty, states);
			
			// validate the generated name, just to be sure. In theory we should always be able
			// to generate the correct name.
			for (int ii = 0; ii < states.length; ii++)
			{
				if (getAttributeByName(properties[ii]) == null)
				{
					CSSEditorPlugin.log("Warning: " + getCommonBaseClass() + "." + styleProperty + " does not follow skin-state naming conventions", null);
					return null;
				}
			}
			return properties;
		}
		return null;
	}
	
	private static String[] generateStateProperties(String styleProperty, String[] states)
	{
		String[] properties = new String[states.length];

		// calculate the generated names
		String prefix;
		String postfix;
		
		// The search for "skin" ignores case. Example: "borderSkin" with states up and down gives
		// prefix "border", postfix "Skin", then "borderUpSkin" and "borderDownSkin". "icon" with
		// state up has no "skin", so the postfix is "Icon" and the name is "upIcon".
		int ix = styleProperty.toLowerCase().indexOf("skin");
		if (ix >= 0)
		{
			prefix = styleProperty.substring(0, ix);
			postfix = "Skin";
		}
		else
		{
			prefix = ""; // avoid null pointer problems
			postfix = String.valueOf(Character.toUpperCase(styleProperty.charAt(0))) + styleProperty.substring(1);
		}
		for (int ii = 0; ii < properties.length; ii++)
		{
			String genName;
			// prefix empty, then lowercase label, otherwise titlecase
			if (prefix.length() > 0)
				genName = String.valueOf(Character.toUpperCase(states[ii].charAt(0))) + states[ii].substring(1);
			else
				genName = states[ii];
			properties[ii] = prefix + genName + postfix;
		}
		return properties;
	}

}

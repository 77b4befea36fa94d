package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A controller for the DesignViewer.
 */
@SuppressWarnings("restriction")
public class MXMLDesignView3Controller extends MXMLDesignViewController
    implements IDesignModelListener, ISelectionChangedListener,
               IPostPasteProcessor, SelectionListener, TraverseListener,
               ICompilationStatusInternalListener
{
	// namespaces and tags
	private final static XMLName modelTagName			= new XMLName("http://www.adobe.com/2006/mxml", "Model");
	private final static XMLName objectTagName			= new XMLName("http://www.adobe.com/2006/mxml", ITagConstants.Object);
	private final static XMLName numberTagName			= new XMLName("http://www.adobe.com/2006/mxml", ITagConstants.Number);

	
	/**
	 * Appends the initialization attribute for the given property of inTag to obj,
	 * or to styles when the property is a style.
	 * Returns a two-element array whose second entry is true if a style was appended.
	 */
	private boolean[] appendInitValues(IMXMLItem inTag, IMXMLProperty prop, StringBuffer obj, StringBuffer styles)
	{
		// results[0] is never set to true in this method. Callers only read results[1], which
		// reports whether a style was appended.
		boolean[] results = new boolean[2];
		results[0] = false;
		results[1] = false;

		IMXMLProperty property = prop;
		
		String propLocalName = property.getName().getName();
		Object propValue = property.getValue();
		
		// Assume it's not one of these special cases where we may need to perform special handling:
		boolean isDataProviderOrItemRenderer = propLocalName.equals("dataProvider") || propLocalName.equals("itemRenderer");		

		// Only dataProvider and itemRenderer may carry non-String values such as nested data tags.
		// Every other non-String property is skipped here.
		if( isDataProviderOrItemRenderer == false )
		{
			if( propValue instanceof String == false )
				return results;
		}
			
		// Cache this potentially long string manipulation.
		String propStringValue = (propValue instanceof String) ? property.getFilteredStringValue() : IMXMLConstants.emptyString;
		
		// currentState is never written into the init object.
		if (propLocalName.equals("currentState"))
			return results;

		// attribute format
		synchronized(CMFactory.getLockObject())
		{
	        ITagAttribute attribute = null;
			if (inTag instanceof IComponentInstance)
				attribute = ((IComponentInstance)inTag).getPropertyInfo(propLocalName);
			String attrFormat = getAttributeFormat(attribute);
			
	        if (attribute instanceof ITagStyleAttribute)
			{
	        	String propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
	        	boolean isConstraint = ConstraintsModel.isConstraintAttribute(propLocalName);
	        	EmbedDirective embed = EmbedDirective.parse(propStringValue);
	        	if (isConstraint){
	        		boolean valid = ConstraintsModel.anchorValueIsValid(propStringValue, propLocalName, inTag);
	        		if (!valid){
	        			//we're already removing constraint attributes on Move/Paste/Selection
	        			//but it's possible we may allow that at some later time. To protect 
	        			//against that scenario clear our broken constraints
	        			propString = attributeEqualsValue(propLocalName, attrFormat, null);
	        		}
	        	} else if (embed != null)
					{
						String generatedClassname = m_embedInstanceManager.getGeneratedVariableName( inTag, embed );

						if( generatedClassname != null )
						{
							// Only the first Embed(...) match is replaced. Because ".*" is greedy,
							// it runs to the end of the string, so any text after the directive is
							// replaced as well.
							propStringValue = propStringValue.replaceFirst( "Embed(.*)", "Embed(source='" + generatedClassname + "')");
						}
						propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
					}
		        	else if (propLocalName.equals("backgroundImage"))
		        	{
		        		String absPath = fixURLPaths(propStringValue);
		        		propString = attributeEqualsValue(propLocalName, attrFormat, absPath);
		        	}
		        else if (ModelUtils.validValue(propLocalName, propStringValue, (ITagStyleAttribute)attribute) == false)
		        	{
		        		propString = null;
		        	}
	        	else if (attrFormat.equals("Class"))
	        	{
					propString = null;
	        	}
	        	if (propString != null)
	        	{
	        		styles.append(propString + " ");
	        		results[1] = true;
	        	}
			}
	        else if (propLocalName.equals("dataProvider"))
			{
	        	// "&" is the value used when no usable dataProvider string or XML can be produced.
	        	// The same applies to an itemRenderer that is not a plain string or is a custom
	        	// component.
	        	String dpValue = "&";
	        	Object dpObject = propValue;
	        	
	        	
	        	if (dpObject instanceof String)
	        	{
	        		dpValue = XMLUtil.escapeForFlashPlayer(propStringValue);
	        	}
	        	else
	        	{
	        		if  (  (dpObject instanceof IData) || (dpObject instanceof IUnknownTag) 
	        			|| (dpObject instanceof IMXMLItem && ModelUtils.isComponentBlock ( (IMXMLItem)dpObject ) ) )
	        		{
	        			// This is the case where we have something like <mx:XML>...
	        			dpObject = getXMLDataString( (IMXMLItem) dpObject );

	        			if  (dpObject != null)
	        			{
	        				dpValue = XMLUtil.escapeForFlashPlayer( (String) dpObject );
	        			}
	        		}
	        	}
	        	obj.append(attributeEqualsValue(propLocalName, attrFormat, dpValue));
			}
	        else if (propLocalName.equals("itemRenderer"))
	        {
	        	String irValue = "&";
	        	if (propValue instanceof String && !checkForCustomComponentRenderer(property))
		        	irValue = XMLUtil.escapeForFlashPlayer(propStringValue);
	        	obj.append(attributeEqualsValue(propLocalName, attrFormat, irValue));
	        }
	        else if (attrFormat.equals("File") || attrFormat.equals("EmbeddedFile") || attrFormat.equals("Class") || attrFormat.equals("Object"))
			{
	        	boolean isContentSource = propLocalName.equals("source") && inTag.isInstanceOf("mx.controls.SWFLoader");
	        	
	        	EmbedDirective embed = EmbedDirective.parse( propStringValue );
	        	if( embed != null )
	        	{
	        		// Embedded: get unique variable name
	        		String embeddedFileName = AssetUtils.getReferenceForEmbed( inTag, embed ).getKey();
	        		if (embeddedFileName != null && embeddedFileName.length() > 0)
	        		{
	        			// A "#" after the first character marks a symbol inside the embedded file.
	        			// Such symbols are bound through a variable and are not given a direct
	        			// file path.
	        			boolean isSymbol = embeddedFileName.indexOf("#") > 0;
	        			
	        			/* Only certain assets can be assigned to source property
	        			 * For example, images:
	        			 *  - bind to source property fine
	        			 *  - do not need variable assignment
	        			 *  
	        			 *  movies with symbol
	        			 *  - do not need variable assignment
	        			 */
	        			if (isContentSource && !isSymbol && !embed.hasScaleGrid())
	        			{
	        				// Apply asset copied to the output folder: (filename with absolute path)
		        			String assetName = fixURLPaths(embeddedFileName);
		        			obj.append(attributeEqualsEscapedValue(propLocalName, "String", assetName));
	        			}
	        			else
	        			{
	        				// Data binding to variable copied to obj from declaration:
		        			String assetName = m_embedInstanceManager.getVariableNameForFile(embeddedFileName);
		        			obj.append( propLocalName + ":" + attrFormat + "=\"@Embed('"+assetName+"')\" ");
	        			}
	        		}
	        	}
	        	else if (attrFormat.equals("File") || isContentSource)
	        	{
	        		// regular file (not embedded)
	        		String sourceFile = propStringValue;
	           		
	        		// if source is Data Binding, pass literal value to model data subclass
	        		if (DataBindingUtils.hasBinding (propStringValue)==false)
	            		sourceFile = fixURLPaths(propStringValue);

	        		obj.append(attributeEqualsEscapedValue(propLocalName, "String", sourceFile));
	        	}
	        	else if (attrFormat.equals("Object"))
	        	{
	        		obj.append(attributeEqualsValue(propLocalName, attrFormat, propStringValue));
	        	}
			}
	        else if (propLocalName.equals("url") && inTag.isInstanceOf("mx.modules.ModuleLoader"))
	        {
	        	// Fix up path for modules created by ModuleLoaders.
	        	// These projects have the actionscript output for a design executable put in a subfolder
	        	// called "DesignExecutable".
				String absPath = fixURLPathsForDesignExecutable(propStringValue, true);
				obj.append(attributeEqualsEscapedValue(propLocalName, "String", absPath));
	        }
	        else
	        {
				if (attribute instanceof ITagEventAttribute || attribute instanceof ITagEffectAttribute )
				{
					// Event handlers with AS will fail here. Do not add AS until we have this decoded or handled elsewhere.
				}
				else
				{
					boolean valueValid = true;
				        if (attribute instanceof ITagInspectableAttribute)
                	{
                			valueValid = ModelUtils.validValue(propLocalName, propStringValue, (ITagInspectableAttribute)attribute);
					        // The format is compared with == against the literal "*". This relies
					        // on both strings being the same interned instance.
					        if (valueValid && inTag.isInstanceOf("FlashContainerPlaceholder") && ConstraintsModel.isConstraintAttribute(propLocalName) && attrFormat == "*"){
					        	attrFormat = "String";
					        }
                	}
    	        		if( propLocalName.equals("source") && inTag.getName().getName().equals("VideoDisplay"))
	        		{
	        			if( propStringValue.startsWith("file:///"))
	        			{
	        				valueValid = false;
	        			}
	        		}
					
				if (propLocalName.equals("trustContent") && inTag.isInstanceOf("mx.controls.SWFLoader"))
				{
					// For SWFs we want to append the trustContent only in the runtime. In design mode we always want it to be false.
					valueValid = false;
				}
					if( valueValid )
						obj.append(attributeEqualsEscapedValue(propLocalName, attrFormat, propStringValue));
					// Name and id are compared by reference with string literals, so this check
					// only matches interned strings.
					if ((inTag.getName().getName() == "ConstraintColumn" || inTag.getName().getName() == "ConstraintRow") && propLocalName == "id" && inTag instanceof IComponentInstance){
						IComponentInstance gridline = (IComponentInstance)inTag;
						IComponentInstance parent = getContainerParent(gridline);
						verifyChildConstraints(gridline, parent, inTag.getName().getName());
					}
				}
			}
		}
		return results;
    }
	
	private IComponentInstance getContainerParent(IComponentInstance gridline) {
		IMXMLItem parent = gridline.getParent();
		// This loop assumes some ancestor is an IContainerInstance. If a null parent is reached
		// first, it ends with a NullPointerException on getParent.
		while (!(parent instanceof IContainerInstance)){
			parent = parent.getParent();
		}
		if (parent instanceof IComponentInstance){
			IComponentInstance containerInstance = (IComponentInstance) parent;
			return containerInstance;
		}
		return null;
	}
	
	/**
	 * Builds the XML init object that describes the properties, styles and
	 * design-time flags of the specified tag.
	 * @param childTag The tag to describe
	 * @param className The component class name, or "" if the tag is not a shell
	 * @param realClassName The real component class, which may not exist.
	 * @param mxmlScope The MXML scope, or "" if none is needed
	 * @param extraProps Additional name/value pairs to add as attributes
	 */
	private String createInitObj(IMXMLItem childTag, String className, String realClassName,
								String mxmlScope, String[] extraProps)
	{
		StringBuffer obj = new StringBuffer("<obj ");
		StringBuffer styles = new StringBuffer("\t<_styles ");

		// True if any styles were set on the object
		boolean[] bufferUsed = new boolean[2];
		bufferUsed[0] = false;
		bufferUsed[1] = false;
		boolean bStylesUsed = false;
		// True if this is being called on the actual root item of this MXML file.
		// We need to know this so we can omit x and y properties in that case,
		// so we don't move the content out of the top-left corner of our design canvas.
		boolean isRootItem = (childTag == m_mxmlDoc.getRoot());		
		
		IMXMLItem customTag = null;
		
		// Only a shell tag (non-empty className) at the root of its own model is looked up in the
		// custom model map. That lookup is the starting point of the custom-tag chain walked
		// below.
		if (!className.equals("") && childTag.getParent() == null)
		{
			customTag = m_customModelToTagMap.get(childTag.getModel());
		}
		
		IMXMLItem theTag = childTag;
		List<? extends IMXMLItem> props;
		if (childTag instanceof IComponentInstance)
		{
			props = ((IComponentInstance)childTag).getProperties();
		}
		else if (childTag instanceof IDataElement)
		{
			props = ((IDataElement)childTag).getAttributes();
		}
		else
		{
			if( childTag instanceof IUnknownTag || ModelUtils.isComponentBlock( childTag ))
			{
				// IUnknownTag is for things like <mx:XML>.  We should assign the value of the properties.
				props = childTag.getChildren();
			}
			else
			{
				props = new ArrayList<IMXMLProperty>();
			}
		}
		ListIterator<? extends IMXMLItem> iter = props.listIterator();
		while (iter.hasNext())
		{
			IMXMLItem attr = iter.next();
			if( attr instanceof IMXMLProperty )
			{
				IMXMLProperty prop = (IMXMLProperty)attr;
				// Skip x,y properties on root component
				if( isRootItem )
				{
					String propName = prop.getName().getName();
					if( propName.equals("x") || propName.equals("y") )
					{
						continue;
					}
				}
			
				// Only bufferUsed[1] is read from each result. A style from any property makes the
				// whole object emit a nested _styles element.
				bufferUsed = appendInitValues(theTag, prop, obj, styles);
				bStylesUsed |= bufferUsed[1];
			}
		}
		
		// Loop through parents tracking down custom component tags so we can add up all their attributes too
		while (childTag instanceof IComponentInstance && customTag instanceof IComponentInstance)
		{
			props = ((IComponentInstance)customTag).getProperties();
			iter = props.listIterator();
			while (iter.hasNext())
			{
				// This cast assumes every property of a custom component instance is an
				// IMXMLProperty.
				IMXMLProperty prop = (IMXMLProperty)iter.next();
				bufferUsed = appendInitValues(customTag, prop, obj, styles);
				bStylesUsed |= bufferUsed[1];
			}
			IMXMLModel customModel = customTag.getModel();
			if (customModel.getRoot() == customTag)
			{
				customTag = m_customModelToTagMap.get(customModel);
			}
			else
			{
				customTag = null;
			}
		}
		
		// Add all extra custom properties.
		// These are things like "id", which are not provided by the user
		// but need to be defined for the internal mechanisms.
		if (extraProps != null)
		{
			// extraProps holds alternating name and value entries, for example {"id", "b1"}, which
			// produces id="b1".
			assert (extraProps.length % 2 == 0);
			for (int i=0; i<extraProps.length; i+=2)
			{
				String propertyName = extraProps[i];
				String propertyValue = extraProps[i+1];
				
				obj.append(propertyName + "=\"" + XMLUtil.escapeForFlashPlayer(propertyValue) + "\" ");
			}
		}
		
		// Add _mxmlShell: if tag was a shell
		if (!className.equals(""))
		{
			obj.append(" _mxmlShell:Boolean=\"true\"");
			obj.append(" className:String=\"" + className + "\"");
			if (childTag.hasChildren())
			{
				// Determine if we have at least one visual child
				Iterator<? extends IMXMLItem> childrenIter = childTag.getChildren().iterator();
				while (childrenIter.hasNext())
				{
					IMXMLItem next = childrenIter.next();
					if (ModelUtils.isVisualComponent(next))
					{
						obj.append(" _mxmlShellWithChildren:Boolean=\"true\"");
						break;
					}
				}
			}
		}
		
		if (realClassName != null && !realClassName.equals(""))
		{
			obj.append(" _realClassName:String=\"" + realClassName + "\"");
		}
		// Add _mxmlComponent: if tag is a component instance declared with
		// nested MXML component definition.
		if ((childTag instanceof IComponentInstance) && (((IComponentInstance)childTag).getComponentDefinition() != null))
		{
			obj.append(" _mxmlComponent:Boolean=\"true\"");
		}
		
		// Add _goneComponent:Boolean when the tag is an IUnknownTag or a component block.
		if (childTag instanceof IUnknownTag || ModelUtils.isComponentBlock( childTag ))
			obj.append(" _goneComponent:Boolean=\"true\"");
		
		// Add _mxmlScope: if tag added need scope
		if (!mxmlScope.equals(""))
		{
			// _mxmlShell can appear twice when both className and mxmlScope are set. The scope is
			// written with a trailing "/".
			obj.append(" _mxmlShell:Boolean=\"true\"");
			obj.append(" _mxmlScope:String=\"" + mxmlScope + "/\"");
		}
		if (childTag.hasChildren())
		{
			// Determine if we have at least one visual child
			Iterator<? extends IMXMLItem> childrenIter = childTag.getChildren().iterator();
			while (childrenIter.hasNext())
			{
				IMXMLItem next = childrenIter.next();
				if (ModelUtils.isVisualComponent(next))
				{
					obj.append(" _hasVisibleChildren:Boolean=\"true\"");
					break;
				}
			}
		}
		
		if (childTag instanceof IStringData)
		{
			String labelValue = ((IStringData)childTag).getStringData();
			if( childTag.getName().equals( numberTagName ))
			{
				// Number tags are trimmed so that surrounding whitespace in the tag body does not
				// reach the label.
				labelValue = labelValue.trim();
			}
			obj.append(attributeEqualsEscapedValue("label", "String", labelValue));
			obj.append("/>");
		}
		else if(childTag.getName() != null && (childTag.getName().equals(objectTagName) || isInData(childTag)))
		{
			// For <mx:Object> and data items, nested properties and elements are written as attributes.
			List<? extends IMXMLItem> children = childTag.getChildren ();
			for( int i = 0; i < children.size(); i++)
			{
				IMXMLItem child = (IMXMLItem) children.get(i);
				if (child instanceof IMXMLProperty)
				{
					IMXMLProperty property = (IMXMLProperty)child;
					// Only string values are written; nested data items are not generated
					if( property.getValue() instanceof String )
					{
						appendInitValues(childTag, property, obj, styles);
					}
				}
				else if (child instanceof IDataElement)
				{
					// Add element name as a property in AS object
					obj.append(attributeEqualsEscapedValue(child.getName().getName(), "String", ((IDataElement)child).getCharacterData ()));
					obj.append("\" ");
				}
			}
			obj.append("/>");
		}
		else
		{
			// The element needs an open tag with a closing </obj> only when it has styles or is a
			// shell. Otherwise it is self-closed. These two conditions must stay identical so that
			// the tags match.
			if (bStylesUsed || !className.equals(""))
				obj.append(">");
			else
				obj.append(" />");
					
			if (bStylesUsed)
			{
				styles.append(" />");
				obj.append(styles);
			}
				
			if (bStylesUsed || !className.equals(""))
				obj.append("</obj>");
	
		}
		return obj.toString();
	}
	
	private String fixURLPaths(String origValue)
	{
		return fixURLPaths(origValue, false);
	}
	
	/**
	 * Fixes file references into actual file system paths
	 */
	private String fixURLPaths(String origValue, boolean outputRelative)
	{
		String newPath = new String(origValue);
		if (origValue.startsWith("file:///") || origValue.startsWith("http://"))
		{
			return origValue;
		}
		
        boolean bUsesEmbedSyntax = origValue.indexOf( "@Embed" ) == 0; 
		String delimiter = "'";
		
		if (bUsesEmbedSyntax)
		{
			// if has source=..., pickup before fixUrl 
			// easier to do right here than to parse back string later.
			
		    int firstQuote = origValue.indexOf( delimiter );
		    if (firstQuote == -1)
		    {
		    	delimiter = "\"";
		    	firstQuote = origValue.indexOf( delimiter );
		    
			    if (firstQuote == -1 )
			    {
			    	delimiter = "(";
			    	// With neither quote present the value is read between "(" and ")": firstQuote
			    	// finds the opening parenthesis and the delimiter then becomes ")" for the
			    	// closing search. For example, "@Embed(a.png)" yields "a.png".
			    	firstQuote = origValue.indexOf( delimiter );
			    	delimiter = ")";
			    }
		    }
		    
		    // A value in @Embed form with no delimiter, or with an unterminated one, yields the
		    // empty string instead of a path.
		    if ( firstQuote == -1 ) // no such '
				return IMXMLConstants.emptyString;

			// attrName="@Embed('...') ..<not_a_quote>"
			// get the first '
			int secondQuote= origValue.substring( firstQuote+1 ).indexOf( delimiter );
			if (secondQuote == -1 )
					return IMXMLConstants.emptyString;
				
			origValue = origValue.substring( firstQuote+1, firstQuote + secondQuote + 1 );
		}
		
		IPath absPath = null;
		if (m_designEditor != null)
		{
			FileEditorInput editorInput = (FileEditorInput)m_designEditor.getEditorInput();
	        IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject (editorInput.getFile ());
			
	        if (outputRelative)
	        {
	        	IContainer outputContainer = flexProject.getOutputContainer();
	        	IPath absolutePath = (outputContainer != null) ? outputContainer.getLocation() : null;
				IPath relativePath = new Path(origValue);
				// If the project has no output container location, the relative path is used as it
				// stands.
				absPath = relativePath;		// fallback in case of failure

				if(relativePath != null && absolutePath != null)
				{
					absPath = absolutePath.append(relativePath);
				}
			}
	        else
	        {
	        	// A source path that cannot be resolved to a resource is kept as a literal path
	        	// rather than dropped.
	        	IResource resource = flexProject.resolveSourcePath (origValue);	        	
	        	if (resource != null)	{
	        		absPath = resource.getLocation();
	        	} else {
	        		absPath = new Path(origValue);
	        	}
	        }
		}
		
		newPath = (absPath == null) ? "" : absPath.toString();
		
		// <mx:Image> must use the file:/// scheme on Mac to find the file.
		String os = Platform.getOS();
		String retStr = newPath.toString();
		if (os.equals("macosx") )
		{
			// only add file:/// if we are outside of a @Embed() 
			if( !retStr.startsWith("Embed(") )	{
				if (retStr.startsWith("/"))	{
					retStr = "file://"+retStr;
				} else {
					retStr = "file:///"+retStr;
				}
			}
		}

        return retStr;
	}
	
	/**
	 * Fix the file reference as if the ActionScript output was in a subfolder
	 * of the project's output container.
	 */
	private String fixURLPathsForDesignExecutable(String origValue, boolean outputRelative)
	{
		String path = fixURLPaths(origValue, outputRelative);
		// The "<DesignExecutable>" marker is prepended to the path that has already been fixed. It
		// is not a folder joined into the path.
		return "<DesignExecutable>" + path;
	}

	/**
	 * Returns true if this tag or property is invisible at design time.
	 * Children of invisible items should be hidden too.
	 */
	private boolean invisibleItem(IMXMLItem item)
	{
		String name = item.getName().getName();
		if (item instanceof IProperty)
		{
			// dataProvider property is not visible
			if (name.equals("dataProvider"))
				return true;
		}
		else if (item instanceof IData)
		{
			// <mx:Array> and <mx:XML> tags are not visible
			if (name.equals("Array") || name.equals("XML"))
				return true;
		}
		else if (item instanceof IComponentInstance)
		{
			// <mx:Repeater> tag is not visible. Its children are also ignored.
			if (name.equals("Repeater"))
				return true;
		}
		else if (item instanceof IUnknownTag)
		{
			// <mx:query> tag is not visible
			if( name.equals( "query" ) )
				return true;
		}

		return false;
	}
	
	/**
	 * Indicates whether the children of the specified item should be added.
	 * This is used to prevent the children of an <mx:Object> or <mx:Model> data tag from being added as children.
	 */
	private boolean shouldAddChildren(IMXMLItem item)
	{
		if (item instanceof IData && (item.getName().equals(objectTagName) || item.getName().equals(modelTagName)))
			return false;
		return true;
	}
	
	/**
	 * Returns the Nth visual child of a component, where N is 0-based integer index.
	 * Only non-property children that are containers are counted.
	 * CAREFUL: This relies on the model being in sync everywhere!
	 */
	private IMXMLItem getNthVisualChild(IComponentInstance inParent, int inIndex)
	{
		// Negative or out-of-range indices yield null. The size check counts all non-property
		// children, not only the containers that are counted below.
		if (inIndex < 0)
			return null;
		List<? extends IMXMLItem> children = inParent.getNonPropertyChildren();
		if (inIndex >= children.size())
			return null;
		int childCounter = 0;
		ListIterator<? extends IMXMLItem> iter = children.listIterator();
		while(iter.hasNext())
		{
			IMXMLItem child = iter.next();
			// childCounter is incremented only when the first two conditions hold, so only
			// Container children are counted toward the index.
			if (child instanceof IComponentInstance &&
				((IComponentInstance)child).isInstanceOf("mx.core.Container") &&
				inIndex == childCounter++)
				return child;
		}
		return null;
	}
	
	/**
	 * Returns the child that should be visible at design time,
	 * based on the parent's selectedIndex property (0 if unset or not a number).
	 * Returns null for a negative selectedIndex.
	 */
	private IMXMLItem getRevealedChild(IComponentInstance inParent)
	{
		String indexStr = inParent.getPropertyStringValue ( "selectedIndex" );
	
		int selectedIndex = 0;
		if (indexStr != null)
		{
			try {
				// A selectedIndex that is not a number leaves the index at 0, so the first
				// container is revealed.
				selectedIndex = Integer.parseInt(indexStr);
				if (selectedIndex < 0)
					return null;
			} catch (NumberFormatException e) {}
		}
	
		return getNthVisualChild(inParent, selectedIndex);
	}

}

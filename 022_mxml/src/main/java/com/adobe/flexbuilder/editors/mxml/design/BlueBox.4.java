package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IInspectableTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.designview.DesignCall;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedDirective;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import java.util.Iterator;
import java.util.List;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;

public class BlueBox implements IDesignModelListener, ISelectionChangedListener, 
								IPostPasteProcessor, SelectionListener, TraverseListener
{
	private MXMLDesignPart 		m_player			= null;
	private EmbedInstanceManager m_embedInstanceManager;
	
	// set to true when style blocks are added, so that styles get refreshed
	private boolean m_refreshStylesNeeded = false;
	private String m_lastMainAppStyleID = "";	

	/**
	 * Check if tag represents data model that should 
	 * not be added directly to display list
	 */
	private static boolean isData(IMXMLItem tag) {
		// Tags listed here are data or column/row definitions; a null tag counts as not data.
		boolean ret = false;
		
		if (tag != null) {
			String tagName = tag.getName().getName();

			if (tag instanceof IData ||
				tagName.equals("DataGridColumn") ||
				tagName.equals("AdvancedDataGridColumn") ||
				tagName.equals("AdvancedDataGridColumnGroup") ||
				tagName.equals("columns") || 
				tagName.equals("groupedColumns") || 
				tagName.equals("ConstraintColumn") || 
				tagName.equals("ConstraintRow") || 
				tagName.equals("constraintColumns") || 
				tagName.equals("constraintRows") ||
				tagName.equals("content") || 
				tagName.equals("node") ||
				tagName.equals("menuitem")) {
				
				ret = true;
			}
		}
		
		return ret;
	}
	
	private String addStyleToParent(IStyle childTag,
									String parentMXMLID, String inAfterID) {
		
		String obj = createStyleBlock(childTag);
		
		// With no explicit position, the new block goes after the nearest earlier style sibling,
		// or after the last main application style.
		if(inAfterID == null){
			inAfterID = findPreviousStyle(childTag);	
		}
		return m_player.addStyleBlock(obj, parentMXMLID, inAfterID);
	}

	/**
	 * Add the style to the custom component specified.
	 */
	private void addStyleForCustomComp(IStyle inStyleTag, String inCompId){

		String propsXML = createStyleBlock(inStyleTag);
        
        m_player.addCustomCompStyleBlock(propsXML, inCompId);
		
		// Flags that styles must be refreshed after custom component style blocks are added.
		m_refreshStylesNeeded = true;
	}
	
	/**
	 * Adds a style to the main application
	 */
	private String addStyleForMainApp(IStyle inStyleTag) {

		String propsXML = createStyleBlock(inStyleTag);
		
		m_refreshStylesNeeded = true;
        
		return m_player.addMainAppStyleBlock(propsXML);
	}
	
	private String findPreviousStyle(IStyle inStyleTag){
		// Falls back to the last main application style when no IStyle precedes this one among its
		// siblings.
		String prevId = m_lastMainAppStyleID;
		
		IMXMLItem parent = inStyleTag.getParent();
		List siblings = parent.getChildren();
		
		IMXMLItem prevStyle = null;
		
		for(int i = 0; i < siblings.size(); i++){
			IMXMLItem child = (IMXMLItem)siblings.get(i);
			// Stops at this tag, so only styles before it count; the last one seen is the nearest.
			if(child == inStyleTag){
				break;
			}else if(child instanceof IStyle){
				prevStyle = child;
			}
		}
		
		if(prevStyle != null) {
			prevId = getId(prevStyle);
		}
		
		return prevId;
	}
	
	/**
	 * Create the stylesheet data for blue box
	 */
	private String createStyleBlock(IStyle childTag) {
		// All rules of one style tag go into a single obj element flagged with _setStyle.
		StringBuffer obj = new StringBuffer(
			(new StringBuffer("<obj ")).
				append("_setStyle:Boolean=\"true\"").
				append(">").toString());
		int rule_count = 0;
		
		for(Iterator ruleEnum = ((IMXMLItem)childTag).getChildren().
				iterator(); ruleEnum.hasNext();)
		{
			Object rule = ruleEnum.next();
			if(rule instanceof IStyleRule)
			{												
				String ruleNames[] = ((IStyleRule)rule).getSelectors();
								
				for(int rule_name_count = 0; 
						rule_name_count < ruleNames.length; 
						rule_name_count++)
				{
					// A fresh iterator per selector, so every selector of a rule gets the full
					// list of properties.
					Iterator rulePropEnum = ((IMXMLItem)rule).getChildren().iterator();
					String className = ruleNames[rule_name_count];
	
					int rulePropCount = 0;
					
					// @font-face selectors produce no element at all, but rule_count still
					// advances below, so element names for later rules keep their rule index.
					if (!className.equals("@font-face")) {
						// Element name encodes rule, property count and selector index, e.g.
						// second rule, third selector gives style_r1_s0_n2; the s part is always 0
						// here because rulePropCount is read before any property is counted.
						obj.append((new StringBuffer("<style_r")).
									append(rule_count).
									append("_s").
									append(rulePropCount).
									append("_n").
									append(rule_name_count).
									append(" className:String=\"").
									append(className).append("\" ").toString());
						
						while(rulePropEnum.hasNext())
						{
							Object ruleProp = rulePropEnum.next();
							rulePropCount += 1;
							if(ruleProp instanceof IStyleProperty)
							{
								String attr = ((IStyleProperty)ruleProp).getName().getName();
								String value = ((IStyleProperty)ruleProp).getStringValue();
                                String format = ((IStyleProperty)ruleProp).getValueType();

                                // Handle Embed and ClassReference function values
								if (((IStyleProperty) ruleProp).isFunctionCall()) {
									String funcName = ((IStyleProperty) ruleProp).getFunctionName();
									List params = ((IStyleProperty) ruleProp).getFunctionParameterPairs();
									if (funcName.equals("Embed"))
									{
										// Without an embed manager the Embed value is passed
										// through unchanged.
										if (m_embedInstanceManager != null) {
											
											String generatedClassname = m_embedInstanceManager.getGeneratedClassName((IStyleProperty) ruleProp, params);
											if (generatedClassname != null) {
												// refer to the generated class instead of the original arguments
												value = new StringBuffer("Embed(").append(generatedClassname).append(")").toString();
											} else {
												System.out.println(new StringBuffer("BlueBox.createStyleBlock: could not find classname for ")
													.append(ruleProp.toString()).toString());
											}
										}
									}
									else if (funcName.equals("ClassReference") && params.size() > 0)
									{
										ParameterPair pair = (ParameterPair)params.get(0);
										// An unnamed first parameter uses its value, e.g.
										// ClassReference("a.B") gives ClassReference(a.B); a named
										// one uses the attribute name instead. An empty attribute
										// with an empty value leaves the value unchanged.
										if (pair.attribute.equals(IMXMLConstants.emptyString) && !pair.value.equals(IMXMLConstants.emptyString))
											value = new StringBuffer("ClassReference(").append(pair.value).append(")").toString();
										else if (!pair.attribute.equals(IMXMLConstants.emptyString))
											value = new StringBuffer("ClassReference(").append(pair.attribute).append(")").toString();
									}
								}
								
								if (attr.equals("backgroundImage")) {
									value = fixURLPaths(value);
								}
								
								obj.append((new StringBuffer(" ")).
												append(attr).
												append(":").
												append(format).
												append("=").toString());

								// check first character for "
								if(value.equals("") || (value.charAt(0) != '\"')) {
									// These are reference comparisons, not equals(), so they hold
									// only when both strings are the same instance; an equal but
									// separately built name skips the constraint re-check.
									obj.append("\"");
								} 

								obj.append(value);

								if(value.equals("") || (value.charAt(0) != '\"')) {
									obj.append("\"");
								}
							}
						}
						obj.append(" />");
					}
				}

				rule_count += 1;
			}
		}
		obj.append("</obj>");
        
		return obj.toString();
	}
	
	/**
	 * Return attrName:format="value" string
	 */
	private static String attributeEqualsValue(String attrName, String attrFormat, String value) {
		return new StringBuffer(String.valueOf(attrName)).
				append(":").
				append(attrFormat).append("=\"").append(value).append("\" ").toString();
	}
	
	private static String attributeEqualsEscapedValue(String attrName, String attrFormat, String value) {
		return new StringBuffer(String.valueOf(attrName)).
				append(":").
				append(attrFormat).append("=\"").append(DesignCall.escapeChars(value)).append("\" ").toString();
	}
	
	/**
	 * Get the format for an attribute
	 * @return the format, e.g. Number, Boolean or Array:String
	 */
	public static String getAttributeFormat(ITagAttribute inAttribute) {
		String attrType = "";
		String attrFormat = "";
		
		if(inAttribute instanceof ITagInspectableAttribute){
			String elementType = "";
			IVariable inspectable = ((ITagInspectableAttribute)inAttribute).getInspectable();
			
			if (inspectable != null) 
			{
				IMetaTags metaTags = inspectable.getMetaTags(); 
				if(metaTags != null) {
					IMetaTag inspectableTag = metaTags.getTagByName("Inspectable");
					
					if (inspectableTag != null && 
							inspectableTag instanceof IInspectableTag)
					{
						attrFormat = ((IInspectableTag) inspectableTag).getFormat();
						
						// For arrays, use the element type
						if (attrFormat.equals("") || attrFormat.equals("Array")) {
							elementType = ((IInspectableTag) inspectableTag).getArrayType();
							if (elementType.startsWith("Object") ) {
								attrFormat = "Array:String";
							} else if (!elementType.equals("")) {
								attrFormat = new StringBuffer("Array:").append(elementType).toString();
							}
						}
					}	
				}

				// With no usable Inspectable format, the declared type without its package is
				// used, e.g. mx.core.UIComponent gives UIComponent.
				if(attrFormat == null || attrFormat.length() == 0) {
					String shortVariableType = inspectable.getVariableType();
					
					int dotIndex = shortVariableType.lastIndexOf('.');
					if(dotIndex != -1) {
						shortVariableType = shortVariableType.substring(dotIndex + 1);
					}
					attrFormat = shortVariableType;
				}
			}
		}
		else if(inAttribute instanceof ITagStyleAttribute){
			
			IStyleTag styleTag = ((ITagStyleAttribute) inAttribute).getStyleTag();
			attrType = styleTag.getTypeName();				
			attrFormat = styleTag.getFormat();
			
			// For Array styles with no element type at all the format stays empty here and then
			// falls back to the type name, which the final step turns into Array:String.
			if(attrType.equals("Array")){
				if(attrFormat.equals("")){
					attrFormat = styleTag.getArrayTypeName();
				}
				
				if(!attrFormat.equals("")){
					attrFormat = new StringBuffer("Array:").
							append(attrFormat).toString();
				}
			}
            
			if(attrFormat.equals("")){
				attrFormat = attrType;
			}
		}
		
		// Default to String; an untyped Array holds Strings
		if(attrFormat.equals("")){
			attrFormat = "String";
		} else if (attrFormat.equals("Array")) {
			attrFormat = "Array:String";
		}
		
		return attrFormat;
	}
	
	/**
	 * Convert property values such as initializer values to xml
     * returns a boolean array like this:
     * [0] - always false
     * [1] - true if added to the style string
	 */
	private boolean[] appendInitValues(IMXMLItem inTag, IMXMLProperty prop,
	                                   StringBuffer obj, StringBuffer styles) 
    {
		boolean[] result = new boolean[2];
        result[0] = false;
        result[1] = false;
			
		String 	propLocalName	= prop.getName().getName();
		Object	propValue		= prop.getValue();
		
		// Non-string values are handled only for dataProvider and itemRenderer; for those the
		// string value is empty.
		if (!(propValue instanceof String) && !propLocalName.equals("dataProvider") && !propLocalName.equals("itemRenderer"))
			return result;
			
		String 	propStringValue = propValue instanceof String ? prop.getFilteredStringValue() : IMXMLConstants.emptyString;

		// Do nothing for "currentState"
		if(propLocalName.equals("currentState"))
			return result;

		// Code model lookups run under the shared CMFactory lock.
		synchronized(CMFactory.getLockObject()){
			ITagAttribute attribute = null;
			
			if(inTag instanceof IComponentInstance){
				attribute = ((IComponentInstance)inTag).
								getPropertyInfo(propLocalName);
			}		
			String attrFormat = getAttributeFormat(attribute);
			
			if(attribute instanceof ITagStyleAttribute) {
				String propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
				
				boolean isConstraint = ConstraintsModel.isConstraintAttribute(propLocalName);
				EmbedDirective embed = EmbedDirective.parse(propStringValue);
				
				if (isConstraint) {
					// Check to see if the constraint value is valid
					boolean valid;					
					valid = ConstraintsModel.anchorValueIsValid(propStringValue, propLocalName,(IComponentInstance)inTag);
					if (!valid) {
						// pass a null value for an invalid constraint
						propString = attributeEqualsValue(propLocalName, attrFormat, null);																 
					}
				}
				else if (embed!=null)
				{
					// point the Embed at the generated class name
					String generatedClassname = m_embedInstanceManager.getGeneratedClassName(inTag, embed);
					if (generatedClassname != null) {
						// Replaces everything from the first Embed to the end of the value with a
						// reference to the generated class.
						propStringValue = propStringValue.replaceFirst("Embed(.*)",
							new StringBuffer("Embed(source='").append(generatedClassname).append("')").toString());
					}
					propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
				} 
				else if(propLocalName.equals("backgroundImage")) {
					String absPath = fixURLPaths(propStringValue);
					propString = attributeEqualsValue(propLocalName, attrFormat, absPath);
				}
				else if (!ModelUtils.validValue(propLocalName, propStringValue, (ITagStyleAttribute) attribute))
				{
					// drop attributes with invalid values
					propString = null;
				}
				else if (attrFormat.equals("Class"))
				{
					// Class values are not passed on
					propString = null;
				}
				
				// Only style attributes go into the styles buffer and set result[1]; all other
				// branches append to obj.
				if (propString!=null) 
				{
					styles.append(new StringBuffer(String.valueOf(propString)).append(" ").toString());
					result[1] = true;
				}
			} 
			else if (propLocalName.equals("dataProvider")) {
				// A value of & is sent when the data provider cannot be turned into a string.
				String dpValue = "&";
				Object dpObject = propValue;
				if (dpObject instanceof String) {
					dpValue = DesignCall.escapeChars(propStringValue);
				}
				else if (dpObject instanceof IData || dpObject instanceof IUnknownTag) {
					dpObject = getXMLDataString((IMXMLItem)dpObject);
					if (dpObject != null) {
						dpValue = DesignCall.escapeChars((String)dpObject);
					}
				}
				obj.append(attributeEqualsValue(propLocalName, attrFormat, dpValue));
			}
			else if (propLocalName.equals("itemRenderer")) {
				String irValue = "&";
				// Renderers that are custom components are sent as & rather than their name.
				if (propValue instanceof String && !checkForCustomComponentRenderer(prop)) {
					irValue = DesignCall.escapeChars(propStringValue);
				}
				obj.append(attributeEqualsValue(propLocalName, attrFormat, irValue));
				
			}
			else if(attrFormat.equals("File") || 
							attrFormat.equals("EmbeddedFile") || 
							attrFormat.equals("Class") ||
							attrFormat.equals("Object")){

				boolean isContentSource = propLocalName.equals("source") && inTag.isInstanceOf("mx.controls.SWFLoader");
				
				EmbedDirective embed = EmbedDirective.parse(propStringValue);

				if (embed!=null)
				{
					// map the Embed back to the referenced file
					String embeddedFileName = m_embedInstanceManager.getReferenceForEmbed(inTag, embed);
					if (embeddedFileName!=null && embeddedFileName.length()>0)
					{
						// A # after the first character marks a symbol inside the file, which is
						// referenced through the generated class rather than as a path.
						boolean isSymbol = (embeddedFileName.indexOf("#")>0);
						if (isContentSource && !isSymbol)
						{
							// loader sources are passed as a path
							String assetName = fixURLPaths(embeddedFileName);
							obj.append(attributeEqualsEscapedValue(propLocalName, "String", assetName));
						}
						else
						{
							// other embeds refer to the generated class name
							String assetName = (String)m_embedInstanceManager.getReferenceToGeneratedClassnameMap().get(embeddedFileName);
							obj.append(new StringBuffer(String.valueOf(propLocalName)).append(":").append(attrFormat).append(
										"=\"@Embed('").append(assetName).append("')\" ").toString());
						}
					}
				}
				else if (attrFormat.equals("File") || isContentSource)
				{
					// file values are passed as a path unless they are data bindings
					String sourceFile = propStringValue;
					// Binding expressions are kept verbatim since they are not paths.
					if ( !ModelUtils.isDataBindingExpression(propStringValue) )
					{
						sourceFile = fixURLPaths(propStringValue);
					}
					obj.append(attributeEqualsEscapedValue(propLocalName, "String", sourceFile));
				}
				else if (attrFormat.equals("Object"))
				{
					obj.append(attributeEqualsValue(propLocalName, attrFormat, propStringValue));
				}
			}
			/**
			 * Some properties need to be converted to String for processing on the 
			 * SWF
			 */
			else {
				
				if(propLocalName.equals("url") && 
						inTag.isInstanceOf("mx.modules.ModuleLoader")) {
					
					// Module URLs use the two-argument form of fixURLPaths, unlike other paths
					// here.
					String absPath = fixURLPaths(propStringValue, true);
					
					obj.append(attributeEqualsEscapedValue(
									propLocalName, "String", absPath));
				}
				/** 
				 * Exclude event handlers and effects
				 */
				else if(!(attribute instanceof ITagEventAttribute ||
							attribute instanceof ITagEffectAttribute)){
					
					boolean valueValid = true;
					if(attribute instanceof ITagInspectableAttribute){
						valueValid = ModelUtils.validValue(propLocalName, propStringValue, 
										(ITagInspectableAttribute)attribute);
					}
					
					// skip file:/// sources on VideoDisplay and trustContent on SWFLoader
					if (propLocalName.equals("source") && inTag.getName().getName().equals("VideoDisplay") && propStringValue.startsWith("file:///"))
						valueValid = false;
					if (propLocalName.equals("trustContent") && inTag.isInstanceOf("mx.controls.SWFLoader"))
						valueValid = false;
					
					if (valueValid)
						obj.append(
							attributeEqualsEscapedValue(propLocalName, attrFormat, propStringValue));				
					
					// check the child constraints again when the id of a constraint column or row is set
					if((inTag.getName().getName() == "ConstraintColumn" || inTag.getName().getName() ==  "ConstraintRow") && 
																						(propLocalName == "id" && inTag instanceof IComponentInstance)){
						IComponentInstance gridline = (IComponentInstance) inTag;														
						IComponentInstance parent = getContainerParent(gridline);
						verifyChildConstraints(gridline, parent, inTag.getName().getName());
					}
				}
			}
		}

        return result;
	}
    
    private IComponentInstance getContainerParent(IComponentInstance gridline){
    	
    	IMXMLItem parent = gridline.getParent();
        // Walks up until a container is found; a null parent before any container ends in a
        // NullPointerException, so the gridline must sit inside an IContainerInstance.
        while(!(parent instanceof IContainerInstance)){
            parent = parent.getParent();
        }	
        
        // A container that is not also an IComponentInstance yields null, which is then passed on
        // as the parent to verifyChildConstraints.
        if(parent instanceof IComponentInstance){
        	return (IComponentInstance) parent;
        }
        
		return null;		
    }
    
}

/*
 * Turns one MXML attribute into what a design surface needs: a possibly renamed name, a rewritten
 * value, its type, format and element type, and flags for style, event, array, binding, embed,
 * generated asset and validity. The two constructors that take a component call gatherInformation.
 * It looks up the attribute's metadata on that component while holding the code-model lock, then
 * follows the inspectable, style or event branch. Those branches resolve URLs and swap Embed
 * directives for Embed(generated variable name) through the design context. They also map
 * percentage widths and heights to percentWidth/percentHeight and clear oversized videos or
 * invalid style values. The two-argument constructor does none of this, and every instance is read
 * only through getters once built.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;

import java.io.File;
import java.util.Objects;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class AttributeInfo
{  
    /**
     * Can differ from the attribute name passed in, because gatherInformation renames width and
     * height when they hold percentages.
     */
    private String myName;
    /**
     * Holds the rewritten value after gatherInformation, not the raw MXML text. It can end up null
     * or empty when a value is rejected or cleared.
     */
    private String myValue;
    private String myType = ITypeConstants.String;
    /**
     * gatherInformation always leaves this non-empty, falling back to the type and then to String.
     */
    private String myFormat = ITypeConstants.String;  // default to string
    /**
     * Set only on array paths and left empty for every other attribute.
     */
    private String myElementType = "";
    private boolean myIsStyle = false;
    private boolean myIsArray = false;    // NOTE: this is a high-level indication of whether it's
                                          //       an Array by querying format (Array) instead of type (Object)
    private boolean myIsEvent = false;
    private boolean myHasDataBinding = false;
    private boolean myIsEmbed = false;
    /**
     * Null when built by the (component, name, value) constructor. Then the huge-video check, icon
     * embed rewriting and all style value rewriting are skipped.
     */
    private IDesignAssetContext myDesignContext;
    /**
     * True when the value was replaced by an Embed(...) reference to a variable the design context
     * generated.
     */
    private boolean myIsGeneratedAsset = false;
    /**
     * Cleared when a style value fails ModelUtils.validValue, or when the final value is null for
     * an attribute that is not an array.
     */
    private boolean myHasValidValue = true;
 
    /**
     * Stores name and value as given: no metadata lookup, no unescaping, and type and format stay
     * at their String defaults.
     */
    public AttributeInfo(String inName, String inValue)
    {
        myName = inName;
        myValue = inValue;
    }
    
    /**
     * The design context must be set before gatherInformation runs, since several of its branches
     * depend on it being non-null.
     */
    public AttributeInfo(IPropertyHolder inComponent, IMXMLProperty inAttribute, IDesignAssetContext inContext)
	{
        myName = inAttribute.getName().getName();
        
        // Prefer the raw string data; otherwise fall back to the filtered string value
        Object value = inAttribute.getValue();
        if (value instanceof IStringData)
            myValue = ((IStringData)value).getStringData();
        else
            myValue = inAttribute.getFilteredStringValue();

        myDesignContext = inContext;
        gatherInformation(inComponent);
    }
    
    /**
     * No design context is stored, so any video source is resolved with fixURLPaths, even an
     * oversized one, and style values are not checked.
     */
    public AttributeInfo(IPropertyHolder inComponent, String inName, String inValue)
    {
        myName = inName;
        myValue = inValue;
        gatherInformation(inComponent);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Returns a boolean stating whether or not inItem is a large video.
    //////////////////////////////////////////////////////////////////////
	private boolean isHugeVideo(IMXMLItem inItem)
	{
		// Only VideoPlayer and VideoDisplay are measured. A source that is not a plain String,
		// such as a binding object, is never treated as huge.
		if (inItem.isInstanceOf("spark.components.VideoPlayer") || 
				inItem.isInstanceOf("spark.components.VideoDisplay"))	
		{
		
			// Relies on the type check above to make the cast to a component instance valid.
			IComponentInstance videoInstance = (IComponentInstance)inItem;
			IMXMLProperty property = videoInstance.getProperty("source");
			
			if (property != null)
			{
				Object value = property.getValue();
				String source = null;
				
				if (value instanceof String)
				{
					source = (String)value;
				}
				if (source != null && source != "")
				{
					// fix the URLs to be file protocol
					source = ItemUtils.fixURLPaths(source, false, videoInstance);			
	
					// clean out file proto
					if (source.startsWith("file:////"))
					{
						source = source.substring(8);
					}
					else if (source.startsWith("file:///"))
					{
						source = source.substring(7);
					}
					else if (source.startsWith("file://"))
					{
						source = source.substring(6);
					}
					else if (source.startsWith("file:/"))
					{
						source = source.substring(5);
					}
					
					IPath sourcePath = Path.fromOSString(source);
					
					File sourceFile = sourcePath.toFile();
					
					// A source that does not name an existing local file, such as a remote URL,
					// never counts as huge.
					if (sourceFile.exists())
					{
						// this a real file
						long sourceBytes = sourceFile.length();
						
						// The limit is 150 × 1024 × 1024 = 157,286,400 bytes, and a file of
						// exactly that size is still loaded.
						if (sourceBytes > MAX_IMPORT_VIDEO_SIZE)
						{
							return true;
						}					
					}
										
				}		
			}
		}
		
		return false;
	}

    private void gatherInformation(IPropertyHolder inComponent)
    {
        // Binding and embed detection read the value as written in MXML, before unescaping. Every
        // later step works on the unescaped text.
        myHasDataBinding = DataBindingUtils.hasBinding(myValue);
        myIsEmbed = ItemUtils.containsEmbed(myValue);
        
        myValue = ItemUtils.unescapeMXMLString(myValue);
                
        synchronized (CMFactory.getLockObject())
        {
            // When the lookup yields no known attribute kind, none of the three branches run and
            // only the final format and array normalisation applies.
            ITagAttribute tagAttr = inComponent.getPropertyInfo(myName);
                        
            String elementType = "";
            
            if (tagAttr instanceof ITagInspectableAttribute)
            {
                IDefinition inspectable = ((ITagInspectableAttribute)tagAttr).getInspectable();
                if (inspectable != null)
                {
                    // Keeps only the last dotted segment, so "mx.core.IFactory" becomes
                    // "IFactory".
                    String shortVariableType = inspectable.getTypeAsDisplayString();
	                int dotIndex = shortVariableType.lastIndexOf('.');
                    if (dotIndex != -1)
        	            shortVariableType = shortVariableType.substring(dotIndex + 1);
                    
	                myType = shortVariableType;
                    
                    // A definition with no metadata skips format and array detection, so the
                    // format later falls back to the type.
                    IMetaTag[] metaTags = inspectable.getAllMetaTags();
                    if (metaTags != null)
                    {
	                    IMetaTag inspectableTag = ((ITagInspectableAttribute)tagAttr).getMetaTag();
                    
	                    if (inspectableTag != null)
        	            {
            	            // Uses the Inspectable tag's format attribute, or an empty string when
            	            // it is absent.
            	            myFormat = Objects.toString(inspectableTag.getAttributeValue("format"), "");
            	            
                	        if (myFormat.equals("") || myFormat.equals(ITypeConstants.Array))
                    	    {
                                // NOTE: We need to know the actual element type,
                                //  Object is represented as a string internally
                                elementType = Objects.toString(inspectableTag.getAttributeValue("arrayType"), "");
                                // For example, arrayType="Number" makes both format and element
                                // type Number. Object-based element types keep the String format.
                                if (elementType.startsWith(ITypeConstants.Object))
                                {
                                    // TODO: isArray should be calculated from format == array,
                                    //  not this
                                    myIsArray = true;
                                    myFormat = ITypeConstants.String;
                                    myElementType = elementType;
                                }
                            	else if (!elementType.equals(""))   // non-object array
                                {
                                    myIsArray = true;
                                    myFormat = elementType;
                                    myElementType = elementType;
                                }
                    	    }
            	        }
                	    // type = "Array" (capital A)
	                    else if (ITypeConstants.Array.equals(myType))
    	                {
        	                // Reached only when there is no Inspectable tag and the declared type
        	                // is Array. Without ArrayElementType metadata the format stays at its
        	                // String default.
        	                myIsArray = true;
            	            IMetaTag elementTypeTag = inspectable.getMetaTagByName("ArrayElementType");
                	        if (elementTypeTag != null)
                	        {
                                elementType = elementTypeTag.getValue();
                                myFormat = elementType;
                                myElementType = elementType;
                            }
                	    }
                    }
                    
                    // Bound values are left exactly as written, because every rewrite below
                    // assumes a literal.
                    if (!myHasDataBinding)
                    {
                        // Checked before the video and icon branches, so an icon on a Button goes
                        // through handleImageSourceProperty rather than the Class icon branch.
                        if (isImageSourceProperty(inComponent))
                        {
                            handleImageSourceProperty(inComponent);
                        }
    	                // Only for the video components, and only for the 'source' attribute.
						else if (myName.equals("source") && (inComponent.isInstanceOf("spark.components.VideoPlayer") ||
															 inComponent.isInstanceOf("spark.components.VideoDisplay")))
                       	{
							// A huge file is detected only when a design context exists. Clearing
							// the value keeps the oversized video out of the design view.
							if (myDesignContext != null && isHugeVideo((IMXMLItem)inComponent))
							{
								// don't load huge videos: clear the source
								myValue = "";				
							}
							else
							{
								// smaller videos load normally
									myValue = ItemUtils.fixURLPaths(myValue, false, inComponent);			
							}																									
						}						
                        else if (myName.equals("icon") && ITypeConstants.Class.equals(myType))
                        {
                            // A non-null parse means the value is an Embed directive. Without a
                            // design context the directive text stays unchanged.
                            EmbedDirective parsed =
                                    EmbedDirective.parse(myValue);
                            if (parsed != null)
                            {
                                if (myDesignContext != null)
                                {
                                    StringBuilder builder =
                                            new StringBuilder("Embed(");
                                    builder.append(myDesignContext
                                            .getGeneratedVariableName(
                                                    inComponent, parsed));
                                    builder.append(")");
                                    myValue = builder.toString();
                                    myIsGeneratedAsset = true;
                                }
                            }
                        }
                        else if (myName.equals("url") && (inComponent
                                .isInstanceOf("mx.modules.ModuleLoader")
                                || inComponent
                                        .isInstanceOf("spark.modules.ModuleLoader")))
                        {
                            // Module URLs are resolved for the design executable, not the plain
                            // URL fixing used elsewhere.
                            myValue = ItemUtils.fixURLPathsForDesignExecutable(
                                    myValue, true, inComponent);
                        }
                        else if (myName.equals("width"))
                        {
                            // A non-null percentage string replaces both the name and the value,
                            // so the player sets percentWidth rather than width.
                            String percentage =
                                    ItemUtils.getPercentStringValue(myValue);
                            if (percentage != null)
                            {
                                myName = "percentWidth";
                                myValue = percentage;
                            }
                        }
                        else if (myName.equals("height"))
                        {
                            String percentage =
                                    ItemUtils.getPercentStringValue(myValue);
                            if (percentage != null)
                            {
                                myName = "percentHeight";
                                myValue = percentage;
                            }
                        }
                    }
                    
                    // An inspectable with no format takes its type, for example Number.
                    if (myFormat.length() == 0)
                    {
                        myFormat = myType;
                    }
                }
            }
            else if (tagAttr instanceof ITagStyleAttribute)
            {
                myIsStyle = true;
                
	            IStyleDefinition styleTag = ((ITagStyleAttribute)tagAttr).getStyleTag();
    	        // Unlike the inspectable branch, the type display string is kept whole without
    	        // stripping a package prefix.
    	        myType = styleTag.getTypeAsDisplayString();
                myFormat = Objects.toString(styleTag.getFormat(), "");
                
                if (myType == null || myType.equals(""))
        	        myType = ITypeConstants.String;
                
                // For Array styles the element type comes from the style's arrayType and serves as
                // the format when none is declared.
                if (myType.equals(ITypeConstants.Array))
                {
                    // myElementType should be something like DisplayObject
                    myElementType = Objects.toString(styleTag.getArrayType(), "");
                    // myFormat should be the element type, e.g. Array<Object>
                    if (myFormat.equals(""))
                        myFormat = myElementType;
                    
                    // Don't let an 'Array' of undetermined type fall through
                    //  to a string
                    if (!myFormat.equals(""))
                    {
                        // TODO: this is for internal consumption, e.g. to call setStyle on the player -
						// this shouldn't be relied upon by anyone else
                        myIsArray = true;
                    }
                }
                
                if (myFormat.equals(""))
        	        myFormat = myType;

                // Every style value check and rewrite below needs a design context. Without one
                // the value passes through as unescaped.
                if (myDesignContext != null)
                {
                	// Parsed up front because the embed branch is tested only after the
                	// constraint, image and backgroundImage branches.
                	EmbedDirective embed = EmbedDirective.parse(myValue);
                	
                	if (myDesignContext.isConstraintAttribute(myName))
                	{
                		// An invalid constraint anchor is cleared, but hasValidValue is left true,
                		// unlike values that fail validValue below.
                		boolean valid = myDesignContext.constraintAnchorValueIsValid(myValue, myName, inComponent) ;
                		if (!valid)
                		{
                			myValue = "";
                		}            		
                	}
                    else if (!myHasDataBinding && isImageSourceProperty(
                            inComponent))
                	{
                           handleImageSourceProperty(inComponent);
					}
                    else if (myName.equals("backgroundImage"))
                    {
                        myValue = ItemUtils.fixURLPaths(myValue, false, inComponent);         	           
                    }
                    else if (embed != null)
                    {
                		StringBuilder builder = new StringBuilder("Embed(");
						builder.append(myDesignContext.getGeneratedVariableName(inComponent, embed));
						builder.append(")");
						myValue = builder.toString();
						myIsGeneratedAsset = true;
						// Switching the type to Class also makes the trim step below apply to the
						// new value.
						myType = ITypeConstants.Class;
                	}
                	else if (!ModelUtils.validValue(myName, myValue, (ITagStyleAttribute)tagAttr))
                	{
                		// Rejected style values become empty and are flagged through
                		// hasValidValue.
                		myValue = "";
                		myHasValidValue = false;
                	}
                	else if (myFormat.equals(ITypeConstants.Class) && !myName.equals("skinClass"))
                	{
                		// Values of type Class need an Embed directive; a plain path can't be assigned
                		myValue = "";
                	}
                }
            }
			else if (tagAttr instanceof ITagEventAttribute)
			{
                   	// Events are only flagged; their handler text keeps the unescaped value.
                   	myIsEvent = true;
               	}
            
            // Final normalisation: an empty format becomes String. A format still equal to Array
            // becomes an array of String.
            if (myFormat.equals(""))
                myFormat = ITypeConstants.String;
            else if (myFormat.equals(ITypeConstants.Array))
            {
                myIsArray = true;
                myFormat = ITypeConstants.String;
                myElementType = ITypeConstants.String;
            }
            
            // Applies to Class and IFactory types from either branch, including values just turned
            // into Embed(...).
            if (myValue != null && (ITypeConstants.Class.equals(myType) || "IFactory".equals(myType)))
            {
            	// Players only accept class names with no whitespace
            	myValue = myValue.trim();
            }
        }
        // Runs outside the lock. A null value can come from the input or from
        // handleImageSourceProperty clearing an empty source. Arrays get an empty string instead,
        // and everything else is marked invalid.
        if (myValue == null)
        {
            if (myIsArray)
                myValue = "";
            else
                myHasValidValue = false;
        }
    }
    
    /**
     * Pairs an attribute name with component types whose value is an image path: source on
     * SWFLoader, Image or BitmapImage; icon on Button or ViewNavigatorBase; and the decorator,
     * placeholder and per-DPI names on their components. The name tests come first, so a "source"
     * or "icon" attribute never reaches the two component branches.
     */
    private boolean isImageSourceProperty(IPropertyHolder inComponent)
    {
    	if (myName.equals("source"))
        {
	        if (inComponent.isInstanceOf("mx.controls.SWFLoader") ||
    	        inComponent.isInstanceOf("spark.components.Image") ||
                inComponent.isInstanceOf("spark.primitives.BitmapImage"))
        	{
            	return true;
        	}
        }
        else if (myName.equals("icon"))
        {
            if (inComponent.isInstanceOf("spark.components.Button")
                    || inComponent.isInstanceOf(
                            "spark.components.supportClasses.ViewNavigatorBase"))
            {
                return true;
            }
        }
        else if (inComponent.isInstanceOf(
                "spark.components.IconItemRenderer"))
        {
            if (myName.equals("decorator")
                    || myName.equals("iconPlaceholder"))
            {
                return true;
            }
        }
        else if (inComponent.isInstanceOf(
                "spark.utils.MultiDPIBitmapSource"))
        {
            if (myName.equals("source160dpi")
                    || myName.equals("source240dpi")
                    || myName.equals("source320dpi"))
            {
                return true;
            }
        }
    	return false;
    }
    
    /**
     * Rewrites an image value in one of three ways: an Embed directive, an empty string, or a
     * plain path resolved through fixURLPaths.
     */
    private void handleImageSourceProperty(IPropertyHolder inComponent)
    {
        EmbedDirective parsed =
                EmbedDirective.parse(myValue);
        if (parsed != null)
        {
            // graphic type without a scale grid: use the embedded file directly
            if (parsed.getType() == EmbedDirective.TYPE_GRAPHIC
                    && !parsed.hasScaleGrid())
            {
                // Uses the file named inside the directive. When none can be extracted, the whole
                // directive text is passed to URL fixing.
                String sourceName =
                        ItemUtils.extractEmbeddedFileName(myValue);
                if (sourceName == null)
                {
                    sourceName = myValue;
                }
                myValue = ItemUtils.fixURLPaths(sourceName, false,
                        inComponent);
            }
            else if (myDesignContext != null)
            {
                // Any other embed, such as a graphic with a scale grid, becomes a reference to a
                // generated variable. Without a design context the directive text stays as it was.
                StringBuilder builder = new StringBuilder("Embed(");
                builder.append(myDesignContext
                        .getGeneratedVariableName(inComponent, parsed));
                builder.append(")");
                myValue = builder.toString();
                myIsGeneratedAsset = true;
            }
        }
        // Make sure we don't treat empty source as a value, even if the
        // attribute is present.  This ensures that, e.g. 'source=""'
        // will be treated as a prop removal.
        else if (IXMLConstants.emptyString.equals(myValue))
        {
            myValue = null;
        }
        else
        {
            // A plain path is resolved through fixURLPaths.
            myValue =
                    ItemUtils.fixURLPaths(myValue, false,
                            inComponent);
        }
    }
    
    public String getName()
    {
        // May be percentWidth or percentHeight rather than the attribute's own name.
        return myName;
    }
    
    public String getValue()   
    {
        // When built with a component, a null result here goes with hasValidValue() returning
        // false.
        return myValue;
    }
    
    
    public String getType()
	{
        return myType;
    }
    
    public String getFormat()
	{
        return myFormat;
    }
    
    public String getElementType()
    {
        return myElementType;
    }
    
    public boolean isStyle()
    {
        return myIsStyle;
    }
    
    public boolean isArray()
    {
        return myIsArray;
    }
    
    public boolean isEvent()
    {
        return myIsEvent;
    }
    
    public boolean hasDataBinding()
    {
        return myHasDataBinding;
    }
    
    public boolean isEmbed()
    {
        return myIsEmbed;
    }
    
    public boolean isGeneratedAsset()
    {
        return myIsGeneratedAsset;
    }
    
    public boolean hasValidValue()
    {
    	return myHasValidValue;
    }
    
    private static final String EMPTY_STRING = "";
    /**
     * 150 MiB, compared against the file length in isHugeVideo.
     */
    private static final long MAX_IMPORT_VIDEO_SIZE = 150 * 1024 * 1024;
}

package com.adobe.flexide.designitems.utils;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.editors.derived.utils.XMLUtils;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StStyle;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.surface.AttributeInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class ItemUtils {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String SPARK_SKINS_DEFAULT = "spark.skins.spark"; //$NON-NLS-1$
    
	public static String getItemType(IMXMLItem inItem) {
		if(inItem instanceof IInstance) {
			return ((IInstance)inItem).getAsClass();
		} else {
			return inItem.getName().getName();
		}
	}

	public static boolean isApplicationItem(IMXMLItem inItem) {
       	if (!inItem.isInstanceOf("spark.components.Application") && !inItem.isInstanceOf("mx.core.Application")) { //$NON-NLS-1$ //$NON-NLS-2$
       		return false;
       	}		
       	return true;
	}
	
	public static String getRootItemCustomName(IMXMLModel inModel) {
        IFile definitionFile = inModel.getTextProvider().getFile();
        if (definitionFile == null) {
        	return IMXMLConstants.emptyString;
        }
        String fileName = definitionFile.getName();
        if (!fileName.endsWith(".mxml")) //$NON-NLS-1$
        	return null;
        // Removes the five characters of ".mxml". For example "Main.mxml" gives "Main". A model
        // with no file gives an empty string, while a non-MXML file gives null.
        return fileName.substring(0, fileName.length() - 5);
	}

    public static String extractEmbeddedFileName(String inExpr) {
        int embedIdx = inExpr.indexOf("Embed"); //$NON-NLS-1$
        if (embedIdx == -1) {
            return null;
        }
        String embedStr = inExpr.substring(embedIdx);
        int startIdx = embedStr.indexOf("("); //$NON-NLS-1$
        if (startIdx == -1) {
            return null;
        }
        // Uses the last ')' so a parenthesis inside the arguments does not end the expression
        // early.
        int endIdx = embedStr.lastIndexOf(")"); //$NON-NLS-1$
        if (endIdx == -1) {
            return null;
        }
        // Also rejects ")(", where the closing parenthesis comes before the opening one.
        if (startIdx >= endIdx) {
            return null;
        }
        String source = embedStr.substring(startIdx + 1, endIdx);
        source = source.trim();
        
        String symbol = null;
        // A source wrapped in single quotes is unwrapped first. For example "'a.png'" becomes
        // "a.png".
        if(source.length()>=2 && source.charAt(0)=='\'' && source.charAt(source.length()-1)=='\'') {
            source = source.substring(1, source.length()-1);
        }
        
        // Then handles the key=value form. For example "source='a.swf', symbol='Star'" gives
        // "a.swf#Star". If no "source" key is present, the source is the whole unwrapped text.
        String[] params = source.split(","); //$NON-NLS-1$
        for(int i=0; i < params.length; i++) {
            String param = params[i];
            int indexOfEquals = param.indexOf("="); //$NON-NLS-1$
            if(indexOfEquals != -1) {
                String attr = param.substring(0, indexOfEquals);
                attr = attr.trim();
                // The value is not trimmed, so a space after '=' stops the quote check and the
                // quotes are kept.
                String value = param.substring(indexOfEquals+1, param.length());
                if(value.length()>=2 && value.charAt(0)=='\'' && value.charAt(value.length()-1)=='\'') {
                    value = value.substring(1, value.length()-1);
                }
                if(attr.equalsIgnoreCase("source")) { //$NON-NLS-1$
                    source = value;
                } else if(attr.equalsIgnoreCase("symbol")) { //$NON-NLS-1$
                    symbol = value;
                }
            }
        }
        if(symbol!=null) {
            source = source + "#" + symbol; //$NON-NLS-1$
        }
        return source;
    }
	

    public static String fixURLPaths(String origValue, boolean outputRelative, IDesignItem inTag) {
        return fixURLPaths(origValue, outputRelative, inTag, null, false);
    }
    
    public static String fixEmbedURLPaths(String origValue, boolean outputRelative, IDesignItem inTag) {
        return fixURLPaths(origValue, outputRelative, inTag, null, true);
    }

    public static String fixURLPaths(String origValue, boolean outputRelative, IDesignModel inModel) {
        return fixURLPaths(origValue, outputRelative, null, inModel, false);
    }
    
    /**
     * The order of steps matters. URL-decoding happens before the scheme check, and only for
     * non-embed values when isThermo holds. URLs and paths with a device are returned unchanged.
     * Anything that cannot be resolved, or does not exist on disk, gives an empty string instead
     * of null.
     */
    private static String fixURLPaths(String origValue, boolean outputRelative, IDesignItem inTag, IDesignModel inModel, Boolean inIsEmbed) {
        IPath absoluteTargetPath;
        if (FlexBuilderInstallation.isThermo() && !inIsEmbed) {
            origValue = XMLUtils.urlDecodePath(origValue);        
        }
        // Values that already carry a file or http scheme are returned unchanged.
        if (origValue.startsWith("file:/") || origValue.startsWith("http://")) { //$NON-NLS-1$ //$NON-NLS-2$
            return origValue;
        }

        IPath origPath = new Path(origValue);
        if (origPath.getDevice() != null) {
            // A path with a device is already absolute, so leave it unchanged.
            return origValue;
        }
        
        absoluteTargetPath = resolveURLPath(origValue, outputRelative, inTag, inModel);
        
        if (absoluteTargetPath == null) {
            return EMPTY_STRING;
        }
        
        if (!absoluteTargetPath.toFile().exists()) {
            return EMPTY_STRING;
        }

        String pathString = absoluteTargetPath.toString();
        // The existing absolute path is passed through adjustAbsolutePath, which adds a file URL
        // prefix on Mac OS X.
        return adjustAbsolutePath(pathString);
    }


    public static IPath resolveURLPath(String origValue, boolean outputRelative, IDesignItem inTag, IDesignModel inModel) {
        // An empty value cannot be resolved.
        if (origValue.equals(EMPTY_STRING)) {
            return null;
        }
        if (inModel == null) {
            // Either inTag or inModel must be non-null. When inModel is null, it is taken from the
            // tag.
            inModel = inTag.getDesignModel();
        }
        boolean bUsesEmbedSyntax = origValue.startsWith("@Embed"); //$NON-NLS-1$
        if (bUsesEmbedSyntax) {
            String delimiter = "'"; //$NON-NLS-1$
            // The delimiter is chosen in order: a single quote, then a double quote, then
            // parentheses. For example "@Embed('a.png')" and "@Embed(a.png)" both give "a.png".
            // When parentheses are used, the search then looks for ')' after the '('.
            int firstQuote = origValue.indexOf(delimiter);
            if(firstQuote == -1)
            {
                delimiter = "\""; //$NON-NLS-1$
                firstQuote = origValue.indexOf(delimiter);
                if(firstQuote == -1)
                {
                    delimiter = "("; //$NON-NLS-1$
                    firstQuote = origValue.indexOf(delimiter);
                    delimiter = ")"; //$NON-NLS-1$
                }
            }
            if (firstQuote < 0) {
                return null;
            }
            int secondQuote = origValue.indexOf(delimiter, firstQuote + 1);
            if (secondQuote < 0) {
                return null;
            }
            origValue = origValue.substring(firstQuote + 1, secondQuote);
        }
        IActionScriptProject flexProject = FlexProjectManager
                .getActionScriptOrFlexProject(inModel.getTextProvider()
                        .getFile());
        // When the model's file belongs to no project, the project of the model's context is tried
        // next.
        if (flexProject == null && inModel.getContext() != null
                && inModel.getContext().getProject() != null) {
            flexProject = FlexProjectManager
                    .getActionScriptOrFlexProject(inModel.getContext()
                            .getProject());
        }
        if (flexProject == null) {
            return null;
        }
        IPath absoluteBasePath = null;
        IPath absoluteTargetPath = null;
        // For output-relative paths, the value is always appended to the output folder. Otherwise
        // the project's source path is tried first, and the main source folder is used only when
        // that lookup finds nothing.
        if (outputRelative) {
            absoluteBasePath = flexProject.getOutputContainer().getLocation();
        } else {
            IResource resource = flexProject.resolveSourcePath(origValue);
            if (resource != null) {
                absoluteTargetPath = resource.getLocation();
            } else {
                absoluteBasePath = flexProject.getMainSourceContainer()
                        .getLocation();
            }
        }
        if (absoluteTargetPath == null) {
            IPath relativeTargetPath = new Path(origValue);
            if (absoluteBasePath == null) {
                absoluteTargetPath = relativeTargetPath;
            } else {
                absoluteTargetPath = absoluteBasePath.append(relativeTargetPath);
            }

            // Fallbacks, used only when the path found so far does not exist on disk: first the
            // folder of the model's own file, then the folder of the external source file of the
            // item or of its enclosing style block.
            if (!absoluteTargetPath.toFile().exists()) {
                ITextProvider tp = inModel.getTextProvider();
                // If the model has no file, the missing path is returned as it is. The caller,
                // fixURLPaths, then turns it into an empty string.
                if (tp.getFile() != null) {
                    absoluteBasePath = tp.getFile().getLocation()
                            .removeLastSegments(1);
                    if (absoluteBasePath != null) {
                        absoluteTargetPath = absoluteBasePath
                                .append(relativeTargetPath);
                        if (!absoluteTargetPath.toFile().exists()) {
                            IFile extFile = null;
                            if (inTag instanceof IMXMLItem) {
                                extFile = ((IMXMLItem) inTag).getSourceFile();
                            }
                            if (extFile == null && inTag instanceof IStyleRule) {
                                IDesignItem parent = ((IStyleRule) inTag)
                                        .getParentItem();
                                if (parent instanceof StStyle) {
                                    extFile = ((StStyle) parent).getSourceFile();
                                }
                            }
                            if (extFile != null) {
                                IResource resolvedPath = extFile.getParent()
                                        .findMember(relativeTargetPath);
                                if (resolvedPath != null) {
                                    absoluteTargetPath = resolvedPath
                                            .getLocation();
                                }
                            }
                        }
                        // resolvedPath.getLocation() can be null, so this restores the plain
                        // relative path.
                        if (absoluteTargetPath == null) {
                            absoluteTargetPath = relativeTargetPath;
                        }
                    } else {
                        absoluteTargetPath = relativeTargetPath;
                    }
                }
            }
        }
        return absoluteTargetPath;
    }
	 
    public static String adjustAbsolutePath(String inAbsolutePath) {
        if (Platform.getOS().equals("macosx")) { //$NON-NLS-1$
            if (inAbsolutePath.startsWith("/")) { //$NON-NLS-1$
                return "file://" + inAbsolutePath; //$NON-NLS-1$
            }
            return "file:///" + inAbsolutePath; //$NON-NLS-1$            
        }
        return inAbsolutePath;
    }
    
    public static String fixURLPathsForDesignExecutable(String origValue, boolean outputRelative, IDesignItem inTag) {
        // The resolved path is prefixed with a DesignExecutable tag.
        return "<DesignExecutable>" + fixURLPaths(origValue, outputRelative, inTag);  //$NON-NLS-1$        
    }
        
    public static String getHexValue(String inValue) {
        String colorString = inValue.toUpperCase();
        
        boolean isHexValue = false;
        
        if (colorString.startsWith("#")) { //$NON-NLS-1$
            colorString = colorString.substring(1);
            isHexValue = true;
        } else if (colorString.startsWith("0X")) { //$NON-NLS-1$
            colorString = colorString.substring(2);
            isHexValue = true;
        }
        
        if (!isHexValue)
            return null;
        
        // Accepts 1 to 8 hex digits after "#" or "0x" in any case. For example "#ff0000" gives
        // "0xFF0000". The output is always upper-case with a lower-case "0x" prefix.
        final int digitCount=colorString.length();
        if (digitCount < 1 || digitCount > 8)
            return null;
        
        // Valid Hex digits are 0 - 9, A - F (the string is upper-cased)
        for (int i = 0; i < digitCount; ++i) {
            char theChar = colorString.charAt(i);
            
            if (('0' <= theChar) && (theChar <= '9')) {
                continue;
            }
            else if (('A' <= theChar) && (theChar <= 'F')) {
                continue;
            }
            else {
                return null;
            }
        }
        
        return ("0x" + colorString); //$NON-NLS-1$
    }
    
    /**
     * This is the largest value a 32-bit unsigned int can hold, 4294967295, and the upper limit
     * for a plain integer color.
     */
    final private static long ourMaxColorValue = Long.parseLong("FFFFFFFF", 16); //$NON-NLS-1$
    
    /**
     * The interpretations are tried in order: hex, then color name, then integer. The result is
     * therefore either a String of the form "0x..." or a Long between 0 and 0xFFFFFFFF.
     */
    public static Object getColorValue(String inValue) {
        // Possible formats - Hex string, color name, integer string

        // Null return values will mean that the value cannot be interpreted as a color

        if (inValue == null)
            return null;
        
        String hexValue = getHexValue(inValue);
        
        if (hexValue != null)
            return hexValue;

        final String colorValue = getColorNameValue(inValue);
        
        if (colorValue != null)
            return colorValue;

        // Is it a valid uint value string?
        try {
            Long longValue = Long.valueOf(inValue);
            
            // Out-of-range numbers, such as negatives or values above 0xFFFFFFFF, give null rather
            // than being wrapped.
            return (longValue >= 0 && longValue <= ourMaxColorValue) ? longValue : null;
        }
        catch (NumberFormatException theException) {
            // Not a valid uint, swallow and return accordingly            
        }

        // We don't know how to interpret inValue
        return null;
    }
    
    
    /**
     * Keys are lower-case, and lookups lower-case the input, so "Blue" and "BLUE" both match.
     */
    private static HashMap<String,String> ourFlexColors = new HashMap<String,String>();
    
    static {
        ourFlexColors.put("aqua", "0x00FFFF"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("black", "0x000000"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("blue", "0x0000FF"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("fuchsia", "0xFF00FF"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("gray", "0x808080"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("green", "0x008000"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("lime", "0x00FF00"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("maroon", "0x800000"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("navy", "0x000080"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("olive", "0x808000"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("purple", "0x800080"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("red", "0xFF0000"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("silver", "0xC0C0C0"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("teal", "0x008080"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("white", "0xFFFFFF"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("yellow", "0xFFFF00"); //$NON-NLS-1$ //$NON-NLS-2$
        
        ourFlexColors.put("haloblue", "0x009DFF"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("halogreen", "0x80FF4D"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("haloorange", "0xFF8600"); //$NON-NLS-1$ //$NON-NLS-2$
        ourFlexColors.put("halosilver", "0xAECAD9"); //$NON-NLS-1$ //$NON-NLS-2$
    }   
    
    /**
     * This list includes "baseline", but isSimpleProperty checks its own list of six names, which
     * leaves baseline out.
     */
    private final static String[] constraintProperties = new String[]
    {
            "left", //$NON-NLS-1$
            "right", //$NON-NLS-1$
            "horizontalCenter", //$NON-NLS-1$
            "top", //$NON-NLS-1$
            "bottom", //$NON-NLS-1$
            "verticalCenter", //$NON-NLS-1$
            "baseline" //$NON-NLS-1$
    };
    
    
    /**
     * Check if the inValue is a flex color name? 
     * 
     * For example "blue" is a color name. A string version of an integer is not.
     * 
     * @param inValue 
     *              the string which is to be checked
     *              
     * @return boolean
     *              true for the string is one of the flex color names else false.
     */
    public static boolean isColorName(String inValue) {
        // inValue must not be null.
        return ourFlexColors.containsKey(inValue.toLowerCase());
    }
    
    /**
     * Get the string hex value of a color name. (e.g., "blue" becomes "0x0000FF").
     * 
     * Null is returned for inValues which are not valid flex colors names. 
     * 
     * @param inColorName
     *              the color name
     *              
     * @return String
     *              hex string representation
     */
    public static String getColorNameValue(String inColorName) {
        return ourFlexColors.get(inColorName.toLowerCase());
    }
    
    /**
     * Is the property a simple property? 
     * 
     * <ul>
     * <li>A non-array String value whose type is String, Number, uint, int or Boolean</li>
     * <li>A constraint property (left, top, right, bottom, horizontalCenter, verticalCenter)</li>
     * <li>A Class typed property other than skinClass</li>
     * </ul>
     *  
     * @param inProperty
     *              the property
     *              
     * @return boolean
     *              true if the property is a simple property else false.
     */
    public static boolean isSimpleProperty (IMXMLProperty inProperty) {
                
        Object value = inProperty.getValue();
        // A property whose value is not a String, such as a child tag, is never simple.
        if (!(value instanceof String))
            return false;
        
        IPropertyHolder host = inProperty.getPropertyHolder();
        if (host == null)
            return false;
        // The type and name checks are made on this AttributeInfo, not on the property directly.
        AttributeInfo attrInfo = new AttributeInfo(host, inProperty, null);
        
        if (attrInfo.isArray())
            return false;
        
        String attrType = attrInfo.getType();
        
        if (attrType.equals(ITypeConstants.String) ||
                attrType.equals(ITypeConstants.Number) ||
                attrType.equals(ITypeConstants.uint) ||
                attrType.equals(ITypeConstants._int) ||
                attrType.equals(ITypeConstants.Boolean))
            return true;

        String attrName = attrInfo.getName();
        if (attrName.equals("left") || //$NON-NLS-1$
                attrName.equals("top") || //$NON-NLS-1$
                attrName.equals("right") || //$NON-NLS-1$
                attrName.equals("bottom") || //$NON-NLS-1$
                attrName.equals("horizontalCenter") || //$NON-NLS-1$
                attrName.equals("verticalCenter")) //$NON-NLS-1$ 
            return true;
        
        // also check if it's a Class type, but don't include skinClass
        if (attrType.equals(ITypeConstants.Class) && !attrName.equals("skinClass")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Should we force the host component to refresh after setting
     * the property?
     * 
     * @param inProperty the property
     * @return <code>true</code> if we have to force an update of
     * the host or not.
     */
    public static boolean refreshHostWhenChangeProperty(IMXMLProperty inProperty) {
        String propertyName = inProperty.getName().getName();
        IPropertyHolder host = inProperty.getPropertyHolder();
        // Each rule needs the host to be a component instance, so a null host falls through to
        // false.
        if (propertyName.equals("currentState") //$NON-NLS-1$
                && host instanceof IComponentInstance
                && ((IComponentInstance)host).getComponentDefinition() != null) {
            return true;
        }
        if (propertyName.equals("applicationDPI") //$NON-NLS-1$
                && host instanceof IComponentInstance
                && (((IComponentInstance) host)
                        .isInstanceOf("spark.components.Application"))) { //$NON-NLS-1$
            return true;
        }
        if (propertyName.equals("fontSize") //$NON-NLS-1$
                && host instanceof IComponentInstance
                && (((IComponentInstance) host).isInstanceOf("spark.components.List"))) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    public static boolean refreshHostWhenDeleteProperty(IMXMLProperty inProperty) {
        String propertyName = inProperty.getName().getName();
        IPropertyHolder host = inProperty.getPropertyHolder();
        if (host == null) {
            return false;
        }
        if (propertyName.equals("skinClass")) { //$NON-NLS-1$
            return true;
        }
        if (propertyName.equals("layout") //$NON-NLS-1$
                && (host.isInstanceOf("spark.components.SkinnableContainer") || host //$NON-NLS-1$
                        .isInstanceOf("spark.components.supportClasses.GroupBase"))) { //$NON-NLS-1$
            return true;
        }
        if (propertyName.equals("skinClass") //$NON-NLS-1$
                && host.isInstanceOf("spark.components.VideoPlayer")) {
            return true;
        }
        if (propertyName.equals("content") //$NON-NLS-1$
                && (host.isInstanceOf("spark.components.RichText") //$NON-NLS-1$
                || host.isInstanceOf("spark.components.RichEditableText"))) { //$NON-NLS-1$
            // The host is only refreshed when a text property exists to take the place of the
            // deleted content.
            if (host.getProperty("text") != null) { //$NON-NLS-1$
                // text property should come back if content is deleted
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Always returns null.
     */
    public static IMXMLItem refreshHostWhenAddItem(IMXMLItem inItem) {
        return null;
    }
    
    /**
     * Some properties are dependent on the content
     * and should not be shipped to code.
     *  
     * @param inProperty
     *              the property
     * @return <code>true</code> if the property should not be set.
     */
    public static boolean shouldNotSetProperty(IMXMLProperty inProperty) {
        String propertyName = inProperty.getName().getName();
        // text and content are exclusive. When content exists, text is not set, and
        // refreshHostWhenDeleteProperty brings text back once content is removed.
        if (propertyName.equals("text")) { //$NON-NLS-1$
            IPropertyHolder hostComponent = inProperty.getPropertyHolder();
            if (hostComponent != null
                    && (hostComponent.isInstanceOf("spark.components.RichText") || hostComponent //$NON-NLS-1$
                            .isInstanceOf("spark.components.RichEditableText"))) { //$NON-NLS-1$
                // shift set of text be content if content exists
                if (hostComponent.getProperty("content") != null) { //$NON-NLS-1$
                    // text property should not be set
                    return true;
                }
                return false;
            }
        }
        if (propertyName.equals("firstView")) { //$NON-NLS-1$
            IPropertyHolder hostComponent = inProperty.getPropertyHolder();
            if (hostComponent != null
                    && (hostComponent.isInstanceOf("spark.components.ViewNavigator") || hostComponent //$NON-NLS-1$
                            .isInstanceOf("spark.components.ViewNavigatorApplication"))) { //$NON-NLS-1$
                return true; // avoid set firstView property
            }
        }
        return false;
    }
    
    /**
     * Is <tt>inAttribute</tt> a style attribute of <tt>inHostItem</tt>?
     * 
     * @param inHostItem
     *            the item owning the attribute
     * @param inAttribute
     *            the name of the attribute
     * @return true if the attribute is a style attribute
     */
    public static boolean isStyleAttribute(IMXMLItem inHostItem, String inAttribute) {
        if (inHostItem instanceof IComponentInstance) {
            // Property info is read while holding the code model lock, so it is not read during a
            // concurrent update of the code model.
            synchronized (CMFactory.getLockObject()) {
                ITagAttribute tagAttr = ((IComponentInstance)inHostItem).getPropertyInfo(inAttribute);
                return tagAttr instanceof ITagStyleAttribute;
            }
        }
        return false;
    }
    
    /**
     * Find the mixed content property that contains
     * <tt>inItem</tt>.
     */
    public static IMXMLProperty findMixedContentProperty(IMXMLItem inItem) {
        IMXMLItem parent = inItem.getParent();
        // Walks past non-property ancestors up to the nearest property only. A property higher up
        // is never looked at.
        while (parent!=null && !(parent instanceof IMXMLProperty)) {
            parent = parent.getParent();
        }
        if (parent instanceof IMXMLProperty) {
            if (((IMXMLProperty)parent).getValue() instanceof IMixedContentHost) {
                return (IMXMLProperty)parent;
            }
        }
        return null;        
    }
    
    /**
     * Are we inside a mixed content item or an XML data property item?
     * 
     * @param inItem the item
     * 
     * @return an IMXMLProperty that is a mixed content item or an XML data property item, or null
     */
    public static IMXMLProperty findParentCompositeProperty(IDesignItem inItem) {
        IDesignItem parent = inItem.getParentItem();
        
        while (parent!=null && !(parent instanceof IMXMLProperty)) {
            parent = parent.getParentItem();
        }
        
        if (parent instanceof IMXMLProperty) {
            IMXMLProperty parentProperty = (IMXMLProperty)parent;
            
            if (parentProperty.getValue() instanceof IMixedContentHost) {
                return parentProperty;
            }
            
            if (isXMLDataItem(parentProperty.getValue())) {
                return parentProperty;
            } 
        }
        
        return null;
    }
    

	/**
	 * Is the value an IData containing an XML or XMLList?
	 * @param inItem the IMXMLItem or Object to check
	 * @return true if the inItem is an XML or XMLList data item
	 */
	public static boolean isXMLDataItem(Object inItem) {
		// Matches only by tag name, XML or XMLList.
		if (inItem instanceof IData && ((((IData)inItem).getName().getName().equals(ITagConstants.XML))
				|| (((IData)inItem).getName().getName().equals(ITagConstants.XMLList)))) {
			return true;
		}
		return false;
	}    
	

	/**
	 * Does this item still exist in the model, and is it attached to the root tag?
	 * @param inItem the item
	 * @return <code>true</code> if the item is the root tag or a descendant of it
	 */
	public static boolean itemExists(IMXMLItem inItem) {
		if (inItem == null) {
			return false;
		}
		IMXMLModel model = inItem.getModel();
		if (model == null) {
			return false;
		}
		IMXMLItem root = model.getRoot();
		if (root == null) {
			return false;
		}
		// An item that has been detached keeps its model but is no longer under the root, so it
		// does not count as existing.
		if (root != inItem && !root.isAncestorOf(inItem)) {
			return false;
		}
		return true;
	}


    /**
	 * get string value.value needs to end with "%"
	 * 
	 * @param inValue, e.g. 100%
	 * @return
	 *          null for non-percentage string.
	 */
	public static String getPercentStringValue(String inValue) {
		String percentage = null;
	    if(inValue != null && inValue.endsWith("%")) { //$NON-NLS-1$
            // The number check accepts anything Double parses, so "1e2%" gives "1e2". The text is
            // returned as it is, not normalised.
            final String value = inValue.substring(0, inValue.length()-1);
            try { 
            	Double.valueOf(value);
            	percentage = value;
            } catch (NumberFormatException e) {
            	percentage = null;
            }
        } 
	    return percentage;
	}
	
	/**
	 * get value.value needs to end with "%"
	 * 
	 * @param inValue, e.g. 100%
	 * @return
	 *          null for non-percentage value.
	 */
	public static Double getPercentValue(String inValue) {
		Double percentage = null;
	    if(inValue != null && inValue.endsWith("%")) { //$NON-NLS-1$
            final String value = inValue.substring(0, inValue.length()-1);
            try { 
            	percentage = Double.valueOf(value);	
            } catch (NumberFormatException e) {
            		percentage = null;
            }
        } 
	    return percentage;
	}
	
	/**
	 * get "real" number value
	 * 
	 * @param inValue, e.g. 100
	 * @return
	 *          null for non-number-valued string.
	 */
	public static Double getDoubleValue(String inValue) {
       try { 
    	   // A null input throws NullPointerException, which is not caught here.
    	   return Double.valueOf(inValue);
        } catch (NumberFormatException e) {
        	return null;
        } 
	}
	
	/**
	 * Does the string contain an embedded asset request?
	 */
	public static boolean containsEmbed(String inValue) {
		if (inValue == null) {
			return false;			
		}
		// Leading whitespace is ignored. Unlike extractEmbeddedFileName, only values that begin
		// with "@Embed" count.
		return inValue.trim().startsWith("@Embed"); //$NON-NLS-1$
	}
	
	/**
	 * Unescape all escaped curly braces and at signs in the given string
	 * @param inValue the value to be unescaped.
	 * @return the unescaped value.
	 */
	public static String unescapeMXMLString(String inValue) {
		if (inValue == null) {
			return null;
		}
		// An escaped '{', '}' or '@' keeps only the character, so "\{x\}" becomes "{x}". Other
		// backslash sequences are left unchanged.
		return inValue.replaceAll("\\\\(\\{|\\}|@)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the trimmed text of an XML data item, either from its tag body or from its external source file.
	 */
	public static String getXMLDataString(IData inData) {
		String dataText = ""; //$NON-NLS-1$
		IFile xmlFile = inData.getSourceFile();
		if (xmlFile == null) {
			ITag xmlTag = inData.getTag();
			// An inline data item takes the text strictly between the end of its open tag and the
			// start of its close tag.
			Range openRange = xmlTag.getOpenRange();
			Range closeRange = xmlTag.getCloseRange();
			dataText = inData.getModel().getTextProvider().getText().substring(openRange.getLast() + 1, closeRange.getFirst());
		} else {
			// read file contents
			BufferedReader reader = null;
			try {
				InputStream fileIS = xmlFile.getContents();
				reader = new BufferedReader(new InputStreamReader(fileIS));
				StringBuilder buffer = new StringBuilder();
				// readLine drops line terminators, so the lines of an external file are joined
				// with no newline between them.
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					buffer.append(line);
				}
				dataText = buffer.toString();
			} catch (Exception ex) {
				GlobalLog.log("Error reading external xml file: ", ex);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception closeEx) {
						// ignore
					}
				}
			}
		}
		return dataText.trim();		
	}

	
	/**
	 * Get the String to write to MXML for the contents of the given mixed content host.
	 */
	public static String getMixedContentString(IMXMLItem inMixedContent, String inReplacementTextForDataBinding) {
	    // The order matters. CDATA is turned into escaped text before the prefixes and attributes
	    // are stripped, so markup-like text inside CDATA is not changed by the later regex passes.
	    // Unescaping runs last, and only when no binding replacement is returned.
	    String mcString = ModelUtils.getTagContentAsString(inMixedContent);
	    mcString = stripCDATA(mcString);
	    mcString = stripNamespacePrefixes(mcString);
	    mcString = filterMixedContentAttributes(mcString);
	    // When a replacement is given and the content still holds a binding after filtering, the
	    // replacement is returned in place of the content.
	    if (inReplacementTextForDataBinding != null && DataBindingUtils.hasBinding(mcString)) {
	        return inReplacementTextForDataBinding;
	    }
	    return unescapeMXMLString(mcString);
	}
	
	private static String stripCDATA(String inMCString) {
	    int currentIndex = 0;
	    StringBuilder result = new StringBuilder();
	    for (;;) {
	        // Walks the string one CDATA section at a time and replaces each one with its escaped
	        // character data. An opening marker with no closing "]]>" ends the loop, and the rest,
	        // marker included, is copied through unchanged.
	        int beginIndex = inMCString.indexOf("<![CDATA[", currentIndex); //$NON-NLS-1$
	        if (beginIndex < 0) {
	            break;
	        }
	        int endIndex = inMCString.indexOf("]]>", beginIndex); //$NON-NLS-1$
	        if (endIndex < 0) {
	            break;
	        }

	        if (beginIndex > currentIndex) {
	            result.append(inMCString.substring(currentIndex, beginIndex));
	        }
	        
	        // The content between the markers is escaped and appended without the markers. For
	        // example "a<![CDATA[<b>]]>c" yields "a", then the escaped form of "<b>", then "c".
	        result.append(XMLUtil.escapeCharacterData(inMCString.substring(beginIndex + "<![CDATA[".length(), endIndex))); //$NON-NLS-1$
	        
	        // Resumes just past "]]>", so the next search cannot find the same section again.
	        currentIndex = endIndex + "]]>".length(); //$NON-NLS-1$
	    }
	    if (currentIndex < inMCString.length()) {
	        result.append(inMCString.substring(currentIndex));
	    }
	    return result.toString();
	}
	
    /**
     * Is the item a container that stacks its children?
     * 
     * @param inItem the item.
     * 
     * @return true if the item is an Accordion or a TabNavigator
     */
    public static boolean isStackedNavigator(IMXMLItem inItem) {
        if (inItem == null) {
            return false;
        }
        if (inItem.isInstanceOf("mx.containers.Accordion") //$NON-NLS-1$
                || inItem.isInstanceOf("mx.containers.TabNavigator")) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Find the child container at the <tt>selectedIndex</tt> of <tt>inParent</tt>.
     * 
     * @param inParent the component to search
     * 
     * @return the child container at the selected index
     */
    public static IMXMLItem getChildContainerAtSelectedIndex(IComponentInstance inParent) {
        String indexStr = inParent.getPropertyStringValue("selectedIndex"); //$NON-NLS-1$
        int selectedIndex = 0;
        if (indexStr != null) {
            try {
                // A value that does not parse keeps the default of 0, but a negative value gives
                // null.
                selectedIndex = Integer.parseInt(indexStr);
                if (selectedIndex < 0) {
                    return null;
                }            
            } catch (NumberFormatException e) {
                // fall through and use default of zero
            }
        }
        return getNthChildContainer(inParent, selectedIndex);
    }
    
    /**
     * Find the <tt>n</tt> child container of <tt>inParent</tt>. Note that containers are computed
     * by counting only container children. That is, non-containers are skipped. For
     * instance, for the parent
     * 
     * <code>
     *   <mx:Canvas />
     *   <mx:Button />
     *   <mx:Canvas />
     * </code>
     * requesting index 1 will return the second Canvas.
     * 
     * @param inParent the container parent
     * @param inIndex the index (>= 0)
     * @return the child container at that index. Null is returned if there is no child at the given
     * index.
     */
    public static IMXMLItem getNthChildContainer(IComponentInstance inParent, int inIndex) {
        if (inIndex < 0) {
            return null;
        }
        List<? extends IMXMLItem> children = inParent.getNonPropertyChildren();
        // This early exit compares against all non-property children, containers or not. It only
        // rejects indexes that could never match, and does not prove a match exists.
        if (inIndex >= children.size()) {
            return null;
        }
        int childCounter = 0;
        for (ListIterator<? extends IMXMLItem> iter = children.listIterator(); iter.hasNext(); ) {
            IMXMLItem child = iter.next();
            // childCounter is raised only when the child is a Container, because the '&&'
            // short-circuits. Non-container children therefore never use up an index.
            if (child.isInstanceOf("mx.core.Container") && inIndex == childCounter++) {//$NON-NLS-1$
                return child;
            }
        }
        return null;
    }
    
	/**
	 * Does the item use a skin class outside the default spark skins package?
	 * 
	 * @return <code>true</code> if a custom skin is used
	 */
	public static boolean itemUsesCustomSkin(IComponentInstance inItem) {
	    final IMXMLProperty skinClass = inItem.getProperty("skinClass"); //$NON-NLS-1$
	    if (skinClass != null) {
	        // A skin counts as custom unless its class name begins with "spark.skins.spark". A
	        // class that only contains that text further in is custom too.
	        if (skinClass.getValue().toString().indexOf(SPARK_SKINS_DEFAULT) != 0) {
	            // it's via some kind of custom skin.
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Is the given item constrainable by constraint-based layout.
	 * An item is constrainable if its layout parent is a constraint container.
	 *  
	 * @param inItem the item
	 * @return <code>true</code> if the item is constrainable.
	 */
	public static boolean isConstrainable(IComponentInstance inItem) {
	    return isConstraintContainer(ModelUtils.getLayoutParent(inItem));
	}
	
	/**
	 * Find out whether <code>inItem</code> or one of its ancestors is a 'mask' property.
	 */
	public static boolean isInMask(IDesignItem inItem) {
	    for ( ; inItem != null; inItem = inItem.getParentItem()) {
	    	if (inItem instanceof IProperty 
	    			&& inItem.getName().getName().equals("mask")) {
	    		return true;
	    	}
	    }
	    return false;
	}	
	
    /**
     * Check if the component can be used as a container for constraint-based layout.
     * 
	 * @param container the component to inspect.
	 * @return <code>true</code> if it is a suitable container for constraint-based layout.
	 */
    public static boolean isConstraintContainer(IComponentInstance container) {
        // Check if the container is a root tag
        if (container != container.getModel().getRoot()) {
            return false;
        }
        // Check if the model for the container is resizable
        Object model = container.getModel();
        // Stateful models are unwrapped so that the resize check reads the base model's root.
        if (model instanceof IStatefulMXMLModel) {
            model = ((IStatefulMXMLModel)model).getBaseModel();
        }
        return isResizable((IBaseMXMLModel)model);
    }

    public static boolean isManagedGroup(IMXMLItem item) {
    	
    	// The assertion applies only when assertions are enabled. The result depends only on the
    	// exact class being Group and on whether a layout is set.
    	assert item instanceof IStatefulMXMLItem;
    	    	
    	if (item instanceof IComponentInstance
    			&& ((IComponentInstance)item).getProperty("layout") != null
    			&& ((IComponentInstance)item).getAsClass().equals("spark.components.Group")) {
    		return true;
    	}
    	return false;
    }

    /**
     * Also an exact Group with no layout property, which is the complement of isManagedGroup for
     * Group items.
     */
    public static boolean isBasicLayoutGroup(IMXMLItem item) {
    	
    	assert item instanceof IStatefulMXMLItem;

    	if (item instanceof IComponentInstance
    			&& ((IComponentInstance)item).getProperty("layout") == null
    			&& ((IComponentInstance)item).getAsClass().equals("spark.components.Group")) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Check if the object is resizable. An example of a non-resizable object is an application that
     * has a fixed height and width, or a skin based on that.
     * 
	 * @param inItem the model to inspect
	 * @return if the object is resizable.
	 */
    public static boolean isResizable(IComponentInstance inItem) {
        // There are two cases - either it's a SkinnableComponent or a Group.
        
    	if (inItem.isInstanceOf("spark.components.supportClasses.SkinnableComponent")) {
            // Get skinclass and resolve it
            IMXMLProperty skinClass = inItem.getProperty("skinClass"); //$NON-NLS-1$
            if (skinClass == null) {
                return true;
            }
            // The third argument, true, is passed through to the lookup unchanged. If the skin's
            // definition is found, the answer comes from that skin's own model.
            IBaseMXMLModel baseCompModel = ModelUtils.getModelForCustomComponent(skinClass.getValue().toString(),
                    inItem.getModel().getContext(), true);
            if (baseCompModel != null) {
                return isResizable(baseCompModel);
            }
        }
        
        // A Group subclass with its own definition is judged by that definition. Otherwise it is
        // resizable.
        if (inItem.isInstanceOf("spark.components.Group")) { 
            IBaseMXMLModel definition = ModelUtils.getModelForCustomComponent(inItem.getAsClass(),
                inItem.getModel().getContext(), true);

            if (definition != null) {
                return isResizable(definition);
            }
        }

        return true;
    }
    
    /**
	 * Check if the object is resizable. An example of a non-resizable object is an application that
	 * has a fixed height and width. FXG library items are always resizable.
	 * 
	 * @param baseModel the base model to inspect.
	 * 
	 * @return <code>true</code> if the model is resizeable.
	 */
    public static boolean isResizable(IBaseMXMLModel baseModel) {
        IBaseMXMLItem root = baseModel.getRoot();

        if (root instanceof IComponentInstance) {
            IComponentInstance rootComp = (IComponentInstance)root;

            String isFxg = rootComp.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "fxgLibraryItem"); //$NON-NLS-1$ //$NON-NLS-2$

            // An item marked as an FXG library item is resizable without any further checks.
            if (IMXMLConstants.TRUE.equals(isFxg))
            	return true;
            
            if (!rootComp.isInstanceOf("spark.components.Application")
                    && !rootComp.isInstanceOf("spark.components.supportClasses.Skin")
                    && !rootComp.isInstanceOf("spark.components.Group")) {
                // An unexpected root type is only logged, and the checks go on.
                GlobalLog.log("Invalid model for isResizable: " + rootComp);
            }
        
            if (rootComp.isInstanceOf("spark.components.Application")) {
                String width = rootComp.getPropertyStringValue("width");
                String height = rootComp.getPropertyStringValue("height");
                // An Application is fixed-size only when both width and height are set and neither
                // is a percentage. If either one is unset, it counts as resizable.
                if (width != null && height != null) {
	                if (width.contains("%") || height.contains("%") ) {
	                	return true;
                	} 
                	return false;
                } 
            }

            return true;
        } 
        
        // A root that is not a component instance is treated as not resizable.
        return false;
    }    
    
    /**
     * Check whether any direct child of the model's root is constrained.
     * 
	 * @param inModel the base model to inspect
	 * @return <code>true</code> if a direct child has a constraint property set
	 */
    public static boolean usesResizability(IBaseMXMLModel inModel) {
        // Only direct children of the root are checked, and the root must be an IInstanceHolder or
        // the cast fails.
        final List<IComponentInstance> directChildren = ModelUtils.getChildInstances((IInstanceHolder)inModel.getRoot());
        
        for (final IComponentInstance child : directChildren) {
            if (isConstrained(child)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Is the inItem constrained?
     * @param inItem the item to check
     * @return <code>true</code> if the component instance has any constraint properties.
     */
    public static boolean isConstrained(IComponentInstance inItem) {
        for (String prop : constraintProperties) {
            if (hasPropertySet(inItem, prop)) {
                return true;
            }
        }
        return false;
    }
    
    public static class Size {
    	public String width;
    	public String height;
    	public Size(String width, String height) {
    		this.width = width;
    		this.height = height;
    	}
    }
    /**
     * Get the model size for the given component.
     * If the model isn't resizable, we use the width and
     * height values. If the model is resizable, we try to use
     * the previewWidth and previewHeight values.
     * 
     * @param rootComponent the root component instance.
     * @return the size.
     */
    public static Size getPreviewSize(IComponentInstance rootComponent) {
        if (rootComponent instanceof IStatefulMXMLItem) {
            // Works on the base item so that the size does not depend on the current state.
            rootComponent = (IComponentInstance)((IStatefulMXMLItem)rootComponent).getBaseItem();    
        }
        //a Skin or group might be resizable, use the relevant width/height properties.
        boolean isResizable = isResizable((IBaseMXMLModel)rootComponent.getModel());
        String width;
        String height;
        if (isResizable) {
            width = rootComponent.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", //$NON-NLS-1$
                    "previewWidth"); //$NON-NLS-1$
            height = rootComponent
                    .getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", //$NON-NLS-1$
                            "previewHeight"); //$NON-NLS-1$
            // the default preview size is 800x600
            if (width == null) {
                // If a preview attribute is missing, it falls back to 800 by 600.
                width = "800";
            }
            if (height == null) {
                height = "600";
            }
        } else {
            // May give null when width or height is not set on the root.
            height = rootComponent.getPropertyStringValue("height");
            width = rootComponent.getPropertyStringValue("width");
        }
        return new Size(width, height);
    }

    private static boolean hasPropertySet(IComponentInstance baseModelItem, final String propName) {
        Iterator<? extends IMXMLProperty> iterator = baseModelItem.getProperties().iterator();
        while (iterator.hasNext()) {
            IMXMLProperty prop = iterator.next();
            // Matches on the property name only, so a constraint whose value is empty still counts
            // as set.
            if (propName.equals(prop.getPropertyName())) {
                return true;
            }
        }
        return false;
    }   
    
    
    public static String stripNamespacePrefixes(String mixedContentString) {
        // Drops the prefix from opening and closing tags, keeping a leading slash. For example
        // "<s:p>" becomes "<p>" and "</s:span>" becomes "</span>". The prefix may not hold '<',
        // '>', ':' or whitespace, and everything after the first colon up to '>' is kept,
        // attributes included.
        return mixedContentString.replaceAll("<(/?)([^<>:\\s]+):([^<>]+)>", "<$1$3>"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    

    /**
     * Remove all attributes from markup in the given string which either
     * contain a binding expression or a namespace prefix.
     * 
     * @param inMixedContentString the mixed content string to modify.
     * 
     * @return the string with those attributes removed
     */
    public static String filterMixedContentAttributes(String inMixedContentString) {
        StringBuilder result = new StringBuilder();
        // A tag is any run from '<' to the next '>', so a '>' inside an attribute value ends the
        // tag early.
        Pattern tagFinderPattern = Pattern.compile("<[^>]+>"); //$NON-NLS-1$
        Matcher tagFinderMatcher = tagFinderPattern.matcher(inMixedContentString);
        int offsetAfterLastTag = 0;
        while(tagFinderMatcher.find())
        {
        	// Copies the text between the previous tag and this one unchanged, so only the markup
        	// inside tags is filtered.
        	if(tagFinderMatcher.start() > offsetAfterLastTag)
        		result.append(inMixedContentString.substring(offsetAfterLastTag, tagFinderMatcher.start()));
        	// Removes each attribute whose double-quoted value holds a '{' followed later by a
        	// '}'. For example ' color="{c}"' is removed from '<span color="{c}">', leaving
        	// '<span>'. The leading whitespace goes with it, so no double spaces are left behind.
        	String modifiedTag = tagFinderMatcher.group().replaceAll("\\s+[^\\s>]+\\s*=\\s*\"[^\"]*\\{[^\"]*\\}[^\"]*\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
	        // Then removes every prefixed attribute with a double-quoted value, such as '
	        // xml:lang="en"'. Single-quoted values match neither pattern and are kept.
	        modifiedTag = modifiedTag.replaceAll("\\s+[^\\s>]+:[^\\s>]+\\s*=\\s*\"[^\"]*\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
        	result.append(modifiedTag);
        	offsetAfterLastTag = tagFinderMatcher.end();
        }
        // Copies any text after the last tag. If there are no tags at all, the whole input is
        // returned as it was.
        if(offsetAfterLastTag < inMixedContentString.length())
        	result.append(inMixedContentString.substring(offsetAfterLastTag, inMixedContentString.length()));
        return result.toString();
    }
    
    private static boolean useEscaping(String source) {
        return false;
    }
    
    /**
     * Normalize the source string before storing it into the model.
     * @param source the source string
     * @return the normalized source string
     */
    public static String processSetSource(String source) {
    	if (useEscaping(source)) {
    		source = XMLUtils.urlEncodePath(source);
    	}
    	return source;
    }
    
    /**
     * Normalize the source string before returning it a user of the model.
     * @param source the source string
     * @return the normalized source string
     */
    public static String processGetSource(String source) {
    	if (useEscaping(source)) {
    		source = XMLUtils.urlDecodePath(source);
    	}
    	return source;
    }    
    
    /**
     * Get the source attribute of the given instance, normalized.
     * @param instance the instance
     * @return the normalized source attribute
     */
    public static String getSourceProperty(IPropertyHolder instance) {
    	String source = instance.getPropertyStringValue("source");
    	if (source == null) {
    		return null;
    	}
    	return processGetSource(source);
    }
    
    /**
     * Set the source attribute of the given instance, normalized.
     * @param instance the instance
     * @param source the source string
     */
    public static void setSourceProperty(IPropertyHolder instance, String source) throws ModelEditException {
    	String encoded = source;
    	if (useEscaping(encoded)) {
    		encoded = XMLUtils.urlEncodePath(encoded);
    	}
        instance.setProperty("source", encoded);
    }
    
    /**
     * Set the source attribute for all states, normalized.
     * @param instance the instance
     * @param source the source string
     */
    public static void setSourcePropertyAllStates(IPropertyHolder instance, String source) throws ModelEditException {
    	String encoded = source;
    	if (useEscaping(encoded)) {
    		encoded = XMLUtils.urlEncodePath(encoded);
    	}        
    	instance.setPropertyInAllStates("source", encoded);
    }   
    
    /**
     * Get the main application file to use for a design view.
     * 
     * @param inModel the model.
     * 
     * @return the main application file to use
     */
    public static IFile getMainAppFile(IDesignModel inModel) {
        IProject eclipseProject = inModel.getContext().getProject();
        IFlexProject flexProject = FlexProjectManager.getFlexProject(eclipseProject);
        if (flexProject == null) {
        	return null;
        }
        
        // Needs the model to have both a context and a file. There is no null check here.
        IPath editorPath = inModel.getTextProvider().getFile().getProjectRelativePath();

        // Check to see if the model is part of an optimized module create its file reference
        final Module moduleToUse = Module.getModuleForEditorPath(flexProject, editorPath);
        // An optimized module uses its optimization context file in place of the main application.
        if (moduleToUse != null && moduleToUse.isOptimizeEnabled()) {
            return flexProject.getProject().getFile(moduleToUse.getOptimizationContext());    
        }        

        // Only an existing MXML main application is used.
        IFile mainAppFile = flexProject.getMainApplication();
        
        if (mainAppFile!=null && mainAppFile.exists()) {
        	String mainAppExtension = mainAppFile.getFileExtension();
        	// A main application that exists but is not MXML gives null.
        	if (!"mxml".equals(mainAppExtension)) {
        		return null;
        	}
        	return mainAppFile;
        }
        
        return null;
    }
    
    /**
     * Get the main MXML application for any design model.
     * 
     * @param inModel the design model whose main app to return
     * 
     * @return the main MXML application for the given input model, or null.
     */
    public static IMXMLModel getMainAppMXMLModel(IDesignModel inModel) {
        IFile mainAppFile = getMainAppFile(inModel);
        
        if (mainAppFile != null && mainAppFile.exists()) {
            IDesignModel designModel = DesignModelManager.getReadOnlyModel(mainAppFile);
            
            // A read-only model that is not an MXML model gives null.
            return (designModel instanceof IMXMLModel) ? (IMXMLModel)designModel : null; 
        }
        
        return null;
    }
    
    /**
     * Get the path to the content group for a component. The content group may NOT exist in the model.
     * 
     * The skin part naming convention is used to create the path.
     * 
     * @param inHostItem the host component.
     * @param inContentProperty the content property.
     * 
     * @return a String representing the path, or null if no content group applies.
     */
    public static String getTemplateContentGroup(IMXMLItem inHostItem, String inContentProperty) {
        // Host types are checked in order and the first match wins, so a subclass that matches an
        // earlier branch never reaches a later one. Results starting with "." are paths from the
        // host through nested skin parts, while the others name a skin part on the host directly.
        if (inHostItem.isInstanceOf("spark.components.FormItem")) { //$NON-NLS-1$
            if (inContentProperty.equals("helpContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return "helpContentGroup";
            }
            return null;
        } else if (inHostItem.isInstanceOf("spark.components.ActionBar")) { //$NON-NLS-1$
            if (inContentProperty.equals("navigationContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return "navigationGroup";
            } else if (inContentProperty.equals("titleContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return "titleGroup";
            } else if (inContentProperty.equals("actionContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return "actionGroup";
            }
            return null;
        } else if (inHostItem.isInstanceOf("spark.components.ViewNavigatorApplication") //$NON-NLS-1$
                || inHostItem.isInstanceOf("spark.components.View")) { //$NON-NLS-1$ 
            if (inContentProperty.equals("navigationContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".navigator.actionBar.navigationGroup";
            } else if (inContentProperty.equals("titleContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".navigator.actionBar.titleGroup";
            } else if (inContentProperty.equals("actionContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".navigator.actionBar.actionGroup";
            }
            return null;
        } else if (inHostItem.isInstanceOf("spark.components.TabbedViewNavigatorApplication")) { //$NON-NLS-1$
            if (inContentProperty.equals("navigationContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".navigationGroup";
            } else if (inContentProperty.equals("titleContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".titleGroup";
            } else if (inContentProperty.equals("actionContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".actionGroup";
            }
            return null;
        } else if (inHostItem.isInstanceOf("spark.components.ViewNavigator")) { //$NON-NLS-1$
            if (inContentProperty.equals("navigationContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".actionBar.navigationGroup";
            } else if (inContentProperty.equals("titleContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".actionBar.titleGroup";
            } else if (inContentProperty.equals("actionContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".actionBar.actionGroup";
            }
            return null;
        } else if (inHostItem.isInstanceOf("spark.components.TabbedViewNavigator")) { //$NON-NLS-1$
            if (inContentProperty.equals("navigationContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".navigationGroup";
            } else if (inContentProperty.equals("titleContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".titleGroup";
            } else if (inContentProperty.equals("actionContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return ".actionGroup";
            }
            return null;
        } else if (inHostItem.isInstanceOf("spark.components.Application") //$NON-NLS-1$
                || inHostItem.isInstanceOf("spark.components.Panel")) { //$NON-NLS-1$
            if (inContentProperty.equals("controlBarContent")) { // NOT LOCALIZABLE //$NON-NLS-1$
                return "controlBarGroup";
            }
            return null;
        }
        return null;
    }
    
    /**
     * Is the root a Group, Skin or ItemRenderer, whose x/y/width/height properties can be managed?
     * 
     * @param rootItem an IComponentInstance
     */
    public static boolean hasManagableBounds(IComponentInstance rootItem) {
    	// Compares the exact class name, so subclasses of these types do not count.
    	if (!rootItem.getAsClass().equals("spark.components.Group")
    			&& !rootItem.getAsClass().equals("spark.components.supportClasses.Skin")
    			&& !rootItem.getAsClass().equals("spark.components.supportClasses.ItemRenderer")) {
    		return false;
    	}  
    	return true;
    }        
    
    /**
     * Check if the model has an attribute "manageBounds" set to "false"
     * 
     * @param model an IMXMLModel
     * 
     * @return true, if the attribute does NOT equal false.
     */
    public static boolean hasManagedBounds(IMXMLModel model) {
       // The root must be a component instance, or the cast fails.
       return hasManagedBounds((IComponentInstance)model.getRoot());
    }

    /**
     * Check if the root component instance has an attribute "manageBounds" set to "false"
     * 
     * @param component an IComponentInstance
     * 
     * @return true, if the attribute does NOT equal false.
     */    
    public static boolean hasManagedBounds(IComponentInstance component) {
        String manageBoundsProperty = component.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "manageBounds"); //$NON-NLS-1$ //$NON-NLS-2$
        // Only the exact value FALSE turns management off. A missing value or any other value
        // leaves it on.
        if (manageBoundsProperty != null && manageBoundsProperty.equals(IMXMLConstants.FALSE)) {
        	return false;
        }
        
        return true;
    }    
    
    /**
     * Check the clipAndEnableScrolling value on the model's root tag.
     * 
     * @param model an IMXMLModel
     * 
     * @return true if clipAndEnableScrolling is set to false.
     */
    public static boolean hasClipEnabled(IMXMLModel model) {
    	 IComponentInstance root = (IComponentInstance)model.getRoot();
         
         String clipProperty = root.getPropertyStringValue("clipAndEnableScrolling"); //$NON-NLS-1$
         // Returns true only when clipAndEnableScrolling is set to FALSE, which is the opposite of
         // what the method name suggests.
         if (clipProperty != null && clipProperty.equals(IMXMLConstants.FALSE)) {
         	return true;
         }
         
         return false;
    }
    
    public static boolean isDesignDeclarationsItem(IMXMLItem inItem) {
    	 // the following items are placed in the design declarations
    	if (inItem.isInstanceOf("mx.effects.Effect")
                || inItem.isInstanceOf("mx.collections.ArrayCollection")
                || inItem.isInstanceOf("mx.collections.GroupingCollection")
                || inItem.isInstanceOf("mx.collections.GroupingCollection2") 
                || inItem.isInstanceOf("spark.utils.MultiDPIBitmapSource") 
                || ModelUtils.isComponentBlock(inItem)) { //$NON-NLS-1$
         	return true;
         }
    	
    	return false;
    }
}

package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;

/**
 * This class contains utilities methods for determining information about
 * CSS code given an ICSSData object.
 */
public class CSSUtils
{

    /**
     * Container class for the data in a class reference within CSS code.
     */
    public static class ClassReferenceData
    {
        /**
         * Absolute document offset where the last dotted segment of the class name begins, or
         * fOffset when the name has no dot.
         */
        public int fShortNameStart;
        
        public String fClassName;
        
        /**
         * Absolute document offset of the first character after the opening quote.
         */
        public int fOffset;
        
        public char fQuoteChar;
    }
    
    /**
     * Captures everything after the opening quote up to the next quote. Spaces or tabs may precede
     * the parenthesis, and a missing closing quote still matches, so partly typed references are
     * found.
     */
    private static Pattern fClassNamePatttern = Pattern.compile("[ \t]*\\([\"']([^\"']*)[\"']*");
    
    /**
     * Returns the class name specified in a string that contains a class reference.
     * @param classRefString The string (from CSS code) that contains a class reference declaration.
     * @return A string containing the class name, or null if the class could not be determined.
     */
    public static String getClassNameInClassReference(String classRefString)
    {
        if (classRefString.startsWith("ClassReference"))
        {
            char quoteChar = '"';
            // Single quotes are used only when the string has no double quote at all; a string
            // holding both is read with double quotes.
            if (classRefString.indexOf('"') == -1 && classRefString.indexOf('\'') != -1)
            {
                quoteChar = '\'';
            }
            int start = classRefString.indexOf(quoteChar) + 1;
            int end = classRefString.lastIndexOf(quoteChar);
            // Zero or more characters between two quotes. When only one quote is present, start is
            // past it and end is before it, so the difference goes negative.
            if ((end - start) >= 0)
            {
                return classRefString.substring(start, end);
            }
            else
            {
                // With a single opening quote (an unfinished reference), everything after it is
                // returned. With no quote at all start is 0, and null is returned.
                if (start > 0)
                    return classRefString.substring(start);
            }
        }
        return null;
    }
    
    /**
     * Gets the class reference data for the class reference at a specific offset into a CSS data structure.
     * @param cssData The CSSData to parse and get the class reference data from.
     * @param offset The offset into cssData at which to find the definition.
     * @return The ClassReferenceData object that contains the class reference data, or null if none could
     * be found.
     */
    public static ClassReferenceData getClassReferenceData(CSSData cssData, int offset)
    {
        CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset, cssData);
        ICSSDeclarationData declaration = offsetInfo.getDeclaration();
        if (declaration != null)
        {
            return getClassReferenceData(declaration);
        }
        return null;
    }
    
    /**
     * Gets the class reference data from a CSS declaration.
     * @param declaration The CSS declaration in which to find a class reference.
     * @param offset The offset at which to target the class reference, or -1 if
     * the class name should be returned in its entirety.
     * @see ICSSDeclarationData
     * @return A ClassReferenceData object that represents the class reference, or null
     * if there is no class reference in declaration.
     */
    public static ClassReferenceData getClassReferenceData(ICSSDeclarationData declaration, int offset)
    {
        ClassReferenceData data = getClassReferenceData(declaration);
        if (data != null)
        {
            if (offset != -1)
            {
                // some code to get the class name and short name offsets for
                // the reference based on the offset into the reference.
                int length = Math.max(0, offset - data.fOffset);
                // Cuts the name at the caret. For example, with fOffset 20 and offset 25,
                // "mx.controls.Button" becomes "mx.co". An offset before fOffset gives an empty
                // name.
                if (length < data.fClassName.length())
                {
                    data.fClassName = data.fClassName.substring(0, length);
                }
                // The short-name start is recomputed from the cut name, so it points at the last
                // dot typed before the caret.
                setShortNameStart(data.fClassName, data);
            }
            return data;
        }
        return null;
    }
    
    /**
     * Gets the class reference data from a CSS declaration.
     * @param declaration The CSS declaration in which to find a class reference.
     * @see ICSSDeclarationData
     * @return A ClassReferenceData object that represents the class reference, or null
     * if there is no class reference in declaration.
     */
    public static ClassReferenceData getClassReferenceData(ICSSDeclarationData declaration)
    {
        ICSSToken firstValueToken = declaration.getFirstValueToken();
        if (firstValueToken == null)
            return null;
        String text = firstValueToken.getText();
        if (text.startsWith("ClassReference"))
        {
            // Only the text after the keyword is matched, so the pattern sees the parenthesis
            // first.
            String classString = text.substring(text.indexOf("ClassReference") + "ClassReference".length());
            Matcher matcher = fClassNamePatttern.matcher(classString);
            if (!matcher.find())
                return null;
            
            ClassReferenceData data = new ClassReferenceData();
            data.fQuoteChar = '"';
            // A reference that mixes both quote kinds is rejected rather than guessed at.
            if (text.indexOf('"') != -1 && text.indexOf('\'') != -1)
            {
                return null;
            }
            
            if (text.indexOf('"') == -1 && text.indexOf('\'') != -1)
            {
                data.fQuoteChar = '\'';
            }
            
            int classNameStart = text.indexOf(data.fQuoteChar);
            // Plus one skips the opening quote. For example, with the token starting at 100 and
            // the quote at index 15, fOffset is 116.
            data.fOffset = firstValueToken.getStart() + classNameStart + 1;
            // Uses the whole token text, not the captured name, so a dot anywhere in the token
            // counts.
            setShortNameStart(text, data);
            data.fClassName = matcher.group(1);
            return data;
            
        }
        return null;
    }
    
    /**
     * Both text and data.fQuoteChar must be set, and data.fOffset must already hold the offset
     * after the quote. For example, with text "('a.b.C')", quote index 1, last dot index 5 and
     * fOffset 116, the result is 116 + 4 = 120. Because fOffset points one past the quote, that
     * lands on the dot itself, not on 'C'.
     */
    public static void setShortNameStart(String text, ClassReferenceData data)
    {
        int classNameIndex = text.lastIndexOf('.');
        
        if (classNameIndex != -1)
        {
            data.fShortNameStart = data.fOffset + (classNameIndex - text.indexOf(data.fQuoteChar));
        }
        else
            data.fShortNameStart = data.fOffset;
    }
    
    /**
     * Resolves a type selector such as "ns|Button" to its component class through the project's
     * tag index. A selector without a prefix resolves only when the stylesheet declares a default
     * namespace. Returns null when nothing resolves.
     */
    public static IClass getComponentType(ICSSData cssData, String selector, IProject project) {
        PrefixMap prefixMap = new PrefixMap();
        String defaultNameSpace = null;
        // Namespaces with an empty or null prefix set the default namespace. If there are several,
        // the last one wins.
        for (ICSSNamespaceData namespace : cssData.getNamespaces()) {
            String prefix = namespace.getPrefix();
            if(prefix != null && prefix.length() > 0) {
                prefixMap.add(prefix, namespace.getNamespace());
            } else {
                defaultNameSpace = namespace.getNamespace();
            }
        }
        
        String prefix = null;
        int barIndex = selector.indexOf('|');
        // A trailing bar with nothing after it is treated as having no prefix, so the whole
        // selector is then looked up in the default namespace.
        if(barIndex != -1 && (barIndex + 1) < selector.length()) {
            prefix = selector.substring(0, barIndex);
        }
        
        XMLName name = null;
        if(prefix != null) {
            name = new XMLName(prefixMap.getNamespaceForPrefix(prefix), selector.substring(barIndex + 1));
        } else if(defaultNameSpace != null) {
            name = new XMLName(defaultNameSpace, selector);
        }
        if(name != null) {
            // The provider answers prefix lookups from the stylesheet's own @namespace
            // declarations.
            DefaultMXMLProvider provider = new CSSNamespaceProvider(project.getSpecification().getMXMLVersion(), prefixMap);
            ITagInformationIndex index = (ITagInformationIndex) project.getIndex("tagInfo");
            ITagInformation information = index.getTagInformation(name, provider);
            if(information != null) {
                IClass type = information.getClassForTag();
                return type;
            }
        }
        return null;
    }
    
    public static String getComponentName(CSSData cssData, String selector, IProjectSpecification cmProject) {
        IProject project = CMFactoryInternal.getManager().getProjectFor(cmProject);
       
        IClass componentType = getComponentType(cssData, selector, project);
        if(componentType != null) {
            return componentType.getQualifiedName();
        }
        return null;
    }

    /**
     * Returns the first top-level definition of the file that contains the occurrence. Returns
     * null when the project or the file node cannot be found.
     */
    public static IDefinition getContainingDefintion(IOccurrence result, IProjectSpecification cmProject) {
        IFileNode node = null;
        IProject project = CMFactoryInternal.getManager().getProjectFor(cmProject);
        if(project == null) {
            return null;
        }
        node = project.findFileNodeInProject(new Path(result.getPath()));
        if(node != null) {
            return node.getAllTopLevelDefinitions(false, false)[0];
        }
        return null;
    }
 
    private final static class CSSNamespaceProvider extends DefaultMXMLProvider {
        private PrefixMap fMap;
        
        public CSSNamespaceProvider(MXMLVersion version, PrefixMap map) {
            super(version);
            fMap = map;
        }
        
        @Override
        public PrefixMap getPrefixToXmlNamespaceMap() {
            if (fMap != null) {
                return fMap;
            }

            return super.getPrefixToXmlNamespaceMap();
        }
    }
    
}

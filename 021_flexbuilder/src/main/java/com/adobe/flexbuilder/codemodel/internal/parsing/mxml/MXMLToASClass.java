package com.adobe.flexbuilder.codemodel.internal.parsing.mxml;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.common.ICodeModelConstants;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASTokenizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * Transforms MXML into ActionScript.
 */
public class MXMLToASClass extends BaseMXMLToASGenerator
{
    /**
     * A regex pattern matching &amp;.
     */
    private static final Pattern AMP = Pattern.compile("&amp;");
    
    /**
     * A regex pattern matching &lt;.
     */
    private static final Pattern LT = Pattern.compile("&lt;");
    
    /**
     * A regex pattern matching &gt;.
     */
    private static final Pattern GT = Pattern.compile("&gt;");
    
    /**
     * The std. ctor.
     */
    public MXMLToASClass()
    {
        // The constructor leaves the class name, base class, implements clause and class comment
        // null until their setters are called.
        fMetadata = new StringBuilder();
        fContents = new StringBuilder();
        fStates = new ArrayList<MXMLToken>(5);
        fEventCounter = 0;
        fFilePath = null;
        fImports = new HashSet<String>(5);
        fDefaultImports = new LinkedHashSet<String>(15);
    }
    
    /**
     * Sets the class name for the generated code.
     */
    public void setClassname(String name)
    {
        fClassName = name;
    }

    /**
     * Sets the baseClass for the generated code.
     */
    public void setBaseClass(String baseClass)
    {
        fBaseClass = baseClass;
        // Because the base class is also added as an import, an unqualified base name adds nothing
        // to the import list.
        addImport(baseClass);
    }
    
    /**
     * Sets the generated code's class comment.
     * 
     * @param classComment The comment for this tag.
     */
    public void setClassComment(MXMLToken classComment)
    {
        fClassComment = classComment;
    }
    
    /**
     * Sets the implements clause from the given token.
     * 
     * @param implementsTag The tag, if any.  May be null, in which case this method is a no-op.
     */
    public void addImplements(MXMLToken implementsTag)
    {
        if (implementsTag != null)
        {
            StringBuilder out = new StringBuilder();
            // The implements text is wrapped in offset markers tied to its source start, so that
            // positions in the generated code map back to the MXML attribute.
            appendStartOffsetTracking(out, implementsTag.getStart());
            out.append(implementsTag.getText());
            appendStopOffsetTracking(out);
            fImplements = out.toString();
        }
    }

    /**
     * Adds an import to the write set.
     * @param importTarget The import statement (preferably fully qualified package.class).
     *                     Nulls are ignored
     */
    protected void addImport(String importTarget)
    {
        if (importTarget != null)
        {
            // Only qualified or wildcard names are imported.
            if (importTarget.indexOf("*") != -1 || importTarget.indexOf(".") != -1)
            {
                fImports.add(importTarget);
            }
        }
    }
    
    /**
     * Add a set of default imports to the write set.
     * 
     * @param c The imports
     */
    protected void addDefaulImports(Collection<String> c)
    {
        fDefaultImports.addAll(c);
    }
    
    /**
     * Adds a single default import.
     * 
     * @param extraImport The extra import to add.
     */
    protected void addDefaultImport(String extraImport)
    {
        fDefaultImports.add(extraImport);
    }
    
    /**
     * Sets the file being processed.
     * 
     * @param p The file
     */
    public void setFilePath(IPath p)
    {
        fFilePath = p;
    }
    
    /**
     * Added script tag data.
     * 
     * @param text The text, never null but potentially empty.
     * @param startOffset The start offset of the caret, so code model operations can get fine-grained.
     */
    public void addScript(String text, int startOffset)
    {
        appendStartOffsetTracking(fContents, startOffset);
        // Entities are decoded before the text is appended, so the generated ActionScript sees <
        // and & instead of &lt; and &amp;.
        fContents.append(normalizeTextContent(text));
        appendStopOffsetTracking(fContents);
    }
    
    /**
     * Adds metadata.
     * 
     * @param text The text, never null but potentially empty.
     * @param startOffset The start offset of the caret, so code model operations can get fine-grained.
     */
    public void addMetadata(String text, int startOffset)
    {
        checkForExistingContent();
        appendStartOffsetTracking(fMetadata, startOffset);
        fMetadata.append(text);
        appendStopOffsetTracking(fMetadata);
    }
    
    private void checkForExistingContent()
    {
        // Metadata is written ahead of the class in the output, so metadata added after body or
        // implements content is out of source order. Setting the flag makes buildMetadata emit a
        // reset directive.
        if (fContents.length() > 0 || (fImplements != null && fImplements.length() > 0))
        {
            fNeedsReset = true;
        }
    }
    
    /**
     * Adds low fidelity metadata.  
     * This is for those situations in which you don't have syntax information for code fixing.
     * 
     * @param text The text, never null but potentially empty.
     */
    public void addMetadata(String text)
    {
        checkForExistingContent();
        fMetadata.append(text);
    }
    
    /**
     * Adds a script file.
     * 
     * @param filePath The filePath.
     */
    public void addExternalScript(String filePath)
    {
        // The file path is inserted between the quotes exactly as given, with no escaping.
        fContents.append(
            new StringBuilder("include \"").append(filePath).append("\";").append(fNewline).toString());
    }
    
    /**
     * Adds a stop directive for low-fidelity mode purposes.
     */
    public void addStopDirective()
    {
        appendStopDirective(fContents);
    }
    
    /**
     * Adds a stop directive in metadata for low-fidelity purposes.
     */
    public void addMetaDataStopDirective()
    {
        appendStopDirective(fMetadata);
    }
    
    public void addMember(MXMLToken name, String type, MXMLToken comment)
    {
        addMemberToClass(name, type, comment);
    }
    
    /**
     * Convert a member to a field.
     * 
     * @param name The field name.
     * @param type The type.
     * @param comment The comment.
     */
    protected void addMemberToClass(MXMLToken name, String type, MXMLToken comment)
    {
        MXMLMember member = new MXMLMember(name);        
        member.setComment(comment);
        member.setType(type);
        
        addMemberToClass(member);
    }
    
    /**
     * Adds a member declaration to the class.
     */
    protected void addMemberToClass(MXMLMember member)
    {
        fContents.append("\t");
        fContents.append(member.getDeclaration());
        fContents.append(";");
        fContents.append(fNewline);
        
        addImport(member.getTypeForImport());
    }
    
    /**
     * Add a component import statement.
     * 
     * @param packageName The imported package
     * @param startOffset The start offset of the package name in the source.
     */
    public void addNSImport(String packageName, int startOffset)
    {
        // The stop directives come before the component-import keyword, so that the keyword itself
        // is not tracked back to a source offset. Only the package name is tracked.
        appendStopDirective(fContents);
        appendStopDirective(fContents);
        fContents.append(ASTokenizer.___MXML_COMPONENT_IMPORT);
        fContents.append(" ");

        appendStartOffsetTracking(fContents, startOffset);
        fContents.append(packageName);
        appendStopOffsetTracking(fContents);
        
        appendStopDirective(fContents);
    }
    
    /**
     * Records a state name.
     */
    public void addState(MXMLToken stateName)
    {
        fStates.add(stateName);
    }

    /**
     * Adds an event handler for the tag/attributeCombination.  The generated function will be private,
     * with a single parameter of the given <code>event</code> type.
     * 
     * @param tagName The name of the tag being handled.
     * @param attributeName The name of the attribute on the tag being handled.
     * @param eventType The typeof the event.
     * @param code The event handling code.
     */
    public void addEvent(String tagName, String attributeName, String eventType, MXMLToken code)
    {
        String eventFunction = buildEventFunction(tagName, attributeName, eventType, code);
        fContents.append(
            new StringBuilder("\t").append(eventFunction).append(fNewline).toString());
    }
    
    /**
     * Builds the source of an event handler function.
     * 
     * @param tagName The name of the tag being handled.
     * @param attributeName The name of the attribute on the tag being handled.
     * @param eventType The type of the event; Object if empty.
     * @param code The event handling code, may be null.
     * @return The function source.
     */
    protected String buildEventFunction(String tagName, 
                                        String attributeName, 
                                        String eventType, 
                                        MXMLToken code)
    {
        StringBuilder eventFunctionString = new StringBuilder();
        
        eventFunctionString.append("private function __flexbuilder__");
        // The counter makes each handler name unique even when the same tag and attribute repeat.
        // For example, "mx:Button", counter 3 and "click" give __flexbuilder__mx_Button3_click.
        eventFunctionString.append(tagName.replace(':', '_')); // namespace
        eventFunctionString.append(fEventCounter++);
        eventFunctionString.append("_");
        eventFunctionString.append(attributeName);
        eventFunctionString.append("(event:");
        // An empty event type falls back to Object, so the parameter always has a type. A null
        // type would throw here.
        eventFunctionString.append(eventType.equals("") ? IASLanguageConstants.Object : eventType);
        eventFunctionString.append(") ");
        
        if (code != null)
        {
            // Tracking starts one character before the code so that the opening brace maps into
            // the attribute's source range.
            appendStartOffsetTracking(eventFunctionString, code.getStart() - 1);
        }
        
        eventFunctionString.append("{");
        
        if (code != null)
        {
            eventFunctionString.append(code.getText());
        }
        
        appendStopOffsetTracking(eventFunctionString);
        eventFunctionString.append("}");
        
        return eventFunctionString.toString();
    }

    /**
     * Adds a data binding expression as a braced block.
     * 
     * @param dataBinding The data binding token.
     */
    public void addDataBinding(MXMLToken dataBinding)
    {
        StringBuilder outputString = new StringBuilder();
        
        String dataBindingText = normalizeTextContent(dataBinding.getText());
        
        // The braces are added only where the text lacks them. Since the text up to the last '}'
        // is cut off before the test at the end, a closing brace is normally appended again.
        if (!dataBindingText.startsWith("{"))
        {
            outputString.append("{");
        }

        appendStartOffsetTracking(outputString, dataBinding.getStart());
        int brace = dataBindingText.lastIndexOf('}');
        if (brace != -1)
        {
            // Everything from the last '}' on is dropped, so "{a.b}" becomes "{a.b" before the
            // semicolon. Trailing text after the brace is discarded too.
            dataBindingText = dataBindingText.substring(0, brace);
        
            // terminate the expression with a semi-colon.
            outputString.append(dataBindingText);
            outputString.append(";");
            if (dataBindingText.indexOf('{') > 0)
            {
                outputString.append("}");
            }
            
        }
        else
        {
            outputString.append(dataBindingText);
            outputString.append(";");
        }
        appendStopOffsetTracking(outputString);
        
        if (!dataBindingText.endsWith("}"))
        {
            outputString.append("}");
        }
        fContents.append(
            new StringBuilder("\t").append(outputString.toString()).append(fNewline).toString());
    }

    /**
     * Adds a symbolic reference to the generated class.
     * 
     * @param symbolName The name to add.
     */
    public void addSymbolName(MXMLToken symbolName)
    {
        StringBuilder typeDecl = new StringBuilder();
        // Wrapping the symbol in a block makes it appear as an expression in the class body, with
        // its offset mapped back to the attribute value.
        typeDecl.append("{");
        appendStartOffsetTracking(typeDecl, symbolName.getStart());
        typeDecl.append(symbolName.getText());
        appendStopOffsetTracking(typeDecl); 
        typeDecl.append("}");
        fContents.append(
            new StringBuilder("\t").append(typeDecl.toString()).append(fNewline).toString());
    }

    /**
     * Opens an inline component and declares its outerDocument variable.
     */
    public void addComponentOpen()
    {
        addComponentOpen(fContents);
        
        // Often used by event handlers as the object that is the calling host component/document
        StringBuilder sb = new StringBuilder();
        // The outerDocument variable is typed as the enclosing generated class, so fClassName must
        // be set before an inline component opens.
        sb.append(IASKeywordConstants.VAR);
        sb.append(" ");
        sb.append("outerDocument");
        sb.append(":");
        sb.append(fClassName);
        sb.append(";");
        fContents.append(sb.toString());
    }

    /**
     * Closes an inline component.
     */
    public void addComponentClose()
    {
        addComponentClose(fContents);
    }

    /**
     * Creates the ActionScript3 source for this MXML.
     * 
     * @return String The AS output
     */
    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder();
        
        // terminate any loose offsets.
        appendStopOffsetTracking(out);
        
        // We use our own package placeholder here.
        String pkgPlaceholder = new StringBuilder()
            .append("package ")
            .append(ICodeModelConstants.COMPONENT_PACKAGE_PLACEHOLDER)
            .append(" {")
            .toString();
        
        out.append(pkgPlaceholder);
        out.append(fNewline);
        
        // Default imports are written first, in insertion order. Explicit imports come from a
        // HashSet, so their order is unspecified.
        buildImplicitImports(out);
        buildExplicitImports(out);
        
        out.append(fNewline);
        
        // Metadata must come before the class so that it annotates the class declaration.
        buildMetadata(out);
        buildClass(out);
        
        out.append("}");
        out.append(fNewline);   

        return out.toString();
    }

    /**
     * Build the class.
     * 
     * @param out The buffer to build.
     */
    protected void buildClass(StringBuilder out)
    {
        if (fClassComment != null)
        {
            appendStartOffsetTracking(out, fClassComment.getStart());
            out.append(fClassComment.getText());
            appendStopOffsetTracking(out);
        }
        
        out.append(
            new StringBuilder("public class ").append(fClassName).toString());
        
        if (fBaseClass != null)
        {
            out.append(
                new StringBuilder(" extends ").append(fBaseClass.toString()).toString());
        }
        
        if (fImplements != null)
        {
            // No space is inserted because the stored implements text is expected to carry its own
            // leading whitespace from the attribute.
            out.append(
                new StringBuilder(" implements").append(fImplements).toString());
        }
        
        out.append(" {");
        out.append(fNewline);
        out.append(fContents.toString());
        out.append("}");
        out.append(fNewline);
    }

    /**
     * Build the metadata section of the file.
     * 
     * @param out The buffer to build.
     */
    protected void buildMetadata(StringBuilder out)
    {
        // terminate any pending code directives...
        if (fMetadata.length() > 0)
        {
            // The stop and reset directives are appended to fMetadata itself. Calling toString
            // again therefore adds them once more.
            appendStopOffsetTracking(fMetadata);
            appendStopDirective(fMetadata);
            
            if (fNeedsReset)
            {
                appendResetDirective(fMetadata);
            }
            
            out.append(fMetadata);
        }
    }
    
    /**
     * Create a version of the text where special markup has been removed.
     * 
     * @param string The string to process.
     */
    protected String normalizeTextContent(String string)
    {
        String ret = string;
        // "&amp;" is decoded first, so "&amp;lt;" becomes "&lt;" and is then decoded again to "<".
        ret = AMP.matcher(ret).replaceAll("&");
        ret = LT.matcher(ret).replaceAll("<");
        ret = GT.matcher(ret).replaceAll(">");
        return ret;            
    }

    /**
     * Write all of the default imports.
     * 
     * @param out The buffer to write the default imports to.
     */
    protected void buildImplicitImports(StringBuilder out)
    {
        Iterator<String> itr = fDefaultImports.iterator();
        while (itr.hasNext())
        {
            out.append("import ");
            out.append(itr.next());
            out.append(";");
            out.append(fNewline);
        }
    }
    
    /**
     * Write all of the discovered explicit imports.
     * 
     * @param out The buffer to write the explicit imports to.
     */
    protected void buildExplicitImports(StringBuilder out)
    {
        Iterator<String> itr = fImports.iterator();
        while (itr.hasNext())
        {
            out.append("import ");
            out.append(itr.next());
            out.append(";");
            out.append(fNewline);
        }
    }
    
    /**
     * Whether metadata was added after other content, so a reset directive is needed.
     */
    private boolean fNeedsReset = false;
    
    /**
     * The <b>base</b> classname for this file.  i.e x.mxml 
     * would return x.
     */
    protected String fClassName;
    
    /**
     * The name of the component's baseClass.
     */
    protected String fBaseClass;
    
    /**
     * Any comment associated with the class.
     */
    protected MXMLToken fClassComment;
    
    /**
     * Any implements that may be present.
     */
    protected String fImplements;
    
    /**
     * The generated class body.
     */
    protected StringBuilder fContents;    
    
    /**
     * The generated metadata, if any.
     */
    protected StringBuilder fMetadata;
    
    /**
     * The class number used to generate unique event handler names.
     */
    protected int fEventCounter;
    
    /**
     * The explicit imports.
     */
    protected HashSet<String> fImports;
    
    /**
     * The file being processed.  May be null.
     */
    protected IPath fFilePath;
    
    /**
     * The set of implicit imports, kept in insertion order.
     */
    protected Set<String> fDefaultImports;
    
    /**
     * List of states.
     */
    private ArrayList<MXMLToken> fStates;
}

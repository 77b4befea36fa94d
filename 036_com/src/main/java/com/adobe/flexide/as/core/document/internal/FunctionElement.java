/*
 * Collects the parts of an ActionScript method through setters and turns them into source text for
 * insertion into a document. The parts are name, namespace, modifiers, arguments, return element,
 * metadata, ASDoc, comment and body. generate reads the indentation column and line delimiter at
 * the insertion offset and hands them to generateMethodStub. That method builds the signature,
 * calls getArgs for the parameter list, and asks the type name provider, when one is set, how to
 * spell each type at that offset. Fields are read only while generate runs, so later setter calls
 * don't change text already returned.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IReturnElement;
import com.adobe.flexide.as.core.document.ITypeNameProvider;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

public class FunctionElement extends AbstractElement implements IFunctionElement
{

    protected String fName;
    protected String fNamespace;
    /**
     * Kept in insertion order, which is the order getArgs writes them.
     */
    protected LinkedList<IArgumentElement> fArguments = new LinkedList<IArgumentElement>();
    protected IReturnElement fReturnElement;
    /**
     * Used for the return type and for argument types. It may be replaced with null, in which case
     * the raw user types are used.
     */
    protected ITypeNameProvider fTypeNameProvider = new UseQualifiedNameIfRequired();

    protected ArrayList<String> fModifiers = new ArrayList<String>();
    protected String fComment;
    protected String fBody;
    protected String fASDoc;
    /**
     * Stays null until addMetadata accepts a tag, so a non-null list always holds at least one
     * entry; generateMethodStub depends on that when it reads the last index.
     */
    protected List<String> metadataTags = null;
    protected boolean fIsGetter;
    protected boolean fIsSetter;
    protected boolean fIsOverride;

    /**
     * Generated ahead of the signature text, each followed by a newline, all at the same insertion
     * offset.
     */
    protected MetaTagElement[] metaTagElements;
    
    public FunctionElement()
    {
    }

    @Override
    public void addParameter(String name, String type)
    {
        // Parameters added this way have no type definition and no default, and are not rest
        // parameters.
        fArguments.add(new ArgumentElement(name, type, null));
    }

    @Override
    public void addMetadata(String metadata)
    {
        // Null or whitespace-only tags are dropped.
        if (metadata == null || metadata.trim().length() == 0)
            return;

        if (metadataTags == null)
        {
            metadataTags = new ArrayList<String>(2);
        }

        metadataTags.add(metadata);
    }

    @Override
    public void setName(String name)
    {
        this.fName = name;
    }

    @Override
    public void setReturnType(String returnType)
    {
        // Replaces any earlier return element, including one given through setReturnElement, and
        // leaves its type definition null.
        fReturnElement = new ReturnElement(returnType, null);
    }

    @Override
    public boolean isGetter()
    {
        return fIsGetter;
    }

    @Override
    public boolean isSetter()
    {
        return fIsSetter;
    }

    @Override
    public void addModifier(String modifier)
    {
        this.fModifiers.add(modifier);
    }

    @Override
    public void setNamespace(String namespace)
    {
        this.fNamespace = namespace;
    }

    @Override
    public void setBody(String body)
    {
        this.fBody = body;
    }

    @Override
    public void setIsGetter(boolean isGetter)
    {
        this.fIsGetter = isGetter;
    }

    @Override
    public void setIsSetter(boolean isSetter)
    {
        this.fIsSetter = isSetter;
    }

    public void setASDoc(String asdoc)
    {
        this.fASDoc = asdoc;
    }

    public void setComment(String comment)
    {
        this.fComment = comment;
    }

    @Override
    public String getBody()
    {
        return fBody;
    }

    @Override
    public String getComment()
    {
        return fComment;
    }

    @Override
    public String[] getModifiers()
    {
        // Returns a new array, so callers can't alter the modifier list through it.
        return fModifiers.toArray(new String[fModifiers.size()]);
    }

    @Override
    public String getName()
    {
        return fName;
    }

    @Override
    public String getNamespace()
    {
        return fNamespace;
    }

    @Override
    public String getReturnType()
    {
        // Requires a return element to have been set through setReturnType or setReturnElement.
        return fReturnElement.getUserType();
    }

    @Override
    public String generate(IFlexDocument document, InsertLocation location)
    {
        try
        {
            int insertionOffset = location.getOffset();
            // The column at the start of the insertion line becomes the base indentation of every
            // emitted line.
            int baseCol = document.getStartColumnForLineAtOffset(insertionOffset);
            // Uses the document's own line delimiter so the generated text matches the file.
            String newline = EditorUtility.getDelimiter(document, insertionOffset);
            return this.generateMethodStub(document, baseCol, newline, insertionOffset);
        }
        catch (BadLocationException ble)
        {
            // On a bad offset nothing is generated, and the caller gets an empty string.
            ble.printStackTrace();
            return ""; //$NON-NLS-1$
        }
    }

    protected String generateMethodStub(IFlexDocument document, int baseColumn, String newline, int insertionOffset)
    {
        StringBuilder sb = new StringBuilder();

        // Parameter list text, without the parentheses.
        StringBuilder args = getArgs(document, insertionOffset);

        StringBuilder methodSignature = new StringBuilder();

        // add the meta tag elements             
        if (metaTagElements != null && metaTagElements.length > 0)
        {
            InsertLocation location = new InsertLocation(insertionOffset);
            for (int i = 0; i < metaTagElements.length; i++)
            {
                methodSignature.append(metaTagElements[i].generate(document, location));
                methodSignature.append(newline);
            }
        }
       
        // The signature order is override, namespace, modifiers, then function. For example, with
        // no type name provider, namespace "public", modifier "static", name "foo", arguments
        // a:int and rest, and return type "void", the result is "public static function foo(a:int,
        // ...rest):void".
        if (fIsOverride)
            methodSignature.append(IASKeywordConstants.OVERRIDE + " "); //$NON-NLS-1$
        if ((fNamespace != null) && (fNamespace.length() > 0))
            methodSignature.append(fNamespace + " "); //$NON-NLS-1$
        if (fModifiers != null)
        {
            for (int i = 0; i < fModifiers.size(); i++)
            {
                methodSignature.append(fModifiers.get(i) + " "); //$NON-NLS-1$
            }
        }		        
        methodSignature.append("function "); //$NON-NLS-1$
        // If both flags are set, the getter form wins.
        methodSignature.append((this.isGetter() ? "get " : (this.isSetter() ? "set " : ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodSignature.append((fName != null) && (fName.length() > 0) ? fName : ""); //$NON-NLS-1$
        methodSignature.append("(" + args + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        
        String returnType = ""; //$NON-NLS-1$
        // With a provider, the return type is spelled by it; with none, the raw user type is used.
        if (fTypeNameProvider != null)
            returnType = fTypeNameProvider.getTypeName(document, insertionOffset, fReturnElement);
        else if (fReturnElement != null && fReturnElement.getUserType() != null)
            returnType = fReturnElement.getUserType();
        // An empty or null type leaves the signature without a colon.
        if (returnType != null && returnType.length() > 0)
        {
            returnType = ":" + returnType; //$NON-NLS-1$
        }
        methodSignature.append(returnType);

        // start writing out the method stub
        String indent0 = WhitespaceUtility.convertColumnToWhitespace(baseColumn);
        // One indentation level deeper than the signature, used for the comment, body and
        // placeholder lines.
        String indent1 = WhitespaceUtility.convertColumnPlusIndentsToWhitespace(baseColumn, 1);

        if (metadataTags != null)
        {
            // output the metadata tags
            StringBuilder metadatas = new StringBuilder();
            // Every tag but the last gets a trailing delimiter, and the last one's delimiter is
            // appended after the loop, so each tag sits on its own line at the base indent.
            for (int i = 0; i < metadataTags.size() - 1; i++)
            {
                metadatas.append(indent0 + metadataTags.get(i) + newline);
            }
            metadatas.append(indent0 + metadataTags.get(metadataTags.size() - 1));
            sb.append(metadatas);
            sb.append(newline);
        }

        // Output additional ASDoc comments
        if ((fASDoc != null) && (fASDoc.length() > 0))
        {
            // No delimiter is added after the ASDoc, so its text must end with a line break for
            // the signature to start on its own line.
            String asdoc = WhitespaceUtility.precedeEachLineWith(fASDoc, indent0);
            sb.append(asdoc);
        }

        // output the function definition
        sb.append(indent0);
        sb.append(methodSignature);
        sb.append(newline);
        sb.append(indent0);
        sb.append("{");
        sb.append(newline);

        // Now put the comment in (if we have one)
        boolean bCommentOutput = false;
        boolean bBodyOutput = false;
        // When both are present, the comment and body go on separate lines, with the comment
        // first.
        if ((fComment != null) && (fComment.length() > 0))
        {
            bCommentOutput = true;
            sb.append(indent1);
            sb.append(fComment);		
            sb.append(newline);
        }

        // Now put the body in (if we have one)
        if ((fBody != null) && (fBody.length() > 0))
        {
            bBodyOutput = true;
            sb.append(indent1);
            sb.append(fBody);
            sb.append(newline);
        }

        // If we have neither the body nor the comment, we need to
        // put some whitespace in so we have a nice empty function
        if (!bCommentOutput && !bBodyOutput)
        {
            // Neither a comment nor a body was written, so an indented blank line keeps the braces
            // apart.
            sb.append(indent1);
            sb.append(newline);
        }
        sb.append(indent0);
        sb.append("}");
        // The stub ends with a delimiter, so text after the insertion point starts on a new line.
        sb.append(newline);

        return sb.toString();
    }

    protected StringBuilder getArgs(IFlexDocument document, int insertionOffset)
    {
        StringBuilder args = new StringBuilder();
        if (fArguments.size() > 0)
        {
            for (Iterator<IArgumentElement> itr = fArguments.iterator(); itr.hasNext();)
            {
                IArgumentElement arg = itr.next();
                String argName = arg.getName();
                String argType = arg.getUserType();
                // A rest parameter is written as "...name" and gets neither a type nor a default
                // value.
                if (arg.getIsRESTStyle())
                    args.append("..." + argName); //$NON-NLS-1$
                else
                    args.append(argName);
                
                if (!arg.getIsRESTStyle())
                {
                    if (fTypeNameProvider != null)
                        argType = fTypeNameProvider.getTypeName(document, insertionOffset, arg);
                    
                    // argType starts as the user type and is replaced by the provider's spelling
                    // when a provider is set; an empty result writes no colon.
                    if (argType.length() > 0)
                        args.append(":" + argType); //$NON-NLS-1$
    
                    // A non-null default is appended as "=value" after the type.
                    if (arg.getDefaultValue() != null)
                        args.append("=" + arg.getDefaultValue()); //$NON-NLS-1$
                }

                // The separator goes only between arguments, e.g. "a:int, b:String=null".
                if (itr.hasNext())
                    args.append(", "); //$NON-NLS-1$
            }
        }

        return args;
    }

    public boolean isOverride()
    {
        return fIsOverride;
    }

    public void setIsOverride(boolean override)
    {
        fIsOverride = override;
    }

    @Override
    public void addArgument(IArgumentElement argument)
    {
        fArguments.add(argument);
    }

    @Override
    public IArgumentElement[] getArguments()
    {
        return fArguments.toArray(new IArgumentElement[0]);
    }

    @Override
    public void setReturnElement(IReturnElement element)
    {
        fReturnElement = element;
    }

    public IReturnElement getReturnElement()
    {
        return fReturnElement;
    }

    @Override
    public ITypeNameProvider getTypeNameProvider()
    {
        return fTypeNameProvider;
    }

    @Override
    public void setTypeNameProvider(ITypeNameProvider provider)
    {
        fTypeNameProvider = provider;
    }

    @Override
    public MetaTagElement[] getMetaTagElements()
    {
        return metaTagElements;
    }
    
    @Override
    public void setMetaTagElements(MetaTagElement[] metaTagElements)
    {
        this.metaTagElements = metaTagElements;
    }

}

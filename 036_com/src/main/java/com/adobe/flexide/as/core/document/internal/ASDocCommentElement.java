/*
 * Builds the text of an empty ASDoc comment block to insert into a document, shaped by the node
 * set through setTargetElement. generate holds the code model lock while it picks a template.
 * Functions get @param lines and possibly @return. Classes and interfaces get an @author line.
 * Variables and everything else get a bare block. Each template indents to the start column of a
 * reference line and ends lines with the insertion line's delimiter. It adds one more delimiter
 * when the insertion line already holds text. Without a prior setTargetElement call, generate uses
 * the bare template.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IInterfaceNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IASDocCommentElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class ASDocCommentElement extends AbstractElement implements IASDocCommentElement
{
    /**
     * Node the comment is built for; while it is null, generate falls through to the bare
     * template.
     */
    private IASNode fTargetNode;
    
    @Override
    public void setTargetElement(IASNode target) {
        fTargetNode = target;
    }
 
    @Override
    public String generate(IFlexDocument document, InsertLocation location)
    {
        // The function template reads definitions and resolves types through the code model, so
        // the choice and the building both run under the shared code model lock.
        synchronized (CMFactory.getLockObject())
        {
            // The function case is tested first, so a node that would also match a later test
            // still gets the method template. Parameters and return type come from the definition,
            // while indentation comes from the node.
            if (fTargetNode != null && fTargetNode instanceof IFunctionNode) {
                return generateMethodComment(document, location.getOffset(), ((IFunctionNode) fTargetNode).getDefinition(), fTargetNode);
            }
            else if (fTargetNode != null && ( fTargetNode instanceof IClassNode || fTargetNode instanceof IInterfaceNode)) {
                return generateClassOrInterfaceComment(document, location.getOffset(), fTargetNode);
            }
            else if (fTargetNode != null && fTargetNode instanceof IVariableNode) {
                return generateVariableComment(document, location.getOffset(), fTargetNode);
            }  
            else {
                // Reached for a null target or any other node kind; this template has no node to
                // measure indentation from.
                return generateDummyComment(document, location.getOffset());
            }
        }
    }

    private String generateVariableComment(IFlexDocument document, int offset, IASNode node)
    {
        try
        {
            // Indentation follows the line where the node starts, while the delimiter follows the
            // insertion offset's line; these may be different lines.
            int lineCol = document.getStartColumnForLineAtOffset(node.getStart());
            String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
            String newline = getNewline(document, offset);
            
            StringBuilder retVal = new StringBuilder();
            retVal.append(lineWhitespace + "/**" + newline); //$NON-NLS-1$
            retVal.append(lineWhitespace + " * ");  //$NON-NLS-1$
            retVal.append(newline);
            retVal.append(lineWhitespace + " */"); //$NON-NLS-1$
            handleNewlineForEnd(document, offset, newline, retVal);
            
            return retVal.toString();
        }
        catch (BadLocationException e) {
            //We won't generate anything if we can't find it in the document
            return "";
        }        
    }
    
    private String generateClassOrInterfaceComment(IFlexDocument document, int offset, IASNode node)
    {
        try
        {
            int lineCol = document.getStartColumnForLineAtOffset(node.getStart());
            String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
            String newline = getNewline(document, offset);
            
            StringBuilder retVal = new StringBuilder();
            retVal.append(lineWhitespace + "/**" + newline); //$NON-NLS-1$
            retVal.append(lineWhitespace + " * ");  //$NON-NLS-1$
            retVal.append(newline);
            retVal.append(lineWhitespace + " * @author " + System.getProperty("user.name") + newline); //$NON-NLS-1$ //$NON-NLS-2$
            retVal.append(lineWhitespace + " * " + newline); //$NON-NLS-1$
            retVal.append(lineWhitespace + " */"); //$NON-NLS-1$
            handleNewlineForEnd(document, offset, newline, retVal);
            
            return retVal.toString();
        }
        catch (BadLocationException e) {
            //We won't generate anything if we can't find it in the document
            return null;
        }
    }

    private String generateMethodComment(IFlexDocument document, int offset, IFunctionDefinition function, IASNode functionNode)
    {
        IVariableDefinition[] arguments = function.getParameters();
        ITypeDefinition returnType = function.resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(function));
        String returnTypeString = null;
        
        // Constructors leave returnTypeString null, which suppresses @return. Otherwise the
        // resolved type's base name is used, with the declared display string as the fallback when
        // resolution yields null.
        if(!function.isConstructor()) {
            returnTypeString = (returnType != null) ? returnType.getBaseName() : function.getReturnTypeAsDisplayString();
        }

        try
        {
            int lineCol = document.getStartColumnForLineAtOffset(functionNode.getStart());
            String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
            String newline = getNewline(document, offset);

            StringBuilder retVal = new StringBuilder(lineWhitespace + "/**" + newline); //$NON-NLS-1$
            retVal.append(lineWhitespace + " * ");  //$NON-NLS-1$
            retVal.append(newline);
    
            for (int i = 0; i < arguments.length; i++) {
                retVal.append(lineWhitespace + " * @param " + arguments[i].getBaseName() + newline); //$NON-NLS-1$
            }
            
            // Only the exact text 'void' counts as no return value.
            if (returnTypeString != null && !returnTypeString.equals( "void" )) { //$NON-NLS-1$
                retVal.append(lineWhitespace + " * @return " + newline); //$NON-NLS-1$
            }
            retVal.append(lineWhitespace + " * " + newline); //$NON-NLS-1$
            retVal.append(lineWhitespace + " */"); //$NON-NLS-1$
            handleNewlineForEnd(document, offset, newline, retVal);
            return retVal.toString();
        }
        catch (BadLocationException e) {
            //We won't generate anything if we can't find it in the document
            return null;
        }
    }

    private String generateDummyComment(IFlexDocument document, int offset)
    {
        try
        {
            // Indentation is measured at the insertion offset itself, since there is no node.
            int lineCol = document.getStartColumnForLineAtOffset(offset);
            String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
            String newline = getNewline(document, offset);
            
            StringBuilder retVal = new StringBuilder();
            retVal.append(lineWhitespace + "/**" + newline); //$NON-NLS-1$
            retVal.append(lineWhitespace + " * ");  //$NON-NLS-1$
            retVal.append(newline);
            retVal.append(lineWhitespace + " */"); //$NON-NLS-1$
            handleNewlineForEnd(document, offset, newline, retVal);
            
            return retVal.toString();
        }
        catch (BadLocationException e) {
            //We won't generate anything if we can't find it in the document
            return null;
        }
    }
    
    private void handleNewlineForEnd(IDocument document, int offset, String delim, StringBuilder buffer) throws BadLocationException {
        IRegion region = document.getLineInformationOfOffset(offset);
        String lineText = document.get(region.getOffset(), region.getLength());
        if(lineText.trim().length() > 0) {
            buffer.append(delim);
        }
    }

    /**
     * When the document reports no delimiter for the line, as JFace does for a last line without
     * one, the JVM line.separator property is used, defaulting to "\n".
     */
    private String getNewline(IFlexDocument document, int offset) throws BadLocationException
    {
        String newline = document.getLineDelimiter(document.getLineOfOffset(offset));
        if (newline == null) {
            newline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return newline;
    }  
}

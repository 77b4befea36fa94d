/*
 * Provides content assist for ActionScript metadata tags such as [Event(name="x")] in an Eclipse
 * text editor: it proposes whole tags, attribute names and attribute values.
 * computeCompletionProposals is the entry point. It takes the code-model lock and calls
 * setViewerOffset, which stores the viewer, document and caret offset and loads the project's
 * metadata info. It then finds the node at the caret and, inside a known tag, lists values for the
 * attribute there; otherwise it hands the request to the superclass. computeProposals handles the
 * other cases, proposing attribute names inside a known tag or whole tags after a typed '['. Tag
 * proposals built here, when applied, insert their text and then enter linked mode, with one
 * editable position per attribute value.
 */
package com.adobe.flexide.as.core.contentassist.metadata;

import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import org.apache.flex.utils.NonLockingStringReader;
import org.apache.flex.compiler.parsing.IASTokenizer;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import org.apache.flex.compiler.definitions.metadata.IMetaTagAttribute;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.internal.tree.as.metadata.MetaTagNode;
import com.adobe.flexbuilder.codemodel.internal.parsing.GenericTokenStream;
import com.adobe.flexbuilder.codemodel.internal.parsing.MetadataSimpleParser;
import com.adobe.flexbuilder.codemodel.internal.parsing.MetadataSimpleTokenizer;
import org.apache.flex.compiler.internal.parsing.as.MetadataToken;
import org.apache.flex.compiler.internal.tree.as.metadata.MetaTagsNode;
import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexbuilder.codemodel.metadata.IAttributeInfo;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;
import com.adobe.flexbuilder.codemodel.metadata.IProjectMetaTags;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProposal;
import com.adobe.flexide.as.core.contentassist.CompoundDefinitionFilter;
import com.adobe.flexide.as.core.contentassist.IDefinitionFilter;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModelPresenter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.editorcore.contentassist.AbstractCachingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Keeps the last viewer, document, caret offset and project metadata info in fields, so
 * setViewerOffset must run before any proposal method. Calls from different threads share these
 * fields.
 */
@SuppressWarnings("restriction")
public class MetadataCompletionProcessor extends AbstractCachingCompletionProcessor
{
    private static final String ATTRIBUTE_SEPARATOR = ",";
    /**
     * Viewer whose document is read for the text before the caret and for tag text. It is set on
     * every setViewerOffset call with a non-null viewer, even when its document is not an
     * IFlexDocument.
     */
    private ITextViewer fViewer;
    /**
     * Caret offset of the current request. Several helpers read this field instead of their own
     * offset parameter, so it must match the request being served.
     */
    private int fOffset;
    /**
     * Document used for line arithmetic and project lookup. It is assigned by setViewerOffset only
     * when the viewer's document is an IFlexDocument, or directly by setDocument.
     */
    IFlexDocument fDocument;
    /**
     * Metadata tag descriptions for the active project, filled by initialize. If no project is
     * found it keeps its previous value, and it is null before the first successful load.
     */
    IProjectMetaTags metadataInfo;

    /**
     * Entry point for completions not answered by computeCompletionProposals. Inside a known tag
     * it returns attribute-name proposals. For an unknown tag it switches to the definition that
     * tag decorates. Outside function bodies, when the word before the caret starts with '[', it
     * returns whole-tag proposals. Every other case returns null.
     */
    public ICompletionProposal[] computeProposals(final FlexProposalState state, IASNode containingNode)
    {
        // An empty array, not null, tells the caller there is nothing to propose here.
        if (containingNode == null)
            return new ICompletionProposal[0];
        if (containingNode instanceof IMetaTagNode)
        {
            IMetaTagNode metaTag = (IMetaTagNode)containingNode;
            String tagName = metaTag.getTagName();
            // A non-null item means the tag name matches a tag the project knows, so the caret is
            // treated as being among that tag's attributes.
            IMetadataItem metadataItem = metadataInfo.getTagInfoByName(tagName);
            if (metadataItem != null)
            {
                // The word reaching back from the caret to the nearest whitespace or double quote,
                // for example "[Event(na".
                String myString = getStringBefore(fOffset);
                return createMetadataAttributeProposals(state, metaTag, fOffset, myString);
            }
            // An unrecognised tag may be half-typed, so the code continues with the definition it
            // decorates. A tag that decorates nothing ends completion with null.
            containingNode = getDecoratedDefinition((IMetaTagNode)containingNode);
            if (containingNode == null)
                return null;
        }
        // check for the declaration as new,var function case and avoid
        // metadata completion
        IASNode ancestorOfType = containingNode.getAncestorOfType(IFunctionNode.class);
        if (ancestorOfType != null)
            return null;
        String typedString = getStringBefore(fOffset);
        // Whole-tag completion only starts from a word beginning with '['. For "[Bin", the '[' is
        // later stripped and "Bin" becomes the filter prefix.
        if (typedString.length() > 0 && typedString.charAt(0) == '[')
        {
            // Code-model nodes are read under the shared CMFactory lock. The lock is a Java
            // monitor, so taking it again while already held on this thread does not block.
            synchronized (CMFactory.getLockObject())
            {
                if (!(fViewer.getDocument() instanceof IASDataProvider))
                {
                    return null;
                }

                if (!(containingNode instanceof IDefinitionNode))
                    return null;

                // This path fixes the context to CLASS whatever kind of definition node was found.
                // The public overload instead derives the context from the node.
                return createMetadataProposals(state,
                    ContextType.CLASS, (IDefinitionNode)containingNode, typedString);
            }
        }
        return null;
    }

    /**
     * Resolves the Flex or ActionScript project owning the document's file and loads its metadata
     * info. A missing document or project returns early and leaves metadataInfo as it was.
     */
    private void initialize()
    {
        if (fDocument == null)
            return;
        IActionScriptProject activeProject = FlexProjectManager.getActionScriptOrFlexProject(fDocument
            .getIFile());
        if (activeProject == null)
            return;
        metadataInfo = CMFactory.getMetadataManager().getMetadataInfo(activeProject);
    }

    /**
     * Walks backward from the character before offset, collecting characters until whitespace or a
     * double quote, then reverses them. For the text `name="cl` with the caret after "cl", it
     * returns "cl". If the walk runs past the document start, getChar throws and the catch path
     * returns an empty string.
     */
    protected String getStringBefore(int offset)
    {
        StringBuilder alreadyTyped = new StringBuilder();
        IDocument document = fViewer.getDocument();
        try
        {
            // The caret sits between characters, so the first character read is the one just left
            // of it.
            offset--;
            char ch = document.getChar(offset);
            while (!Character.isWhitespace(ch) && ch != '\"')
            {
                alreadyTyped.append(ch);
                offset--;
                ch = document.getChar(offset);
            }
            // Characters were appended in reverse order, so the buffer is reversed before
            // returning.
            return alreadyTyped.reverse().toString().trim();
        }
        catch (BadLocationException e)
        {
            GlobalLog.log(e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Derives the context type from the node and delegates to the private builder. A node whose
     * context is INVALID gets null.
     */
    public ICompletionProposal[] createMetadataProposals(final FlexProposalState state,
        IASNode definition, String typedString)
    {
        ContextType contextType = getContextType(definition);
        if (contextType != ContextType.INVALID)
            return createMetadataProposals(state, contextType, (IDefinitionNode)definition, typedString);
        return null;
    }

    /**
     * Maps a node to the metadata context it decorates. A class node gives APPLICATION when its
     * source file is one of the project's application files, otherwise CLASS. A node separated
     * from the caret by more than two blank lines gives UNKNOWN. Functions map to CONSTRUCTOR,
     * GETTER, SETTER or METHOD, variables map to VARIABLE, and anything else, including null, maps
     * to UNKNOWN.
     */
    private ContextType getContextType(IASNode node)
    {
        if (node instanceof IClassNode)
        {
            IFileNode fileNode = (IFileNode)node.getAncestorOfType(IFileNode.class);
            if (fileNode != null)
            {
                // The file node's source path is absolute. It is made relative to the project
                // location so that findMember can resolve it to a workspace resource for
                // comparison.
                String classFile = fileNode.getSourcePath();
                IActionScriptProject activeProject = FlexProjectManager.getActionScriptOrFlexProject(fDocument
                    .getIFile());
                IPath classPath = new Path(classFile);
                classPath = PathUtils.absoluteToRelative(classPath, activeProject.getProject()
                    .getLocation());
                IResource classResource = activeProject.getProject().findMember(classPath);
                // The class counts as an application only if its resource equals one of the
                // project's application files.
                for (IFile file : activeProject.getApplicationFiles())
                {
                    if (file.equals(classResource))
                        return ContextType.APPLICATION;
                }
            }
            return ContextType.CLASS;
        }
        // This runs before the function check, so a tag left far above a function, with blank
        // lines between, is not tied to that function and gets the generic context.
        if (node != null && isFollowedByBlankLines(fDocument, fOffset, node.getSpanningStart(), 2))
        {
            return ContextType.UNKNOWN;
        }
        if (node instanceof IFunctionNode)
        {
            IFunctionNode func = (IFunctionNode)node;
            // A node reporting both getter and setter falls through to the variable check. If it
            // is not also a variable node, it ends as UNKNOWN.
            if (func.isGetter() && func.isSetter())
            {
                // defer to variable
            }
            else if (func.isConstructor())
                return ContextType.CONSTRUCTOR;
            else if (func.isGetter())
                return ContextType.GETTER;
            else if (func.isSetter())
                return ContextType.SETTER;
            else
                return ContextType.METHOD;
        }
        if (node instanceof IVariableNode)
            return ContextType.VARIABLE;
        return ContextType.UNKNOWN;
    }

    private boolean isFollowedByBlankLines(IFlexDocument document, int offset, int endOffset,
        int count)
    {
        try
        {
            int startLine = document.getLineOfOffset(offset);
            int endLine = document.getLineOfOffset(endOffset);
            // Caret and node on the same line can never have blank lines between them.
            if (startLine == endLine)
                return false;
            // Fewer lines in the gap than count cannot hold enough blank lines, so the text scan
            // is skipped.
            if ((endLine - startLine) < count)
                return false;
            // The scan stops at the end of the line before the node, so the node's own line never
            // counts as blank.
            endLine = endLine - 1;
            IRegion lineInformation = document.getLineInformation(endLine);
            endOffset = lineInformation.getOffset() + lineInformation.getLength();
            String text = document.get(offset, endOffset - offset);
            // Multi-line comment spans are collected first, as document line pairs, so blank lines
            // inside a block comment can be excluded below.
            List<Pair<Integer, Integer>> commentLines = getCommentLineRegions(document, offset, text);
            BufferedReader reader = new BufferedReader(new StringReader(text));
            String line = null;
            int blankLine = 0;
            // The counter starts at the caret's document line, so each line of the extracted text
            // can be compared with the document line numbers in commentLines.
            int lineCount = startLine;
            while ((line = reader.readLine()) != null)
            {
                if (line.trim().length() == 0)
                {
                    // check that the blank line is not a part of
                    // multiline comment
                    boolean validBlankLine = true;
                    for (Pair<Integer, Integer> pair : commentLines)
                    {
                        // The comparison is strict, so blank lines strictly between a comment's
                        // first and last lines are excluded, while the first and last lines
                        // themselves are not affected.
                        if (lineCount > pair.getLeft() && lineCount < pair.getRight())
                        {
                            // its part of multiline comment
                            validBlankLine = false;
                            break;
                        }
                    }
                    if (validBlankLine)
                        blankLine++;
                }
                lineCount++;
            }

            // The count must be strictly greater than count. With count 2, exactly two blank lines
            // returns false.
            if (blankLine > count)
                return true;
            return false;
        }
        catch (Exception e)
        {
            GlobalLog.log(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * An empty array: no character typed in the editor triggers this processor automatically.
     */
    public char[] getDefaultAutoActivationChars()
    {
        return new char[0];
    }

    /**
     * Tokenizes text with comments kept and converts each comment token's start and end, which are
     * relative to text, into document lines by adding offset. Only comments spanning more than one
     * line are recorded, as (first line, last line) pairs. A position that cannot be mapped is
     * skipped silently.
     */
    private List<Pair<Integer, Integer>> getCommentLineRegions(IFlexDocument document, int offset,
        String text)
    {
        List<Pair<Integer, Integer>> commentLines = new LinkedList<Pair<Integer, Integer>>();
        IASTokenizer tokenizer = ScannerFactory.getScanner();
        tokenizer.setCollectComments(true);
        IASToken[] rawTokens = tokenizer.getTokens(new StringReader(text));
        for (IASToken token : rawTokens)
        {
            // comment token
            if (token.getTokenKind() == IASToken.ASTokenKind.COMMENT)
            {
                try
                {
                    int start = document.getLineOfOffset(offset + token.getStart());
                    int end = document.getLineOfOffset(offset + token.getEnd());
                    if (start != end)
                        commentLines.add(new Pair<Integer, Integer>(start, end));
                }
                catch (BadLocationException e)
                {
                }
            }
        }
        return commentLines;
    }

    /**
     * Handles a caret inside a known tag. The caret counts as being after a separator when the
     * nearest non-blank character before it is '(' or ','. When the token at the caret is not the
     * tag name, attribute-name proposals are returned, but only if something is typed or a
     * separator precedes the caret. When the caret is on the tag name with no separator before it,
     * whole-tag proposals replace the tag.
     */
    public ICompletionProposal[] createMetadataAttributeProposals(final FlexProposalState state,
        IMetaTagNode metaTag, int offset, String typedString)
    {
        String tagName = metaTag.getTagName();
        try
        {
            String completeTag = fViewer.getDocument().get(metaTag.getStart(),
                metaTag.getEnd() - metaTag.getStart());
            // search for comma , or '(' before this offset
            boolean precededByCommaOrParenthesis = isPrecededByCommaOrParenthesis(completeTag,
                offset - metaTag.getStart());
            // The tokenizer sees only the tag's own text, so the caret offset is made relative to
            // the tag start before searching.
            String tokenNearOffset = findTokenNearOffset(completeTag, fOffset - metaTag.getStart());
            String name = tokenNearOffset != null ? tokenNearOffset.trim() : null;
            if (name == null || !name.equals(tagName))
            {
                IMetadataItem metadataItem = metadataInfo.getTagInfoByName(tagName);
                if (metadataItem != null)
                {
                    // Example: the caret after `name="x" ` with nothing typed and no comma before
                    // it returns no proposals, since a new attribute needs a separator first.
                    if (typedString.trim().length() == 0 && !precededByCommaOrParenthesis)
                        return new ICompletionProposal[0];
                    if (state != null)
                    {
                        // Attribute-name completion has a single proposal list, so the state is
                        // told not to cycle through alternative lists.
                        state.disallowCycling();
                    }
                    return createMetadataAttributeProposals(metaTag, metadataItem, fOffset,
                        typedString);
                }
            }
            if (!precededByCommaOrParenthesis)
            {
                // Example: typing "Bind" on the tag name gives "[Bind", so the tag builder strips
                // the '[' and both paths use the same replacement-offset arithmetic.
                if (typedString.indexOf("[") == -1)
                    typedString = new StringBuilder("[").append(typedString).toString();
                // The context comes from the definition the tag decorates, through the public
                // overload, which may return null for an INVALID context.
                return createMetadataProposals(state, getDecoratedDefinition(metaTag), typedString);
            }

        }
        catch (BadLocationException e)
        {
            GlobalLog.log(e.getLocalizedMessage());
        }
        return new ICompletionProposal[0];
    }

    /**
     * Steps back from the character before offset over whitespace and reports whether the first
     * other character is '(' or ','. Example: in `[Event(name="a", ` with the caret after the
     * space, the space is skipped and ',' is found, so the result is true.
     */
    private boolean isPrecededByCommaOrParenthesis(String completeTag, int offset)
    {
        offset--;
        // An offset outside the tag text, or only whitespace before the caret, means nothing
        // precedes the caret.
        if (offset < 0 || offset >= completeTag.length())
            return false;
        while (offset >= 0 && Character.isWhitespace(completeTag.charAt(offset)))
        {
            offset--;
        }
        if (offset < 0)
            return false;
        char charAt = completeTag.charAt(offset);
        if (charAt == '(' || charAt == ',')
            return true;
        return false;
    }

    /**
     * Builds one proposal for each attribute the tag allows in the decorated definition's context
     * that is not already written. The replacement is `name="default"`, or `name="name"` when
     * there is no default. An unnamed attribute becomes its default or `""`. A ')' is appended
     * when no ')' follows the replacement start in the tag text.
     */
    private ICompletionProposal[] createMetadataAttributeProposals(IMetaTagNode metaTag,
        IMetadataItem item, int offset, String typedString)
    {
        IAttributeInfo[] attributes = item.getAttributes(getContextType(getDecoratedDefinition(metaTag)));
        List<IAttributeInfo> unusedAttrs = new ArrayList<IAttributeInfo>(attributes.length);
        String metaText = null;
        try
        {
            metaText = fViewer.getDocument().get(metaTag.getStart(),
                metaTag.getEnd() - metaTag.getStart());
        }
        catch (BadLocationException e)
        {
            GlobalLog.log(e.getLocalizedMessage());
            return new ICompletionProposal[0];
        }
        // get the attributes already present
        String[] presentAttributes = getAttributeNames(metaText);
        List<String> currentAttributes = new ArrayList<String>(presentAttributes != null
            ? presentAttributes.length : 0);
        if (presentAttributes != null && presentAttributes.length > 0)
        {

            for (String string : presentAttributes)
            {
                currentAttributes.add(string);
            }
        }
        int unnamedAttributes = 0;
        int unnamedAttributesPresent = 0;
        for (IAttributeInfo info : attributes)
        {
            // An unnamed attribute is proposed only when the tag has no attributes written at all.
            // Any written attribute counts as filling the unnamed slot.
            if (info.getName() == null)
            {
                unnamedAttributes++;
                if (presentAttributes != null && presentAttributes.length != 0)
                    unnamedAttributesPresent++;
                else
                    unusedAttrs.add(info);
            }
            else
            {
                if (!currentAttributes.contains(info.getName()))
                    unusedAttrs.add(info);
            }
        }
        assert unnamedAttributes <= 1 : "This code doesn't support more than one unnamed attribute";
        // Nothing is missing and the unnamed slot is settled, so there is nothing to offer.
        if (unusedAttrs.size() == 0 && unnamedAttributes == unnamedAttributesPresent)
            return new ICompletionProposal[0];
        String attributeNameTyped = null;
        // The attribute prefix is the text after the last comma, or else after the first '('. For
        // "[Event(na" that is "na". For `type="x",na` it is also "na".
        int splitLocation = typedString.lastIndexOf(',');
        if (splitLocation == -1)
            splitLocation = typedString.indexOf('(');
        if (splitLocation != -1)
            attributeNameTyped = typedString.substring(splitLocation + 1);
        else
            attributeNameTyped = typedString;
        // The set is keyed on the attribute prefix and uses the comparator and name matcher shared
        // with ActionScriptCompletionProcessor.
        ProposalSet<IFlexCompletionProposal> map = new ProposalSet<IFlexCompletionProposal>(
            attributeNameTyped, ActionScriptCompletionProcessor.getStringBasedComparator(),
            ActionScriptCompletionProcessor.getNameMatcher());
        IDefinitionLink outerClassLink = null;
        synchronized (CMFactory.getLockObject())
        {
            // The enclosing class link is created under the code-model lock. Proposals later use
            // it to list property or event values.
            outerClassLink = getClassNodeLink(getDecoratedDefinition(metaTag));
        }
        for (IAttributeInfo info : unusedAttrs)
        {
            ProposedAttribute proposedAttribute = new ProposedAttribute(info);
            String name = info.getName();
            String defaultValue = info.getDefaultValue();
            StringBuilder replaceStringBuilder = new StringBuilder();
            // Example: name "type" with no default gives `type="type"`, so linked mode has a
            // placeholder value to select.
            if (name != null)
                replaceStringBuilder.append(new StringBuilder(name).append("=\"")
                    .append(defaultValue != null ? defaultValue : name).append("\"").toString());
            else if (defaultValue == null)
                replaceStringBuilder.append("\"\"");
            else
                replaceStringBuilder.append(defaultValue);
            // Replacement begins where the typed prefix begins. For offset 120 and prefix "na",
            // that is 118.
            int replacementOffset = offset - attributeNameTyped.length();
            // metaText starts at the tag start, so the search index is made relative to it. The
            // ')' is added only if the tag text has none from that point on.
            if (metaText.indexOf(')', replacementOffset - metaTag.getStart()) == -1)
                replaceStringBuilder.append(')');
            String replace = replaceStringBuilder.toString();
            String displayString = name != null ? name : "Attribute without a name";
            MetadataCompletionProposal pp = new MetadataCompletionProposal(displayString,
                replace,
                FlexImageDatabase.get("metadata"), ASType.OTHER, metaTag, proposedAttribute);
            pp.setAdditionalProposalInfo(info.getHelp());
            pp.setClassDefinition(outerClassLink);
            pp.setIntialOffset(replacementOffset);
            pp.setReplacementOffset(replacementOffset);
            // The cursor offset is the name length for a named attribute and 1 for an unnamed one.
            pp.setCursorOffset(name != null ? name.length() : 1);
            pp.setAddImport(false);
            map.add(pp);
        }
        return map.toArray();
    }

    /**
     * Reparses the tag text on its own with the simple metadata tokenizer and parser into a fresh
     * MetaTagsNode, then returns the keys of the first parsed tag's attributes. Any parse or cast
     * exception is logged and yields null, which callers treat as "no attributes known".
     */
    private String[] getAttributeNames(String completeTag)
    {
        NonLockingStringReader in = new NonLockingStringReader(completeTag);
        MetadataSimpleTokenizer tok = MetadataSimpleTokenizer.getTokenizer();
        List<MetadataToken> tokens = tok.parseTokens(in);
        GenericTokenStream tokStr = new GenericTokenStream(tokens);
        MetadataSimpleParser parser = new MetadataSimpleParser(tokStr);
        MetaTagsNode parent = new MetaTagsNode();
        try
        {
            parser.parseMeta(parent);
            IMetaTagNode tagNode = (IMetaTagNode)parent.getChild(0);
            IMetaTagAttribute[] attributes = tagNode.getAllAttributes();
            String[] names = new String[attributes.length];
            for (int i = 0; i < attributes.length; i++)
                names[i] = attributes[i].getKey();
            return names;

        }
        catch (Exception e)
        {
            GlobalLog.log(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Builds whole-tag proposals. When a proposal state exists and the context is known, it
     * installs a cycling iterator. The "context" cycle then shows only tags valid for this
     * context, and any other cycle shows the tags for the UNKNOWN context. Without state, or with
     * an UNKNOWN context, cycling is disabled and only the context's tags are listed.
     */
    private ICompletionProposal[] createMetadataProposals(final FlexProposalState state,
        ContextType type, IDefinitionNode metadataDefintion, String typedString)
    {
        // Everything up to and including '[' is dropped, so "[Bin" filters on "Bin".
        if (typedString.indexOf('[') != -1)
            typedString = typedString.substring(typedString.indexOf('[') + 1);
        ProposalSet<IFlexCompletionProposal> map = new ProposalSet<IFlexCompletionProposal>(
            typedString, ActionScriptCompletionProcessor.getStringBasedComparator(),
            ActionScriptCompletionProcessor.getNameMatcher());
        if (state != null && type != ContextType.UNKNOWN)
        {
            // The iterator is installed only when the state does not already hold one of this
            // kind. Repeated invocations therefore keep the current cycle position instead of
            // restarting.
            if (!(state.getCycleIterator() instanceof MetadataProposalCycleIterator))
            {
                MetadataProposalCycleIterator metadataIterator = new MetadataProposalCycleIterator(
                    new MetadataCycleProvider(type));
                state.setProposalIterator(metadataIterator);
            }
            ProposalCycle cycle = state.getCycle(null);
            if (cycle != null)
            {
                IMetadataItem[] list = null;
                map.setProposalFilter(cycle.getFilter());
                // The cycle's UID selects which tag list the current cycle shows.
                if (cycle.getUID().equals("context"))
                    list = metadataInfo.getTagInfoForContext(type, metadataDefintion);
                else
                    list = metadataInfo.getTagInfoForContext(ContextType.UNKNOWN, metadataDefintion);
                // A null tag list ends with the empty set. The non-cycling branch below passes its
                // list on without this check.
                if(list == null)
                    return map.toArray();
                prepareProposals(type, metadataDefintion, typedString, map, list);
            }
        }
        else
        {
            if (state != null)
                state.disallowCycling();
            IMetadataItem[] list = metadataInfo.getTagInfoForContext(type, metadataDefintion);
            prepareProposals(type, metadataDefintion, typedString, map, list);
        }
        return map.toArray();
    }

    /**
     * Creates one proposal per tag item. The replacement holds only the mandatory attributes,
     * filled with defaults or names, while the display string lists every named attribute.
     * Example: Event with mandatory "name" and no default, plus optional "type", gives the
     * replacement `[Event(name="name")]` and the display string `Event(name,type)`.
     */
    private void prepareProposals(ContextType type, IDefinitionNode metadataDefintion,
        String typedString, ProposalSet<IFlexCompletionProposal> map, IMetadataItem[] list)
    {
        IDefinitionLink outerClassLink = getClassNodeLink(metadataDefintion);
        for (IMetadataItem metaInfo : list)
        {
            String tagName = metaInfo.getName();
            StringBuilder replaceStringBuilder = new StringBuilder(
                new StringBuilder("[").append(tagName).toString());

            boolean mandatoryIntroduced = false;
            IAttributeInfo[] attributes = metaInfo.getAttributes(type);
            ArrayList<ProposedAttribute> includedInfo = new ArrayList<ProposedAttribute>(
                attributes.length);
            for (IAttributeInfo inf : attributes)
            {
                String name = inf.getName();
                if (inf.getMandatory())
                {
                    if (!mandatoryIntroduced)
                        replaceStringBuilder.append("(");
                    if (name != null)
                        replaceStringBuilder.append(new StringBuilder(name)
                            .append("=\"")
                            .append(
                                inf.getDefaultValue() != null ? inf.getDefaultValue()
                                    : name).append("\", ").toString());
                    else
                        replaceStringBuilder.append("\"\", ");
                    mandatoryIntroduced = true;
                    ProposedAttribute proposal = new ProposedAttribute(inf);
                    includedInfo.add(proposal);
                }
            }
            if (mandatoryIntroduced)
            {
                // Drops the trailing ", " left after the last mandatory attribute before closing
                // the parenthesis and bracket.
                replaceStringBuilder.replace(replaceStringBuilder.length() - 2,
                    replaceStringBuilder.length(), "");
                replaceStringBuilder.append(")]");
            }
            else
                replaceStringBuilder.append("]");
            // String.valueOf turns a null tag name into the text "null" instead of throwing.
            StringBuilder builder = new StringBuilder(new StringBuilder(String.valueOf(tagName)).append("(").toString());
            for (IAttributeInfo inf : attributes)
            {
                if (inf.getName() != null)
                    builder.append(new StringBuilder(inf.getName()).append(",").toString());
            }
            // Removes the last comma only. A tag with no named attributes displays as "Tag()".
            int commaIndex = builder.lastIndexOf(",");
            if (commaIndex != -1)
                builder.replace(commaIndex, commaIndex + 1, "");
            builder.append(")");
            String displayString = builder.toString();
            String replacement = replaceStringBuilder.toString();
            /* Build the proposal */
            MetadataCompletionProposal pp = new MetadataCompletionProposal(displayString, replacement,
                FlexImageDatabase.get("metadata"), ASType.OTHER, metadataDefintion, includedInfo,
                metaInfo, attributes);

            // The extra 1 accounts for the '[' stripped from typedString. Example: fOffset 50 and
            // "[Bin" give typed "Bin" and a replacement starting at 46, on the '['.
            int replacementOffset = fOffset - typedString.length() - 1;
            pp.setAdditionalProposalInfo(metaInfo.getHelp());
            pp.setClassDefinition(outerClassLink);
            pp.setIntialOffset(replacementOffset);
            pp.setReplacementOffset(replacementOffset);
            // The cursor goes after the whole inserted tag.
            pp.setCursorOffset(replacement.length());
            pp.setAddImport(false);
            map.add(pp);
        }
    }

    /**
     * Callback that receives each candidate attribute value with its image and kind.
     * computeAttributeValueProposals feeds it, whether it fills a ProposalSet or collects
     * linked-mode values.
     */
    private interface IProposalVisitor
    {
        void accept(String value, Image image, ASType type);
    }
    
    /**
     * Emits candidate values for one attribute. A fixed value list takes precedence. Otherwise the
     * hint kind decides: "boolean" gives true and false, "properties" gives the class's variables,
     * "events" gives the class's events sorted by name, and "classes" gives the types assignable
     * to the hint type, sorted by qualified name. A missing hint emits nothing.
     */
    private void computeAttributeValueProposals(IASNode metaTagOrDefinition, IAttributeInfo attr, IProposalVisitor info,
        IDefinitionLink classLink)
    {
        if (attr.getValues() != null)
        {
            for (String value : attr.getValues())
            {
                info.accept(value, null, ASType.OTHER);
            }
            return;
        }
        String hint = attr.getHintKind();
        if (hint == null)
            return;
        if (hint.equals("boolean"))
        {
            info.accept("true", null, ASType.OTHER);
            info.accept("false", null, ASType.OTHER);

        }
        else if (hint.equals("properties"))
        {
            // Property values need the enclosing class, so without a link nothing is offered.
            if (classLink == null)
                return;
            IClassDefinition outerClass;
            synchronized (CMFactory.getLockObject())
            {
                outerClass = (IClassDefinition)classLink.resolveLink();
            }
            getAllProperties(outerClass, info);
        }
        else if (hint.equals("events"))
        {
            if (classLink == null)
                return;
            IClassDefinition outerClass = null;
            synchronized (CMFactory.getLockObject())
            {
                outerClass = (IClassDefinition)classLink.resolveLink();
            }
            if (outerClass != null)
            {
                IEventDefinition[] metaTagsByName = null;
                synchronized (CMFactory.getLockObject())
                {
                    // Event definitions are looked up in the workspace of the compiler project
                    // that owns the class.
                    metaTagsByName = outerClass.getEventDefinitions(CodeModelSupport.findCompilerProjectForDefinition(outerClass).getWorkspace());
                }

                if (metaTagsByName != null)
                {
                    Arrays.sort(metaTagsByName, new Comparator<IEventDefinition>()
                    {
                        public int compare(IEventDefinition o1, IEventDefinition o2)
                        {
                            IEventDefinition eTag1 = o1;
                            IEventDefinition eTag2 = o2;
                            return eTag1.getBaseName().compareTo(eTag2.getBaseName());
                        }
                    });
                    for (IEventDefinition tag : metaTagsByName)
                    {
                        IEventDefinition eTag = tag;
                        info.accept(eTag.getBaseName(), null, ASType.EVENT);
                    }

                }

            }
        }
        else if (hint.equals("classes"))
        {
            // With no node available, the class behind the link supplies the node used to find the
            // project.
            if (metaTagOrDefinition == null)
            {
                synchronized (CMFactory.getLockObject())
                {
                    IClassDefinition outerClass = (IClassDefinition)classLink.resolveLink();
                    metaTagOrDefinition = outerClass.getNode();
                }
            }
            // The project comes from the node, or else from the document through the project
            // manager.
            IProject project = getProject(metaTagOrDefinition);
            synchronized (CMFactory.getLockObject())
            {
                ITypeDefinition[] allClassesOrInterfacesOfType = getAllClassesOrInterfacesOfType(project,
                    attr.getHintValueType());
                if (allClassesOrInterfacesOfType != null && allClassesOrInterfacesOfType.length > 0)
                {
                    Arrays.sort(allClassesOrInterfacesOfType, new Comparator<ITypeDefinition>()
                    {
                        public int compare(ITypeDefinition o1, ITypeDefinition o2)
                        {
                            return o1.getQualifiedName().compareTo(o2.getQualifiedName());
                        }
                    });

                    for (ITypeDefinition type : allClassesOrInterfacesOfType)
                    {
                        String replacementString = type.getQualifiedName();
                        ASType hType = ASDefinitionLabelProvider.getType(type);
                        // Internal types and types without a namespace are skipped, so only types
                        // usable by qualified name are offered.
                        if (!type.isInternal() && CodeModelSupport.getNamespace(type) != null)
                            info.accept(replacementString, ASDefinitionLabelProvider
                                .getImageForDefinition(type), hType);
                    }
                }

            }
        }
        else
        {
            assert false : "Unhandled hint type";
        }
    }

    /**
     * Drops constructors and implicit definitions from property lists.
     */
    private class ImplicitOrConstructorFilter implements IDefinitionFilter
    {
        public boolean accept(IDefinition definition)
        {
            if (definition instanceof IFunctionDefinition)
            {
                if (((IFunctionDefinition)definition).isConstructor())
                    return false;
            }
            if (definition.isImplicit())
                return false;
            return true;
        }
    }

    /**
     * Drops namespace definitions named after the four built-in access namespaces. Other
     * namespaces and other definition kinds pass.
     */
    private class NamespaceFilter implements IDefinitionFilter
    {
        public boolean accept(IDefinition definition)
        {
            if (definition instanceof INamespaceDefinition)
            {
                String ns = definition.getBaseName();
                // Don't show the built-in access namespaces
                if (ns.compareTo(INamespaceConstants.private_) == 0
                    || ns.compareTo(INamespaceConstants.public_) == 0
                    || ns.compareTo(INamespaceConstants.protected_) == 0
                    || ns.compareTo(INamespaceConstants.internal_) == 0)
                    return false;
            }
            return true;
        }
    }

    /**
     * Stateful filter that lets through only the first function with a given signature key. The
     * key is the namespace, the name, the return type for non-accessors, and the classification
     * for non-member functions, for example "public foo:String". A getter and setter with the same
     * namespace and name produce the same key, so only the first of the pair passes. A new
     * instance is created per getAllProperties call, so keys do not carry over between calls.
     */
    private class DuplicateFunctionFilter implements IDefinitionFilter
    {

        private Set<String> fMethods = new java.util.HashSet<String>();

        public boolean accept(IDefinition definition)
        {

            if (definition instanceof IFunctionDefinition)
            {
                IFunctionDefinition function = (IFunctionDefinition)definition;
                StringBuilder functionStringBuffer = new StringBuilder();
                functionStringBuffer
                    .append(new StringBuilder(String.valueOf(CodeModelSupport.getNamespace(definition))).append(" ")
                        .toString());
                functionStringBuffer.append(function.getBaseName());
                // Accessors leave out the return type, so a getter and setter pair share one key.
                if (definition instanceof IFunctionDefinition && !(((IFunctionDefinition)definition) instanceof IGetterDefinition)
                    && !(((IFunctionDefinition)definition) instanceof ISetterDefinition))
                {
                    functionStringBuffer.append(":");
                    functionStringBuffer.append(function.getReturnTypeAsDisplayString());
                }

                // The classification is appended only for functions that are neither class nor
                // interface members, which keeps them from colliding with member functions of the
                // same name.
                if (function.getFunctionClassification() != IFunctionDefinition.FunctionClassification.CLASS_MEMBER
                    && function.getFunctionClassification() != IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER)
                {
                    functionStringBuffer.append(function.getFunctionClassification());
                }

                String functionString = functionStringBuffer.toString();
                if (fMethods.contains(functionString))
                {
                    return false;
                }
                fMethods.add(functionString);
            }
            return true;
        }
    }

    /**
     * Collects the class's own and inherited variables, at every access level, with imports not
     * required and public project access. It passes them through the three filters, sorts them by
     * base name and feeds each non-implicit one to the visitor with its image and kind.
     */
    private void getAllProperties(IClassDefinition classNode, IProposalVisitor info)
    {
        assert classNode != null;

        ArrayList<IDefinition> memberList = new ArrayList<IDefinition>();
        synchronized (CMFactory.getLockObject())
        {

            ASDefinitionFilter filter = new ASDefinitionFilter(
                ASDefinitionFilter.ClassificationValue.VARIABLES,
                ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
                ASDefinitionFilter.AccessValue.ALL, classNode);
            filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
            filter.setProjectAccessRule(ASDefinitionFilter.AccessValue.PUBLIC);
            CodeModelSupport.findAllDefinitions(CodeModelSupport.findCompilerProjectForDefinition(classNode), classNode.getContainedScope(),
                filter, memberList);

            IDefinition[] members = memberList.toArray(new IDefinition[memberList.size()]);

            IDefinitionFilter[] filters = new IDefinitionFilter[] {
                new ImplicitOrConstructorFilter(), new DuplicateFunctionFilter(),
                new NamespaceFilter()};

            // The filter instances are listed in the order ImplicitOrConstructor,
            // DuplicateFunction, Namespace.
            CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(members, filters);
            members = visitor.filter();
            Arrays.sort(members, new Comparator<IDefinition>()
            {
                public int compare(IDefinition o1, IDefinition o2)
                {
                    return o1.getBaseName().compareTo(o2.getBaseName());
                }
            });
            for (IDefinition member : members)
            {
                if (!member.isImplicit())
                {
                    ASType hType = ASDefinitionLabelProvider.getType(member);
                    info.accept(member.getBaseName(), ASDefinitionLabelProvider
                        .getImageForDefinition(member), hType);
                }
            }
        }
    }

    /**
     * Must be called before proposals are computed, because the other methods read fViewer,
     * fOffset and fDocument. If the document is not an IFlexDocument, only the viewer changes, and
     * the offset and metadata info keep their previous values.
     */
    public void setViewerOffset(ITextViewer viewer, int offset)
    {
        if (viewer == null)
            return;
        fViewer = viewer;
        IDocument document = viewer.getDocument();
        if (!(document instanceof IFlexDocument))
            return;

        this.fDocument = (IFlexDocument)document;
        fOffset = offset;
        initialize();
    }

    /**
     * Only replaces the document. The metadata info is not reloaded until setViewerOffset runs
     * initialize.
     */
    public void setDocument(IFlexDocument document)
    {
        this.fDocument = document;
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
    {
        // No context information to show
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters()
    {
        // Don't autoactivate off anything
        return null;
    }

    public char[] getContextInformationAutoActivationCharacters()
    {
        // No autoactivation for context information
        return null;
    }

    public IContextInformationValidator getContextInformationValidator()
    {
        // No context information validator
        return null;
    }

    public String getErrorMessage()
    {
        // No error message
        return null;
    }

    public char[] getImplicitCompletionProposalRequeryChars()
    {
        // No implicit autoactivation
        return new char[0];
    }

    public FlexProposalState getProposalState()
    {
        return null;
    }

    public void setProposalState(FlexProposalState state)
    {
        // This implementation doesn't support multi-part completions
    }

    /**
     * Under the code-model lock, a caret inside a known tag gets attribute-value proposals. The
     * attribute is found from the token before the caret, or, failing that, is the first attribute
     * allowed in the decorated definition's context. All other positions go to the superclass.
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
    {
        synchronized (CMFactory.getLockObject())
        {
            if (viewer.getDocument() instanceof IASDataProvider)
            {
                setViewerOffset(viewer, offset);
                ASOffsetInformation offsetInfo = ((IASDataProvider)viewer.getDocument())
                    .getOffsetInformation(fOffset, fOffset);
                IASNode containingNode = offsetInfo.getContainingNode();
                if (containingNode instanceof IIdentifierNode)
                {
                    // A caret on an identifier, such as the tag name, is lifted to its enclosing
                    // tag, or to null when there is none.
                    containingNode = containingNode.getAncestorOfType(IMetaTagNode.class);
                }
                if (containingNode instanceof IMetaTagNode)
                {
                    IMetaTagNode metaTag = (IMetaTagNode)containingNode;
                    String tagName = metaTag.getTagName();
                    IMetadataItem metadataItem = metadataInfo.getTagInfoByName(tagName);
                    if (metadataItem != null)
                    {
                        // we are inside a meta tag - check if there are any attributes
                        IAttributeInfo info = getAttributeAtOffset(metaTag, fOffset);
                        if (info == null)
                        {
                            IAttributeInfo[] contextAttributes = metadataItem
                                .getAttributes(getContextType(getDecoratedDefinition(metaTag)));
                            // A tag whose context allows no attributes leaves info null, and
                            // getProposalsForAttribute then returns null.
                            if (contextAttributes.length > 0)
                                info = contextAttributes[0];
                        }
                        String typedString = getStringBefore(fOffset);
                        IASNode defintion = getDecoratedDefinition(metaTag);
                        IDefinitionLink link = getClassNodeLink(defintion);
                        return getProposalsForAttribute(metaTag, info, typedString, link);
                    }
                }
            }
        }

        // Positions outside a known tag, and documents without ActionScript data, use the
        // superclass's handling.
        return super.computeCompletionProposals(viewer, offset);
    }

    /**
     * Turns the values computed for an attribute into plain proposals in a set filtered by
     * typedString. Each value replaces the typed prefix. Example: typed "tr" at fOffset 80 gives
     * replacement offset 78, and "true" gets cursor offset 5, its length plus one. A null
     * attribute returns null.
     */
    private IFlexCompletionProposal[] getProposalsForAttribute(IASNode metaTag, final IAttributeInfo attribute,
        final String typedString, IDefinitionLink classLink)
    {
        if (attribute != null)
        {
            final ProposalSet<IFlexCompletionProposal> map = new ProposalSet<IFlexCompletionProposal>(
                typedString, ActionScriptCompletionProcessor.getStringBasedComparator(),
                ActionScriptCompletionProcessor.getNameMatcher());
            IProposalVisitor proposalVisitor = new IProposalVisitor()
            {
                public void accept(String value, Image image, ASType type)
                {
                    ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(
                        null, value, value, image, type);
                    int replacementOffset = fOffset - typedString.length();
                    proposal.setIntialOffset(replacementOffset);
                    proposal.setReplacementOffset(replacementOffset);
                    proposal.setCursorOffset(value.length() + 1);
                    proposal.setAddImport(false);
                    map.add(proposal);
                }
            };
            computeAttributeValueProposals(metaTag, attribute, proposalVisitor, classLink);
            return map.toArray();
        }
        return null;
    }

    /**
     * Takes the text of the token just before the one spanning the caret, trims it and looks it up
     * as an attribute name of the tag. The caret comes from fOffset, not the offset parameter. The
     * tag item is not null-checked, so callers must have confirmed the tag is known.
     */
    private IAttributeInfo getAttributeAtOffset(IMetaTagNode metaTag, int offset)
    {
        try
        {
            String completeTag = fDocument.get(metaTag.getStart(),
                metaTag.getEnd() - metaTag.getStart());
            String attrname = findAttributeNameNearOffset(completeTag, fOffset - metaTag.getStart());
            if (attrname == null)
                return null;
            attrname = attrname.trim();
            IMetadataItem metadataItem = metadataInfo.getTagInfoByName(metaTag.getTagName());
            return metadataItem.getAttributeInfo(attrname);
        }
        catch (BadLocationException e)
        {
            GlobalLog.log(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Wraps one attribute description for a tag proposal, exposing its name and default value. As
     * a visitor, it gathers candidate values as linked-mode entries in its own list.
     */
    private class ProposedAttribute implements IProposalVisitor
    {
        private IAttributeInfo fAttribute;
        private java.util.ArrayList<LinkedModeProposalPositionGroup.LinkedModeProposal> fProposals;

        public ProposedAttribute(IAttributeInfo attr)
        {
            fAttribute = attr;
            fProposals = new ArrayList<LinkedModeProposalPositionGroup.LinkedModeProposal>();
        }

        public String getName()
        {
            return fAttribute.getName();
        }

        public String getDefaultValue()
        {
            return fAttribute.getDefaultValue();
        }

        public void accept(String value, Image image, ASType type)
        {
            fProposals.add(new LinkedModeProposalPositionGroup.LinkedModeProposal(value, image));
        }
    }

    /**
     * Completion proposal for a whole tag or a single attribute. On apply, it inserts its text and
     * enters linked mode, with one position per added attribute value, so the user can tab through
     * them.
     */
    class MetadataCompletionProposal extends ActionScriptCompletionProposal
    {
        private final List<ProposedAttribute> fAddedAttributes;
        private boolean fInLinkedMode = false;
        private IASNode fNode;
        private IDefinitionLink fClassLink;
        private IMetadataItem fMetaInfo;
        private IAttributeInfo[] fAttributes;

        /**
         * Whole-tag form: addedAttributes are the mandatory attributes written into the
         * replacement, and attributes is the full list used for the styled display.
         */
        public MetadataCompletionProposal(String displayString, String replacementString,
            Image image, ASType type, IASNode node, List<ProposedAttribute> addedAttributes,
            IMetadataItem metaInfo, IAttributeInfo[] attributes)
        {
            super(null, displayString, replacementString, image, type);
            fAddedAttributes = addedAttributes;
            fNode = node;
            fMetaInfo = metaInfo;
            fAttributes = attributes;
        }

        /**
         * Single-attribute form. With no tag item, the styled display falls back to the plain
         * display string.
         */
        public MetadataCompletionProposal(String displayString, String replacementString,
            Image image, ASType type, IASNode node, ProposedAttribute includedInfo)
        {
            super(null, displayString, replacementString, image, type);
            fAddedAttributes = new ArrayList<ProposedAttribute>(1);
            fAddedAttributes.add(includedInfo);
            fNode = node;

        }

        /**
         * Help text is shown in a plain JFace DefaultInformationControl created without resizing.
         */
        @Override
        public IInformationControlCreator getInformationControlCreator()
        {
            return new IInformationControlCreator()
            {
                public IInformationControl createInformationControl(Shell parent)
                {
                    return new DefaultInformationControl(parent, false);
                }
            };
        }

        @Override
        public String getAdditionalProposalInfo()
        {
            return fAdditionalProposalInfo;
        }

        @Override
        public Object getAdditionalProposalInfo(IProgressMonitor monitor)
        {

            return fAdditionalProposalInfo;
        }

        public void setClassDefinition(IDefinitionLink outerClassLink)
        {
            fClassLink = outerClassLink;
        }

        /**
         * While linked mode is active, no selection is returned, so the linked-mode presenter
         * controls the caret.
         */
        @Override
        public Point getSelection(IDocument document)
        {
            if (fInLinkedMode)
                return null;
            return super.getSelection(document);
        }

        /**
         * Computes one linked position per added attribute from the replacement text's layout,
         * then applies the text and enters linked mode. Example: `[Event(name="name")]` at R: '('
         * is at 6, so the positions start at R+7. Adding the name length plus 2 gives R+13, just
         * after `name="`. The value covers 4 characters, then 3 more skip `", ` to the next
         * attribute's start. Text without added attributes, or a viewer without a widget, is
         * applied normally.
         */
        @Override
        public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
        {
            if (viewer.getTextWidget() == null || fAddedAttributes.size() == 0)
            {
                super.apply(viewer, trigger, stateMask, offset);
                return;
            }
            // find the offset of first parenthesis
            int indexOfParenthesis = fReplacementString.indexOf('(');
            int offsetAdjust = 1;
            boolean attributeProposal = false;
            // Without '(' this is an attribute proposal such as `type="type"`. Positions then
            // start at the replacement offset itself, and the name length plus 2 reaches the
            // value.
            if (indexOfParenthesis == -1)
            {
                // could be an attribute , find the offset for first '='
                indexOfParenthesis = fReplacementString.indexOf("=");
                if (indexOfParenthesis != -1)
                    offsetAdjust = 2;
                attributeProposal = true;
            }
            
            LinkedModeProposalModel linkModel = new LinkedModeProposalModel();
            int positionOffsets = fReplacementOffset
                + (attributeProposal ? 0 : indexOfParenthesis + offsetAdjust);
           
            for (ProposedAttribute attribute : fAddedAttributes)
            {
                String name = attribute.getName();
                LinkedModeProposalPositionGroup group = new LinkedModeProposalPositionGroup(
                    name);
                // An unnamed attribute skips just its opening quote. With no default, its value
                // length is 0.
                int nameLength = name != null ? name.length() : 0;
                positionOffsets += nameLength != 0 ? nameLength + 2 : 1;
                String defaultValue = attribute.getDefaultValue();
                int valueLength = defaultValue != null ? defaultValue.length() : nameLength;
                group.addPosition(new Position(positionOffsets,
                    valueLength));
                positionOffsets += valueLength + 3;
                linkModel.addPositionGroup(group);
                IFlexCompletionProposal[] proposals = getProposalsForAttribute(fNode,
                    attribute.fAttribute, "", fClassLink);
                // When exactly one value is computed, the default, or else the name, is added as
                // an extra choice ahead of it.
                if (proposals.length == 1)
                {
                    group.addProposal(new LinkedModeProposalPositionGroup.LinkedModeProposal(
                        defaultValue != null ? defaultValue : name, null));
                }
                for (IFlexCompletionProposal proposal : proposals)
                {
                    group.addProposal(new LinkedModeProposalPositionGroup.LinkedModeProposal(
                        proposal.getReplacementString(), proposal.getImage()));
                }
            }
            // The exit position is one character before the end of the replacement when it
            // contains ')'. For a tag proposal, that lands before the closing ']'.
            int endPosition = fReplacementOffset + fReplacementString.length();
            if (fReplacementString.indexOf(')') != -1)
                endPosition--;
            linkModel.setEndPosition(new Position(endPosition));
            LinkedModeProposalModelPresenter presenter = new LinkedModeProposalModelPresenter();
            try
            {
                // The text must be inserted first, because the linked positions refer to offsets
                // inside the inserted replacement.
                super.apply(viewer, trigger, stateMask, offset);
                presenter.enterLinkedMode(viewer, linkModel);
                fInLinkedMode = true;
            }
            catch (BadLocationException e)
            {
                GlobalLog.log(e.getLocalizedMessage());
            }
        }

        /**
         * Renders the tag as `Tag(m1,m2,[o1],[o2])`, with mandatory named attributes first and
         * optional ones bracketed in qualifier style. Unnamed attributes are not shown.
         */
        @Override
        public StyledString getStyledDisplayString()
        {
            StyledString string = new StyledString();
            if (fMetaInfo == null)
            {
                string.append(getDisplayString());
                return string;
            }
            string.append(new StringBuilder(String.valueOf(fMetaInfo.getName())).append("(").toString());
            boolean first = true;
            boolean hasOptionalAttributes = false;
            for (IAttributeInfo inf : fAttributes)
            {
                if (inf.getName() != null)
                {
                    if (inf.getMandatory())
                    {
                        if (!first)
                            string.append(",");
                        string.append(inf.getName());
                        first = false;
                    }
                    else
                    {
                        hasOptionalAttributes = true;
                    }
                }
            }
            if (hasOptionalAttributes)
            {
                for (IAttributeInfo inf : fAttributes)
                {
                    if (inf.getName() != null && !inf.getMandatory())
                    {
                        if (!first)
                            string.append(",");
                        string.append(
                            new StringBuilder("[").append(inf.getName()).append("]").toString(),
                            StyledString.QUALIFIER_STYLER);
                        first = false;
                    }
                }
            }
            string.append(")");
            return string;
        }

        /**
         * A leading '[' is removed before matching, so "[Bin" is checked against the tag name as
         * "Bin".
         */
        @Override
        protected boolean validate(String typed)
        {
            if (typed.length() > 0 && typed.charAt(0) == '[')
                return super.validate(typed.substring(1));
            return super.validate(typed);
        }
    }

    /**
     * With no type name, this returns every class in the class index. Otherwise the name is
     * resolved through the class index and then the interface index. The resolved type and every
     * class or interface that is an instance of it are gathered into a set. The set removes
     * duplicates, and its order is unspecified, so callers sort the result.
     */
    private ITypeDefinition[] getAllClassesOrInterfacesOfType(IProject project, String fullyQualifiedName)
    {
        IInterfaceNameIndex interfaceNameIndex = (IInterfaceNameIndex)project
            .getIndex("interface");
        IClassNameIndex classNameindex = (IClassNameIndex)project
            .getIndex("className");
        if (fullyQualifiedName == null)
        {
            return classNameindex.getAllClasses();
        }
        else
        {
            String rootQname = fullyQualifiedName;
            
            Set<ITypeDefinition> instanceOfTargetTypeSet = new HashSet<ITypeDefinition>();
            
            synchronized (CMFactory.getLockObject())
            {
                ITypeDefinition type = classNameindex.getByQualifiedName(fullyQualifiedName);
                if(type == null)
                    type = interfaceNameIndex.getByQualifiedName(fullyQualifiedName);
                if (type != null)
                {
                    instanceOfTargetTypeSet.add(type);
                    // The resolved qualified name replaces the given one for the instance-of
                    // checks.
                    rootQname = type.getQualifiedName();
                }

                // Walk all known classes and interfaces and collect those
                // that are instances of the target type
                IClassDefinition[] allClasses = classNameindex.getAllClasses();
                for (IClassDefinition cls : allClasses)
                {
                    if (cls.isInstanceOf(rootQname, CodeModelSupport.findCompilerProjectForDefinition(cls)))
                    {
                        instanceOfTargetTypeSet.add(cls);
                    }
                }
                IInterfaceDefinition[] allInterfaces = interfaceNameIndex.getAllInterfaces();
                for (IInterfaceDefinition iface : allInterfaces)
                {
                    if (iface.isInstanceOf(rootQname, CodeModelSupport.findCompilerProjectForDefinition(iface)))
                    {
                        instanceOfTargetTypeSet.add(iface);
                    }
                }
            }
            return instanceOfTargetTypeSet.toArray(new ITypeDefinition[0]);
        }
    }

    /**
     * Returns the text of the token before the first token whose span includes offset, treating
     * both ends as inclusive. If no token spans offset, it returns the last token. If the first
     * token spans it, or the tag has no tokens, it returns null.
     */
    private String findAttributeNameNearOffset(String completeTag, int offset)
    {
        NonLockingStringReader in = new NonLockingStringReader(completeTag);
        MetadataSimpleTokenizer tok = MetadataSimpleTokenizer.getTokenizer();
        List<MetadataToken> tokens = tok.parseTokens(in);
        MetadataToken previousToken = null;
        for (MetadataToken token : tokens)
        {
            if (token.getStart() <= offset && token.getEnd() >= offset)
                break;
            previousToken = token;
        }
        return previousToken != null ? previousToken.getText() : null;
    }

    /**
     * Returns the text of the first token whose start-to-end span, inclusive at both ends,
     * contains offset. A caret right after a token still matches that token.
     */
    private String findTokenNearOffset(String completeTag, int offset)
    {
        NonLockingStringReader in = new NonLockingStringReader(completeTag);
        MetadataSimpleTokenizer tok = MetadataSimpleTokenizer.getTokenizer();
        List<MetadataToken> tokens = tok.parseTokens(in);
        for (MetadataToken token : tokens)
        {
            if (token.getStart() <= offset && token.getEnd() >= offset)
                return token.getText();
        }
        return null;
    }

    @Override
    public boolean hasCompletionProposals(ITextViewer viewer, int offset)
    {
        return super.hasCompletionProposals(viewer, offset);
    }

    /**
     * The definition node a meta tag decorates, or null when the tag decorates nothing.
     */
    private static IDefinitionNode getDecoratedDefinition(IMetaTagNode metaTag)
    {
        return metaTag instanceof MetaTagNode ? ((MetaTagNode)metaTag).getDecoratedDefinitionNode() : null;
    }

    /**
     * Finds the class around a node and returns a link to it in the class's compiler project. A
     * null node is replaced by the node containing the caret. The class comes from the node itself
     * when it is a class node, otherwise from its enclosing class. For a meta tag with neither, it
     * comes from the tag's decorated definition. With no class found, the result is null.
     */
    private IDefinitionLink getClassNodeLink(IASNode someNodeInFile)
    {

        if (someNodeInFile == null)
        {
            ASOffsetInformation offsetInfo = ((IASDataProvider)fViewer.getDocument())
                .getOffsetInformation(fOffset);
            someNodeInFile = offsetInfo.getContainingNode();
        }
        IClassDefinition classNode = null;
        if (someNodeInFile instanceof IClassNode)
            classNode = ((IClassNode)someNodeInFile).getDefinition();

        if (classNode == null)
            classNode = (IClassDefinition)CodeModelSupport.getDefinition(someNodeInFile.getAncestorOfType(IClassNode.class));

        if (classNode == null && someNodeInFile instanceof IMetaTagNode)
        {
            IMetaTagNode metaTag = (IMetaTagNode)someNodeInFile;
            classNode = (IClassDefinition)CodeModelSupport.getDefinition(getDecoratedDefinition(metaTag));
        }

        if (classNode != null)
        {
            return DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(classNode), classNode);
        }
        return null;
    }
    
    /**
     * Prefers the project that owns the node. It falls back, under the code-model lock, to the
     * project the manager maps to the current document.
     */
    private IProject getProject(IASNode node)
    {
        IProject projectRoot = null;
        if (node != null)
            projectRoot = CodeModelSupport.findProjectForNode(node);
        if (projectRoot != null)
            return projectRoot;

        IProject projectForDocument = null;
        synchronized (CMFactory.getLockObject())
        {
            projectForDocument = CMFactory.getManager().getProjectForDocument(fDocument);
        }

        return projectForDocument;
    }

}

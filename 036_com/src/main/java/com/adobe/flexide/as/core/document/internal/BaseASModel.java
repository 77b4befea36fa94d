/*
 * Edits an ActionScript document's own text: it inserts imports, functions, function templates,
 * metadata tags and variables, and rewrites the block of import statements. Subclasses supply the
 * location processors that choose where text goes, and element objects generate the text itself.
 * Most edits run while holding the shared code-model lock from CMFactory.getLockObject(). Import
 * decisions use the project's name indices and the import nodes found by walking the syntax tree
 * around an offset. Organizing sorts those nodes with ImportSorter, which also records the span of
 * text they cover, optionally drops unused ones, and replaces that span with regrouped statements.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.common.IImportTarget;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IScopedDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition.VariableClassification;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.parsing.IASToken.ASTokenKind;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;

import org.apache.flex.compiler.definitions.IBindableVariableDefinition;
import org.apache.flex.compiler.tree.mxml.IMXMLClassDefinitionNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IImportNode.ImportKind;
import org.apache.flex.compiler.problems.ICompilerProblem;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.problems.SyntaxProblem;
import org.apache.flex.compiler.problems.UnexpectedTokenProblem;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IScopedDefinitionNode;

import org.apache.flex.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ActionScriptMessages;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.code.IIfElement;
import com.adobe.flexide.as.core.code.IMemberAssignmentElement;
import com.adobe.flexide.as.core.code.internal.BlockElement;
import com.adobe.flexide.as.core.code.internal.FunctionCallElement;
import com.adobe.flexide.as.core.code.internal.IfElement;
import com.adobe.flexide.as.core.code.internal.MemberAssignmentElement;
import com.adobe.flexide.as.core.codetemplates.CodeTemplatesUtility;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IASModelExtension;
import com.adobe.flexide.as.core.document.IASModelLifecyleListener;
import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.IImportElement;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.as.core.document.IMetaTagElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.MetaTagInsertPosition;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * The base implementation of <code>IASModel</code>.  This may be used as a
 * basis of an AS model implementation.
 *
 */
public abstract class BaseASModel extends BasicFlexDocument implements IASModel,
    IASDataProvider, IASModelExtension
{
    
    /**
     * Comparator with a side effect: while sorting, it records the smallest start offset and the
     * largest end offset among the scoped imports it compares, so getStart and getEnd bound the
     * import text to rewrite once the sort is done. The bounds accumulate across calls, so each
     * sort needs a fresh instance. A one-element list is never compared, which is why init exists
     * to seed the bounds directly.
     */
    public class ImportSorter implements Comparator<IImportNode>
    {
        /**
         * Returns a negative value, zero or a positive value like any Comparator, but only
         * comparisons where both sides are scoped imports reach the bounds and name ordering
         * below.
         */
        public int compare(IImportNode left, IImportNode right)
        {
            // Non-scoped imports sort before scoped ones without recording bounds, so only
            // scoped imports widen fStart and fEnd.
            if (left.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
            {
                // Two non-scoped imports compare equal, and a non-scoped import ranks before a
                // scoped one, so all non-scoped imports end up at the front of the sorted list.
                return (right.getImportKind() != ImportKind.AS_SCOPED_IMPORT) ? 0 : -1;
            }
            if (right.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
            {
                return 1;
            }
            
            // The first scoped comparison seeds fStart from the left node; the checks that follow
            // can only lower it, and a start of -1 is never taken as a lower bound.
            if (fStart == -1)
                fStart = left.getStart();
            
            if (left.getStart() != -1 && left.getStart() < fStart) 
                fStart = left.getStart();
            
            if (right.getStart() != -1 && right.getStart() < fStart) 
                fStart = right.getStart();
            
            // For a wildcard import the recorded end is pulled back by one character, so a
            // wildcard node ending at 40 counts as ending at 39; the forward scan in
            // createOrganizeImportsData then extends the range to the end of the statement on that
            // line.
            int end = left.getEnd();
            if (left.getImportTarget().isWildcard())
                --end;
            
            if (end != -1 && end > fEnd) 
                fEnd = end;
            
            end = right.getEnd();
            if (right.getImportTarget().isWildcard())
                --end;
            
            if (end != -1 && end > fEnd) 
                fEnd = end;
            
            // Scoped imports are ordered by plain string comparison of their full names, so
            // "flash.display.Sprite" sorts before "mx.core.UIComponent" and uppercase letters sort
            // before lowercase ones.
            return left.getImportName().compareTo(right.getImportName());
        }
        
        public int getStart() { return fStart; }
        public int getEnd() { return fEnd; }
          
        /**
         * Seeds both bounds from one node, for the single-import case where Collections.sort makes
         * no comparisons and the bounds would otherwise stay at -1.
         */
        public void init(IImportNode node)
        {
            fStart = node.getStart();
            fEnd = node.getEnd();
        }
        
        /**
         * -1 marks a bound that has not been recorded yet; createOrganizeImportsData reads these
         * fields directly to detect that nothing was recorded.
         */
        private int fStart = -1;
        private int fEnd = -1;
    }
    
    /**
     * Result of getImportStatus. When removal is requested, createOrganizeImportsData keeps USED
     * and STAR_IMPORT imports and drops REDUNDANT and UNUSED ones.
     */
    protected static enum ImportStatus {
        USED, UNUSED, REDUNDANT, STAR_IMPORT;
    }

    /**
     * Constructor
     */
    public BaseASModel()
    {
    }
    
    /**
     * Constructor
     * @param initialContent  Initial content
     */
    public BaseASModel(String initialContent)
    {
        super(initialContent);
    }

    /**
     * Listeners live in a HashSet, so registering the same listener twice keeps a single entry,
     * and close notifies it only once.
     */
    public void addLifecyleListener(IASModelLifecyleListener listener)
    {
        fLCListeners.add(listener);
    }

    /**
     * Only notifies each registered listener with this model; the listeners stay registered
     * afterwards and the order of notification is not defined because the set is a HashSet.
     */
    public void close()
    {
        Iterator<IASModelLifecyleListener> it = fLCListeners.iterator();
        while (it.hasNext())
        {
            IASModelLifecyleListener cur = it.next();
            cur.modelClosed(this);
        }
    }

    /**
     * Supplies the indenter that applyDefaultIndent uses to re-indent text inserted from a
     * function template.
     */
    public abstract BaseAutoIndent getAutoIndenter();
    
    public void removeLifecyleListener(IASModelLifecyleListener listener)
    {
        fLCListeners.remove(listener);
    }

    /**
     * Returns the location processor for processing imports in this file.
     * @return the location processor for processing imports in this file.
     */
    protected abstract ILocationProcessor getImportLocator();

    /**
     * Returns the location processor for inserting class members into the 
     * beginning of the table.
     * @param idef definition to find the location for
     * @return a <code>FunctionLocationProcessor</code>
     */
    public abstract FunctionLocationProcessor getFirstMemberLocator(IClassDefinition idef);
    
    /**
     * Returns the location processor for inserting class members into the end
     * of the table.
     * @param idef definition to find the location for
     * @return a <code>FunctionLocationProcessor</code>
     */
    public abstract FunctionLocationProcessor getLastMemberLocator(IClassDefinition idef);
    
    /**
     * {@inheritDoc}
     */
    public IRegion insertImport(IImportElement element, int startOffset)
    {
        // Uses a freshly built ImportLocationProcessor rather than the subclass's
        // getImportLocator, and inserts with a replace length of zero, so no existing text is
        // overwritten.
        ILocationProcessor proc = new ImportLocationProcessor();
        InsertLocation insertLocation = proc.getInsertLocation(this, startOffset);
        
        String generate = element.generate(this, insertLocation);
        try
        {
            replace(insertLocation.getOffset(), 0, generate);
        }
        catch (BadLocationException e)
        {
            return null;
        }
        // The returned region covers exactly the generated text; a BadLocationException yields
        // null instead of a region.
        return new Region(insertLocation.getOffset(), generate.length());
    }

     /**
     * {@inheritDoc}
     */
    public IRegion insertImport(String element, int startOffset)
    {
        // Passing true asks the resolver to skip names that already live in the current package,
        // so no import is added for them.
        AutoInsertData insertInfo = buildInsertImport(element, startOffset, true);
        if (insertInfo != null) {
            int insertOffset = insertInfo.getOffset();
            int replaceLength = insertInfo.getReplaceLength();
            String importString = insertInfo.getText();         
            try
            {
                replace(insertOffset, replaceLength, importString);
                // The region length is the net growth of the document, not the length of the
                // inserted text: writing 30 characters over 2 replaced characters gives a region
                // of length 28.
                return new Region(insertOffset, importString.length() - replaceLength);
            }
            catch (BadLocationException e)
            {
                return null;
            }        
        }
        // Null also covers the case where the name needs no import at all, not only failures.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public AutoInsertData buildInsertImport(String element, int startOffset, boolean checkIfInCurrentPackage) {
    	// Import resolution reads the shared code model and may open a selection dialog, and all
    	// of it runs while this lock is held.
    	synchronized (CMFactory.getLockObject())
    	{
	        String importName = null;
	
	        // Make sure we have an identifier.  If it's like a scoped identifier
	        // then we consider that an existing import, and don't do anything.
	        IExpressionNode[] names = ASOffsetInformation.getQualifiedNames(element, startOffset);
	        // The element must scan as exactly one identifier whose name equals the whole element;
	        // anything else, such as a member access or trailing text, is treated as needing no
	        // import and yields null.
	        if (names.length != 1)
	        {
	            return null;
	        }
	        else if (!(names[0] instanceof IIdentifierNode))
	        {
	            return null;
	        }
	        else if (((IIdentifierNode)names[0]).getName().compareTo(element) != 0)
	        {
	            return null;
	        }
	        else if (element.indexOf('.') != -1 && element.indexOf(".<") == -1)
	        {
	            // Turned out to be a fully-qualified name.
	            importName = determineImportForQualifiedName(element, startOffset, checkIfInCurrentPackage);
	        }
	        else
	        {
	            // A name with a dot that is not a type-parameter form such as "Vector.<int>" takes
	            // the qualified path; plain names and type-parameter forms are resolved by short
	            // name.
	            importName = determineImportForShortName(element, startOffset);
	        }
	        // A null or empty name means the type is already visible, is ambiguous and was
	        // cancelled, or was not found, so no insertion is built.
	        if (importName != null && importName.length() > 0)
	        {
	            // We found our import.  Ask the import locator to give us a place
	            // to insert.
	            ILocationProcessor proc = getImportLocator();
	            // The subclass's locator picks the spot and may ask for existing text to be
	            // replaced, which is why the replace length comes from the location rather than
	            // being zero.
	            InsertLocation insertLocation = proc.getInsertLocation(this, startOffset);
	            int insertionOffset = insertLocation.getOffset();
	            int replaceLength = insertLocation.getReplaceLength();
	            IImportElement importElement = createImportElement();
	            importElement.setImportName(importName);
	            String generate = importElement.generate(this, insertLocation);
	            // The text is returned as AutoInsertData instead of being applied, so the caller
	            // decides when to edit the document.
	            return new AutoInsertData(generate, -1, insertionOffset, replaceLength);
	        }
	        return null;
    	}
    }

    /**
     * Resolves each name the same way buildInsertImport does but without the single-identifier
     * check, and generates one block for all resolved names. Names that resolve to null or empty
     * are dropped, and even when none remain a location and generated text are still computed and
     * returned. Only the insertion offset is returned, not the location's replace length.
     */
    public Pair<Integer, String> buildInsertMultipleImports(String[] imports, int startOffset, boolean checkIfInCurrentPackage)
    {
    	synchronized (CMFactory.getLockObject())
    	{
	        // Collect all the import names first so that they are generated
	        // as a single insertion.
	        ArrayList<String> allElements = new ArrayList<String>();
	        for (int i = 0; i < imports.length; i++) {
	            String element = imports[i];
	            String importName = null;
		        // For example "flash.display.Sprite" is resolved as a qualified name, while
		        // "Sprite" and "Vector.<Sprite>" are resolved as short names.
		        if (element.indexOf('.') != -1 && element.indexOf(".<") == -1)
		        {
		            // Turned out to be a fully-qualified name.
		            importName = determineImportForQualifiedName(element, startOffset, checkIfInCurrentPackage);
		        }
		        else
		        {
		            importName = determineImportForShortName(element, startOffset);
		        }
		        if (importName != null && importName.length() > 0)
		        {
		        	allElements.add(importName);
		        }
	        }

	        // Ask the import locator to give us a place to insert.
	        ILocationProcessor proc = getImportLocator();
	        InsertLocation insertLocation = proc.getInsertLocation(this, startOffset);
	        int insertionOffset = insertLocation.getOffset();
	        IImportElement importElement = createImportElement();
	        // Setting every name on one element lets it generate all import statements together,
	        // giving a single insertion at one offset.
	        importElement.setImportNames(allElements.toArray(new String[0]));
	        String generate = importElement.generate(this, insertLocation);
            return new Pair<Integer, String>(insertionOffset, generate);        
    	}
    }

    /**
     * Inserts the given function element inside the function that references
     * the specified offset.
     * 
     * @param functionElement
     *            the function to insert
     * @param referenceOffset
     *            an offset into a function
     * @param fnLocProc
     *            the function location processor to use to find the function
     *            offset based on the reference offset
     */
    public ReplaceEdit insertSimpleFunction(IFunctionElement functionElement,
        int referenceOffset, FunctionLocationProcessor fnLocProc)
    {
        // Wraps the single element in a list so the multi-function path handles padding and
        // delimiters.
        List<IFunctionElement> fnList = new ArrayList<IFunctionElement>();
        fnList.add(functionElement);
        return insertSimpleFunctions(fnList, referenceOffset, fnLocProc);
    }
    
    /**
     * Inserts the given function element inside the function that references
     * the specified offset.
     * 
     * @param functions
     *          List of IFunctionElements to insert functions into.
     * @param referenceOffset
     *            an offset into a function
     * @param fnLocProc
     *            the function location processor to use to find the function
     *            offset based on the reference offset
     */
    public ReplaceEdit insertSimpleFunctions(List<IFunctionElement> functions, int referenceOffset,
        FunctionLocationProcessor fnLocProc)
    {
    	synchronized (CMFactory.getLockObject())
    	{
	        try
	        {
	            // The line delimiter is taken from the reference offset, so the inserted text
	            // matches the line endings already used there.
	            String newline = EditorUtility.getDelimiter(this, referenceOffset);
	            // Each function is generated against the reference offset, not the insertion
	            // offset that the location processor picks, so generation sees the context the
	            // caller pointed at.
	            InsertLocation referenceLocation = new InsertLocation(referenceOffset);
	            
	            InsertLocation insertLocation = fnLocProc.getInsertLocation(this, referenceOffset);
	            int insertionOffset = insertLocation.getOffset();
	    
	            StringBuilder functionBuf = new StringBuilder();
	            // Padding rules: a newline goes first unless the insertion point already follows a
	            // blank line, one newline separates consecutive functions, and a newline goes last
	            // unless a blank line follows. Two functions placed between non-blank lines give
	            // newline, f1, newline, f2, newline.
	            if (!isPrecededByBlankLine(insertionOffset))
	                functionBuf.append(newline);
	            
	            int count = 0;
	            Iterator<IFunctionElement> iterator = functions.iterator();
	            while(iterator.hasNext()){
	            	IFunctionElement functionElement = iterator.next();
		            if (count > 0)
		                functionBuf.append(newline);
		            String functionText = functionElement.generate(this, referenceLocation);
		            functionBuf.append(functionText);
		            count++;
	            }
	            if (!isFollowedByBlankLine(insertionOffset))
	                functionBuf.append(newline);        
	            // The text is returned as a zero-length ReplaceEdit rather than applied; on
	            // BadLocationException the error is logged and null is returned.
	            ReplaceEdit result =  new ReplaceEdit(insertionOffset, 0, functionBuf.toString());
	            return result;
	        }        
	        catch (BadLocationException e)
	        {
	            ASCorePlugin.log(e.getLocalizedMessage(), e);
	        }
	        return null;
    	}
    }
    
    /**
     * Like insertSimpleFunctions, except each template is followed by its own newline on top of
     * the separating newline. Two templates between non-blank lines give newline, t1, newline,
     * newline, t2, newline, newline. Exceptions are printed to standard error and null is
     * returned.
     */
    public ReplaceEdit insertFunctionTemplates(List<IFunctionTemplateElement> elements,
    		int referenceOffset, FunctionLocationProcessor locationProc)
    {
    	synchronized (CMFactory.getLockObject())
    	{
	        try
	        {
		        String newline = EditorUtility.getDelimiter(this, referenceOffset);
	            InsertLocation referenceLocation = new InsertLocation(referenceOffset);	            
	            InsertLocation insertLocation = locationProc.getInsertLocation(this, referenceOffset);
	            int insertionOffset = insertLocation.getOffset();
	
	            StringBuilder elementBuf = new StringBuilder();
	            if (!isPrecededByBlankLine(insertionOffset))
	            	elementBuf.append(newline);
	            
	            int count = 0;
	            Iterator<IFunctionTemplateElement> iterator = elements.iterator();
	            while (iterator.hasNext())
	            {
	            	IFunctionTemplateElement element = iterator.next();
	            	if (count > 0)
	            		elementBuf.append(newline);
	            	String elementText = element.generate(this, referenceLocation);
	            	elementBuf.append(elementText);
	            	elementBuf.append(newline);
	                count++;
	            }
	            if (!isFollowedByBlankLine(insertionOffset))
	            	elementBuf.append(newline);
	            ReplaceEdit result = new ReplaceEdit(insertionOffset, 0, elementBuf.toString());
	            return result;
	        }
	        catch (MalformedTreeException e)
	        {
	            e.printStackTrace();
	        }
	        catch (BadLocationException e)
	        {
	            e.printStackTrace();
	        }
	        return null;
    	}
    }
    
    /**
     * Inserts one generated function with any imports its types need, re-indents it, and unless
     * disabled starts linked editing over its template variables. Offsets that must survive later
     * edits are registered as document Positions, so the document moves them as text is inserted
     * before them. Returns the region of the inserted text, or null if an exception came before
     * that region was set.
     */
    public IRegion insertFunctionTemplate(IFunctionTemplateElement element,
    		int referenceOffset, FunctionLocationProcessor locationProc, ITextViewer viewer, boolean disableLinkMode, int exitCursorOffset)
    {
    	IRegion region = null;
        try
        {
            // Positions from the element's map are registered first so that import insertion,
            // organizing and the template text itself keep them shifted correctly; applyLinkMode
            // unregisters them again.
            Map<String, Position[]> positionMap = element.getPositionMap();
            if (positionMap != null)
            {
                Collection<Position[]> values = positionMap.values();
                for (Position[] positions : values)
                {
                    for (int i = 0; i < positions.length; i++)
                    {
                        addPosition(positions[i]);
                    }
                }
            }
            
	        String newline = EditorUtility.getDelimiter(this, referenceOffset);
            InsertLocation referenceLocation = new InsertLocation(referenceOffset);	            
            InsertLocation insertLocation = locationProc.getInsertLocation(this, referenceOffset);
            int insertionOffset = insertLocation.getOffset();
            // Length before any import is inserted, used below to measure how far import edits
            // pushed the insertion point.
            int documentLength = getLength();

            // The start and exit offsets are tracked as Positions. When the exit offset equals the
            // insertion offset, the same Position object serves both, which applyLinkMode relies
            // on to avoid removing it twice.
            Position startPosition = new Position(insertionOffset);
            addPosition(startPosition);            
            Position exitPosition = null;
            if (insertionOffset != exitCursorOffset)
            {
	            exitPosition = new Position(exitCursorOffset);
	            addPosition(exitPosition);
            }            
            else
            {
            	exitPosition = startPosition;
            }
            
            // Imports for the return and argument types go in before the method text, so the
            // insertion offset may need to move.
            IRegion importedRegion = insertImports(element, referenceOffset);
            int documentLengthAfterImport = getLength();
            
            if (importedRegion != null)
            {
            
            	// With the "keepImports" preference set, the whole import block is re-sorted
            	// without removing anything, which can also change the document length.
            	if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports"))
            	{
            		organizeImports(false);
            	}
            
	            // Only imports placed before the insertion point move it, and it moves by the
	            // total growth: if the length went from 1000 to 1046 through the import and the
	            // re-sort, the insertion offset grows by 46.
	            if (importedRegion.getOffset() < insertionOffset)
	            {            
	            	documentLengthAfterImport = getLength();
	            	insertionOffset += documentLengthAfterImport - documentLength;
	            }
            	
            }
            
            // adjust records the length of the leading newline so that template variable offsets,
            // which are relative to the element text, land inside the document; an insertion at
            // 500 with a one-character newline prefix puts the text start at 501.
            int adjust = 0;
            StringBuilder generatedMethod = new StringBuilder();
            if (!isPrecededByBlankLine(insertionOffset))
            {
            	generatedMethod.append(newline);
            	adjust += generatedMethod.length();
            }

            
            String elementText = element.generate(this, referenceLocation);
            generatedMethod.append(elementText);
            if (!isFollowedByBlankLine(insertionOffset))
            	generatedMethod.append(newline);
            
            String templateString = generatedMethod.toString();
            int start = insertionOffset + adjust; 
            // The region covers the whole inserted string, including the padding newlines, and
            // starts at the insertion offset rather than at the text start.
            region = new Region(insertionOffset, templateString.length());
            replace(insertionOffset, 0, templateString);
            
            TemplateBuffer buf = element.getTemplateBuffer();
            // Without a template buffer there are no variables to link, and this early return also
            // skips the re-indent and link mode below.
            if (buf == null)
            	return region;
            TemplateVariable[] variables = buf.getVariables();
           	// A LinkedHashMap keeps the variables in the buffer's order when they are handed to
           	// link mode.
           	Map<TemplateVariable, Position[]> variablePositionInfo = new LinkedHashMap<TemplateVariable, Position[]>();
        	for (int i = 0; i != variables.length; i++)
        	{
        		TemplateVariable variable = variables[i];
        		int[] offsets = variable.getOffsets();
        		int length = variable.getLength();
        		Position[] positions = new Position[offsets.length];
        		for (int j = 0; j < offsets.length; j++) {
        			// Each occurrence offset is shifted by the text start: a variable at offset 12
        			// with length 4 and a start of 501 becomes Position(513, 4), registered so
        			// re-indenting keeps it aligned.
        			positions[j] = new Position(offsets[j] + start, length);
        			addPosition(positions[j]);
        		}            
        		variablePositionInfo.put(variable, positions);
        	}            

            // Re-indenting runs after the variable positions are registered, so whitespace changes
            // shift them along with the text.
            applyDefaultIndent(this, insertionOffset, templateString.length());
            
            // applyLinkMode is also where all the Positions registered here get removed, so
            // skipping it leaves them registered.
            if (!disableLinkMode)
            	applyLinkMode(viewer, variablePositionInfo, element.getTemplateBuffer(), startPosition, positionMap, exitPosition);            
        }
        catch (MalformedTreeException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        return region;        
    }
    
    protected void applyLinkMode(ITextViewer viewer, Map<TemplateVariable, Position[]> variablePositionInfo, TemplateBuffer buf, Position startPosition, Map<String, Position[]> positionMap, Position exitCursorPosition) throws BadLocationException {
    	// Starts linked editing over the template variables, then unregisters every Position that
    	// insertFunctionTemplate added: variable positions, the start, the exit and the element's
    	// own map.
    	CodeTemplatesUtility.applyLinkedPositions(viewer, buf, variablePositionInfo, 
				startPosition.getOffset(), positionMap, exitCursorPosition.getOffset());
		for (Position[] positions : variablePositionInfo.values())
		{
			for (int i = 0; i < positions.length; i++)
				removePosition(positions[i]);
		}
		removePosition(startPosition);
		// The exit Position may be the very same object as the start, in which case it was already
		// removed just above.
		if (startPosition != exitCursorPosition)
			removePosition(exitCursorPosition);
		
		if (positionMap != null)
		{
			Collection<Position[]> values = positionMap.values();            
			for (Position[] positions : values)
			{
				for (Position position : positions)
				{
					removePosition(position);
				}
			}
		}    	
    }

    
    /**
     * Inserts imports for the function's return type, unless it is empty or void, and for each
     * argument's user type. Returns the region of the first insertion that succeeded, trying the
     * return type first, which insertFunctionTemplate compares with its insertion offset. Types
     * that need no import return null from insertImport and are passed over.
     */
    protected IRegion insertImports(IFunctionTemplateElement functionElement, int offset)
    {
    	String returnType = functionElement.getReturnType();
    	IRegion importedRegion = null;
    	if (returnType != null && returnType.length() > 0 && !returnType.equals(IASLanguageConstants.void_) )
        {
    		importedRegion = insertImport(returnType, offset);
        }
        
        IArgumentElement[] params = functionElement.getArguments();
        for (IArgumentElement arg : params)
        {
        	String argType = arg.getUserType();
  
        	IRegion region = insertImport(argType, offset);
        	if (region != null && importedRegion == null)
        	{
        		importedRegion = region;
        	}
        }
        return importedRegion;
    }

    /**
     * {@inheritDoc}
     */
    public IRegion insertMetaTag(IMetaTagElement element, IDefinition target, MetaTagInsertPosition position)
    {
        // Returns null when the subclass provides no processor or no element is given; generation
        // failures at a bad location are logged and also give null.
        IMetaTagInsertLocationProcessor processor = getMetaTagLocationProcessor();
        if (processor != null && element != null)
        {
            InsertLocation location = processor.getInsertLocation(this, target, position);
            try
            {
                String generate = element.generate(this, location);
                replace(location.getOffset(), 0, generate);
                return new Region(location.getOffset(), generate.length());
            }
            catch (BadLocationException e)
            {
                ASCorePlugin.log(e.getLocalizedMessage(), e);
            }
        }
        return null;
    }
    
    /**
     * Returns the location processor for inserting metadata tags into the document.
     * @return the <code>IMetaTagInsertLocationProcessor</code> for inserting metadata tags into the document
     */
    protected abstract IMetaTagInsertLocationProcessor getMetaTagLocationProcessor();

   
    /**
     * {@inheritDoc}
     */
    public boolean definitionExists(String definitionName, int offset)
    {
        // Looks for the name among the immediate members of the enclosing MXML class definition
        // or, failing that, of the enclosing class's scoped body, with an access filter set to
        // private. Returns false when the offset is in neither.
        ASOffsetInformation offsetInfo = new ASOffsetInformation(offset,
                getBaseFileNode());
        IASNode containingNode = offsetInfo.getContainingNode();
        IASNode package_ = containingNode.getAncestorOfType(IMXMLClassDefinitionNode.class);
        if (package_ == null)
        {
            package_ = containingNode.getAncestorOfType(IClassNode.class);
            if (package_ != null)
            {
                IClassNode container = (IClassNode)package_;
                package_ = container.getScopedNode();
            }
        }
        if (package_ instanceof IScopedNode)
        {
            IScopedNode container = (IScopedNode)package_;
            // The project for the lookup is taken from an ASDefinitionCache built on the container
            // node, not from this document.
            IDefinition definition = CodeModelSupport.findDefinitionByName(new ASDefinitionCache(container).getProject(), container.getScope(),
                    definitionName,
                    new ASDefinitionFilter(
                            ASDefinitionFilter.ClassificationValue.ALL,
                            ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                            ASDefinitionFilter.AccessValue.PRIVATE,
                            package_));
            if (definition != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the top-level model (like an AS3 File or a component).
     */
    public IASNode getBaseFileNode()
    {
        // Finds the project by document and falls back to looking it up by file location; returns
        // null when neither lookup finds a project.
        IProject project = CMFactory.getManager().getProjectForDocument(this);
        if (project == null)
        {
            project = CMFactory.getManager().getProjectForFile(getLocation());
        }
        if (project != null)
        {
            return project.findFileNodeInProject(getLocation());
        }
        return null;
    }



    /**
     * Returns the qualified name to import for a short type name, or null when the type is in the
     * current package, already imported, unknown, or the user cancelled the choice. It may open a
     * modal dialog while holding the code-model lock.
     */
    protected String determineImportForShortName(String shortName, int offset)
    {
        String resultImport = null;
        synchronized (CMFactory.getLockObject())
        {
	        ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
	        String currentPackageName = null;
	        IProject project = CMFactory.getManager().getProjectForDocument(this);            
	        if (project == null)
	            project = CMFactory.getManager().getProjectForFile(getLocation());
	        
	        // The package name comes from the node at the offset, while the imports come from the
	        // nearest enclosing scoped node, which collects every import visible from there.
	        ASOffsetInformation offsetInfo = new ASOffsetInformation(offset, offset, getBaseFileNode()); 
	        IASNode containingNode = offsetInfo.getContainingNode();
	        if (containingNode != null)
	        {
	            currentPackageName = containingNode.getPackageName();
	            if (!(containingNode instanceof IScopedNode))
	            {
	                containingNode = containingNode.getAncestorOfType(IScopedNode.class);
	            }
	            if (containingNode != null)
	                ((IScopedNode)containingNode).getAllImportNodes(imports);
	        }
	        
	        //
	        //	Now we have a list of import targets.
	        //
	        IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
	        // Candidates are the classes and then the interfaces with this short name,
	        // concatenated in that order.
	        IClassDefinition []retClasses = index.getByShortName(shortName);
	        IInterfaceNameIndex iIndex = (IInterfaceNameIndex)project.getIndex("interface");
	        IInterfaceDefinition[] retInter = iIndex.getByShortName(shortName);        
	        ArrayList<IDefinition> matchingTypesList = new ArrayList<IDefinition>();
	        matchingTypesList.addAll(Arrays.asList(retClasses));
	        matchingTypesList.addAll(Arrays.asList(retInter));        
	        IDefinition matchingTypes[] = matchingTypesList.toArray(new IDefinition[0]);
	        
	        String[] qualifiedNames = new String[matchingTypes.length];
	        for (int i = 0; i < matchingTypes.length; i++)
	        {
	            // qualifiedNames runs in parallel with matchingTypes; an implicit definition
	            // leaves a null entry at its index.
	            if (!matchingTypes[i].isImplicit())
	            {
	                qualifiedNames[i] = matchingTypes[i].getQualifiedName();
	            }
	        }

	        boolean haveMatchingImport = false;
	        // A candidate counts as being in the current package when the package's import target
	        // maps its qualified name back to the same string; one such candidate means no import
	        // is needed.
	        if (currentPackageName != null && !currentPackageName.equals(""))
	        {
	            IImportTarget importTarget = CMFactory.getImportTargetFactory()
	                    .getImportTargetForPackageName(currentPackageName);
	            for (int i = 0; i < qualifiedNames.length && ! haveMatchingImport; i++)
	            {
	                String matchedName = importTarget.getQualifiedName(qualifiedNames[i]);
	                if (matchedName != null && matchedName.equals(qualifiedNames[i]))
	                {
	                    haveMatchingImport = true;
	                }
	            }
	        }

	        // If found from current package, create no import
	        if (!haveMatchingImport)
	        {
	            for (int i = 0; i < qualifiedNames.length; i++)
	            {
	                // One candidate already covered by an existing import is enough to stop, and
	                // then nothing is returned.
	                haveMatchingImport = importExistsInPackageScope(qualifiedNames[i], imports.toArray(new IImportNode[0]), project);
	                if (haveMatchingImport)
	                    break;
	            }

	            if (!haveMatchingImport)
	            {
	                // With exactly one candidate its name is returned without asking the user.
	                if (matchingTypes.length == 1)
	                {
	                    resultImport = qualifiedNames[0];
	                    return resultImport;
	                }
	                else if (matchingTypes.length > 1)
	                {
	                    // Present dialog
	                    ListDialog dialog = new ListDialog(ASCorePlugin
	                            .getDefault().getWorkbench().getDisplay()
	                            .getActiveShell());
	                    // With several candidates a modal list dialog opens on the active shell
	                    // with the first one preselected, and blocks until the user chooses.
	                    dialog.setAddCancelButton(true);
	                    dialog.setLabelProvider(ASDefinitionLabelProvider.getProvider());
	                    dialog.setTitle(ActionScriptMessages.getString("ActionScriptCompletionProposal.OrganizeImportsDialogTitle")); //$NON-NLS-1$
	                    dialog.setMessage(ActionScriptMessages.getString("ActionScriptCompletionProposal.OrganizeImportsDialogText")); //$NON-NLS-1$
	                    dialog.setBlockOnOpen(true);
	                    // The input value is only a placeholder; the content provider below
	                    // ignores it and lists the candidates.
	                    dialog.setInput(""); //$NON-NLS-1$
	                    dialog
	                            .setInitialSelections(new IDefinition[]
	                            { matchingTypes[0] });
	                    dialog
	                            .setContentProvider(new IStructuredContentProvider()
	                            {
	                                public void inputChanged(Viewer viewer,
	                                        Object oldInput, Object newInput)
	                                {
	                                }
	
	                                public void dispose()
	                                {
	                                }
	
	                                public Object[] getElements(Object inputElement)
	                                {
	                                    // Returns the same candidate array whatever input it is
	                                    // given.
	                                    return matchingTypes;
	                                }
	                            });
	                    // Cancelling leaves resultImport null, so no import is added.
	                    if (dialog.open() == Dialog.OK)
	                    {
	                        Object[] result = dialog.getResult();
	                        resultImport = ((IDefinition)result[0]).getQualifiedName();
	                        return resultImport;
	                    }
	                }
	            }
	        }
	        return resultImport;
        }
    }

    /**
     * Returns qualifiedName when it is neither in the current package, checked only when
     * requested, nor covered by an existing import; returns null otherwise.
     */
    protected String determineImportForQualifiedName(String qualifiedName, int offset, boolean checkIfInCurrentPackage)
    {    	
    	synchronized (CMFactory.getLockObject())
    	{
	        ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
	        String currentPackageName = null;
	        // The project comes only from the document lookup and may be null;
	        // importExistsInPackageScope checks for null before using it.
	        IProject cmProject = CMFactory.getManager().getProjectForDocument(this);
	        
	        ASOffsetInformation offsetInfo = new ASOffsetInformation(offset, offset, getBaseFileNode()); 
	        IASNode containingNode = offsetInfo.getContainingNode();
	        if (containingNode != null)
	        {
	            currentPackageName = containingNode.getPackageName();
	            if (!(containingNode instanceof IScopedNode))
	            {
	                containingNode = containingNode.getAncestorOfType(IScopedNode.class);
	            }
	            if (containingNode != null)
	                ((IScopedNode)containingNode).getAllImportNodes(imports);
	        }
	
	        // A name from the current package needs no import.
	        boolean haveMatchingImport = false;
	        if (checkIfInCurrentPackage && currentPackageName != null && !currentPackageName.equals(""))
	        {
	            IImportTarget importTarget = CMFactory.getImportTargetFactory()
	                    .getImportTargetForPackageName(currentPackageName);
	            // With current package "a.b", the name "a.b.Foo" matches when the package's import
	            // target returns it unchanged, and then no import is needed.
	            String matchedName = importTarget.getQualifiedName(qualifiedName);
	            if (matchedName != null && matchedName.equals(qualifiedName))
	            {
	                haveMatchingImport = true;
	            }
	        }
	        if (!haveMatchingImport)
	        {
	            // Check for imports now.
	            haveMatchingImport = importExistsInPackageScope(qualifiedName, imports.toArray(new IImportNode[0]), cmProject);
	            if (!haveMatchingImport)
	            {
	                return qualifiedName;
	            }
	        }
	        return null;
    	}
    }


    public List<String> getExistingImportsForShortName(String shortName, int offset)
    {
        // A document without an IFile is treated as an .as file.
        IFile file = getIFile();
        boolean isAS = true;
        if (file != null)
        {
            isAS = file.getFileExtension().compareTo("as") == 0;
        }
    	synchronized (CMFactory.getLockObject())
    	{
	        // For .as files every import in scope is considered; for other file types only the
	        // contiguous import run found by descendAndFindImports.
	        List<IImportNode> imports = getAllImports(offset, !isAS);
	        Iterator<IImportNode> it = imports.iterator();
	        // Collecting into a set removes duplicate import names; the returned list has no
	        // defined order.
	        Set<String> retVal = new HashSet<String>(2);
	        IProject project = CMFactory.getManager().getProjectForDocument(this);
	        // The project comes from the document lookup only.
	        IPackageNameIndex pIndex = (IPackageNameIndex)project.getIndex("packageName");
	        
	        while (it.hasNext())
	        {
	            IImportNode next = it.next();
	            // MXML namespace imports cannot supply an ActionScript type, so they are skipped.
	            if (next.getImportKind() == ImportKind.MXML_NAMESPACE_IMPORT)
	            {
	                continue;
	            }
	            IImportTarget target = next.getImportTarget();
	            // A wildcard import matches when its package exists in the index and has a member
	            // with the short name.
	            if (target.isWildcard())
	            {
	                // See if we have a match.
	                IPackageDefinition pkg = pIndex.getByQualifiedName(target.getTargetPackage());            
	                if (pkg != null)
	                {
	                    IDefinition definition = MemberedDefinitionUtils.getMemberByName(pkg, CodeModelSupport.findCompilerProjectForDefinition(pkg), shortName, ASDefinitionFilter.createAllObjectsFilter(pkg));
	                    if (definition != null)
	                    {
	                        retVal.add(next.getImportName());
	                    }
	                }
	            }
	            else
	            {
	                // An explicit import matches when its last name segment equals the short name
	                // exactly.
	                String targetName = target.getTargetName();
	                if (targetName.compareTo(shortName) == 0)
	                {
	                    retVal.add(next.getImportName());
	                }
	            }            
	        }
	        return new ArrayList<String>(retVal);
    	}
    }

    public boolean shouldInsertQualifiedName(String shortName, String fullyQualifiedName, int offset)
    {
        // Returns true when an existing import that can supply shortName points somewhere other
        // than fullyQualifiedName, so inserting the short name would bind to the wrong type. With
        // an existing import "a.Event" and a wanted "b.Event", it returns true; with no matching
        // imports it returns false.
        List<String> shortNames = getExistingImportsForShortName(shortName, offset);
        Iterator<String> it = shortNames.iterator();
        while (it.hasNext())
        {
            String importName = it.next();
            if (importName == null || fullyQualifiedName == null)
            {
                continue;
            }
            IImportTarget target = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName(importName);
            if (target.isWildcard())
            {
                IImportTarget packageName = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName(fullyQualifiedName);
                // A wildcard conflicts only when the wanted type's package differs from the
                // wildcard's package.
                if (packageName.getTargetPackage().compareTo(target.getTargetPackage()) != 0)
                {
                    // See if we don't have a match.
                    return true;
                }
            }
            else
            {
                if (importName.compareTo(fullyQualifiedName) != 0)
                    return true;
            }
        }
        return false;
    }



    /**
     * Returns true when qualifiedName is already visible with no new import: first through the "*"
     * import target, then through any non-namespace import that maps the name back to itself. In
     * files other than .as, an implicit import only counts for flash.events names with exactly
     * three segments, or for types that are not subclasses of flash.events.Event.
     */
    protected boolean importExistsInPackageScope(String qualifiedName, IImportNode[] imports,
            IProject project)
    {
    	IClassNameIndex classIndex = null;
    	IInterfaceNameIndex interfaceIndex = null;    	
    	
    	boolean doEliminateImplicitEvents = false;
    	
        IFile file = getIFile();
        if (file != null)
        {
	    	// Outside .as files the implicit-import filtering applies, but only when a project is
	    	// available to look types up in.
	    	doEliminateImplicitEvents = file.getFileExtension().compareTo("as") != 0;
	    	if (doEliminateImplicitEvents)
	    	{
	    		if (project != null)
	    		{
			    	classIndex = (IClassNameIndex)project
		                    .getIndex("className");
			    	interfaceIndex = (IInterfaceNameIndex)
		                project.getIndex("interface");
	    		}
	    		else
	    		{
	    			doEliminateImplicitEvents = false;
	    		}
	    	}
        }

        IImportTarget starTarget = CMFactory
                .getImportTargetFactory().getImportTargetForQualifiedName("*");
        // Names that the "*" target maps back to themselves need no import, so this check comes
        // before any of the file's imports are scanned.
        String matchedName = starTarget.getQualifiedName(qualifiedName);
        if (matchedName != null && matchedName.equals(qualifiedName))
        {
            return true;
        }
        
        if (imports.length > 0)
        {
	        for (int i = 0; i < imports.length; i++)
	        {
	        	IImportNode curImportNode = imports[i];
	            if (curImportNode.getImportKind() != ImportKind.MXML_NAMESPACE_IMPORT)
	            {
	                IImportTarget importTarget = CMFactory
	                        .getImportTargetFactory()
	                        .getImportTargetForQualifiedName(curImportNode.getImportName());
	                matchedName = importTarget.getQualifiedName(qualifiedName);
	                if (matchedName != null && matchedName.compareTo(qualifiedName) == 0)
	                {
	                	if (!doEliminateImplicitEvents)
	                		return true;

	                	else if (curImportNode.getImportKind() != ImportKind.IMPLICIT_IMPORT)
	                		return true;

	                	else if (matchedName.startsWith("flash.events."))
	                	{
	                		// "flash.events.MouseEvent" splits into three parts and counts as
	                		// imported; a deeper name under flash.events goes on to the type
	                		// checks.
	                		String[] chunks = matchedName.split("\\.");
	                		if (chunks != null && chunks.length == 3)
	                		{
	                			return true;	                			
	                		}
	                	}
	                	
	                	if (classIndex != null)
	                	{
		                   	IClassDefinition clazz = classIndex.getByQualifiedName(matchedName);
		                   	if (clazz != null)
		                   	{
		                   		// Returns immediately either way: an implicitly imported Event
		                   		// subclass counts as not imported, any other class counts as
		                   		// imported.
		                   		return !clazz.isInstanceOf("flash.events.Event", CodeModelSupport.findCompilerProjectForDefinition(clazz));
		                   	}
	                	}
                		if (interfaceIndex != null)
                		{
		                   	IInterfaceDefinition iface = interfaceIndex.getByQualifiedName(qualifiedName);
		                   	if (iface != null)
		                   	{
		                   		// An interface found in the index is treated the same way as a
		                   		// class.
		                   		return !iface.isInstanceOf("flash.events.Event", CodeModelSupport.findCompilerProjectForDefinition(iface));
		                   	}	                			
                		}
	                }
	            }
	        }
        }
        return false;
    }

    /**
     * Classifies an import, with checks in this order: no target package gives UNUSED; a wildcard
     * is STAR_IMPORT if the package exists, else UNUSED; an import of a name in the current
     * package, in a package covered by a wildcard, or of a single name that is its own package is
     * REDUNDANT. With findUnused set, a name missing from the index or never referenced in this
     * file is UNUSED; anything left is USED.
     */
    protected ImportStatus getImportStatus(IProject project, IImportNode node,
            String currentPackage, Set<String> wildcardPackages, boolean findUnused)
    {
        String fullImport = node.getImportName();
        String targetPackage = node.getImportTarget().getTargetPackage();
        if (targetPackage == null)
            return ImportStatus.UNUSED;
        
        // A trailing "." is treated the same as "*", since both mark a wildcard import.
        if (fullImport.endsWith("*") || fullImport.endsWith("."))
        {
            // Wildcard import: check that the package exists.
            IPackageNameIndex index = (IPackageNameIndex)project.getIndex("packageName");
            IPackageDefinition pkg = index.getByQualifiedName(targetPackage);
            
            if (pkg == null)
            {
                return ImportStatus.UNUSED;
            }
            return ImportStatus.STAR_IMPORT;
        }

        if (currentPackage != null && targetPackage.compareTo(currentPackage) == 0)
        {
            return ImportStatus.REDUNDANT;
        }
        // With both "a.b.*" and "a.b.C" imported, the explicit one is REDUNDANT, so organizing
        // keeps only the wildcard.
        if (wildcardPackages.contains(targetPackage))
        {
            return ImportStatus.REDUNDANT;
        }
        if (targetPackage.indexOf('.') == -1)
        {
            if (targetPackage.compareTo(fullImport) == 0)
            {
                return ImportStatus.REDUNDANT;
            }
        }
        // The index lookup and reference search are the costly part, so callers that don't need
        // UNUSED results pass false and every remaining import reports USED.
        if (findUnused)
        {
            // OK, really need to make sure it's actually used somewhere.
            IQualifiedNameIndex qIndex = (IQualifiedNameIndex)project.getIndex("qualifiedNameIndex");            
            IDefinition memberByName = qIndex.getByQualifedName(fullImport);
            if (memberByName == null)
            {
                return ImportStatus.UNUSED;
            }
            
            ISearchIndex index = (ISearchIndex)project.getIndex("searchIndex");
            SearchFilter searchFilter = new SearchFilter(true, false, false, 1);
            ImportReferenceCollector collector = new ImportReferenceCollector();
            
            // The search is limited to this file, and the collector ignores occurrences inside
            // import statements, so an import cannot count as its own use.
            index.getOccurrences(memberByName, 
            		SearchScope.createFileScope(getLocation()),
            		searchFilter, collector);
             
            if (collector.getResultCount() < 1)
            {
                return ImportStatus.UNUSED;
            }            
        }        
        return ImportStatus.USED;

    }    
    
    /**
     * Organizes the imports for the document.
     * @param removeUnused true if unused imports should be removed.
     */
    public void organizeImports(boolean removeUnused)
    {
    	// Organizes the contiguous import run under the first top-level definition that sits
    	// inside a package, then organizes the imports found from the file node as well; each pass
    	// applies its own replacement.
    	synchronized (CMFactory.getLockObject())
    	{
    		IFileNode baseFileNode = (IFileNode)getBaseFileNode();
    		
    		IDefinition[] levelDefinitions = baseFileNode.getTopLevelDefinitions(true, true);
			for (int i = 0; i < levelDefinitions.length; ++i)
			{
				if (levelDefinitions[i].getAncestorOfType(IPackageDefinition.class) != null)
				{			
					List<IImportNode> allImports = descendAndFindImports(levelDefinitions[i].getNode(), true);

			        organizeImports(allImports, removeUnused);
					// Only the first packaged definition is handled.
					break;
				}
			}
			// Also organize the imports found from the file node.
    		List<IImportNode> imports = descendAndFindImports(getBaseFileNode(), true);
	        organizeImports(imports, removeUnused);
    	}
    }

    /**
     * Organizes the imports for the document.
     * @param removeUnused true if unused imports should be removed.
     */
    public void organizeImports(int offset, boolean removeUnused)
    {
    	synchronized (CMFactory.getLockObject())
    	{
	        // Only the contiguous import run around the offset is organized.
	        List<IImportNode> imports = getAllImports(offset, true);
	        organizeImports(imports, removeUnused);
    	}
    }
    
    public void organizeImports(List<IImportNode> imports, boolean removeUnused)
    {
    	// A null result means the block already matches its organized form or there was nothing to
    	// organize, so no edit is made.
    	Pair<IRegion, String> importsData = createOrganizeImportsData(imports, removeUnused);
    	if (importsData != null)
    	{
	        try
	        {
	            replace(importsData.getLeft().getOffset(), importsData.getLeft().getLength(), importsData.getRight());
	        }
	        catch (BadLocationException e)
	        {
	            ASCorePlugin.log(e.getLocalizedMessage(), e);
	        }
    	}
    }
     
    /**
     * Computes the region and replacement text for organizing the given imports.
     * @param removeUnused true if unused imports should be removed.
     */
    public Pair<IRegion, String> createOrganizeImportsData(List<IImportNode> imports, boolean removeUnused)
    {
        // Sorts the caller's list in place. The sorter's recorded bounds define the text range to
        // replace, and the sorted, optionally filtered list defines the new text, with a blank
        // line between groups whose first name segment differs. Returns null when nothing would
        // change.
        ImportSorter sorter = new ImportSorter();
        int initialSize = imports.size();
        // A single import is never compared during a sort, so its bounds are seeded directly.
        if (initialSize == 1)
        {
        	sorter.init(imports.get(0));
        }
        else
        {
        	Collections.sort(imports, sorter);        	
        }
        // Equal bounds, including -1 and -1 for an empty list or a list with no scoped imports,
        // mean no range was recorded.
        if (sorter.fEnd == sorter.fStart) return null;        
        ArrayList<IImportNode> filterdList = new ArrayList<IImportNode>();        
        synchronized (CMFactory.getLockObject())
        {
            IProject project = CMFactory.getManager().getProjectForDocument(this);
            // The wildcard packages come from the full, unfiltered list, so a wildcard can make
            // explicit imports of its package REDUNDANT.
            HashSet<String> wildcardPackages = getWildcardPackages(imports);
            IFileNode fileNode = (IFileNode)getBaseFileNode();
            Collection<ICompilerProblem> problems = fileNode.getProblems();
            if (problems != null)
            {
                // With too many syntax errors the usage information is
                // unreliable, so don't remove the unused imports.
                ICompilerProblem[] errors = problems.toArray(new ICompilerProblem[0]);
                int count = 0;
                for (int i = 0; i < errors.length; i++)
                {
                    // Special case the semicolon, e.g. a stray extra one:
                    //
                    //  var someObject:Something = new Something();;
                    if (errors[i] instanceof UnexpectedTokenProblem)
                    {
                        // An unexpected semicolon is ignored, and a scope-close problem whose text
                        // is ";" is ignored too; any other scope close, or an unexpected "}",
                        // turns removal off. Other problems that are not syntax problems are not
                        // counted, and more than five counted errors turn removal off as well.
                        if (((UnexpectedTokenProblem)errors[i]).tokenKind == ASTokenKind.SEMICOLON)
                        {
                            continue; // this is OK.
                        }
                        else if (((UnexpectedTokenProblem)errors[i]).tokenKind == ASTokenKind.SCOPE_CLOSE)
                        {
                            if (";".equals(((UnexpectedTokenProblem)errors[i]).tokenText)) //$NON-NLS-1$
                                continue;
                            
                            // Code after the end of a class may not register
                            // as using its imports, so keep them all.
                            removeUnused = false;
                            break;
                        }
                        else if ("}".equals(((UnexpectedTokenProblem)errors[i]).tokenText)) //$NON-NLS-1$
                        {
                            removeUnused = false;
                            break;
                        }
                    }
                    else if (!(errors[i] instanceof SyntaxProblem))
                    {
                        // This one, we don't count as an error, as it's a
                        // warning
                        continue;
                    }                    
                    count++;
                    if (count > 5)
                    {
                        // More than 5 errors: just assume everything's used.
                        removeUnused = false;
                        break;
                    }
                }
                
            }
            if (removeUnused)
            {
                Iterator<IImportNode> it = imports.iterator();
                while (it.hasNext())
                {
                    IImportNode next = it.next();
                    // Only scoped imports are evaluated, and each is judged against the package
                    // its own node sits in.
                    if (next.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
                        continue;
                    
                    ImportStatus status = getImportStatus(project, next, next.getPackageName(), 
                        wildcardPackages, removeUnused);
                    
                    if (status == ImportStatus.USED || status == ImportStatus.STAR_IMPORT) 
                    {
                        filterdList.add(next);
                    }
                }
                // Replacing the list means dropped imports are simply left out of the regenerated
                // text, which deletes them from the document.
                imports = filterdList; 
            }        
        }
        try
        {
            Iterator<IImportNode> it = imports.iterator();

            // Negative start offsets are treated as 0.
            int start = sorter.getStart();
            // An unrecorded start of -1 is treated as offset 0.
            if (start == -1) start = 0;
            // The leading whitespace of the first import's line becomes the indent of every
            // following line, and that line's delimiter, or the workspace or system default,
            // separates the statements.
            String whitespace = getLineWhitespace(start);
            String delimiter = getLineDelimiter(getLineOfOffset(start));
            if (delimiter == null)
                delimiter = EditorUtility.getWorkspaceOrSystemLineDelimiter();
            StringBuilder importString = new StringBuilder();
            String prefix = null;
            boolean first = true;
            HashSet<String> importList = new HashSet<String>();
            while (it.hasNext())
            {
                IImportNode iNode = it.next();
                // We shouldn't get implicit imports from this list
                if (iNode.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
                    continue;
                // Skip imports without a source position
                if (iNode.getStart() == -1)
                  continue;
                
                // An import name ending in "." is written back as a wildcard, so "a.b." becomes
                // "import a.b.*;".
                String packageName = iNode.getImportName();
                // Clean up the import for insertion.
                if (packageName.charAt(packageName.length() - 1) == '.')
                    packageName = packageName + "*";
                
                // A name already written is skipped, so duplicate imports collapse into one
                // statement.
                if (importList.contains(packageName))
                    continue;
                
                if (first)
                {
                    first = false;
                }
                else
                {
                    importString.append(whitespace);
                }
                // A change of first segment adds an extra delimiter and indent, so
                // "flash.display.Sprite" followed by "mx.core.UIComponent" is separated by one
                // indented empty line.
                if (prefix != null)
                {
                    // First component different?  Then insert a line delimiter
                    // to separate the different import prefixes.
                    if (!getImportPrefix(packageName).equals(prefix))
                    {
                        importString.append(delimiter + whitespace);
                    }
                }
                importString.append("import " + packageName + ";");
                prefix = getImportPrefix(packageName);
                if (it.hasNext())
                {                    
                    importString.append(delimiter);
                }
                importList.add(packageName);
            }
            // Null only when nothing was generated and the input was empty; if imports existed but
            // all were dropped, empty text replaces their range.
            if (importList.size() == 0 && initialSize == 0)
                return null;

            // The range runs from the first recorded start to the last recorded end, clamped to at
            // least zero.
            int length = sorter.getEnd() - start;
            
            if (length < 0)
                length = 0;
            
            char c = getChar(start + length);
            int documentLength = getLength();
            int oldLength = length;
            int starOffset = 0;
            boolean foundSemi = false;
            boolean foundOther = false;
            // Walks forward on the same line from the recorded end to take in the rest of the last
            // statement. A semicolon ends the scan and is included: with start 10 and length 20, a
            // ';' at offset 30 makes the length 21. The first '*' or '.' seen is remembered as a
            // fallback end.
            while (c != '\n' & c != '\r' & length < documentLength)
            {                
                length++;
                if (c == ';')
                {
                    // Once we find a semicolon, we're clear, this is
                    // a complete import statement.                    
                    foundSemi = true;
                    break;
                }
                if (c == '*' || c == '.')
                {
                    // Also need to keep track of where we found some
                    // other chars.
                    foundOther = true;
                    if (starOffset == 0)
                        starOffset = length;
                }
                c = getChar(start + length);
            }
            // If we didn't find a semicolon or a star, then return the original
            // length
            if (!foundSemi && !foundOther)
                length = oldLength;
            else if (foundOther && !foundSemi)
                length = starOffset;
            String existing = importString.toString();
            // A replacement is returned only when the regenerated text differs from the current
            // text of the range, which avoids a no-op edit.
            if (!this.get(start, length).equals(existing))            
            { 
            	return new Pair<IRegion, String>(new Region(start, length), existing);
            }
            return null;
        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        return null;    	
    }


    /**
     * Finds all the imports of the given status in the file from the given offset.
     *
     * @param status   The import status we're trying to find
     * @param offset   The offset to start the search.
     * @return An array of <code>IImportNode</code> that have the given status.
     */
    protected IImportNode[] getImportsOfStatus(ImportStatus status, int offset)
    {
    	// Unlike organizing, this considers every import in scope, not just the contiguous run,
    	// and uses the file's package as the current package for all of them.
    	synchronized (CMFactory.getLockObject())
    	{
	        ArrayList<IImportNode> unused = new ArrayList<IImportNode>(5);
	        IProject project = CMFactory.getManager().getProjectForDocument(this);
	        String currentPackage = CodeModelSupport.getPackageNameForFile(((IFileNode)getBaseFileNode()));
	        List<IImportNode> allImports = getAllImports(offset, false);
	        HashSet<String> wildcardPackages = getWildcardPackages(allImports);
	        Iterator<IImportNode> it = allImports.iterator();
	        while (it.hasNext())
	        {
	            IImportNode next = it.next();
	            // The reference search runs only when looking for UNUSED imports; for any other
	            // status the USED and UNUSED cases are not told apart.
	            ImportStatus importStatus = getImportStatus(project, next, currentPackage, wildcardPackages, status == ImportStatus.UNUSED);
	            if (importStatus == status)
	            {
	                unused.add(next);
	            }
	        }
	        return unused.toArray(new IImportNode[0]);
    	}
    }

    /**
     * Search collector that counts references to a definition, ignoring any occurrence nested
     * inside an import node, so an import never counts as a use of the type it names.
     * getImportStatus treats a count below one as UNUSED.
     */
    protected static class ImportReferenceCollector extends CollectorAdapter
    {
        /**
         * Returns true only for occurrences it counted; non-definition occurrences and those
         * inside imports return false.
         */
        public boolean addOccurrence(IOccurrence result)
        {
            if (result instanceof IDefinitionOccurrence)
            {
                // References inside another import don't count as a use.
                if (((IDefinitionOccurrence)result).getNode().getAncestorOfType(IImportNode.class) != null)
                {
                    return false;
                }
                ++fCounter;
                return true;
            }
            return false;
        }        

        public int getResultCount()
        {            
            return fCounter;
        }
        
        private int fCounter = 0;
    }

    /**
     * @return a set containing all of the wildcard packages of the
     * given list of imports.
     */
    protected HashSet<String> getWildcardPackages(List<IImportNode> imports)
    {
        // Collects the target packages of wildcard imports, so "mx.controls.*" contributes
        // "mx.controls"; MXML namespace imports are skipped, and the initial capacity is a quarter
        // of the list size.
        HashSet<String> wildcards = new HashSet<String>(imports.size() / 4);
        Iterator<IImportNode> it = imports.iterator();
        while (it.hasNext())
        {
            IImportNode importNode = it.next();
            if (importNode.getImportKind() == ImportKind.MXML_NAMESPACE_IMPORT)
                continue;
            
            if (importNode.getImportTarget().isWildcard())
            {
                wildcards.add(importNode.getImportTarget().getTargetPackage());
            }
        }
        return wildcards;
    }

    /**
     * @return the first component of the package name.
     */
    protected String getImportPrefix(String packageName)
    {
        // Takes the text before the first dot, so "flash.display.Sprite" gives "flash";
        // createOrganizeImportsData compares these prefixes to group imports.
        int indexOf = packageName.indexOf('.');
        if (indexOf == -1)
        {
            indexOf = packageName.length() - 1;
        }
        return packageName.substring(0, indexOf);
    }

    /**
     * Chooses the search root around the node: the enclosing MXML class definition if there is
     * one, otherwise the enclosing package, otherwise the whole file node, and collects imports in
     * tree order. With findContinousRange set, the list is cut off after the first scoped import
     * whose next sibling is not an import.
     */
    protected List<IImportNode> descendAndFindImports(IASNode node, boolean findContinousRange)
    {
        ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
        IASNode componentScope = node.getAncestorOfType(IMXMLClassDefinitionNode.class);
        if (componentScope != null)
        {
            descendAndFindImports(componentScope, imports, false);
        }
        else
        {
            IASNode packageNode = node.getAncestorOfType(IPackageNode.class);
            if (packageNode == null)
            {
                // Not inside a package: search the whole file node.
                IASNode fileNode = (node instanceof IFileNode) ? (IFileNode)node :
                      node.getAncestorOfType(IFileNode.class);
                descendAndFindImports(fileNode, imports, false);
            }
            else
            {
                descendAndFindImports(packageNode, imports, true);
            }
        }
        if (findContinousRange)
        {
            Iterator<IImportNode> it = imports.iterator();
            // counter starts at 1 so the cut-off keeps the import that ends the run. For scoped
            // imports S1, S2, S3 where a function follows S2, S1 raises counter to 2 and S2 then
            // returns subList(0, 2), which is S1 and S2. Non-scoped imports only advance the
            // counter.
            int counter = 1;
            while (it.hasNext())
            {
                IImportNode next = it.next();
                if (next.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
                {
                    counter++;
                    continue;
                }
                IASNode parent = next.getParent();
                IASNode sNode = parent.getSucceedingNode(next.getEnd());
                if (!(sNode instanceof IImportNode))
                {
                    // The returned sublist is a view backed by the working list, not a copy.
                    return imports.subList(0, counter);
                }
                counter++;
            }
        }
        return imports;
    }

    /**
     * Walks the children of target in order, adding import nodes to the list. It recurses into
     * every IScopedNode child, and into any other scoped-definition child that is not a package
     * node; inPackageScope is passed down unchanged.
     */
    public void descendAndFindImports(IASNode target, List<IImportNode> imports, boolean inPackageScope)
    {
        IASNode[] children = CodeModelSupport.getChildren(target);
        for (int i = 0; i < children.length; ++i)
        {
            if (children[i] instanceof IScopedNode)
            {
                if (!inPackageScope && !(children[i] instanceof IPackageNode))
                {
                    descendAndFindImports(children[i], imports, inPackageScope);
                }
                else
                {
                    descendAndFindImports(children[i], imports, inPackageScope);
                }
            }
            else if (children[i] instanceof IImportNode)
            {
                imports.add((IImportNode)children[i]);
            }
            else if (children[i] instanceof IScopedDefinitionNode &&
                    !(children[i] instanceof IPackageNode))
            {
                descendAndFindImports(children[i], imports, inPackageScope);                
            }
        }
    }
    
    /**
     * Returns the names of every import found around the offset, with no cut-off at the end of the
     * contiguous run.
     */
    public List<String> getAllImports(int offset)
    {
        ASOffsetInformation offsetInformation = getOffsetInformation(offset);
        List<IImportNode> allImports = descendAndFindImports(offsetInformation.getContainingNode(), false);
        List<String> retVal = new ArrayList<String>(allImports.size());
        Iterator<IImportNode> it = allImports.iterator();
        while (it.hasNext())
        {
            retVal.add(it.next().getImportName());
        }
        return retVal;
    }

    public List<IImportNode> getAllImports(int offset, boolean findContinousRange)
    {
        ASOffsetInformation offsetInformation = getOffsetInformation(offset);
        return descendAndFindImports(offsetInformation.getContainingNode(), findContinousRange);
    }

    public ASOffsetInformation getOffsetInformation(int offset)
    {
        return getOffsetInformation(offset, offset);
    }

    /**
     * The ASOffsetInformation constructor takes the adjusted offset first and the actual offset
     * second; null is returned when the document has no file node in a project.
     */
    public ASOffsetInformation getOffsetInformation(int actualOffset, int adjustedOffset)
    {
        IASNode baseNode = getBaseFileNode();
        if (baseNode != null)
        {
            return new ASOffsetInformation(adjustedOffset, actualOffset, baseNode);
        }
        return null;
    }

    /**
     * Determines if the offset specified is contained in the context of a class
     * member variable declaration, and returns the variable declaration if so.
     *
     * @param offset offset of the statement
     * @return a member variable or null.
     */
    public IVariableDefinition getMemberVariableDeclarationAroundOffset(int offset)
    {
        // If the character at the offset is part of an identifier, the lookup moves one position
        // into it. For example, with the caret just before the "x" of "var x", the lookup lands
        // inside the name rather than on the boundary.
        IVariableDefinition result = null;

        // A bad location, such as an offset at the end of the document, just skips that
        // adjustment.
        try
        {
            char followingChar = getChar(offset);
            if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(followingChar))
            {
                offset += 1;
            }
        }
        catch (BadLocationException e)
        {
            // If we fail here, just keep going.
        }
        synchronized (CMFactory.getLockObject())
        {
            ASOffsetInformation offsetInfo = new ASOffsetInformation(offset,
                    getBaseFileNode());
            IASNode surroundingVar = offsetInfo
                    .getContainingOrDecoratedNodeOfType(IVariableNode.class);
            // The result is only for nodes classified as class members; function nodes are
            // excluded unless their definition is a bindable variable definition.
            if (surroundingVar != null
                    && surroundingVar instanceof IVariableNode
                    && (((IVariableNode)surroundingVar).getDefinition() instanceof IBindableVariableDefinition || !(surroundingVar instanceof IFunctionNode))
                    && ((IVariableNode)surroundingVar).getVariableClassification() == VariableClassification.CLASS_MEMBER)
            {
                result = (IVariableDefinition)((IVariableNode)surroundingVar).getDefinition();
            }
            return result;
        }
    }

    /**
     * Scans from the offset to the end of the document with the repairing scanner and returns
     * where new code should start after the current statement. Token offsets are relative to the
     * scanned text, hence the added offset.
     */
    public int findNextOffsetToInsertCode(int offset) throws BadLocationException
    {
        String text = this.get(offset, this.getLength() - offset);
        IASToken[] tokens = ScannerFactory.getRepairingScanner().getTokens(text);
        int tokenIndex = 0;
        
        // Before we get started, skip past any semicolons.
        while (tokenIndex != tokens.length)
        {
            IASToken token = tokens[tokenIndex];
            if (token.getTokenKind() != ASTokenKind.SEMICOLON)
            {
                break;
            }
            tokenIndex++;
        }
        int insertOffset;
        if (tokenIndex < tokens.length)
        {
            // With offset 100 and text ";;  foo", the semicolons are skipped and "foo" starts at
            // 104. The loop below backs up over the two spaces to 102, then stops because the
            // character at 101 is a semicolon.
            insertOffset = offset + tokens[tokenIndex].getStart();
            // OK, now back up to the last non-whitespace character right before
            // the token.
            while (insertOffset - 1 >= 0 && insertOffset - 1 != offset)
            {
                char precChar = getChar(insertOffset - 1);
                if (Character.isWhitespace(precChar))
                {
                    insertOffset--;
                    continue;
                }
                break;
            }
            
            // Move to the start of the next line if only whitespace lies between.
            insertOffset = findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
            
            return insertOffset;
        }
        // When only semicolons or no tokens remain, the position is one past the last token's end,
        // or offset plus one when there are no tokens at all.
        insertOffset = (tokens.length > 0) ? offset + tokens[tokens.length - 1].getEnd() + 1 :
            offset + 1;
        // Skip whitespace and semicolons up to the end of the line.
        while (insertOffset + 1 <= this.getLength())
        {
            char nextChar = getChar(insertOffset + 1);
            if (Character.isWhitespace(nextChar) || nextChar == ';')
            {
                // The scan stops at a line delimiter so the insertion stays on the statement's own
                // line.
                if (WhitespaceUtility.isLineDelimiter(this, Character.toString(nextChar)))
                    break;
                insertOffset++;
                continue;
            }
            break;
        }
        // Move to the start of the next line if only whitespace lies between.
        return findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
    }

    /**
     * Returns the end of the statement that node belongs to, searching only the text between the
     * node's end and its parent's end. Closing parentheses, brackets and braces, and empty tokens,
     * are skipped up to the first other token.
     */
    public int findEndOfStatement(IASNode node, boolean includeSemiColon)
    {
        int start = node.getEnd();
        int end = node.getParent().getEnd();
        int length = end - start;
        try
        {
            String text = this.get(start, length);
            IASToken[] tokens = ScannerFactory.getScanner().getTokens(text);
            int tokenIndex = 0;
            // Skip past empty tokens and closing brackets, parentheses and scopes.
            boolean semiColon = false;
            while (tokenIndex < tokens.length)
            {
                IASToken token = tokens[tokenIndex];
                if (token.getText().equals("") ||
                        token.getTokenKind() == ASTokenKind.BRACKET_CLOSE || 
                        token.getTokenKind() == ASTokenKind.PAREN_CLOSE || 
                        token.getTokenKind() == ASTokenKind.SCOPE_CLOSE) 
                {
                    tokenIndex++;
                } 
                else
                {
                    if (token.getTokenKind() == ASTokenKind.SEMICOLON)
                        semiColon = true;
                    break;
                }
            }
            // With a semicolon found and includeSemiColon set, the index stays on the semicolon;
            // otherwise it steps back to the last closer skipped. For text ");" after the node,
            // the result is start plus 2 when the semicolon is included and start plus 1 when it
            // is not.
            if (semiColon && includeSemiColon)
            {
            }
            else
            {
                tokenIndex--;
            }
            // When no closer was skipped the index becomes -1, and the node's own end is returned.
            if (tokenIndex >= 0 && tokenIndex < tokens.length)
            {
                return start + tokens[tokenIndex].getEnd();
            }
            
            return start;
        }
        catch (BadLocationException e)
        {
            // Not much to do here.
            return start;
        }
        
    }
    
    /**
     * Each factory method returns a new element instance, which callers fill in and then generate
     * against this model.
     */
    public IMemberAssignmentElement createMemberAssignElement()
    {
        return new MemberAssignmentElement();
    }

    public IBlockElement createBlockElement()
    {
        return new BlockElement();
    }

    public IFunctionCallElement createFunctionCallElement()
    {
        return new FunctionCallElement();
    }

    public IIfElement createIfElement()
    {
        return new IfElement();
    }
    
    /**
     * Creates a function template element with the given id.
     */
    public IFunctionTemplateElement createFunctionTemplateElement(String id)
    {
        // The id is passed straight to the new FunctionTemplateElement.
        return new FunctionTemplateElement(id);
    }

    public abstract  IVariableLocationProcessor getVariableLocationProcessor();    

    /**
     * Writes a variable declaration in one of three ways: replacing the span the element reports,
     * replacing the whole target node, or inserting at the spot the variable processor picks.
     * Returns the region of the generated text, or null for a missing or empty name or a bad
     * location.
     */
    public IRegion insertVariable(IVariableElement variableElement, IASNode target, 
        VariableInsertPosition position,
        int offset)
    {
    	synchronized (CMFactory.getLockObject())
    	{
	        try
	        {
	            IVariableLocationProcessor proc = getVariableLocationProcessor();
	            String variableName = variableElement.getName();
	            if (variableName == null || variableName.length() <= 0)
	                return null;
	
	            int insertionOffset = -1;
	            String generate = null;
	            
	            if (variableElement.isReplaceTarget())
	            {
	                InsertLocation insertLocation = null;
	                if (!variableElement.isGenerateRelativeToTarget())
	                {
	                    // The element supplies both the offset and the length of the text it
	                    // replaces.
	                    insertLocation = new InsertLocation(variableElement.getOffset());
	                    generate = variableElement.generate(this, insertLocation);
	                    insertionOffset = insertLocation.getOffset();
	                    replace(insertionOffset, 
	                            variableElement.getLength(), 
	                            generate);
	                }
	                else
	                {
	                    // Relative to the target, the whole node is replaced: a target from 40 to
	                    // 55 replaced by 20 generated characters gives the region (40, 20).
	                    insertLocation = new InsertLocation(target.getStart());
	                    generate = variableElement.generate(this, insertLocation);
	                    insertionOffset = insertLocation.getOffset();
	                    replace(insertionOffset, 
	                            target.getEnd() - target.getStart(), 
	                            generate);
	                }
	            }
	            else
	            {
	                // Without replacement, the processor picks the spot from the target, the
	                // position and the offset, and nothing is overwritten.
	                InsertLocation insertLocation = proc.getInsertLocation(this, target, position, offset);
	                insertionOffset = insertLocation.getOffset();
	                generate = variableElement.generate(this, insertLocation);
	                replace(insertionOffset, 0, generate);
	            }
	            
	            return new Region(insertionOffset, generate.length());
	        }
	        catch (BadLocationException e)
	        {
	            return null;
	        }
    	}
    }
    
    /**
     * Applies the default indent to the given document, between the given offset,
     * and the given length.
     * @param document
     * @param start
     * @param length
     * @throws BadLocationException 
     */
    protected void applyDefaultIndent(IFlexDocument document, int start, int length) throws BadLocationException
    {
        // now do a formatting
        if (document instanceof BaseASModel)
        {
            // Only BaseASModel documents are re-indented, using that document's own auto indenter;
            // other document types are left untouched.
            BaseASModel model = (BaseASModel)document;
            BaseAutoIndent autoIndent = model.getAutoIndenter();
            int startLine = document.getLineOfOffset(start);
            // The end line is taken at start plus length, so text ending with a newline also
            // re-indents the line after it.
            int endLine = document.getLineOfOffset(start + length);
            autoIndent.correctIndentation(document, startLine, endLine);
        }    	
    }

    /**
     * Registered lifecycle listeners, notified by close; the set has no synchronization and no
     * defined iteration order.
     */
    private Set<IASModelLifecyleListener> fLCListeners = new HashSet<IASModelLifecyleListener>(1);
}

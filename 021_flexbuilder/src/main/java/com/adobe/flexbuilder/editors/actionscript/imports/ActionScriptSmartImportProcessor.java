package com.adobe.flexbuilder.editors.actionscript.imports;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;

/**
 * Inserts import statements into a document at a suitable location
 * near the cursor.
 * 
 */
public class ActionScriptSmartImportProcessor implements ISmartImportProcessor
{

    /**
     * Encapsulates information about an import node's location within a
     * document. Used to identify the section of code where an import
     * statement should be added, the line where it should be added, etc. 
     */
    public static class ImportLocation
    {
        
        /**
         * Enumeration type used to describe the kind of location an
         * import node is at. There are three basic possibilities:
         * <ul>
         * <li>Import node is in the given block.</li>
         * <li>Import node is after the given block.</li>
         * <li>Import node is after an existing import node.</li>
         * </ul>
         */
        public static class ImportLocationType
        {
            private String fDescription;
            private ImportLocationType(String description)
            {
                fDescription = description;
            }

            public static final ImportLocationType IN_BLOCK = new ImportLocationType("in block");
            public static final ImportLocationType AFTER_BLOCK = new ImportLocationType("after block");
            public static final ImportLocationType AFTER_IMPORT = new ImportLocationType("after import");
            
            public String toString()
            {
                return fDescription;
            }
        }
        
        // The type of location for this ImportNode.
        private ImportLocationType fType;
        
        // The BlockNode, PackageNode or ImportNode that is used as a reference
        // for the location of this ImportNode.
        private IASNode fReferenceNode;
        
        // The document in which this ImportNode will be inserted.
        private IDocument fDocument;
        
        // The offset at which the ImportNode will be inserted.
        private int fInsertOffset;

        /**
         * Pattern used to find the first character that is neither a space
         * nor a tab in a given string.
         */
        private static final Pattern sSignificantCharPattern = Pattern.compile("[^ \t]");
        
        /**
         * Pattern used to match whitespace.
         */
        private static final Pattern sWhitespacePattern = Pattern.compile("^[ \t]*");
        
        /**
         * Pattern used to find the first non-whitespace character in a given string.
         */
        private static final Pattern sNonWhitespacePattern = Pattern.compile("[^ \t\r\n]");

        /**
         * Default constructor. Initializes the location object and
         * calculates the reference location and offset for the given
         * import string at the given offset.
         * 
         * @param referenceOffset The offset for which to calculate the location;
         * typically, this should be the offset of the current caret.
         * @param baseNode The root of the AS document model.
         * @param document The document to search.
         */
        public ImportLocation(int referenceOffset, IASNode baseNode, IDocument document)
        {
            fDocument = document;
            computeTypeAndReferenceNode(referenceOffset, baseNode);
            computeInsertOffset();
        }
        
        private static boolean isPackageContentsNode(IASNode node)
        {
            // True only when the node is the contents block of its parent package, not just any
            // node under a package.
            return (node != null && node.getParent() instanceof PackageNode && ((PackageNode)node.getParent()).getContents() == node);
        }
        
        // lazily loaded class objects for the node types
        static Class blockNodeClass, importNodeClass, packageNodeClass;
        
        /**
         * Returns the last child of the given type among the children that end before the offset,
         * or null if there is none or the block is empty.
         */
        private static IASNode findLastChildOfTypeInBlock(BlockNode block, int offset, Class type)
        {
            IASNode lastChild = null;
            int lastChildIndex = block.getChildCount() - 1;
            int i;

            // Skip nodes that end at or after the given offset.
            for (i = lastChildIndex; i >= 0; i--)
            {
                lastChild = block.getChild(i);
                
                // Children are walked from the end; the first one that ends before the offset
                // stops the skip loop.
                if (lastChild.getEnd() < offset)
                {
                    break;
                }
            }

            // Iterate across the remaining nodes in the block.
            for (; i >= 0; i--)
            {
                // The scan restarts at the child that stopped the first loop, so that child is
                // itself tested for the type.
                lastChild = block.getChild(i);
                
                if (type.isInstance(lastChild))
                {
                    return lastChild;
                }
            }

            return null;
        }
        
        private void computeTypeAndReferenceNode(int referenceOffset, IASNode baseNode)
        {
            ImportLocationType type = null;
            IASNode refNode = null;
            
            // Get the current node. Should either be a BlockNode or a node
            // contained in a BlockNode.
            ASOffsetInformation offset = new ASOffsetInformation(referenceOffset, baseNode);

            // Find the first BlockNode.
            BlockNode contenderNode = null;
            // Class objects are looked up by name on first use and cached in static fields; a
            // missing class turns into NoClassDefFoundError.
            Class blockNodeC = blockNodeClass;
            if (blockNodeC == null)
            {
	            try {
	            	blockNodeC = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.BlockNode"); //$NON-NLS-1$
	            }
	            catch (ClassNotFoundException e) {
	            	throw new NoClassDefFoundError(e.getMessage());
	            }
	            blockNodeClass = blockNodeC;
            }
            // Starts at the innermost block node around the reference offset and then walks
            // outward.
            contenderNode = (BlockNode)offset.getContainingNodeOfType(blockNodeC);
            
            // Keep looking up the enclosing block nodes until we reach the
            // contents of a package or the file node.
            while (contenderNode != null)
            {
                // We're looking for a specific position in the contents of a package.
                if (isPackageContentsNode(contenderNode))
                {
                    // We just need to find the last ImportNode in the block.
                    Class importNodeC = importNodeClass;
                    if (importNodeC == null)
                    {
	            		try {
	            			importNodeC = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.ImportNode"); //$NON-NLS-1$
	            		}
	            		catch (ClassNotFoundException e) {
	            			throw new NoClassDefFoundError(e.getMessage());
	            		}
	            		importNodeClass = importNodeC;
                    }
                    // Inside package contents, only imports that end before the caret count, so
                    // the new import goes after the last one above the caret.
                    ImportNode lastImportNode = (ImportNode)findLastChildOfTypeInBlock(contenderNode, referenceOffset, importNodeC);

                    if (lastImportNode != null)
                    {
                        // We found a suitable node.
                        type = ImportLocationType.AFTER_IMPORT;
                        refNode = lastImportNode;
                    }
                    else
                    {
                        // Use the current block node as a reference.
                        type = ImportLocationType.IN_BLOCK;
                        refNode = contenderNode;
                    }
               		// The loop ends at the first package-contents block or file node. If neither
               		// is reached, type and reference node stay null.
               		break;
                }
                else if ((Object) contenderNode instanceof FileNode)
                {
                    // We're looking below file scope to find either a package
                    // block or an import. If an import is found, we want to
                    // insert the new import after it.

                    // If no import is found, we need to check for the
                    // presence of a package block and either place the new import
                    // after it, or at the start of the contender block.
                    Class importNodeC = importNodeClass;
                    if (importNodeC == null)
                    {
	        			try {
	        				importNodeC = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.ImportNode"); //$NON-NLS-1$
	        			}
	        			catch (ClassNotFoundException e) {
	        				throw new NoClassDefFoundError(e.getMessage());
	        			}
	        			importNodeClass = importNodeC;
                    }
                    // At file scope an earlier import is preferred; failing that, an earlier
                    // package block; failing that, the start of the file node.
                    ImportNode lastImportNode = (ImportNode)findLastChildOfTypeInBlock(contenderNode, referenceOffset, importNodeC);

                    if (lastImportNode != null)
                    {
                        // We found a suitable node.
                        type = ImportLocationType.AFTER_IMPORT;
                        refNode = lastImportNode;
                    }
                    else
                    {
                        // See if we can find a packagenode.
                        Class packageC = packageNodeClass;
                        if (packageC == null)
                        {
	                		try {
	                			packageC = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.PackageNode"); //$NON-NLS-1$
	                		}
	                		catch (ClassNotFoundException e) {
	                			throw new NoClassDefFoundError(e.getMessage());
	                		}
	                		packageNodeClass = packageC;
                        }
                        PackageNode lastPackageNode = (PackageNode)findLastChildOfTypeInBlock(contenderNode, referenceOffset, packageC);

                        if (lastPackageNode != null)
                        {
                            // We found an appropriate package node.
                            type = ImportLocationType.AFTER_BLOCK;
                            refNode = lastPackageNode;
                        }
                        else
                        {
                            // We'll use the contender node as a reference.
                            type = ImportLocationType.IN_BLOCK;
                            refNode = contenderNode;
                        }
                    }
               		break;
                }
                else
                {
                   // We'll move up one more level of block scope to try to come
                    // up with our reference node.
                    contenderNode = (BlockNode)contenderNode.getAncestorOfType(blockNodeClass);
                }
            }

            fType = type;
            fReferenceNode = refNode;
        }
        
        /**
         * Finds the last comment in an unbroken chain starting at
         * <code>firstComment</code>. This happens by walking the partitions
         * of the document from <code>firstComment</code> until a default
         * partition containing a character other than a space or tab, or a
         * partition of any other kind, is found.
         */
        private ITypedRegion findLastComment(ITypedRegion firstComment) throws BadLocationException
        {
            ITypedRegion curComment = firstComment;
            int searchOffset = firstComment.getOffset();
            ITypedRegion lastComment = firstComment;

            while (curComment != null)
            {
                // Only the partition types "ac" and "ag" continue the chain; any other type stops
                // the walk.
                if (curComment.getType().equals("ac"))
                {
                    // We have a comment. Remember it and look for the
                    // next comment.
                    lastComment = curComment;
                }
                else if (curComment.getType().equals("ag"))
                {
                    // Check the default code block for the presence of
                    // characters other than spaces and tabs.
                    String code = fDocument.get(curComment.getOffset(), curComment.getLength());
                    Matcher matcher = sSignificantCharPattern.matcher(code);
                    if (matcher.find())
                    {
                        // We found significant characters. We're done
                        // stepping through, for our purposes.
                        break;
                    }
                }
                else
                {
                    // We're done searching.
                    break;
                }

                // A zero-length partition is treated as the end of the document, which keeps the
                // loop from getting stuck at one offset.
                if (curComment.getLength() == 0)
                {
                    // Stop when we get to the end of the document.
                    curComment = null;
                }
                else
                {
                    // Step through each comment or default block.
                    searchOffset = curComment.getOffset() + curComment.getLength();
                    curComment = fDocument.getPartition(searchOffset);
                }
            }

            // If no later comment qualifies, the comment that was passed in is returned.
            return lastComment;
        }
        
        private void computeInsertOffset()
        {
            int insertOffset = -1;

            // Get the offset from the reference node.
            if (fType == ImportLocationType.IN_BLOCK)
            {
                insertOffset = fReferenceNode.getStart();
            }
            else if (fType == ImportLocationType.AFTER_BLOCK)
            {
                // One character past the end of the reference node, so the insertion starts after
                // its last character.
                insertOffset = fReferenceNode.getEnd() + 1;
            }
            else // fType == ImportLocationType.AFTER_IMPORT
            {
                // Start by assuming that our new node will be inserted after.
                insertOffset = fReferenceNode.getEnd() + 1;

                // If the reference import's target package ends with a
                // period, skip one more character past its end.
                if (fReferenceNode instanceof ImportNode)
                {
                    String importString = ((ImportNode)fReferenceNode).getTargetPackage();
                    if (importString != null && importString.endsWith("."))
                    {
                        // For example, a target package "a.b." moves the offset to end + 2 instead
                        // of end + 1.
                        insertOffset = fReferenceNode.getEnd() + 2;
                    }
                }
            }

            try
            {
                // Only IN_BLOCK refines the offset by scanning the partitions that follow the
                // block start.
                if (fType == ImportLocationType.IN_BLOCK)
                {
                    // Step through the document until we find something which
                    // we can use to insert the offset.
                    ITypedRegion curRegion;
                    int curOffset = insertOffset;
                    String text;
                    boolean foundNode = false;

                    // Start with the first region.
                    curRegion = fDocument.getPartition(curOffset);
                    text = fDocument.get(curRegion.getOffset(), curRegion.getLength());

                    // Only look at the text from the insert offset onwards
                    // in the first region.
                    text = text.substring(curOffset - curRegion.getOffset());

                    while (curRegion != null && !foundNode)
                    {
                        if (curRegion.getType().equals("ac"))
                        {
                            // We have a comment. Skip to the end of the
                            // chain of comments.
                            curRegion = findLastComment(curRegion);
                            // Lands on the last character of the comment chain, one before its
                            // end.
                            insertOffset = curRegion.getOffset() + curRegion.getLength() - 1;

                            foundNode = true;
                        }
                        else if (curRegion.getType().equals("mc") ||
                            curRegion.getType().equals("ad"))
                        {
                            // Insert right after this region.
                            insertOffset = curRegion.getOffset() + curRegion.getLength();
                            foundNode = true;
                        }
                        else if (curRegion.getType().equals("ag"))
                        {
                            // Check the default code block for the presence of
                            // characters other than spaces and tabs.
                            Matcher matcher = sSignificantCharPattern.matcher(text);
                            if (matcher.find())
                            {
                                // We found significant characters. We're done
                                // stepping through, for our purposes.
                                foundNode = true;
                            }
                        }
                        else
                        {
                            // Any other partition ends the search.
                            foundNode = true;
                        }

                        // The scan stops on a found position or on a zero-length partition, which
                        // marks the end of the document.
                        if (!foundNode && curRegion.getLength() != 0)
                        {
                            // Step through each comment or default block.
                            curOffset = curRegion.getOffset() + curRegion.getLength();
                            curRegion = fDocument.getPartition(curOffset);
                            text = fDocument.get(curRegion.getOffset(), curRegion.getLength());
                        }
                        else
                        {
                            // We're done searching.
                            curRegion = null;
                        }
                    }
                }
            }
            catch (BadLocationException e)
            {
                // Do nothing.
            }

            fInsertOffset = insertOffset;
        }
        
        /**
         * Adds prefix and suffix characters for the import string, if necessary. This is
         * typically a newline at the start and end of the given string. In special cases
         * such as an open brace on the current line or a non-whitespace character after
         * the cursor position, additional characters may be added.
         * 
         * @param basicImport A string representing the import; should not include
         * spaces/newlines, except whitespace within string literals.
         * @return Returns a string containing the import and any necessary prefix and
         * suffix characters.
         */
        public String addPrefixAndSuffix(String basicImport)
        {
            String newLine = System.getProperty("line.separator", "\n");
            String tabs = "";

            try
            {
                IRegion lineRegion = fDocument.getLineInformationOfOffset(fInsertOffset);
                String line = fDocument.get(lineRegion.getOffset(), lineRegion.getLength());
                // The leading spaces and tabs of the insertion line become the indent for the new
                // lines.
                Matcher matcher = sWhitespacePattern.matcher(line);
                if (matcher.find())
                {
                    tabs = matcher.group();
                }

                // Look for an unclosed open brace on the line.
                int braceOffset = line.lastIndexOf('{');
                int closeBraceOffset = line.lastIndexOf('}');
                // True when the line's last '{' comes after its last '}', or it has a '{' and no
                // '}'. In that case one more indent level is added.
                if ((braceOffset != -1 && closeBraceOffset == -1) || closeBraceOffset < braceOffset)
                {
                    // We should indent.
                    tabs += FlexProjectCore.getDefault().getIndentString();
                }

                String prefix = newLine + tabs;

                // Imports placed after another import get no trailing newline.
                String suffix = "";
                // Every type except AFTER_IMPORT gets a trailing newline and indent.
                if (!fType.equals(ImportLocationType.AFTER_IMPORT))
                {
                    suffix = newLine + tabs;
                }

                // Look for a non-whitespace character after the cursor.
                matcher = sNonWhitespacePattern.matcher(line);
                // Column of the insertion point within its line.
                int start = fInsertOffset - lineRegion.getOffset();
                // If there is text after the insertion point on that line, another newline is
                // added so the text moves onto its own line.
                if (start < line.length())
                {
                    // We have a cursor within the line.
                    if (matcher.find(start))
                    {
                        // We have a non-whitespace character. Add an additional
                        // suffix before moving on.
                        suffix += newLine + tabs;
                    }
                }

                basicImport = prefix + basicImport + suffix;
            }
            catch (BadLocationException e)
            {
                // Do nothing.
            }

            // On a bad location the import is returned with no prefix or suffix.
            return basicImport;
        }
        
        public int getInsertOffset()
        {
            return fInsertOffset;
        }
        
    }


	// Instance Data
	
	///////////////////
	// currentOffset //
	///////////////////
	private int fCurrentOffset;

	////////////////
	// importName //
	////////////////
	private String fImportName;

	////////////
	// fDocument //
	////////////
	private IFlexDocument fDocument;
	
	////////////////
	// setImportName //
	////////////////
	public void setImportName(String importName)
	{
		fImportName = importName;
	}
	
	///////////////
	// doInsert //
	///////////////
	public IRegion doInsert()
	{
        // Finding the location and inserting into the document both run under the code-model lock.
        synchronized (CMFactory.getLockObject())
        {
			// Find the root node.
			IASNode rootNode = ImportUtility.getBaseFileNode();
			ImportLocation location = new ImportLocation(fCurrentOffset, rootNode, fDocument);

			// Get the insertion offset.
			int insertOffset = location.getInsertOffset();
	
			// Add support for wildcards.
			// Add a wildcard if the name ends with a period.
			if (fImportName.length() > 0 && fImportName.charAt(fImportName.length() - 1) == '.')
			{
				// A name that ends in a period becomes a wildcard import, so "a.b." turns into
				// "a.b.*".
				fImportName = fImportName + "*";
			}
	
			// Create and insert the string.
			String insertText = "";
			try
			{
				// An empty name inserts nothing and returns a zero-length region at the insertion
				// offset.
				if (fImportName.length() > 0)
				{
					insertText = "import " + fImportName + ";";

					// Add prefixes, such as newlines, whitespace, etc.
					insertText = location.addPrefixAndSuffix(insertText);

					// Insert the text.
					fDocument.replace(insertOffset, 0, insertText);
				}
				
				// Return the inserted string location, to support selection.
				return new Region(insertOffset, insertText.length());
			}
			catch (BadLocationException e)
			{
	
			}
			
			// Reached only when the document rejects the offset.
			return null;
		}
	}
	
	////////////
	// setDocument //
	////////////
	public void setDocument(IFlexDocument document)
	{
		fDocument = document;
	}
	
	///////////////////
	// setCursorOffset //
	///////////////////
	public void setCursorOffset(int currentOffset)
	{
		fCurrentOffset = currentOffset;
	}
}

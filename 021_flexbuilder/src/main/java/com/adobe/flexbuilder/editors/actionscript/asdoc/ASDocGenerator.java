package com.adobe.flexbuilder.editors.actionscript.asdoc;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberedNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

/**
 * @exclude
 * This class handles creating ASDoc comments for
 * the node at a a specific offset in a document.
 * 
 *
 */
public class ASDocGenerator
{
	
	/**
	 * Loaded lazily by name the first time a file-level lookup needs it, then reused; a missing
	 * class surfaces as NoClassDefFoundError rather than a checked exception.
	 */
	static Class packageNodeClass;
	/**
	 * Loaded lazily by name the first time a block-level lookup needs it, then cached for later
	 * calls.
	 */
	static Class memberedNodeClass;
	
	/**
	 * Return the nearest node corresponding to the cursor
	 * location.  This may either be the containing node
	 * if the cursor is within the body of a method, or the
	 * succeeding node if the cursor is outside the body of
	 * a method.
	 * <p>
	 * The enclosing node may either be a MethodNode or a ClassNode.
	 * If it's a class node, then the first method in that node is
	 * returned.  This is based on the assumption that once you're
	 * outside of a method, the next method is what the user intended
	 * to document.
	 * 
	 * 
	 * @param document The document containing the node.
	 * @param offset The current cursor location.
	 * @return The nearest node, or null if none is found.
	 */
	public static IASNode getNearestNode( IDocument document, int offset )
	{
		IASNode nearestNode = null;
		
		// All code model queries happen under the shared code model lock, so the tree cannot
		// change while offsets and nodes are compared.
		synchronized( CMFactory.getLockObject() )
		{
			// Get the offset information for this node
			// and handle it properly based on whether the
			// containing node is an ASFileNode or a ASBlockNode.
			ASOffsetInformation info = EditorUtility.getOffsetInformation( document, offset );
			// With no offset information the method returns null, and buildASDocStub falls back to
			// a generic comment.
			if( info != null )
			{
				IASNode containingNode = info.getContainingNode();
				if( containingNode instanceof IFileNode )
				{
					// In this case, the nearest class node returned by getContainingNode()
					// will contain the nearest method node returned by getSucceedingNode().
	
					// First make sure we have a class node.
					IDefinition[] nodes = ((IFileNode)containingNode).getAllTopLevelDefinitions( true, true );
					// Only the first top-level definition is searched; other top-level definitions
					// in the file are never considered here.
					if( nodes.length > 0 )
					{
						nearestNode = getNearestFunctionOrVariableNode(nodes[0], offset);
						
						// No member follows the cursor and the cursor sits before the definition's
						// name, so the definition itself becomes the target.
						if(nearestNode == null && offset < nodes[0].getNameStart())
						{
							IASNode tempNode = (IASNode) nodes[0];
							if(packageNodeClass == null)
							{
								try
								{
									packageNodeClass = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.PackageNode");
								}
								catch (ClassNotFoundException ex)
								{
									throw new NoClassDefFoundError(ex.getMessage());
								}
							}
							
							IASNode ancestorNode = tempNode.getAncestorOfType(packageNodeClass);
							if (ancestorNode instanceof PackageNode)
							{
								PackageNode packageNode = (PackageNode) ancestorNode;
								// A cursor above the package keyword is outside every definition,
								// so nothing is documented.
								if(offset < packageNode.getStart())
									return null;
								
								// This span covers the package header, from the package start up
								// to its contents; a cursor there must not pick the class inside.
								Position avoidRegion = new Position(packageNode.getStart(), packageNode.getContents().getStart() - packageNode.getStart());
								if(avoidRegion.includes(offset))
									return null;
							}
							// Reached when the definition has no package ancestor or the cursor
							// lies inside the package contents before the name.
							nearestNode = (IASNode) nodes[0];
						}
					}
					else
					{
						// With no top-level definitions the file node itself supplies whatever
						// node follows the cursor.
						NodeBase fileNode = (NodeBase)containingNode;
						nearestNode = fileNode.getSucceedingNode( offset ); 
					}
				}
				else if( containingNode instanceof BlockNode )
				{
					// If it's a BlockNode, then it must be within a class node.  Climb the
					// AST until the nearest class node is found.
					BlockNode blockNode = (BlockNode) containingNode;
					if(memberedNodeClass == null)
					{
						try
						{
							memberedNodeClass = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.MemberedNode");
						}
						catch (ClassNotFoundException ex)
						{
							throw new NoClassDefFoundError(ex.getMessage());
						}
					}
					
					IASNode containingClassNode = (IASNode) blockNode.getAncestorOfType(memberedNodeClass);
					// A class or interface ancestor gives the member that follows the cursor; any
					// other membered ancestor leaves nearestNode null for the fallback below.
					if (containingClassNode != null)
					{
						if(containingClassNode instanceof IClass)
							nearestNode = getNearestFunctionOrVariableNode((IClass)containingClassNode, offset);
						else if(containingClassNode instanceof IInterface)
							nearestNode = getNearestFunctionOrVariableNode((IInterface)containingClassNode, offset);
					}

					// If neither of these applies, then fall back to the nearest
					// membered node in the block.
					if( nearestNode == null )
						nearestNode = getNearestMemberedNode( (BlockNode) containingNode, offset );
				}
			}
			
		 	return nearestNode;		
		}
	}
	
	/**
	 * Construct an ASDoc stub for the member at a particular location, if
	 * possible.
	 * 
	 * @param document The document containing the node.
	 * @param offset The current cursor location.
	 * @return An <code>ASDocInsertionData</code> object encapsulating the comment
	 * to be inserted and the location where the cursor should be placed.
	 */
	public static ASDocInsertionData buildASDocStub(IDocument document, int offset)
	{
		// getNearestNode takes the lock on its own; the lock is taken again below because the
		// node's type and positions are read outside it.
		IASNode node = getNearestNode(document, offset);
		
		synchronized( CMFactory.getLockObject() )
		{
			// A null node, or any node that is not a function, class, interface or variable, gets
			// a generic stub.
			if( node != null && node instanceof IFunction )
				return generateMethodComment(document, offset, (IFunction)node, node);
			else if (node != null && (node instanceof IClass || node instanceof IInterface))
				return generateClassOrInterfaceComment(document, offset, node);
			else if (node != null && node instanceof IVariable)
				return generateVariableComment(document, offset, node);
			else
			{
				// Here we grab the file's insertion point, not the current offset
				return generateDummyComment(document, EditorUtility.getActiveEditor().getInsertionPointOffset(), offset);
			}	
		}
	}
	

	/**
	 * Construct an ASDoc stub for a variable.  The ASDOC comment is
	 * inserted one line above the selected variable, so that it can
	 * be edited easily.
	 * 
	 * @param document The document containing the node.
	 * @param offset The current cursor location.
	 * @param node The ASNode containing the variable.
	 * @return An <code>ASDocInsertionData</code> object encapsulating the comment
	 * to be inserted and the location where the cursor should be placed.
	 */
	private static ASDocInsertionData generateVariableComment(IDocument document, int offset, IASNode node)
	{
		try
		{
			ASDocInsertionData insertionData = new ASDocInsertionData();
			
			// The insertion point should be the beginning of the variable.
			String whitespace = WhitespaceUtility.getLineWhitespace(document, node.getStart());
			
			// Get the line delimiter of the line being edited.  We will use this for
			// inserting into the source code.
			String lineDelim = document.getLineDelimiter( document.getLineOfOffset(offset) );
			// A line without a delimiter, such as the last line of the document, uses the platform
			// separator instead.
			if( lineDelim == null )
				lineDelim = System.getProperty("line.separator", "\n");
			
			StringBuffer retVal = new StringBuffer();
			retVal.append( whitespace + "/**" + lineDelim );
			retVal.append( whitespace + "* " );
			insertionData.offset = offset + retVal.length();
			retVal.append( lineDelim );
			retVal.append( whitespace + "*/" );
			
			// Appended after the cursor offset is taken, so a trailing delimiter never moves the
			// cursor.
			handleNewlineForEnd( document, offset, lineDelim, retVal );
			
			insertionData.text = retVal.toString();
			
			return insertionData;
		}
		catch( BadLocationException ble )
		{
		}
		
		// Reached only when the document rejects an offset; the caller receives null rather than
		// an exception.
		return null;
	}

	/**
	 * Construct a generic ASDoc stub when no documentable node is found
	 * near the cursor.  The indentation is taken from the line at the
	 * given default offset.
	 * 
	 * @param document The document containing the node.
	 * @param defaultOffset The offset whose line supplies the indentation.
	 * @param offset The current cursor location.
	 * @return An <code>ASDocInsertionData</code> object encapsulating the comment
	 * to be inserted and the location where the cursor should be placed.
	 */
	private static ASDocInsertionData generateDummyComment(IDocument document, int defaultOffset, int offset)
	{
		try
		{
			ASDocInsertionData insertionData = new ASDocInsertionData();
			
			// Get the line delimiter of the line being edited.  We will use this for
			// inserting into the source code.
			String lineDelim = document.getLineDelimiter( document.getLineOfOffset(offset) );
			if( lineDelim == null )
				lineDelim = System.getProperty("line.separator", "\n");
			
			// The insertion point should be at the default offset.  We want to insert sufficient
			// whitespace on *that* line.
			String whitespace = WhitespaceUtility.getLineWhitespace(document, defaultOffset);
			
			StringBuffer retVal = new StringBuffer();
			retVal.append( whitespace + "/**" + lineDelim );
			retVal.append( whitespace + "* " );
			// The same cursor arithmetic as the variable stub: the length of the text before the
			// caret is added to the offset.
			insertionData.offset = offset + retVal.length();
			retVal.append( lineDelim );
			retVal.append( whitespace + "*/" );
			
			handleNewlineForEnd( document, offset, lineDelim, retVal );
			
			insertionData.text = retVal.toString();
			
			return insertionData;
		}
		catch( BadLocationException ble )
		{
		}
		
		// Reached only when the document rejects an offset; the caller receives null.
		return null;
	}

	/**
	 * Construct an ASDoc stub for a class or interface.  The ASDoc comment is
	 * inserted one line above the selected definition, so that it can
	 * be edited easily.
	 * 
	 * @param document The document containing the node.
	 * @param offset The current cursor location.
	 * @param node The node containing the definition.
	 * @return An <code>ASDocInsertionData</code> object encapsulating the comment
	 * to be inserted and the location where the cursor should be placed.
	 */
	private static ASDocInsertionData generateClassOrInterfaceComment( IDocument document,
																	  int offset,
																	  IASNode node )
	{
		try
		{
			ASDocInsertionData insertionData = new ASDocInsertionData();
			
			// The insertion point should be the beginning of the classNode.
			String whitespace = WhitespaceUtility.getLineWhitespace(document, node.getStart());
			
			// Get the line delimiter of the line being edited.  We will use this for
			// inserting into the source code.
			String lineDelim = document.getLineDelimiter( document.getLineOfOffset(offset) );
			if( lineDelim == null )
				lineDelim = System.getProperty("line.separator", "\n");
			
			StringBuffer retVal = new StringBuffer();
			retVal.append( whitespace + "/**" + lineDelim );
			// Class and interface stubs use " * " with a leading space, unlike the variable and
			// dummy stubs, so the cursor lands one character further in.
			retVal.append( whitespace + " * " );
			insertionData.offset = offset + retVal.length();
			retVal.append( lineDelim );
			// The current system user name fills the @author tag; if the property is unset, the
			// text "null" is appended.
			retVal.append( whitespace + " * @author " + System.getProperty("user.name") + lineDelim );
			retVal.append( whitespace + " * " + lineDelim );
			retVal.append( whitespace + " */" );
			
			handleNewlineForEnd( document, offset, lineDelim, retVal );
			
			insertionData.text = retVal.toString();

			return insertionData;
		}
		catch( BadLocationException ble )
		{
		}
		
		
		return null;
	}

	/**
	 * Construct an ASDoc stub for the function at the specified
	 * offset.  The ASDoc comment is inserted one line above the
	 * selected method, so that it can be edited easily.
	 * 
	 * @param document The document containing the node.
	 * @param offset The current cursor location.
	 * @return An <code>ASDocInsertionData</code> object encapsulating the comment
	 * to be inserted and the location where the cursor should be placed.
	 */
	private static ASDocInsertionData generateMethodComment(IDocument document, int offset, IFunction function, IASNode node)
	{
		
		IVariable[] arguments = function.getArguments();
		// If the return type cannot be resolved, the declared return type text is used. If that is
		// also null, no @return tag is written.
		IType returnType = function.resolveReturnType( new ASDefinitionCache() );
		// Only the exact text "void" suppresses @return; any other name, even an unresolved one,
		// adds the tag.
		String returnTypeString = (returnType != null)?returnType.getName():function.getReturnType();
		
		try
		{
			ASDocInsertionData insertionData = new ASDocInsertionData();
			
			// The insertion point should be the beginning of the node.
			String whitespace = WhitespaceUtility.getLineWhitespace(document, node.getStart());
			
			// Get the line delimiter of the line being edited.  We will use this for
			// inserting into the source code.
			String lineDelim = document.getLineDelimiter( document.getLineOfOffset(offset) );
			if( lineDelim == null )
				lineDelim = System.getProperty("line.separator", "\n");
			
			StringBuffer retVal = new StringBuffer(whitespace + "/**" + lineDelim);
			retVal.append( whitespace + " * " );
			// The cursor goes on the summary line, before the @param and @return lines, so their
			// lengths never shift it.
			insertionData.offset = offset + retVal.length();
			retVal.append( lineDelim );
			
			// Iterate through all the arguments and add @param tags for them.
			for( int i = 0; i < arguments.length; i++ )
			{
				// One @param line is written per argument, in declaration order; a function with
				// no arguments gets none.
				retVal.append( whitespace + " * @param " + arguments[i].getName() + lineDelim );
			}
			
			// If the method returns a value, then add a @return tag.
			if( returnTypeString != null && !returnTypeString.equals("void"))
				retVal.append( whitespace + " * @return " + lineDelim );
			
			
			// A blank " * " line always closes the tag list, so the stub has at least one empty
			// line even with no tags.
			retVal.append( whitespace + " * " + lineDelim );
			retVal.append( whitespace + " */" );
			
			handleNewlineForEnd( document, offset, lineDelim, retVal );
			
			insertionData.text = retVal.toString();
			
			return insertionData;
		}
		catch( BadLocationException ble )
		{
		}
		
		return null;
	}
	
	/**
	 * Utility method for adjusting the inserted text if the original insertion
	 * point is on a non-empty line.
	 * 
	 * @param document The current document.
	 * @param offset The document offset where the insertion point is.
	 * @param lineDelim The line-delimiter characters.
	 * @param retVal The original ASDoc comment.
	 * 
	 * @throws BadLocationException If the offset is invalid.
	 */
	private static void handleNewlineForEnd(IDocument document, int offset, String lineDelim, StringBuffer retVal) throws BadLocationException
	{
		// If the insertion happens on a line that has other text on
		// it, then we need to insert a newline after our ASDoc comment,
		// so that the existing text isn't affected.
		IRegion lineRegion = document.getLineInformationOfOffset(offset);
		// The line is read without its delimiter; whitespace-only lines count as empty and get no
		// extra delimiter.
		String line = document.get( lineRegion.getOffset(), lineRegion.getLength() );
		if( line.trim().length() > 0 )
			retVal.append( lineDelim );		
	}
	
	/**
	 * Utility method for finding the nearest function or variable node after
	 * the specified offset.
	 * 
	 * @param classNode The Class Node containing the offset.
	 * @param offset The current cursor offset.
	 * @return The nearest ASNode, or null if none is found. 
	 */
	private static IASNode getNearestFunctionOrVariableNode(IDefinition classNode, int offset)
	{
		if(classNode != null)
		{
			IASNode succeedingNode = null;
			// Only MemberedNode definitions can be searched; any other IDefinition yields null.
			if(classNode instanceof MemberedNode)	// MemberedNode contains getSucceedingNode( )
				succeedingNode = ((MemberedNode)classNode).getSucceedingNode(offset);
			
			// The node must start strictly after the cursor, so a node that starts at the cursor
			// or contains it is skipped.
			if( succeedingNode != null && succeedingNode.getStart() > offset )
			{
				if (succeedingNode instanceof IFunction)
					return succeedingNode;
				else if (succeedingNode instanceof IVariable)
					return succeedingNode;
				else if (succeedingNode instanceof ModifiersNode)
					return getNearestFunctionOrVariableNode(classNode, succeedingNode.getEnd());
			}
		}
		
		// If the node tree hasn't been rebuilt, or if anything weird happens, return null.
		return null;		
	}
	
	/**
	 * Utility method for finding the nearest membered node after
	 * the specified offset, existing within an ASBlockNode.
	 * 
	 * @param blockNode The Block Node containing the offset.  Presumably this is
	 * contained within a class, though it doesn't have to be.
	 * @param offset The current cursor offset.
	 * @return The nearest ASNode, or null if none is found. 
	 */
	private static MemberedNode getNearestMemberedNode(BlockNode blockNode, int offset)
	{
		if(blockNode != null)
		{
			IASNode succeedingNode = blockNode.getSucceedingNode(offset);
			
			// This uses the same strictly-after rule as the function and variable search, so a
			// node that begins at the cursor is skipped.
			if( succeedingNode != null && succeedingNode.getStart() > offset )
			{
				if(succeedingNode instanceof MemberedNode)
					return (MemberedNode)succeedingNode;
				else if (succeedingNode instanceof ModifiersNode)
					return getNearestMemberedNode(blockNode, succeedingNode.getEnd());
			}
		}

		// If the node tree hasn't been rebuilt, or if anything weird happens, return null.
		return null;		
	}
	
}

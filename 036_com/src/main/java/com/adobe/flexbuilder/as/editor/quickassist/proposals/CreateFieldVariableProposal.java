package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * This proposal creates a variable field and inserts it into the class.
 */
public class CreateFieldVariableProposal extends LinkedRenameProposal {

	/**
	 * Linked mode position group for the name space
	 * of the variable.
	 */
	private LinkedModeProposalPositionGroup fGroup;
	
	/**
	 * The variable identifier node (the node for which to create the field)
	 */
	private IIdentifierNode identifierNode;
	
	/**
	 * The type of the variable
	 */
	private String variableType;
	
	/**
	 * Namespace to use for the name space
	 */
	private String namespace;

	/**
	 * The offset in the current document.
	 */
	private int offset;

	/**
	 * The active document.
	 */
	private IDocument document;
	
	/**
	 * Whether we should replace the existing variable.
	 */
	private boolean replaceEdit;

	/**
	 * Creates the variable field proposal.
	 * @param viewer				The current text viewer.
	 * @param offset				The offset in the current document (used for import insertion)
	 * @param identifierNode		The variable node for which to create the variable field
	 * @param variableType			The type of the variable
	 * @param wantReplaceOperation	Whether or not we should do a replace operation.
	 */
	public CreateFieldVariableProposal(
		ITextViewer viewer, 
		int offset, 
		IIdentifierNode identifierNode,
		String variableType,
		boolean wantReplaceOperation
		) 
	{
		// Hands the trigger offset to the base proposal; the same value is kept in the offset
		// field, which is later used as the import insertion point.
		super(viewer, offset);
		setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateField", identifierNode.getName())); 
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateFieldInfo")); 
		this.identifierNode = identifierNode;
		this.variableType = variableType;
		this.replaceEdit = wantReplaceOperation;
		this.offset = offset;
	}
	
	@Override
	public void apply(ITextViewer viewer, int offset)
	{
		try {
				// the actual name of the variable
                String name = computeValidVariableName(identifierNode, identifierNode.getName());

				document = viewer.getDocument();
				// Tracked positions move with later edits, so the original name and end offsets
				// stay correct after the declaration is inserted above them.
				final Position fNamePosition = new Position(identifierNode.getStart());
				document.addPosition(fNamePosition);
                final Position fTypePosition = new Position(identifierNode.getEnd());
                document.addPosition(fTypePosition);
                Position namespaceOffsetPosition = null;

				// The cast assumes the viewer's document is always an IASModel; another document
				// type fails here with a ClassCastException that is not caught.
				IASModel model = (IASModel)document;
				IVariableElement varElem = model.createVariableElement();
				varElem.setName(name);
				varElem.setGenerateExtraLine(false);
		
				// set the namespace
				if ( namespace != null && !namespace.equals("") )
				{
	                varElem.setNamespace(namespace);
				}
				else
				{
	                varElem.setNamespace(INamespaceConstants.private_);
				}

                // determine if anywhere up the hierarchy we have static then
                // set the static
                synchronized (CMFactory.getLockObject()) {
                    // Walks outward to the outermost enclosing function, so a closure inside a
                    // static method still gives a static field.
                    IASNode ancestor = identifierNode.getAncestorOfType(IFunctionNode.class) ;
                    while ( ancestor != null )
                    {
                        IASNode parentFunction = ancestor.getAncestorOfType(IFunctionNode.class);
                        if ( parentFunction != null )
                        {
                            ancestor = parentFunction;
                        }
                        else
                        {
                            break;
                        }
                    }

                    // Only the outermost function's modifier is checked. Code outside any function
                    // leaves ancestor null, so no static modifier is added.
                    if ( ancestor != null && ((IFunctionNode)ancestor).hasModifier(ASModifier.STATIC) )
                    {
                        varElem.addModifier(IASKeywordConstants.STATIC);
                    }
                }
				varElem.setType(variableType);
				varElem.setReplaceTarget(replaceEdit);
                IRegion declarationRegion = null;
				final TextEdit multiTextEdit = new MultiTextEdit();
                // In replace mode the declaration is written at the identifier itself. Otherwise
                // it goes into the enclosing class, and the identifier start is passed as a
                // position hint.
                if ( replaceEdit )
                {
                    declarationRegion = model.insertVariable(
                            varElem, 
                            identifierNode, 
                            VariableInsertPosition.DEFAULT, 
                            -1);
                }
                else
                {
                    declarationRegion = model.insertVariable(
                            varElem, 
                            identifierNode.getAncestorOfType(IClassNode.class), 
                            VariableInsertPosition.DEFAULT, 
                            identifierNode.getStart());

                    // rename the usage if the name had to be changed to avoid a conflict
                    if ( !name.equals(identifierNode.getName()) )
                    {
                        // Uses the tracked position rather than the node start, because inserting
                        // the declaration may have shifted the usage.
                        ReplaceEdit replaceEdit = new ReplaceEdit(fNamePosition.getOffset(), identifierNode.getName().length(), name);
                        multiTextEdit.addChild(replaceEdit);
                    }
                }
				
				// All the declaration is done, so now get the position for the namespace
                String newDecl = document.get(declarationRegion.getOffset(), declarationRegion.getLength());
                // Assumes the new declaration contains the private keyword. If setNamespace put
                // another namespace there, indexOf returns -1 and the position starts one
                // character before the declaration.
                int nsIndex = newDecl.indexOf(INamespaceConstants.private_);
                Position namespacePosition = new Position(declarationRegion.getOffset() + nsIndex, INamespaceConstants.private_.length());
                document.addPosition(namespacePosition);

                // Finds "name:" to locate the identifier in the declaration. For example, name
                // "count" matches "count:int".
                int colonIdx = newDecl.indexOf(name+":");
				if (colonIdx!=-1) 
				{
				    namespaceOffsetPosition = new Position(declarationRegion.getOffset() + colonIdx);
				    document.addPosition(namespaceOffsetPosition);
				}

				// Applied after the declaration is inserted, so its offset comes from the tracked
				// position and not the stale one.
				multiTextEdit.apply(document);

				// Import handling and linked mode need a file location, which only an
				// IFlexDocument provides.
				if (document instanceof IFlexDocument==false)
                {
				    return;
                }
				
				// Add an import for the first matching fully qualified name, if any.
				IFlexDocument flexDocument = (IFlexDocument) document;
				
				IPath sourcePath = flexDocument.getLocation();

                synchronized(CMFactory.getLockObject())
                {
                    IProject javaProject = CMFactory.getManager().getProjectForFile(sourcePath);
                    IClassNameIndex classNameIndex = (IClassNameIndex) javaProject.getIndex("className");
                    IInterfaceNameIndex interfaceNameIndex = (IInterfaceNameIndex)javaProject.getIndex("interface");
    				                
                    // The TreeSet removes duplicates and sorts the names, so the alphabetically
                    // first qualified name is the one imported.
                    Set<String> fullyQualifiedNames = new TreeSet<String>();
    
                    // Look for a class or interface with a qualified name
                    IClassDefinition qualifiedClass = classNameIndex.getByQualifiedName(variableType);
                    IInterfaceDefinition qualifiedInterface = interfaceNameIndex.getByQualifiedName(variableType);
                    if (qualifiedClass!=null)
                    {
                        fullyQualifiedNames.add(qualifiedClass.getQualifiedName());
                    }
                    if (qualifiedInterface!=null)
                    {
                        fullyQualifiedNames.add(qualifiedInterface.getQualifiedName());
                    }
                    IClassDefinition[] qualifiedClasses = classNameIndex.getByShortName(variableType);
                    for (IClassDefinition cn : qualifiedClasses)
                    {
                        fullyQualifiedNames.add(cn.getQualifiedName());
                    }
                    IInterfaceDefinition[] qualifiedInterfaces = interfaceNameIndex.getByShortName(variableType);
                    for (IInterfaceDefinition cn : qualifiedInterfaces)
                    {
                        fullyQualifiedNames.add(cn.getQualifiedName());
                    }

                    Iterator<String> it = fullyQualifiedNames.iterator();
                    // At most one import is added. If nothing matches the type, no import is
                    // added.
                    if ( it.hasNext() )
                    {
                        String fqName = it.next();
                        insertImportStatement(fqName);
                    }
                }

				// No "name:" text was found in the new declaration
				if (namespaceOffsetPosition==null)
					return;
	
				// Set up linked mode for the new declaration.
				IDefinitionLink defInfo = LookupManager.Instance().getDefinitionLink(model,namespaceOffsetPosition.getOffset());

				if (defInfo != null)
				{
				    // Base class linked-mode positions
    				this.setDefinitionLink(defInfo);
    				// Positions specific to this proposal implementation
                    this.createNamespaceGroup(document, namespacePosition);
      			    // Linked mode ends at the tracked end of the original identifier.
      			    this.setEndOffset(fTypePosition.getOffset());
      			    // Call the base impl of apply() to get the base class positions set up.
      			    super.apply(viewer, namespaceOffsetPosition.getOffset());
				}

                // Replace mode selects the name inside the new declaration. Otherwise the
                // selection is on the usage.
                if ( replaceEdit )
                {
                    viewer.setSelectedRange(namespaceOffsetPosition.getOffset(), name.length());
                }
                else
                {
                    viewer.setSelectedRange(fNamePosition.getOffset(), name.length());
                }
                
                // The type position is not removed here.
                document.removePosition(fNamePosition);
                document.removePosition(namespaceOffsetPosition);
                document.removePosition(namespacePosition);
			}
			catch (MalformedTreeException exception) {
	            GlobalLog.log(exception.getLocalizedMessage(), exception);
			} 
			catch (BadLocationException exception) {
	            GlobalLog.log(exception.getLocalizedMessage(), exception);
			}
	}
	
	/**
	 * This basically adds an import statement into the document, 
	 * if we have an IASModel.
	 * @param fullyQualifiedName	The fully qualified name to insert, e.g. "mx.collections.ArrayCollection"
	 */
	private void insertImportStatement(String fullyQualifiedName) {

		// The rewrite session below also requires IDocumentExtension4; a model that lacks it fails
		// the cast.
		if (document instanceof IASModel == false)
            return;

		// A sequential rewrite session groups the import insertion into one batched change. The
		// finally block ends the session even if insertion throws.
		DocumentRewriteSession session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
		try {
			((IASModel)document).insertImport(fullyQualifiedName, offset);
		}
		finally {
			((IDocumentExtension4)document).stopRewriteSession(session);
		}
	}

	/**
	 * Attempts to compute a valid variable name for the given node.
	 * @param expressionNode	The node for which to create the variable.
	 * @param variableNameBase	The name to start from.
	 * @return The name for the variable that will not conflict with other definitions.
	 */
	private String computeValidVariableName(IASNode expressionNode, String variableNameBase) {
	    synchronized(CMFactory.getLockObject())
	    {
    		String baseName = variableNameBase;
    			
    		// Outside a class, or without a scope, no conflict check is done and the name is
    		// returned unchanged.
    		IClassDefinition node = (IClassDefinition) CodeModelSupport.getDefinition(expressionNode.getAncestorOfType(IClassNode.class));
    		if (node == null) {
    			return baseName;
    		}
    
    		IASScope scope = expressionNode.getContainingScope().getScope();
    		if (scope == null) {
    			return baseName;
    		}
    
    		// Conflicts are searched among variables and functions in all scopes and at every
    		// access level, relative to the node's scope.
    		ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES_AND_FUNCTIONS,ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,ASDefinitionFilter.AccessValue.ALL,expressionNode.getContainingScope());
    		
    		String name = baseName;
    		// Suffixes start at 2. For example, "count" becomes "count2", then "count3", until no
    		// definition has that name.
    		int ii=2;
    		ASDefinitionCache cache = new ASDefinitionCache();

    		while (true) {
    			ArrayList<IDefinition> existingDefinitions = new ArrayList<IDefinition>();
    			ASScopeUtils.findAllDefinitionsByName(scope, cache.getProject(), name, filter, existingDefinitions);
    			if (existingDefinitions.size() == 0) {
    				break;
    			}
    			else if (existingDefinitions.size() == 1 && existingDefinitions.get(0) == expressionNode) {
    				break;
    			}
                else if (existingDefinitions.get(0).isImplicit())
                {
                    break;
                }
    			else {
    				name = baseName+String.valueOf(ii);
    				ii++;
    			}
    		}
    		return name;
	    }
	}
	
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("fieldPrivate");
	}

	/**
	 * Creates the array/string list of namespaces for the data
	 * entry field.
	 * @param document			The document -- used to construct a linked 
	 * 							mode position group.
	 * @param namespacePosition	The position of the namespace text in the
	 * 							document.
	 */
	private void createNamespaceGroup(IDocument document, Position namespacePosition)
	{
		// The namespace position gets a choice list of private, protected and public in linked
		// mode.
		fGroup = new LinkedModeProposalPositionGroup("namespace"); //$NON-NLS-1$
		fGroup.addPosition(namespacePosition, 1);
		
		fGroup.addProposal(INamespaceConstants.private_, INamespaceConstants.private_, null);
		fGroup.addProposal(INamespaceConstants.protected_, INamespaceConstants.protected_, null);
		fGroup.addProposal(INamespaceConstants.public_, INamespaceConstants.public_, null);
	}

	/**
	 * Sets the name space to use for the name space modifier of the variable.
	 * @param nameSpace		The name space to use.
	 */
	public void setNameSpace(String nameSpace)
	{
		namespace = nameSpace;
	}
	
}

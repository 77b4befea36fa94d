package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.common.IImportTarget;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.asdoc.ASDocCommentBuilder;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocInput;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Completion proposal for ActionScript code.
 */

public class ActionScriptCompletionProposal extends FlexCompletionProposal implements ICompletionProposalExtension,
		ICompletionProposalExtension2, ICompletionProposalExtension5, ICompletionProposalExtension6 {

	private boolean fAddImport;
	private Set<String> fQualifiedNameForImport;
	private String fDefinitionQualifiedName;
	private String fDefinitionType;
	private ASType fType;
	private String fValueString;
	private String fNamespace;
	private IDefinitionComment fCommentRef;
	private String fContainer;

	/** This proposal's recommended tag processor. */
	private RecommendedTagProcessor fRecProcessor = null;

	/**
	 * Creates a new completion proposal. All fields are initialized based on the provided information.
	 * 
	 * @param definition
	 *            The associated definition
	 * @param displayString
	 *            the string to be displayed for the completion proposal
	 * @param replacementString
	 *            the actual string to be inserted into the document
	 * @param image
	 *            The associated image
	 * @param type
	 *            The associated type
	 */
	public ActionScriptCompletionProposal(IDefinition definition, String displayString, String replacementString,
			Image image, ASType type) {

		super();

		fReplacementString = replacementString;
		fDisplayString = displayString;
		fType = type;
		fImage = image;

		if (definition != null) {
			// get container - package for types/packages, type for members
			if ((definition instanceof ITypeDefinition)
					|| ((definition instanceof INamespaceDefinition) && (((INamespaceDefinition) definition)
							.getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER))) {
				fDefinitionQualifiedName = definition.getQualifiedName();
				fContainer = definition.getPackageName();

				// only perform recommended tag processing on classes
				if (definition instanceof IClassDefinition) {
					fRecProcessor = new RecommendedTagProcessor((IClassDefinition) definition, CMFactory.getManager()
							.getLastProject());

					// do not create a processor when not recommended nor
					// discouraged
					if (fRecProcessor.isRecommended() && !fRecProcessor.isDiscouraged()) {
						fRecProcessor = null;
					}
				}

			} else {
				IDefinition node = definition.getAncestorOfType(ITypeDefinition.class);
				if (node != null) {
					fContainer = ((ITypeDefinition) node).getBaseName();
				} else {
					node = definition.getAncestorOfType(IPackageDefinition.class);
					if (node != null) {
						fContainer = ((IPackageDefinition) node).getBaseName();
					}
				}
			}

			// An empty container falls back to the default label, except for packages and the void
			// entry.
			if (!(definition instanceof IPackageDefinition) && ((fContainer == null || fContainer.length() == 0))
					&& (fDisplayString.compareTo(ITypeConstants.void_) != 0)) {
				fContainer = Messages
						.getString("ActionScriptCompletionProposal.Default"); //$NON-NLS-1$
			}

			fNamespace = CodeModelSupport.getNamespace(definition);

			if (definition instanceof IDocumentableDefinition) {
				fCommentRef = ASDocUtils.getCommentForDefinition(CodeModelSupport.findCompilerProjectForDefinition(((IDocumentableDefinition) definition)), ((IDocumentableDefinition) definition));
			}

			if (definition instanceof IVariableDefinition) {

				// package members
				if (((IVariableDefinition) definition).getVariableClassification() == IVariableDefinition.VariableClassification.PACKAGE_MEMBER) {
					fDefinitionQualifiedName = definition.getQualifiedName();
					fContainer = definition.getPackageName();
					// getPackageName is expected to be non-null here, since the length is read
					// without a null check.
					if (fContainer.length() == 0)
						fContainer = Messages
								.getString("ActionScriptCompletionProposal.Default"); //$NON-NLS-1$
				}

				// add to the value string
				fValueString = ASDefinitionLabelProvider.getTypeSignature((IVariableDefinition) definition, true, true);

			}

			if (definition instanceof IFunctionDefinition && ((IFunctionDefinition) definition)
					.getFunctionClassification() == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER) {
				fDefinitionQualifiedName = definition.getQualifiedName();
				fContainer = definition.getPackageName();
				if (fContainer.length() == 0)
					fContainer = Messages
							.getString("ActionScriptCompletionProposal.Default"); //$NON-NLS-1$
			}
		}
		// Package proposals are never auto-inserted.
		if (type == ASType.PACKAGE) {
			fIsAutoInsertable = false;
		}
	}

	/**
	 * Check to see if the qualified names match. If this object has a null
	 * qualified name this will always return false.
	 * 
	 * @param qualifiedName
	 *            – The string with which to compare the qualified names
	 * @return True if the qualified names match, false otherwise
	 */
	public boolean matchesQualifiedName(String qualifiedName) {
		if (qualifiedName == null)
			return false;
		return ((fDefinitionQualifiedName != null) && (fDefinitionQualifiedName.equals(qualifiedName)))
				? true
				: false;
	}

	/**
	 * Sets the definition type for this object.
	 * 
	 * @param qualifiedName
	 *            – The type this representing the contributing completion proposal.
	 */
	public void setDefinitionType(String qualifiedName) {
		fDefinitionType = qualifiedName;
	}

	/**
	 * Check to see if the type names match. If this object has a null
	 * definition type this will always return false.
	 * 
	 * @param qualifiedName
	 *            – The string with which to compare the type names
	 * @return True if the type names match, false otherwise
	 */
	public boolean matchesType(String qualifiedName) {
		if (qualifiedName == null)
			return false;
		return ((fDefinitionType != null) && (fDefinitionType.equals(qualifiedName))) ? true : false;
	}

	/**
	 * Gets the qualified name associated to this completion.
	 * 
	 * @return The qualified name
	 */
	public String getQualifiedName() {
		return fDefinitionQualifiedName;
	}

	/**
	 * Method to set the import state.
	 * 
	 * @param addImport
	 *            The import state
	 */
	public void setAddImport(boolean addImport) {
		fAddImport = addImport;
	}

	/**
	 * Adds a qualified name used for imports.
	 * 
	 * @param qualifiedName
	 *            String representing the qualified name.
	 */
	public void addQualifiedImportName(String qualifiedName) {
		if (fQualifiedNameForImport == null) {
			fQualifiedNameForImport = new HashSet<String>(5);
		}
		fQualifiedNameForImport.add(qualifiedName);
	}

	public void removeQualifiedImportName(String qualifiedName) {
		if (fQualifiedNameForImport == null) {
			return;
		}
		fQualifiedNameForImport.remove(qualifiedName);
	}

	/**
	 * Prepare the current state of the completion proposal for any
	 * potential post processing (based on the type) that is needed.
	 * For types and package members this strips the proposal's own
	 * qualified name out of the qualified names for import.
	 */

	public void prepareToPostProcess() {
		// The proposal's own qualified name is removed from the import names, so that applyImport
		// can fall back to inserting that name by itself.
		switch (fType) {
		case CLASS:
		case INTERFACE:
		case PACKAGE_FUNCTION:
		case PACKAGE_VARIABLE:
		case NAMESPACE:
			if (fDefinitionQualifiedName != null) {
				removeQualifiedImportName(fDefinitionQualifiedName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the {@link ASType} associated with this completion proposal.
	 * 
	 * @param type
	 *            The type
	 */
	public void setHintType(ASType type) {
		fType = type;
	}

	/**
	 * Gets the {@link ASType} associated with this completion proposal.
	 * 
	 * @return The type
	 */
	public ASType getHintType() {
		return fType;
	}

	public boolean isType(ASType type) {
		if (type == fType) {
			return true;
		}
		return false;
	}

	public IInformationControlCreator getInformationControlCreator() {
		return ASDocControlCreator.createAssistControl(false);
	}

	@Override
	public String getAdditionalProposalInfo() {
		IPreferenceStore prefs = ASCorePlugin.getDefault().getPreferenceStore();
		if (!prefs.getBoolean("asdocInHints")) { //$NON-NLS-1$
			return null;
		}
		if (fCommentRef != null) {
			// Reading the comment holds the code model lock. An empty ASDoc text falls back to the
			// inherited info.
			synchronized (CMFactory.getLockObject()) {
				ASDocCommentBuilder docBuilder = new ASDocCommentBuilder(false);
				String info = docBuilder.getASDocText(fCommentRef, false);
				if (info.length() > 0) {
					return docBuilder.wrapHTMLContent(info);
				}
			}
		}
		return super.getAdditionalProposalInfo();
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		IPreferenceStore prefs = ASCorePlugin.getDefault().getPreferenceStore();
		if (!prefs.getBoolean("asdocInHints")) { //$NON-NLS-1$
			return null;
		}
		// ASDoc input is built under the code model lock, and null is returned when there is no
		// content to show.
		synchronized (CMFactory.getLockObject()) {
			ASDocInput input = new ASDocInput(fCommentRef);
			if (input.hasContent()) {
				return input;
			}
		}
		return null;
	}

	public boolean shouldInsertQualifiedName(IASModel model, int offset) {
		switch (fType) {
		case CLASS:
		case INTERFACE:
		case PACKAGE_FUNCTION:
		case PACKAGE_VARIABLE:
		case NAMESPACE:
			// Strip the ().
			String replacementName = fReplacementString;
			// Parentheses are removed so that a function proposal such as "foo()" matches imports
			// by its bare name.
			replacementName = replacementName.replace("(", "");
			replacementName = replacementName.replace(")", "");
			// First lets see if there is an existing import.
			List<String> shortNames = ((BaseASModel) model).getExistingImportsForShortName(replacementName,
					fInitialOffset);
			// Any existing import of this short name that is neither a wildcard over this
			// definition's package nor this exact definition makes the short name ambiguous, so
			// the qualified name is needed.
			for (String importName : shortNames) {
				if ((importName != null) && (fDefinitionQualifiedName != null)) {
					IImportTarget factory = CMFactory.getImportTargetFactory()
							.getImportTargetForQualifiedName(importName);
					if (factory.isWildcard()) {
						IImportTarget factory2 = CMFactory.getImportTargetFactory()
								.getImportTargetForQualifiedName(fDefinitionQualifiedName);
						if (factory2.getTargetPackage().compareTo(factory.getTargetPackage()) == 0) {
							// indeed we do already have a wildcard import, so we can skip inserting the
							// fully qualified name
							continue;
						}
					} else {
						// The import is this definition, so it does not call for the qualified name.
						if (importName.compareTo(fDefinitionQualifiedName) == 0) {
							continue;
						}
					}
					return true;
				}
			}
			// Without a qualified name there is nothing to insert, so the scope search is skipped.
			if (fDefinitionQualifiedName == null)
				return false;
			// No import found, lets look to see if the name exists at the current spot in the file because we will
			// need to use the qualified name to ensure no compiler errors.
			synchronized (CMFactory.getLockObject()) {
				IASNode fileNode = model.getBaseFileNode();
				// Perform a search to see if we have any conflicts.
				ASOffsetInformation offsetInformation = new ASOffsetInformation(offset, fileNode);
				IASNode containingNode = offsetInformation.getContainingNode();

				// The walk climbs to the nearest scoped node so that definitions visible at the
				// offset can be searched.
				while (containingNode != null && !(containingNode instanceof IScopedNode)) {
					containingNode = containingNode.getParent();
				}
				if (containingNode instanceof IScopedNode) {
					// Lets search the scoped node
					IScopedNode scopedNode = (IScopedNode) containingNode;
					ASDefinitionCache searchCache = new ASDefinitionCache(scopedNode);
					ArrayList<IDefinition> outResult = new ArrayList<IDefinition>();
					ASScopeUtils.findAllDefinitionsByName(scopedNode.getScope(), searchCache.getProject(), fReplacementString,
							ASDefinitionFilter.createAllClassesAndInterfacesFilter(scopedNode), outResult);

					for (IDefinition def : outResult) {
						// Only a different definition with the same name from the containing
						// node's own package causes a conflict that needs the qualified name.
						if (def.getQualifiedName().compareTo(fDefinitionQualifiedName) != 0) {
							if (def.getPackageName().compareTo(containingNode.getPackageName()) == 0) {
								return true;
							}
						}
					}

				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {

		// A typed trigger character is inserted at the cursor position unless the character just
		// before it is already that trigger, and the cursor then advances by one. For the
		// replacement "foo(" with the cursor at 4 and trigger '(', nothing is added.
		if (trigger != '\0') {
			StringBuffer replaceBuffer = new StringBuffer(getReplacementString());
			if (fCursorOffset > 0 && fCursorOffset <= replaceBuffer.length()
					&& replaceBuffer.charAt(fCursorOffset - 1) != trigger) {
				replaceBuffer.insert(fCursorOffset, trigger);
				fCursorOffset++;
			}
			String newString = replaceBuffer.toString();
			setReplacementString(newString);
		}
		IDocument document = viewer.getDocument();

		if (document instanceof IASModel) {
			// The sequential rewrite session groups the name replacement, the import insertions
			// and the organize step, and the finally block always closes it.
			DocumentRewriteSession session = ((IDocumentExtension4) document)
					.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
			try {
				// First try to see if we are inside an import statement, if so, don't
				// substitute the qualified name for a short name.
				synchronized (CMFactory.getLockObject()) {
					IASNode fileNode = ((IASModel) document).getBaseFileNode();
					ASOffsetInformation offsetInformation = new ASOffsetInformation(offset, fileNode);
					IASNode containingNode = offsetInformation.getContainingNode();
					// A qualified name is inserted only outside import statements, identifiers and
					// member access expressions, and only when shouldInsertQualifiedName reports a
					// conflict or a differing import. When no node contains the offset, only that
					// check decides whether the name is qualified.
					if (((containingNode == null) || ((containingNode.getAncestorOfType(IImportNode.class) == null)
							&& (containingNode.getAncestorOfType(IIdentifierNode.class) == null)
							&& (containingNode.getAncestorOfType(IMemberAccessExpressionNode.class) == null)))
							&& shouldInsertQualifiedName((IASModel) document, offset)) {
						// Make the cursor offset move by the length difference between the shorter
						// name and the longer name.
						fCursorOffset += (fDefinitionQualifiedName.length() - fReplacementString.length());
						fReplacementString = fDefinitionQualifiedName;
					}
				}
				// The replacement must happen before applyImport, because the import step adjusts
				// fReplacementOffset and fInitialOffset by text it inserts above the caret.
				super.apply(viewer, trigger, stateMask, offset);

				applyImport(offset, (IASModel) document);
			} finally {
				((IDocumentExtension4) document).stopRewriteSession(session);
			}
		} else {
			super.apply(viewer, trigger, stateMask, offset);
		}
	}

	public boolean hasPostProcessBehavior() {
		switch (fType) {
		case EVENT:
		case OVERRIDDEN_FUNCTION:
		case PACKAGE_FUNCTION:
		case PACKAGE_VARIABLE:
		case NAMESPACE:
		case CLASS:
		case INTERFACE:
			return true;

		default:
			return false;
		}
	}

	public void applyImport(int offset, IASModel document) {

		int adjust = 0;
		// Only the proposal types listed in hasPostProcessBehavior may add imports; for any other
		// type the flag is dropped.
		if (!hasPostProcessBehavior()) {
			fAddImport = false;
		}
		if (fAddImport) {
			try {
				// When no import names were collected, the proposal's own qualified name is used,
				// or else the display string.
				if (fQualifiedNameForImport == null || fQualifiedNameForImport.size() == 0) {
					if (fQualifiedNameForImport == null) {
						fQualifiedNameForImport = new HashSet<String>(1);
					}
					// Add the name based either on the qualified name, or on the display string.
					if (fDefinitionQualifiedName != null) {
						fQualifiedNameForImport.add(fDefinitionQualifiedName);
					} else {
						// No qualified name, so just use the display string.
						fQualifiedNameForImport.add(getDisplayString());
					}
				}
				// Add the imports.
				Iterator<String> iterator = fQualifiedNameForImport.iterator();
				HashSet<String> importedNames = new HashSet<String>();
				while (iterator.hasNext()) {
					String temp = null;
					String nameToUse = null;
					temp = iterator.next();
					// Null or empty names fall back to the display string; importedNames then
					// keeps a name that appears twice from being inserted twice.
					if ((temp != null) && !temp.equals("")) {
						nameToUse = temp;
					} else {
						nameToUse = getDisplayString();
					}
					if (importedNames.contains(nameToUse)) {
						continue;
					}
					importedNames.add(nameToUse);
					// Update any offset information that has occurred as a result of the file changing.
					IRegion region = document.insertImport(nameToUse, offset);
					// This adjusts the initial offset location in the cursor
					if (region != null) {
						// Only an import inserted before the caret shifts the text the proposal
						// works on. The offset moves by the inserted length so later imports and
						// the organize step see the updated position.
						if (region.getOffset() < offset) {
							adjust = region.getLength();
							offset = offset + adjust;
						}
					}
					// adjust is not reset per iteration, so an import inserted after the offset
					// still re-applies the previous shift to the initial and replacement offsets.
					addToInitialOffset(adjust);
					fReplacementOffset += adjust;
				}

				// Organize the imports.
				if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports")) { //$NON-NLS-1$
					synchronized (CMFactory.getLockObject()) {
						ASOffsetInformation offsetInformation = new ASOffsetInformation(offset,
								document.getBaseFileNode());
						IASNode containingNode = offsetInformation.getContainingNode();
						// Organizing imports while the caret is inside an import statement is
						// skipped entirely, and so are the offset updates that follow it.
						if ((containingNode != null) && (containingNode.getAncestorOfType(IImportNode.class) != null)) {
							// We do not want to do anything.
							return;
						}
					}
					// organizeImports may add or remove lines. The change in document length,
					// positive or negative, is carried into the initial and replacement offsets so
					// the cursor stays on the inserted text.
					int len = document.getLength();
					document.organizeImports(offset, false);
					len = document.getLength() - len;
					addToInitialOffset(len);
					fReplacementOffset += len;
				}
			} finally {
				// The import flag is cleared even on early return or exception, so a second apply
				// never inserts the imports again.
				fAddImport = false;
			}
		}
	}

	/**
	 * Returns the name of the proposal. The name does not include any parameters, such as function parameters, if the
	 * proposal refers to a function.
	 * 
	 * @return The name
	 */
	public String getName() {
		int pos = fReplacementString.indexOf("("); //$NON-NLS-1$
		if (pos != -1) {
			return fReplacementString.substring(0, pos);
		}
		return fReplacementString;
	}

	@Override
	public StyledString getStyledDisplayString() {
		StyledString string = new StyledString();

		// Discouraged or not-recommended classes are drawn entirely in the qualifier style,
		// followed by the recommended alternative or else the discouraged profile.
		if ((fRecProcessor != null) && (!fRecProcessor.isRecommended() || fRecProcessor.isDiscouraged())) {
			string.append(fDisplayString, StyledString.QUALIFIER_STYLER);
			if ((fValueString != null) && (fValueString.length() > 0)) {
				string.append(fValueString, StyledString.QUALIFIER_STYLER);
			}
			if (fContainer != null) {
				string.append(" - ", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
				string.append(fContainer, StyledString.QUALIFIER_STYLER);
			}

			// add the recommended alternative if available; otherwise add the discouraged string
			if (fRecProcessor.hasAlternative()) {
				string.append(" - ", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
				String recString = Messages
						.format("ActionScriptCompletionProposal.ReplacementString", //$NON-NLS-1$
								new Object[] { fRecProcessor.getRecommendedAlternative() });
				string.append(recString, StyledString.QUALIFIER_STYLER);
			} else if (fRecProcessor.isDiscouraged()) {
				string.append(" - ", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
				String disString = Messages
						.format("ActionScriptCompletionProposal.DiscouragedString", //$NON-NLS-1$
								new Object[] { fRecProcessor.getDiscouragedProfile() });
				string.append(disString, StyledString.QUALIFIER_STYLER);
			}

			return string;
		}

		string.append(fDisplayString);
		if (fValueString != null && fValueString.length() > 0) {
			string.append(fValueString);
		}
		if (fContainer != null) {
			string.append(" - "); //$NON-NLS-1$
			string.append(fContainer, StyledString.QUALIFIER_STYLER);
		}
		return string;
	}

	@Override
	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		// Because we are selecting method dispatch methods, we should not proceed
		// if the user has already typed the "(" for the method.
		switch (fType) {
		case MEMBER_FUNCTION:
		case STATIC_FUNCTION:
		case PACKAGE_FUNCTION:
		case OVERRIDDEN_FUNCTION:
			// A function proposal that ends in "(" is withdrawn once the typed text after the
			// replacement offset also ends in "(". This stops the parenthesis from being doubled.
			if (fReplacementString.endsWith("(")) {
				try {
					String contentWithoutStatement = document.get(fReplacementOffset, offset - fReplacementOffset);
					if (contentWithoutStatement.endsWith("(")) {
						return false;
					}
				} catch (BadLocationException e) {
					// Do nothing, we still want to validate the offset :-)
				}
			}
			break;
		default:
			break;
		}
		return super.validate(document, offset, event);
	}

	// Support an alphabetical order
	public int compareTo(ICompletionProposal right) {
		if (right instanceof ActionScriptCompletionProposal) {
			if (!right.equals(this)) {
				int match = fDisplayString.compareToIgnoreCase(((FlexCompletionProposal) right).getDisplayString());
				// At this point we need to consider the rest of the elements
				// if there is a match, for things like packages.
				if (match == 0) {
					if ((fNamespace != null) && (((ActionScriptCompletionProposal) right).fNamespace != null)) {
						match = fNamespace.compareToIgnoreCase(((ActionScriptCompletionProposal) right).fNamespace);
					}
				}
				return match;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Compares like {@link #compareTo(ICompletionProposal)}, but orders
	 * proposals that compare equal by their qualified names. A proposal
	 * without a qualified name sorts after one that has it.
	 * 
	 * @param right
	 *            Item being compared against
	 * @return the comparison result
	 */
	public int strictCompareTo(ICompletionProposal right) {
		// Ties from compareTo are ordered by qualified name, and a proposal without one sorts
		// last.
		int compareTo = compareTo(right);
		// At this point the items will be equal, so we want to see if we should
		// sub sort based off of the qualified names.
		if (compareTo == 0 && right instanceof ActionScriptCompletionProposal) {
			if (getQualifiedName() == null) {
				return 1;
			}
			if (((ActionScriptCompletionProposal) right).getQualifiedName() == null) {
				return -1;
			}
			return getQualifiedName().compareTo(((ActionScriptCompletionProposal) right).getQualifiedName());
		} else {
			return compareTo;
		}
	}

	/**
	 * The hash uses only fields that equals also checks, so equal proposals produce equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fContainer == null) ? 0 : fContainer.hashCode());
		result = prime * result + ((fDefinitionQualifiedName == null) ? 0 : fDefinitionQualifiedName.hashCode());
		result = prime * result + ((fNamespace == null) ? 0 : fNamespace.hashCode());
		result = prime * result + ((fType == null) ? 0 : fType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ActionScriptCompletionProposal other = (ActionScriptCompletionProposal) obj;
		if (fContainer == null) {
			if (other.fContainer != null) {
				return false;
			}
		} else if (!fContainer.equals(other.fContainer)) {
			return false;
		}
		if (fDefinitionQualifiedName == null) {
			if (other.fDefinitionQualifiedName != null) {
				return false;
			}
		} else if (!fDefinitionQualifiedName.equals(other.fDefinitionQualifiedName)) {
			return false;
		}
		if (fNamespace == null) {
			if (other.fNamespace != null) {
				return false;
			}
		} else if (!fNamespace.equals(other.fNamespace)) {
			return false;
		}
		if (fType == null) {
			if (other.fType != null) {
				return false;
			}
		} else if (!fType.equals(other.fType)) {
			return false;
		}
		return true;
	}

	@Override
	public char[] getTriggerCharacters() {
		IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();
		String chars = store.getString("autoCompletionChars"); //$NON-NLS-1$
		// A space is appended to the configured trigger characters only when completion on space
		// is enabled.
		if (store.getBoolean("autoCompletionOnSpace")) { //$NON-NLS-1$
			chars += ' ';
		}
		return chars.toCharArray();
	}

	@Override
	public void apply(IDocument document, char trigger, int offset) {
		apply(document);
	}

	@Override
	public int getContextInformationPosition() {
		// Without context information the position is placed one character before the replacement;
		// with it, the position is at the cursor inside the replacement.
		if (getContextInformation() == null) {
			return fReplacementOffset - 1;
		}
		return fReplacementOffset + fCursorOffset;
	}

	@Override
	public boolean isValidFor(IDocument document, int offset) {
		return validate(document, offset, null);
	}
}

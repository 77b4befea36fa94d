/*
 * Computes ActionScript content-assist proposals and argument hints for an Eclipse text editor
 * from the Flex code model at the caret. computeCompletionProposals first decides from the line
 * text and the current proposal state whether to run at all. It then moves a separate lookup
 * offset back over whitespace and blank lines and, holding the code-model lock, asks for
 * completion information at that point. It dispatches on the completion category to builders that
 * turn definitions into ActionScriptCompletionProposal objects, pruned by definition filters and
 * gathered in a ProposalSet ordered by one of the two comparators. The proposal state in fState,
 * set from outside through setProposalState, separates explicit requests from implicit activation
 * and requeries throughout.
 */
package com.adobe.flexbuilder.editors.actionscript.contentassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.RequireImportsValue;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.SearchScopeValue;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IFunction.FunctionClassification;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.IVariable.VariableClassification;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation.CompletionCategory;
import com.adobe.flexbuilder.codemodel.tree.ContextInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.IFlexContentAssistProcessorExtension;
import com.adobe.flexbuilder.editors.derived.contentassist.IFlexStateBasedProcessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * One instance keeps the proposal state in fState. setProposalState replaces it, and both the
 * early filters and the category branches of computeCompletionProposals read it.
 */
public class ActionScriptCompletionProcessor implements IFlexStateBasedProcessor, IContentAssistProcessor,
		IFlexContentAssistProcessorExtension {
	/**
	 * Orders proposals by kind (locals, variables, functions, types), then by name.
	 */
	private class ProposalSorter implements Comparator {
		/**
		 * Ranks proposals in tiers and compares by the proposal's own compareTo only inside a
		 * tier: locals (arguments included), then member or static variables, package variables,
		 * member or static functions, package functions, classes and interfaces, and last
		 * everything else. For example, a local variable against a class returns -1 whatever the
		 * names are.
		 */
		public int compare(Object o1, Object o2)
		{	
			// Only ActionScriptCompletionProposal objects can be ranked, so any other pair fails
			// with ClassCastException.
			if (!(o1 instanceof ActionScriptCompletionProposal) || (!(o2 instanceof ActionScriptCompletionProposal)))
				throw new ClassCastException();
			
			ActionScriptCompletionProposal proposal1 = (ActionScriptCompletionProposal)o1;
			ActionScriptCompletionProposal proposal2 = (ActionScriptCompletionProposal)o2;
			
			if (proposal1.isType(ASHintType.LOCAL_VARIABLE)) {
				if (proposal2.isType(ASHintType.LOCAL_VARIABLE)) {
					return proposal1.compareTo(proposal2);
				} else {
					return -1;
				}
			} else if (proposal2.isType(ASHintType.LOCAL_VARIABLE)) {
				return 1;
			} else if (proposal1.isType(ASHintType.MEMBER_VARIABLE) || proposal1.isType(ASHintType.STATIC_VARIABLE)) {
				if (proposal2.isType(ASHintType.MEMBER_VARIABLE) || proposal2.isType(ASHintType.STATIC_VARIABLE)) {
					return proposal1.compareTo(proposal2);
				} else {
					return -1;
				}
			} else if (proposal2.isType(ASHintType.MEMBER_VARIABLE) || proposal2.isType(ASHintType.STATIC_VARIABLE)) {
				return 1;
			} else if (proposal1.isType(ASHintType.PACKAGE_VARIABLE)) {
				if (proposal2.isType(ASHintType.PACKAGE_VARIABLE)) {
					return proposal1.compareTo(proposal2);
				} else {
					return -1;
				}
			} else if (proposal2.isType(ASHintType.PACKAGE_VARIABLE)) {
				return 1;			
			} else if (proposal1.isType(ASHintType.MEMBER_FUNCTION) || proposal1.isType(ASHintType.STATIC_FUNCTION)) {
				if (proposal2.isType(ASHintType.MEMBER_FUNCTION) || proposal2.isType(ASHintType.STATIC_FUNCTION)) {
					return proposal1.compareTo(proposal2);
				} else {
					return -1;
				}
			} else if (proposal2.isType(ASHintType.MEMBER_FUNCTION) || proposal2.isType(ASHintType.STATIC_FUNCTION)) {
				return 1;			
			} else if (proposal1.isType(ASHintType.PACKAGE_FUNCTION)) {
				if (proposal2.isType(ASHintType.PACKAGE_FUNCTION)) {
					return proposal1.compareTo(proposal2);
				} else {
					return -1;
				}
			} else if (proposal2.isType(ASHintType.PACKAGE_FUNCTION)) {
				return 1;			
			} else if (proposal1.isType(ASHintType.CLASS) || proposal1.isType(ASHintType.INTERFACE)) {
				if (proposal2.isType(ASHintType.CLASS) || proposal2.isType(ASHintType.INTERFACE)) {
					return proposal1.compareTo(proposal2);
				} else {
					return -1;
				}
			} else if (proposal2.isType(ASHintType.CLASS) || proposal2.isType(ASHintType.INTERFACE)) {
				return 1;			
			} else {
				// Both proposals are of the OTHER kind, for example packages, event constants or
				// styles, so only their own ordering applies.
				return proposal1.compareTo(proposal2);
			}
		}
	}
	
	/**
	 * A simple name-based comparison method.
	 */
	private class StringBasedProposalSorter implements Comparator {
		/**
		 * Ignores the hint type and orders case-insensitively by display string, so "alpha" sorts
		 * before "Beta". It casts without checking, so any other object type throws
		 * ClassCastException.
		 */
		public int compare(Object o1, Object o2)
		{					
			return ((ActionScriptCompletionProposal)o1).getDisplayString().compareToIgnoreCase(((ActionScriptCompletionProposal)o2).getDisplayString());
		}
	}
	
	/**
	 * Rejects constructors and any definition the code model marks as implicit. Everything else
	 * passes.
	 */
	private class ImplicitOrConstructorFilter implements IDefinitionFilter {
		public boolean accept(IDefinition testNode) {
			if (testNode instanceof IFunction && ((IFunction)testNode).isConstructor()) {
				return false;
			} else if (testNode.isImplicit()) {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Stateful filter that drops repeated functions with the same name and argument types.
	 * fMethods keeps the accepted function for each signature key, so one instance should serve a
	 * single filtering pass. Non-function definitions always pass.
	 */
	private class DuplicateFunctionFilter implements IDefinitionFilter {
		private HashMap fMethods;
		DuplicateFunctionFilter() {
	        fMethods = new HashMap();
	    }			
		public boolean accept(IDefinition testNode) {
	        if (testNode instanceof IFunction) {
	            IFunction method = (IFunction)testNode;
	            // The key is the name followed by the short argument type names with no separator.
	            // For example, foo(a:flash.events.Event, b:int) becomes "foo(Eventint)".
	            StringBuffer functionStringBuffer = new StringBuffer();
	            functionStringBuffer.append(method.getName());
	            functionStringBuffer.append("(");
	            IVariable[] arguments = method.getArguments();
	            for (int arg = 0; arg < arguments.length; ++arg) {
	                functionStringBuffer.append(getShortName(arguments[arg].getVariableType()));
	            }
	            functionStringBuffer.append(")");
	            String functionString = functionStringBuffer.toString();
	            // On a repeated key the newcomer is normally rejected. It is accepted, and
	            // replaces the stored entry for later comparisons, only when the stored function's
	            // first argument name starts with "param" and the newcomer's does not. Two
	            // argument-less functions with the same name therefore always keep just the first.
	            if (fMethods.containsKey(functionString)) {
	                IFunction previousMethod = (IFunction)fMethods.get(functionString);

	                //this piece of code prefers to show methods with actual arguments, rather than 'param0' type arguments
	                IVariable[] previousArguments = previousMethod.getArguments();
	                if (previousArguments.length > 0 && arguments.length > 0) {
	                    if (previousArguments[0].getName().startsWith("param") &&
	                        !arguments[0].getName().startsWith("param")) {
	                        fMethods.put(functionString, method);
	                        return true;
	                    }
	                }
	                return false;
	            }
	            fMethods.put(functionString, method);
	            return true;
	        }
	
	        return true;
	    }
	}
	
	/**
	 * Rejects any definition whose metadata has a "Deprecated" attribute. A definition with no
	 * metadata at all is kept.
	 */
	private class DeprecatedFilter implements IDefinitionFilter {
		public boolean accept(IDefinition testNode) {
	        boolean includeType = true;
	        IMetaAttributes metaAttributes = testNode.getMetaAttributes();
	        if (metaAttributes != null) {
	            IMetaAttribute deprecatedAttribute = metaAttributes.getFirstMetaAttributeByName("Deprecated");
	            if (deprecatedAttribute != null)
	                includeType = false;
	        }
	
	        return includeType;
	    }
	}
	
	/**
	 * Matches line text that ends in one of these keywords, a comma, a colon, or an opening
	 * parenthesis after add/removeEventListener, followed by whitespace. After a typed space,
	 * implicit assist continues only in these places.
	 */
	private static final Pattern spacePrefixPattern = 
		Pattern.compile("(new|implements|extends|import|package|as|is|,|:|function|get|set|with|addEventListener\\s*[(]|removeEventListener\\s*[(])\\s++$");
	
	/**
	 * Trailing run of whitespace. Its start is used to move the code-model lookup offset to the
	 * last non-blank character.
	 */
	private static final Pattern spaceEOLPattern = Pattern.compile("\\s++$");

	/**
	 * Matches text that is empty or only whitespace, which marks a line the caret search should
	 * skip over.
	 */
	private static final Pattern emptyLinePattern = Pattern.compile("^\\s*$");

	/**
	 * Stays UNKNOWN_STATE until setProposalState is called. Its explicit and requery flags gate
	 * most branches of computeCompletionProposals.
	 */
	private FlexProposalState fState = FlexProposalState.UNKNOWN_STATE;
	
	/**
	 * Turns a camelCase event name into an upper-case constant name by inserting an underscore
	 * before each upper-case letter and upper-casing the rest. For example, "mouseDown" gives
	 * "MOUSE_DOWN", and "Click" gives "_CLICK". The buffer is twice the input length because each
	 * character writes at most two.
	 */
	private String getEventNameForConstant(String eventName) {
		char [] constantName = new char[eventName.length() * 2];
		int constantIndex = 0;
		for (int i = 0; i < eventName.length(); ++i) {
			char eventChar = eventName.charAt(i);
			if (Character.isUpperCase(eventChar)) {
				constantName[constantIndex++] = '_';
				constantName[constantIndex++] = eventChar;
			} else {
				constantName[constantIndex++] = Character.toUpperCase(eventChar);
			}
		}
		return new String(constantName, 0, constantIndex);
	}
	
	/**
	 * Returns a funciton proposal for a type node.
	 */
	protected ICompletionProposal getFunctionProposal(IFunction functionNode, boolean insertPrototype, boolean insertNameOnly, IDocument document, int offset) {
		String displayString = functionNode.getName();
		String replacementString = displayString;
		displayString += "(";
		IVariable[] arguments = functionNode.getArguments();
		if (arguments != null && arguments.length > 0) {
			for (int i = 0; i < arguments.length; i++) {
				if (i > 0) {
					displayString += ", ";
				}
				String variableTypeString = arguments[i].getVariableType();
				// Rest arguments have the type "..." and are shown as "...name" with no type.
				// Other arguments show "name:ShortType", use Object when the type is empty, and
				// add "=default" when an ArgumentNode carries one.
				if (variableTypeString.equals("...")) {  //$NON-NLS-1$
					displayString += variableTypeString;
					displayString += arguments[i].getName();					
				} else {
					displayString += arguments[i].getName();
					variableTypeString = getShortName(variableTypeString);
					displayString += ":";  //$NON-NLS-1$
					if (variableTypeString.length() > 0) {
						displayString += variableTypeString;
					} else {
						displayString += "Object";  //$NON-NLS-1$
					}
					if (arguments[i] instanceof ArgumentNode) {
						String defaultValue = ((ArgumentNode)arguments[i]).getDefaultValue();
						if (defaultValue != null) {
							displayString += ("="+defaultValue);
						}
					}					
				}
			}
			replacementString += "(";  //$NON-NLS-1$
		} else {
			try {
				IRegion region = document.getLineInformationOfOffset(offset);
				String string = document.get(region.getOffset(), region.getLength()).trim();
				// Counts parentheses over the whole trimmed line, including text after the caret.
				// For example, "a.b)" gives -1, so only "(" is added because a closing one already
				// exists, while "a.b" gives 0 and "()" is added.
				int balance = 0;
				for (int i = 0; i < string.length(); ++i) {
					switch (string.charAt(i)) {
						case '(':
							balance++;
							break;
						case ')':
							balance--;
							break;
					}
				}
				if (balance == -1) {
					replacementString += "(";  //$NON-NLS-1$	
				} else {
					replacementString += "()";  //$NON-NLS-1$
				}
			} catch (BadLocationException e) {
				// fail silently			
			}
		}

		displayString += ")";
		// An empty return type shows as ":Object", except on constructors and cast functions,
		// which show no return type at all.
		String returnTypeString = getShortName(functionNode.getReturnType());
		if (returnTypeString.length() > 0) {
			displayString += ":" + returnTypeString;  //$NON-NLS-1$
		} else if (!functionNode.isConstructor() && !functionNode.isCastFunction()) {
			displayString += ":Object";  //$NON-NLS-1$
		}

		// insertPrototype, used for overrides, inserts the whole display signature and takes
		// precedence. insertNameOnly reduces both the display and the replacement to the bare
		// name.
		if (insertPrototype) {
			replacementString = displayString;
		} else if (insertNameOnly) {
			replacementString = displayString = functionNode.getName();
		}
		
		ASHintType type = ASHintType.OTHER;
		String imageID;
		FunctionClassification classification = functionNode.getFunctionClassification(); 
		// Picks the access icon. Constructors and interface members count as public whatever their
		// modifiers say.
		if (functionNode.hasModifier("public") || functionNode.isConstructor() || classification == FunctionClassification.INTERFACE_MEMBER) {
			imageID = "public";
		} else if (functionNode.hasModifier("private")) {
			imageID = "private";
		} else {
			imageID = "default";
		}
			
		// The hint type chosen here decides the ProposalSorter tier. Classifications other than
		// class, interface or package members stay OTHER and sort last.
		if (classification == FunctionClassification.CLASS_MEMBER || classification == FunctionClassification.INTERFACE_MEMBER) {
			if (functionNode.hasModifier("static")) {
				type = ASHintType.STATIC_FUNCTION;
			} else {
				type = ASHintType.MEMBER_FUNCTION;
			}
		} else if (classification == FunctionClassification.PACKAGE_MEMBER) {
			type = ASHintType.PACKAGE_FUNCTION;
		} 
		
		ICompletionProposal proposal = new ActionScriptCompletionProposal(displayString, 
			replacementString, FlexImageDatabase.get(imageID), type);
		String qualifiedName = ""; //$NON-NLS-1$
		// Only package-level functions carry a qualified name for import insertion. All others get
		// the empty string.
		if (classification == FunctionClassification.PACKAGE_MEMBER) {
			qualifiedName = functionNode.getQualifiedName();
		}
		((ActionScriptCompletionProposal)proposal).setQualifiedImportName(qualifiedName);

		return proposal;
	}

	/**
	 * Returns a variable proposal for a type node.
	 */
	protected ICompletionProposal getVariableProposal(IVariable varObj) {
		// An object that is both a variable and an interface-member function, such as an interface
		// accessor, is shown as a public field.
		boolean isInterfaceAccessor = varObj instanceof IFunction && ((IFunction)varObj).getFunctionClassification() == FunctionClassification.INTERFACE_MEMBER;
		String imageID;
		if (varObj.hasModifier("public") || isInterfaceAccessor) {
			imageID = "fieldPublic";
		} else if (varObj.hasModifier("private")) {
			imageID = "fieldPrivate";
		} else {
			imageID = "fieldDefault";
		}
		
		ASHintType type = ASHintType.OTHER;
		VariableClassification classification = varObj.getVariableClassification();
		
		// Locals and arguments both map to LOCAL_VARIABLE, so both sort into the first tier. Any
		// other classification stays OTHER.
		if (classification == VariableClassification.LOCAL) {
			type = ASHintType.LOCAL_VARIABLE;
		} else if (classification == VariableClassification.CLASS_MEMBER || classification == VariableClassification.INTERFACE_MEMBER) {
			if (varObj.hasModifier("static")) {
				type = ASHintType.STATIC_VARIABLE;
			} else {
				type = ASHintType.MEMBER_VARIABLE;
			}
		} else if (classification == VariableClassification.PACKAGE_MEMBER) {
			type = ASHintType.PACKAGE_VARIABLE;
		} else if (classification == VariableClassification.ARGUMENT) {
			type = ASHintType.LOCAL_VARIABLE;			
		}
		
		// The variable name serves as both the display text and the replacement. Only package
		// members get a qualified import name.
		ICompletionProposal proposal = new ActionScriptCompletionProposal(varObj.getName(), varObj.getName(), FlexImageDatabase.get(imageID), type);
		String qualifiedName = ""; //$NON-NLS-1$
		if (classification == VariableClassification.PACKAGE_MEMBER) {
			qualifiedName = varObj.getQualifiedName();
		}
		((ActionScriptCompletionProposal)proposal).setQualifiedImportName(qualifiedName);

		return proposal;
	}
	
	/**
	 * Returns a type proposal for a type node.
	 */
	protected ICompletionProposal getTypeProposal(IDefinition type) {
		// Classes and interfaces get their own hint types. Packages and anything else use the
		// OTHER tier, and no qualified import name is set here.
		String displayString = type.getName();
		String replacementString = type.getName();
		ASHintType hType = ASHintType.OTHER;
				
		String imageID;
		if (type instanceof IClass) {
			imageID = "class";
			hType = ASHintType.CLASS;
		} else if (type instanceof IInterface) {
			imageID = "interface";
			hType = ASHintType.INTERFACE;
		} else if (type instanceof IPackage) {
			imageID = "package";
		} else {
			imageID = "default";
		}
		
		ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(displayString, replacementString, FlexImageDatabase.get(imageID), hType);
		return proposal;
	}
	
	/**
	 * Returns the text from replacementOffset up to the caret, trimmed and lower-cased, for use by
	 * ProposalSet. It returns null when that range cannot be read from the document.
	 */
	protected String getTypedString(ITextViewer viewer, int offset, int replacementOffset) {
		try {
			String typed = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
			return typed.trim().toLowerCase();
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Do not show prefixes in completion proposal display.
	 */
	protected String getShortName(String name) {
		int dotIndex = name.lastIndexOf('.');
		if (dotIndex != -1) {
			return name.substring(dotIndex + 1);
		} else {
			return name;
		}
	}
	
	/**
	 * Shortcut for the full form with no cursor shift and no text around the replacement.
	 */
	protected void adaptProposalForDisplay(ICompletionProposal proposal, int offset, int replacementOffset) {
		adaptProposalForDisplay(proposal, offset, replacementOffset, 0, "", "");
	}

	/**
	 * Makes the proposal replace the range from replacementOffset to the caret and wraps the
	 * replacement in leading and trailing text. The original replacement is read first so that the
	 * cursor offset counts only it plus cursorOffset. For example, replacementOffset 10, caret 13
	 * and "foo(" give replacement length 3 and cursor offset 4.
	 */
	protected void adaptProposalForDisplay(ICompletionProposal proposal, int offset, int replacementOffset,
		int cursorOffset, String leading, String trailing) {
		String replaceString = ((ActionScriptCompletionProposal)proposal).getReplacementString();
		((ActionScriptCompletionProposal)proposal).setIntialOffset(offset);
		((ActionScriptCompletionProposal)proposal).setReplacementString(leading + replaceString + trailing);
		((ActionScriptCompletionProposal)proposal).setReplacementOffset(replacementOffset);
		((ActionScriptCompletionProposal)proposal).setReplacementLength(offset - replacementOffset);
		((ActionScriptCompletionProposal)proposal).setCursorOffset(replaceString.length() + cursorOffset);	
	}
	
	/**
	 * Create a set of proposals for the definitions visible from a scope.
	 * @param offset The full end offset of the proposals.
	 * @param replacementOffset The full beginning offset of the proposals.
	 * @param blockNode The body of the variables.
	 * @return The proposals for the visible definitions.
	 */
	protected ICompletionProposal[] createLocalVariableProposals(ITextViewer viewer, int offset, int replacementOffset, IScopedNode blockNode, boolean isStatic) {
		// Collects every definition visible from the scope of blockNode at private access. In a
		// static context it keeps only static ones, includes inherited statics and does not
		// require imports. It then drops implicit definitions, constructors, deprecated entries
		// and duplicate overloads before building proposals that request import insertion.
		ICompletionProposal[] proposals = new ICompletionProposal[0];
		
		ASDefinitionFilter filter = new ASDefinitionFilter(
			ClassificationValue.ALL,
			SearchScopeValue.ALL_SCOPES,
			AccessValue.PRIVATE,
			blockNode);
		if (isStatic) {
			filter.setRequiredModifier("static");
		}
		filter.setIncludeInheritedStatics(true);
		filter.setRequireImports(RequireImportsValue.NO);							
		ArrayList memberList = new ArrayList();
		// Uses a fresh definition cache per request, and the results are appended into memberList.
		blockNode.getScope().findAllDefinitions(filter, new ASDefinitionCache(), memberList);
		IDefinition[] members = (IDefinition[])memberList.toArray(new IDefinition[memberList.size()]);

		// Builds a new DuplicateFunctionFilter for each call, so its recorded signatures never
		// leak between requests.
		CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(members, 
			new IDefinitionFilter[] { new ImplicitOrConstructorFilter(), new DeprecatedFilter(), new DuplicateFunctionFilter() });

		proposals = createProposalsFromDefinitions(visitor.filter(), viewer, offset,
			replacementOffset, true, false);
			
		return proposals;
	}
	
	/**
	 * Turns each definition into a proposal by its kind and sets the add-import flag on variable,
	 * function, class and interface proposals when doAddImport is true. Package and other
	 * definitions never get that flag. showNameOnly makes function proposals insert only the name.
	 */
	protected ICompletionProposal[] createProposalsFromDefinitions(IDefinition[] members, ITextViewer viewer, int offset,
		int replacementOffset, boolean doAddImport, boolean showNameOnly) {
		
		ProposalSet map = new ProposalSet(getTypedString(viewer, offset, replacementOffset), new ProposalSorter());
		ICompletionProposal proposal;
		
		for (int i = 0; i < members.length; i++) {
			// Variables are tested before functions, so a definition that is both becomes a
			// field-style proposal, which matches the accessor case in getVariableProposal.
			if (members[i] instanceof IVariable) {							
				proposal = getVariableProposal((IVariable)members[i]);
				if (doAddImport)
				{
					((ActionScriptCompletionProposal)proposal).setAddImport(true);
				}			
			} else if (members[i] instanceof IFunction) {
				proposal = getFunctionProposal((IFunction)members[i], false, showNameOnly, viewer.getDocument(), offset);
				if (doAddImport)
				{
					((ActionScriptCompletionProposal)proposal).setAddImport(true);
				}
			} else if (members[i] instanceof IClass || members[i] instanceof IInterface) {
				proposal = getTypeProposal(members[i]);
				if (doAddImport)
				{
					((ActionScriptCompletionProposal)proposal).setAddImport(true);
				}
			} else {
				if (members[i] instanceof IPackage)
				{
					proposal = new ActionScriptCompletionProposal(members[i].getName(), members[i].getName(), FlexImageDatabase.get("package"), ASHintType.OTHER);
				}
				else
				{
					proposal = new ActionScriptCompletionProposal(members[i].getName(), members[i].getName(), FlexImageDatabase.get("other"), ASHintType.OTHER);
				}
			}
			
			if (proposal != null) {
				adaptProposalForDisplay(proposal, offset, replacementOffset);
				map.add(proposal);
			}
		}
		return map.toArray();		
	}

	/**
	 * Proposals for override completion consider only functions and insert the full signature
	 * text. They are sorted by display name alone rather than by kind.
	 */
	protected ICompletionProposal[] createProposalsForOverride(IDefinition[] members, ITextViewer viewer,
		int offset, int replacementOffset) {
		
		ProposalSet map = new ProposalSet(getTypedString(viewer, offset, replacementOffset), new StringBasedProposalSorter());

		for (int i = 0; i < members.length; ++i) {
			if (members[i] instanceof IFunction) {
				ICompletionProposal functionProposal = getFunctionProposal((IFunction)members[i], true, false, viewer.getDocument(), offset);
				adaptProposalForDisplay(functionProposal, offset, replacementOffset);
				map.add(functionProposal);
			}
		}
		return map.toArray();
	}

	/**
	 * Offers at most one proposal, the package name that belongs to the file. An empty name or "*"
	 * gives an empty array.
	 */
	protected ICompletionProposal[] createProposalsForFolder(ITextViewer viewer, int offset, IFileNode fileNode, int replacementOffset) {
		ICompletionProposal[] proposals = new ICompletionProposal[0];
		// Propose the package name that belongs to this source file.
		String pkgPath = fileNode.getPackageNameForFile();
		if (pkgPath.compareTo("*") != 0 && pkgPath.length() > 0) {
			proposals = new ICompletionProposal[1];
			proposals[0]= new ActionScriptCompletionProposal(pkgPath, pkgPath, FlexImageDatabase.get("package"), ASHintType.OTHER);
			adaptProposalForDisplay(proposals[0], offset, replacementOffset);			
		}
	
		return proposals;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// Filter out circumstances when we should not execute.
        
		int nodeOffset = offset;
		
		// filter out content assist after symbols/digits then whitespace EXCEPT
		// when following certain keywords
		String lineText;
		char previousChar;
		// After a typed space, implicit activation goes on only when the line up to the caret
		// matches spacePrefixPattern. For example, "var x: " continues, but "x = 5 " returns null
		// unless the request is explicit. At the start of a line the filter does not apply.
		try {
			IRegion lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
			lineText = viewer.getDocument().get(lineInfo.getOffset(), offset-lineInfo.getOffset());
			previousChar = viewer.getDocument().getChar(offset-1);
			if (lineText.length() > 0 && previousChar == ' ') // Filter out rule doesn't work for initial offset of line.
			{
				Matcher mat = spacePrefixPattern.matcher(lineText);
				if(!mat.find() && !fState.isExplicit())
                {
					return null;
                }
			}
			
			try
			{
				// skip back over empty lines to the end of the last non-empty one
				boolean foundNonEmptyLine = false;
				// While the text up to the lookup point is blank, steps to the end of the previous
				// line, until a non-blank line is found or offset 0 is reached. The first pass
				// looks only at text before the caret, and later passes look at whole lines.
				while (nodeOffset > 0 && !foundNonEmptyLine)
				{
					Matcher toBeginningOfLine = emptyLinePattern.matcher(lineText);
					if (toBeginningOfLine.find())
					{
						nodeOffset = lineInfo.getOffset();
						if (nodeOffset > 0)
						{
							--nodeOffset;
							lineInfo = viewer.getDocument().getLineInformationOfOffset(nodeOffset);
							lineText = viewer.getDocument().get(lineInfo.getOffset(), lineInfo.getLength());
							nodeOffset = lineInfo.getOffset() + lineInfo.getLength();
						}
					}
					else
					{					
						foundNonEmptyLine = true;
					}
				}
				if (foundNonEmptyLine)
				{
					// Moves the lookup offset to the start of the trailing whitespace. For
					// example, with the caret on a blank line under "foo.bar   ", lookup happens
					// just after "bar" while offset remains the caret used for replacement.
					Matcher mat = spaceEOLPattern.matcher(lineText);
					if(mat.find())
					{
						int start = mat.start();
						nodeOffset = start  + lineInfo.getOffset();
					}
				}
			}
			catch (BadLocationException e1)
			{
			}
		}
		catch (BadLocationException e1)
		{
			// Reading the line failed, which also happens for a caret at offset 0, where
			// getChar(-1) is invalid. The empty text and zero character make the local-variable
			// branch decline implicit requests.
			lineText = "";
			previousChar = 0;
		}	
		// All code-model queries for this request run while holding the shared lock from
		// CMFactory.
		synchronized (CMFactory.getLockObject())
		{						
			ASOffsetInformation offsetInfo = EditorUtility.getOffsetInformation(viewer.getDocument(), nodeOffset, offset);
			if (offsetInfo != null) {
				IProject curProj = EditorUtility.getActiveCodeModelProject(false);
				IASNode rootNode = offsetInfo.getRootNode();
				if (rootNode instanceof IFileNode) {
					// Connecting the file to its includer is paired with the disconnect in the
					// finally block, so every return inside the try still disconnects.
					curProj.connectToIncluder((IFileNode)rootNode);
				}
				try {
    				CompletionInformation assistInfo = offsetInfo.getCompletionInfo(viewer.getDocument());
    				if (assistInfo != null) {                
    					if (assistInfo.getCategory() == CompletionCategory.PACKAGE_NAME) {
    						int replacementOffset = assistInfo.getReplacementOffset();
    						return createProposalsForFolder(viewer, offset, (IFileNode)rootNode, replacementOffset);
    					} else if (assistInfo.getCategory() == CompletionCategory.LOCAL_VARIABLE
    							|| assistInfo.getCategory() == CompletionCategory.STATIC_LOCAL_VARIABLE) {																					
    						// For local/method scoped variables.
    						// filter out content assist after symbols/digits then whitespace except when following certain symbols
    						if (!fState.isExplicit() && (lineText.length() == 0 || Character.isWhitespace(previousChar)))
    							return null;
    						// Implicit requests with nothing on the line or right after whitespace
    						// were rejected just above. An implicit requery also yields no
    						// local-variable proposals.
    						if (fState.isImplicitRequery())
    							return null;
    								 							
    						// After '.', ':', '/' or '!', only explicit requests continue, and
    						// those fall through on purpose into the parenthesis and semicolon
    						// case. That case returns null whenever the proposal window is already
    						// open.
    						switch(previousChar) {
    							case '.':
    							case ':':
    							case '/':
    							case '!':
                                    if (!fState.isExplicit())
                                    {
                                        return null;        
                                    }
    							case '(':
    							case ')':
    							case ';':
    								if(getProposalState().isWindowOpen())
                                    {
    									return null;
                                    }
    								break;
    							default:
    								break;
    						}
    						
    						// Walks up from the containing node to the nearest scoped node. If
    						// there is none, no branch returns, and the method ends with null.
    						IASNode n = offsetInfo.getContainingNode();
    						while(n != null && !(n instanceof IScopedNode)) {
    							n = n.getParent();
    						}
    						
    						if (n instanceof IScopedNode) {
    							int replacementOffset = assistInfo.getReplacementOffset();
    							// The STATIC_LOCAL_VARIABLE category restricts the lookup to
    							// static definitions.
    							return createLocalVariableProposals(viewer, offset, replacementOffset, (IScopedNode)n, assistInfo.getCategory() == CompletionInformation.CompletionCategory.STATIC_LOCAL_VARIABLE);
    						}						
    					} else if (assistInfo.getCategory() == CompletionCategory.OVERRIDE_FUNCTION_NAME) {
    						int replacementOffset = assistInfo.getReplacementOffset();
    						// Override candidates drop only deprecated entries, so overloads with
    						// the same signature are not merged here.
    						CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(assistInfo.getDefinitions());
    						visitor.addFilter(new DeprecatedFilter());
                            return createProposalsForOverride(visitor.filter(), viewer, offset,
    							replacementOffset);
    					} else if (assistInfo.getCategory() == CompletionCategory.EVENT_LISTENERS)
    					{
    						// Needs a class as the first definition and an explicit request or a
    						// requery. Otherwise this branch falls through to return null.
    						if ((assistInfo.getDefinitions().length > 0) && (assistInfo.getDefinitions()[0] instanceof IClass) &&
    								(fState.isExplicit() || fState.isExplicitRequery() || fState.isImplicitRequery()))
    						{
    							ProposalSet map = new ProposalSet(getTypedString(viewer, offset, assistInfo.getReplacementOffset()), new StringBasedProposalSorter());					
    							IClass objectClass = (IClass)assistInfo.getDefinitions()[0];
    							
    							ITagInformationIndex tagIndex = (ITagInformationIndex)(curProj.getIndex("tagInfo"));
    							if (tagIndex != null)
    							{
    								// Only the first tag registered for the class is read. Each
    								// event attribute with both a type and a name becomes a
    								// constant reference.
    								XMLName[] tagNames = tagIndex.getTagsForClass(objectClass);
    								if (tagNames.length > 0)
    								{
    									ITagInformation tagInfo = tagIndex.getTagInformation(tagNames[0]);
    									ITagAttribute[] attributes = tagInfo.getTagAttributes();
    	
    									for (int i = 0; i < attributes.length; ++i)
    									{
    										if (attributes[i] instanceof ITagEventAttribute)
    										{
    											IMetaAttribute eventAttribute = ((ITagEventAttribute)attributes[i]).getMetaAttribute();
    											String eventType = eventAttribute.getValue("type", null);
    											String eventName = eventAttribute.getValue("name", null);
    	
    											if (eventType != null && eventName != null)
    											{
    												String nameToImport = eventType;
    												int dotIndex = eventType.lastIndexOf('.');
    												if (dotIndex != -1)
    												{
    													eventType = eventType.substring(dotIndex + 1);
    												}
    	
    												// For example, type "flash.events.MouseEvent" with
    												// name "click" gives the hint "MouseEvent.CLICK" and
    												// imports "flash.events.MouseEvent".
    												String nameToHint = eventType + "." + this.getEventNameForConstant(eventName);
    	
    												ICompletionProposal proposal = new ActionScriptCompletionProposal(nameToHint, nameToHint, FlexImageDatabase.get("event"), ASHintType.OTHER);
    												((ActionScriptCompletionProposal)proposal).setAddImport(true);
    												((ActionScriptCompletionProposal)proposal).setQualifiedImportName(nameToImport);
    												adaptProposalForDisplay(proposal, offset, assistInfo.getReplacementOffset());
    	
    												map.add(proposal);
    											}
    										}
    									}
    								}
    							}
    	
    							return map.toArray();
    						}
    					} else if (assistInfo.getCategory() == CompletionCategory.STYLES)
    					{
    						// Style names are offered only on explicit requests and only for a
    						// class that has tag information.
    						if ((assistInfo.getDefinitions().length > 0) && (assistInfo.getDefinitions()[0] instanceof IClass) &&
    								fState.isExplicit())
    						{
    							ProposalSet map = new ProposalSet(getTypedString(viewer, offset, assistInfo.getReplacementOffset()), new StringBasedProposalSorter());					
    							IClass objectClass = (IClass)assistInfo.getDefinitions()[0];
    							
    							ITagInformationIndex tagIndex = (ITagInformationIndex)(curProj.getIndex("tagInfo"));
    							if (tagIndex != null)
    							{
    								XMLName[] tagNames = tagIndex.getTagsForClass(objectClass);
    								if (tagNames.length > 0)
    								{
    									ITagInformation tagInfo = tagIndex.getTagInformation(tagNames[0]);
    									ITagAttribute[] attributes = tagInfo.getTagAttributes();
    	
    									for (int i = 0; i < attributes.length; ++i)
    									{
    										if (attributes[i] instanceof ITagStyleAttribute)
    										{
    											IMetaAttribute styleAttribute = ((ITagStyleAttribute)attributes[i]).getMetaAttribute();
    											String styleName = styleAttribute.getValue("name", null);
    	
    											if (styleName != null)
    											{
    												// Inserts the style name as a quoted string literal,
    												// for example "color" becomes "\"color\"".
    												String nameToHint = "\"" + styleName + "\"";
    	
    												ICompletionProposal proposal = new ActionScriptCompletionProposal(nameToHint, nameToHint, FlexImageDatabase.get("other"), ASHintType.OTHER);
    												adaptProposalForDisplay(proposal, offset, assistInfo.getReplacementOffset());
    	
    												map.add(proposal);
    											}
    										}
    									}
    								}
    							}
    	
    							return map.toArray();
    						}
    					} else {
    						// All remaining categories drop deprecated definitions and duplicate
    						// overloads. IMPORTED_PACKAGE proposals insert bare names and never
    						// add imports, while the other categories do.
    						int replacementOffset = assistInfo.getReplacementOffset();
    						CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(assistInfo.getDefinitions());
    						visitor.addFilter(new DeprecatedFilter());
                            visitor.addFilter(new DuplicateFunctionFilter());
    						return createProposalsFromDefinitions(visitor.filter(), viewer, offset,
    							replacementOffset, assistInfo.getCategory() != CompletionCategory.IMPORTED_PACKAGE, 
    							assistInfo.getCategory() == CompletionCategory.IMPORTED_PACKAGE);
    					}
    				}
				} finally {
    				if (rootNode instanceof IFileNode) {
    					curProj.disconnectFromIncluder((IFileNode)rootNode);				
    				}
				}
			}
			// Reached when there is no offset or completion information, or when a category branch
			// produced nothing.
			return null;
		}
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// Unlike completion, this moves the lookup offset only to the start of trailing whitespace
		// on the current line and does not skip blank lines.
		int nodeOffset = offset;
		try {
			// move the node offset to the start of the whitespace before the cursor
			IRegion lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
			String lineText = viewer.getDocument().get(lineInfo.getOffset(), offset-lineInfo.getOffset());
			Matcher mat = spaceEOLPattern.matcher(lineText);
			boolean wsFound = mat.find();
			if(wsFound)
			{
				int start = mat.start();
				nodeOffset = start  + lineInfo.getOffset();
			}
		} catch (BadLocationException e1)
		{			
		}
		// Function hints are de-duplicated by their display signature, and that signature serves
		// as both the context display text and the information text. Definitions that are not
		// functions are ignored.
		HashSet dupeFilter = new HashSet();
		synchronized (CMFactory.getLockObject())
		{	
			ASOffsetInformation offsetInfo = EditorUtility.getOffsetInformation(viewer.getDocument(), nodeOffset, offset);
			if (offsetInfo != null) {
				ContextInformation contextInfo = offsetInfo.getContextInfo();
				if (contextInfo != null) {
					ArrayList displayList = new ArrayList();
					IDefinition[] typeNodes = contextInfo.getDefinitions();
					for (int i = 0; i < typeNodes.length; i++) {						
						if (typeNodes[i] instanceof IFunction) {
							IFunction functionNode = (IFunction)typeNodes[i];							
							ICompletionProposal proposal = getFunctionProposal(functionNode, false, false, viewer.getDocument(), offset);
							if (!dupeFilter.contains(proposal.getDisplayString()))
							{
								displayList.add(new org.eclipse.jface.text.contentassist.ContextInformation(proposal.getDisplayString(), 
									proposal.getDisplayString()));
								dupeFilter.add(proposal.getDisplayString());
							}
						}
					}
					return (IContextInformation[])displayList.toArray(new IContextInformation[0]);
				}
			}
			return null;
		}
	}

	/**
	 * Returns the characters which, when entered by the user, should automatically
	 * trigger the presentation of possible completions.
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Reads the auto-activation characters from the "autoChars" preference string on every
		// call, so preference changes apply at once.
		return ActionScriptPlugin.getDefault().getPreferenceStore().getString("autoChars").toCharArray();
	}

	/**
	 * Returns the characters which, when entered by the user, should automatically
	 * trigger the presentation of context information.
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		// Argument hints pop up when opening an argument list and after each comma.
		return new char[] {'(', ','};
	}
	
	/**
	 * Return the validator used for our proposals.
	 */
	public IContextInformationValidator getContextInformationValidator() {
		// Returns a new validator bound to this processor on each call.
		return new ActionScriptContextInfoValidator(this);
	}
	
	/**
	 * Returns the still valid error message.
	 */
	public String getErrorMessage() {
		// Always returns null, so no error message is ever reported.
		return null;
	}
	
	public void setProposalState(FlexProposalState state)
	{
		// Replaces the state that the next call to computeCompletionProposals will test.
		fState = state;
	}
	
	public FlexProposalState getProposalState()
	{
		return fState;
	}

	public char[] getImplicitCompletionProposalRequeryChars() {
		// Typing '(' triggers an implicit requery. The local-variable branch answers that with
		// null, while event-listener completion accepts it.
		return new char[] {'('};
	}

}

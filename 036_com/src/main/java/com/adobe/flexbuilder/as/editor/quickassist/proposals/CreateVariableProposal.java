/*
 * Offers a quick-assist proposal that declares a variable for an identifier and then imports types
 * matching the variable's type name. The type comes from the supplied function definition, either
 * a constructor's name or a non-void return type. Failing that, it comes from setVariableType, or
 * falls back to Object. apply inserts the declaration before the relative target or the
 * identifier. For Flex documents it then searches the project's class and interface indices for
 * variableType under the code-model lock and inserts one import per distinct qualified name found.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.tree.as.IInterfaceNode;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

public class CreateVariableProposal extends QuickAssistProposal {
	
	private IIdentifierNode identifierNode = null;
	private IDocument document; 
	/**
	 * When non-null this definition decides the variable type, taking precedence over
	 * setVariableType.
	 */
	private IFunctionDefinition iFunction;
	/**
	 * Node the declaration is placed before; when null the identifier itself is used.
	 */
	private IASNode relativeTarget;
	
	/**
	 * When true the identifier stays in the text (replace target off); when false the declaration
	 * replaces it.
	 */
	private boolean isPartOfExpression = false;
	private String variableType = null;
	
	/**
	 * Kept from the constructor and used for import insertion, not the offset passed to apply.
	 */
	private int offset ;	
	
	/**
	 * Must be called before apply for the type to be used; the value "..." is treated as no type
	 * and gives Object.
	 */
	public void setVariableType(String str)
	{
		this.variableType = str;
	}

	public CreateVariableProposal(IIdentifierNode node,int offset,IDocument document,IFunctionDefinition iFunction,IASNode target, boolean isPartOfExpression) {
		this.iFunction = iFunction;
		this.document = document;
		this.identifierNode = node; 
		this.relativeTarget = target;
		this.isPartOfExpression = isPartOfExpression;
				
		setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateVariable", node.getName()));
		
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateVariableInfo"));
		
		this.offset = offset;
	}

	public void apply(ITextViewer textViewer, int offset) {
		IASModel model = (IASModel)document;

		IVariableElement element = model.createVariableElement();
		
		element.setGenerateExtraLine(false);
		
		//check for constructor: special case
		if(iFunction != null && iFunction.isConstructor())
		{
			// For a constructor call such as new Foo(), the variable is typed by the constructor's
			// base name, Foo.
			element.setType(iFunction.getBaseName());
		}
		else if (iFunction != null && iFunction.getReturnTypeAsDisplayString()!= null && !iFunction.getReturnTypeAsDisplayString().equals("void"))
		{
			element.setType(iFunction.getReturnTypeAsDisplayString());
		}
		else
		{
			if(variableType != null && !variableType.equals("..."))
			{
				element.setType(variableType);	
			}
			else
			{				
				element.setType("Object");
			}
				
			
			// Only without a function definition: an identifier in a scoped node directly inside
			// an interface is declared as a static public constant.
			if(iFunction == null)
			{
				IASNode ancestorNode = identifierNode.getAncestorOfType(IScopedNode.class);

				if (ancestorNode != null )
				{
					if ((ancestorNode.getParent() instanceof IInterfaceNode))
					{
						element.addModifier(ASModifier.STATIC.toString());
						element.addModifier(INamespaceConstants.public_);
						element.addModifier(IASKeywordConstants.CONST);
					}
				}
			}
		}
		
		element.setName(identifierNode.getName());
		
		// The offset comes from the spanning start, while the length is measured from the plain
		// start to the end.
		element.setOffset(identifierNode.getSpanningStart());
		element.setLength(identifierNode.getEnd()-identifierNode.getStart());

		if(relativeTarget != null)
		{
			element.setGenerateRelativeToTarget(true);
		}
		else
		{
			element.setGenerateRelativeToTarget(false);
		}
		
		// Both branches insert at the same place; they differ only in whether the identifier is
		// replaced.
		if(isPartOfExpression)
		{
			element.setReplaceTarget(false);						
			((BaseASModel)model).insertVariable(element,relativeTarget != null ? relativeTarget : identifierNode,VariableInsertPosition.BEFORE_TARGET,-1);
		}
		else
		{
			element.setReplaceTarget(true);
			((BaseASModel)model).insertVariable(element,relativeTarget != null ? relativeTarget : identifierNode,VariableInsertPosition.BEFORE_TARGET,-1);
		}
		
		// Import lookup needs the file location to find its project, which only IFlexDocument
		// provides here.
		if(!(document instanceof IFlexDocument)){
			return;
		}
		
		IFlexDocument flexDocument = (IFlexDocument) document;
		
		IPath path = flexDocument.getLocation();
		
		synchronized (CMFactory.getLockObject()) 
		{
			IProject project = CMFactory.getManager().getProjectForFile(path);
			
			IClassNameIndex classIndex = (IClassNameIndex) project.getIndex("className");
			IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex) project.getIndex("interface");
			
			// The TreeSet removes duplicates, so a name found both by qualified and by short name
			// is imported once, in sorted order.
			Set<String> classesSet = new TreeSet<String>();
			
			IClassDefinition definitionTypeClass = classIndex.getByQualifiedName(variableType);
			IInterfaceDefinition definitionTypeInterface = interfaceIndex.getByQualifiedName(variableType);
			
			if(definitionTypeClass != null){
				classesSet.add(definitionTypeClass.getQualifiedName());
			}
			if(definitionTypeInterface != null){
				classesSet.add(definitionTypeInterface.getQualifiedName());
			}
			
			// Adds every indexed class whose short name equals variableType, so two packages
			// defining Foo yield two imports.
			IClassDefinition[] matchClasses =	classIndex.getByShortName(variableType);
			
			for(IClassDefinition tempClass: matchClasses){
				classesSet.add(tempClass.getQualifiedName());
			}
			
			IInterfaceDefinition[] matchInterfaces = interfaceIndex.getByShortName(variableType);
			
			for(IInterfaceDefinition tempInterface: matchInterfaces){
				classesSet.add(tempInterface.getQualifiedName());
			}
			
			for(String className:classesSet){
				insertImportStatement(className);
			}
		}
		
	}

	/**
	 * Each import is written inside a sequential rewrite session that is stopped in finally, even
	 * if the insertion throws; the cast assumes the document implements IDocumentExtension4.
	 */
	private void insertImportStatement(String qualifiedName)
	{
		if (document instanceof IASModel)
		{
			IDocumentExtension4 docExtn4 = (IDocumentExtension4) document;
			DocumentRewriteSession documentRewriteSession = docExtn4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
			try
			{
				((IASModel) document).insertImport(qualifiedName,offset);
				
			}finally{
				
				docExtn4.stopRewriteSession(documentRewriteSession);
			}
		}
	}
	
	/**
	 * Shows the new-variable icon in the proposal list.
	 */
	public Image getImage() {

		return  FlexImageDatabase.get("newVariable");
	}

}

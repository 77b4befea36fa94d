package com.adobe.flexide.as.core.decorators;

import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IParameterNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import org.apache.flex.compiler.internal.tree.as.ClassNode;
import org.apache.flex.compiler.internal.tree.as.FullNameNode;
import org.apache.flex.compiler.internal.tree.as.IdentifierNode;
import org.apache.flex.compiler.internal.tree.as.NamespaceAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode.IdentifierType;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IImportNode.ImportKind;
import org.apache.flex.compiler.tree.as.IIterationFlowNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.INonResolvingIdentifierNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IOperatorNode.OperatorType;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.ITypedExpressionNode;
import org.apache.flex.compiler.tree.as.IWithNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Uses the CMFactory to traverse the AS Model of the
 * current data model and determine which AST nodes are unknown
 * and which are known AST tags and add them as Annotation markers
 * to the IDocument document so that the IAnnotationModel can then
 * draw them as wavy red lines in the IDocument.
 *
 */
public class LiveErrorProcessor extends Job
{
	public static final String LIVE_ERROR_JOB_FAMILY = "LiveError";
	public static boolean notRunnintUnitTests = true;

	/**
	 * Store all live errors as LiveErrorAnnotation -> error position
	 */
	LinkedHashMap<LiveErrorAnnotation, Position> fAnnotations;
	protected IFlexDocument fActiveDocument;

	private IUnknownTagDataModel fDataModel;
	private INodeValidator fNodeValidator;
	ASDefinitionCache fCache;
	private IProgressMonitor fMonitor;
	private IASNode fFileNode;

	private static Set<String> eventDispatchMethods = new HashSet<String>();
	private static Set<String> functionMethods = new HashSet<String>();

	static 
	{
		eventDispatchMethods.add("addEventListener");
		eventDispatchMethods.add("removeEventListener");
		eventDispatchMethods.add("dispatchEvent");
		eventDispatchMethods.add("hasEventListener");
		eventDispatchMethods.add("willTrigger");
		functionMethods.add("apply");
		functionMethods.add("call");
		functionMethods.add("length");
	}

	/**
	 * Constructor
	 * @param name Name of Job
	 * @param document FlexDocument document
	 * @param unknownTagModel
	 * @param nodeValidator used for DA approved class
	 */
	public LiveErrorProcessor(String name, IFlexDocument document, IUnknownTagDataModel unknownTagModel, INodeValidator nodeValidator)
	{
		super(name);
		fActiveDocument = document;
		fDataModel = unknownTagModel;
		fNodeValidator = nodeValidator;
		fCache = new ASDefinitionCache();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		fMonitor = monitor;
		IFile activeFile = fActiveDocument.getAdapter(IFile.class);
		if (activeFile == null)
			return Status.OK_STATUS;

		if (fActiveDocument instanceof BaseASModel)
		{
			// A fresh map per run, so one run's annotations never leak into the next.
			// LinkedHashMap keeps the annotations in the order the traversal found them.
			fAnnotations = new LinkedHashMap<LiveErrorAnnotation,Position>();
			final IAnnotationModel model;

			// Only fetching the file node happens under the code-model lock; the traversal below
			// takes the lock again around each definition lookup, so the model can change between
			// lookups.
			synchronized(CMFactory.getLockObject())
			{
				// The file node should not be null because the file has been opened
				BaseASModel baseModel = (BaseASModel)fActiveDocument;
				fFileNode = baseModel.getBaseFileNode();
				// See if this file is part of the modeltree, but UNKNOWN
				if (fFileNode == null)
					return Status.OK_STATUS;

				// See about resolving full names by using the project
				// that contains this file node
				CMFactory.getManager().getProjectFor(fActiveDocument.getIFile().getProject());

			}
			try
			{
				// Interruption means the file left the model or the job was cancelled. It is
				// answered with CANCEL before any annotation is replaced, so the editor keeps the
				// previous run's markers.
				visit(fFileNode, new NodeVisitor());
			}
			catch (InterruptedException ie)
			{
				return Status.CANCEL_STATUS;
			}
			catch (Exception e)
			{
				ASCorePlugin.log(null, e);
				return Status.CANCEL_STATUS;
			}

			// Place the Markers for unknown tag detection into the
			// the IDocument so that it can be drawn as a wavy red
			// line under the offending tag
			AbstractFlexEditor editor = fDataModel.getEditor();
			if (editor != null)
			{
				final IDocumentProvider provider = editor.getDocumentProvider();
				model = provider.getAnnotationModel(editor.getEditorInput());
				if (model instanceof IAnnotationModelExtension)
				{
					// Annotation model changes must happen on the UI thread, so syncExec blocks
					// this job until the swap is done. With the flag cleared, the swap runs on the
					// calling thread so tests need no Display.
					if (notRunnintUnitTests)
					{
						Display.getDefault().syncExec(
								new Runnable() {
									public void run() {
										((IAnnotationModelExtension)model).replaceAnnotations(fDataModel.getCurrentAnnotations(), (fAnnotations) );
							           }});
					}
					else
					{
						((IAnnotationModelExtension)model).replaceAnnotations(fDataModel.getCurrentAnnotations(), (fAnnotations));
					}

					//Store the new annotations
					fDataModel.setCurrentAnnotations(fAnnotations.keySet().toArray(new Annotation[0]));
				}
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Walk the tree below the given node, stopping when the file node
	 * has been removed from the model or the job was cancelled
	 * @param node
	 * @param nodeVisitor
	 * @throws InterruptedException 
	 */
	private void visit(IASNode node, NodeVisitor nodeVisitor) throws InterruptedException
	{
		// The node is visited before the checks below, so a removed file node or a cancel is
		// noticed only after the node in hand has been processed.
		nodeVisitor.visit(node);
		// A file node with no parent has been detached from the model tree. The rest of the walk
		// would be over stale nodes, so it is abandoned the same way as a cancel.
		if (fFileNode.getParent() == null)
		{
			throw new InterruptedException();
		}
		if (fMonitor.isCanceled())
		{
			throw new InterruptedException();
		}
		if (!nodeVisitor.fProcessFurther)
		{
			return;
		}
		// the contents of with statements are not searched
		if (node instanceof IWithNode)
		{
			return;
		}
		// fProcessFurther is read right after visiting this node and before any child is visited.
		// That matters because each child visit overwrites the shared flags.
		for (IASNode childNode : CodeModelSupport.getChildren(node))
		{
			// The skip flag set by a namespace access consumes only the first scoped child.
			// Non-scoped children before it are still walked.
			if (nodeVisitor.getSkipNextBlock() && childNode instanceof IScopedNode)
			{
				// A skipped block is not visited, so the flag has to be cleared here or it would
				// also swallow the next scoped sibling.
				nodeVisitor.setSkipNextBlock(false);
			}
			else
			{
				visit(childNode, nodeVisitor);
			}
		}
	}
	
	/**
	 * Utility passed back to as the visitor for search for declarations
	 */
	private class NodeVisitor
	{
		private boolean fProcessFurther;
		private boolean fSkipNextBlockNode;

		public NodeVisitor() 
		{
		}
		
		/**
		 * @return true if the next compound statement should not be searched
		 */
		public boolean getSkipNextBlock()
		{
			return fSkipNextBlockNode;
		}
		
		/**
		 * Set the state indicating that the next compounds statement
		 * should not be searched
		 * @param value
		 */
		public void setSkipNextBlock(boolean value)
		{
			fSkipNextBlockNode = value;
		}

		/**
		 * Determine if the current node is a known ActionScript tag
		 * or if it some sort of typo.
		 * @param node AST node to evaluation
		 * @throws InterruptedException 
		 */
		public void visit(IASNode node) throws InterruptedException
		{
			// Both flags are reset per node. A node that matches none of the cases below lets its
			// children be walked and skips nothing.
			fProcessFurther = true;
			// reset every time to default search state
			setSkipNextBlock(false);
			
			if (node instanceof IBinaryOperatorNode)
			{
				IBinaryOperatorNode opExpression = (IBinaryOperatorNode)node;
				// For a QUERY operator only the left operand is checked, and the flag stops the
				// walk from reaching the other operands.
				if (opExpression.getOperator().equals(OperatorType.CONDITIONAL))
				{
					fProcessFurther = false; // no search needed on the other operators
					
					IExpressionNode leftNode = opExpression.getLeftOperandNode(); 
					if (leftNode instanceof IIdentifierNode)
					{
						if (leftNode instanceof FullNameNode)
							processFullNameNode(leftNode);
						else
							visit((IIdentifierNode)opExpression.getLeftOperandNode());
					}					
				}				
			}
			if (node instanceof IIterationFlowNode)
			{
				fProcessFurther = false; // no search needed for any of these nodes
			}
			
			if ( node instanceof NamespaceAccessExpressionNode )
			{
				fProcessFurther = false; // nothing more to search
				// Also skips the first scoped child of this node; see the traversal loop.
				setSkipNextBlock(true); 
			} 
			else if (node instanceof IMetaTagNode)
			{
				fProcessFurther = false;
			}
			else if (node instanceof IImportNode)
			{
				IImportNode importNode = (IImportNode)node;
				// Only scoped imports get their name checked. Every import stops the walk below
				// it.
				if (importNode.getImportKind() == ImportKind.AS_SCOPED_IMPORT) 
				{
					// scoped imports may fail resolve, as we need to buid a
					// database of the files imported
					IExpressionNode importNameNode = importNode.getImportNameNode();
					processFullNameNode(importNameNode);
				}
				fProcessFurther = false;				
			}
			else if (node instanceof IParameterNode)
			{
				IParameterNode arg = (IParameterNode)node;
				IExpressionNode varType = arg.getVariableTypeNode();
				// An argument with a dotted type is fully handled here. Any other argument falls
				// through and its children are walked.
				if ( varType instanceof FullNameNode )
				{
					processFullNameNode(varType);
					fProcessFurther = false; // all of them were processed, so we can move on					
				}
			}
			// ENTER THE TYPED NODE ZONE
			else if (node instanceof ITypedExpressionNode)
			{	
				ITypedExpressionNode typedNode = (ITypedExpressionNode)node;
				processExpressionNode(typedNode);
				
				fProcessFurther = false;
			}
			// Other ways we still might do traces are if they are using MemberAccessExpressionNodes
			else if (node instanceof IMemberAccessExpressionNode)
			{
				IMemberAccessExpressionNode memberNode = (IMemberAccessExpressionNode)node;
				processMemberAccessNode(memberNode);
				fProcessFurther = false;
			}
			// If it isn't a specialized type, then we could be dealing with
			// a identifier node. This represents something like
			// var foo:Bar;
			// In this case, we need to check the type expression
			// to verify that it is something we know about
			else if (node instanceof IIdentifierNode)
			{
				IIdentifierNode iIdentifierNode = (IIdentifierNode) node;
				String name = iIdentifierNode.getName();
				// no keywords
				if (CMFactory.getASIdentifierAnalyzer().isKeyword(name))
				{
					return;
				}
				// no "Class"
				if (name.equals(IASLanguageConstants.Class))
				{
					return;
				}
				// no node that are NonResolving
				if (node instanceof INonResolvingIdentifierNode)
				{
					return;
				}
				
				if ( fNodeValidator != null )
				{
					if (fNodeValidator.validateNodePosition(iIdentifierNode, fActiveDocument) == false)
					{
						return;
					}
				}
				
				// A fully qualified identifier is checked part by part. Other identifiers go to
				// the single-identifier check, and their children are still walked.
				if( iIdentifierNode.getIdentifierType() == IdentifierType.FULLY_QUALIFIED_NAME )
				{
					processFullNameNode(iIdentifierNode);
					fProcessFurther = false;	// no more processing for this node
				} 
				else
				{
					visit((IIdentifierNode)node);					
				}
			}
		}
		
		/**
		 * Processes an ExpressionNode to see if it is valid or invalid. 
		 * For example, if we have left.accessed.again, it would be processed by calling
		 * this in a bottom up fashion via:
		 * left -> accessed -> again
		 * 
		 * For any FullNameNode, the entire dotted expression is processed. For an example,
		 * if we have View.mx.controls, the entire name is processed.
		 * 
		 * Processing ends the current MemberAccessExpression or it ends the parent's MemberAccessExpression 
		 * 
		 * @param exprNode
		 * @throws InterruptedException 
		 */
		private EvaluationResult processMemberAccessChild(IExpressionNode exprNode) throws InterruptedException
		{
			// 1.) try to resolve the parent's definition
			if (exprNode == null)
			{
				// Result convention: continueProcessing means the right side of the enclosing
				// member access should also be checked. isObject means the left side has dynamic
				// members, so nothing to its right can be validated.
				return new EvaluationResult(false, false);
			}
			
			// check for interruptions due to tool load
			if(fMonitor.isCanceled())
			{
				throw new InterruptedException();
			}
			
			// if this is an array node we need to check the array indexing for valid nodes
			if (exprNode instanceof IDynamicAccessNode)
			{
				IDynamicAccessNode arrayNode = (IDynamicAccessNode)exprNode;
				processArrayNode(arrayNode);
				return new EvaluationResult(false, false);
			}
			
			// some error and warnings within the function must be processed
			if (exprNode instanceof IFunctionCallNode)
			{
				IFunctionCallNode functionCallExprNode = (IFunctionCallNode)exprNode;
				EvaluationResult result = processFunctionCallNode(functionCallExprNode);
				// A call whose name resolves to an object-like definition ends the chain here.
				// Otherwise the call node is also resolved as a whole below.
				if (result.isObject)
				{
					return result;
				}
			}
			
			// some operator errors may need to be processed now are this
			// is where "as" and "is" keywords can be processed
			if ( exprNode instanceof IBinaryOperatorNode )
			{
				IBinaryOperatorNode opExpr = (IBinaryOperatorNode)exprNode;
				if (opExpr.getOperator().equals(OperatorType.AS))
				{
					synchronized (CMFactory.getLockObject())
					{
						// but, these are classes and will get further processed
						// unless we bail now. So, let's test the definition of the
						// item as the right operator and skip it if this
						// results in a class or XML definition
						{							
							// If the right operand of "as" is a variable, its declared type is
							// used. When that type is a Class or XML, which are treated as having
							// arbitrary members, the cast is left unchecked.
							IExpressionNode right = opExpr.getRightOperandNode();
							IDefinition definition = ExpressionNodeUtils.getDefinition(right);
							if (definition != null)
							{
								if (definition instanceof IVariableDefinition)
								{
									IVariableDefinition variable = (IVariableDefinition)definition;
									definition = variable.resolveType(fCache.getProject());
								}
								if (definition != null)
								{
									if (definition instanceof ITypeDefinition)
									{
										ITypeDefinition type = (ITypeDefinition)definition;
										if (type.isInstanceOf("Class", CodeModelSupport.findCompilerProjectForDefinition(type)) || type.isInstanceOf("XML", CodeModelSupport.findCompilerProjectForDefinition(type)))
										{
											return new EvaluationResult(false, false);
										}
									}
								}
							}
						}
					}
					processExpressionNode(opExpr.getLeftOperandNode());
					processExpressionNode(opExpr.getRightOperandNode());
				}
			}
			
			// Identifiers and fullname nodes require further processing 
			if (exprNode instanceof IdentifierNode)
			{
				// if this is a full name node, then we need to see if we
				// get any errors for that
				if( exprNode instanceof FullNameNode )
				{
					processFullNameNode(exprNode);
				}
				else
				{
					IIdentifierNode idNode = (IIdentifierNode)exprNode;
					// An unresolved identifier has already been annotated by this call. Returning
					// stops the chain so the parts to its right get no further errors.
					if(!validIdentifierNode(idNode, exprNode.getParent(), fCache))
					{
						return new EvaluationResult(false, false);
					}
					// could be because we are a known built-in library or variable
					// will handle with the test after the try clause
				}
			}
			
			// for all nodes except fullname, it is asserted that
			// they should have definitions by this point in the
			// evaluation. If no definition is found for them, then they are invalid
			// if we do find a single part of the MemberAccess node which is invalid
			// or an object, then we're done processing.
			IDefinition definition;
			synchronized (CMFactory.getLockObject()) 
			{
				 definition = ExpressionNodeUtils.getDefinition(exprNode, fCache);
			}
			// we should definitely find definitions for these
			if (isObjectOrUnknown(definition))
			{
				return new EvaluationResult(false, true);
			}
			else if (exprNode instanceof IMemberAccessExpressionNode)
			{
				// if this has a definition, the left AND right side should be evaluated
				// for their errors
				return processMemberAccessNode((IMemberAccessExpressionNode) exprNode);
			}
			else
			{
				// A resolved leaf lets the caller go on to check the next part of the chain.
				return new EvaluationResult(true, false);
			}
		}
		
		/**
		 * Find any errors in the function calls name node and it's parameters
		 * @param functionCallNode
		 * @throws InterruptedException 
		 */
		private EvaluationResult processFunctionCallNode(IFunctionCallNode functionCallNode) throws InterruptedException
		{
			// see if the function name is correct
			EvaluationResult result = processExpressionNode(functionCallNode.getNameNode());
			
			// see if any of the parameters contain any errors
			for (IExpressionNode arg : functionCallNode.getArgumentNodes())
			{
				processExpressionNode(arg);
			}
			
			return result;
		}
		
		/**
		 * See if any of the nodes in this full name node have errors
		 * This is different then processMemberAccessChild in that
		 * it will go into the children of this FullNameNode
		 * @param memberNode
		 * @throws InterruptedException 
		 */
		private EvaluationResult processMemberAccessNode(IMemberAccessExpressionNode memberNode) throws InterruptedException
		{
			if ( memberNode instanceof FullNameNode)
			{
				// A dotted name is processed as one unit and never treated as an object.
				return new EvaluationResult(processFullNameNode(memberNode), false);
			}
			IExpressionNode leftNode = memberNode.getLeftOperandNode();
			EvaluationResult result = processMemberAccessChild(leftNode);
			
			if (leftNode instanceof IFunctionCallNode)
			{
				IFunctionCallNode funcCall= (IFunctionCallNode) leftNode;
				synchronized(CMFactory.getLockObject())
				{
					// don't descend into the "XML" and "Class" types
					IDefinition definition = ExpressionNodeUtils.getDefinition(funcCall, fCache);
					if (definition instanceof IClassDefinition)
					{
						IClassDefinition  returnType = (IClassDefinition)definition;
						if (returnType.isInstanceOf("XML", CodeModelSupport.findCompilerProjectForDefinition(returnType)) || returnType.isInstanceOf("Class", CodeModelSupport.findCompilerProjectForDefinition(returnType)))
						{
							return new EvaluationResult(false, false);
						}
					}
					if (definition == null)
					{
						// see if it resolved to a function declared to return nothing ("")
						// (like an accessor does)
						IFunctionDefinition function = CodeModelSupport.toFunctionDefinition(funcCall.resolveCalledExpression(fCache.getProject()));
						if (function != null)
						{
							if (function.getReturnTypeAsDisplayString().equals(""))
							{
								return new EvaluationResult(false, false);
							}
						}
					}
				}
			}
			// If the left of this is OK, then we need to cover the right too.
			if (result.continueProcessing && !result.isObject)
			{
				IExpressionNode rightNode = memberNode.getRightOperandNode();
				result = processMemberAccessChild(rightNode);
			}
			return result;
		}
		
		/**
		 * For an array, it should process all the nodes with
		 * brackets for
		 * @param node
		 * @throws InterruptedException 
		 */
		private void processArrayNode(IDynamicAccessNode node) throws InterruptedException
		{
			// see if the left side of bracket has any errors
			IExpressionNode arrayNode = node.getLeftOperandNode();
			processExpressionNode(arrayNode);
			
			// That's all it really means to have anything in the bracket:
			// it is just code that might have errors
		}
		
		
		/**
		 * Process an expression node. If it is typed or something else, we process
		 * it in a different manner.
		 * @param expressionNode
		 * @return
		 * @throws InterruptedException 
		 */
		private EvaluationResult processExpressionNode(IExpressionNode expressionNode) throws InterruptedException
		{
			// node should have a definition at this point,
			// but if it doesn't, then we catch it
			if (expressionNode instanceof ITypedExpressionNode)
			{
				ITypedExpressionNode typedExpression = (ITypedExpressionNode)expressionNode;
				synchronized (CMFactory.getLockObject())
				{
					// A typed expression that does not resolve is checked through its type
					// expression instead, so the error lands on the type name.
					if (ExpressionNodeUtils.getDefinition(expressionNode, fCache) == null)
					{
						return processExpressionNode(typedExpression.getTypeNode());
					}
				}
			}

			if (( expressionNode instanceof IIdentifierNode) && (validIdentifierNode((IIdentifierNode)expressionNode, expressionNode.getParent(), fCache ) == false)) 
			{
				return new EvaluationResult(false, false);
			}

			if (expressionNode instanceof IFunctionCallNode)
			{
				return processFunctionCallNode((IFunctionCallNode)expressionNode);
			}
			else if (expressionNode instanceof IMemberAccessExpressionNode)
			{
				return processMemberAccessNode((IMemberAccessExpressionNode)expressionNode);
			}
			
			// Identifiers and other expressions that reach here never ask the caller to continue
			// the chain.
			return new EvaluationResult(false, false);
		}
		
		
		/**
		 * Object, including variables of type object, can be dynamically created
		 * at run-time using another object. We take a bit off a short-cut here
		 * and auto pass against these
		 * @param definition
		 * @return
		 */
		private boolean isObjectOrUnknown(IDefinition definition)
		{
			// means we found "Object" as the declared type
			if (definition instanceof IClassDefinition)
			{
				IClassDefinition iClass = (IClassDefinition)definition;
				if ( iClass.getBaseName().equals(ITypeConstants.Object))
				{
					return true;
				}
			}

			// variable which has type of "*" or "Object"
			if (definition instanceof IVariableDefinition)
			{
				IVariableDefinition variable = (IVariableDefinition)definition;
				String variableType;
				synchronized(CMFactoryInternal.getLockObject())
				{
					variableType = variable.getTypeAsDisplayString();
				}
				
				// variables of a dynamic type may have undeclared properties
				ITypeDefinition resolveVariableType;
				synchronized (CMFactory.getLockObject())
				{
					resolveVariableType = variable.resolveType(fCache.getProject());
				}
				
				if (resolveVariableType != null)
					if (resolveVariableType.hasModifier(ASModifier.DYNAMIC))
						return true;
				// An empty declared type, "*" and Object are all untyped, and a resolved type
				// marked dynamic counts as well. Members of any of them cannot be checked.
				if (variableType.equals("") || variableType.equals("*") || variableType.equals(ITypeConstants.Object))
				{
					return true;
				}
				else
				{
					synchronized (CMFactory.getLockObject())
					{
						if (isFlexGlobalsTopLevelApplication(variable))
						{
							return true;
						}
						else if (isParentApplicationType(variable))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * if the "topLevelApplication" variable has "mx.core.FlexGlobals" as a parent,
		 * than it is always legal
		 */
		private boolean isFlexGlobalsTopLevelApplication(IVariableDefinition var)
		{
			if ("topLevelApplication".equals(var.getBaseName()))
			{
				// Only applies when the enclosing class has exactly this qualified name.
				IClassDefinition parent = (IClassDefinition) var.getAncestorOfType(IClassDefinition.class);
				if (parent != null && "mx.core.FlexGlobals".equals(parent.getQualifiedName()))		
				{
					return true;
				}
			}
			return false;
		}
		
		
		
			/**
		 * Hack, but important: Mark parentApplication/application variables of 
		 * Application on UIComponent as valid "* " types. 
		 * 
		 *mx.core.UIComponent = false
		 *mx.core.Application = true
		 */
		public boolean isParentApplicationType(IVariableDefinition variable)
		{
			String myName = variable.getBaseName();
		
			boolean isParentApplication = myName.equals("parentApplication");
			boolean isApplication = myName.equals("application");
			if(isApplication || isParentApplication)
			{
				if(variable.getParent() != null)
				{
					if(variable.getParent().getParent() != null)
					{
						// The variable's grandparent has to be a class node. "parentApplication"
						// is then always accepted, while "application" is accepted only when that
						// class is an instance of mx.core.Application.
						if(variable.getParent().getParent() instanceof ClassNode)
						{
							if(isParentApplication)
							{
								return true;
							}
							ClassNode parentNode = (ClassNode)variable.getParent().getParent();
							if(parentNode.getDefinition().isInstanceOf("mx.core.Application", fCache.getProject()))
								return true;
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * Checks the parts of a FullNameNode, in between the "."s,
		 * so that if we have A.B.C, each of "A", "B" and "C" is tested
		 * 
		 * Anything predefined as an import is assumed good
		 * Anything else, which is not in the librarys is bad
		 * @param node
		 * @return true if we should treat it as if it was a single node
		 * SWC library definition
		 */
		private boolean processFullNameNode(IASNode node)
		{
			if (node instanceof FullNameNode)
			{
				FullNameNode fullNameNode = (FullNameNode)node; 
				synchronized (CMFactory.getLockObject())
				{
					// A name that resolves as a whole is valid, and its parts are not checked one
					// by one.
					IDefinition definition = ExpressionNodeUtils.getDefinition(fullNameNode, fCache);
					if (definition != null)
					{
						// done, this is valid
						return true;
					}
				}
				// This could have a valid library definition and still not resolve
				// So we will look at each part of the FullName Node
				for(IASNode childNode: CodeModelSupport.getChildren(fullNameNode))
				{
					if ( childNode instanceof FullNameNode)
					{
						if (processFullNameNode(childNode) == false)
						{
							return false;
						}
					}
					else
					{
						if (childNode instanceof IIdentifierNode)
						{
							IIdentifierNode idNode = (IIdentifierNode)childNode;
							// Meeting "__AS3__" returns false and so ends the check of the whole
							// name.
							if (idNode.getName().equals("__AS3__"))
							{
								return false;
							}
							else if (!validIdentifierNode(idNode, fullNameNode, fCache ))
							{
								// The first part that fails to resolve has already been annotated.
								// Returning true stops the scan there, so each dotted name gets at
								// most one error.
								return true;
							}
						}
					}
				}
			}
			return true;
		}
		
		
		/**
		 * Determine if this node is an Identifier, which represents
		 * something like a variable being declared. However, we need
		 * to test the IType
		 * @param node
		 */
		public void visit(IIdentifierNode node)
		{
			IASNode parent = node.getParent();
			
			// Identifiers anywhere inside an import statement are not validated by this path.
			if (node.getAncestorOfType(IImportNode.class) != null)
			{
				// TODO add validation of import names
				return;				
			}
			// package names are not resolved here
			if (node.getParent() instanceof IPackageNode)
			{
				return;
			}			
			validIdentifierNode(node, parent, fCache);
		}
		
	}
	
	
	/**
	 * Determines if this identifier node is valid
	 * @param node
	 * @param parent, or a surrogate for the parent
	 * @param cache
	 * @param pos
	 * @return false if there is a syntax error in this identifier 
	 */
	private boolean validateIdentifierNode(IIdentifierNode node, IASNode parent, ASDefinitionCache cache, Position pos)
	{
		final String name = node.getName();
		
		if(isValidIdentifierName(name))
		{
			IDefinition definition;
			synchronized (CMFactory.getLockObject()) 
			{
				definition = ExpressionNodeUtils.getDefinition(node, cache);
			}
			if (definition == null)
			{
				// what if we didn't resolve the definition,
				// but it was in the declaration correctly?
				IASNode declNode = node;
				// A start or end of -1 means the node has no source range. Such a node is then
				// neither annotated nor rejected, and the method returns true.
				if (declNode.getStart() != -1 && declNode.getEnd() != -1)
				{
					if (isBuiltInMember(node, parent) == false)
					{
						// if we get here this IType was not resolved and
						// could be reporting an error
						LiveErrorAnnotation error = new LiveErrorAnnotation(MessageFormat.format(getFormatString(parent, node), name));
						// The message uses the identifier's name as argument {0}. Keys are
						// annotation objects, so two errors with the same text are both kept.
						fAnnotations.put(error, pos);
					}
					// A built-in member still returns false without an annotation, so the caller
					// stops the chain silently.
					return false;
				}
			}
		}
		// everything else is assumed good
		return true;
	}
	
	/**
	 * Mark anything that is in the key set as a good expression
	 * @param node
	 * @param parent 
	 * @return true if this is a built-in member 
	 */
	private boolean isBuiltInMember(IIdentifierNode node, IASNode parent)
	{
		// don't do anything with keywords that are in the set
		String name = node.getName();
		if (CMFactory.getASIdentifierAnalyzer().isKeyword(name))
		{
			return true;
		}
		
		/** we won't attempt to validate to the "member" of the "arguments"
		 * type. This behaves as an array, but it has the "callee" and "length"
		 * properties and these aren't accounted for in Next. Eventually, they may be
		 */
		if (name.equals("arguments"))
		{
			// is it inside the arguments AST element
			if (node.getAncestorOfType(IFunctionNode.class) != null)
			{
				return true;
			}
		}
		
		/**
		 * Quite a number of language goodies like "prototype" can cause the compliler to find
		 * an error. In particular, if a package or any class deifnes a property like
		 * prototype, then the compliler insists on it being qualified at the "this" level
		 */
		if (name.equals("prototype"))
		{
			return true;
		}
		
	    /**
	     * Like functions & events, these dispatch methods are added dynamically
	     * to the existing definition Class's prototype. So the
	     * search by name fails above.
	     */
		if ( functionMethods.contains(name) && (parent instanceof IMemberAccessExpressionNode) )
		{
			IMemberAccessExpressionNode memberAccess = (IMemberAccessExpressionNode)parent;
			synchronized (CMFactory.getLockObject()) 
			{
				IDefinition definition = ExpressionNodeUtils.getDefinition(memberAccess.getLeftOperandNode(), fCache);
				if (definition instanceof IFunctionDefinition)
				{
					return true;
				}
			}
		} 
		/**
		 *  MXMLFoo.addEventListener is OK but 'MXMLFoo'.addEventListener is not
		 */
		if ( eventDispatchMethods.contains(name) && (parent instanceof IMemberAccessExpressionNode) )
		{
			IMemberAccessExpressionNode eventListener = (IMemberAccessExpressionNode)parent;
			synchronized (CMFactory.getLockObject()) 
			{
				// Event dispatch methods are accepted only when the left side is a class, or a
				// variable whose type is a class, that carries at least one Bindable tag.
				final IDefinition left = ExpressionNodeUtils.getDefinition(eventListener.getLeftOperandNode());
				// Is this a valid event even though there are
				// no known Methods name addEventListener(String, EventListener)
				// on the definition of the Left node
				if (left instanceof IVariableDefinition)
				{
					IVariableDefinition variable = (IVariableDefinition)left;
					ITypeDefinition type = variable.resolveType(fCache.getProject());
					if (type instanceof IClassDefinition)
					{
						IClassDefinition def = (IClassDefinition)type;
						IMetaTag[] metaTags = def.getMetaTagsByName("Bindable");
						if (metaTags.length >= 1)
						{
							return true;
						}
					}
				}
				else if (left instanceof IClassDefinition)
				{
					IClassDefinition def = (IClassDefinition)left;
					IMetaTag[] metaTags = def.getMetaTagsByName("Bindable");
					if (metaTags.length >= 1) 
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * @param name
	 * @return false if this won't even be processed
	 */
	protected boolean isValidIdentifierName(String name)
	{
		// false if length 0 or a wildcard / rest name
		boolean result = true;
		
		// An empty name, a wildcard "*" and a rest "..." are never looked up. They are reported as
		// valid.
		if ((name.length() <= 0)
				|| name.equals("*")
				|| name.equals("...") ) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Is this identifier known?
	 * @param node
	 * @param parent
	 * @param cache
	 * @return false if the identifier could not be processed or is not resolvable
	 */
    private boolean validIdentifierNode(IIdentifierNode node, IASNode parent, ASDefinitionCache cache)
	{
		// can't process nodes have default positions
		if (node.getStart() <= 0)
		{
			return false;
		}
		if ( fNodeValidator != null )
		{
			if(fNodeValidator.validateNodePosition(node, fActiveDocument) == false)
			{
				return false;
			}
		}
		// The length is end minus start. For example start 40 and end 46 gives Position(40, 6).
		Position pos = new Position(node.getStart(), node.getEnd() - node.getStart());
		return validateIdentifierNode(node, parent, cache, pos);
	}


	/**
	 * Indicate if this is part of the LiveError Family
	 * @param family to test
	 * @return true if this is the LiveError job
	 */
	@Override
	public boolean belongsTo(Object family)
	{
		// Lets callers cancel or join every live-error job through the family string, for example
		// with the job manager's cancel by family.
		if (family instanceof String && ((String)family).equals(LIVE_ERROR_JOB_FAMILY))
		{
			return true;
		}
		else
		{
			return super.belongsTo(family);			
		}
	}
	
	/**
	 * Returns a boolean saying whether or not to 
	 * continue processing and whether the result
	 * is currently an object.
	 */
	private static class EvaluationResult
	{
		private boolean continueProcessing;
		private boolean isObject;
		EvaluationResult(boolean continueProcessing, boolean isObject)
		{
			this.continueProcessing = continueProcessing;
			this.isObject = isObject;
		}
	}

	/**
	 * Given a parent node, and a IIdentifierNode, guess what the error might be
	 * @param parent
	 * @param node
	 * @return
	 */
	private String getFormatString(IASNode parent, IIdentifierNode node)
	{
		if (parent  instanceof IMemberAccessExpressionNode)
		{
			// ex:     var foo:MXMLFoo = new MXMLFoo();
			//		foo().bar();					
			IASNode funcCallNode = parent.getAncestorOfType(IFunctionCallNode.class);
			// If the identifier is the right side of a call's member-access name, and the left of
			// that name is an identifier, the error is reported as an invalid function.
			if (funcCallNode != null && ((IFunctionCallNode)funcCallNode).getNameNode() != null)
			{
				IExpressionNode nameNode = ((IFunctionCallNode)funcCallNode).getNameNode();
				if (nameNode instanceof IMemberAccessExpressionNode)
				{
					IMemberAccessExpressionNode memberNode = (IMemberAccessExpressionNode)nameNode;
					if (memberNode.getRightOperandNode() == node)
					{
						if (memberNode.getLeftOperandNode() instanceof IIdentifierNode)
						{
							return Messages.getString("UnknownTagSearcher.InvalidFunction");
						}
					}
				}
			}
		}
		
		// A "new" call points to a missing type, and any other call to a missing function.
		// Declarations and typed expressions also point to a type.
		if (parent instanceof IFunctionCallNode)
		{
			if (((IFunctionCallNode)parent).isNewExpression())
			{
				return Messages.getString("UnknownTagSearcher.InvalidType");
			}
			else
			{
				return Messages.getString("UnknownTagSearcher.InvalidFunction");
			}
		}
		else if ((parent instanceof IVariableNode) 
				|| (parent instanceof IFunctionNode) 
				|| (parent instanceof ITypedExpressionNode) )
		{
			return Messages.getString("UnknownTagSearcher.InvalidType");
		}
		else if (parent.getAncestorOfType(IImportNode.class) != null)
		{
			 return Messages.getString("UnknownTagSearcher.InvalidImport");
		} 
		else
		{
			return Messages.getString("UnknownTagSearcher.InvalidVariable");
		}
		
	}
}

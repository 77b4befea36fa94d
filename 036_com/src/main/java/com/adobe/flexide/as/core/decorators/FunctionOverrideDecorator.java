/*
 * Keeps the editor's override and implements markers in step with the source, and lets a left
 * click on the ruler jump to the overridden or implemented function. connect registers for
 * done-typing events and ruler mouse clicks, and disconnect undoes that. Each doneTyping pass
 * rescans the type members of an ActionScript document and swaps the previous batch of annotations
 * for the new one in a single model update. The array from the last pass is what the next pass
 * removes. mouseUp finds the clicked annotation by line.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class FunctionOverrideDecorator implements IDoneTypingListener, MouseListener
{
	/**
	 * Annotation type id that every FunctionOverrideAnnotation is created with.
	 */
	public static final String OVERRIDE_ANNOTATION = "com.adobe.flexide.as.core.function.decoratorType";
	public static final String OVERRIDE_MARKER = "com.adobe.flexide.as.core.function.decorator";

	private AbstractFlexEditor fEditor;
	private IVerticalRulerInfo fRulerInfo;
	
	/**
	 * Starts empty so the first replaceAnnotations has nothing to remove; disconnect sets it to
	 * null.
	 */
	private FunctionOverrideAnnotation fRememberedAnnotations[] = new FunctionOverrideAnnotation[] {};
	/**
	 * Set only by a pass that had no IAnnotationModelExtension, such as one run after disconnect.
	 */
	private HashMap<FunctionOverrideAnnotation, Position> fAnnotationMap = null;
	
	public void connect(AbstractFlexEditor editor) 
	{
		fEditor = editor;			 
		fEditor.addDoneTypingListener(this);
		// The ruler may be unavailable, in which case clicks are not tracked and this object never
		// receives mouseUp.
		fRulerInfo = (IVerticalRulerInfo)fEditor.getAdapter(IVerticalRulerInfo.class);
		if (fRulerInfo != null) {
			Control control = fRulerInfo.getControl();
			if (control != null && !control.isDisposed())
				control.addMouseListener(this);
		}	
	}
	
	public void disconnect() 
	{			
		if (fEditor != null) 
		{
			fEditor.removeDoneTypingListener(this);
			
			// Removal mirrors connect and skips a ruler control that is already disposed.
			IVerticalRulerInfo rulerInfo = (IVerticalRulerInfo)fEditor.getAdapter(IVerticalRulerInfo.class);
			if (rulerInfo != null) {
				Control control = rulerInfo.getControl();
				if (control != null && !control.isDisposed())
					control.removeMouseListener(this);
			}	
		}
		
		fRulerInfo = null;
		// After this, doneTyping no longer reaches the editor's model.
		fEditor = null;
		fRememberedAnnotations = null;
	}
	
	public void doneTyping(IFlexDocument document) 	
	{
		HashMap<FunctionOverrideAnnotation, Position> annotations = new HashMap<FunctionOverrideAnnotation, Position>();
		IAnnotationModel annotationModel = null;		
		
		if (document instanceof BaseASModel) 
		// Check if we aren't a JS or MXML file
		// JS can't have any overrides anyway, but 
		// MXML will have it inside of its Actionscript block
		{	
			if (fEditor != null) 
			{			
				IDocumentProvider provider = fEditor.getDocumentProvider();
				
				// With no connected editor the model stays null, so the results end up in
				// fAnnotationMap instead.
				annotationModel = provider.getAnnotationModel(fEditor.getEditorInput());		
			}
			
            synchronized(CMFactory.getLockObject())
            {
				IASNode fileNode = ((BaseASModel) document).getBaseFileNode();
				// With no parsed file yet, the pass ends early and leaves the previous annotations
				// in place.
				if (fileNode == null)
					return;
				IDefinition[] topLevelDefinitions = ((IFileNode) fileNode).getTopLevelDefinitions(true, true);
	
				for (int i = 0; i < topLevelDefinitions.length; i++)
				{
					if (topLevelDefinitions[i] instanceof ITypeDefinition)
					{												
						// Only the type's own function members are fetched, as selected by the
						// immediate-member filter.
						IDefinition members[] = MemberedDefinitionUtils.getAllMembers(((ITypeDefinition) topLevelDefinitions[i]), CodeModelSupport.findCompilerProjectForDefinition(((ITypeDefinition) topLevelDefinitions[i])), ASDefinitionFilter.createImmediateMemberFilter(
							topLevelDefinitions[i],
							ASDefinitionFilter.ClassificationValue.FUNCTIONS, true));
		
						for (int j = 0; j < members.length; j++)				
						{								
							// Implicit functions are skipped, as are constructors just below.
							if (!(members[j] instanceof IFunctionDefinition) || members[j].isImplicit())
								continue;
		
							// Don't show overriding constructors 
                            if (((IFunctionDefinition) members[j]).isConstructor())
                                continue;
                                                                
							boolean overrides = false;
							boolean implements_ = false;
							
							// An override takes precedence: a function marked override is never
							// also checked as an implementation.
							if (((IFunctionDefinition) members[j]).isOverride())
								overrides = true;
							else if (((IFunctionDefinition) members[j]).isImplementation(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition) members[j]))))
								implements_ = true;
							
							if (overrides || implements_)							
							{										
								// The position spans just the function name. For example, a name
								// starting at offset 120 and ending at 128 gives Position(120, 8).
								Position pos = new Position(members[j].getNameStart(), 
									members[j].getNameEnd() - members[j].getNameStart());										
								
								// Built through createAnnotation so a subclass can supply its own
								// annotation.
								FunctionOverrideAnnotation funcOverrideAnnotation = createAnnotation((ITypeDefinition) topLevelDefinitions[i], (IFunctionDefinition) members[j], implements_);
								annotations.put(funcOverrideAnnotation, pos);									
							}								
						}						
					}
				}
            }
			
			if (annotationModel instanceof IAnnotationModelExtension) {
				// For some reason, we have to wrap this in a runnable to pick up any changes
				// if we call it outside of the Display wrapper, we can argue with the UI thread
				// about who owns this
				
				// We ALSO need to use a temp var here since the actual variable will get reset silently in our disconnect function
				final IAnnotationModel modelHolder = annotationModel;
				
				// syncExec blocks this thread until the UI thread has swapped the old annotations
				// for the new ones in one call.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						((IAnnotationModelExtension)modelHolder).replaceAnnotations(fRememberedAnnotations, annotations);
					}});
			} else {
				// without a usable annotation model, keep the positions here
				// for getPositionForAnnotation
				fAnnotationMap = annotations;
			}
			
			// remember all the annotations for future offsets
			fRememberedAnnotations = annotations.keySet().toArray(new FunctionOverrideAnnotation[] {});
		}
	}
	
	/**
	 * Returns the annotations of the last pass, or null after disconnect.
	 */
	public FunctionOverrideAnnotation[] getRememberedAnnotations()
	{
		return fRememberedAnnotations;
	}
	
	protected FunctionOverrideAnnotation createAnnotation(ITypeDefinition theType, IFunctionDefinition theFunction, boolean implements_) {
		return new FunctionOverrideAnnotation(theType, theFunction, implements_);
	}

	/*
	 *  This is required to stub the interface.
	 *  We don't need it, but need to override it.
	 */
	public void mouseDoubleClick(MouseEvent e) 
	{	}
	
	public void mouseDown(MouseEvent e) 
	{	}
	
	/**
	 * While connected, the editor's annotation model gives the position; the stored map is
	 * consulted only when no editor is connected.
	 */
	public Position getPositionForAnnotation(FunctionOverrideAnnotation anno) {
		if (fEditor != null) {
			IDocumentProvider provider = fEditor.getDocumentProvider();
			IAnnotationModel annotationModel = provider.getAnnotationModel(fEditor.getEditorInput());
			return annotationModel.getPosition(anno);
		} else if (fAnnotationMap != null)
			return fAnnotationMap.get(anno);
		return null;
	}
	
    public void mouseUp(MouseEvent e)
    {
        Object anno;
        
        // Only button 1, normally the left button, opens a definition.
        if (e.button != 1)
        {
            return;
        }

        IFlexDocument document = fEditor.getCurrentActiveDocument();
        IDocumentProvider provider = fEditor.getDocumentProvider();
        IAnnotationModel annotationModel = provider.getAnnotationModel(fEditor.getEditorInput());
        
        // Find the override annotation on the clicked ruler line and open
        // the definition it points to.
		Iterator annotationIterator = annotationModel.getAnnotationIterator();
		Position position;
		// The click's y coordinate is turned into a document line, which is compared with each
		// annotation's start line.
		int line = fRulerInfo.toDocumentLineNumber(e.y);
		
		while (annotationIterator.hasNext())
		{
			anno = annotationIterator.next();
            
			if (anno instanceof FunctionOverrideAnnotation)
			{
				position = annotationModel.getPosition((Annotation) anno);
	
				try 
                {					
					int lineBase = document.getLineOfOffset(position.offset);
                    					
					// Only the annotation's start offset counts, and the first matching annotation
					// in iterator order is opened. A BadLocationException just moves on to the
					// next annotation.
					if (lineBase != line) 
						continue;
                    
					((FunctionOverrideAnnotation) anno).gotoDefinition();
                    
					return;
                    
				} catch (BadLocationException e1) 
                {		}
			}
		}		
    }
}

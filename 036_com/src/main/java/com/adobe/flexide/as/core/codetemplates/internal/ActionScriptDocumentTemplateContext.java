package com.adobe.flexide.as.core.codetemplates.internal;

import com.adobe.flexide.as.core.document.IASModel;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableType;
import org.eclipse.ui.PlatformUI;

/**
 * This is an ActionScript specific DocumentTemplateContext implementation.
 *
 */
@SuppressWarnings("restriction")
public class ActionScriptDocumentTemplateContext extends DocumentTemplateContext
{
	/**
	 * Creates an ActionScript template context. 
	 * <p> Clients may instantiate this class.</p>
	 * @param type the context type of the context
	 * @param document the document
	 * @param position the position with which the document is associated
	 */
	public ActionScriptDocumentTemplateContext(TemplateContextType type, IDocument document, Position position)
	{
		super(type, document, position);
	}
	
	/**
	 * Imports any types referenced from within this template
	 * before evaluating normally.
	 * 
	 * @param template
	 * @return TemplateBuffer
	 * @throws BadLocationException
	 * @throws TemplateException
	 */
	public TemplateBuffer evaluateWithImport( Template template ) throws BadLocationException, TemplateException
	{
		// Returns null rather than throwing when the template does not fit this context.
		if( !canEvaluate( template ) )
			return null;

		TemplateTranslator translator = new TemplateTranslator();
		TemplateBuffer buffer = translator.translate( template );

		IDocument document = getDocument();

        // Imports are only applied when the document is an ActionScript model; otherwise the
        // template is evaluated with no import handling.
        if (document instanceof IASModel)
		{
    		TemplateVariable[] variables= buffer.getVariables();
			for (int i= 0; i != variables.length; i++)
			{
				TemplateVariable variable= variables[i];

				TemplateVariableType variableType= variable.getVariableType();

				// Each variable typed "import" lists the types to import as its parameters; the
				// HashSet drops duplicates so a type is inserted once.
				if (variableType.getName().equals("import")) //$NON-NLS-1$
				{
					final HashSet<String> toImport = new HashSet<String>(variableType.getParams());
					applyImport((IASModel)document, toImport);
				}
			}
		}
        
		// The template is translated again here; the translation above is used only to find the
		// import variables.
		return super.evaluate(template);
	}

	/**
	 * Applies the insertion of the import statements and the
	 * organization of imports, then adjusts the completion offset
	 * 
	 * @param document Model to compute the content change for
	 * @param toImport imports to add
	 */
	@SuppressWarnings("restriction")
	private void applyImport( final IASModel document, final HashSet<String> toImport )
	{
		// Runs on the UI thread and blocks until done, since the document edits and the completion
		// offset update must finish before evaluation continues.
		PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable()
		{
			public void run()
			{
				int adj = getCompletionOffset();
				int loc = 0;
				for( String str : toImport )
				{
                    // An import inserted before the completion offset pushes the insertion point
                    // right by its length; inserts after the offset leave it unchanged.
                    IRegion region = document.insertImport( str, adj );
                    if( region != null && region.getOffset() < adj )
                    {
                        loc = region.getLength();
                        adj += loc;
                    }
				}
				// Organizing imports can add or remove text, so the length change is measured and
				// added to the offset. For example, 1200 chars before and 1180 after moves the
				// offset back by 20.
				loc = document.getLength();
				document.organizeImports( adj, false );
                adj += ( document.getLength() - loc );
				setCompletionOffset(adj);
			}
		});
	}
}

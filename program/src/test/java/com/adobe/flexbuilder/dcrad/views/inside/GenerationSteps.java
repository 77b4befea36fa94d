package com.adobe.flexbuilder.dcrad.views.inside;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesWorkingCopy;
import com.adobe.flexbuilder.project.sdks.IFlexSDKWorkingCopy;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Runs inside the program (see ui.InProgram), on the UI thread: the user's steps of the
 * data-service code generation in an MXML editor's code page. Nothing here starts the program's UI
 * plug-in (whose activator runs the licence check).
 */
public final class GenerationSteps
{
	private GenerationSteps()
	{
	}

	/** Project > Build Automatically unchecked (a build starts the UI plug-in: the builder reads its file exclusions). */
	public static void noAutoBuild() throws Exception
	{
		// The description is a copy; the change takes effect only once it is set back.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		description.setAutoBuilding(false);
		workspace.setDescription(description);
	}

	/** A Flex project on the Flex 3 SDK folder, added to the installed SDKs as the SDK preference page does. */
	public static IProject flex3Project(String name, String sdkFolder) throws Exception
	{
		// Both working copies are committed: first the new SDK's location and name, then the SDK
		// list holding it.
		IFlexSDKPreferencesWorkingCopy sdks = FlexProjectCore.getDefault().getFlexSDKPreferences().getWorkingCopy();
		IFlexSDKWorkingCopy sdk = sdks.addItem();
		sdk.setLocation(new Path(sdkFolder));
		sdk.setName("Flex 3 with data classes"); //$NON-NLS-1$
		sdk.commit();
		sdks.commit();
		return FlexProjectManager.createSimpleFlex3Project(name, null, new NullProgressMonitor()).getProject();
	}

	/**
	 * Copies the folder's files into the project (as a project connected to its services earlier
	 * holds them: the data model and the generated classes), the model's @BASE@ given as base, and
	 * refreshes the project.
	 */
	public static void copyInto(IProject project, String folder, String base) throws Exception
	{
		java.nio.file.Path from = java.nio.file.Paths.get(folder);
		// try-with-resources closes the walk's stream. Only regular files are copied, and their
		// folders are made as needed.
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from))
		{
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator)
			{
				// relativize keeps each file's place under the folder, so the folder's layout is
				// repeated in the project.
				java.nio.file.Path to = project.getLocation().toFile().toPath().resolve(from.relativize(f).toString());
				java.nio.file.Files.createDirectories(to.getParent());
				// Each file is read and written as UTF-8 text with every @BASE@ replaced, so the
				// folder must hold text files only.
				java.nio.file.Files.write(to, new String(java.nio.file.Files.readAllBytes(f), StandardCharsets.UTF_8).replace("@BASE@", base).getBytes(StandardCharsets.UTF_8));
			}
		}
		// The files were written around the workspace, so the refresh makes the project see them.
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
	}

	/** A text message of the data services plug-in. */
	public static String message(String key)
	{
		return Messages.getString(key);
	}

	/** Writes the file and opens it in the workbench's plain text editor. */
	public static void openText(IProject project, String path, String text) throws Exception
	{
		IFile file = project.getFile(path);
		// create fails when the file already exists; true forces creation even if the workspace is
		// out of sync with the disk.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor", true); //$NON-NLS-1$
	}

	/** The text of the editor open on the file (the MXML editor's code page), else null. */
	public static String text(IProject project, String path)
	{
		IEditorPart editor = page().findEditor(new FileEditorInput(project.getFile(path)));
		// The MXML editor keeps its text in its code page; any other editor is taken as a text
		// editor itself. With no editor open, the result is null.
		ITextEditor text = editor instanceof MXMLEditor ? ((MXMLEditor) editor).getCodeEditor() : (ITextEditor) editor;
		return text == null ? null : text.getDocumentProvider().getDocument(text.getEditorInput()).get();
	}

	/** Puts the caret of the active MXML editor's code page after the first occurrence of the text, as a click there does. */
	public static void caretAfter(String text)
	{
		ITextEditor code = ((MXMLEditor) page().getActiveEditor()).getCodeEditor();
		String document = code.getDocumentProvider().getDocument(code.getEditorInput()).get();
		// If the text is absent, indexOf gives -1 and the caret lands at text.length() - 1.
		code.selectAndReveal(document.indexOf(text) + text.length(), 0);
	}

	/** The MXML id of the item selected in the active MXML document's model, else null. */
	public static String selectedId()
	{
		DesignModelSelection selection = CodeGenerationUtility.getModel().getSelectionProvider().getSelection();
		IDesignItem item = selection == null ? null : selection.getFirstElement();
		// null when nothing is selected or the first item is no MXML item.
		return item instanceof IMXMLItem ? ((IMXMLItem) item).getID() : null;
	}

	/**
	 * In the open bind-to-data dialog: a new call, and the operation whose label starts with the
	 * name chosen in the operation list, as the user picks them; the operation list.
	 */
	public static List<String> newCall(String operation) throws Exception
	{
		// The last visible shell holding a UIAuthoringDialog wins. With none, dialog stays null
		// and field throws a NullPointerException.
		Object dialog = null;
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible() && shell.getData() instanceof UIAuthoringDialog)
				dialog = shell.getData();
		Button existing = (Button) field(dialog, "fExistingOperationButton"); //$NON-NLS-1$
		Button newCall = (Button) field(dialog, "fNewOperationButton"); //$NON-NLS-1$
		// setSelection sends no event, so both radio buttons are set by hand, and the Selection
		// event lets the dialog react as to a click.
		existing.setSelection(false);
		newCall.setSelection(true);
		newCall.notifyListeners(SWT.Selection, new Event());
		Combo operations = (Combo) field(dialog, "fOperationCombo"); //$NON-NLS-1$
		for (int i = 0; i < operations.getItemCount(); i++)
			if (operations.getItem(i).startsWith(operation + "(")) //$NON-NLS-1$
			{
				operations.select(i);
				operations.notifyListeners(SWT.Selection, new Event());
			}
		return Arrays.asList(operations.getItems());
	}

	/**
	 * Types the text on a new line after the line holding the marker, in the active MXML editor's
	 * code page, asks the content assist of the code page for proposals at its end (as Ctrl+Space
	 * does) and takes the text back. The class of the processor the content assist chose for the
	 * place, then the proposals' labels.
	 */
	public static List<String> proposals(String marker, String typed) throws Exception
	{
		// getSourceViewer is protected in AbstractTextEditor, so it is reached by reflection.
		Method viewerOf = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer"); //$NON-NLS-1$
		viewerOf.setAccessible(true);
		SourceViewer viewer = (SourceViewer) viewerOf.invoke(((MXMLEditor) page().getActiveEditor()).getCodeEditor());
		IDocument document = viewer.getDocument();
		int line = document.getLineOfOffset(document.get().indexOf(marker));
		// getLineLength includes the line delimiter, so start is the first offset of the next line
		// and the typed text becomes a line of its own. A missing marker gives offset -1, which
		// getLineOfOffset rejects.
		int start = document.getLineOffset(line) + document.getLineLength(line);
		document.replace(start, 0, typed + "\n"); //$NON-NLS-1$
		try
		{
			int offset = start + typed.length();
			ContentAssistant assistant = (ContentAssistant) field(viewer, "fContentAssistant"); //$NON-NLS-1$
			IContentAssistProcessor processor = assistant.getContentAssistProcessor(
					TextUtilities.getContentType(document, assistant.getDocumentPartitioning(), offset, true));
			List<String> labels = new ArrayList<String>();
			labels.add(processor.getClass().getName());
			ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, offset);
			// A processor may return null for no proposals; the list then holds only the class
			// name.
			if (proposals != null)
				for (ICompletionProposal proposal : proposals)
					labels.add(proposal.getDisplayString());
			return labels;
		}
		finally
		{
			// Removes the typed line and its newline even when asking fails, so the document ends
			// as it began.
			document.replace(start, typed.length() + 1, ""); //$NON-NLS-1$
		}
	}

	private static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static Object field(Object target, String name) throws Exception
	{
		// Walks up the superclasses, since the field may be declared in a parent class; the first
		// field with the name wins.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name))
				{
					f.setAccessible(true);
					return f.get(target);
				}
		throw new NoSuchFieldException(name);
	}
}

/*
 * Asks the user to save every dirty editor in the active workbench page before a refactoring goes
 * on. saveEditors collects the dirty editors and shows them in a modal list dialog. On OK it saves
 * them one by one inside a progress runnable run in the UI thread, and reports cancel or failure
 * as false. The inner dialog only displays the same array that the save loop later walks.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings( {
	"restriction", "unchecked"})
public class FlexRefactoringSaveHelper
{

	/**
	 * @param activeShell
	 * @return <code>true</code> if the save was successful, <code>false</code> otherwise
	 */
	public boolean saveEditors(Shell activeShell)
	{
		final IEditorPart[] dirtyEditors = getDirtyEditors();

		// With no dirty editors there is nothing to save, so the call succeeds without opening the
		// dialog.
		if (dirtyEditors.length == 0)
			return true;

		DirtyEditorListDialog dirtyListDialog = new DirtyEditorListDialog(activeShell, dirtyEditors);
		// Any result other than OK, such as Cancel or closing the window, falls to the else branch
		// and returns false with no editor saved.
		if (dirtyListDialog.open() == Window.OK) // If user wants to save
		{
			final IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor pm) throws InterruptedException
				{
					final int count = dirtyEditors.length;
					// Total work equals the editor count, and each save gets a one-unit
					// sub-monitor. With 4 editors, each finished save moves the bar by a quarter.
					pm.beginTask("", count);

					for (int i = 0; i < count; i++)
					{
						final IEditorPart editor = dirtyEditors[i];

						// Save the dirty editor
						editor.doSave(new SubProgressMonitor(pm, 1));

						// Check for a cancel
						if (pm.isCanceled())
						{
							// Cancel is checked only after a save completes, so editors saved
							// before the cancel stay saved. The exception propagates out of
							// runInUI and becomes a false result.
							throw new InterruptedException();
						}
					}

					pm.done();
				}
			};

			try
			{
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// A null scheduling rule means the runnable takes no resource lock while it runs
				// on the UI thread.
				PlatformUI.getWorkbench().getProgressService().runInUI(window, runnable, null);
			}
			catch (InterruptedException e)
			{
				return false; // Operation not done successfully or canceled
			}
			catch (InvocationTargetException e)
			{
				// Exceptions thrown inside a save arrive wrapped in InvocationTargetException.
				// They are logged and reported as failure.
				GlobalLog.log(e.getLocalizedMessage(), e);
				return false;
			}
		}
		else
		// User declined to save the editors
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns an array of {@link IEditorPart} objects with dirty state
	 * 
	 * @return an array of {@link IEditorPart} objects with dirty state
	 */
	private IEditorPart[] getDirtyEditors()
	{
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// Only the active window's active page is queried, so dirty editors in other windows are
		// neither listed nor saved.
		final IEditorPart[] dirtyEditors = workbench.getActiveWorkbenchWindow().getActivePage().getDirtyEditors();

		return dirtyEditors;
	}

	private class DirtyEditorListDialog extends Dialog
	{

		private Label fMessage;
		private TableViewer fTableViewer;
		private IEditorPart[] fDirtyEditors;

		/**
		 * @param parentShell
		 * @param dirtyEditors
		 */
		public DirtyEditorListDialog(Shell parentShell, IEditorPart[] dirtyEditors)
		{
			super(parentShell);
			fDirtyEditors = dirtyEditors;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		@Override
		protected void configureShell(Shell newShell)
		{
			super.configureShell(newShell);
			// The title comes from the Messages bundle under this key.
			newShell.setText(Messages.getString("FlexRefactoringSaveHelper.saveModifiedFiles")); //$NON-NLS-1$
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt .widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent)
		{
			final Composite composite = (Composite)super.createDialogArea(parent);

			fMessage = new Label(composite, SWT.BORDER);
			fMessage.setText(Messages.getString("FlexRefactoringSaveHelper.modifiedFilesMustBeSaved"));

			// Single selection and scroll bars suit a read-only list; selection has no effect on
			// what gets saved.
			fTableViewer = new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
			fTableViewer.setContentProvider(new ArrayContentProvider());
			fTableViewer.setLabelProvider(new LabelProvider()
			{
				@Override
				public Image getImage(Object element)
				{
					// The cast holds because the viewer input is built only from the IEditorPart
					// array.
					return (((IEditorPart)element).getTitleImage());
				}

				@Override
				public String getText(Object element)
				{
					return (((IEditorPart)element).getTitle());
				}

			});
			fTableViewer.setInput(Arrays.asList(fDirtyEditors));
			final GridData gd = new GridData(GridData.FILL_BOTH);
			// The hints are in character units of the dialog font, about 15 rows by 55 characters,
			// so the size scales with the font.
			gd.heightHint = convertHeightInCharsToPixels(15);
			gd.widthHint = convertWidthInCharsToPixels(55);
			fTableViewer.getTable().setLayoutData(gd);
			applyDialogFont(parent);
			return parent;
		}
	}

}

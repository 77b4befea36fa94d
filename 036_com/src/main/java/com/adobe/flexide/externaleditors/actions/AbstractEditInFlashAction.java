package com.adobe.flexide.externaleditors.actions;

import com.adobe.flexide.externaleditors.ExternalEditorsPlugin;
import com.adobe.flexide.externaleditors.FlashDocumentException;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.IFlashDocument;
import com.adobe.flexide.externaleditors.Messages;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a document in the animation authoring tool, or has it create one. Subclasses say what the
 * document is; the answer of the authoring tool arrives later through FlashLaunchAndEdit.
 */
public abstract class AbstractEditInFlashAction extends Action
{
	private final Shell fShell;
	/**
	 * Path of the FLA or SWF the action works on; may be null for a new document.
	 */
	private IPath fFlashFilePath;
	private int fType;
	private int fWidth;
	private int fHeight;
	private Exception fException;

	/** The document handed to the authoring tool by the last run, or null. */
	protected IFlashDocument flashDocument;

	protected AbstractEditInFlashAction(Shell shell, IPath flashFilePath, int type)
	{
		super(Messages.getString("EditInFlash.title")); //$NON-NLS-1$
		fShell = shell;
		fFlashFilePath = flashFilePath;
		fType = type;
	}

	public IPath getFlashFilePath()
	{
		return fFlashFilePath;
	}

	public void setFlashFilePath(IPath flashFilePath)
	{
		fFlashFilePath = flashFilePath;
	}

	/**
	 * @param type 1 component, 2 container, 3 existing component, 4 external SWF
	 */
	public void setType(int type)
	{
		fType = type;
	}

	public int getType()
	{
		return fType;
	}

	public void setSize(int width, int height)
	{
		fWidth = width;
		fHeight = height;
	}

	/**
	 * @return what stopped the last run, or null when it succeeded
	 */
	public Exception getException()
	{
		return fException;
	}

	public IFlashDocument getFlashDocument()
	{
		return flashDocument;
	}

	/**
	 * Checks that the authoring tool can be reached; if not, tells the user and keeps the reason as
	 * this action's exception.
	 */
	protected boolean checkBridgeTalkInitedAndCorrectFlashVersionInstalled()
	{
		try
		{
			FlashLaunchAndEdit.getInstance().checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
			return true;
		}
		catch (FlashDocumentException e)
		{
			fException = e;
			MessageDialog.openError(fShell, Messages.getString("EditInFlash.title"), e.getMessage()); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * @return the authoring tool script that opens or creates the document
	 */
	protected abstract String getScript(int width, int height);

	/**
	 * @return the path of the file the authoring tool publishes for the document
	 */
	protected abstract String getPublishFilePath();

	public void run()
	{
		// Cleared first, so after a failed run getException holds the reason and getFlashDocument
		// returns null.
		fException = null;
		flashDocument = null;
		if (!checkBridgeTalkInitedAndCorrectFlashVersionInstalled())
			return;

		// The script gets the size set by setSize, or 0 by 0 if it was never set.
		int result = BridgeTalkInterface.SendScript(FlashLaunchAndEdit.FLASH_APP, getScript(fWidth, fHeight));
		// On failure no document is recorded, so no answer is expected.
		if (result != BridgeTalkInterface.resultSuccess)
		{
			fException = new FlashDocumentException(Messages.format("BridgeTalk.error.sendFailed", Integer.valueOf(result))); //$NON-NLS-1$
			ExternalEditorsPlugin.log(fException.getMessage(), null);
			MessageDialog.openError(fShell, Messages.getString("EditInFlash.title"), fException.getMessage()); //$NON-NLS-1$
			return;
		}
		BridgeTalkInterface.BringToFront(FlashLaunchAndEdit.FLASH_APP);

		// The source path is what the authoring tool's answers are matched against in
		// FlashLaunchAndEdit.
		final String source = fFlashFilePath == null ? "" : fFlashFilePath.toOSString(); //$NON-NLS-1$
		final String publish = getPublishFilePath();
		flashDocument = new IFlashDocument()
		{
			public String getSourceFilePath()
			{
				return source;
			}

			public String getPublishFilePath()
			{
				return publish;
			}
		};
	}

	/**
	 * @return the path as a file URI the authoring tool reads, inside a script string literal
	 */
	protected static String scriptURI(IPath path)
	{
		// normalize removes "." and ".." segments before fixURI rewrites the scheme and drive.
		String uri = ExternalEditorsPlugin.fixURI(path.toFile().toURI().normalize().toString());
		// Backslashes are escaped before quotes. The other order would double the backslash added
		// in front of each quote. For example, a"b becomes "a\"b".
		return "\"" + uri.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}

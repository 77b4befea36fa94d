package com.adobe.flexbuilder.exportimport.importwizard;

/**
 * Unchecked failure of a project import step, with the reason it failed.
 */
public class ImportError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public enum Reason
	{
		/** The project being replaced by the import could not be deleted. */
		DELETE_FAILED
	}

	private final Reason reason;

	public ImportError(Reason reason)
	{
		// The message carries the enum name, e.g. "Import failed: DELETE_FAILED".
		super("Import failed: " + reason); //$NON-NLS-1$
		this.reason = reason;
	}

	public Reason getReason()
	{
		return reason;
	}

	public static void throwEx(Reason reason)
	{
		// Always throws and never returns normally.
		throw new ImportError(reason);
	}
}

package com.adobe.flexide.editorcore.quickfix;

import org.apache.flex.compiler.problems.ProblemID;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

/**
 * A problem location given by its values or read from a problem marker.
 */
public class ProblemLocation implements IProblemLocation
{
	/** marker attribute holding the name of the compiler problem's {@link ProblemID} */
	public static final String PROBLEM_ID_ATTRIBUTE = "flexCompilerError"; //$NON-NLS-1$

	private final IResource fResource;
	private final int fStart;
	private final int fEnd;
	private final ProblemID fProblemId;

	public ProblemLocation(IResource resource, int start, int end, ProblemID problemId)
	{
		fResource = resource;
		fStart = start;
		fEnd = end;
		fProblemId = problemId;
	}

	/**
	 * The location of a problem marker: its resource, its character range and its problem id.
	 */
	public ProblemLocation(IMarker marker)
	{
		// CHAR_START and CHAR_END default to -1 when the marker lacks them, which is the "unknown"
		// value of IProblemLocation.
		this(marker.getResource(), marker.getAttribute(IMarker.CHAR_START, -1),
				marker.getAttribute(IMarker.CHAR_END, -1), getProblemId(marker));
	}

	/**
	 * @return the problem id recorded on the marker, or null if it has none
	 */
	public static ProblemID getProblemId(IMarker marker)
	{
		// The attribute holds the name of a ProblemID constant.
		String name = marker.getAttribute(PROBLEM_ID_ATTRIBUTE, null);
		if (name == null)
			return null;
		try
		{
			// A name that matches no constant makes valueOf throw; such a marker is then treated
			// as having no problem id.
			return ProblemID.valueOf(name);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public IResource getResource()
	{
		return fResource;
	}

	public int getStart()
	{
		return fStart;
	}

	public int getEnd()
	{
		return fEnd;
	}

	public ProblemID getProblemId()
	{
		return fProblemId;
	}
}

package com.adobe.flexbuilder.project.compiler;

/**
 * Rewrites a problem the compiler reported before it becomes a marker (for example, to map its
 * source path onto the workspace file it stands for, or to change its severity).
 */
public interface IProblemTransform
{
	/**
	 * The returned problem is used in place of the given one, and may be the same instance.
	 */
	public Problem transform(Problem problem);

	/**
	 * @return the id telling this transform apart from the others registered
	 */
	public String getUniqueIdentifier();
}

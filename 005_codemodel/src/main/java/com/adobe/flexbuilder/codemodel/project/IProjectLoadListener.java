package com.adobe.flexbuilder.codemodel.project;

/**
 * Receives progress while a project is loaded into the code model. Loading runs in phases; within
 * a phase, each file is announced before it is read and the overall progress is reported as a
 * percentage.
 */
public interface IProjectLoadListener
{
	/**
	 * A loading phase starts.
	 */
	public void phaseStart(int phase);

	/**
	 * A loading phase ends.
	 */
	public void phaseEnd(int phase);

	/**
	 * The file with the given path is about to be loaded.
	 */
	public void loading(String filePath);

	/**
	 * @param percentage the share of the current phase done so far, 0 to 100
	 */
	public void progress(int percentage);

	/**
	 * @return true when the user asked to stop loading
	 */
	public boolean isCancelled();
}

/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** Told how far the wait for the player to connect has come. */
public interface IProgress
{
	void setProgress(int current, int total);
}

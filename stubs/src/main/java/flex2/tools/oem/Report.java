/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

/** What the last build of a builder produced. */
public interface Report
{
	Object COMPILER = "COMPILER";
	Object LINKER = "LINKER";

	boolean contentUpdated();

	String[] getSourceNames(Object report);

	String[] getAssetNames(Object report);

	String[] getLibraryNames(Object report);

	String[] getDefinitionNames(int frame);

	int getFrameCount();

	int getBackgroundColor();

	String getPageTitle();

	int getWidth();

	int getHeight();

	double getWidthPercent();

	double getHeightPercent();

	String getCompilerVersion();
}

/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.util.List;

/** Work done on the compiled units before they are linked. */
public interface PreLink
{
	void run(List<?> units);
}

/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

/** The configuration of a library compile. */
public class CompcConfiguration extends flex2.compiler.common.Configuration
{
}

/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

/** The configuration of an application compile. */
public class CommandLineConfiguration extends flex2.compiler.common.Configuration
{
}

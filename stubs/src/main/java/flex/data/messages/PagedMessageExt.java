/* Stand-in for the data services message classes (proprietary, not in BlazeDS, not served on Maven Central): lets the network monitor decode their AMF form as asynchronous messages. */
package flex.data.messages;

import java.io.Externalizable;

import flex.messaging.io.ClassAlias;

/** The small (externalized) AMF form of a data services message, alias "DSP". */
public class PagedMessageExt extends DataMessage implements Externalizable, ClassAlias
{
	private static final long serialVersionUID = 1L;

	public String getAlias()
	{
		return "DSP"; //$NON-NLS-1$
	}
}

/* Stand-in for the WTP WSDL validator (not served on Maven Central): reads the WSDL with wsdl4j and
 * reports unreadable documents and references to undefined bindings, port types and messages. */
package org.eclipse.wst.wsdl.validation.internal;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

public class WSDLValidator
{
	public IValidationReport validate(String uri)
	{
		final List<IValidationMessage> messages = new ArrayList<IValidationMessage>();
		try
		{
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false); //$NON-NLS-1$
			Definition def = reader.readWSDL(uri);
			for (Object o : def.getServices().values())
			{
				Service s = (Service) o;
				for (Object p : s.getPorts().values())
				{
					Port port = (Port) p;
					Binding b = port.getBinding();
					if (b == null || b.isUndefined())
						messages.add(message(IValidationMessage.SEV_ERROR, uri, "Port " + port.getName() //$NON-NLS-1$
								+ " refers to an undefined binding")); //$NON-NLS-1$
				}
			}
			for (Object o : def.getBindings().values())
			{
				Binding b = (Binding) o;
				PortType pt = b.getPortType();
				if (pt == null || pt.isUndefined())
				{
					messages.add(message(IValidationMessage.SEV_ERROR, uri, "Binding " + b.getQName().getLocalPart() //$NON-NLS-1$
							+ " refers to an undefined port type")); //$NON-NLS-1$
					continue;
				}
				for (Object bo : b.getBindingOperations())
				{
					BindingOperation op = (BindingOperation) bo;
					if (op.getOperation() == null || op.getOperation().isUndefined())
						messages.add(message(IValidationMessage.SEV_ERROR, uri, "Binding operation " + op.getName() //$NON-NLS-1$
								+ " is not an operation of port type " + pt.getQName().getLocalPart())); //$NON-NLS-1$
				}
			}
			for (Object o : def.getPortTypes().values())
			{
				PortType pt = (PortType) o;
				for (Object oo : pt.getOperations())
				{
					Operation op = (Operation) oo;
					checkMessage(messages, uri, op, op.getInput() == null ? null : op.getInput().getMessage());
					checkMessage(messages, uri, op, op.getOutput() == null ? null : op.getOutput().getMessage());
				}
			}
		}
		catch (Exception e)
		{
			messages.add(message(IValidationMessage.SEV_ERROR, uri, e.getMessage() == null ? e.toString() : e.getMessage()));
		}
		final String fileUri = uri;
		return new IValidationReport()
		{
			public String getFileURI()
			{
				return fileUri;
			}

			public IValidationMessage[] getValidationMessages()
			{
				return messages.toArray(new IValidationMessage[messages.size()]);
			}

			public boolean hasErrors()
			{
				for (IValidationMessage m : messages)
					if (m.getSeverity() == IValidationMessage.SEV_ERROR)
						return true;
				return false;
			}
		};
	}

	private static void checkMessage(List<IValidationMessage> messages, String uri, Operation op, Message m)
	{
		if (m != null && m.isUndefined())
			messages.add(message(IValidationMessage.SEV_ERROR, uri, "Operation " + op.getName() //$NON-NLS-1$
					+ " refers to the undefined message " + m.getQName().getLocalPart())); //$NON-NLS-1$
	}

	private static IValidationMessage message(final int severity, final String uri, final String text)
	{
		return new IValidationMessage()
		{
			public int getSeverity()
			{
				return severity;
			}

			public String getMessage()
			{
				return text;
			}

			public String getURI()
			{
				return uri;
			}
		};
	}
}

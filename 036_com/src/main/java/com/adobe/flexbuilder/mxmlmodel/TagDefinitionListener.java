package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.FileNotifier;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

/**
 * Listens for changes to the MXML file that defines a tag from a local (package) namespace,
 * and refreshes the tag's text in the model when that file changes. */
public class TagDefinitionListener implements FileNotifier.IFileNotifierListener {
	/**
	 * The class name is turned into a relative path, for example "a.b.MyTag" becomes
	 * "a/b/MyTag.mxml".
	 */
	private TagDefinitionListener(Tag instance, String asClass) {
		this.instance = instance; 
		String filepath = asClass.replaceAll("\\.", "/") + ".mxml";
		listener = new FileNotifier.ContextBasedWeakFileNotifierListener(this);
		listener.addFile(instance.getContext(), filepath);
	}
	private Tag instance;
	
	private static Pattern localNamespacePattern = null;
	
	private FileNotifier.ContextBasedWeakFileNotifierListener listener;
	/**
	 * Creates a listener for tags whose namespace is a package wildcard such as "*" or "mypackage.*",
	 * for situations like
	 * <local:MyTag/>
	 * Returns null for any other tag, or when the tag has no usable context. */
	public static TagDefinitionListener listen(Tag instance) {
		String nameSpace = instance.getName().getXmlNamespace();
		if (nameSpace.equals("x1y2z3z4y")) {
			System.out.println("Namespace x1y2z3z4y found");
		}
		if (!nameSpace.endsWith("*")) return null;
		if (localNamespacePattern == null) {
			// Matches "*" or dotted word segments ending in ".*", such as "a.b.*"; compiled lazily
			// on the first call.
			localNamespacePattern = Pattern.compile("(\\w+\\.)*\\*");
		}
		if (!localNamespacePattern.matcher(nameSpace).matches()) return null;
		// Without a context the file cannot be resolved, so no listener is made.
		if (instance.getContext() == null || instance.getContext().isNull()) return null;
		// The package prefix keeps its trailing dot so the tag name can be appended directly
		String packageName = nameSpace.length() > 1 ? nameSpace.substring(0, nameSpace.length() - 1) : IMXMLConstants.emptyString;
		return new TagDefinitionListener(instance, packageName + instance.getName().getName());
	}

	public void notify(IFile file) {
		// Check to make sure we are actually added to the model still -- otherwise fix this up.
		IMXMLModel model = instance.getModel();
		if (model != null) {
			if (model.contains(instance)) {
				// Passes the tag's current span and text as a document event so the model
				// re-parses the tag.
				int length = instance.getEndIndex() - instance.getOffset();
				model.documentEvent(length, instance.getOffset(), instance.getText());
			}
			else {
				// The model is now disconnected. Disconnect from the file.
				listener.removeAllFiles();
			}
		}
	}
}

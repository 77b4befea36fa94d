/*
 * Watches the MXML file that defines an unknown tag written with a wildcard package namespace such
 * as "com.foo.*". When that file changes, the watcher reports the tag's text span to the model
 * again. listen returns null for namespaces without a trailing "*", for namespaces that don't fit
 * the package pattern, and for tags without a context.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

public class TagDefinitionListener implements FileNotifier.IFileNotifierListener {

  private Tag instance; 
  
  // matches:
  //	* "srcx.*"
  //	* "sr.*"
  //	* "s.*"
  //	* "*"
  // doesn't match:
  //	* "src*"
  private static Pattern localNamespacePattern = null;

  public static TagDefinitionListener listen(final Tag instance) {
    final String nameSpace = instance.getName().getXmlNamespace();

    if (nameSpace.equals("x1y2z3z4y")) {
      System.out.println("Namespace x1y2z3z4y found");
    }

    if (!nameSpace.endsWith("*"))
      return null;

    if (localNamespacePattern == null) {
      // Compiled on first use and then shared by every call. It accepts "*" or dot-terminated word
      // segments followed by "*".
      localNamespacePattern = Pattern.compile("(\\w+\\.)*\\*");
    }

    if (localNamespacePattern.matcher(nameSpace).matches()) {
      if (instance.getContext() != null) {
        // Keep the package including its trailing dot, dropping only the "*".
        String packageName = nameSpace.length() > 1 ? nameSpace.substring(0, nameSpace.length() - 1)
            : IMXMLConstants.emptyString;
        // For example, namespace "com.foo.*" and tag Bar give "com.foo.Bar". A bare "*" gives just
        // "Bar".
        return new TagDefinitionListener(instance, packageName + instance.getName().getName());
      }
    }

    return null;
  }

  private TagDefinitionListener(final Tag instance, String asClass) {
    this.instance = instance;
    // "com.foo.Bar" becomes the project-relative path "com/foo/Bar.mxml".
    String filepath = asClass.replaceAll("\\.", "/") + ".mxml";
    instance.getContext().addFileListener(filepath, this);
  }

  public void notify(final IFile file) {
    // Reports the tag's current offset, length and text to the model as a document event covering
    // the tag's own span.
    int length = instance.getEndIndex() - instance.getOffset();

    final IMXMLModel model = instance.getModel();
    if (model != null)
      model.documentEvent(length, instance.getOffset(), instance.getText());
  }

  public void dispose() {
    FileNotifier.unregister(this);
  }
}

/*
 * Provides the ActionScript-specific parts of a FlexInformationControl: a source viewer
 * configuration backed by its own GraphicsManager, an ActionScriptFastPartitioner connected to a
 * document, and an ASDocument built from prepared input text. The GraphicsManager that
 * getConfiguration creates is released in dispose, after the superclass has been disposed.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexInformationControl;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

public class ActionScriptInformationControl extends FlexInformationControl
{
  // Set by getConfiguration() while the superclass constructor creates the viewer.
  private GraphicsManager graphicsManager;

  public ActionScriptInformationControl(Shell parentShell, int shellStyle, int treeStyle, String invokingCommand, String statusFieldText)
  {
    super(parentShell, shellStyle, treeStyle, invokingCommand, statusFieldText);
  }

  public ActionScriptInformationControl(Shell parent, String tooltipAffordanceString)
  {
    super(parent, tooltipAffordanceString);
  }

  public SourceViewerConfiguration getConfiguration()
  {
    graphicsManager = new GraphicsManager();
    return new ASCoreSourceViewerConfig(graphicsManager);
  }

  /**
   * Relies on getConfiguration having run first, since graphicsManager is assigned only there.
   */
  public void dispose()
  {
    super.dispose();
    graphicsManager.dispose();
  }

  /**
   * connect is called explicitly before the partitioner is installed with setDocumentPartitioner.
   */
  public void connectPartitioner(IDocument document)
  {
    IDocumentPartitioner partitioner = new ActionScriptFastPartitioner();
    partitioner.connect(document);
    document.setDocumentPartitioner(partitioner);
  }

  protected IFlexDocument getDocument(String preparedInput) {
    return new ASDocument(preparedInput);
  }
}

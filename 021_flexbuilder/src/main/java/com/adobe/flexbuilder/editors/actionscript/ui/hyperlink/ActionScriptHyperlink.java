/*
 * Wraps a resolved ASDefinition as a JFace hyperlink. The clickable region comes from the
 * definition's reference offset and length, and both labels show its short name. open passes the
 * definition to LookupManager to show it in an editor.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.hyperlink;

import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class ActionScriptHyperlink implements IHyperlink
{
  private ASDefinition fDefinition;
  
  public ActionScriptHyperlink(ASDefinition def)
  {
    // Every method dereferences this definition, so a null one fails on first use.
    this.fDefinition = def;
  }
  
  public IRegion getHyperlinkRegion()
  {
    return new Region(this.fDefinition.getReferenceOffset(), this.fDefinition
      .getReferenceLength());
  }
  
  public String getTypeLabel()
  {
    return this.fDefinition.getDefinitionShortName();
  }
  
  public String getHyperlinkText()
  {
    return this.fDefinition.getDefinitionShortName();
  }
  
  public void open()
  {
    LookupManager.openDefinitionInEditor(this.fDefinition);
  }
}

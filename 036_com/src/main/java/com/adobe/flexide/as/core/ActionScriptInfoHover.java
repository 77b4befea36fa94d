/*
 * Supplies hover text and information-presenter content for ActionScript editors. The plain-text
 * paths take the code-model lock, look up the definition at the region offset through
 * LookupManager and return its signature, or an empty string. The rich paths pass the document and
 * offset to an ASDoc input factory. Regions are zero length at the pointer offset, and the
 * information-provider methods reuse the hover methods, so both features resolve the definition at
 * the same offset.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocHoverControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocInputFactory;
import com.adobe.flexide.as.core.asdoc.IHTMLInputFactory;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.IInformationProviderExtension2;

public class ActionScriptInfoHover
  implements ITextHover,
  ITextHoverExtension,
  ITextHoverExtension2,
  IInformationProvider,
  IInformationProviderExtension,
  IInformationProviderExtension2
{
  /**
   * Used by both rich paths; getHoverInfo2 resets its full-HTML flag from the asdocInHovers
   * preference on each call, while getInformation2 builds with whatever flag is currently set.
   */
  private IHTMLInputFactory fHTMLInputFactory;

  public ActionScriptInfoHover()
  {
    this.fHTMLInputFactory = new ASDocInputFactory();
  }

  /**
   * Returns an empty string, never null, for non-Flex documents and unresolved offsets;
   * TextHoverChooser treats blank text as having no information.
   */
  public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
  {
    IDocument document = textViewer.getDocument();
    if ((document instanceof IFlexDocument)) {
      synchronized (CMFactory.getLockObject()) {
        ASDefinition def = LookupManager.Instance().getDefinition((IFlexDocument)document, hoverRegion.getOffset());
        if (def == null) {
          return "";
        }
        return def.getSignature();
      }
    }
    return "";
  }

  public IRegion getHoverRegion(ITextViewer textViewer, int offset)
  {
    // Zero length, because every lookup here uses only hoverRegion.getOffset().
    return new Region(offset, 0);
  }

  public IInformationControlCreator getHoverControlCreator() {
    return ASDocControlCreator.createHoverControlControl();
  }

  public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
  {
    IDocument document = textViewer.getDocument();
    if ((document instanceof IFlexDocument)) {
      // The preference is read on every hover, so a change applies to the next hover without
      // recreating this object.
      this.fHTMLInputFactory.setBuildFullHTML(ASCorePlugin.getDefault().getPreferenceStore()
        .getBoolean("asdocInHovers"));
      return this.fHTMLInputFactory.build((IFlexDocument)document, hoverRegion.getOffset());
    }
    // Returning null here makes TextHoverChooser fall back to this hover's getHoverInfo text
    // before it moves on to the next hover.
    return null;
  }

  public String getInformation(ITextViewer textViewer, IRegion subject)
  {
    return getHoverInfo(textViewer, subject);
  }

  public IRegion getSubject(ITextViewer textViewer, int offset)
  {
    return getHoverRegion(textViewer, offset);
  }

  public Object getInformation2(ITextViewer textViewer, IRegion subject) {
    IDocument document = textViewer.getDocument();
    if ((document instanceof IFlexDocument)) {
      return this.fHTMLInputFactory.build((IFlexDocument)document, subject.getOffset());
    }
    return null;
  }

  public IInformationControlCreator getInformationPresenterControlCreator() {
    // The presenter gets an ASDocHoverControlCreator, whereas hovers get the control from
    // createHoverControlControl.
    return new ASDocHoverControlCreator();
  }
}

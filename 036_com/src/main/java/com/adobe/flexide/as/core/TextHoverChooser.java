/*
 * Combines several text hovers for one content type and passes each request to the first hover
 * that has something to show. The constructor keeps, in factory order, the hovers from factories
 * whose content types include the language, and can append the ActionScript info hover as the last
 * fallback. getHoverRegion records the viewer and a FlexHoverRegion; getHoverControlCreator then
 * reuses them to pick a hover, so the region has to be requested before the control creator.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexide.editorcore.extensions.ITextHoverFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.widgets.Shell;

public class TextHoverChooser
  implements ITextHover, ITextHoverExtension, ITextHoverExtension2
{
  /**
   * Priority order: earlier entries win in getActiveHover.
   */
  ITextHover[] m_hovers;
  private ITextViewer fCurrentViewer;
  private FlexHoverRegion fCurrentRegion = null;

  public TextHoverChooser(String language, ITextHoverFactory[] factories, boolean useDefaultASHandler)
  {
    // create() runs for every factory even when its hover is not kept, and a factory that lists
    // the language twice adds its hover twice.
    List<ITextHover> r = new ArrayList<ITextHover>(factories.length + 1);
    for (int i = 0; i < factories.length; i++) {
      ITextHover hover = factories[i].create();
      String[] languages = factories[i].getContentTypes();
      for (int j = 0; j < languages.length; j++)
      {
        if (languages[j].compareTo(language) == 0)
          r.add(hover);
      }
    }
    if (useDefaultASHandler) {
      r.add(new ActionScriptInfoHover());
    }
    this.m_hovers = r.toArray(new ITextHover[r.size()]);
  }

  public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
  {
    ITextHover hover = getActiveHover(textViewer, hoverRegion);
    if (hover == null) {
      return null;
    }
    return hover.getHoverInfo(textViewer, hoverRegion);
  }

  // Returns the first hover that has information for the region, or null.
  private ITextHover getActiveHover(ITextViewer textViewer, IRegion hoverRegion)
  {
    // A hover whose getHoverInfo2 returns null, or that lacks ITextHoverExtension2, can still be
    // chosen when its getHoverInfo returns text that is non-blank after trimming.
    for (int i = 0; i < this.m_hovers.length; i++)
    {
      if ((this.m_hovers[i] instanceof ITextHoverExtension2))
      {
        Object info = ((ITextHoverExtension2)this.m_hovers[i]).getHoverInfo2(textViewer, hoverRegion);
        if (info != null) {
          return this.m_hovers[i];
        }
      }

      String info = this.m_hovers[i].getHoverInfo(textViewer, hoverRegion);
      if ((info != null) && (info.trim().length() > 0))
      {
        return this.m_hovers[i];
      }
    }
    return null;
  }

  public IRegion getHoverRegion(ITextViewer textViewer, int offset)
  {
    this.fCurrentViewer = textViewer;
    this.fCurrentRegion = new FlexHoverRegion(textViewer, offset);
    return this.fCurrentRegion;
  }

  public IInformationControlCreator getHoverControlCreator() {
    // Uses the viewer and region saved by the last getHoverRegion call. With no active hover, or
    // one without ITextHoverExtension, a DefaultInformationControl is created instead.
    ITextHover activeHover = getActiveHover(this.fCurrentViewer, this.fCurrentRegion);
    if ((activeHover instanceof ITextHoverExtension)) {
      return ((ITextHoverExtension)activeHover).getHoverControlCreator();
    }
    return new IInformationControlCreator()
    {
      public IInformationControl createInformationControl(Shell parent) {
        return new DefaultInformationControl(parent);
      }
    };
  }

  /**
   * The chosen hover is queried twice, once inside getActiveHover and again here to produce the
   * returned content.
   */
  public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
  {
    ITextHover activeHover = getActiveHover(textViewer, hoverRegion);
    if (activeHover != null) {
      if ((activeHover instanceof ITextHoverExtension2)) {
        return ((ITextHoverExtension2)activeHover).getHoverInfo2(textViewer, hoverRegion);
      }

      return activeHover.getHoverInfo(textViewer, hoverRegion);
    }

    return null;
  }
}

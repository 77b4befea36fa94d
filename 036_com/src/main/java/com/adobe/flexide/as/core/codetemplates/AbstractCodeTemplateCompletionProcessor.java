package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProcessor;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;

import java.util.Comparator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Base implementation of a code template completion processor for ActionScript. 
 */
public abstract class AbstractCodeTemplateCompletionProcessor implements ICodeTemplateCompletionProcessor
{
  private static final String $_LINE_SELECTION = "${line_selection}"; //$NON-NLS-1$
  private static final String $_WORD_SELECTION = "${word_selection}"; //$NON-NLS-1$
  
  /**
   * Never returns 0, so proposals with the same display string are both kept rather than treated
   * as duplicates.
   */
  private static class CodeTemplateProposalSorter implements Comparator<IFlexCompletionProposal>
  {
    /**
     * It's important NOT to return 0 for two proposals to have them both
     * appear in the list
     */
    public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2)
    {
      if (o1.getDisplayString().compareTo(o2.getDisplayString()) == 0)
      {
        return -1;
      }
      else
      {
        return o1.getDisplayString().compareTo(o2.getDisplayString());
      }
    }
  }
  
  /**
   * Collects template proposals from every context type, matching the identifier prefix before the
   * selection start.
   */
  public IFlexCompletionProposal[] computeCodeTemplateProposals(ITextViewer viewer, int replacementOffset, String typedString, TemplateContextType[] contextTypes)
  {
    if ((contextTypes == null) || (contextTypes.length == 0))
    {
      return new IFlexCompletionProposal[0];
    }
    
    int offset;

    // check if we are activated with selected code or not
    offset = replacementOffset;
    
    Point selection= viewer.getSelectedRange();
    int selOffset = selection.x;
    int selLength = selection.y;

    // When the selection starts at the replacement offset, the offset moves to the selection end.
    if (selOffset == offset)
    {
      offset = selOffset + selLength;
    }

    String prefix = extractPrefix(viewer, selOffset);
    
    // The replaced region spans the typed prefix plus the selection, e.g. prefix "fo" with
    // selection at 10 of length 5 gives offset 8, length 7.
    IRegion region= new Region(selOffset - prefix.length(), selLength + prefix.length());
    Position position = new Position(region.getOffset(), region.getLength());

    // Indent is measured from where the prefix starts, so re-indented templates line up with the
    // current line.
    String indent = extractIndent(viewer, selOffset - prefix.length());

    ProposalSet<IFlexCompletionProposal> matches = new ProposalSet<IFlexCompletionProposal>(prefix, new CodeTemplateProposalSorter(), null);
    
    for (int i = 0; i != contextTypes.length; i++)
    {
      TemplateContextType contextType = contextTypes[i];
      TemplateContext context = createContext(viewer, position, contextType);
          
      String contextTypeId = contextType.getId();
      Template[] templates = CodeTemplatesManager.getInstance().getProvider(contextTypeId).getTemplates(contextTypeId);

      for (int j = 0; j < templates.length; j++)
      {
        Template template = prepareTemplate(templates[j], indent);

        // Templates whose pattern fails validation for this context type are skipped rather than
        // aborting the list.
        try
        {
          contextType.validate(template.getPattern());
        }
        catch (TemplateException e)
        {
          continue;
        }
        
        // Word-selection templates apply only within one line, line-selection ones only to
        // multiple lines.
        boolean multipleLinesSelected = areMultipleLinesSelected(viewer);
        boolean isWordSlectionTemplate = !multipleLinesSelected && template.getPattern().indexOf($_WORD_SELECTION) != -1;
        boolean isLineSelectionTemplate = multipleLinesSelected && template.getPattern().indexOf($_LINE_SELECTION) != -1;      
        
        if (isLineSelectionTemplate || isWordSlectionTemplate)
        {
          try
          {
            String selectedText = "";
            // Selection variables are set only for a non-empty selection; a failed read leaves
            // them unset.
            if (selLength > 0)
            {
              selectedText = viewer.getDocument().get(region.getOffset(), region.getLength());
              context.setVariable("selection", selectedText); //$NON-NLS-1$
              context.setVariable("selected_text", selectedText); //$NON-NLS-1$
              context.setVariable("indent", indent); //$NON-NLS-1$
            }
          }
          catch (BadLocationException e)
          { 
          }
        }
        
        // if there is a selection, template has to match selection size
        if ((!isWordSlectionTemplate && !isLineSelectionTemplate) || selLength == 0)
        {
          if (template.getName().toLowerCase().startsWith(typedString.toLowerCase())
              && (selLength == 0 || isWordSlectionTemplate || isLineSelectionTemplate))
          {
            matches.add(createProposal(template, context, region, getRelevance(
                template, prefix)));
          }
        }
        else
        {
          matches.add(createProposal(template, context, region, getRelevance(
              template, prefix)));
        }
      }
    }

    return matches.toArray();
  }
  
  /**
   * Creates the context for resolving code templates
   * @param viewer the current text viewer
   * @param position the position of the current selection
   * @param contextType the current context type
   * @return the template context for resolving this code template
   */
  public TemplateContext createContext(ITextViewer viewer, Position position, TemplateContextType contextType)
  {
    if (contextType != null)
    {
      IDocument document = viewer.getDocument();
      return new DocumentTemplateContext(contextType, document, position);
    }
    else
    {
      return null;
    }
  }

  /**
   * Unlike the name filter, this check is case-sensitive; only exact-case prefix matches get the
   * higher score.
   */
  private int getRelevance(Template template, String prefix)
  {
    if (template.getName().startsWith(prefix))
    {
      return 90;
    }
    else
    {
      return 0;
    }
  }
  
  /**
   * Creates a new instance of a code proposal
   * @param template the template used to generate a proposal
   * @param context the current context
   * @param region the document region where the proposal's text should be inserted
   * @param relevance relevance by which to sort the proposals
   * @return a new instance of a code proposal
   */
  public abstract ICodeTemplateCompletionProposal createProposal(Template template, TemplateContext context, IRegion region, int relevance);
  /**
   * Gets the image associated with the specified code template
   * @param template
   * @return an image describing the code template. May be null
   */
  public abstract Image getImage(Template template);
  
  /**
   * Appends the indent after each line break, so multi-line templates keep the caller's
   * indentation.
   */
  private Template prepareTemplate(Template template, String indent)
  {
    if (indent.length() == 0 || template.getPattern().length() == 0)
    {
      return template;
    }
    
    String newPattern = template.getPattern();
    StringBuffer sb = new StringBuffer();
    int i;
    for (i = 0; i < newPattern.length() - 1; i++)
    {
      char c = newPattern.charAt(i);
      char next = newPattern.charAt(i + 1);
      // A break followed by another break is not indented, so a CRLF pair gets one indent after
      // the LF and blank lines stay empty.
      if ((c == '\n' || c == '\r') && !(next == '\n' || next == '\r'))
      {
        sb.append(c).append(indent);
      }
      else
      {
        sb.append(c);
      }
    }
    
    // The last character has no successor, so it is copied as is; a break there gets no indent.
    sb.append(newPattern.charAt(i));
    newPattern = sb.toString();
    
    return new Template
    (
      template.getName(),
      template.getDescription(),
      template.getContextTypeId(),
      newPattern,
      template.isAutoInsertable()
    );
  }

  /*
   * Checks if multiple lines are selected.
   * @param viewer the viewer for which the selection should be checked
   * @return <code>true</code> if the viewer has a selection consisting of multiple lines
   */
  private boolean areMultipleLinesSelected(ITextViewer viewer)
  {
    if (viewer == null)
    {
      return false;
    }

    Point s = viewer.getSelectedRange();
    if (s.y == 0)
    {
      return false;
    }

    try
    {
      IDocument document = viewer.getDocument();
      int startLine = document.getLineOfOffset(s.x);
      int endLine = document.getLineOfOffset(s.x + s.y);
      IRegion line = document.getLineInformation(startLine);

      // Also counts as multi-line when exactly one whole line is selected, without its delimiter.
      return ((startLine != endLine) || ((s.x == line.getOffset() ) && (s.y == line.getLength())));
    }
    catch (BadLocationException x)
    {
    }

    return false;
  }
  
  /**
   * Walks back over identifier characters; an offset past the document end gives an empty prefix.
   */
  protected String extractPrefix(ITextViewer viewer, int offset)
  {
    int i = offset;
    IDocument document = viewer.getDocument();
    if (i > document.getLength())
    {
      return ""; //$NON-NLS-1$
    }
      
    try
    {
      while (i > 0)
      {
        char ch = document.getChar(i - 1);
        if (!Character.isJavaIdentifierPart(ch))
          break;
        i--;
      }
      
      return document.get(i, offset - i);  
    }
    catch (BadLocationException e)
    {
      return ""; //$NON-NLS-1$
    }
  }
  
  /**
   * Returns the spaces and tabs before the offset only when they start a line, so text before the
   * offset on the same line gives no indent.
   */
  protected String extractIndent(ITextViewer viewer, int offset)
  {
    int i = offset;
    IDocument document = viewer.getDocument();
    StringBuffer ret = new StringBuffer();
    if (i > document.getLength())
    {
      return ""; //$NON-NLS-1$
    }
    
    try
    {
      while (i > 0)
      {
        char ch = document.getChar(i - 1);
        if (ch == ' ' || ch == '\t')
          i--;
        else
          break;
      }
      
      // At the document start (i is 0) no indent is returned, even if whitespace was skipped.
      if (i > 0 && (document.getChar(i - 1) == '\n' || document.getChar(i - 1) == '\r'))
      {
        ret.append(document.get(i, offset - i));  
      }
    }
    catch (BadLocationException e)
    {
    }
    
    return ret.toString();
  }
}

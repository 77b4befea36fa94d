/*
 * Computes the foldable regions of an ActionScript document: blocks for definitions taken from the
 * parse tree, and multi-line comment and ASDoc partitions taken from the partitioner cache. Both
 * public entry points reach the private range-based determineFoldingPositions. It holds the
 * code-model lock while scan walks the tree recursively and while the partition cache is read.
 * Both passes widen each region with findStartOfBlock and findEndOfBlock. The model field is
 * shared state: the IDocument overload sets it for one call and nulls it afterwards, and dispose
 * nulls it too; with a null model the no-argument overload returns an empty array. When
 * isEditorInit is true and a delegate has been set, each position is asked whether it should start
 * folded.
 */
package com.adobe.flexide.as.core;

import org.apache.flex.compiler.tree.as.IDefinitionNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;
import com.adobe.flexide.editorcore.ui.folding.FoldingPosition;
import com.adobe.flexide.editorcore.ui.folding.IChildFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IFoldingType;
import com.adobe.flexide.editorcore.ui.folding.IInitialFoldingDelegate;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;

public class ActionScriptFoldingScanner
  implements IFoldingScanner,
  IChildFoldingScanner
{
  /**
   * Model read by every private method; the constructor sets it, while dispose and the finally
   * block of the IDocument overload set it back to null.
   */
  private IASModel fDocument;
  /**
   * Optional; while it is null, setIsFolded is never called on the produced positions.
   */
  private IInitialFoldingDelegate fDelegate;

  /**
   * Tags a folding position with its kind, ASDoc comment, ordinary comment or function body, each
   * told apart by the integer that type() returns.
   */
  public static class ASFoldingType
    implements IFoldingType
  {
    public static ASFoldingType ASDOC_COMMENTS = new ASFoldingType(0);
    public static ASFoldingType COMMENT = new ASFoldingType(1);
    public static ASFoldingType FUNCTION = new ASFoldingType(2);
    private int fType;

    private ASFoldingType(int type)
    {
      this.fType = type;
    }

    public int type() {
      return this.fType;
    }
  }

  public ActionScriptFoldingScanner(IASModel document)
  {
    this.fDocument = document;
  }

  public IFlexDocument getDocument() {
    return this.fDocument;
  }

  public void dispose() {
    this.fDocument = null;
  }

  /**
   * Takes the span start of the definition node, so a fold begins where the parent definition
   * begins rather than where its scoped child block begins.
   */
  private int getStartOffset(IDefinitionNode node)
  {
    return node.getSpanningStart();
  }

  /**
   * Depth-first walk that adds a position for each scoped node whose parent is a definition node,
   * whose start lies within [startOffset, endOffset] and whose span covers more than one line.
   */
  private void scan(IASNode node, int startOffset, int endOffset, ArrayList<FoldingPosition> foldPositions, boolean isEditorInit) {
    if (node != null)
    {
      IASNode[] nodes = CodeModelSupport.getChildren(node);

      for (int i = 0; i < nodes.length; i++)
      {
        if (((nodes[i] instanceof IScopedNode)) && ((nodes[i].getParent() instanceof IDefinitionNode))) {
          int start = getStartOffset((IDefinitionNode)nodes[i].getParent());
          // One past the offset from getEnd, so a definition whose getEnd is 120 gives end 121.
          int end = nodes[i].getParent().getEnd() + 1;
          // Leaves this level at once, skipping the later siblings and the recursive call for this
          // child, as soon as a block starts past the requested range.
          if (start > endOffset) return;
          if (start >= startOffset)
          {
            try
            {
              int endLn = this.fDocument.getLineOfOffset(end);

              int startLn = this.fDocument.getLineOfOffset(start);

              // only blocks spanning more than one line can be folded
              if ((startLn != endLn) && (start != -1) && (end != -1))
              {
                // The line numbers were taken before widening, because findEndOfBlock may move end
                // onto the following line.
                end = findEndOfBlock(end, endLn);

                start = findStartOfBlock(start, startLn);

                // Rejects a negative start and an empty or inverted range left after widening.
                if ((start >= 0) && (end - start > 0))
                {
                  FoldingPosition position = new FoldingPosition(start, end - start);

                  // Keys depend on the definition kind: functions use return type, qualified name
                  // and enclosing class; packages use file path plus qualified name; classes and
                  // interfaces use package name plus qualified name; anything else uses the
                  // qualified name alone.
                  IDefinition parent = ((IDefinitionNode)nodes[i].getParent()).getDefinition();
                  if ((parent instanceof IFunctionDefinition))
                  {
                    position.setFoldingType(ASFoldingType.FUNCTION);

                    // With a return type shown as void and the qualified name foo, the key starts
                    // as voidfoo; for a method, a space and the enclosing class's toString() are
                    // appended.
                    String key = String.valueOf(((IFunctionDefinition)parent).getReturnTypeAsDisplayString()) + parent.getQualifiedName();
                    IDefinition clazz = ((IFunctionDefinition)parent).getAncestorOfType(IClassDefinition.class);
                    if (clazz != null)
                    {
                      key = String.valueOf(key) + " " + clazz.toString();
                    }
                    position.setKey(key);
                  }
                  else if ((!(parent instanceof IClassDefinition)) && (!(parent instanceof IInterfaceDefinition))) {
                    if ((parent instanceof IPackageDefinition)) {
                      position.setKey(String.valueOf(parent.getContainingFilePath()) + parent.getQualifiedName());
                    }
                    else {
                      position.setKey(parent.getQualifiedName());
                    }
                  }
                  else
                    position.setKey(String.valueOf(parent.getPackageName()) + parent.getQualifiedName());

                  // Initial fold state is only requested during editor initialization; later
                  // rescans leave isFolded untouched.
                  if ((isEditorInit) && (this.fDelegate != null)) {
                    position.setIsFolded(this.fDelegate.shouldBeFoldedByDefault(position));
                  }
                  foldPositions.add(position);
                }
              }
            }
            catch (BadLocationException localBadLocationException) {
              // positions outside the document are skipped
            }
          }
        }
        // Every child is recursed into, including children that produced a fold and children
        // before startOffset, so functions nested in classes or packages are reached.
        scan(nodes[i], startOffset, endOffset, foldPositions, isEditorInit);
      }

      return;
    }
  }

  /**
   * Moves a block end to the start of the next line when findEndOfWhitespace, searching to the end
   * of the current line, does not move from end, another line exists and the character at end + 1
   * is whitespace; otherwise end comes back unchanged.
   */
  private int findEndOfBlock(int end, int endLn)
    throws BadLocationException
  {
    IRegion endReg = this.fDocument.getLineInformation(endLn);
    int pos = this.fDocument.findEndOfWhitespace(end, endReg.getOffset() + endReg.getLength(), false);
    if (pos == end) {
      endLn++;
      if (endLn < this.fDocument.getNumberOfLines()) {
        endReg = this.fDocument.getLineInformation(endLn);
        if ((end + 1 < this.fDocument.getLength()) && 
          (Character.isWhitespace(this.fDocument.getChar(end + 1)))) {
          end = endReg.getOffset();
        }
      }
    }

    return end;
  }

  /**
   * Moves a block start back to the offset of its line when findEndOfWhitespaceReverse, searching
   * back to that offset, stays at start; otherwise start is kept.
   */
  private int findStartOfBlock(int start, int startLn) throws BadLocationException {
    IRegion startReg = this.fDocument.getLineInformation(startLn);
    int pos = this.fDocument.findEndOfWhitespaceReverse(start, startReg.getOffset());
    if (pos == start)
    {
      return startReg.getOffset();
    }

    return start;
  }

  /**
   * Scans the whole document, from offset 0 to its length.
   */
  public FoldingPosition[] determineFoldingPositions(boolean isEditorInit)
  {
    if (this.fDocument == null) {
      return new FoldingPosition[0];
    }
    return determineFoldingPositions(0, this.fDocument.getLength(), isEditorInit);
  }

  private FoldingPosition[] determineFoldingPositions(int startOffset, int endOffset, boolean isEditorInit)
  {
    ArrayList<FoldingPosition> foldPositions = new ArrayList<FoldingPosition>();
    // The parse tree and the partition cache are both read under the code-model lock that
    // ActionScriptInfoHover also takes for its definition lookup.
    synchronized (CMFactory.getLockObject())
    {
      IASNode root = this.fDocument.getBaseFileNode();
      if (root != null)
      {
        scan(root, startOffset, endOffset, foldPositions, isEditorInit);
      }

      // The partitioner must be a GenericLanguagePartitioner or the cast throws
      // ClassCastException; a null partitioner means no comment folds are produced.
      GenericLanguagePartitioner partitioner = (GenericLanguagePartitioner)this.fDocument.getDocumentPartitioner();
      if (partitioner != null) {
        int size = partitioner.getCacheSize();
        for (int i = 0; i < size; i++)
        {
          ITypedRegion pos = partitioner.getPositionInCache(i);
          // Cached partitions are read in order, and the loop ends at the first one that starts
          // past endOffset.
          if (pos.getOffset() > endOffset)
            break;
          if (pos.getOffset() >= startOffset)
          {
            // "mc" partitions are comments, "ad" partitions are ASDoc comments
            if ((pos.getType().equals("mc")) || (pos.getType().equals("ad")))
            {
              try
              {
                int endOff = pos.getOffset() + pos.getLength();
                int endLn = this.fDocument.getLineOfOffset(endOff);
                int startOff = pos.getOffset();
                int startLn = this.fDocument.getLineOfOffset(startOff);

                // A comment that ends on the line where it starts is not folded.
                if (endLn <= startLn) {
                  continue;
                }

                endOff = findEndOfBlock(endOff, endLn);

                startOff = findStartOfBlock(startOff, startLn);

                FoldingPosition position = new FoldingPosition(startOff, endOff - startOff);

                // The key is the comment text read from the partition's own bounds before
                // widening, so identical comments get equal keys.
                position.setKey(this.fDocument.get(pos.getOffset(), pos.getLength()));
                if (pos.getType().equals("mc")) {
                  position.setFoldingType(ASFoldingType.COMMENT);
                }
                else {
                  position.setFoldingType(ASFoldingType.ASDOC_COMMENTS);
                }
                if ((isEditorInit) && (this.fDelegate != null)) {
                  position.setIsFolded(this.fDelegate.shouldBeFoldedByDefault(position));
                }

                foldPositions.add(position);
              } catch (BadLocationException e) {
                // positions outside the document are skipped
              }
            }
          }
        }
      }
    }
    return foldPositions.toArray(new FoldingPosition[0]);
  }

  /**
   * Borrows the given document for this call only, and any document that is not an IASModel yields
   * an empty array. The finally block nulls the model even if the scan throws, so afterwards the
   * no-argument overload returns an empty array.
   */
  public FoldingPosition[] determineFoldingPositions(IDocument document, int startOffset, int endOffset, boolean isEditorInit)
  {
    if ((document instanceof IASModel)) {
      this.fDocument = ((IASModel)document);
      try {
        return determineFoldingPositions(startOffset, endOffset, isEditorInit);
      } finally {
        this.fDocument = null;
      }
    }
    return new FoldingPosition[0];
  }

  /**
   * The delegate only takes effect on calls made with isEditorInit set to true.
   */
  public void setInitialFoldingDelegate(IInitialFoldingDelegate delegate)
  {
    this.fDelegate = delegate;
  }
}

package com.adobe.flexbuilder.codemodel.internal.parsing;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.internal.tree.AnonymousFunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ComponentBlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FullNameNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.GetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.INamespaceDecorationNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceIdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.QualifiedNamespaceExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.SetterNode;
import com.adobe.flexbuilder.codemodel.scanner.IASToken;

public class ASTreeParser extends BaseASTreeParser
       implements ASTokenTypes
{

   public static final BitSet _tokenSet_2 = new BitSet( mk_tokenSet_2() );

   public final void componentBlock(ContainerNode containerNode) throws RecognitionException, TokenStreamException
   {

      Token cb =  null;
      Token cb2 =  null;
      ComponentBlockNode blockNode  = new ComponentBlockNode();
      containerNode.addItem( blockNode );

      try
      {      // for error handling
         cb = LT(1);
         match(46);
         if (inputState.guessing==0)
         {
            // Block offsets start after the opening token and end before the closing one, so the
            // braces themselves are outside the block's range.
            blockNode.startAfter(cb);
         }
         {    // ( ... )*
            loop10:
               do
               {
                  if ((_tokenSet_2.member(LA(1))))
                     {
                        directives(blockNode, true, 47);
                     }
                  else
                  {
                     break loop10;
                  }

               } while (true);
         }
         cb2 = LT(1);
         match(47);
         if (inputState.guessing==0)
         {
            // The closing offset is set on the enclosing container, not on the new block node.
            containerNode.endBefore(cb2);
         }
      }
      catch (RecognitionException ex)
      {
         // While guessing, errors are rethrown so the syntactic predicate sees the failure; only a
         // real parse reports the error and goes on.
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }


   public final FullNameNode importName()
   throws RecognitionException, TokenStreamException
   {
      FullNameNode n = null;
      Token runt = null;
      Token dot = null;
      Token star1 = null;

      IdentifierNode identNode = null;

      boolean excpectingPackageName = true;

      try
      {
         // Names and dots alternate: the flag is cleared after each name and set again after each
         // dot, so two names in a row stop the loop.
         while (LA(1)==79 && excpectingPackageName)
         {
            runt = LT(1);
            this.match(79);
            if ( inputState.guessing == 0 )
            {
               identNode = new IdentifierNode(getText(runt));
               identNode.span(runt);
               // n is null until the first dot is seen, so the first name is kept in identNode and
               // becomes the left side of the first FullNameNode.
               if ( n != null )
                  n.setRight(identNode);

               excpectingPackageName = false;
            }
            switch ( LA(1) )
            {
               case 58:
               {
                  dot = LT(1);
                  this.match(58);
                  if ( inputState.guessing == 0 )
                  {
                     // Each dot wraps the previous full name as the new left side, so "a.b.c"
                     // nests as ((a.b).c) with the right side filled in by the next name.
                     if ( n != null )
                        n = new FullNameNode(n, (ASToken) dot, null);
                     else
                        n = new FullNameNode(identNode, (ASToken) dot, null);
                     excpectingPackageName = true;
                  }
                  break;
               }
               case 1:
               case 6:
               case 19:
               case 25:
               case 26:
               case 27:
               case 28:
               case 31:
               case 32:
               case 36:
               case 38:
               case 41:
               case 42:
               case 43:
               case 44:
               case 45:
               case 46:
               case 47:
               case 48:
               case 49:
               case 50:
               case 51:
               case 52:
               case 53:
               case 54:
               case 55:
               case 56:
               case 57:
               case 60:
               case 62:
               case 63:
               case 66:
               case 67:
               case 69:
               case 70:
               case 73:
               case 74:
               case 75:
               case 79:
               case 80:
               case 81:
               case 82:
               case 83:
               case 84:
               case 85:
               case 88:
               case 89:
               case 90:
               case 91:
               case 92:
               case 93:
               case 96:
               case 97:
               case 98:
               case 99:
               case 100:
               case 101:
               case 108:
               case 109:
               case 110:
               case 111:
               case 112:
               case 113:
               case 114:
               case 115:
               case 116:
               case 117:
               case 118:
               case 119:
               case 121:
               case 122:
               case 124:
               {
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }

         // A trailing star is taken only right after a dot; a name followed by a star, or a star
         // with nothing before it, does not match here.
         if (LA(1)==101 && excpectingPackageName)
         {
            star1 = LT(1);
            this.match(101);

            if ( inputState.guessing == 0 )
            {
               IdentifierNode starNode = new IdentifierNode(getText(star1));
               starNode.span(star1);
               // a leading '*' has no name to attach to
               if ( n != null )
                  n.setRight(starNode);
            }
         }
         else if (!_tokenSet_4.member(LA(1)))
         {
            throw new NoViableAltException(LT(1), getFilename());
         }

         // A single name with no dot leaves n null; a FullNameNode with a zero-width empty right
         // part is built at the name's end so callers always get a full name for "import foo;".
         if (inputState.guessing==0 && identNode != null && n == null)
         {
            // we only have an identifier followed by a ';'
            // "import foo;" for now, we will make a fake fullname node for it.

            IdentifierNode fakeNode = new IdentifierNode("");
            fakeNode.setStart(identNode.getEnd());
            fakeNode.setEnd(identNode.getEnd());
            n = new FullNameNode(identNode, null, fakeNode);
         }

         return n;
      }
      catch (RecognitionException ex)
      {
         if ( inputState.guessing != 0 )
         {
            throw ex;
         }
         else
         {
            handleParsingError(ex);
            // On an error outside guessing, whatever partial name was built is still returned,
            // possibly null.
            return n;
         }
      }
   }



   public final ExpressionNode fullName() throws RecognitionException, TokenStreamException
   {
      ExpressionNode n = null;

      Token runt = null;

      runt = LT(1);
      this.match(79);
      if ( inputState.guessing == 0 )
      {
         IdentifierNode addlIdent = new IdentifierNode(getText(runt));
         addlIdent.span(runt);
         n = addlIdent;
      }

      while ( LA(1) == 58 )
      {
         n = namePart(n);
      }

      return n;
   }


   public final ASToken modifierToken() throws RecognitionException, TokenStreamException
   {

      Token f = null;
      Token d = null;
      Token o = null;
      Token s = null;
      Token n = null;
      ASToken modifier = null;

      switch (LA(1))
      {
         case 52:
         {
            f = LT(1);
            match(52);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) f;
            }
            break;
         }
         case 53:
         {
            d = LT(1);
            match(53);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) d;
            }
            break;
         }
         case 54:
         {
            o = LT(1);
            match(54);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) o;
            }
            break;
         }
         case 55:
         {
            s = LT(1);
            match(55);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) s;
            }
            break;
         }
         case 56:
         {
            n = LT(1);
            match(56);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) n;
            }
            break;
         }
         default:
         {
            throw new NoViableAltException(LT(1), getFilename());
         }
      }
      return modifier;
   }


   public final void qualifiedNamespaceModifier(ContainerNode namespaceNode) throws RecognitionException, TokenStreamException
   {

      Token name = null;
      Token o = null;
      Token name2 = null;
      Token qualifiedNamespace = null;

      fNamespace = null;
      ExpressionNode n = null;

      name = LT(1);
      match(36);
      if (inputState.guessing==0)
      {
         IdentifierNode addlIdent = new IdentifierNode(getText(name));
         addlIdent.span(name);
         n = addlIdent;
      }
      {    // ( ... )*
              loop38:
               do
                  {
                     if ((LA(1)==58))
                     {
                        o = LT(1);
                        match(58);
                        switch ( LA(1) )
                        {
                           case 36:
                           {
                              name2 = LT(1);
                              this.match(36);
                              if ( inputState.guessing == 0 )
                              {
                                 IdentifierNode addlIdent = new IdentifierNode(getText(name2));
                                 addlIdent.span(name2);
                                 n = new FullNameNode(n, (ASToken) o, addlIdent);
                              }
                              break;
                           }
                           case 37:
                           {
                              qualifiedNamespace = LT(1);
                              this.match(37);
                              if ( inputState.guessing == 0 )
                              {
                                 NamespaceIdentifierNode nsNode = new NamespaceIdentifierNode(getText(qualifiedNamespace));
                                 nsNode.span(qualifiedNamespace);
                                 n = new QualifiedNamespaceExpressionNode(n, (ASToken) o, nsNode);
                              }
                              break;
                           }
                           default:
                           {
                              throw new NoViableAltException(LT(1), getFilename());
                           }
                        }
                     }
                     else
                     {
                        break loop38;
                     }

                  }
               while (true);
      }
      // fNamespace is set only when the built expression is a namespace decoration; a plain name
      // or dotted name leaves it null, as cleared at the start.
      if ( inputState.guessing == 0 && n instanceof INamespaceDecorationNode)
      {
         fNamespace = (INamespaceDecorationNode) n;
      }
   }


   public final IdentifierNode typeName() throws RecognitionException, TokenStreamException
   {

      Token name = null;
      IdentifierNode name2 = null;

      try
      {      // for error handling
         name = LT(1);
         match(79);
         if (inputState.guessing==0)
         {
            // The null check guards getText; with a null token the identifier text is empty.
            name2 = new IdentifierNode(name != null ? name.getText() : "");
            name2.span(name);
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
      return name2;
   }


   public final AnonymousFunctionNode  anonymousFunctionDef() throws RecognitionException, TokenStreamException
   {


      Token fun = null;
      Token lp = null;
      Token rp = null;
      Token c = null;
      Token returnEmpty = null;
      Token bodyLCurly = null;

      AnonymousFunctionNode anonymousFunction = null;
      BlockNode body  = null;
      FunctionNode node = null;
      IdentifierNode name = null;
      ExpressionNode returnType = null;
      ContainerNode argumentsContainer = null;

      try
      {      // for error handling
         fun = LT(1);
         match(69);
         {    // ( ... )?
                 switch ( LA(1) )
                 {
                    case 70:
                    {
                       // do nothing
                       break;
                    }
                    case 79:
                    {
                       name = typeName();
                       break;
                    }
                    default:
                    {
                       throw new NoViableAltException(LT(1), getFilename());
                    }
                 }
         }
         if (inputState.guessing==0)
         {
            // An unnamed function gets an empty identifier spanning -1 on every field, so
            // consumers can tell it has no position in the source.
            if (name == null)
            {
               name = new IdentifierNode("");
               name.span(-1, -1, -1);
            }
            node = new FunctionNode((ASToken) fun, name);
            anonymousFunction = new AnonymousFunctionNode(node);
            node.startBefore(fun);
            anonymousFunction.startBefore(fun);
            body = node.getContents();
            // Semicolon insertion is turned off while the parameter list and return type are read,
            // and turned back on below before the body; an exception between the two calls leaves
            // it off.
            disableSemicolonInsertion();
         }
         lp = LT(1);
         match(70);
         if (inputState.guessing==0)
         {
            argumentsContainer = node.getArgumentsNode();
            argumentsContainer.startAfter(lp);
         }
         {    // ( ... )*
                  loop23:
                  do
                     {
                        // Tokens 78 to 80 are the ones that can start an argument; each call reads
                        // one run of comma-separated arguments.
                        if (((LA(1) >= 78) && (LA(1) <= 80)))
                        {
                           functionDefArguments(argumentsContainer);
                        }
                        else
                        {
                           break loop23;
                        }

                     }
                  while (true);
         }
         rp = LT(1);
         match(71);
         if (inputState.guessing==0)
         {
            argumentsContainer.endBefore(rp);
         }
         {    // ( ... )?
            if (LA(1)==40)
            {
               c = LT(1);
               match(40);
               returnType = typedNameOrStar();
               if (inputState.guessing==0)
               {
                  node.setType((ASToken) c, returnType);
               }
            }
            else if (!_tokenSet_11.member(LA(1)))
            {
               throw new NoViableAltException(LT(1), getFilename());
            }
         }
         if (inputState.guessing==0)
         {
            enableSemicolonInsertion();
         }
         if (LA(1)==41)
         {
            returnEmpty = LT(1);
            match(41);
            if (inputState.guessing==0)
            {
               // if this is an empty function body, set correct offsets
               setOffsetsOfEmptyBlock((ASToken)returnEmpty, body);
            }
         }
         else
         {
            // A body that opens with neither a semicolon nor a left curly is accepted only if the
            // next token is in _tokenSet_12; in that case the remaining blocks are read into the
            // body and the function is returned early, without calling functionContents.
            if (LA(1)!=72)
            {
               if (_tokenSet_12.member(LA(1)))
               {
                  while (LA(1)==41 || LA(1)==42)
                  {
                     innerBlock(body);
                  }
                  // This early return skips the catch-free tail below, so the node has no closing
                  // offset set from a right curly.
                  return anonymousFunction;
               }
               throw new NoViableAltException(LT(1), getFilename());
            }
            bodyLCurly = LT(1);
            match(72);
            if (inputState.guessing==0)
            {
               body.startAfter(bodyLCurly);
            }
            functionContents(body);
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }

      return anonymousFunction;
   }


   public final void functionDefArguments(ContainerNode argumentsContainer) throws RecognitionException, TokenStreamException
   {


      Token ellipsis =  null;
      Token c =  null;
      Token c2 =  null;
      Token c3 =  null;
      Token ellipsis2 =  null;
      Token c4 =  null;

      IdentifierNode type = null;
      ArgumentNode node = null;
      ExpressionNode typeExpression = null;

      try
      {      // for error handling
         switch (LA(1))
         {
            case 78:
            {
               ellipsis = LT(1);
               match(78);
               // ...<type> case.
               type = typeName();
               if (inputState.guessing==0)
               {
                  // typeName returns null when its own match failed and the error was handled; an
                  // empty identifier placed right after the ellipsis stands in for the name.
                  if (type == null)
                  {
                     type = new IdentifierNode("");
                     type.startAfter(ellipsis);
                     type.endAfter(ellipsis);
                  }

                  // A rest argument carries "..." as its type expression spanning the ellipsis
                  // token, and any ":type" after it overrides the type.
                  typeExpression = new IdentifierNode("...");
                  typeExpression.span(ellipsis);

                  node = new ArgumentNode( type, typeExpression );
                  argumentsContainer.addItem(node);
               }
               {
                  switch ( LA(1) )
                  {
                     case 40:
                     {
                        c3 = LT(1);
                        match(40);
                        type = typeName();
                        // The null check skips setType when the type after the colon failed to
                        // parse, keeping the "..." type.
                        if (inputState.guessing==0 && type != null )
                        {
                           node.setType((IASToken) c3, type);
                        }
                        break;
                     }
                     case 71:
                     case 78:
                     case 79:
                     case 80:
                     {
                        // do nothing
                        break;
                     }
                     default:
                     {
                        throw new NoViableAltException(LT(1), getFilename());
                     }
                  }
               }

               break;
            }
            case 79:
            case 80:
            {


               functionArgument(argumentsContainer);
               {    // ( ... )*
                  loop57:
                  do
                  {
                     // A syntactic predicate: the parser looks ahead to see whether a comma is
                     // followed by a plain name before committing, so that a comma followed by an
                     // ellipsis falls through to the rest-argument branch below instead of being
                     // consumed here.
                     boolean synPredMatched55 = false;

                     if (((LA(1)==39)))
                     {
                        // The mark, the guessing increment and the rewind must stay paired; tree
                        // actions are skipped while guessing is non-zero, and the rewind restores
                        // the stream so the real match below starts at the same comma.
                        int _m55 = mark();
                        synPredMatched55 = true;
                        inputState.guessing++;
                        try
                        {
                           {
                              match(39);
                              match(79);
                           }
                        }
                        catch (RecognitionException e55)
                        {
                           // A failed trial match only clears the flag; the exception is swallowed
                           // so the loop ends quietly and the trailing switch decides what the
                           // comma means.
                           synPredMatched55 = false;
                        }
                        rewind(_m55);
                        inputState.guessing--;
                     }
                     if ( synPredMatched55 )
                     {
                        c = LT(1);
                        match(39);
                        if (inputState.guessing==0)
                        {
                           argumentsContainer.endAfter(c);
                        }
                        functionArgument(argumentsContainer);
                     }
                     else
                     {
                        break loop57;
                     }

                  } while (true);
               }
               {
                  switch ( LA(1) )
                  {
                     case 39:
                     {
                        // This inner handler reports an error in a malformed rest argument but
                        // lets the outer switch finish, so arguments added before the comma stay
                        // in the container.
                        try
                        {
                           c2 = LT(1);
                           match(39);
                           if (inputState.guessing==0)
                           {
                              argumentsContainer.endAfter(c2);
                           }
                           ellipsis2 = LT(1);
                           match(78);

                           // ...<type> case.

                           type = typeName();

                           if (inputState.guessing == 0)
                           {
                              if (type == null)
                              {
                                 type = new IdentifierNode("");
                                 type.startAfter(ellipsis2);
                                 type.endAfter(ellipsis2);
                              }

                              typeExpression = new IdentifierNode("...");
                              typeExpression.span(ellipsis2);

                              node = new ArgumentNode( type, typeExpression );
                              argumentsContainer.addItem(node);
                           }


                           {
                              switch ( LA(1) )
                              {
                                 case 40:
                                 {
                                    c4 = LT(1);
                                    match(40);
                                    type = typeName();
                                    if (inputState.guessing==0 && type != null )
                                    {
                                       node.setType((IASToken) c4, type);
                                    }
                                    break;
                                 }
                                 case 71:
                                 case 78:
                                 case 79:
                                 case 80:
                                 {
                                    // do nothing
                                    break;
                                 }
                                 default:
                                 {
                                    throw new NoViableAltException(LT(1), getFilename());
                                 }
                              }
                           }
                        }
                        catch (RecognitionException ex)
                        {
                           if (inputState.guessing==0)
                           {
                              handleParsingError(ex);
                           }
                           else
                           {
                              throw ex;
                           }
                        }

                        break;
                     }
                     case 71:
                     case 78:
                     case 79:
                     case 80:
                     {
                        // do nothing
                        break;
                     }
                     default:
                     {
                        throw new NoViableAltException(LT(1), getFilename());
                     }
                  }
               }
               break;
            }
            default:
            {
               throw new NoViableAltException(LT(1), getFilename());
            }
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }


   public final ExpressionNode typedNameOrStar() throws RecognitionException, TokenStreamException
   {


      Token s = null;
      Token v3 = null;

      ExpressionNode typedNode = null;

      try
      {      // for error handling
         switch (LA(1))
         {
            case 29:
            {
               v3 = LT(1);
               match(29);
               if (inputState.guessing==0)
               {
                  // A void return type is stored as an identifier with the keyword text, spanning
                  // the void token.
                  typedNode = new IdentifierNode(IASKeywordConstants.VOID);
                  typedNode.span(v3);
               }
               break;
            }
            case 79:
            {
               typedNode = typedName();
               break;
            }
            case 101:
            {
               s = LT(1);
               match(101);
               if (inputState.guessing==0)
               {
                  typedNode = new IdentifierNode(s != null ? s.getText() : "");
                  typedNode.span(s);
               }
               break;
            }
            default:
            {
               throw new NoViableAltException(LT(1), getFilename());
            }
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
      return typedNode;
   }


   public final void functionContents(BlockNode body) throws RecognitionException, TokenStreamException
   {


      Token rcurly =  null;

      try
      {      // for error handling
         {    // ( ... )*
            loop67:
               do
               {
                  if ((_tokenSet_2.member(LA(1))))
                     {
                        directives( body, false, 73);
                     }
                  else
                  {
                     break loop67;
                  }

               } while (true);
         }
         {
            try
            {
               rcurly = LT(1);
               match(73);
               if (inputState.guessing==0)
               {
                  body.endBefore(rcurly);
               }
            }
            catch (RecognitionException ex)
            {
               if (inputState.guessing==0)
               {
                  // When the closing curly is missing, the body is ended at the error position
                  // before the error is reported, so the block still has an end offset.
                  endContainerAtError(ex, body);
                  handleParsingError(ex);
               }
               else
               {
                  throw ex;
               }
            }

         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }


   public final FunctionNode functionDefHeader(ContainerNode cont) throws RecognitionException, TokenStreamException
   {

      Token a = null;
      Token g = null;
      Token s = null;
      Token lp = null;
      Token rp = null;
      Token c2 = null;

      FunctionNode fun = null;

      IdentifierNode type = null;
      ExpressionNode returnType = null;
      ContainerNode argumentsContainer = null;


      try
      {      // for error handling
         a = LT(1);
         match(75);
         {
            switch ( LA(1) )
            {
               case 76:
               {
                  g = LT(1);
                  match(76);
                  break;
               }
               case 77:
               {
                  s = LT(1);
                  match(77);
                  break;
               }
               case 79:
               {
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
         try
         {      // for error handling
            type = typeName();
         }
         catch (RecognitionException ex)
         {
            // A missing function name is reported but replaced by an empty identifier, so the
            // getter, setter or function node is still built and added to the container.
            if (inputState.guessing==0)
            {
               handleParsingError(ex);
               type = new IdentifierNode("");
            }
            else
            {
               throw ex;
            }
         }
         if (inputState.guessing==0)
         {
            // Only one of g and s can be set, since the switch above matches at most one of tokens
            // 76 and 77.
            if (g != null)
            {
               fun = new GetterNode((ASToken) a, (ASToken) g, type);
            }
            else if (s != null)
            {
               fun = new SetterNode((ASToken) a, (ASToken) s, type);
            }
            else
            {
               fun = new FunctionNode((ASToken) a, type);
            }
            // Meta tags gathered before the header are handed to this function and then reset, so
            // each set is attached to one declaration only.
            fun.setMetaTags(getCurrentAttributes());
            resetAttributes();
            fun.setModifiers(storeModifiers(fun));
            // When no namespace modifier was parsed for this declaration, resetNamespace is called
            // so the node does not pick up a value left from an earlier one.
            if (fNamespace == null)
            {
               resetNamespace();

            }
            fun.setNamespace(fNamespace);
            // fNamespace and fLastComment are cleared after being attached so the next declaration
            // starts without them.
            fNamespace = null;
            fun.setICommentRef(fLastComment);
            fLastComment = null;

            cont.addItem(fun);
            fun.startBefore(a);
         }
         lp = LT(1);
         match(70);
         if (inputState.guessing==0)
         {
            argumentsContainer = fun.getArgumentsNode();
            argumentsContainer.startAfter(lp);
         }
         {    // ( ... )*
             loop78:
               do
               {
                  if (((LA(1) >= 78) && (LA(1) <= 80)))
                  {
                     functionDefArguments(argumentsContainer);
                  }
                  else
                  {
                     break loop78;
                  }

               } while (true);
         }
         {
            try
            {      // for error handling
               rp = LT(1);
               match(71);
               if (inputState.guessing==0)
               {
                  argumentsContainer.endBefore(rp);
               }
            }
            catch (RecognitionException ex)
            {
               if (inputState.guessing==0)
               {
                  handleParsingError(ex);
               }
               else
               {
                  throw ex;
               }
            }

         }
         {
            switch (LA(1))
            {
               case 40:
               {
                  c2 = LT(1);
                  match(40);
                  if (inputState.guessing==0)
                  {
                     // The function's end is moved to the colon before the return type is parsed,
                     // so a missing or broken type still leaves the node ending after the colon.
                     fun.endAfter(c2);
                     // The type token is recorded with a null type first so the colon is attached
                     // even if typedNameOrStar fails partway; the second call replaces it with the
                     // parsed type.
                     fun.setType((ASToken) c2, null /* returnType is set below */);
                  }
                  returnType = typedNameOrStar();
                  if (inputState.guessing==0)
                  {
                     fun.setType((ASToken) c2, returnType);
                  }
                  break;
               }
               case 41:
               case 72:
               case 74:
               {
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }

      return fun;
   }


   public final void functionArgument(ContainerNode argumentsContainer) throws RecognitionException, TokenStreamException
   {


      Token c = null;
      Token as1 = null;
      IdentifierNode type = null;
      ArgumentNode node = null;
      ExpressionNode typeExpression = null;
      ExpressionNode defaultValue = null;

      try
      {      // for error handling
         {
            switch ( LA(1) )
            {
               case 79:
               {
                  break;
               }
               case 80:
               {
                  match(80);
                  // Token 80 before a parameter name is matched and reported as an error, yet the
                  // argument is still parsed so the rest of the list stays usable.
                  if (inputState.guessing==0)
                  {
                     handleParsingError(new RecognitionException());
                  }
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
         type = typeName();
         if (inputState.guessing==0)
         {
            node = new ArgumentNode( type );
            argumentsContainer.addItem(node);
         }
         {
            switch ( LA(1) )
            {
               case 39:
               case 59:
               case 71:
               case 78:
               case 79:
               case 80:
               {
                  break;
               }
               case 40:
               {
                  c = LT(1);
                  match(40);
                  if (inputState.guessing==0)
                  {
                     // The argument's end is moved past the colon before the type is parsed, so a
                     // failed type still leaves the node covering the colon.
                     node.endAfter((ASToken) c);
                  }
                  typeExpression = typedNameOrStar();
                  if (inputState.guessing==0)
                  {
                     node.setType((ASToken) c , typeExpression);
                  }
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
         {
            // The default value is checked after the type annotation, so "a:int = 5" is accepted
            // but "a = 5:int" is not; token 59 must stay out of the first switch's exit list or a
            // type could never precede the default.
            switch ( LA(1) )
            {
               case 39:
               case 71:
               case 78:
               case 79:
               case 80:
               {
                  break;
               }
               case 59:
               {
                  as1 = LT(1);
                  match(59);
                  if (inputState.guessing==0)
                  {
                     // The equals token is set with a null value first so it is kept if the
                     // default expression fails to parse.
                     node.setAssignedValue((ASToken) as1, null);
                  }
                  defaultValue = expression();
                  if (inputState.guessing==0)
                  {
                     node.setAssignedValue((ASToken) as1, defaultValue);
                  }
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }


   public static final BitSet _tokenSet_4 = new BitSet( mk_tokenSet_4() );

   public static final BitSet _tokenSet_11 = new BitSet( mk_tokenSet_11() );

   public static final BitSet _tokenSet_12 = new BitSet( mk_tokenSet_12() );

}

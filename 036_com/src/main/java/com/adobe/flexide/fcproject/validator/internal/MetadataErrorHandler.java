/*
 * Forwards the outcomes of matching the meta tags in one metadata block to the matcher's handler.
 * The block given at construction is used only as the location of missing-tag reports, while
 * overmatched and blacklisted tags are reported by the tag itself. Both surplus cases share one
 * handler method and differ only in which construction list they pass, and either case may throw
 * InternalException back to the matching code.
 */
package com.adobe.flexide.fcproject.validator.internal;

import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.fcproject.validator.InternalException;
import com.adobe.flexide.fcproject.validator.internal.Matchers.MetadataMatcher;
import com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction;
import com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler;

class MetadataErrorHandler
      implements IMatchAllErrorHandler<IMetaTag>
   {
      private final MetadataMatcher matcher;
      private final IMXMLItem metadataBlock;
      
      MetadataErrorHandler(MetadataMatcher matcher, IMXMLItem metadataBlock)
      {
         this.matcher = matcher;
         this.metadataBlock = metadataBlock;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logMissing(com.adobe.flexide.fcproject.validator.internal.ValidationPass, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction)
       */
      public void logMissing(ValidationPass vp, Construction<IMetaTag> expected)
      {
         // The whole expected construction is passed, not just its lookahead.
         matcher.handler.logMissingMetaTag(vp, metadataBlock, expected);
      }

      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logOvermatched(com.adobe.flexide.fcproject.validator.internal.ValidationPass, java.lang.Object, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction<IMetaTag>[])
       */
      public void logOvermatched(ValidationPass vp, IMetaTag lexeme,
            Construction<IMetaTag> expected,
            Construction<IMetaTag>[] unexpected)
            throws InternalException
      {
         // Passes the constructions that also matched this tag; the single expected construction
         // is dropped.
         matcher.handler.logUnexpectedMetaTag(vp, lexeme, unexpected);
      }

      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logUnexpected(com.adobe.flexide.fcproject.validator.internal.ValidationPass, java.lang.Object, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction[])
       */
      public void logUnexpected(ValidationPass vp, IMetaTag lexeme,
            Construction<IMetaTag>[] blackList)
            throws InternalException
      {
         // Here the list is the blacklist the tag matched, so the same report method receives
         // forbidden constructions instead of competing ones.
         matcher.handler.logUnexpectedMetaTag(vp, lexeme, blackList);
      }

   }

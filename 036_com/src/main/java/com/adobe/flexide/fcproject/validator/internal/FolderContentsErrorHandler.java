/*
 * Turns the outcomes of matching a folder's resources against expected file constructions into
 * reports on the matcher's handler. Each instance is bound to one folder, which is named as the
 * location when an expected file is missing. Surplus resources are reported by their own
 * project-relative path, with an error hint when the expected construction supplies one.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexide.fcproject.validator.internal.Matchers.FileConstruction;
import com.adobe.flexide.fcproject.validator.internal.Matchers.FolderContentsMatcher;
import com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction;
import com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

class FolderContentsErrorHandler
      implements IMatchAllErrorHandler<IResource>
   {
      private final FolderContentsMatcher matcher;
      /**
       * Container whose contents were matched; it is used only in missing-file reports.
       */
      private final IContainer folder;
      
      FolderContentsErrorHandler(FolderContentsMatcher matcher, IContainer folder)
      {
         this.matcher = matcher;
         this.folder = folder;
      }

      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logMissing(com.adobe.flexide.fcproject.validator.internal.ValidationPass, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction)
       */
      public void logMissing(ValidationPass vp, Construction<IResource> expected)
      {
         // The construction's lookahead, not the construction itself, describes the absent file.
         matcher.handler.logMissingFile(vp, folder, expected.getLookahead());
      }

      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logOvermatched(com.adobe.flexide.fcproject.validator.internal.ValidationPass, java.lang.Object, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction<IResource>[])
       */
      public void logOvermatched(ValidationPass vp, IResource lexeme,
            Construction<IResource> expected,
            Construction<IResource>[] unexpected)
      {
         // The hint stays null whenever expected is not a FileConstruction, which includes the
         // case where expected is null.
         ErrorHint hint = null;
         if (expected instanceof FileConstruction)
            hint = ((FileConstruction)expected).getErrorHint();
         
         // The unexpected constructions are not consulted; only the resource, its path and the
         // hint reach the report.
         matcher.handler.logUnexpectedFile(vp, lexeme, lexeme.getProjectRelativePath(), hint);
      }

      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logUnexpected(com.adobe.flexide.fcproject.validator.internal.ValidationPass, java.lang.Object, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction[])
       */
      public void logUnexpected(ValidationPass vp,
            IResource lexeme,
            Construction<IResource>[] blackList)
      {
      }

   }

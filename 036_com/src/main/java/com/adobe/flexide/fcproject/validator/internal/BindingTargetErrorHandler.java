/*
 * Reports binding-target matching errors for one binding property value by forwarding each
 * match-all outcome to the matcher's handler. Each instance is fixed to one matcher, one binding
 * and that binding's list of targets, so every report it makes refers to the same binding. A
 * missing target is reported with the full target list and the expected construction. An
 * overmatched or unexpected target gets one identical report that names the concrete target item
 * and the matcher's target constructions.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexide.fcproject.validator.internal.Matchers.BindingTargetInfo;
import com.adobe.flexide.fcproject.validator.internal.Matchers.BindingTargetMatchingPropertyValueMatcher;
import com.adobe.flexide.fcproject.validator.internal.Matchers.PropertyValueInfo;
import com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction;
import com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler;

import java.util.List;

class BindingTargetErrorHandler
      implements IMatchAllErrorHandler<BindingTargetInfo>
   {
      private final BindingTargetMatchingPropertyValueMatcher matcher;
      private final PropertyValueInfo binding;
      /**
       * Raw list passed unchanged to the missing-target report; its element type is not checked
       * here.
       */
      private final List targets;
      
      BindingTargetErrorHandler(BindingTargetMatchingPropertyValueMatcher matcher, PropertyValueInfo binding, List targets)
      {
         this.matcher = matcher;
         this.binding = binding;
         this.targets = targets;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logMissing(com.adobe.flexide.fcproject.validator.internal.ValidationPass, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction)
       */
      public void logMissing(ValidationPass vp, Construction<BindingTargetInfo> expected)
      {
         matcher.handler.logMissingBindingTarget(vp, binding, targets, expected);
      }

      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logOvermatched(com.adobe.flexide.fcproject.validator.internal.ValidationPass, java.lang.Object, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction[])
       */
      public void logOvermatched(ValidationPass vp, BindingTargetInfo lexeme,
          Construction<BindingTargetInfo> expected,
          Construction<BindingTargetInfo>[] unexpected)
      {
         // The expected construction and the competing constructions are ignored. An item that
         // matched more than once gets the same report as an item that matched nothing allowed,
         // and the report lists the matcher's own target constructions instead.
         matcher.handler.logUnexpectedBindingTarget(vp, binding, lexeme.bindingTarget,
                matcher.targetConstructions);
      }

      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.validator.internal.ParserUtils.IMatchAllErrorHandler#logUnexpected(com.adobe.flexide.fcproject.validator.internal.ValidationPass, java.lang.Object, com.adobe.flexide.fcproject.validator.internal.ParserUtils.Construction<BindingTargetInfo>[])
       */
      public void logUnexpected(ValidationPass vp, BindingTargetInfo lexeme,
            Construction<BindingTargetInfo>[] blacklist)
      {
         // Makes the same call as logOvermatched, so a blacklisted target reads the same to the
         // user; the blacklist array is not passed on.
         matcher.handler.logUnexpectedBindingTarget(vp, binding, lexeme.bindingTarget,
                matcher.targetConstructions);
      }

   }

package com.adobe.flexide.fcproject.validator;

import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexide.as.core.code.ElementParser;
import com.adobe.flexide.as.core.code.ElementParser.ElementParseResult;
import com.adobe.flexide.as.core.code.ElementParser.ParseResult;
import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.code.IFunctionCallElement.IArgument;
import com.adobe.flexide.as.core.code.IIfElement;
import com.adobe.flexide.as.core.code.IMemberAccessElement;
import com.adobe.flexide.as.core.code.IMemberAssignmentElement;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.fcproject.FCURLs;
import com.adobe.flexide.fcproject.InteractionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Validates an interaction string.
 */
public class InteractionValidator implements IElementVisitor
{
    /* Keeps track of the validity of the string so far. */
    private boolean valid;
    
    /* Keeps track of whether if statemnts are allowed.
     * Only one if statement is allowed per string.
     */
    private boolean allowIf;
    
    /* Keeps track of whether variable declarations are allowed.
     * Only the beginning of an interaction string may contain variable declarations.
     */
    private boolean allowVarDecl;
    
    /* A map of a variable's name to its value. */
    private Map<String, IMemberAccessElement> varNamesToValues;
    
    /* Used to look up if a string IDs are valid and the target class attached to the ID*/
    private IInteractionDefinitionHelper helper;
    
    /* Keeps track of the class in which the function containing the interaction resides.
     */
    private IClass context;

    private InteractionUtils.InteractionsReferenceCache cache;
    
    /**
     * Does a syntactical check to determine if an interaction string is valid.
     * @param function The function
     * @param helper Helps with looking up string IDs
     * @return The validity of the interaction string
     */
    public boolean valid(IFunction function, IInteractionDefinitionHelper helper)
    {
        ElementParser p = new ElementParser();
        ElementParseResult res = p.parse(function);
        
        if (res.status == ParseResult.SUCCESS &&
            valid(res.root, function, helper, null))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Does a syntactical check to determine if an interaction string is valid.
     * This method creates a temporary, empty IInteractionDefnitionHelper. 
     * @param interaction The interaction string
     * @param function The containing function
     * @return The validity of the interaction string
     */
    public boolean valid(IElement interaction, IFunction function)
    {        
        return valid(interaction, function, InteractionUtils.emptyHelper(), null);
    }
    
    public boolean valid(IElement interaction, IFunction function, IInteractionDefinitionHelper helper, 
                         InteractionUtils.InteractionsReferenceCache cache)
    {
        // Return false if the function has any parameters or any other weird usages.
        IPath filePath = new Path(function.getContainingFilePath());
        
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
        
        if (file != null && helper.isFileCompatible(file))
        {
            if (cache == null)
                this.cache = InteractionUtils.newCache();
            else
                this.cache = cache;

            // A function referenced more than once cannot be treated as a self-contained
            // interaction.
            if (InteractionUtils.hasTooManyReferences(function, 1, this.cache))
                return false;

            if (function.isGetter() || function.isSetter() || function.isConstructor())
            {
                return false;
            }
            
            if (function.getArguments().length > 0)
            {
                return false;
            }
            
            // State is reset on every call, so one validator instance can be reused, but not
            // concurrently.
            valid = true;
            allowIf = true;
            allowVarDecl = true;
            
            varNamesToValues = new HashMap<String, IMemberAccessElement>();
            this.helper = helper;
            context = (IClass)function.getAncestorOfType(IClass.class);
            // The visitor sets valid to false at the first bad element and stops descending; the
            // result after the walk is the answer.
            interaction.accept(this);
            return valid;
        }
        return false;
    }
    
    /**
     * Returns a map of var names to their values. This can only be called if the interaction
     * string is declared valid.
     * @return Map from var name to values
     */
    public Map<String, IMemberAccessElement> getVariableMap()
    {
        assert this.varNamesToValues != null;
        return this.varNamesToValues;
    }

    public boolean visit(IElement elem)
    {
        if (valid == false) return false;
        
        // Note: The order of these if statements is important!
        if (elem instanceof IMemberAssignmentElement)
        {
            // Any statement ends the declaration prefix; variables are allowed only before the
            // first assignment, call or if.
            allowVarDecl = false;
            valid = validAssignment((IMemberAssignmentElement)elem);
        }
        else if (elem instanceof IFunctionCallElement)
        {
            allowVarDecl = false;
            valid = validFunctionCall((IFunctionCallElement)elem);
        }
        else if (elem instanceof IIfElement)
        {
            allowVarDecl = false;
            valid = validIfStatement((IIfElement)elem);
            // Blocks nested ifs: while inside an if, allowIf stays false until postVisit on that
            // same if turns it back on, so sibling ifs are still allowed.
            allowIf = false;
        }
        else if (elem instanceof IVariableElement)
        {
            valid = validVarDecl((IVariableElement)elem);
        }
        else
        {
            // Blocks are only containers; any other element kind makes the interaction invalid.
            valid = elem instanceof IBlockElement;
        }
        
        return valid;
    }
    
    public void postVisit(IElement elem)
    {
        if (elem instanceof IIfElement)
        {
           allowIf = true; 
        }
    }
    
    /**
     * @param elem
     * @return whether the assignment is to currentState and has a valid value
     */
    private boolean validAssignment(IMemberAssignmentElement elem)
    {
        // Only assignments to currentState are accepted, with a string literal naming a state of
        // the target.
        if ("currentState".equals(elem.getMember()))
        {
            InteractionUtils.ITarget target = InteractionUtils.getTargetType(elem, this.helper, this.context);
            String state = InteractionUtils.getStringLiteralValue(elem.getValue());

            return InteractionUtils.isValidState(state, target, this.helper);            
        }
        
        return false;
    }
    
    /**
     * @param elem
     * @return whether it is correct action script timeline or video operation
     */
    private boolean validFunctionCall(IFunctionCallElement elem)
    {
        InteractionUtils.ITarget target = InteractionUtils.getTargetType(elem, this.helper, this.context);
        String func = elem.getMember();
        
        if (InteractionUtils.isActionSequence(target))
        {
            // Action sequences support only play.
            return func.equals("play");
        }
        else if (InteractionUtils.isVideoOperation(target))
        {
            if (func.equals("play") ||
                func.equals("stop") ||
                func.equals("pause"))
            {
                return true;
            }
            return false;
        }
        
        // Any call that is neither a sequence nor a video operation must be a navigateToURL-style
        // gotoURL call.
        return validGoToURL(elem);
    }
    
    /**
     * @param elem
     * @return whether it is gotoURL with valid arguments
     */
    private boolean validGoToURL(IFunctionCallElement elem)
    {
        // When the call is not gotoURL with exactly two arguments, both stay null and the checks
        // below reject them.
        IArgument first = null;
        IArgument second = null;
        if (InteractionUtils.isGotoURL(elem) &&
            elem.getArguments().size() == 2)
        {
            Iterator<? extends IArgument> i = elem.getArguments().iterator();
            first = i.next();
            second = i.next();
        }
        
        if (validNewURLRequest(first) &&
            validGoToURLWindowArg(second)) return true;
        
        return false;
    }
    
    /**
     * @param arg argument to gotoURL.
     * @return whether URLRequest arg is valid
     */
    private boolean validNewURLRequest(IArgument arg)
    {
        String urlStr = null;
        // The accepted shape is new URLRequest(f("literal")): one argument, itself a one-argument
        // call whose argument is a string literal. The inner function's name is not checked.
        final IFunctionCallElement elem = arg == null ? null : arg.getFunctionCall();
        if (elem != null && elem.isInstantiation() &&
            "URLRequest".equals(elem.getMember()) &&
            elem.getArguments().size() == 1)
        {
            final IArgument first = elem.getArguments().iterator().next();
            final IFunctionCallElement encodeURICall = first.getFunctionCall();
            if (encodeURICall != null && encodeURICall.getArguments().size() == 1)
            {
                final IArgument url = encodeURICall.getArguments().iterator().next();
                urlStr = InteractionUtils.getStringLiteralValue(url.getLiteralValue());
            }
        }
        // urlStr stays null when the shape does not match; FCURLs decides whether null or the
        // literal is acceptable.
        return FCURLs.isValidURL(urlStr);
    }
    
    private boolean validGoToURLWindowArg(IArgument arg)
    {
        String argStr = (arg == null) ? null : InteractionUtils.getStringLiteralValue(arg.getLiteralValue());
        
        // Only the four standard window targets pass, compared case-sensitively.
        return "_blank".equals(argStr) || "_parent".equals(argStr) ||
               "_self".equals(argStr) || "_top".equals(argStr);
    }
    
    /**
     * @param elem
     * @return whether the if statement is valid
     */
    private boolean validIfStatement(IIfElement elem)
    {
        // This only validates If statements such as if(button.currentState == "state").
        // A proper state parser would be able to evaluate whole expressions.
        
        if (allowIf)
        {
            InteractionUtils.ITarget target = null;
            // If the condition is not directly on currentState or selectedIndex, it may name a
            // variable declared earlier, and the stored member access is used instead.
            IMemberAccessElement member = elem;
            
            if(validConditionProperty(elem))
            {
                target = InteractionUtils.getTargetType(elem, helper, context);
            }
            else
            {
                // Constructed previously from lines that look like
                // var foo:String = bar.currentState;
                member = this.varNamesToValues.get(elem.getMember());
                if (member != null && validConditionProperty(member))
                {
                    target = InteractionUtils.getTargetType(member, helper, context);
                }
            }
            
            // For a variable, target is null unless its stored access is itself on currentState or
            // selectedIndex.
            if (member != null && "currentState".equals(member.getMember()))
            {
                //"currentState" is case-sensitive.
                return InteractionUtils.isValidState(InteractionUtils.getStringLiteralValue(elem.getValue()), target, helper);
            }
            else if (member != null && "selectedIndex".equals(member.getMember()))
            {
                try
                {
                    //Verify that selectedIndex is valid?
                    Integer.parseInt(elem.getValue());
                }
                catch(NumberFormatException e)
                {
                    return false;
                }
                
                return true;
            }
        }
        return false;
    }

    /**
     * @param elem
     * @return whether the proeprty access element is valid
     */
    private boolean validConditionProperty(IMemberAccessElement elem)
    {
        if (!"currentState".equals(elem.getMember()) &&
            !"selectedIndex".equals(elem.getMember()))
            return false;
        
        return true;
    }
    
    /**
     * @param elem
     * @return whether the specified variable is valid
     */
    private boolean validVarDecl(IVariableElement elem)
    {
        // Only String variables initialised from a member access are allowed; the target must
        // resolve through the code model or through the helper's ID lookup.
        if (allowVarDecl &&
            IASLanguageConstants.String.equals(elem.getType()) &&
            elem.getDefinitionElement() instanceof IMemberAccessElement)
        {
            IMemberAccessElement memAccess = (IMemberAccessElement)elem.getDefinitionElement();
            
            if (memAccess.getTargetDefinition() != null ||
                this.helper.getQNameByID(memAccess.getTarget(), this.context) != null)
            {
                // A repeated name overwrites the earlier entry, so the last declaration wins.
                this.varNamesToValues.put(elem.getName(), memAccess);
                return true;
            }
        }
        return false;
    }
}

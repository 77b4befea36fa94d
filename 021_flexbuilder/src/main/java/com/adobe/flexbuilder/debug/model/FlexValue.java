/*
 * Wraps one debugger Variable's value for the Eclipse debug model and turns it into display text,
 * type names and child variables. init() reads the type code, class name, attributes and type name
 * from the Flash value once, under the element lock. From them it derives the qualified and short
 * type names, the XML node kind and text, and the value string. Most getters call init() first,
 * and reinit() forces a fresh read after a getter has run. getDisplayValue formats the cached data
 * per type. Members are built lazily as FlexMemberVariable objects parented to the owning
 * FlexVariable, then sorted and cached.
 */
package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.events.FaultEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.model.IVariable;

public class FlexValue extends FlexDebugElement implements IFlexValue {
    
    public static final String OBJECT_ADDRESS_PREFIX = "@";

    /**
     * Shared empty result, cached when the members cannot be loaded.
     */
    private static final IVariable[] EMPTY_VARIABLE_ARRAY = new IVariable[0];
    
    /** The Flex variable that owns this value. */
    private FlexVariable fFlexVariable; 

    /** The Flash debugger variable from which this value is initialized. */
    private Variable fUnderlyingVariable; 

    /** Member variables of the FlexValue, loaded on first request. */
    private FlexVariableMembers fMembers; 

    /**
     * String representation of this value; null until init() has computed
     * it.
     */
    private String fValueAsString; 

    /** Information derived from underlying VariableValue */
    private int fType;
    /**
     * For Object values the short name drops the package part of the qualified name; init sets it
     * to the qualified name whenever it is still null.
     */
    private String fQualifiedTypeName;
    private String fShortTypeName;
    private int fAttributes;

    /** Information derived from underlying VariableValue when an XML node */
    private String fXmlNodeKind;
    /**
     * The two XML fields are set only together, from an XML type name that carries a node kind and
     * a value; isXml needs both.
     */
    private String fXmlValue;

    /**
     * Constructor
     * 
     * @param target
     * @param variable
     * @param underlyingVariable
     */
    public FlexValue(FlexDebugTarget target,
                     FlexVariable variable,
                     Variable underlyingVariable)
        throws DebugElementNoLongerExistsException 
    {
        super(target);

        fFlexVariable = variable;
        fUnderlyingVariable = underlyingVariable;
        fMembers = new FlexVariableMembers();
        // This constructor computes the value eagerly; the other one leaves it to the first
        // getter.
        init();
    }

    /**
     * A value that no variable holds, such as the result of an expression.
     */
    public FlexValue(FlexDebugTarget target, Value value)
    {
        super(target);
        // The bare Value is wrapped in a nameless Variable and a holder FlexVariable. That way
        // members loaded later have a parent whose getFlashVariable returns this value.
        ValueVariable holder = new ValueVariable(value);
        fFlexVariable = new ValueHolderVariable(target, holder);
        fUnderlyingVariable = holder;
        fMembers = new FlexVariableMembers();
    }

    /** The debugger's value. */
    public Value getFlashValue() {
        return fUnderlyingVariable.getValue();
    }

    public FlexVariable getFlexVariable() {
        return fFlexVariable;
    }

    public String getReferenceTypeName() {
        init();
        return fQualifiedTypeName;
    }

    public String getValueString() {
        init();
        return fValueAsString;
    }

    public String getDisplayValue(boolean forRoundTripEditing, 
        boolean displayQualifiedTypeNames, boolean displayHex, boolean isScopeChainEntry)
    {
        init();

        // An exception value has nothing to edit, so round-trip editing gets an empty string.
        if (isException() && forRoundTripEditing)
            return "";

        StringBuffer sb = new StringBuffer();
        switch (fType) {
            case 0: // Number
                sb.append(fValueAsString);
                if (displayHex) {
                    try {
                        // Only integer strings get a hex suffix: "1.5" throws
                        // NumberFormatException and is shown as is. "255" becomes "255 [0xff]",
                        // while "7" stays "7" because 0 to 9 are skipped.
                        long l = Long.parseLong(fValueAsString);
                        /*
                         * Hex number is displayed only if it's not in [0, 10).
                         */
                        if (l < 0 || l >= 10) {
                            sb.append(" [0x");
                            if (l >= Integer.MIN_VALUE && l < 0) {
                                sb.append(Long.toHexString((int)l));
                            } else {
                                sb.append(Long.toHexString(l));
                            }
                            sb.append("]");
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                return sb.toString();
    
            case 2: // String
                if (isException()) {
                    sb.append(MessageFormat.format("<{0}>", 
                        Messages.getString("FlexValue.messageToRightOfEqualsInVariablesView")));
                } else {
                    sb.append('"');
                    // For round-trip editing, inner quotes are escaped so the text can be read
                    // back. For example, say "hi" becomes "say \"hi\"" inside the outer quotes.
                    if (forRoundTripEditing) {
                        //
                        // Need to escape any double quotes before returning.
                        //
    					int pos = 0;
                        char[] charArray = fValueAsString.toCharArray();
                        // Each pass copies the run up to the next quote, then emits
                        // backslash-quote and steps over that quote. The loop ends once pos
                        // reaches the length.
                        while (pos < fValueAsString.length()) {
                            int nextQuote = fValueAsString.indexOf("\"", pos);
                            int length;
                            if (nextQuote == -1) {
                            	length = fValueAsString.length() - pos;
                            } else {
                            	length = nextQuote - pos;
                            }
                            sb.append(charArray, pos, length);
        					pos += length;
    						if (nextQuote != -1) {
    							sb.append("\\\"");
    							pos++;
    						}
                        }
                    } else {
                        sb.append(fValueAsString);
                    }
                    sb.append('"');
                }
                return sb.toString();

            case 3: // Object
                if (isXml()) {
                    sb.append(getXmlText());
                } else {
                	String name;
                	if (displayQualifiedTypeNames) {
                		name = fQualifiedTypeName;
                	} else {
                		name = fShortTypeName;
                	}
                	// For scope chain entries a trailing "$" is dropped, so "Foo$" shows as "Foo",
                	// and entries holding function locals are demangled as well.
                	ScopeChainEntryType order = null;
                	if (isScopeChainEntry)
                	{
                		order = getScopeChainEntryType();
                    	if (name.endsWith("$")) {
                    		name = name.substring(0, name.length() - 1);
                    	}
                    	if (order == ScopeChainEntryType.LOCALS_OF_FUNCTION) {
                    		// We very likely have a function name, so we
                    		//   expand any "$iinit" suffix here, and
                    		//   parenthesize.
                    		name = demangleFunctionName(name);
                    	}
                	}
                    sb.append(name);
                	boolean showObjectAddress;
                	// Among scope chain entries, only object-member entries show the address;
                	// values that are not scope chain entries always show it.
                	if (isScopeChainEntry) {
                		showObjectAddress = (getScopeChainEntryType() == ScopeChainEntryType.MEMBERS_OF_OBJECT);
                	} else {
                		showObjectAddress = true;
                	}
                    if (showObjectAddress) {
                    sb.append(" ("); 
                    sb.append(OBJECT_ADDRESS_PREFIX);
                    sb.append(Long.toHexString(fUnderlyingVariable.getValue().getId()));
                    sb.append(")");
                }
                }
                return sb.toString();

            // Boolean, null, undefined, unknown, Function and MovieClip values show the string
            // that init computed.
            default:
                return fValueAsString;
        }
    }

    public boolean isXml() {
        init();
        return (fXmlNodeKind != null) && (fXmlValue != null);
    }

    public String getXmlText() {
        return getXmlText(true);
    }

    public String getXmlText(boolean quoteStrings) {
        init();
        // Returns null when the value is not an XML node. A text node hi gives "hi" with quotes,
        // while elements and CDATA text come back unquoted.
        if (isXml()) {
            StringBuffer sb = new StringBuffer();
            // text nodes that don't start with "<![CDATA[" look like plain strings
            boolean isRegularText = fXmlNodeKind.equals("text") && !fXmlValue.startsWith("<![CDATA[");
            // attribute values look like plain strings
            boolean isAttribute = fXmlNodeKind.equals("attribute");
            // both of the above need quotes around the values
            boolean needsQuotes = quoteStrings && (isRegularText || isAttribute);
            if (needsQuotes) {
                sb.append('"');
            }
            sb.append(fXmlValue);
            if (needsQuotes) {
                sb.append('"');
            }
            return sb.toString();
        } else {
            return null;
        }
    }

	/**
	 * Returns a readable function name, given a (possibly mangled)
	 * function name, followed by "()".
	 * 
	 * <ul>
	 *   <li> "qualifier.className$iinit" becomes "qualifier.className.className"
	 *   <li> names ending in "$cinit" are left unchanged
	 *   <li> "" becomes the anonymous function text
	 *   <li> "className/...functionName" becomes "className.functionName"
	 * </ul>
	 */
	public static String demangleFunctionName(String functionName) {
        // Example: "pkg.Foo$iinit" has its last dot at index 3, so the qualifier is "pkg.", the
        // class name "Foo", and the result "pkg.Foo.Foo()".
        if (functionName.endsWith("$iinit")) {
            // constructor
            int lastDot = functionName.lastIndexOf('.');
        	String qualifier = functionName.substring(0, lastDot + 1);
        	if (lastDot == -1) {
        		lastDot++;
        	}
        	String className = functionName.substring(qualifier.length(), functionName.length() - "$iinit".length());
        	functionName = qualifier + className + '.' + className;            
        } else if (functionName.endsWith("$cinit")) {
            // class initializers are left unchanged
		} else {
			if (functionName.length() == 0) {
				// anonymous function
				functionName = Messages.getString("FlexValue.anonymousFunctionInScopeChain");
			} else {
				// Example: "Foo/bar" gives "Foo.bar()". "Foo/ns.bar" keeps only the text after the
				// last dot past the slash, so it also gives "Foo.bar()". Names without a slash are
				// kept unchanged.
				int slash = functionName.indexOf('/');
				if (slash != -1) {
					// isolate the class name
					String className = functionName.substring(0, slash);
					
					// isolate the function name
					String newFunctionName;
					
                    int lastDot = -1;
					// The scan stops at the slash, so dots in the part before it are ignored.
					for (int i = (functionName.length() - 1); i > slash; i--) {
						if (functionName.charAt(i) == '.') {
							lastDot = i;
							break;
						}
					}
                    if (lastDot == -1) {
						newFunctionName = functionName.substring(slash + 1);
					} else {
						newFunctionName = functionName.substring(lastDot + 1);
					}
					functionName = className + "." + newFunctionName;
                }
			}
		}
		
		// Every branch, $cinit names included, gets "()" appended here.
		return functionName + "()";
	}

    public boolean isAllocated() {
        return true;
    }

    public IVariable[] getVariables() {
        // Members are loaded from the session on the first request and then cached until reinit.
        return fMembers.getMembers();
    }
    
    public boolean hasVariables() {
        switch (getFlashVariableType()) {
        	case 3: // Object
	            // Only Object and MovieClip values can have children. For XML, only an element
	            // that is not self-closing can: "<a/>" has none, while "<a>x</a>" may.
	            if (fXmlNodeKind != null) {
	                if (fXmlNodeKind.equals("element")) {
	                    String expr = getXmlText();
	                    if (expr.endsWith("/>")) {
	                        // this element is self-closing; no children
	                        return false;
	                    } else {
	                        // this element is not self-closing, so it may
	                        // have children
	                        return true;
	                    }
	                } else {
	                    // other XML node kinds have no children; the text
	                    // of the node is displayed as the value
	                    return false;
	                }
	            } else {
	                return true;
	            }
        	case 5: // MovieClip
        		return true;
	        default:
	            return false;
        }
	}

    public int getFlashVariableType() {
        init();
        return fType;
    }

	public boolean isScalar() {
        init();
        switch (fType) {
	        case 3: // Object
	        case 4: // Function
	        case 5: // MovieClip
	            return false;
	        default:
	            return true;
	    }
	}

	public boolean isException() {
	    // The value counts as an exception when attribute bit 0x40000 is set.
	    if ((getAttributes() & 0x40000) != 0) {
	        return true;
	    } else {
	        return false;
	    }
	}

    public int getAttributes() {
        init();
        return fAttributes;
    }

    public boolean needsToInvokeGetter() {
        return fUnderlyingVariable.needsToInvokeGetter();
    }
    
    public void invokeGetter()
        throws DebugElementNoLongerExistsException
    {
        // The getter is invoked and the value recomputed under the lock, but the frame's change
        // event is fired only after the lock is released.
        boolean invokedGetter = false;
	    synchronized (getLock()) {
            try {
    	        if (fUnderlyingVariable.needsToInvokeGetter())  {
    	            // Invoking the getter changes the contents of the same Value, so reinit clears
    	            // the cached string and members so both are read again.
    	            fUnderlyingVariable.invokeGetter(getFlexDebugTarget().getSession());
    	            reinit();
                    invokedGetter = true;
    	        }
            } catch(NotSuspendedException e) {
                throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
            } catch(NotConnectedException e) {
                throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
            } catch(NoResponseException e) {
                FlexDebugPlugin.log(e);
                throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
            }
	    }
        if (invokedGetter) {
            // The variable may have no parent frame.
            FlexStackFrame frame = fFlexVariable.getParentFrame();
            // Values built from a bare Value have a holder variable whose parent frame is null, so
            // no event is fired for them.
            if (frame != null) {
			    frame.fireChangeEvent(512);
            }
        }
    }

    /**
     * A typesafe enumeration: the private constructor limits instances to the three constants,
     * which are compared by identity.
     */
    public static class ScopeChainEntryType {
    	private ScopeChainEntryType() {
    	}
    	
    	public static ScopeChainEntryType LOCALS_OF_FUNCTION = new ScopeChainEntryType();
    	public static ScopeChainEntryType MEMBERS_OF_OBJECT = new ScopeChainEntryType();
    	public static ScopeChainEntryType STATICS_OF_CLASS = new ScopeChainEntryType();
    }

    public ScopeChainEntryType getScopeChainEntryType() {
    	// If the static flag is set, this is a set of class-level statics.
    	// A value string that contains "/", "$cinit", "$iinit" or "$init",
    	// or starts with " (@", indicates a set of function locals.
    	// Everything else is an object instance.
        init();
        int attributes = getAttributes();
    	// The static bit is checked first, so a statics entry is never classified by its value
    	// string.
    	if ((attributes & 0x4000000) != 0) {
    		return ScopeChainEntryType.STATICS_OF_CLASS;
    	}

    	String valueString = getValueString();
    	if ((valueString.indexOf('/') != -1)
    			|| (valueString.indexOf("$cinit") != -1)
    			|| (valueString.indexOf("$iinit") != -1)
                || (valueString.indexOf("$init") != -1)
    			|| valueString.startsWith(" (@"))
    	{
    		return ScopeChainEntryType.LOCALS_OF_FUNCTION;
    	}

    	return ScopeChainEntryType.MEMBERS_OF_OBJECT;
    }

    /** Forces the value and its members to be recomputed. */
    private void reinit() {
        synchronized(getLock()) {
            // Clearing the string is what makes init recompute every derived field.
            fValueAsString = null;
            init();
            fMembers.reinit();
        }
    }
    
    private void init() {
        synchronized(getLock()) {
            // fValueAsString doubles as the computed flag; each listed case leaves it non-null,
            // even if empty.
            if (fValueAsString != null) {
                return;
            }
            Variable variable = fUnderlyingVariable;
            fType = variable.getValue().getType();
            String className = variable.getValue().getClassName();
            fAttributes = variable.getValue().getAttributes();
            String typeName = variable.getValue().getTypeName();
    		// An empty type name is turned into null, so the later null checks also cover it.
    		if (typeName != null && typeName.length() == 0) {
                typeName = null;
            }

            StringBuffer sb = new StringBuffer();
    
            switch (fType) {
                case 7: // undefined
                case 8: // unknown
                case 6: // null
                    fQualifiedTypeName = "";
                    sb.append(fType == 6 ? "null" : fType == 7 ? "undefined" : Messages.getString("FlexValue.unknownVariableType"));
                    break;
        
                case 1: // Boolean
                    fQualifiedTypeName = "Boolean";
                    Boolean b = (Boolean)variable.getValue().getValue();
                    if (b.booleanValue()) 
                        sb.append("true");
                    else 
                        sb.append("false");
                    break;
        
                case 0: // Number
                    fQualifiedTypeName = "Number";
                    String s = variable.getValue().getValueAsString();
                    // Numbers are shortened: "5.0" becomes "5". "1.5E3" parses to 1500.0, which is
                    // whole, so it becomes "1500", while "2.5E-1" stays as is.
                    if (s.endsWith(".0")) {
                        s = s.substring(0, s.length()-2);
                    } else if (s.indexOf("E") >= 0) {
                        double d = Double.parseDouble(s);
                        if (d == Math.floor(d)) {
                            long l = (long)d;
                            s = Long.toString(l);
                        }
                    }
                    sb.append(s);
                    break;
    
                case 2: // String
                    fQualifiedTypeName = "String";
                    sb.append(variable.getValue().getValueAsString());
                    break;
        
                case 3: // Object
                    fQualifiedTypeName = "Object";
                    boolean displayedAsXml = false;
                    // For a ScopeChainVariable nothing is appended here or below, so its value
                    // string is empty and its qualified type name stays "Object".
                    if (!(variable instanceof ScopeChainVariable)) {
                        if (className.equals("Object")) {
                            // Example: the type name "pkg::Foo@1f" gives the qualified name
                            // "pkg.Foo" and the short name "Foo"; without "::", both are the text
                            // before "@".
                            int at = (typeName == null) ? -1 : typeName.indexOf('@');
                            if (at != -1) {
                                // Class Name is before @
                                fQualifiedTypeName = typeName.substring(0, at);
                                int doubleColon = fQualifiedTypeName.indexOf("::");
                                if (doubleColon >= 0) {
                                    // Package Name is before ::
                                    fShortTypeName = fQualifiedTypeName.substring(doubleColon + 2);
                                    fQualifiedTypeName = fQualifiedTypeName.substring(0, doubleColon) + "." + fShortTypeName;
                                } else {
                                    fShortTypeName = fQualifiedTypeName;
                                }
                                if (fQualifiedTypeName.equals("XML")) {
                                    // May be XML; type name is followed by
                                    // node kind and node value
                                    int firstSpace = typeName.indexOf(' ', at);
                                    if (firstSpace != -1) {
                                        int secondSpace = typeName.indexOf(' ', firstSpace + 1);
                                        if (secondSpace != -1) {
                                            fXmlNodeKind = typeName.substring(firstSpace + 1, secondSpace);
                                            fXmlValue = typeName.substring(secondSpace + 1);
                                            sb.append(fXmlValue);
                                            displayedAsXml = true;
                                        }
                                    }
                                }
                                if (!displayedAsXml) {
                                    sb.append(fQualifiedTypeName);
                                }
                            } else {
                                sb.append(typeName != null ? typeName : fQualifiedTypeName);
                            }
                        } else {
                            // Classes other than Object show the class name and the raw value,
                            // plus the type name when it differs from the class name.
                            fQualifiedTypeName = className;
                            sb.append(className);
        					sb.append(" ");
                            sb.append(variable.getValue().getValue());
                            if ((typeName != null) && !typeName.equals(className)) {
        						sb.append(MessageFormat.format(Messages.getString("FlexValue.appendClassnameToObject"), typeName));
                            }
                        }
                    }
                    if (!displayedAsXml &&
                        !(variable instanceof ScopeChainVariable))
                    {
                        // scope chain entries do not get an address
                        sb.append(" (");
                        sb.append(OBJECT_ADDRESS_PREFIX);
                        sb.append(Long.toHexString(variable.getValue().getId()));
                        sb.append(")");
                    }
                    break;
        
                case 4: // Function
        			// Getters and setters show only a label; plain functions also get their
        			// address.
        			if (variable.isAttributeSet(524288)) {
    		             fQualifiedTypeName = Messages.getString("FlexValue.getter");
    		             sb.append(Messages.getString("FlexValue.getter"));
        			} else if (variable.isAttributeSet(1048576)) {
    		             fQualifiedTypeName = Messages.getString("FlexValue.setter");
    		             sb.append(Messages.getString("FlexValue.setter"));
        			} else {
    		             fQualifiedTypeName = Messages.getString("FlexValue.function");
    		             sb.append(Messages.getString("FlexValue.function"));
    		             sb.append(" ("); 
                        sb.append(OBJECT_ADDRESS_PREFIX);
                        sb.append(Long.toHexString(variable.getValue().getId()));
                        sb.append(")");
    		         }
                    break;
                    
                case 5: // MovieClip
                    fQualifiedTypeName = "MovieClip";
                    sb.append(className);
        			sb.append(" ");
                    sb.append(variable.getValue().getValue());
                    if ((typeName != null) && !typeName.equals(className)) {
                        sb.append(MessageFormat.format(Messages.getString("FlexValue.appendMovieClipName"), typeName));
                    }
                    break;
        
                default:
                    // Unknown type codes leave the value string empty when assertions are
                    // disabled.
                    assert false : "Unknown VariableType " + fType;
                    break;
            }
    
            // Types that did not set a short name reuse the qualified one.
            if (fShortTypeName == null)
                fShortTypeName = fQualifiedTypeName;
    
            fValueAsString = sb.toString();
        }
    }

    /**
     * Inner class for encapsulating members
     */
    private class FlexVariableMembers {

        private IVariable[] fLazyMembers;

        FlexVariableMembers() { }

        public IVariable[] getMembers() {
            this.init();
            return fLazyMembers;
        }

        /**
         * Special initializer to be called when invoking a getter, when the
         * contents of the Value object changed but the Variable object did
         * not.
         */
        public void reinit() {
            // Only the cache is dropped; the next getMembers call asks the session again.
            fLazyMembers = null;
        }

        private void init() {
            synchronized(getLock()) {
                if (fLazyMembers != null) 
                    return; 
                
                try {
                    Variable[] members = null;
                    try {
                        members = fFlexVariable.getFlashVariable().
                            getValue().getMembers(
                            getFlexDebugTarget().getSession()); 
                    } catch(NotSuspendedException e) {
                        throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
                    } catch(NotConnectedException e) {
                        throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
                    } catch(NoResponseException e) {
                        FlexDebugPlugin.log(e);
                        throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
                    }
                    List lazyMembers = new ArrayList(members.length); 

                    // For members of a scope chain entry, hide members with
                    // the 0x200000 attribute and the "prototype" member.
        			boolean parentIsScopeChainEntry = fFlexVariable.isScopeChainMember();
        			for (int i=0; i < members.length; i++) {
        				boolean acceptMember = true;
        				if (parentIsScopeChainEntry) {
    						if (members[i].isAttributeSet(2097152)) {
    							acceptMember = false;
    						} else if (members[i].getQualifiedName().equals("prototype")) {
    							acceptMember = false;
    						}
        				}
        				if (acceptMember) {
                            FlexMemberVariable member =
                            	new FlexMemberVariable(
                            		getFlexDebugTarget(), 
                            		fFlexVariable,
                                    members[i],
                                    members[i].getName());
                            if (fFlexVariable instanceof FlexScopeChainVariable) {
                            	// Members of the scope chain head are
                            	//   marked as scope chain members.
                            	member.setScopeChainMember(true);
                            }
                            lazyMembers.add(member);
        				}
                    }
                    fLazyMembers =
                        (IVariable[])lazyMembers.toArray(new IVariable[0]);
                    // Arrays.sort uses the elements' natural ordering, so the member variables
                    // must be mutually comparable, or the sort throws ClassCastException.
                    Arrays.sort(fLazyMembers); 

                } catch(DebugElementNoLongerExistsException e) {
                    // Any failure, including a member whose parent vanished during construction,
                    // caches an empty array, so nothing is retried until reinit.
                    fLazyMembers = EMPTY_VARIABLE_ARRAY;
                }
            }
        }
    }

    public String getXmlNodeKind() {
        return fXmlNodeKind;
    }

    /**
     * The debugger variable of a value that no variable holds: nameless, never changing.
     */
    private static class ValueVariable implements Variable {
        private final Value fValue;

        ValueVariable(Value value) {
            fValue = value;
        }

        public String getName() {
            return ""; //$NON-NLS-1$
        }

        public String getQualifiedName() {
            return ""; //$NON-NLS-1$
        }

        public String getNamespace() {
            return ""; //$NON-NLS-1$
        }

        public int getScope() {
            return 0;
        }

        public int getAttributes() {
            return 0;
        }

        public boolean isAttributeSet(int attribute) {
            return false;
        }

        public Value getValue() {
            return fValue;
        }

        public boolean hasValueChanged(Session session) {
            return false;
        }

        public boolean needsToInvokeGetter() {
            return false;
        }

        /**
         * Setting the value does nothing and reports no fault.
         */
        public FaultEvent setValue(Session session, int type, String value) {
            return null;
        }

        public void invokeGetter(Session session) {
        }

        public String getDefiningClass() {
            return null;
        }

        public int getLevel() {
            return 0;
        }
    }

    /**
     * The Flex variable of a value that no variable holds, so that its members have a parent.
     * It cannot be modified and belongs to no stack frame.
     */
    private static class ValueHolderVariable extends FlexVariable {
        private final Variable fHolder;

        ValueHolderVariable(FlexDebugTarget target, Variable holder) {
            super(target, holder, ""); //$NON-NLS-1$
            fHolder = holder;
        }

        public Variable getFlashVariable() {
            return fHolder;
        }

        /**
         * The holder uses -1 as its parent value id, whereas stack variables use -100 minus the
         * frame index.
         */
        protected long getParentValueId() {
            return -1;
        }

        protected FlexStackFrame getParentFrame() {
            // This null frame is why invokeGetter checks for a frame before firing its event.
            return null;
        }

        public FlexDebugElement getParent() {
            return null;
        }

        public String getExpressionText() {
            return ""; //$NON-NLS-1$
        }
    }
}

/*
 * Defines a fixed set of server-type instances, each pairing an integer used for persistence with
 * a display name returned by toString, and converts between instances and those integers. The
 * constructor is private and the class abstract, so only the constants declared here, each an
 * empty anonymous subclass, can exist.
 */
package com.adobe.flexbuilder.project;

public abstract class FlexServerType {

	private final int persistenceConstant; 
	private final String name;
	
	private FlexServerType (int persistenceConstant, String name)
	{
		this.persistenceConstant = persistenceConstant;
		this.name = name;
	}
	
	public int getPersistenceConstant()
	{
		return persistenceConstant;
	}
	
	public String toString()
	{
		return name;
	}
	
	/**
	 * The persisted values are distinct powers of two, apart from NO_SERVER's zero, and 1 is not
	 * used.
	 */
	private static final int NO_SERVER_CONSTANT = 0;
	private static final int ENTERPRISE_SERVER_CONSTANT = 2;
	private static final int CF_SERVER_CONSTANT = 4;
	private static final int J2EE_SERVER_CONSTANT = 8;
	private static final int PHP_SERVER_CONSTANT = 16;
	private static final int ASP_SERVER_CONSTANT = 32;
	private static final int JSP_SERVER_CONSTANT = 64;
	private static final int CF_NO_REMOTE_SERVER_CONSTANT = 128;

	public static final FlexServerType NO_SERVER = new FlexServerType(NO_SERVER_CONSTANT, "none") {};
	public static final FlexServerType ENTERPRISE_SERVER = new FlexServerType(ENTERPRISE_SERVER_CONSTANT, "FDS") {};
	public static final FlexServerType CF_SERVER = new FlexServerType(CF_SERVER_CONSTANT, "CF") {};
	public static final FlexServerType PHP_SERVER = new FlexServerType(PHP_SERVER_CONSTANT, "PHP") {};
	public static final FlexServerType J2EE_SERVER = new FlexServerType(J2EE_SERVER_CONSTANT, "Java") {};
	public static final FlexServerType ASP_SERVER = new FlexServerType(ASP_SERVER_CONSTANT, "ASP") {};
	public static final FlexServerType JSP_SERVER = new FlexServerType(JSP_SERVER_CONSTANT, "JSP") {};
	public static final FlexServerType CF_NO_REMOTE_SERVER = new FlexServerType(CF_NO_REMOTE_SERVER_CONSTANT, "CF_NO_REMOTE") {};

	/**
	 * Maps a stored integer back to its shared instance, e.g. 16 gives PHP_SERVER; any other
	 * integer, such as 1 or 3, gives null, so callers must handle a null result.
	 */
	public static FlexServerType fromPersistenceConstant(int persistenceConstant)
	{
		switch(persistenceConstant)
		{
			case NO_SERVER_CONSTANT:
				return NO_SERVER;
			case ENTERPRISE_SERVER_CONSTANT:
				return ENTERPRISE_SERVER;
			case CF_SERVER_CONSTANT:
				return CF_SERVER;
			case J2EE_SERVER_CONSTANT:
				return J2EE_SERVER;
			case PHP_SERVER_CONSTANT:
				return PHP_SERVER;
			case ASP_SERVER_CONSTANT:
				return ASP_SERVER;
			case JSP_SERVER_CONSTANT:
				return JSP_SERVER;
			case CF_NO_REMOTE_SERVER_CONSTANT:
				return CF_NO_REMOTE_SERVER;
			default:
				return null; // Invalid constant
		}
	}

	/**
	 * Matches the argument against each constant with equals, which is not overridden here and so
	 * compares identity, giving the same integer as getPersistenceConstant; a null argument throws
	 * NullPointerException.
	 */
	public static int toPersistenceConstant(FlexServerType type)
	{
		if (type.equals(NO_SERVER))
			return NO_SERVER_CONSTANT;
		else if (type.equals(PHP_SERVER))
			return PHP_SERVER_CONSTANT;
		else if (type.equals(ENTERPRISE_SERVER))
			return ENTERPRISE_SERVER_CONSTANT;
		else if (type.equals(CF_SERVER))
			return CF_SERVER_CONSTANT;
		else if (type.equals(J2EE_SERVER))
			return J2EE_SERVER_CONSTANT;
		else if (type.equals(ASP_SERVER))
			return ASP_SERVER_CONSTANT;
		else if (type.equals(JSP_SERVER))
			return JSP_SERVER_CONSTANT;
		else if (type.equals(CF_NO_REMOTE_SERVER))
			return CF_NO_REMOTE_SERVER_CONSTANT;
		else
			return NO_SERVER_CONSTANT;
	}
}

/*
 * Collects the command-line flag strings and fixed option values used to build a packager
 * invocation, plus placeholder keys for package content, the application descriptor and the
 * application entry. The nested enum maps each target type to the exact string written after the
 * target flag, and converts such strings back to enum constants.
 */
package com.adobe.flexbuilder.project.air.export;

public interface IPackagerParameterNames
{
	public static final	String			Target							= "-target"; //$NON-NLS-1$
  	public static final String			KeyStore						= "-keystore"; //$NON-NLS-1$
  	public static final String			Storepass						= "-storepass"; //$NON-NLS-1$
  	public static final String			Storetype						= "-storetype";
  	public static final String			ProvisioningProfile				= "-provisioning-profile";
  	public static final String			Connect							= "-connect";
  	public static final String			Listen							= "-listen";
  	public static final String			Extdir							= "-extdir";
  	public static final String 			Sampler							= "-sampler";
  	public static final String 			PlatformSdk						= "-platformsdk";
  	public static final String 			HideAneLibSymbols				= "-hideAneLibSymbols";
  	/**
  	 * The two values accepted after the symbol-hiding flag.
  	 */
  	public static final String 			HideAneLibSymbolsOptionValueYes = "yes";
  	public static final String 			HideAneLibSymbolsOptionValueNo  = "no";
  	public static final String 			StoretypeValue					= "pkcs12";
  	
  	public static final String			PACKAGE_CONTENT					= "FILE_TO_PACKAGE"; //$NON-NLS-1$
  	public static final String			PACKAGE_CONTENT_SHORT			= "FILE : "; //$NON-NLS-1$
  	public static final String			APP_XML							= "APP_DESCRIPTOR"; //$NON-NLS-1$
  	public static final String			APP_LOCATION					= "APPLICATION"; //$NON-NLS-1$
  	public static final String			DEBUG_CERTIFICATE_PASS			= "debug";
  	
  	/**
  	 * ADT package target types
  	 *
  	 */
	public static enum TargetType {
		/**
		 * Each constant stores the exact target string, and toString returns it, so a constant can
		 * be appended to a command line as is.
		 */
		AIR("air"), AIRN("airn"), AIRI("airi"), AIR_NATIVE("native"), AIR_CAPTIVE("bundle"), APK("apk"), APK_DEBUG("apk-debug"), APK_EMULATOR("apk-emulator"), APK_CAPTIVE("apk-captive-runtime"), IPA_TEST(
				"ipa-test"), IPA_DEBUG("ipa-debug"), IPA_TEST_INTERPRETER("ipa-test-interpreter"), IPA_DEBUG_INTERPRETER(
				"ipa-debug-interpreter"), IPA_TEST_INTERPRETER_SIMULATOR("ipa-test-interpreter-simulator"), IPA_DEBUG_INTERPRETER_SIMULATOR(
				"ipa-debug-interpreter-simulator"), IPA_ADHOC("ipa-ad-hoc"), IPA_APPSTORE("ipa-app-store");

		TargetType(String name) {
			fName = name;
		}

		private String	fName;

		@Override
		public String toString() {
			return fName;
		}

		/**
		 * Searches all constants in order and compares the stored string exactly and
		 * case-sensitively. For example, "apk-debug" yields APK_DEBUG, while an unknown string or
		 * null yields null.
		 */
		public static TargetType toPackageType(String value) {
			for (TargetType type : values()) {
				if (type.fName.equals(value))
					return type;
			}
			return null;
		}
	}
}

/*
 * Stand-in for the CoolTypeJNI native library (the font engine of the authoring applications, not
 * available on this machine): the engine knows no font, so every lookup finds nothing. Names and
 * paths come back null (an unresolved font), the font list is empty, the SWF descriptor lookup
 * fails, the font type is unknown, and the descriptive strings are empty.
 */
#include <jni.h>

/* Result and font type codes of CoolTypeJNI. */
#define RESULT_ERR_GENERIC 2
#define CT_DONT_KNOW_FONT_TYPE 10

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_InitializeImpl
	(JNIEnv *env, jclass cls, jstring libraryFolderPath, jint bibAddressProc)
{
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_ShutdownImpl
	(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetFontPathImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetFontFamilyNameImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetFullFontNameImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return NULL;
}

/* The descriptor is left as the caller made it. */
JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetSWFFontDescImpl
	(JNIEnv *env, jclass cls, jstring psFontName, jobject fontDesc)
{
	return RESULT_ERR_GENERIC;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_SWFDeviceFontLookupImpl
	(JNIEnv *env, jclass cls, jstring swfFontName, jboolean isBold, jboolean isItalic)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_FindPostScriptNameImpl
	(JNIEnv *env, jclass cls, jstring menuFontName, jboolean isBold, jboolean isItalic)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetFontTypeImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return CT_DONT_KNOW_FONT_TYPE;
}

JNIEXPORT jobjectArray JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetCTFontListImpl
	(JNIEnv *env, jclass cls)
{
	jclass familyClass = (*env)->FindClass(env, "com/adobe/flexide/nativelibs/CTFontFamily");
	if (familyClass == NULL)
		return NULL; /* the pending exception reaches the caller */
	return (*env)->NewObjectArray(env, 0, familyClass, NULL);
}

static jstring emptyString(JNIEnv *env)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetCopyrightStringImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return emptyString(env);
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetTrademarkStringImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return emptyString(env);
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetLicenseDescriptionImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return emptyString(env);
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetLicenseURLImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return emptyString(env);
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_CoolTypeJNI_GetVendorIDImpl
	(JNIEnv *env, jclass cls, jstring psFontName)
{
	return emptyString(env);
}

/*
 * Stand-in for the Headlights native library (the usage data program's collector, not available
 * on this machine): usage data collection is off. Initializing and terminating do nothing, no
 * opt-in dialog is shown, the log handle is 0 (which tells the callers that nothing is collected)
 * and every event or data group is dropped; nothing is stored or sent.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_Headlights_AdobePIPInitialize
	(JNIEnv *env, jclass cls, jstring psLog, jstring psProductVideUID, jstring psGpuid,
	 jstring psVersion, jstring psPolicy, jint theDisplayType, jlong theParentHandle,
	 jstring psApplicationName, jstring psFamilyName)
{
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_Headlights_AdobePIPTerminate
	(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_Headlights_AdobePIPSetProductDisplayName
	(JNIEnv *env, jclass cls, jint theDisplayNameType, jstring psDisplayName)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_Headlights_AdobePIPDisplayOptInOutDialog
	(JNIEnv *env, jclass cls, jlong theParentHandle)
{
}

/* 0: no log, so the program collects no usage data. */
JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_Headlights_AdobePIPGetLogHandle
	(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_Headlights_UTLogEvent
	(JNIEnv *env, jclass cls, jstring psName, jstring psCategory, jstring psSubCategory,
	 jobjectArray thePayload, jint theLength)
{
}

/* 0: no group was made; UTAddToGroup drops what is added to it. */
JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_Headlights_UTNewDataGroup
	(JNIEnv *env, jclass cls, jstring psEventName, jstring psEventCategory, jstring psGroupName,
	 jobjectArray thePayload, jint theLength)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_Headlights_UTAddToGroup
	(JNIEnv *env, jclass cls, jint thePKCCodes, jstring psName, jstring psValue)
{
}

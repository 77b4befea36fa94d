/*
 * Stand-in for the CrashReporter native library (the crash reporter of the authoring applications,
 * not available on this machine): initializing it does nothing, and no crash report is ever made
 * or sent.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_CrashReporterJNI_InitializeAdobeCrashReporterImpl
	(JNIEnv *env, jclass cls, jint mode, jstring bundleNameAndVersion)
{
}

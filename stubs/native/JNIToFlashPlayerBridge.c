/*
 * Stand-in for the JNIToFlashPlayerBridge native library (the bridge to the embedded runtime
 * player, not available on this machine): it creates nothing. The player manager, host window and
 * player instance handles are 0 (so FlashPlayerWidget reports SWT.ERROR_NO_HANDLES), the host
 * window size stays 0 x 0, every player request answers false (or null for a function call's
 * answer), and the window requests do nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_initIDs
	(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jlong JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_createFlashPlayerManager
	(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_createFlashPlayerHostWindow
	(JNIEnv *env, jobject self, jlong parentHandle, jstring nativeLibsDir)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_destroyFlashPlayerHostWindow
	(JNIEnv *env, jobject self, jlong hostWnd)
{
	return 0;
}

/* The size array is left as given (0 x 0 for a new array). */
JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_computeFlashPlayerHostWindowSize
	(JNIEnv *env, jobject self, jlong hostWnd, jintArray size)
{
}

JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_resizeFlashPlayerHostWindow
	(JNIEnv *env, jobject self, jlong hostWnd, jint x, jint y, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_suppressFlashPlayerHostWindowPainting
	(JNIEnv *env, jobject self, jlong hostWnd, jboolean suppress)
{
}

JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_setFocus
	(JNIEnv *env, jobject self, jlong hostWnd, jboolean focus)
{
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1StopPlay
	(JNIEnv *env, jobject self, jlong hostWnd)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1LoadMovie
	(JNIEnv *env, jobject self, jlong hostWnd, jint layer, jstring url, jboolean playerPush)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1KillEdittextFocus
	(JNIEnv *env, jobject self, jlong hostWnd)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1SetQuality
	(JNIEnv *env, jobject self, jlong hostWnd, jint quality)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1PushData
	(JNIEnv *env, jobject self, jlong hostWnd, jboolean restOfMovie, jint dataSize)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1PushDataBuf
	(JNIEnv *env, jobject self, jlong hostWnd, jstring buf, jint len)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1HasEdittextFocus
	(JNIEnv *env, jobject self, jlong hostWnd)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1DoPlay
	(JNIEnv *env, jobject self, jlong hostWnd)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1CancelCapture
	(JNIEnv *env, jobject self, jlong hostWnd, jboolean outsideWindow)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1UpdateCursor
	(JNIEnv *env, jobject self, jlong hostWnd)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1SetPlayerType
	(JNIEnv *env, jobject self, jlong hostWnd, jint playerType)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1CallFunction
	(JNIEnv *env, jobject self, jlong hostWnd, jstring functionName)
{
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_FPP_1CallFunction2
	(JNIEnv *env, jobject self, jlong hostWnd, jstring requestXML)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_GetFPPInstance
	(JNIEnv *env, jobject self, jlong hostWnd)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_SWTFlashPlayer_FlashPlayerWidget_KickIdle
	(JNIEnv *env, jobject self, jlong hostWnd)
{
}

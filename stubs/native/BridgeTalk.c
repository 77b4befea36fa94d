/*
 * Stand-in for the BridgeTalk native library (the messaging bridge to the other authoring
 * applications, not available on this machine): it initializes, finds no installed and no running
 * application, answers "application not installed" to every script or message sent, and delivers
 * no incoming message. WaitForMessages blocks until StopWaitingForMessages or ShutdownInternal
 * releases it, as the listening thread of BridgeTalkInterface expects.
 */
#include <jni.h>
#include <pthread.h>

/* Result codes of BridgeTalkInterface. */
#define RESULT_ERROR_APP_NOT_INSTALLED 2

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t s_wake = PTHREAD_COND_INITIALIZER;
/* Bumped by each stop; a waiter returns when it changes. */
static unsigned long s_generation = 0;
static int s_waiters = 0;
/* A stop that came while nobody waited releases the next wait at once. */
static int s_stopPending = 0;

static void releaseWaiters(void)
{
	pthread_mutex_lock(&s_lock);
	if (s_waiters > 0)
	{
		s_generation++;
		pthread_cond_broadcast(&s_wake);
	}
	else
	{
		s_stopPending = 1;
	}
	pthread_mutex_unlock(&s_lock);
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_Initialize
	(JNIEnv *env, jclass cls, jstring sender, jstring libsFolderPath)
{
	pthread_mutex_lock(&s_lock);
	s_stopPending = 0;
	pthread_mutex_unlock(&s_lock);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_ShutdownInternal
	(JNIEnv *env, jclass cls)
{
	releaseWaiters();
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_SendScript
	(JNIEnv *env, jclass cls, jstring target, jstring script)
{
	return RESULT_ERROR_APP_NOT_INSTALLED;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_SendMessage
	(JNIEnv *env, jclass cls, jstring target, jstring body, jstring type)
{
	return RESULT_ERROR_APP_NOT_INSTALLED;
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_WaitForMessages
	(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&s_lock);
	if (s_stopPending)
	{
		s_stopPending = 0;
	}
	else
	{
		unsigned long generation = s_generation;
		s_waiters++;
		while (generation == s_generation)
			pthread_cond_wait(&s_wake, &s_lock);
		s_waiters--;
	}
	pthread_mutex_unlock(&s_lock);
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_StopWaitingForMessages
	(JNIEnv *env, jclass cls)
{
	releaseWaiters();
}

/* Installed and running applications are ";"-separated "name-version" entries: none here. */
JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetInstalledApps
	(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetRunningApps
	(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

/* No version of the application is installed. */
JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetInstalledAppLatestVersion
	(JNIEnv *env, jclass cls, jstring bareSpecifier)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_BringToFront
	(JNIEnv *env, jclass cls, jstring appName)
{
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetDiagnostics
	(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

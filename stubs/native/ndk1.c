/* Stand-in for the camera maker's JNI layer (ndk1): each Director native the app calls forwards to the static method of the same name and signature on standin.Ndk1. */
#include <jni.h>

/* The class is looked up on every call: FindClass then uses Director's class loader (the Robolectric sandbox). */
static jmethodID find(JNIEnv *e, jclass *c, const char *name, const char *sig)
{
	*c = (*e)->FindClass(e, "standin/Ndk1");
	return *c ? (*e)->GetStaticMethodID(e, *c, name, sig) : NULL;
}

#define J(name) JNICALL Java_com_cyrorex_mobilecam_Director_##name
#define BODY(name, sig) jclass c; jmethodID m = find(e, &c, #name, sig); if (!m) return
/* Parameter lists (the P argument below): V none, I int, Z boolean, S string, SI string+int, SSS three strings. */
#define P_V JNIEnv *e, jobject o
#define P_I JNIEnv *e, jobject o, jint a
#define P_Z JNIEnv *e, jobject o, jboolean a
#define P_S JNIEnv *e, jobject o, jstring a
#define P_SI JNIEnv *e, jobject o, jstring a, jint b
#define P_SSS JNIEnv *e, jobject o, jstring a, jstring b, jstring d
#define VOID(name, sig, P, ...) JNIEXPORT void J(name)(P_##P) { BODY(name, sig); (*e)->CallStaticVoidMethod(e, c, m, ##__VA_ARGS__); }
#define RET(t, Kind, name, sig, P, ...) JNIEXPORT t J(name)(P_##P) { BODY(name, sig) 0; return (*e)->CallStatic##Kind##Method(e, c, m, ##__VA_ARGS__); }
#define INT(name, sig, P, ...) RET(jint, Int, name, sig, P, ##__VA_ARGS__)
#define BOOL(name, sig, P, ...) RET(jboolean, Boolean, name, sig, P, ##__VA_ARGS__)
#define OBJ(name, sig, P, ...) RET(jobject, Object, name, sig, P, ##__VA_ARGS__)

/* saved cameras */
VOID(init, "()V", V)
INT(setUIDFilePath, "(Ljava/lang/String;)I", S, a)
INT(getCameraCount, "()I", V)
OBJ(getCameraAt, "(I)Lcom/cyrorex/mobilecam/Camera;", I, a)
INT(addUID, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", SSS, a, b, d)
INT(deleteUID, "(Ljava/lang/String;)I", S, a)
INT(deleteUIDForce, "(Ljava/lang/String;)I", S, a)
INT(modifyUserNamePasswordByUID, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", SSS, a, b, d)
INT(setShowPasswordByUID, "(Ljava/lang/String;I)I", SI, a, b)
VOID(startSearcher, "()V", V)
VOID(stopSearcher, "()V", V)
VOID(setCameraOnlineCheck, "(I)V", I, a)
INT(setPushNoticeType, "(I)I", I, a)
INT(setPushNoticeImei, "(Ljava/lang/String;)I", S, a)
INT(setPushNoticeRegId, "(Ljava/lang/String;)I", S, a)
INT(setCurUIDPushNoticeSta, "(I)I", I, a)

/* connection */
INT(setCameraConnectUID, "(Ljava/lang/String;)I", S, a)
VOID(setCameraIPAndPort, "(Ljava/lang/String;I)V", SI, a, b)
VOID(stopCurConnecting, "()V", V)
INT(getCurP2PMode, "()I", V)
OBJ(getCameraHost, "(I)Ljava/lang/String;", I, a)
INT(getCameraPort, "(I)I", I, a)
INT(setDeviceNumber, "(I)I", I, a)
JNIEXPORT jint J(executeCliChannel)(JNIEnv *e, jobject o, jbyteArray a, jbyteArray b, jint n)
{
	BODY(executeCliChannel, "([B[BI)I") -1;
	return (*e)->CallStaticIntMethod(e, c, m, a, b, n);
}

/* live view, sound, talkback */
VOID(connectServerAt, "(I)V", I, a)
VOID(closeCam, "()V", V)
INT(getCameraStatus, "()I", V)
VOID(setResolution, "(I)V", I, a)
VOID(setNotSendVideoAudioData, "(Z)V", Z, a)
INT(getAudioSamplerate, "()I", V)
INT(getAudioChannels, "()I", V)
VOID(startTalkBack, "()V", V)
VOID(stopTalkBack, "()V", V)

/* recording and playback */
BOOL(setRecordFile, "(Ljava/lang/String;)Z", S, a)
VOID(setIsRecording, "(Z)V", Z, a)
BOOL(isRecording, "()Z", V)
INT(getAVIFilePlayTime, "(Ljava/lang/String;)I", S, a)
BOOL(setPlaybackFilepath, "(Ljava/lang/String;)Z", S, a)
VOID(startPlayback, "()V", V)
VOID(closePlayback, "()V", V)
BOOL(isPlaybackPlaying, "()Z", V)
BOOL(isPlaybackPausing, "()Z", V)
VOID(setPlaybackPausing, "(Z)V", Z, a)

/* downloads */
INT(setHttpFileSavePath, "(Ljava/lang/String;)I", S, a)
INT(startDownloadHttpFile, "(Ljava/lang/String;)I", S, a)
INT(getDownloadPercent, "(Ljava/lang/String;)I", S, a)
VOID(stopDownloadHttpFile, "()V", V)

/* events and robot */
VOID(startEventChannel, "(I)V", I, a)
VOID(stopEventChannel, "()V", V)
VOID(startGpsEvent, "()V", V)
VOID(stopGpsEvent, "()V", V)
BOOL(CreateRobotHandler, "()Z", V)
VOID(DestroyRobotHandler, "()V", V)
BOOL(setRobotActionStop, "()Z", V)
BOOL(setRobotActionForward, "()Z", V)
BOOL(setRobotActionBackwards, "()Z", V)
BOOL(setRobotActionTurnLeft, "()Z", V)
BOOL(setRobotActionTurnRight, "()Z", V)

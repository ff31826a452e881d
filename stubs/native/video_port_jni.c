/*
 * Stand-in for the app's native video library "video_port_jni" (com.velmeria.video.VideoPortJni:
 * video streams, capture, frame conversion and recording), which can't be had here. It is not
 * rebuilt: nothing starts, every stream, conversion and recording call reports failure (false, 0)
 * and the log calls write nothing. build/native.sh builds it for the tests.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_InitLog(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_InitBreakpad(JNIEnv *env, jclass cls) { }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_Init(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_Uninit(JNIEnv *env, jclass cls) { }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_AddPlayStream(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_RemovePlayStream(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_GetPlayStreamLostRate(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_velmeria_video_VideoPortJni_GetNetState(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_ToggleSubPlayStream(JNIEnv *env, jclass cls) { }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_GetCaptureStreamLostRate(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_GetI420FrameFromStream(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_GetEncodedFrameFromStream(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_CreateCaptureStream(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_SendH264Frame(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_SendI420Frame(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_DestroyCaptureStream(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_ChangeDisplayType(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_SetUploadBitRate(JNIEnv *env, jclass cls) { }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_ABGRToI420(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_BGRAToI420(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_RGBAToI420(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_ARGBToI420(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420Rotate0(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420Rotate90(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420Rotate180(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420Rotate270(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_ABGRToI420CropRotate(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420Crop(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_NV21ToI420CropRotate90(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_NV21ToI420CropRotate180(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_NV21ToI420CropRotate270(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_NV21ToI420CropRotate0(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_NV12ToI420CropRotate0(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420Scale(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_I420FlipHorizontal(JNIEnv *env, jclass cls) { }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420ToARGBBytes(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_velmeria_video_VideoPortJni_I420ToARGB(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_LogFatal(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_LogError(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_LogWarning(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_LogInfo(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_LogDebug(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_LogFine(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_LogFinest(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_StartRecord(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_RecordH264Frame(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_RecordI420Frame(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_RecordPCM(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_StopRecord(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_PauseRecord(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_ResumeRecord(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_velmeria_video_VideoPortJni_InitEnv(JNIEnv *env, jclass cls) { }

/*
 * Stand-in for the app's native library "lmvutils", which can't be had here. VideoPortJni loads it
 * before "video_port_jni" (see video_port_jni.c); it holds nothing. build/native.sh builds it for
 * the tests.
 */

/*
 * Stand-in for the game's native (C++) side, which is not part of this project: each native
 * method of AppActivity logs its call and arguments through android.util.Log with tag cocos2d-x.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2d-x"), (*env)->NewStringUTF(env, msg));
}

/* The object's toString(), or "null". */
static const char *str(JNIEnv *env, jobject o, jstring *keep) {
    if (o == NULL) return "null";
    jclass c = (*env)->FindClass(env, "java/lang/Object");
    *keep = (jstring) (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, c, "toString", "()Ljava/lang/String;"));
    return (*env)->GetStringUTFChars(env, *keep, NULL);
}

#define ARG(i, o) jstring k##i = NULL; const char *s##i = str(env, o, &k##i)
#define FREE(i) if (k##i) (*env)->ReleaseStringUTFChars(env, k##i, s##i)

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_onChatReceived(JNIEnv *env, jobject self, jint type,
        jstring origin, jobject params, jstring extra1, jstring extra2) {
    char buf[4096];
    ARG(1, origin); ARG(2, params); ARG(3, extra1); ARG(4, extra2);
    snprintf(buf, sizeof buf, "onChatReceived type=%d origin=%s params=%s extra1=%s extra2=%s", type, s1, s2, s3, s4);
    FREE(1); FREE(2); FREE(3); FREE(4);
    logLine(env, buf);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_initGamePlay(JNIEnv *env, jobject self, jstring id,
        jstring name, jstring pic, jboolean isDealer) {
    char buf[4096];
    ARG(1, id); ARG(2, name); ARG(3, pic);
    snprintf(buf, sizeof buf, "initGamePlay opponentId=%s opponentName=%s opponentPic=%.40s isDealer=%s", s1, s2, s3,
             isDealer ? "true" : "false");
    FREE(1); FREE(2); FREE(3);
    logLine(env, buf);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_refreshFBGame(JNIEnv *env, jobject self) {
    logLine(env, "refreshFBGame");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_refreshFBCoins(JNIEnv *env, jobject self, jlong coins) {
    char buf[64];
    snprintf(buf, sizeof buf, "refreshFBCoins coins=%lld", (long long) coins);
    logLine(env, buf);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_rewardcoins(JNIEnv *env, jobject self, jlong coins) {
    char buf[64];
    snprintf(buf, sizeof buf, "rewardcoins coins=%lld", (long long) coins);
    logLine(env, buf);
}

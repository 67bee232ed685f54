/*
 * Stand-in for REDX_jni, the recorder maker's native library behind com.zennenor.android.redx
 * (RCore, RRenderer, RPush, RAdmin). The real library, and the recorders and servers it talks
 * to, can't be had here. This one implements the same 51 native methods as one small recorder
 * side on this machine:
 *   - RCore keeps every value that is set and gives it back from the matching getter;
 *     nativeGetImageSize builds an RSize of the kept size.
 *   - RRenderer keeps the camera list and the rectangles and draws nothing; a capture request
 *     calls _listener.onScreenCaptured back at once with the camera and the size asked for.
 *   - RPush answers a registration with success (1) for a non-empty device token and with 0
 *     for an empty one, as the push server would; no message is sent anywhere. Without a push
 *     manage server (an empty address or port 0) it fails to connect (-1).
 *   - RAdmin's connect answers success (1) where the recorder stand-in (StandInRecorder) takes
 *     the address and the account, and 0 where it refuses them.
 * Each Java object owns one state struct, made by create(), freed by destroy() and found again
 * through the object's long _peer field.
 */

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---------------------------------------------------------------------------------------- */
/* Helpers                                                                                  */
/* ---------------------------------------------------------------------------------------- */

static void *get_peer(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID fid = (*env)->GetFieldID(env, cls, "_peer", "J");
	(*env)->DeleteLocalRef(env, cls);
	if (fid == NULL)
		return NULL;
	return (void *)(intptr_t)(*env)->GetLongField(env, thiz, fid);
}

/* Replaces *slot with a copy of the Java string (NULL for a null string). */
static void keep_string(JNIEnv *env, char **slot, jstring value)
{
	free(*slot);
	*slot = NULL;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		if (chars != NULL) {
			*slot = strdup(chars);
			(*env)->ReleaseStringUTFChars(env, value, chars);
		}
	}
}

static jstring to_jstring(JNIEnv *env, const char *value)
{
	return (value != NULL) ? (*env)->NewStringUTF(env, value) : NULL;
}

static int is_empty(JNIEnv *env, jstring value)
{
	return value == NULL || (*env)->GetStringUTFLength(env, value) == 0;
}

static jobject new_rsize(JNIEnv *env, jint width, jint height)
{
	jclass cls = (*env)->FindClass(env, "com/zennenor/android/redx/RSize");
	if (cls == NULL)
		return NULL;
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(II)V");
	jobject size = (ctor != NULL) ? (*env)->NewObject(env, cls, ctor, width, height) : NULL;
	(*env)->DeleteLocalRef(env, cls);
	return size;
}

/* ---------------------------------------------------------------------------------------- */
/* RCore                                                                                    */
/* ---------------------------------------------------------------------------------------- */

/* NAT type as NatDiscoveryActivity names them: 0 unknown, 1 open internet. */
#define NAT_UNKNOWN 0
#define NAT_OPEN_INTERNET 1

/* CodePage indexes (CodePage.toIndex). */
#define CP_KOREAN 1
#define CP_JAPANESE 2
#define CP_WESTERN 3
#define CP_CENTRAL_EUROPEAN 4
#define CP_ARABIC 5
#define CP_BALTIC 6
#define CP_CYRILLIC 7
#define CP_GREEK 8
#define CP_HEBREW 9
#define CP_THAI 10
#define CP_TURKISH 11
#define CP_VIETNAMESE 12
#define CP_CHINESE_SIMPLIFIED 13
#define CP_CHINESE_TRADITIONAL 14

/* Push servers send the events that they do not know by name as 1000 + the event's value. */
#define PUSH_EVENT_BASE 1000

struct core {
	char *client_device_id;
	char *dvrns_address;
	int dvrns_port;
	int code_page;
	int image_width;
	int image_height;
	int image_format;
	int dewarping;
	int low_network;
	int oem;
	int decoded_buffer_size;
	int decoded_buffer_pool_size;
	int fen_started;
};

JNIEXPORT jlong JNICALL Java_com_zennenor_android_redx_core_RCore_create(JNIEnv *env, jobject thiz)
{
	struct core *c = calloc(1, sizeof(struct core));
	c->code_page = CP_WESTERN;
	/* The core runs its FEN client manager from the start: the app starts it again only when it
	 * comes back from the background, and setDvrnsServer drops the server while it is stopped. */
	c->fen_started = 1;
	return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_destroy(JNIEnv *env, jobject thiz, jlong peer)
{
	struct core *c = (struct core *)(intptr_t)peer;
	if (c == NULL)
		return;
	free(c->client_device_id);
	free(c->dvrns_address);
	free(c);
}

JNIEXPORT jstring JNICALL Java_com_zennenor_android_redx_core_RCore_nativeGetClientDeviceId(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	return c ? to_jstring(env, c->client_device_id) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zennenor_android_redx_core_RCore_nativeDvrnsServerAddress(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	return c ? to_jstring(env, c->dvrns_address) : NULL;
}

JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_core_RCore_nativeDvrnsServerPort(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	return c ? c->dvrns_port : 0;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetDvrnsServer(JNIEnv *env, jobject thiz, jstring server_ip, jint server_port)
{
	struct core *c = get_peer(env, thiz);
	if (c == NULL)
		return;
	keep_string(env, &c->dvrns_address, server_ip);
	c->dvrns_port = server_port;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetClientDeviceId(JNIEnv *env, jobject thiz, jstring id)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		keep_string(env, &c->client_device_id, id);
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetDefaultCharSet(JNIEnv *env, jobject thiz, jint code_page)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->code_page = code_page;
}

/* Picks the code page of the language (and for Chinese the country), keeps it and returns its
 * index. Languages with no code page of their own get Western. */
JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetDefaultCharSetByRegion(JNIEnv *env, jobject thiz, jstring language, jstring country)
{
	static const struct { const char *language; int code_page; } table[] = {
		{ "ko", CP_KOREAN }, { "ja", CP_JAPANESE },
		{ "pl", CP_CENTRAL_EUROPEAN }, { "cs", CP_CENTRAL_EUROPEAN }, { "sk", CP_CENTRAL_EUROPEAN },
		{ "hu", CP_CENTRAL_EUROPEAN }, { "sl", CP_CENTRAL_EUROPEAN }, { "hr", CP_CENTRAL_EUROPEAN },
		{ "ro", CP_CENTRAL_EUROPEAN },
		{ "ar", CP_ARABIC }, { "fa", CP_ARABIC },
		{ "lt", CP_BALTIC }, { "lv", CP_BALTIC }, { "et", CP_BALTIC },
		{ "ru", CP_CYRILLIC }, { "uk", CP_CYRILLIC }, { "bg", CP_CYRILLIC }, { "be", CP_CYRILLIC },
		{ "sr", CP_CYRILLIC },
		{ "el", CP_GREEK }, { "he", CP_HEBREW }, { "iw", CP_HEBREW }, { "th", CP_THAI },
		{ "tr", CP_TURKISH }, { "vi", CP_VIETNAMESE },
	};
	struct core *c = get_peer(env, thiz);
	char lang[8] = "";
	char ctry[8] = "";
	int code_page = CP_WESTERN;
	size_t i;

	if (language != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, language, NULL);
		strncpy(lang, chars, sizeof(lang) - 1);
		(*env)->ReleaseStringUTFChars(env, language, chars);
	}
	if (country != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, country, NULL);
		strncpy(ctry, chars, sizeof(ctry) - 1);
		(*env)->ReleaseStringUTFChars(env, country, chars);
	}

	if (strcmp(lang, "zh") == 0) {
		code_page = (strcmp(ctry, "TW") == 0 || strcmp(ctry, "HK") == 0 || strcmp(ctry, "MO") == 0)
				? CP_CHINESE_TRADITIONAL : CP_CHINESE_SIMPLIFIED;
	} else {
		for (i = 0; i < sizeof(table) / sizeof(table[0]); i++) {
			if (strcmp(lang, table[i].language) == 0) {
				code_page = table[i].code_page;
				break;
			}
		}
	}

	if (c != NULL)
		c->code_page = code_page;
	return code_page;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetImageSize(JNIEnv *env, jobject thiz, jint w, jint h)
{
	struct core *c = get_peer(env, thiz);
	if (c == NULL)
		return;
	c->image_width = w;
	c->image_height = h;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetImageFormat(JNIEnv *env, jobject thiz, jint format)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->image_format = format;
}

/* 1000 + n is event n (EventType's wire value); anything else has no such event (-1). */
JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_core_RCore_nativeGetEventFromUnknownPushEvent(JNIEnv *env, jobject thiz, jint event_type)
{
	return (event_type >= PUSH_EVENT_BASE) ? event_type - PUSH_EVENT_BASE : -1;
}

/* This machine reaches the servers directly; without a server there is nothing to measure. */
JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_core_RCore_nativeGetLocalNatType(JNIEnv *env, jobject thiz, jstring manage_server)
{
	return is_empty(env, manage_server) ? NAT_UNKNOWN : NAT_OPEN_INTERNET;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetDewarpingEnable(JNIEnv *env, jobject thiz, jboolean enable)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->dewarping = enable ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetLowNetwork(JNIEnv *env, jobject thiz, jboolean is_low_network_condition)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->low_network = is_low_network_condition ? 1 : 0;
}

JNIEXPORT jobject JNICALL Java_com_zennenor_android_redx_core_RCore_nativeGetImageSize(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	return c ? new_rsize(env, c->image_width, c->image_height) : new_rsize(env, 0, 0);
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetOEM(JNIEnv *env, jobject thiz, jint oem)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->oem = oem;
}

JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_core_RCore_nativeGetImageFormat(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	return c ? c->image_format : 0;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetDecodedBufferSize(JNIEnv *env, jobject thiz, jint size)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->decoded_buffer_size = size;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeStartupFenClientManager(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->fen_started = 1;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeSetDecodedBufferPoolSize(JNIEnv *env, jobject thiz, jint size)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->decoded_buffer_pool_size = size;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_core_RCore_nativeCleanupFenClientManager(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	if (c != NULL)
		c->fen_started = 0;
}

JNIEXPORT jboolean JNICALL Java_com_zennenor_android_redx_core_RCore_nativeIsFenClientManagerStarted(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	return (c != NULL && c->fen_started) ? JNI_TRUE : JNI_FALSE;
}

/* The NAT type is found by the Fen client manager; until it runs it is unknown. */
JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_core_RCore_nativeGetNatType(JNIEnv *env, jobject thiz)
{
	struct core *c = get_peer(env, thiz);
	return (c != NULL && c->fen_started) ? NAT_OPEN_INTERNET : NAT_UNKNOWN;
}

/* The recorder stand-in is on this machine, so connections are direct (1). */
JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_core_RCore_nativeGetLastConnectionType(JNIEnv *env, jobject thiz)
{
	return 1;
}

/* ---------------------------------------------------------------------------------------- */
/* RRenderer                                                                                */
/* ---------------------------------------------------------------------------------------- */

#define MAX_CAMERAS 64

struct rect {
	float left, top, right, bottom;
};

struct renderer {
	int *camera_list;
	int camera_count;
	struct rect camera_rects[MAX_CAMERAS];
	struct rect source_rects[MAX_CAMERAS];
	struct rect screen_rect;
	int pip;
};

static void read_rect(JNIEnv *env, jobject rect_f, struct rect *out)
{
	memset(out, 0, sizeof(*out));
	if (rect_f == NULL)
		return;
	jclass cls = (*env)->GetObjectClass(env, rect_f);
	out->left = (*env)->GetFloatField(env, rect_f, (*env)->GetFieldID(env, cls, "left", "F"));
	out->top = (*env)->GetFloatField(env, rect_f, (*env)->GetFieldID(env, cls, "top", "F"));
	out->right = (*env)->GetFloatField(env, rect_f, (*env)->GetFieldID(env, cls, "right", "F"));
	out->bottom = (*env)->GetFloatField(env, rect_f, (*env)->GetFieldID(env, cls, "bottom", "F"));
	(*env)->DeleteLocalRef(env, cls);
}

/* Calls _listener.onScreenCaptured(camera, 0, frame_count, size) when a listener is set. */
static void report_capture(JNIEnv *env, jobject thiz, jint camera, jint frame_count, jobject size)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID fid = (*env)->GetFieldID(env, cls, "_listener", "Lcom/zennenor/android/redx/renderer/RRendererListener;");
	(*env)->DeleteLocalRef(env, cls);
	if (fid == NULL)
		return;
	jobject listener = (*env)->GetObjectField(env, thiz, fid);
	if (listener == NULL)
		return;
	jclass lcls = (*env)->GetObjectClass(env, listener);
	jmethodID mid = (*env)->GetMethodID(env, lcls, "onScreenCaptured", "(IJILcom/zennenor/android/redx/RSize;)V");
	if (mid != NULL)
		(*env)->CallVoidMethod(env, listener, mid, camera, (jlong)0, frame_count, size);
	(*env)->DeleteLocalRef(env, lcls);
	(*env)->DeleteLocalRef(env, listener);
}

JNIEXPORT jlong JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_create(JNIEnv *env, jobject thiz)
{
	return (jlong)(intptr_t)calloc(1, sizeof(struct renderer));
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_destroy(JNIEnv *env, jobject thiz, jlong peer)
{
	struct renderer *r = (struct renderer *)(intptr_t)peer;
	if (r == NULL)
		return;
	free(r->camera_list);
	free(r);
}

/* Nothing is drawn, so there is nothing to clear. */
JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeClearScreen(JNIEnv *env, jobject thiz)
{
}

/* Answers with the camera and the size of the rectangle that it is shown in. */
JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeCaptureCamera(JNIEnv *env, jobject thiz, jint key)
{
	struct renderer *r = get_peer(env, thiz);
	jint width = 0;
	jint height = 0;
	if (r != NULL && key >= 0 && key < MAX_CAMERAS) {
		width = (jint)(r->camera_rects[key].right - r->camera_rects[key].left);
		height = (jint)(r->camera_rects[key].bottom - r->camera_rects[key].top);
	}
	jobject size = new_rsize(env, width, height);
	report_capture(env, thiz, key, 0, size);
	(*env)->DeleteLocalRef(env, size);
}

/* The zoom rectangle is always all zeros and is not kept. */
JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeSetCameraRect(JNIEnv *env, jobject thiz, jint key, jobject rect, jobject source_rect, jobject zoom_info)
{
	struct renderer *r = get_peer(env, thiz);
	if (r == NULL || key < 0 || key >= MAX_CAMERAS)
		return;
	read_rect(env, rect, &r->camera_rects[key]);
	read_rect(env, source_rect, &r->source_rects[key]);
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeSetPiPEnable(JNIEnv *env, jobject thiz, jboolean enable)
{
	struct renderer *r = get_peer(env, thiz);
	if (r != NULL)
		r->pip = enable ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeDraw(JNIEnv *env, jobject thiz, jint key, jboolean top_most)
{
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeSetScreenRect(JNIEnv *env, jobject thiz, jobject rect)
{
	struct renderer *r = get_peer(env, thiz);
	if (r != NULL)
		read_rect(env, rect, &r->screen_rect);
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeDrawScreen(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeSetCameraList(JNIEnv *env, jobject thiz, jintArray camera_list, jint size)
{
	struct renderer *r = get_peer(env, thiz);
	if (r == NULL)
		return;
	free(r->camera_list);
	r->camera_list = NULL;
	r->camera_count = 0;
	if (camera_list != NULL && size > 0) {
		r->camera_list = malloc(sizeof(int) * size);
		(*env)->GetIntArrayRegion(env, camera_list, 0, size, (jint *)r->camera_list);
		r->camera_count = size;
	}
}

/* Forgets the camera list and every rectangle. */
JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeReset(JNIEnv *env, jobject thiz)
{
	struct renderer *r = get_peer(env, thiz);
	if (r == NULL)
		return;
	free(r->camera_list);
	memset(r, 0, sizeof(*r));
}

/* A capture of the whole screen has no single camera (-1); it answers with the size asked. */
JNIEXPORT void JNICALL Java_com_zennenor_android_redx_renderer_RRenderer_nativeCaptureScreen(JNIEnv *env, jobject thiz, jobject frame_size, jint frame_count)
{
	report_capture(env, thiz, -1, frame_count, frame_size);
}

/* ---------------------------------------------------------------------------------------- */
/* RPush                                                                                    */
/* ---------------------------------------------------------------------------------------- */

struct push {
	char *server_address;
	int server_port;
};

JNIEXPORT jlong JNICALL Java_com_zennenor_android_redx_push_RPush_create(JNIEnv *env, jobject thiz)
{
	return (jlong)(intptr_t)calloc(1, sizeof(struct push));
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_push_RPush_destroy(JNIEnv *env, jobject thiz, jlong peer)
{
	struct push *p = (struct push *)(intptr_t)peer;
	if (p == NULL)
		return;
	free(p->server_address);
	free(p);
}

#define PUSH_FAILED_TO_CONNECT (-1)

/* A registration goes to the push manage server: -1 without one, else 1 for a device token. */
static jint push_register(JNIEnv *env, jobject thiz, jstring device_token)
{
	struct push *p = get_peer(env, thiz);
	if (p == NULL || p->server_address == NULL || p->server_address[0] == '\0' || p->server_port == 0)
		return PUSH_FAILED_TO_CONNECT;
	return is_empty(env, device_token) ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_push_RPush_nativeRegisterDeviceToken(JNIEnv *env, jobject thiz, jstring device_token, jstring watch_manager_id, jstring push_key, jstring register_server_address)
{
	return push_register(env, thiz, device_token);
}

JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_push_RPush_nativeRegisterPushService(JNIEnv *env, jobject thiz, jstring device_token, jstring push_key, jstring dvrns_server_address, jbyteArray event_filter, jboolean enable_evt_img, jstring push_register_server)
{
	return push_register(env, thiz, device_token);
}

JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_push_RPush_nativeRegisterPushOnDeviceList(JNIEnv *env, jobject thiz, jstring device_token, jstring push_key, jstring push_register_server, jobjectArray device_list)
{
	return push_register(env, thiz, device_token);
}

JNIEXPORT jstring JNICALL Java_com_zennenor_android_redx_push_RPush_nativeServerAddress(JNIEnv *env, jobject thiz)
{
	struct push *p = get_peer(env, thiz);
	return p ? to_jstring(env, p->server_address) : NULL;
}

JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_push_RPush_nativeServerPort(JNIEnv *env, jobject thiz)
{
	struct push *p = get_peer(env, thiz);
	return p ? p->server_port : 0;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_push_RPush_nativeSetPushManageServer(JNIEnv *env, jobject thiz, jstring server_ip, jint server_port)
{
	struct push *p = get_peer(env, thiz);
	if (p == NULL)
		return;
	keep_string(env, &p->server_address, server_ip);
	p->server_port = server_port;
}

/* ---------------------------------------------------------------------------------------- */
/* RAdmin                                                                                   */
/* ---------------------------------------------------------------------------------------- */

struct admin {
	int connected;
	int mode;
	char *server_address;
	int server_port;
	char *id;
};

JNIEXPORT jlong JNICALL Java_com_zennenor_android_redx_admin_RAdmin_create(JNIEnv *env, jobject thiz)
{
	return (jlong)(intptr_t)calloc(1, sizeof(struct admin));
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_admin_RAdmin_destroy(JNIEnv *env, jobject thiz, jlong peer)
{
	struct admin *a = (struct admin *)(intptr_t)peer;
	if (a == NULL)
		return;
	free(a->server_address);
	free(a->id);
	free(a);
}

/* The session key's bytes as text (UTF-8), or NULL without a key. */
static jstring key_text(JNIEnv *env, jobject session_key)
{
	if (session_key == NULL)
		return NULL;
	jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
	jobject copy = (*env)->CallObjectMethod(env, session_key, (*env)->GetMethodID(env, cls, "duplicate", "()Ljava/nio/ByteBuffer;"));
	jint length = (*env)->CallIntMethod(env, copy, (*env)->GetMethodID(env, cls, "remaining", "()I"));
	jbyteArray bytes = (*env)->NewByteArray(env, length);
	(*env)->CallObjectMethod(env, copy, (*env)->GetMethodID(env, cls, "get", "([B)Ljava/nio/ByteBuffer;"), bytes);
	char *text = calloc(length + 1, 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *)text);
	jstring result = (*env)->NewStringUTF(env, text);
	free(text);
	(*env)->DeleteLocalRef(env, bytes);
	(*env)->DeleteLocalRef(env, copy);
	(*env)->DeleteLocalRef(env, cls);
	return result;
}

/* Asks the recorder stand-in whether it takes the address (mode 1: a DVRNS name) and the account
 * (the id and the password that the session key carries); 0 when it does. */
static jint admin_refusal(JNIEnv *env, jint mode, jstring server_ip, jobject session_key, jstring id)
{
	jclass cls = (*env)->FindClass(env, "com/zennenor/android/redx/StandInRecorder");
	if (cls == NULL)
		return -1;
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "refusal", "(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
	jstring password = key_text(env, session_key);
	jint reason = (mid != NULL) ? (*env)->CallStaticIntMethod(env, cls, mid, (jboolean)(mode == 1), server_ip, id, password) : -1;
	if (password != NULL)
		(*env)->DeleteLocalRef(env, password);
	(*env)->DeleteLocalRef(env, cls);
	return reason;
}

JNIEXPORT jint JNICALL Java_com_zennenor_android_redx_admin_RAdmin_nativeConnect(JNIEnv *env, jobject thiz, jint mode, jstring server_ip, jint server_port, jobject session_key, jstring id)
{
	struct admin *a = get_peer(env, thiz);
	if (admin_refusal(env, mode, server_ip, session_key, id) != 0)
		return 0;
	if (a != NULL) {
		a->mode = mode;
		keep_string(env, &a->server_address, server_ip);
		a->server_port = server_port;
		keep_string(env, &a->id, id);
		a->connected = 1;
	}
	return 1;
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_admin_RAdmin_nativeDisconnect(JNIEnv *env, jobject thiz)
{
	struct admin *a = get_peer(env, thiz);
	if (a != NULL)
		a->connected = 0;
}

/* RAdminListener has no callbacks, so a request has nobody to answer. */
JNIEXPORT void JNICALL Java_com_zennenor_android_redx_admin_RAdmin_nativeRequestRemoteConfiguration(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_zennenor_android_redx_admin_RAdmin_nativeRequestModifyRemoteConfiguration(JNIEnv *env, jobject thiz, jint camera_id, jint command_id, jboolean enable, jboolean save)
{
}

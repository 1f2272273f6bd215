/*
 * Stand-in for libgame, the game's C++ engine, which is not part of this repository and is not
 * rebuilt. It defines every native method that the Java code declares and only logs each call,
 * with its arguments, through android.util.Log under the tag "engine". init returns a non-zero
 * pointer; nothing else is done.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>

#define RENDERER(name) JNIEXPORT void JNICALL Java_com_belratia_builderbuddies_RendererWrapper_##name
#define CHUNK_WINDOW(name) JNIEXPORT void JNICALL Java_com_belratia_builderbuddies_ChunkWindowWrapper_##name

static void say(JNIEnv *env, const char *format, ...)
{
	char line[8192];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring message = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* A Java string as text, "null" for null; slot keeps up to three of them apart in one call. */
static const char *text(JNIEnv *env, jstring string, int slot)
{
	static __thread char copies[3][2048];
	if (string == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	snprintf(copies[slot], sizeof copies[slot], "%s", chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return copies[slot];
}

static int engine;

JNIEXPORT jlong JNICALL Java_com_belratia_builderbuddies_RendererWrapper_init(JNIEnv *env, jclass c, jstring mobile_type, jint move_side)
{
	say(env, "init %s %d", text(env, mobile_type, 0), move_side);
	return (jlong)(intptr_t)&engine;
}

JNIEXPORT void JNICALL Java_com_belratia_builderbuddies_platform_PlatformFileUtils_init_1asset_1manager(JNIEnv *env, jclass c, jobject asset_manager)
{
	jclass type = (*env)->GetObjectClass(env, asset_manager);
	jmethodID get_name = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"), "getName", "()Ljava/lang/String;");
	say(env, "init_asset_manager %s", text(env, (*env)->CallObjectMethod(env, type, get_name), 0));
}

RENDERER(on_1surface_1created)(JNIEnv *env, jclass c, jlong p) { say(env, "on_surface_created %lld", (long long)p); }
RENDERER(on_1surface_1changed)(JNIEnv *env, jclass c, jlong p, jint width, jint height) { say(env, "on_surface_changed %lld %d %d", (long long)p, width, height); }
RENDERER(on_1draw_1frame)(JNIEnv *env, jclass c, jlong p) { say(env, "on_draw_frame %lld", (long long)p); }
RENDERER(renderer_1update_1buffers)(JNIEnv *env, jclass c, jlong p, jlong entities) { say(env, "renderer_update_buffers %lld %lld", (long long)p, (long long)entities); }

#define TOUCH(name, text) RENDERER(name)(JNIEnv *env, jclass c, jlong p, jdouble timestamp, jint id, jfloat x, jfloat y) \
	{ say(env, text " %lld %.3f %d %.1f %.1f", (long long)p, timestamp, id, x, y); }
TOUCH(on_1touches_1began, "on_touches_began")
TOUCH(on_1touches_1moved, "on_touches_moved")
TOUCH(on_1touches_1ended, "on_touches_ended")
TOUCH(on_1touches_1cancelled, "on_touches_cancelled")

RENDERER(game_1loop_1jump)(JNIEnv *env, jclass c, jlong p) { say(env, "game_loop_jump %lld", (long long)p); }
RENDERER(game_1loop_1sign_1in)(JNIEnv *env, jclass c, jlong p, jstring uuid) { say(env, "game_loop_sign_in %lld %s", (long long)p, text(env, uuid, 0)); }
RENDERER(game_1loop_1connect)(JNIEnv *env, jclass c, jlong p) { say(env, "game_loop_connect %lld", (long long)p); }
RENDERER(game_1loop_1disconnect)(JNIEnv *env, jclass c, jlong p) { say(env, "game_loop_disconnect %lld", (long long)p); }
RENDERER(game_1loop_1set_1active_1item)(JNIEnv *env, jclass c, jlong p, jint slot) { say(env, "game_loop_set_active_item %lld %d", (long long)p, slot); }
RENDERER(game_1loop_1exit_1world)(JNIEnv *env, jclass c, jlong p) { say(env, "game_loop_exit_world %lld", (long long)p); }
RENDERER(game_1loop_1send_1shop_1purchase)(JNIEnv *env, jclass c, jlong p, jint item) { say(env, "game_loop_send_shop_purchase %lld %d", (long long)p, item); }
RENDERER(game_1loop_1sign_1out)(JNIEnv *env, jclass c, jlong p) { say(env, "game_loop_sign_out %lld", (long long)p); }

RENDERER(game_1loop_1send_1iap_1receipt)(JNIEnv *env, jclass c, jlong p, jstring uuid, jstring receipt, jstring signature)
{
	say(env, "game_loop_send_iap_receipt %lld %s %s %s", (long long)p, text(env, uuid, 0), text(env, receipt, 1), text(env, signature, 2));
}

RENDERER(game_1loop_1send_1chat)(JNIEnv *env, jclass c, jlong p, jbyteArray bytes)
{
	char chat[2048];
	jsize length = (*env)->GetArrayLength(env, bytes);
	if (length > (jsize)sizeof chat)
		length = sizeof chat;
	(*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *)chat);
	say(env, "game_loop_send_chat %lld %.*s", (long long)p, (int)length, chat);
}

RENDERER(game_1loop_1create_1character)(JNIEnv *env, jclass c, jlong p, jstring first, jstring last, jint gender)
{
	say(env, "game_loop_create_character %lld %s %s %d", (long long)p, text(env, first, 0), text(env, last, 1), gender);
}
RENDERER(game_1loop_1enter_1world)(JNIEnv *env, jclass c, jlong p, jstring first, jstring last)
{
	say(env, "game_loop_enter_world %lld %s %s", (long long)p, text(env, first, 0), text(env, last, 1));
}
RENDERER(game_1loop_1delete_1character)(JNIEnv *env, jclass c, jlong p, jstring first, jstring last)
{
	say(env, "game_loop_delete_character %lld %s %s", (long long)p, text(env, first, 0), text(env, last, 1));
}
RENDERER(main_1deserialize)(JNIEnv *env, jclass c, jlong p, jint bytes2to4, jint bytes5and6, jlong bytes7to_end)
{
	say(env, "main_deserialize %lld %d %d %lld", (long long)p, bytes2to4, bytes5and6, (long long)bytes7to_end);
}
RENDERER(request_1random_1name)(JNIEnv *env, jclass c, jlong p, jint gender) { say(env, "request_random_name %lld %d", (long long)p, gender); }

CHUNK_WINDOW(cw_1deserialize)(JNIEnv *env, jclass c, jlong window, jint id, jint size, jlong buffer)
{
	say(env, "cw_deserialize %lld %d %d %lld", (long long)window, id, size, (long long)buffer);
}
CHUNK_WINDOW(cw_1insert_1block)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz, jint x, jint y, jint z, jbyte meta, jbyte type)
{
	say(env, "cw_insert_block %lld %d %d %d %d %d %d %d", (long long)window, cx, cz, x, y, z, meta, type);
}
CHUNK_WINDOW(cw_1remove_1block)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz, jint x, jint y, jint z)
{
	say(env, "cw_remove_block %lld %d %d %d %d %d", (long long)window, cx, cz, x, y, z);
}
CHUNK_WINDOW(cw_1water_1physics)(JNIEnv *env, jclass c, jlong window, jdouble delay, jlong positions, jint tick)
{
	say(env, "cw_water_physics %lld %g %lld %d", (long long)window, delay, (long long)positions, tick);
}
CHUNK_WINDOW(cw_1renderer_1init)(JNIEnv *env, jclass c, jlong window, jint texture, jint valid)
{
	say(env, "cw_renderer_init %lld %d %d", (long long)window, texture, valid);
}
CHUNK_WINDOW(cw_1set_1town_1name)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz, jstring name)
{
	say(env, "cw_set_town_name %lld %d %d %s", (long long)window, cx, cz, text(env, name, 0));
}
CHUNK_WINDOW(cw_1set_1for_1sale)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz, jint amount)
{
	say(env, "cw_set_for_sale %lld %d %d %d", (long long)window, cx, cz, amount);
}
CHUNK_WINDOW(cw_1set_1not_1for_1sale)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz)
{
	say(env, "cw_set_not_for_sale %lld %d %d", (long long)window, cx, cz);
}
CHUNK_WINDOW(cw_1plot_1claim)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz, jstring player)
{
	say(env, "cw_plot_claim %lld %d %d %s", (long long)window, cx, cz, text(env, player, 0));
}
CHUNK_WINDOW(cw_1plot_1unclaim)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz)
{
	say(env, "cw_plot_unclaim %lld %d %d", (long long)window, cx, cz);
}
CHUNK_WINDOW(cw_1delete_1town)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz)
{
	say(env, "cw_delete_town %lld %d %d", (long long)window, cx, cz);
}
CHUNK_WINDOW(cw_1animate_1block)(JNIEnv *env, jclass c, jlong window, jint cx, jint cz, jint x, jint y, jint z, jint state, jbyte action)
{
	say(env, "cw_animate_block %lld %d %d %d %d %d %d %d", (long long)window, cx, cz, x, y, z, state, action);
}

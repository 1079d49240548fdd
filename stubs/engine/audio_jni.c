/*
 * Stand-in for the game's native engine (libToonRunner): the functions behind
 * biz.obralin.ethanolaudio.AudioWrapperJNI, the engine's sound system. No sound is played here;
 * the stand-in keeps what screens read back: the music and effects volumes (shared with
 * AlravanJNI.getBGMVol/getSFXVol) and whether background music is playing. Sounds get ids but end
 * at once.
 */
#include "engine.h"

#define AW(ret, name) JNIEXPORT ret JNICALL Java_biz_obralin_ethanolaudio_AudioWrapperJNI_##name

static int next_sound_id = 1;

AW(void, PreLoadAudio)(JNIEnv *env, jclass cls) { }
AW(void, SetPaused)(JNIEnv *env, jclass cls, jboolean paused) { }
AW(void, PlaySoundGroupEvent)(JNIEnv *env, jclass cls, jstring group, jstring event, jint spawner) { }
AW(void, StopSoundGroupEvent)(JNIEnv *env, jclass cls, jstring group, jstring event) { }
AW(jint, PlaySound)(JNIEnv *env, jclass cls, jstring path, jboolean pauseable, jfloat gain, jfloat pan, jfloat pitch)
{
    return next_sound_id++;
}
AW(void, LoadSoundBankDefs)(JNIEnv *env, jclass cls) { }
AW(void, StopSound)(JNIEnv *env, jclass cls, jint sound) { }
AW(void, SetDynamicPitch)(JNIEnv *env, jclass cls, jint sound, jfloat pitch) { }
AW(void, SetDynamicGain)(JNIEnv *env, jclass cls, jint sound, jfloat gain) { }
AW(void, SetDynamicPan)(JNIEnv *env, jclass cls, jint sound, jfloat pan) { }
AW(jboolean, CrossFade)(JNIEnv *env, jclass cls, jint from, jint to, jfloat time) { return JNI_TRUE; }
AW(jfloat, GetBackgroundVolume)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.bgm_volume; }
AW(jfloat, GetEffectsVolume)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.sfx_volume; }
AW(void, SetBackgroundVolume)(JNIEnv *env, jclass cls, jfloat v) { eng_ensure_init(); eng.bgm_volume = v; }
AW(void, SetEffectsVolume)(JNIEnv *env, jclass cls, jfloat v) { eng_ensure_init(); eng.sfx_volume = v; }
AW(jboolean, IsBackgroundPlaying)(JNIEnv *env, jclass cls) { return (jboolean)eng.bg_playing; }
AW(void, ResumeBackgroundMusic)(JNIEnv *env, jclass cls) { eng.bg_playing = 1; }
AW(void, PauseBackgroundMusic)(JNIEnv *env, jclass cls) { eng.bg_playing = 0; }
AW(void, PlayBackgroundMusic)(JNIEnv *env, jclass cls, jstring path, jboolean loop) { eng.bg_playing = 1; }
AW(void, StopBackgroundMusic)(JNIEnv *env, jclass cls) { eng.bg_playing = 0; }
AW(void, Update)(JNIEnv *env, jclass cls) { }
AW(void, UpdatePre)(JNIEnv *env, jclass cls) { }
AW(void, UpdatePost)(JNIEnv *env, jclass cls) { }
AW(void, UpdatePaused)(JNIEnv *env, jclass cls) { }
AW(jboolean, IsInstanceOfSoundPlaying)(JNIEnv *env, jclass cls, jstring instance) { return JNI_FALSE; }
AW(jboolean, IsSequencePlaying)(JNIEnv *env, jclass cls, jstring list, jstring group) { return JNI_FALSE; }
AW(jboolean, IsSoundPlaying)(JNIEnv *env, jclass cls, jint sound) { return JNI_FALSE; }
AW(void, PauseAllSounds)(JNIEnv *env, jclass cls) { }
AW(void, ResumeAllSounds)(JNIEnv *env, jclass cls) { }
AW(void, OnBackgrounded)(JNIEnv *env, jclass cls) { }
AW(void, OnForegrounded)(JNIEnv *env, jclass cls) { }
AW(void, StopAllAudio)(JNIEnv *env, jclass cls) { eng.bg_playing = 0; }
AW(void, StopAllSounds)(JNIEnv *env, jclass cls) { }
AW(void, StopAllSoundsWithId)(JNIEnv *env, jclass cls, jstring id) { }
AW(void, UnloadSound)(JNIEnv *env, jclass cls, jstring path) { }
AW(void, UnloadAllSounds)(JNIEnv *env, jclass cls) { }

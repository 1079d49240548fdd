/*
 * Declares the Java entry points of an audio engine whose bodies are native C++ code: sound group
 * events, individual sounds addressed by an int id, background music, volume, pause state,
 * per-frame updates and unloading. Every method is static and holds no Java state, so all state
 * lives on the native side. The native library must be loaded before the first call, or the JVM
 * throws UnsatisfiedLinkError.
 */
package biz.obralin.ethanolaudio;

public class AudioWrapperJNI
{
   //////////////////////////////////
   //Native methods implemented in C++
   public static native void PreLoadAudio();
   public native static void SetPaused(boolean a_paused);
   
   public native static void PlaySoundGroupEvent(String a_groupName, String a_eventName, int a_spawner);
   public native static void StopSoundGroupEvent(String a_groupName, String a_eventName);
   /**
    * Returns an int. StopSound, the SetDynamic methods, CrossFade and IsSoundPlaying each take an
    * int sound id as their first argument.
    */
   public native static int PlaySound(String a_pathToSound, boolean a_pauseable, float a_gain, float a_pan, float a_pitch);
   public native static void LoadSoundBankDefs();
   public native static void StopSound(int sound);
   public native static void SetDynamicPitch(int a_soundId, float a_pitch);
   public native static void SetDynamicGain(int a_soundId, float a_gain);
   public native static void SetDynamicPan(int a_soundId, float a_pan);
   /**
    * The boolean result is produced natively, so its meaning is not defined by any Java code here.
    */
   public native static boolean CrossFade(int fromSound,int toSound,float time);
   
   public native static float GetBackgroundVolume();
   public native static float GetEffectsVolume();
   public native static void SetBackgroundVolume(float a_volume);
   public native static void SetEffectsVolume(float a_volume);
   
   public native static boolean IsBackgroundPlaying();
   public native static void ResumeBackgroundMusic();
   public native static void PauseBackgroundMusic();
   public native static void PlayBackgroundMusic(String a_pathToFile, boolean a_loop);
   public native static void StopBackgroundMusic();
   
   /**
    * The native side defines the plain, Pre, Post and Paused update variants, and Java imposes no
    * order on them.
    */
   public native static void Update();
   public native static void UpdatePre();
   public native static void UpdatePost();
   public native static void UpdatePaused();
   
   public native static boolean IsInstanceOfSoundPlaying(String instance); 
   public native static boolean IsSequencePlaying(String list, String groupName); 
   public native static boolean IsSoundPlaying(int soundId); 
   
   public native static void PauseAllSounds();
   public native static void ResumeAllSounds();
   
   public native static void OnBackgrounded();
   public native static void OnForegrounded();
   
   /**
    * StopAllAudio, StopAllSounds and StopAllSoundsWithId are separate native entry points, each
    * with its own scope.
    */
   public native static void StopAllAudio();
   
   public native static void StopAllSounds();
   public native static void StopAllSoundsWithId(String a_Id);
   
   public native static void UnloadSound(String path);
   public native static void UnloadAllSounds();
}

/*
 * Static front end that owns one ESPAudioCore and the application's AssetManager, both created
 * lazily by init. Every other method forwards to the core when it exists. Before init it logs a
 * warning and returns a fallback instead: -1 for ids, 0 for volume, false for playing, and nothing
 * for void calls. init must therefore run first, and calls made earlier are dropped rather than
 * queued. CloseAndroidFD stands apart and closes a raw file descriptor handed over as an int.
 */
package biz.obralin.ethanolaudio;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class ESPAndroidAudioManager
{
	private static final String TAG = "ESPAudioCore";
	/**
	 * Shared by all callers. No method shown sets it back to null, not even End, so an init after
	 * End keeps the old core.
	 */
	private static ESPAudioCore s_audioCore = null;
	private static AssetManager s_assetManager = null;
	
	/**
	 * Idempotent. A later call with a different Context replaces neither the asset manager nor the
	 * core, so the first Context passed wins.
	 */
	public static void init(Context activity)
	{
		Log.i(TAG, "ESPAndroidAudioManager::init()");
		
		if (s_assetManager == null)
		{
			s_assetManager = activity.getAssets();
		}
		
		if (s_audioCore == null)
		{
			s_audioCore = new ESPAudioCore(activity);
		}
	}
	
	public static AssetManager getAssetManager()
	{
		return s_assetManager;
	}
	
	public static int Play(String a_path, int a_arg, float a_gain, float a_pan, float a_pitch, boolean a_repeat)
	{
		// -1 is the fallback when the core is missing. It is the same value a channel reports when
		// a play fails.
		int rValue = -1;
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			rValue = s_audioCore.Play(a_path, a_arg, a_gain, a_pan, a_pitch, a_repeat);
		}
		return rValue;
	}
	
	/**
	 * The count is passed separately from the array and forwarded unchanged, so the two are not
	 * checked against each other here.
	 */
	public static void SetSoundBanks(int[] a_soundBankIds, int a_soundBankCount)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.SetSoundBanks(a_soundBankIds, a_soundBankCount);
		}
	}
	
	public static float GetVolume()
	{
		// Before init this returns 0, which callers cannot tell apart from a real volume of zero.
		float rValue = 0;
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			rValue = s_audioCore.GetVolume();
		}
		return rValue;
	}
	
	public static void SetVolume(float a_volume)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.SetVolume(a_volume);
		}
	}
	
	public static void SetPitch(int a_audioSrcId, float a_pitch)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.SetPitch(a_audioSrcId, a_pitch);
		}
	}
	
	public static void SetGain(int a_audioSrcId, float a_gain)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.SetGain(a_audioSrcId, a_gain);
		}
	}
	
	public static void SetPan(int a_audioSrcId, float a_pan)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.SetPan(a_audioSrcId, a_pan);
		}
	}
	
	public static void Stop(int a_audioSrcId)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.Stop(a_audioSrcId);
		}
	}
	
	public static void StopAll()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.StopAll();
		}
	}
	
	public static void PauseAll()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.PauseAll();
		}
	}
	
	public static void ResumeAll()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.ResumeAll();
		}
	}
	
	public static void Pause(int a_audioSrcId)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.Pause(a_audioSrcId);
		}
	}
	
	public static void Resume(int a_audioSrcId)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.Resume(a_audioSrcId);
		}
	}
	
	public static boolean IsPlaying(int a_audioSrcId)
	{
		// Before init any id reports as not playing.
		boolean rValue = false;
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			rValue = s_audioCore.IsPlaying(a_audioSrcId);
		}
		return rValue;
	}
	
	public static int Preload(String a_path)
	{
		// Returns -1 when uninitialized, matching Play.
		int rValue = -1;
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			rValue = s_audioCore.Preload(a_path);
		}
		return rValue;
	}
	
	public static void Unload(String a_path)
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.Unload(a_path);
		}
	}
	
	public static void Update()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.Update();
		}
	}
	
	public static void UpdatePre()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.UpdatePre();
		}
	}
	
	public static void UpdatePost()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.UpdatePost();
		}
	}
	
	public static void EnableAudio()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.EnableAudio();
		}
	}
	
	/**
	 * Only forwards to the core. s_audioCore stays set afterwards, so the null checks keep
	 * passing.
	 */
	public static void End()
	{
		if (s_audioCore == null)
		{
			Log.w(TAG, "ESPAndroidAudioManager not yet initialized!!");
		}
		else
		{
			s_audioCore.End();
		}
	}
	
	/**
	 * adoptFd takes ownership of the raw descriptor and close releases it. An IOException is
	 * swallowed, so the caller gets no signal that the close failed.
	 */
	public static void CloseAndroidFD(int a_fd)
	{
		try {
			ParcelFileDescriptor.adoptFd(a_fd).close();
		} catch (IOException e) {
		}
	}
}

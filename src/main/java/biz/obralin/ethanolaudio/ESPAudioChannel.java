/*
 * Plays one sound at a time through a single MediaPlayer that is reused across plays.
 * CreateMediaPlayer resets the player and loads either an absolute file path or an asset through
 * ESPAudioCore.s_context. Play then prepares synchronously, starts, and hands out an id from a
 * counter shared by every channel. Per-side volumes are kept in fields, while gain and pan are
 * applied straight to the player from those fields. Play and Resume do nothing unless
 * ESPAudioCore.s_audioFocusGranted is set.
 */
package biz.obralin.ethanolaudio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;

/**
 * In charge of playing audio to the device speaker
 *
 */
public class ESPAudioChannel
{
	private final static String TAG = "ESPAudioChannel";
	/**
	 * Created on first load. It is set to null when loading a source fails, so the next load
	 * builds a fresh player.
	 */
	private MediaPlayer m_player = null;
	/**
	 * Static, so ids are unique across all channels until the counter wraps.
	 */
	private static int s_nextAudioSrcId = 0;
	
	/**
	 * -1 means the last Play did not succeed, or the channel was cleared.
	 */
	public int m_audioSrcId = -1;
	public int m_audioSrcHash = -1;
	public int m_channelId = -1;
	public float m_gain = 1;
	public float m_volumeLeft = 1;
	public float m_volumeRight = 1;
	public String m_currentPath = "";
	public boolean m_paused = false;
	
	public ESPAudioChannel()
	{
		// The player is still null here, so Clear only resets fields.
		Clear();
	}
	private void CreateMediaPlayer(String a_fileName)
	{
		if (m_player == null)
		{
			m_player = new MediaPlayer();
		}
		// reset returns the player to the idle state, which MediaPlayer requires before
		// setDataSource can be called again.
		m_player.reset();
		
		try
		{
		    if (a_fileName.startsWith("/") == true)
			{
			    FileInputStream fin = new FileInputStream(a_fileName);
			    m_player.setDataSource(fin.getFD());
			    // The descriptor can be closed once setDataSource has returned.
			    fin.close();
			}
			else
			{
				AssetFileDescriptor afd = ESPAudioCore.s_context.getAssets().openFd(a_fileName);
				// Offset and length pick out the asset's own bytes inside the file behind the
				// descriptor.
				m_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
		    // Applies the stored side volumes only. Gain and pan set earlier are not reapplied.
		    m_player.setVolume(m_volumeLeft, m_volumeRight);
		    m_audioSrcHash = a_fileName.hashCode();
		    m_currentPath = a_fileName;
		}
		catch (Exception e)
		{
		    m_player = null;
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}
	
	public void Clear()
	{
		m_channelId = -1;
		m_audioSrcId = -1;
		m_audioSrcHash = -1;
		m_volumeLeft = 1.0f;
		m_volumeRight = 1.0f;
		m_gain = 1.0f;
		m_paused = false;
		m_currentPath = "";
		if (m_player != null)
		{
			m_player.reset();
		}
	}
	
	public void SetGain(float a_gain)
	{
		if (m_player != null)
		{
			// An out-of-range gain is ignored with a warning. A valid gain is applied but not
			// stored in m_gain.
			if ((a_gain < 0) || (a_gain > 1))
			{
				Log.w(TAG, "Gain out of range!");
			}
			else
			{
				// The gain scales the stored sides without changing them. For example, left 1,
				// right 0.5 and gain 0.5 gives 0.5 and 0.25. A later SetVolume call discards the
				// gain.
				m_player.setVolume(m_volumeLeft * a_gain, m_volumeRight * a_gain);
			}
		}
	}
	
	public void SetPan(float a_pan)
	{
		if (m_player != null)
		{
			if ((a_pan < -1.0f) || (a_pan > 1.0f))
			{
				Log.w(TAG, "Pan out of range!");
			}
			else
			{
				// Pan splits the average side volume linearly, then scales by the global scalar.
				// For example, volume 0.8, pan 0.5 and scalar 1 give left 0.25*0.8=0.2 and right
				// 0.75*0.8=0.6. Pan -1 gives full left and silent right. The stored side volumes
				// are left unchanged.
				float volume = GetVolume();
				m_player.setVolume((0.5f + (-a_pan * 0.5f))*volume * ESPAudioCore.s_globalVolumeScalar, 
						volume * ((a_pan * 0.5f) + 0.5f) * ESPAudioCore.s_globalVolumeScalar);
			}
		}
	}
	
	public void SetVolumeLeft(float a_volume)
	{
		if (m_player != null)
		{
			// Out-of-range values are clamped rather than rejected, so 1.5 becomes 1 and -0.2
			// becomes 0.
			if (a_volume < 0)
			{
				a_volume = 0;
			}
			if (a_volume > 1)
			{
				a_volume = 1;
			}
			
			m_volumeLeft = a_volume;
			m_player.setVolume(m_volumeLeft, m_volumeRight);
		}
	}
	
	public void SetVolumeRight(float a_volume)
	{
		if (m_player != null)
		{
			if (a_volume < 0)
			{
				a_volume = 0;
			}
			if (a_volume > 1)
			{
				a_volume = 1;
			}
			
			m_volumeRight = a_volume;
			m_player.setVolume(m_volumeLeft, m_volumeRight);
		}
	}
	
	/**
	* Set the both the Right and Left channel volume
	* @param a_volume Volume in range of [0,1]	 *
	*/
	public void SetVolume(float a_volume)
	{
		if (m_player != null)
		{
			if (a_volume < 0)
			{
				a_volume = 0;
			}
			if (a_volume > 1)
			{
				a_volume = 1;
			}
			// Setting both sides replaces any pan or gain applied directly to the player.
			m_volumeRight = a_volume;
			m_volumeLeft = a_volume;
			m_player.setVolume(m_volumeLeft, m_volumeRight);
		}
	}
	
	public void Update()
	{
		
	}
	
	public void UpdatePre()
	{
		
	}
	
	public void UpdatePost()
	{
		
	}
	
	public float GetVolumeRight()
	{
		return m_volumeRight;
	}
	
	public float GetVolumeLeft()
	{
		return m_volumeLeft;
	}
	
	public float GetVolume()
	{
		// The mean of the two sides. For example, 1 and 0.5 give 0.75.
		return (m_volumeLeft + m_volumeRight) / 2.0f;
	}
	
	public boolean IsPlaying()
	{
		boolean rValue = false;
		try
		{
			if (m_player != null)
			{
				rValue = m_player.isPlaying();
			}
		}
		catch(Exception e)
		{
			//this happen if the player hasnt inited
			Log.e(TAG, "ESPAudioChannel::IsPlaying() error: " + e.getMessage(), e);
			// isPlaying throws when the player is in an error or uninitialized state. Clearing
			// resets the fields and the player, and the method returns false.
			Clear();
		}
		return rValue;
	}
	
	/**
	* Plays a sound given by an absolute file path or a path under the assets folder.
	* @param a_filename File name of the sound. Paths not starting with "/" are looked up
	* under the assets/ path.
	* @param a_loop if true, sound will loop till stopped
	* @return AudioSrcId 
	*/
	public int Play(String a_filename, float a_gain, float a_pan, float a_pitch, boolean a_loop)
	{
		// The id is reset first so any failure, including missing audio focus, returns -1.
		m_audioSrcId = -1;
		
		if (ESPAudioCore.s_audioFocusGranted)
		{
			// Every Play reloads the source, even when Preload has already loaded the same path.
			CreateMediaPlayer(a_filename);
			if (m_player == null)
			{
				Log.e(TAG, "Play: Failed to create channel media player");
			}
			else
			{
				try
				{
					// prepare blocks until the source is ready. A start without a prepare after a
					// reset would throw.
					m_player.prepare();
					m_player.seekTo(0);
					m_player.setLooping(a_loop);
					m_player.start();
					
					//set the returning id
					m_paused = false;
					m_audioSrcId = s_nextAudioSrcId;
					s_nextAudioSrcId = s_nextAudioSrcId + 1;
					// The counter wraps before overflow. After id MAX_VALUE-1 is handed out, the
					// counter reaches MAX_VALUE and is reset to 0.
					if (s_nextAudioSrcId >= Integer.MAX_VALUE)
					{
						s_nextAudioSrcId = 0;
					}
					
				}
				catch (Exception ex)
				{
					Log.e(TAG, "error: " + ex.getMessage(), ex);
				}
			}
		}
		
		return m_audioSrcId;
	}
	
	public void Pause()
	{
		try
		{
			// m_paused is set only for a player that was actually playing. Resume uses that flag
			// to decide whether to restart.
			if ((m_player != null) && (m_player.isPlaying()))
			{
				m_player.pause();
				m_paused = true;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Pause: error state. Maybe the internal player engine has not been initialized or has been released.");
		}
	}
	
	public void Resume()
	{
		if (ESPAudioCore.s_audioFocusGranted)
		{
			// Only a channel paused by Pause restarts here. A channel halted by Stop has m_paused
			// false and stays silent.
			if ((m_player != null) && (m_paused))
			{
				m_player.start();
				m_paused = false;
			}
		}
	}
	
	public void Stop()
	{
		if (m_player != null)
		{
			// Uses pause rather than stop, so the player stays prepared and Rewind or a new Play
			// can follow.
			m_player.pause();
			m_paused = false;
		}
	}
	
	public void Rewind()
	{
		if (m_player != null)
		{
			// A stopped MediaPlayer must be prepared again before it can start, hence stop,
			// prepare, seek, start.
			m_player.stop();
			try 
			{
				m_player.prepare();
				m_player.seekTo(0);
				m_player.start();
				m_paused = false;
			}
			catch(Exception e)
			{
				Log.e(TAG, "rewindBackgroundMusic: error state");
			}
		}
	}
	
	public void Preload(String a_path)
	{
		// Clear sets the path to "" rather than null, so after a Clear any non-empty path loads.
		// Preload only sets the data source and does not prepare it.
		if (m_currentPath == null)
		{
			CreateMediaPlayer(a_path);
		}
		else
		{
			if (!m_currentPath.equals(a_path))
			{
				CreateMediaPlayer(a_path);
			}
		}
	}
}

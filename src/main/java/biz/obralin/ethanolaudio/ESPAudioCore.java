/*
 * Manages a pool of at most 32 playback channels grouped into banks, and owns the app's audio
 * focus request. SetSoundBanks must run before Play, because Play returns -1 for any bank index
 * that has not been created. Play picks an idle channel in the requested bank and returns the id
 * that channel gives back; the per-sound calls (Pause, Stop, SetGain, the volume queries and so
 * on) find the channel again by comparing that id with each channel's m_audioSrcId. A static
 * volume scalar is multiplied into channel volume and gain. The static s_audioFocusGranted flag is
 * shared with the focus listener, which clears it on permanent loss, and EnableAudio requests
 * focus again.
 */
package biz.obralin.ethanolaudio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ESPAudioCore
{
    private static final String TAG = "ESPAudioCore";
    /**
     * Global volume between 0 and 1, reset to 1.0 by Init; static, so every instance shares it.
     */
    public static float s_globalVolumeScalar;
    private ESPAudioCore$ESPOnAudioFocusChangeListener m_focusListener;
    /**
     * Set only when a focus request is granted, and cleared by the focus listener on permanent
     * focus loss.
     */
    public static boolean s_audioFocusGranted;
    AudioManager m_audioManager;

    private static int s_semaphoreLockCount = 0;

    private static final int MAX_CHANNELS = 32;

    private Semaphore m_semaphore;

    /**
     * Flat view of every created channel indexed by channel id; End walks it to clear channels.
     */
    private ESPAudioChannel m_channels[] = new ESPAudioChannel[MAX_CHANNELS];
    /**
     * Banks in creation order; the bank index passed to Play selects one of these lists.
     */
    ArrayList<ArrayList<ESPAudioChannel>> m_banks = new ArrayList<ArrayList<ESPAudioChannel>>();
    Map<Integer, ESPAudioChannel> m_channelMap = new HashMap<Integer, ESPAudioChannel>();

    /**
     * Static, so each new instance replaces the context that all code reading this field sees.
     */
    public static Context s_context;

    public ESPAudioCore( Context context )
    {
        Log.i( TAG, "ESPAudioCore()" );
        s_context = context;

        m_audioManager = (AudioManager)s_context.getSystemService( Context.AUDIO_SERVICE );
        m_focusListener = new ESPAudioCore$ESPOnAudioFocusChangeListener( this );
        // Reset before the request so a denied request leaves the flag false instead of keeping a
        // value from an earlier instance.
        s_audioFocusGranted = false;
        int focusRequestResult = m_audioManager.requestAudioFocus( m_focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
        if ( focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
        {
            s_audioFocusGranted = true;
        }

        // Runs after the focus request, so the core starts with no banks whatever the request
        // result.
        Init();

        Log.i( TAG, "--ESPAudioCore()" );
    }

    public void End()
    {
        // Clears every created channel first, because Init below only drops the references; Init
        // also resets the global volume to 1.0.
        for ( int i = 0; i < MAX_CHANNELS; ++i )
        {
            // If playing, will stop and unload, if loaded it will unload, otherwise does nothing
            if ( m_channels[i] != null ) m_channels[i].Clear();
        }

        Init(); // clear existing channel and bank data
    }

    /**
     * Linear scan of all banks in bank order that returns the first channel whose m_audioSrcId
     * equals taskId, or null when none does, so callers treat an unknown id as a no-op.
     */
    ESPAudioChannel GetChannelForAudioSrcId(final int taskId)
    {
        LockSemaphore();

        for ( int i = 0; i < m_banks.size(); ++i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                if ( taskId == channel.m_audioSrcId )
                {
                    UnlockSemaphore();
                    return channel;
                }
            }
        }

        UnlockSemaphore();
        return null;
    }

    public float GetChannelVolume( int taskId )
    {
        LockSemaphore();
        float ret = 0.0f;

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );

        if ( channel != null )
        {
            // The global scalar is applied here on read as well as in SetChannelVolume on write;
            // an unknown id yields 0.
            ret = channel.GetVolume() * s_globalVolumeScalar;
        }

        UnlockSemaphore();
        return ret;
    }

    public float GetVolume()
    {
        return s_globalVolumeScalar;
    }

    public boolean IsPlaying( int taskId )
    {
        LockSemaphore();

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );
        boolean ret = false;
        if ( channel != null )
        {
            ret = channel.IsPlaying();
        }

        UnlockSemaphore();

        return ret;
    }

    public void LockSemaphore()
    {
    }

    public void Pause( final int taskId )
    {
        LockSemaphore();

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );

        if ( channel != null )
        {
            channel.Pause();
        }

        UnlockSemaphore();
    }

    public void PauseAll()
    {
        LockSemaphore();

        for ( int i = 0; i < m_banks.size(); ++i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                channel.Pause();
            }
        }

        UnlockSemaphore();
    }

    public int Play( String resName,
                     int channel,
                     float pitch,
                     float pan,
                     float gain,
                     boolean loop )
    {
        Log.i( TAG, "ESPAudioCore::Play() " + resName );
        LockSemaphore();

        // Only an index at or beyond the bank count is rejected here, and the index is expected to
        // be non-negative. Before SetSoundBanks has run, every call returns -1.
        if ( channel >= m_banks.size() )
        {
            UnlockSemaphore();
            return -1;
        }

        int audioSrcId = -1;

        Log.i( TAG, "PlayEffect " + resName + ", bank: " + channel + ", pitch: " + pitch + ", pan: " + pan + ", gain: " + gain + ", loop: " + loop );

        ESPAudioChannel chosenChannel = null;

        // Sounds are matched by String.hashCode alone, so two names with the same hash count as
        // the same sound here and in Unload.
        int hash = resName.hashCode();

        ArrayList<ESPAudioChannel> bank = m_banks.get( channel );

        // look for older tasks with same hash
        for ( ESPAudioChannel chnl : bank )
        {
            boolean betterMatch = false;
            // First pass: among idle channels last used for this hash, take the one with the
            // lowest m_audioSrcId; the strict comparison keeps the earlier channel in bank order
            // on a tie. Example: channels with ids 5 (playing, same hash), 7 (idle, same hash) and
            // 3 (idle, other hash) give 7.
            if ( hash == chnl.m_audioSrcHash )
            {
                if ( !chnl.IsPlaying() )
                {
                    if ( ( chosenChannel == null ) || ( chnl.m_audioSrcId < chosenChannel.m_audioSrcId ) )
                    {
                        betterMatch = true;
                    }
                }
            }

            if ( betterMatch )
            {
                chosenChannel = chnl;
            }
        }

        // tag on back an empty one
        if ( chosenChannel == null )
        {
            // Second pass, only when no idle channel held this sound: take any idle channel with
            // the lowest m_audioSrcId. In the example above, if 7 were playing, 3 would be chosen.
            for ( ESPAudioChannel chnl : bank )
            {
                if ( !chnl.IsPlaying() )
                {
                    if ( ( chosenChannel == null ) || ( chnl.m_audioSrcId < chosenChannel.m_audioSrcId ) )
                    {
                        chosenChannel = chnl;
                    }
                }
            }
        }

        // When every channel in the bank is playing, nothing is started and -1 is returned.
        if ( chosenChannel != null )
        {
            audioSrcId = chosenChannel.Play( resName, pitch, pan, gain, loop );
        }

        UnlockSemaphore();

        Log.i( TAG, "--ESPAudioCore::Play() " + resName );

        return audioSrcId;
    }

    public int Preload( String resName )
    {
        return -1;
    }

    public void Resume( final int taskId )
    {
        LockSemaphore();

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );
        if ( channel != null )
        {
            channel.Resume();
        }

        UnlockSemaphore();
    }

    public void ResumeAll()
    {
        LockSemaphore();

        for ( int i = 0; i < m_banks.size(); ++i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                channel.Resume();
            }
        }

        UnlockSemaphore();
    }

    public void SetChannelVolume( int taskId, float volume )
    {
        LockSemaphore();

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );

        if ( channel != null )
        {
            // Stores the requested volume already scaled, so 0.8 with a global scalar of 0.5 is
            // passed on as 0.4.
            channel.SetVolume( volume * s_globalVolumeScalar );
        }

        UnlockSemaphore();
    }

    public void SetGain( final int taskId, float gain )
    {
        LockSemaphore();

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );
        if ( channel != null )
        {
            // Gain is scaled the same way as volume, while pan in SetPan is passed through
            // unscaled.
            channel.SetGain( gain * s_globalVolumeScalar );
        }

        UnlockSemaphore();
    }

    public void SetPan( final int taskId, float pan )
    {
        LockSemaphore();

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );
        if ( channel != null )
        {
            channel.SetPan( pan );
        }

        UnlockSemaphore();
    }

    public void SetPitch( final int taskId, float pitch )
    {

    }

    public void SetSoundBanks( int[] channelCounts, int numChannels )
    {
        Log.i( TAG, "ESPAudioCore::SetSoundBanks()" );
        LockSemaphore();

        if ( m_channelMap == null )
        {
            m_channelMap = new HashMap<Integer, ESPAudioChannel>();
        }
        m_channelMap.clear();

        int channelIndex = 0;

        // numChannels is the number of banks, and channelCounts must hold at least that many
        // entries. Channel ids continue across banks, so each bank gets a consecutive id range.
        for ( int i = 0; i < numChannels; ++i )
        {
            ArrayList<ESPAudioChannel> bank = new ArrayList<ESPAudioChannel>();

            for ( int j = 0; j < channelCounts[i]; ++j )
            {
                // Caps the pool at MAX_CHANNELS. The break leaves only the inner loop, so later
                // banks are still added, but empty. Example: counts {20, 20, 4} give bank 0 ids 0
                // to 19, bank 1 ids 20 to 31 and bank 2 no channels, and Play on bank 2 returns
                // -1.
                if ( channelIndex >= MAX_CHANNELS )
                {
                    break;
                }

                ESPAudioChannel channel = new ESPAudioChannel();
                channel.m_channelId = channelIndex;
                m_channels[channelIndex] = channel;
                bank.add( channel );
                m_channelMap.put( channelIndex, channel );
                channelIndex++;
            }

            m_banks.add( bank );
        }

        UnlockSemaphore();
        Log.i( TAG, "--ESPAudioCore::SetSoundBanks()" );
    }

    public void SetVolume( float volumeScalar )
    {
        // Out-of-range values are rejected with a warning and the previous scalar is kept. A new
        // scalar affects only later SetChannelVolume, SetGain and GetChannelVolume calls, not
        // volumes already set on channels.
        if ( ( volumeScalar < 0.0f ) || ( volumeScalar > 1.0f ) )
        {
            Log.w( TAG, "Volume out of range!" );
            return;
        }

        s_globalVolumeScalar = volumeScalar;
    }

    public void Stop( final int taskId )
    {
        LockSemaphore();

        ESPAudioChannel channel = GetChannelForAudioSrcId( taskId );
        if ( channel != null )
        {
            channel.Stop();
        }

        UnlockSemaphore();
    }

    public void StopAll()
    {
        LockSemaphore();

        for ( int i = 0; i < m_banks.size(); ++ i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                channel.Stop();
            }
        }

        UnlockSemaphore();
    }

    public void Unload( String resName )
    {
        LockSemaphore();

        int hash = resName.hashCode();

        for ( int i = 0; i < m_banks.size(); ++ i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                // Clears every matching channel in every bank, whether it is playing or not.
                if ( hash == channel.m_audioSrcHash )
                {
                    channel.Clear();
                }
            }
        }

        UnlockSemaphore();
    }

    public void UnlockSemaphore()
    {
    }

    public void Update()
    {
        LockSemaphore();

        // Each of the three update passes visits every channel of every bank in bank order.
        for ( int i = 0; i < m_banks.size(); ++i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                channel.Update();
            }
        }

        UnlockSemaphore();
    }

    public void UpdatePre()
    {
        LockSemaphore();

        for ( int i = 0; i < m_banks.size(); ++i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                channel.UpdatePre();
            }
        }

        UnlockSemaphore();
    }

    public void UpdatePost()
    {
        LockSemaphore();

        for ( int i = 0; i < m_banks.size(); ++i )
        {
            ArrayList<ESPAudioChannel> bank = m_banks.get( i );
            for ( ESPAudioChannel channel : bank )
            {
                channel.UpdatePost();
            }
        }

        UnlockSemaphore();
    }

    private void Init()
    {
        Log.i( TAG, "ESPAudioCore::Init()" );
        // Replaces the containers instead of clearing them, so channels in the old ones are
        // dropped without being stopped; End clears them before calling this.
        m_banks = new ArrayList<ArrayList<ESPAudioChannel>>();

        m_channels = new ESPAudioChannel[MAX_CHANNELS];

        m_channelMap = new HashMap<Integer, ESPAudioChannel>();

        m_semaphore = new Semaphore( 0, true );

        s_globalVolumeScalar = 1.0f;

        Log.i( TAG, "--ESPAudioCore::Init()" );
    }

    public void EnableAudio()
    {
        Log.i( TAG, "EnableAudio" );
        // Requests focus only while the flag is false, so repeated calls while focus is held do
        // nothing.
        if ( !s_audioFocusGranted )
        {
            Log.i( TAG, "  Don't have focus, requesting..." );
            int focusRequestResult = m_audioManager.requestAudioFocus( m_focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
            if ( focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
            {
                s_audioFocusGranted = true;
                // tell engine we are running in foreground so it can kick back off
                AudioWrapperJNI.OnForegrounded();
                Log.i( TAG, "    GRANTED!" );
            }
            else
            {
                // A denied request leaves the flag false, so calling again retries the request.
                Log.i( TAG, "    DENIED!" );
            }
        }
    }
}

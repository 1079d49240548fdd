/*
 * Reacts to system audio focus changes for one ESPAudioCore by driving the native audio layer
 * through AudioWrapperJNI. Permanent loss stops everything, clears the shared
 * ESPAudioCore.s_audioFocusGranted flag and gives focus up, so focus must later be requested again
 * through ESPAudioCore.EnableAudio. Transient loss only pauses and a full gain resumes, both only
 * while ToonApplication reports the app in the foreground. Every other focus code is only logged.
 */
package biz.obralin.ethanolaudio;

import android.media.AudioManager;
import android.util.Log;

import biz.obralin.toonrunner.ToonApplication;

public class ESPAudioCore$ESPOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * The owning core, kept so the permanent-loss branch can reach its AudioManager.
     */
    final ESPAudioCore this$0;
    public ESPAudioCore$ESPOnAudioFocusChangeListener(final ESPAudioCore audioCore)
    {
        this$0 = audioCore;
    }
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
        {
            Log.i( "ESPAudioCore", "ESPOnAudioFocusChangeListener: AUDIOFOCUS_GAIN" );
            // Focus regained while the app is in the background does not restart any audio.
            if ( ToonApplication.isApplicationInForeground() )
            {
                AudioWrapperJNI.OnForegrounded();
                AudioWrapperJNI.ResumeBackgroundMusic();
                AudioWrapperJNI.ResumeAllSounds();
            }
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        {
            Log.i( "ESPAudioCore", "ESPOnAudioFocusChangeListener: AUDIOFOCUS_GAIN_TRANSIENT" );
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
        {
            Log.i( "ESPAudioCore", "ESPOnAudioFocusChangeListener: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK" );
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
        {
            Log.i( "ESPAudioCore", "ESPOnAudioFocusChangeListener: AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE" );
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
        {
            Log.i( "ESPAudioCore", "ESPOnAudioFocusChangeListener: AUDIOFOCUS_LOSS" );

            // FINAL STOP WHEN PERMANENTLY LOST FOCUS
            ESPAudioCore.s_audioFocusGranted = false;
            // The flag is cleared before stopping, so a later EnableAudio call will request focus
            // again instead of skipping the request.
            AudioWrapperJNI.StopBackgroundMusic();
            AudioWrapperJNI.StopAllSounds();
            AudioWrapperJNI.OnBackgrounded();

            // Passes itself, the listener object the core registered, so the same registration is
            // the one given up.
            this$0.m_audioManager.abandonAudioFocus(this);
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            Log.i( "ESPAudioCore", "ESPOnAudioFocusChangeListener: AUDIOFOCUS_LOSS_TRANSIENT" );

            // NOTE - THIS ACTS AS A PAUSE (AUDIO ROUTING AWAY BUT WILL GET BACK)
            if ( ToonApplication.isApplicationInForeground() )
            {
                // Pauses instead of stopping and leaves s_audioFocusGranted true, so the matching
                // AUDIOFOCUS_GAIN resumes the same music and sounds without a new focus request.
                AudioWrapperJNI.PauseBackgroundMusic();
                AudioWrapperJNI.PauseAllSounds();
                AudioWrapperJNI.OnBackgrounded();
            }

        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        {
            Log.i( "ESPAudioCore", "ESPOnAudioFocusChangeListener: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK" );
        }
    }
}

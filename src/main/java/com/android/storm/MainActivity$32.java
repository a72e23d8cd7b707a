/*
 * Dialog click handler that closes the dialog, then either shows the save dialog or finishes the
 * activity, depending on the owning activity's paused flag.
 */
package com.android.storm;

import android.content.DialogInterface;

import com.game.engine.audio.SoundEffect;
import com.game.core.sound.SoundBank;

final class MainActivity$32
implements DialogInterface.OnClickListener
{
    private MainActivity activity;

    MainActivity$32(MainActivity main)
    {
        super();
        this.activity = main;
    }

    @Override
    public final void onClick(DialogInterface dia, int id)
    {
        if (MainActivity.musicEnabled == true)
        {
            SoundEffect soundEffect = SoundBank.buttonSound.updateAmbient();
            // The sound bank may return no effect, so the volume is set only when one exists.
            if (soundEffect != null)
            {
                soundEffect.setVolume(0.7f);
            }
        }
        dia.cancel();
        // Reads paused from the activity given to the constructor, but acts on the static
        // instance.
        if (this.activity.paused == false)
        {
            MainActivity.instance.showSaveDialog();
        }
        else
        {
            MainActivity.instance.finish();
        }
    }
}

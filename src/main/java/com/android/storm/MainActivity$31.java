/*
 * Dialog button listener that plays the button sound at 0.7 volume when MainActivity.musicEnabled
 * is set, closes the dialog, and then calls saveGame on the MainActivity given to its constructor.
 */
package com.android.storm;

import android.content.DialogInterface;

import com.game.engine.audio.SoundEffect;
import com.game.core.sound.SoundBank;

final class MainActivity$31
implements DialogInterface.OnClickListener
{
    private MainActivity activity;

    MainActivity$31(MainActivity main)
    {
        super();
        this.activity = main;
    }

    @Override
    public final void onClick(DialogInterface dia, int which)
    {
        if (MainActivity.musicEnabled == true)
        {
            SoundEffect soundEffect = SoundBank.buttonSound.updateAmbient();
            if (soundEffect != null)
            {
                soundEffect.setVolume(0.7f);
            }
        }
        dia.cancel();
        this.activity.saveGame();
    }
}

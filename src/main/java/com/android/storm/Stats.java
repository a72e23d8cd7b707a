/*
 * End-of-game screen. onCreate fills text views from UpgradeManager's counters and the difficulty;
 * when submitScores is set and an OpenFeint user is logged in, it also posts up to three
 * leaderboard scores for the current difficulty. The pending score fields are then cleared in
 * every case, so each set is posted at most once. Looping stats music follows the sound preference
 * in onResume, and a touch release or back-key release returns to the FrontEnd menu, while menu
 * and home keys are swallowed.
 */
package com.android.storm;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrirel.R;
import com.game.engine.core.OpenFeintCore;
import com.game.engine.leaderboard.LeaderboardId;
import com.game.engine.leaderboard.ScoreSubmitter;
import com.game.upgrade.UpgradeManager;

public class Stats extends Activity 
{        
	private MediaPlayer music;
	/**
	 * Read and reset by onCreate; nothing in this class sets it true.
	 */
	public static boolean submitScores = false;
	public static int pendingCount = 0;
	/**
	 * The total submitted to the first leaderboard; pendingCount is only ever reset here.
	 */
	public static long pendingTotal = 0;
    
    
    /**
     * Same pattern as FrontEnd.stopMusic: release and null the player so onResume can create a
     * fresh one.
     */
    private void stopMusic()
    {
	    if (music != null)
	    {
		music.stop();
		music.release();
		music = null;
		System.gc();
	    }   	    	
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 

        // Clearing gameStarted makes a later SplashScreen start show the splash and menu instead
        // of jumping back into MainActivity.
        FrontEnd.gameStarted = false;
        TextView tl = null;
        tl = (TextView) findViewById(R.id.DifficultyLevel);
        // Every view lookup is null-checked, so a layout missing any of these ids just skips that
        // line.
        if (tl != null)
        {
        		// Difficulty 0, 1 and 2 map to easy, normal and hard; any other value leaves the
        		// label's layout text as it is.
        		if (MainActivity.difficulty == 2)
        		{
        			tl.setText("Difficulty : hard");
        		}
        		else if (MainActivity.difficulty == 1)
        		{
        			tl.setText("Difficulty : normal");
        		}
        		if (MainActivity.difficulty == 0)
        		{
        			tl.setText("Difficulty : easy");
        		}
        } 
        tl = (TextView) findViewById(R.id.TotalAISoldiersKilled);
        if (tl != null)
        {
        		tl.setText("Enemy soldiers killed : " + UpgradeManager.enemiesKilled);
        } 
        tl = (TextView) findViewById(R.id.TotalMonstersKilled);
        if (tl != null)
        {
        		tl.setText("Monsters killed : " + UpgradeManager.monstersKilled);
        } 
        tl = (TextView) findViewById(R.id.TotalPlayerSoldiersKilled);
        if (tl != null)
        {
        		tl.setText("Player soldiers killed : " + UpgradeManager.playerSoldiersKilled);
        } 
        tl = (TextView) findViewById(R.id.TotalPlayerClericsKilled);
        if (tl != null)
        {
        		tl.setText("Player clerics killed : " + UpgradeManager.playerClericsKilled);
        } 
        tl = (TextView) findViewById(R.id.TotalSoldiersRecruited);
        if (tl != null)
        {
        		tl.setText("Soldiers recruited : " + UpgradeManager.soldiersRecruited);
        } 
        tl = (TextView) findViewById(R.id.TotalClericsRecruited);
        if (tl != null)
        {
        		tl.setText("Clerics recruited : " + UpgradeManager.clericsRecruited);
        } 
        tl = (TextView) findViewById(R.id.TotalSoldiersHardened);
        if (tl != null)
        {
        		tl.setText("Soldiers battle hardened : " + UpgradeManager.veteransPromoted);
        } 
        tl = (TextView) findViewById(R.id.TotalSoldierRetreats);
        if (tl != null)
        {
        		tl.setText("Enemy soldier retreats : " + UpgradeManager.enemyRetreats);
        } 
        tl = (TextView) findViewById(R.id.TotalBuildingUpgrades);
        if (tl != null)
        {
        		tl.setText("Building upgrades : " + UpgradeManager.upgradeCount);
        } 
        tl = (TextView) findViewById(R.id.TotalHerosRecruited);
        if (tl != null)
        {
        		tl.setText("Heroes recruited : " + UpgradeManager.heroesRecruited);
        } 
        tl = (TextView) findViewById(R.id.TotalGoldCollected);
        if (tl != null)
        {
        		// Gold shown is the sum of two counters, e.g. coinGold 120 and bountyGold 30
        		// display as "Gold collected : 150".
        		tl.setText("Gold collected : " + (UpgradeManager.coinGold + UpgradeManager.bountyGold));
        } 
        tl = (TextView) findViewById(R.id.TotalXPGained);
        if (tl != null)
        {
        		tl.setText("XP points gained : " + UpgradeManager.experienceGained);
        } 
        tl = (TextView) findViewById(R.id.GameTime);
        if (tl != null)
        {
        		tl.setText("Game time (minutes) : " + UpgradeManager.gameMinutes);
        } 
        tl = (TextView) findViewById(R.id.Score);
        if (tl != null)
        {
        		tl.setText("Score - " + UpgradeManager.totalScore);
        }
        tl = (TextView) findViewById(R.id.TouchScreen);
        if (tl != null)
        {
        		tl.setText("Touch screen to continue");
        }         
        // All three conditions must hold to submit; getInstance is reached only when
        // openFeintEnabled is true, that is, after FrontEnd has set OpenFeintCore up.
        if (Stats.submitScores == true)
        {
        		if (FrontEnd.openFeintEnabled == true)
        		{
        			if (OpenFeintCore.getInstance().isLoggedIn() == true)
        			{
	        			// First submission: pendingTotal goes to a leaderboard chosen by
	        			// difficulty, one id per level; for a difficulty outside 0 to 2, lid stays
	        			// null.
	        			ScoreSubmitter s = new ScoreSubmitter(pendingTotal);
	                    final Stats stats = this;
	                    LeaderboardId lid = null;
	                    if (MainActivity.difficulty == 2) 
	                    {
	                    	lid = new LeaderboardId("645584");
	                    } 
	                    else if (MainActivity.difficulty == 1) 
	                    {
	                    	lid = new LeaderboardId("645574");
	                    }
	                    if (MainActivity.difficulty == 0) 
	                    {
	                    	lid = new LeaderboardId("645564");
	                    }
	                    // The failure callback is empty, so a failed submission is ignored and not
	                    // retried.
	                    ScoreSubmitter.ScoreCallback callBack = new ScoreSubmitter.ScoreCallback()
	                    {
	            				@Override
	            				public final void onFailure(String failCode) 
	            				{
	            				}
	                    };
	                    s.submit(lid, callBack);                    

	        			// Second submission: the game length in minutes goes to a per-difficulty
	        			// board, chosen the same way.
	        			ScoreSubmitter ss = new ScoreSubmitter(UpgradeManager.gameMinutes);
	                    LeaderboardId llid = null;
	                    if (MainActivity.difficulty == 2) 
	                    {
	                    	llid = new LeaderboardId("651454");
	                    } 
	                    else if (MainActivity.difficulty == 1) 
	                    {
	                    	llid = new LeaderboardId("651464");
	                    }
	                    if (MainActivity.difficulty == 0) 
	                    {
	                    	llid = new LeaderboardId("651474");
	                    }
	                    ScoreSubmitter.ScoreCallback lCallBack = new ScoreSubmitter.ScoreCallback()
	                    {
	            				@Override
	            				public final void onFailure(String failCode) 
	            				{
	            				}
	                    };
	                    ss.submit(llid, lCallBack);   
	                    
	                    // The third submission happens only when at least one veteran was
	                    // promoted, so a zero count posts nothing.
	                    if (UpgradeManager.veteransPromoted > 0)
	                    {
	            			    ScoreSubmitter sc = new ScoreSubmitter(UpgradeManager.veteransPromoted);
	                        LeaderboardId lcid = null;
	                        if (MainActivity.difficulty == 2) 
	                        {
	                        	lcid = new LeaderboardId("651484");
	                        } 
	                        else if (MainActivity.difficulty == 1) 
	                        {
	                        	lcid = new LeaderboardId("651514");
	                        }
	                        if (MainActivity.difficulty == 0) 
	                        {
	                        	lcid = new LeaderboardId("651524");
	                        }
	                        ScoreSubmitter.ScoreCallback lcCallBack = new ScoreSubmitter.ScoreCallback()
	                        {
	                				@Override
	                				public final void onFailure(String failCode) 
	                				{
	                				}
	                        };
	                        sc.submit(lcid, lcCallBack);  
	                    }
        			}
        		}
        }
        // This reset runs outside the checks, so pending scores are dropped even when OpenFeint is
        // off or no one is logged in.
        Stats.submitScores = false;
        Stats.pendingCount = 0;
        Stats.pendingTotal = 0;
    }

    @Override 
    public void onPause()
    {
    	super.onPause();
    }

    @Override 
    public void onDestroy()
    {
	// Unlike FrontEnd, this screen releases its player only in onDestroy; onPause leaves it
	// running.
	stopMusic();
	super.onDestroy();
    }    
    
    @Override 
    public void onResume()
    {
    	// Creates and starts the looping player once while sound is enabled; if the preference was
    	// turned off, any playing music is stopped.
    	if (Options.isSoundEnabled(this.getBaseContext()) == true)
    	{
        		if (music == null)
        		{
        			music = MediaPlayer.create(this, R.raw.stats);
            	    music.setAudioStreamType(AudioManager.STREAM_MUSIC);
        			music.setLooping(true);
        			music.setVolume(1, 1);
        			music.start();
        		}
        	}
        	else
        	{
        		stopMusic();
        	}  
    	super.onResume();
    }            

    @Override 
    public boolean onTouchEvent(MotionEvent event)
    {
    	    final int action = event.getAction();
    	    // Only ACTION_UP navigates, so the menu opens when the finger lifts, and true consumes
    	    // the rest of the gesture.
    	    if (action == MotionEvent.ACTION_UP)
    	    {
    	    		// A new FrontEnd is started explicitly rather than returned to, and this
    	    		// screen finishes.
    	    		Intent intent = new Intent();
			intent.setClass(this, com.android.storm.FrontEnd.class);
			startActivity(intent);
			finish();    	    	
    	    }
	return true;
    }
       
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
	  // Menu, home and back presses are consumed on key down; back is acted on in onKeyUp.
	  if (keyCode == KeyEvent.KEYCODE_MENU)
      {
         return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_HOME)
      {
         return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }
   
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) 
   {
	  if (keyCode == KeyEvent.KEYCODE_MENU)
      {
         return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_HOME)
      {
         return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK)
      {
    	  	// A back release does the same as a touch release, starting FrontEnd and finishing;
    	  	// the event is still passed on to super afterwards.
    	  	Intent intent = new Intent();
		intent.setClass(this, com.android.storm.FrontEnd.class);
		startActivity(intent);
		finish();
      }	  
      return super.onKeyUp(keyCode, event);
   }
}

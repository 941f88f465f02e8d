/*
 * Loads, expands and saves a playlist on the IntentService worker thread, handling one queued
 * request at a time, and reports each outcome as a local broadcast. Each step's status is kept in
 * a volatile field and also written to shared preferences under "STATUS", so static helpers such
 * as isLoading can read it without a service instance. The current playlist lives in a static
 * field shared with callers; EXPAND and SAVE work on that field, so a successful LOAD or a
 * setLoadedPlaylist call must come first. CANCEL is acted on in onStartCommand on the main thread,
 * which marks the running loader or expander cancelled and stops the service.
 */
package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581536431_7b05894b12_PlaylistManager extends IntentService {
   /**
    * Shared by all instances of the service. It is replaced after a successful LOAD or EXPAND and
    * is read by EXPAND and SAVE.
    */
   private static Playlist loadedPlaylist = null;
   private LocalBroadcastManager broadcaster;
   /**
    * Volatile because onStartCommand and onDestroy set its state on the main thread while the
    * worker thread uses it; it is reused for both loading and saving.
    */
   private volatile Playlist.PlaylistLoader playlistIo;
   private volatile Playlist.PlaylistExpander expander;
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Set by a CANCEL intent and never cleared in this class, so it stays true for the rest of this
    * service instance's life.
    */
   private volatile boolean cancelled;


   public Shoutcastradio_1581536431_7b05894b12_PlaylistManager() {
      super("Shoutcastradio_1581536431_7b05894b12_PlaylistManager");
   }

   /**
    * A max age of 0 turns off the staleness check in loadPlaylist, which only applies when
    * maxAgeMillis > 0.
    */
   static Intent createLoadIntent(Context context, String fileName) {
      Intent i = new Intent("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.action.LOAD", (Uri)null, context, Shoutcastradio_1581536431_7b05894b12_PlaylistManager.class);
      i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", fileName);
      i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return i;
   }

   /**
    * Returns null if the load is cancelled, fails, is stale or finds no file. A cancel leaves the
    * status at LOADING; the other cases set their own status.
    */
   private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
      Playlist playlist = null;
      this.playlistIo = new Playlist.PlaylistLoader();
      if(this.playlistIo != null) {
         try {
            // The time is taken before the load, so the age is measured from the moment the load
            // started.
            long now = System.currentTimeMillis();
            this.playlistIo.load(this, fileName);
            if(!this.playlistIo.isCancelled() && !this.playlistIo.hasFailed()) {
               long age = now - this.playlistIo.timestamp;
               // Example: with the 86400000 ms default and a file timestamp 90000000 ms before
               // now, age is 90000000, which exceeds the limit, so the result is STALE; a
               // timestamp in the future gives a negative age, which is STALE too.
               if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                  this.setStatus(PlaylistStatus.STALE);
                  return playlist;
               }

               // This is the only path that returns a non-null playlist.
               playlist = this.playlistIo.getPlaylist(this);
               this.setStatus(PlaylistStatus.FRESH);
            } else if(this.playlistIo.hasFailed()) {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
         } catch (FileNotFoundException notFound) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException ioError) {
            ioError.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   /**
    * Returns UNKNOWN when no status was ever stored. valueOf throws if the stored string is not a
    * PlaylistStatus name. The preferences file name must match the one in putStatus.
    */
   static PlaylistStatus readStatus(ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences pref = context.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager", 0);
      if(pref != null && pref.contains("STATUS")) {
         String statusName = pref.getString("STATUS", status.name());
         status = PlaylistStatus.valueOf(statusName);
      }

      return status;
   }

   /**
    * This is the start of every action string and broadcast action string used here, but not of
    * the extra keys, which use a shorter prefix.
    */
   public static String getActionPrefix() {
      return "com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.";
   }

   /**
    * Lets other code install the playlist that EXPAND and SAVE act on, without a LOAD.
    */
   static void setLoadedPlaylist(Playlist playlist) {
      loadedPlaylist = playlist;
   }

   /**
    * A null playlist or a null or empty file name is rejected with ERROR_SAVING and an error
    * broadcast. Otherwise playlistIo is replaced by a loader wrapping the playlist, which writes
    * it out and ends in SAVED plus a PLAYLIST_SAVED broadcast.
    */
   private void savePlaylist(Playlist playlist, String fileName) {
      if(playlist == null || fileName == null || "".equals(fileName)) {
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(fileName, null);
         return;
      }

      // SAVING is set before playlistIo is replaced because onDestroy does not mark playlistIo
      // cancelled while the status is SAVING. A CANCEL intent still does.
      this.setStatus(PlaylistStatus.SAVING);
      this.playlistIo = new Playlist.PlaylistLoader(playlist);
      if(this.playlistIo == null) {
         return;
      }

      try {
         this.playlistIo.save(this, fileName);
         this.setStatus(PlaylistStatus.SAVED);
         this.broadcastPlaylistSaved(fileName);
      } catch (IOException ioError) {
         ioError.printStackTrace();
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(fileName, null);
      }

   }

   /**
    * The field supplies broadcastError's STATUS extra, and the preference copy supplies the static
    * readers.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      this.putStatus("STATUS", status);
   }

   private void broadcastPlaylistSaved(String fileName) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastIntent.addCategory("android.intent.category.DEFAULT");
      broadcastIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", fileName);
      this.broadcaster.sendBroadcast(broadcastIntent);
   }

   private void putStatus(String key, PlaylistStatus status) {
      SharedPreferences pref = this.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager", 0);
      if(pref != null) {
         SharedPreferences.Editor editor = pref.edit();
         if(editor != null) {
            editor.putString(key, status.name());
            // commit() writes synchronously on the worker thread, so once setStatus returns,
            // readStatus already sees the new value.
            editor.commit();
         }

      }
   }

   /**
    * The current status name goes into the broadcast so receivers can tell which step failed. The
    * file name and playlist id are added only when they are non-null.
    */
   private void broadcastError(String fileName, String playlistId) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.broadcast.ERROR");
      broadcastIntent.addCategory("android.intent.category.DEFAULT");
      broadcastIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
      if(fileName != null) {
         broadcastIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", fileName);
      }

      if(playlistId != null) {
         broadcastIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.broadcaster.sendBroadcast(broadcastIntent);
   }

   /**
    * Null until a successful load or expand, or a setLoadedPlaylist call.
    */
   static Playlist getLoadedPlaylist() {
      return loadedPlaylist;
   }

   static boolean isExpanding(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING also counts as loading here.
    */
   static boolean isLoading(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Must run before any onHandleIntent call, because every broadcast method depends on it.
      this.broadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader that is saving is not cancelled, so an in-progress save is not marked cancelled
      // on destroy.
      if(this.status != PlaylistStatus.SAVING) {
         if(this.playlistIo != null && (this.playlistIo.isPending() || this.playlistIo.isRunning())) {
            this.playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
      }

      if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         // This variable holds the action first and is then reused for the file name extra.
         String fileName = intent.getAction();
         if("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.action.LOAD".equals(fileName)) {
            this.setStatus(PlaylistStatus.LOADING);
            fileName = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
            // The default is 86400000 ms (24 hours) when the extra is missing; createLoadIntent
            // passes 0, which disables the age check.
            long playlistAdded = intent.getLongExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if(fileName != null && !"".equals(fileName)) {
               Playlist i = this.loadPlaylist(fileName, playlistAdded);
               // Checked after loading because a cancelled load returns null and leaves the status
               // at LOADING; this replaces it with CANCELLED_LOADING before reporting.
               if(this.cancelled || this.playlistIo != null && this.playlistIo.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(fileName, null);
                  return;
               }

               if(i != null) {
                  if(i != null) {
                     Intent playlistIntent = new Intent();
                     playlistIntent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     playlistIntent.addCategory("android.intent.category.DEFAULT");
                     // The static field is set before AudioService and the receivers are notified,
                     // so getLoadedPlaylist already returns the new playlist when they run.
                     loadedPlaylist = i;
                     AudioService.onPlaylistLoaded(i);
                     playlistIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", fileName);
                     playlistIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", i.id);
                     this.broadcaster.sendBroadcast(playlistIntent);
                  }
               } else {
                  Intent playlistIntent1 = new Intent();
                  playlistIntent1.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  playlistIntent1.addCategory("android.intent.category.DEFAULT");
                  // Here the status is NOT_FOUND, STALE or ERROR_LOADING.
                  playlistIntent1.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
                  playlistIntent1.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", fileName);
                  this.broadcaster.sendBroadcast(playlistIntent1);
                  return;
               }
            } else {
               // A missing or empty file name ends as ERROR_LOADING; broadcastError leaves out the
               // file name when it is null.
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(fileName, null);
            }
         } else if("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.action.EXPAND".equals(fileName)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist2 = null;
            Playlist current = loadedPlaylist;
            if(current != null) {
               playlist2 = current;
               String playlistId = current.id;
               // Each string array comes from a resource id passed in the intent; a missing extra
               // gives 0.
               int filesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String autoSaveFileName = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
               boolean autoSave = false;
               // A null file name passes this test and is later rejected by savePlaylist with
               // ERROR_SAVING.
               if(!"".equals(autoSaveFileName) && intent.getBooleanExtra("com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                  autoSave = true;
               }

               // Cancellation is checked before expanding, so no expander is created after a
               // CANCEL.
               if(this.cancelled) {
                  playlist2 = null;
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, current.id);
                  return;
               } else if(playlist2 != null) {
                  Resources resources = this.getResources();
                  if(resources != null) {
                     // The expander is stored in the field before expand runs, so onStartCommand
                     // or onDestroy can cancel it part way through.
                     this.expander = new Playlist.PlaylistExpander(current.id, current.source);
                     if(this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // The playback settings are copied from the current playlist so the
                        // expanded playlist keeps them.
                        Playlist.PlaylistExpander playlistExpander = this.expander;
                        playlistExpander.encoding = current.encoding;
                        playlistExpander.shouldCache = current.shouldCache;
                        playlistExpander.queueNextCached = current.queueNextCached;
                        playlistExpander.playbackStatus = current.playbackStatus;
                        playlist2 = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                     } else {
                        playlist2 = null;
                     }
                  } else {
                     playlist2 = null;
                  }
               } else {
                  playlist2 = null;
               }

               // After expanding, the result of a cancelled expander is thrown away and reported
               // as CANCELLED_EXPANDING.
               if(this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
                  return;
               }

               if(playlist2 != null) {
                  this.setStatus(PlaylistStatus.EXPANDED);
                  // Receives the expanded playlist; loadedPlaylist is replaced just below.
                  AudioService.onPlaylistExpanded(playlist2);
                  if(playlist2 != null) {
                     Intent playlistIntent2 = new Intent();
                     playlistIntent2.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     playlistIntent2.addCategory("android.intent.category.DEFAULT");
                     loadedPlaylist = playlist2;
                     playlistIntent2.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                     this.broadcaster.sendBroadcast(playlistIntent2);
                  }

                  // The save runs after the EXPANDED broadcast, so its SAVING and SAVED statuses
                  // come after EXPANDED.
                  if(autoSave) {
                     this.savePlaylist(playlist2, autoSaveFileName);
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, playlistId);
               }
            } else {
               // With no loaded playlist there is nothing to expand, so the error broadcast has
               // neither a file name nor an id.
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.action.SAVE".equals(fileName)) {
            // Saves the static playlist. savePlaylist sets SAVING again, or ERROR_SAVING if the
            // playlist is null.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(loadedPlaylist, intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME"));
         } else if("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.action.CANCEL".equals(fileName)) {
            // Nothing is done here; the cancel has already been applied in onStartCommand when
            // this queued intent arrives.
            ;
         }
      }

   }

   /**
    * Runs on the main thread, even while onHandleIntent is busy on the worker thread, so CANCEL
    * takes effect at once instead of waiting in the queue. Every intent, CANCEL included, is still
    * handed to super, which queues it.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if(intent != null) {
         String action = intent.getAction();
         if("com.tellera.radio.costarica.Shoutcastradio_1581536431_7b05894b12.PlaylistManager.action.CANCEL".equals(action)) {
            this.cancelled = true;
            if(this.playlistIo != null) {
               this.playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if(this.expander != null) {
               this.expander.cancel();
            }

            // Stopping the service runs onDestroy, which cancels a pending or running expander.
            this.stopSelf();
         }
      }

      return super.onStartCommand(intent, flags, startId);
   }
}

/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast carrying a status, filename or playlist id. A cancel
 * intent acts at once in onStartCommand, on the main thread, by setting flags that the worker
 * checks after each step. Every step records a PlaylistStatus both in a field and in
 * SharedPreferences, where the static helpers read it. The last loaded or expanded playlist is
 * kept in a static field, which expand and save use as their input.
 */
package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager extends IntentService {

	public static String getPackagePrefix(){
		return "com.tellera.radio.costarica.Shoutcastradio_1581536432_b0eeedbef8.PlaylistManager.";
	}

	private static final String ACTION_LOAD
		= getPackagePrefix() + "action.LOAD";
	private static final String ACTION_EXPAND
		= getPackagePrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL
		= getPackagePrefix() + "action.CANCEL";
	private static final String ACTION_SAVE
		= getPackagePrefix() + "action.SAVE";

	private static final String BROADCAST_ERROR
		= getPackagePrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED
		= getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED
		= getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED
		= getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED
		= getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String EXTRA_FILENAME
		= "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID
		= "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID
		= "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID
		= "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID
		= "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID
		= "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS
		= "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MS
		= "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING
		= "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist, so a load started this way
	 * accepts a file of any age. An intent without this extra gets A_DAY_MS instead.
	 */
	static Intent createLoadIntent(Context context, String filename){
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
		return intent;
	}
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before it widens to long.
	 */
	private static final long A_DAY_MS = 1000 * 60 * 60 * 24;
	/**
	 * Written on the main thread by onStartCommand and onDestroy and read on the worker thread, so
	 * these are volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared with the static accessors and outlives any one service instance. It
	 * is set by the loaded and expanded broadcasts and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	public Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager(){
		super("Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager");
	}
	@Override
	public void onCreate(){
		super.onCreate();
		// Created here so it exists before the first onHandleIntent call. Its broadcasts reach
		// only receivers in this process.
		this.broadcaster
			= android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename check, so a rejected request still
				// leaves a status that getStatus can read.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename
					= intent.getStringExtra(EXTRA_FILENAME);
				final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MS, A_DAY_MS);
				if(filename == null || "".equals(filename)){
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxage);
				// Checked after loadPlaylist returns. A cancel that arrives mid-load replaces any
				// result, even a loaded playlist, with CANCELLED_LOADING.
				if( (this.cancelled) 
					|| (this.loader != null && this.loader.isCancelled())
					|| (this.expander != null && this.expander.isCancelled()) ){
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
				}
				else{
					if(playlist != null){
						this.broadcastPlaylistLoaded(filename, playlist);
					}
					else{
						// A null playlist covers stale, missing and failed files. The status
						// extra, set inside loadPlaylist, tells the receiver which of these
						// happened.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, this.status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						this.broadcaster.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist of the last successful load or expand. If
				// there is none, it fails at once with ERROR_EXPANDING.
				Playlist current = currentPlaylist;
				if(current == null){
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
				String playlist_id = current.id;

				// Each ID must name a string-array resource, because getStringArray throws for an
				// ID with no such resource, including the default 0.
				int filesresid
					= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesresid
					= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsresid
					= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesresid
					= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename
					= intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs both the flag and a filename that is not "". A null filename passes
				// this test, and savePlaylist then reports ERROR_SAVING.
				boolean saveafter
					= (! "".equals(filename))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist;
				// A cancel received before expansion begins skips the work. The error broadcast
				// still carries the id of the playlist that would have been expanded.
				if(this.cancelled ){
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, current.id);
					return;
				}
				else if(current != null){
					Resources r = Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager.this.getResources();
					if(r != null){
						// The expander is stored in the field before expand runs, so
						// onStartCommand or onDestroy can cancel it while it works.
						this.expander = new Playlist.PlaylistExpander(current.id, 
								current.title);
						if( this.expander != null ){ 
							String[] files = r.getStringArray(filesresid);
							String[] titles = r.getStringArray(titlesresid);
							String[] descriptions = r.getStringArray(descriptionsresid);
							String[] types = r.getStringArray(typesresid);
							this.expander.description = current.description;
							this.expander.author = current.author;
							this.expander.category = current.category;
							this.expander.version = current.version;
							playlist = this.expander
								.expand(files, titles, descriptions, types)
								.build();
						}
						else{
							playlist = null;
						}
					}
					else{
						playlist = null;
					}

				}
				else{
					playlist = null;
				}
				// A cancel during expand wins over its result. The field still holds the cancelled
				// expander, so this check sees it.
				if( ( this.expander != null && this.expander.isCancelled() ) ){
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlist_id);
				}
				else if(playlist != null){
					// broadcastPlaylistExpanded makes the result the current playlist, and the
					// save, if requested, happens only after that broadcast.
					this.setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					this.broadcastPlaylistExpanded(playlist);
					if(saveafter){ 
						this.savePlaylist(playlist, filename);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlist_id);
				}

			} // eof ACTION_EXPAND
			else if (ACTION_SAVE.equals(action)) {
				// Saves whichever playlist is current when this intent reaches the worker, which
				// may differ from the one current when the intent was sent.
				this.setStatus(PlaylistStatus.SAVING);
				this.savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)){
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while an
	 * earlier request is still running. The cancel intent is still handed to super and queued, and
	 * onHandleIntent then does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startid){
		if(intent != null){
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)){
				this.cancelled = true;
				if(this.loader != null){
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(this.expander != null){
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startid);
	}
	@Override
	public void onDestroy(){
		// A save in progress is left to finish, so the loader is cancelled only when the status is
		// not SAVING. A pending or running expander is cancelled either way.
		if(this.status != PlaylistStatus.SAVING){
			if(this.loader != null ){
				if( (this.loader.isPending()) || (this.loader.isRunning())){
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if(this.expander != null){
			if( (this.expander.isPending()) || (this.expander.isRunning()) ){
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}
	static Playlist getCurrentPlaylist(){
		return Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager.currentPlaylist; 
	}
	static void setCurrentPlaylist(Playlist p){
		Shoutcastradio_1581536432_b0eeedbef8_PlaylistManager.currentPlaylist = p; 
	}
	/**
	 * These helpers read the persisted status, so any component with a context can call them. They
	 * report the last recorded step even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) 
			|| (status == PlaylistStatus.EXPANDING));
	}
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) 
			|| (status == PlaylistStatus.EXPANDING));
	}
	static boolean isExpanding(ContextWrapper context){
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	private void persistStatus(String key, PlaylistStatus status){
		SharedPreferences prefs
			= this.getSharedPreferences(
				"com.tellera.radio.costarica.Shoutcastradio_1581536432_b0eeedbef8.PlaylistManager", 0);
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null ){
				editor.putString(key, status.name());
				// commit writes synchronously. setStatus is reached only from onHandleIntent, so
				// the write happens on the worker thread.
				editor.commit();
			}
		}
	}
	static PlaylistStatus getStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs
			= context.getSharedPreferences(
				"com.tellera.radio.costarica.Shoutcastradio_1581536432_b0eeedbef8.PlaylistManager", 0);
		if(prefs != null){
			// With no stored value the result is UNKNOWN. A stored name that matches no
			// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
			if(prefs.contains("STATUS")){
				status = PlaylistStatus.valueOf(prefs.getString(
							"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	/**
	 * Every status change goes through here, so the field that broadcastError reads and the stored
	 * copy hold the same value.
	 */
	private void setStatus(PlaylistStatus status){
		this.status = status;
		this.persistStatus("STATUS", this.status);
	}
	private void savePlaylist(Playlist p, String filename){
		if( p == null
				|| (filename == null) || "".equals(filename) ){
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
		else{
			this.setStatus(PlaylistStatus.SAVING);
			// Replaces any loader left from a load, so a cancel now targets this save. onDestroy
			// leaves it alone while the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(p);
			if(this.loader == null ){ return; }
			try{
				this.loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastSaved(filename);
			}
			catch(IOException e){
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_SAVING);
				this.broadcastError(filename, null);
			}
		}
	}
	private Playlist loadPlaylist(String filename, long maxage){
		this.loader = new Playlist.PlaylistLoader();
		if(this.loader == null ){ return null; }
		Playlist playlist = null;
		try{
			// The time is taken before load, so the time spent loading does not add to the file's
			// age.
			long startfindmillis = System.currentTimeMillis();
			this.loader.load(this, filename);
			// If the load was cancelled or failed, the method returns null. A failed load sets
			// ERROR_LOADING; after a cancel the status stays LOADING.
			if( (this.loader.isCancelled())
				|| (this.loader.hasFailed())
			){
				if(this.loader.hasFailed()){ this.setStatus(PlaylistStatus.ERROR_LOADING); }
			}
			else{
				// Example: a file modified two days ago gives age 172,800,000. Against a maxage of
				// 86,400,000 that is STALE. A negative age, from a future timestamp, is also
				// treated as stale.
				long age = (startfindmillis - this.loader.timestamp);
				// A maxage of 0 or less skips the age test, and any file that loads without
				// failing counts as FRESH.
				if(maxage > 0){
					if( 
						(age < 0)
						|| (age > maxage)
					){
						this.setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				playlist = this.loader.getPlaylist(this);
				this.setStatus(PlaylistStatus.FRESH);
			}
		}
		catch( FileNotFoundException e ){
			this.setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException e){
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	private void broadcastPlaylistLoaded(String filename, Playlist p){
		if( p == null ){ return; }
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The current playlist is set and AudioService notified before the broadcast goes out, so
		// receivers that call getCurrentPlaylist see the new playlist.
		this.setCurrentPlaylist(p);
		AudioService.onPlaylistLoaded(p);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
		this.broadcaster.sendBroadcast(broadcast);
	}
	private void broadcastPlaylistExpanded(Playlist p){
		if( p == null ){ return; }
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		this.setCurrentPlaylist(p);
		broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
		this.broadcaster.sendBroadcast(broadcast);
	}
	private void broadcastSaved(String filename){
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		this.broadcaster.sendBroadcast(broadcast);
	}
	private void broadcastError(String filename, String playlist_id){
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers set it first. Filename and playlist id are
		// added only when they are non-null, so receivers must allow either to be missing.
		broadcast.putExtra(EXTRA_STATUS, this.status.name());
		if(filename != null){
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlist_id != null){
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		this.broadcaster.sendBroadcast(broadcast);
	}
}

/*
 * Runs playlist load, expand and save jobs as an IntentService, which takes queued intents one at
 * a time on a single worker thread and routes each through onHandleIntent by action. Results go
 * out as local broadcasts, and the playlist in use is kept in a static field so callers can read
 * or replace it with getCurrentPlaylist and setCurrentPlaylist. Every status change is mirrored
 * into shared preferences, so the static isExpanding-style helpers can check progress from any
 * context without a service instance. A CANCEL intent is handled on the main thread in
 * onStartCommand; it sets volatile flags that the worker checks between steps.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1576900674_56954d9abb_PlaylistManager extends IntentService {
    /**
     * ACTION_PREFIX plus CLASS_NAME also names the shared preferences file. getStatus and
     * persistStatus must build the same name, or status reads fall back to UNKNOWN.
     */
    private static final String ACTION_PREFIX = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.";// 设置一个前缀
    private static final String CLASS_NAME = "PlaylistManager";// 类名
    private static final String ACTION_LOAD = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.action.LOAD";// 加载列表
    private static final String ACTION_EXPAND = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.action.EXPAND";// 扩大
    private static final String ACTION_SAVE = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.action.SAVE";// 保存列表
    private static final String ACTION_CANCEL = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.action.CANCEL";// 取消
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.broadcast.PLAYLIST_LOADED";// 表加载
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";// 播放列表未加载

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";// 播放列表扩大
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.broadcast.PLAYLIST_SAVED";// 播放列表保存下来
    private static final String BROADCAST_ERROR = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.broadcast.ERROR";// 表明错误
    private static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";// 文件名
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";// 最大有效时长（毫秒）
    private static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";// 文件资源ID
    private static final String EXTRA_TITLES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";// 标题资源ID
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";// 描述资源ID
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";// 曲目类型资源ID
    private static final String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";// 播放列表ID
    // 播放列表状态（PlaylistStatus 的名称）
    private static final String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";
    // 扩大后保存下来
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Static, so it outlives the service instance: LOAD and EXPAND replace it only on success,
     * EXPAND reads it as the base playlist, and SAVE writes it.
     */
    private static Playlist currentPlaylist;// 当前播放列表
    private LocalBroadcastManager localBroadcastManager;// 本地Broadcast管理器
    /**
     * Set from onStartCommand on the main thread and read by the worker thread; volatile makes the
     * write visible there.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;// 播放列表加载器
    private volatile Playlist.PlaylistExpander expander;// 播放列表扩大器
    /**
     * In-memory copy of the status that setStatus also persists; broadcastError and the NOT_LOADED
     * broadcast report this field's name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;// 列表状态
    public Audioplayer_1576900674_56954d9abb_PlaylistManager() {
        super("Audioplayer_1576900674_56954d9abb_PlaylistManager");// 工作线程名称
    }
    // 创建加载意图
    static Intent createLoadIntent( Context context,  String filename)
    {
        // The explicit component routes the intent to this service, and the action picks the LOAD
        // branch in onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1576900674_56954d9abb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);// 0 表示不检查是否过期
        return intent;
    }

    private Playlist loadPlaylist( String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();// 列表加载器
        if (loader != null)
        {
            try
            {
                // The time is taken before loading, so the age is measured from the start of the
                // load and the time spent reading the file is not counted.
                long now = System.currentTimeMillis();// 当前时间
                loader.load(this, filename);// 加载播放列表文件
                // A load that was cancelled without failing changes no status here and returns
                // null; onHandleIntent then sees the cancelled loader and reports
                // CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed())// 未取消且加载成功
                {
                    // Example: now 1,000,000 and timestamp 400,000 give an age of 600,000 ms.
                    long age = now - loader.timestamp;// 使用年龄
                    if (maxAgeMillis > 0L)// 年龄>0
                    {
                        // A negative age means the saved timestamp is later than the current
                        // clock; it is treated as stale rather than as fresh.
                        if ((age < 0L))
                        {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                        else if (age > maxAgeMillis)
                        {
                            // With maxAgeMillis 86,400,000, a file aged 90,000,000 ms is stale,
                            // while an age of exactly 86,400,000 still passes because the test is
                            // strict.
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    // The playlist is built only after the age check, so a stale file returns null
                    // and the caller sends NOT_LOADED with status STALE.
                    playlist = loader.toPlaylist(this);// 生成列表
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent stores currentPlaylist and sends
                    // PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first;
                // in the other order the second catch would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus getStatus( ContextWrapper context)
    {
        String statusName;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(ACTION_PREFIX + CLASS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            // With no key stored yet, for example before any job has run, the result stays
            // UNKNOWN.
            if (prefs.contains("STATUS"))
            {
                statusName = prefs.getString("STATUS", status.name());
                // valueOf throws IllegalArgumentException if the stored string is not the name of
                // a PlaylistStatus constant.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    /**
     * Example result:
     * "com.ixtevia.DjDanceMonkey.Audioplayer_1576900674_56954d9abb.PlaylistManager.", which
     * begins ACTION_LOAD and the broadcast names.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX + CLASS_NAME + ".";
    }

    static void setCurrentPlaylist( Playlist pl)
    {
        // Replaces the reference that later EXPAND and SAVE intents read.
        currentPlaylist = pl;
    }
    // 保存
    private void savePlaylist( Playlist pl,  String filename)
    {
        // A null playlist or a null or empty filename skips the save and falls through to
        // ERROR_SAVING with an error broadcast.
        if ((pl != null) && (filename != null) && (!"".equals(filename)))//播放列表
        {
            setStatus(PlaylistStatus.SAVING);
            // The field is reused for saving, so onDestroy sees this loader; because SAVING was
            // set just before, onDestroy leaves it running instead of cancelling it.
            loader = new Playlist.PlaylistLoader(pl);// 加载器
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, filename);// 保存
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);// 发送播放列表保存通知
                // Returning here skips the error status and error broadcast below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Reached on invalid arguments or after an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);// 发送错误通知
    }
    private void setStatus(PlaylistStatus value)
    {
        status = value;
        // Every status change goes to both the field and preferences, so in-process code and the
        // static helpers agree.
        persistStatus("STATUS", status);// 持久状态
    }
    private void broadcastPlaylistSaved( String filename) //发送播放列表保存通知
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);// 播放列表保存了
        intent.addCategory(Intent.CATEGORY_DEFAULT);// 活动的默认类别
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void persistStatus( String key,  PlaylistStatus s)
    {
        SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX + CLASS_NAME, Context.MODE_PRIVATE);
        if (prefs == null) return;// 首选项不存在则返回
        SharedPreferences.Editor editor = prefs.edit();// 保存偏好数据
        if (editor == null) return;// 编辑器不存在则返回
        editor.putString(key, s.name());
        // commit writes before it returns, so a receiver that calls getStatus after the following
        // broadcast sees the new value.
        editor.commit();
    }

    private void broadcastError( String extra_filename,  String extra_id)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);// 发送一个错误的Action
        intent.addCategory(Intent.CATEGORY_DEFAULT);// 设置默认的Category
        // Callers set the status before calling, so the status name tells receivers which step
        // failed or was cancelled.
        intent.putExtra(EXTRA_STATUS, status.name());
        // The filename and playlist ID extras are added only when non-null; for example, EXPAND
        // errors pass only an ID.
        if (extra_filename != null) {
            intent.putExtra(EXTRA_FILENAME, extra_filename);
        }
        if (extra_id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, extra_id);
        }
        localBroadcastManager.sendBroadcast(intent);
    }
    // 获取当前播放列表
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Like the two helpers below, this reads the persisted status, so it works from any component
     * and even when the service is not running.
     */
    static boolean isExpanding( ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast helper sends through
        // it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running or pending loader is cancelled except while saving, so a save still writes its
        // file when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {//不是保存状态
            if ((loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent)
    {
        if (intent != null) {//意图不为空
            String action = intent.getAction();        // 获取动作 action
            if (ACTION_LOAD.equals(action)) {//加载动作
                // LOADING is persisted first, so isLoadingOrExpanding returns true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);// 状态设为加载中
                String filename = intent.getStringExtra(EXTRA_FILENAME);// 获取文件名
                // The default of 86,400,000 ms (24 hours) applies only when the extra is missing;
                // createLoadIntent always puts 0, which turns the age check off.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);// 获取最大有效时长
                if ((filename != null) && (!"".equals(filename))) {//名称不为空
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);// 加载播放列表
                    // Any of three signals counts as cancellation: the service flag, a cancelled
                    // loader or a cancelled expander. Any one of them gives CANCELLED_LOADING even
                    // if a playlist was built.
                    if ((!cancelled) && (((loader == null) || (!loader.isCancelled()))) && ((expander == null) || (!expander.isCancelled()))) {//   未停止播放列表的加载
                        if (pl != null) {
                            if (pl != null) {
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);// 加载播放
                                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);// 默认类别
                                // currentPlaylist changes only on a successful, uncancelled load.
                                currentPlaylist = pl;
                                intentBroadcast.putExtra(EXTRA_FILENAME, filename);
                                intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                                localBroadcastManager.sendBroadcast(intentBroadcast);// 加载播放列表成功
                            }
                        } else {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);// 未加载播放的
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);// 活动的默认类别
                            // The status here is the one loadPlaylist set, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            intentBroadcast.putExtra(EXTRA_STATUS, status.name());// 状态取名
                            intentBroadcast.putExtra(EXTRA_FILENAME, filename);// 名称
                            localBroadcastManager.sendBroadcast(intentBroadcast);// 未加载播放的
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is reported as a load error without reading
                    // anything.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action))//扩大动作
            {
                // EXPANDING is persisted before any work so isExpanding and isSavingOrExpanding
                // report it during the build.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = null;
                // A local snapshot keeps the same base playlist for the whole job, even if
                // setCurrentPlaylist runs on another thread.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String currentId = playlist.id;
                    // All four resource IDs must be supplied; the 0 default is not a valid
                    // resource ID, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);// 获取文件资源ID
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);// 获取标题资源串
                    int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);// 说明
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);// 名称
                    // The save needs the flag plus a filename other than "". A null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before this point ends the job early with
                    // CANCELLED_EXPANDING, and no expander is built.
                    if (!cancelled) {
                        if (playlist != null) {
                            Resources resources = getResources();// 获取资源
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);// 创建列表扩大器
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);// 获取该资源文件名数组
                                    String[] titles = resources.getStringArray(titlesResId);// 获取该标题资源的数组
                                    String[] descriptions = resources.getStringArray(descrResId);// 获取该说明
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);// string资源
                                    // The expanded playlist keeps the current playlist's
                                    // description and author.
                                    expander.description = playlist.description;
                                    expander.author = playlist.author;
                                    // The four arrays are passed in the same order, so the tracks
                                    // are built from the matching entries of each array.
                                    pl = expander.addTracks(files, titles, descriptions, trackTypes).build();// 建立列表
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    // This catches a cancel that came in while tracks were being added or built;
                    // the result is thrown away even if pl is non-null.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentId);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before currentPlaylist is
                        // replaced and before the broadcast is sent.
                        AudioService.onPlaylistExpanded(pl);
                        if (pl != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);// 发送列表扩大
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);// 处于默认类别
                            currentPlaylist = pl;
                            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);// 保存播放列表Id
                            localBroadcastManager.sendBroadcast(intentBroadcast);// 本地播送管理器 发送广播
                        }
                        // The save runs after the EXPANDED broadcast and sends its own SAVED or
                        // error broadcast, leaving the final status as SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) savePlaylist(pl, filename);// 保存播放列表
                    } else {
                        // pl stays null when no Resources object was available.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentId);// broadcast错误
                    }
                } else {
                    // There is no current playlist to expand, so the error carries neither a
                    // filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);// 保存列表
                // A null current playlist or a missing filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));// 储存列表
            }
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect at once instead of waiting behind the running job.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {//取消动作
            cancelled = true;// 设置为取消
            // The loader is cancelled by writing its state field directly; the worker checks this
            // after load returns.
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) expander.cancel();
            // stopSelf only requests a stop; onDestroy then cancels any loader or expander that is
            // still running or pending.
            stopSelf();
        }
        // The cancel intent is still passed on and queued, but onHandleIntent has no branch for
        // it, so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Fills an Audioplayer_1576900725_936c653a1a's track fields from an AudioItem plus its tag and
 * shows the track info dialog, like ShowTrackInfoRunnable but keeping the tag's artist, album and
 * year.
 */
package com.ixtevia.DjDanceMonkey;

final class TrackInfoFetchListener implements TrackInfoListener {
    final Audioplayer_1576900725_936c653a1a owner;
    final AudioItem item;

    TrackInfoFetchListener( Audioplayer_1576900725_936c653a1a audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item =  audioitem;
    }

    @Override
    public final void onTrackInfo( TrackInfo ti)
    {
        // A null result still shows dialog 2. The title and URL come from the item, and the other
        // fields become empty strings.
        owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);// 移除指定的对话框
        // Resets the fields before any is written, so nothing from the previous track survives.
        Audioplayer_1576900725_936c653a1a.resetTrackFields(owner);
        owner.title = item.title;
        if (ti != null)
        {
            owner.artist = ti.artist;// 获取艺术家属性
            owner.album = ti.album;// 获取专辑属性
            // The tag's genre and comment are not used here.
            owner.year = ti.year;// 获取这年的属性
        } else
        {
            owner.artist = "";// 设置艺术家属性 为空
            owner.album = "";// 设置专辑属性 为空
            owner.year = "";// 设置年份属性 为空
        }
        // The comment is cleared whether or not track info arrived.
        owner.comment = "";// 设置专辑评论
        owner.url = item.url;// 设置 URL

        // updateTrackView runs once every field is set.
        Audioplayer_1576900725_936c653a1a.updateTrackView(owner);
        // infoReady is set before clearLoading and before dialog 2 is shown.
        owner.infoReady =  true;// 信息已就绪
        Audioplayer_1576900725_936c653a1a.clearLoading(owner);
        owner.showDialog(Audioplayer.DIALOG_TRACK_INFO);// 显示对话框

    }
}

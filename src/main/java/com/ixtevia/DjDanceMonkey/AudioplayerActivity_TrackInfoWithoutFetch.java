package com.ixtevia.DjDanceMonkey;

final class AudioplayerActivity_TrackInfoWithoutFetch implements Runnable {

final AudioplayerActivity this$0;
final AudioItem val$item;

AudioplayerActivity_TrackInfoWithoutFetch(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
this.this$0 = audioplayerActivity;
this.val$item = audioItem;
}

/**
 * Shows the properties dialog using only the item's own title and description, blanking every
 * field that track info would fill.
 */
@Override
public final void run() {
this.this$0.removeDialog(3);
this.this$0.cancelTaskIfRunning();
this.this$0.clearCurrentTask();
this.this$0.propTitle = this.val$item.title;
this.this$0.propArtist = "";
this.this$0.propAlbum = "";
this.this$0.propGenre = "";
this.this$0.propComment = "";
this.this$0.propDescription = this.val$item.description;
this.this$0.showPropertiesLayout();
this.this$0.showingProperties = true;
this.this$0.showDialog(2);
}
}

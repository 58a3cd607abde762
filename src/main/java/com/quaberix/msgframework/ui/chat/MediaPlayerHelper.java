/*
 * Plays audio messages in a chat list one at a time. It uses a single MediaPlayer and keeps the
 * matching row's controls in sync. lastMessageID links the player to its row. Rows are found again
 * by message ID on every update rather than kept, because RecyclerView recycles views. startMp
 * toggles pause and resume when the same message is tapped again. For a new message it releases
 * the old player, resets the old row and prepares the new URL. A Timer then refreshes the row
 * every 250 ms on the UI thread. pauseMp and resumeMp suspend and restore playback, and releaseMp
 * tears everything down.
 */
package com.quaberix.msgframework.ui.chat;

import android.app.Activity;
import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.chat.adapters.AudioMessageHolder;
import com.quaberix.msgframework.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerHelper {

    private MediaPlayer mp;
    public String lastMessageID;

    /**
     * Seek positions are kept in milliseconds, while seek bars and resumeMp work in whole seconds.
     */
    private int lastSeek = 0;
    private Timer audioTimer;
    /**
     * Records whether pauseMp interrupted active playback, so resumeMp restarts only what was
     * actually playing.
     */
    private boolean wasPlaying;

    Activity activity;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;

    public MediaPlayerHelper(Activity activity, RecyclerView recyclerView, RecyclerView.Adapter adapter)
    {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * If nothing is playing, wasPlaying becomes false and a later resumeMp does nothing.
     */
    public void pauseMp() {
        wasPlaying = ( mp != null && mp.isPlaying() );
        if (wasPlaying) {
            mp.pause();
        }
    }

    /**
     * The position is in seconds and is converted to milliseconds. For example, 75 becomes 75000.
     * It is stored even when nothing was playing, but it is applied only when pauseMp had stopped
     * playback.
     */
    public void resumeMp(int seconds) {
        lastSeek = seconds * 1000;
        if (wasPlaying) {
            mp.seekTo(lastSeek);
            mp.start();
        }
    }

    /**
     * Scans only the rows currently attached to the RecyclerView. It returns null for a message
     * scrolled off screen, and for a null or invalid ID. The first holder whose message ID matches
     * is returned.
     */
    private AudioMessageHolder getAudioMessageHolder(String messageID)
    {
        AudioMessageHolder holder = null;

        if(Utility.isValid(messageID)) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(
                        recyclerView.getChildAt(i)
                );

                if (viewHolder instanceof AudioMessageHolder) {
                    AudioMessageHolder audioHolder = (AudioMessageHolder) viewHolder;
                    if (audioHolder.message.MessageID.contentEquals(messageID)) {
                        holder = audioHolder;
                        break;
                    }
                }
            }
        }
        return holder;
    }

    public void startMp(final String url, final String messageID, final AudioMessageHolder holder) {
        try {

            AudioMessageHolder last = getAudioMessageHolder(lastMessageID);

            // A second tap on the current message toggles it. Pausing swaps the row's icon to play
            // right away. Resuming first jumps to the seek bar position if the user dragged it,
            // then starts. The timer keeps running in both cases and updates the icon afterwards.
            if (lastMessageID != null && messageID.contentEquals(lastMessageID)) {
                if (mp.isPlaying())
                {
                    mp.pause();

                    if(last != null)
                        last.imageView.setImageResource(R.drawable.player_play);
                }
                else {
                    if(holder.lastSeekFromUser) {
                        mp.seekTo(holder.seekBar.getProgress() * 1000);
                    }
                    mp.start();
                }

                return;
            }

            // releaseMp also cancels the old timer and clears lastMessageID, but the previous row
            // was already looked up above so it can still be reset below.
            releaseMp();

            mp= new MediaPlayer();
            mp.setDataSource(url);
            // prepareAsync() returns at once; playback starts in onPrepared when the source is ready.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // If the seek bar was dragged before the first play, playback starts from that
                    // position in seconds instead of from the beginning.
                    if(holder.seekBar.getProgress() > 0)
                        mediaPlayer.seekTo(holder.seekBar.getProgress() * 1000);

                    mediaPlayer.start();
                }
            });
            mp.prepareAsync();

            if(audioTimer != null)
            {
                audioTimer.cancel();
                audioTimer = null;
            }

            audioTimer = new Timer();

            // The previous row is reset to its idle look: empty seek bar, full duration and play
            // icon. For example, totalSeconds 125 shows "2:05".
            if(last != null) {
                last.seekBar.setProgress(0);
                int minutes = last.totalSeconds / 60;
                int seconds = last.totalSeconds % 60;
                last.tvDuration.setText(minutes + ":" + String.format("%02d", seconds));
                last.imageView.setImageResource(R.drawable.player_play);
                adapter.notifyItemChanged(last.getAdapterPosition());
            }

            // Set only after the old row is reset, so the timer and completion listener from now
            // on follow the new message.
            lastMessageID = holder.message.MessageID;

            audioTimer.scheduleAtFixedRate(
                    new TimerTask()
                    {
                        public void run()
                        {
                            // TimerTask runs on a background thread, so all view and player access
                            // is moved to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // cancel() here stops the enclosing TimerTask once the player
                                    // has been released.
                                    if(mp == null) {
                                        cancel();
                                        return;
                                    }

                                    AudioMessageHolder holder = getAudioMessageHolder(lastMessageID);

                                    if(holder != null) {
                                        if (mp.isPlaying()) {
                                            holder.imageView.setImageResource(R.drawable.player_pause);
                                            // The position is rounded up to whole seconds to match
                                            // the seek bar's units. For example, 61200 ms becomes
                                            // 62, shown as "1:02".
                                            int second = (int) Math.ceil(mp.getCurrentPosition() / (double) 1000);
                                            holder.seekBar.setProgress(second);

                                            int minutes = second / 60;
                                            int seconds = second % 60;
                                            holder.tvDuration.setText(minutes + ":" + String.format("%02d", seconds));
                                        }
                                        else
                                        {
                                            holder.imageView.setImageResource(R.drawable.player_play);
                                        }
                                    }
                                }
                            });
                        }
                    },
                    250,
                    250
            );

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    // Cleanup happens only if the finished message's row is on screen. Only then
                    // is the timer stopped, the row reset to full duration, and lastMessageID
                    // cleared.
                    AudioMessageHolder last = getAudioMessageHolder(lastMessageID);

                    if(last != null) {
                        audioTimer.cancel();
                        last.seekBar.setProgress(0);
                        int minutes = last.totalSeconds / 60;
                        int seconds = last.totalSeconds % 60;
                        last.tvDuration.setText(minutes + ":" + String.format("%02d", seconds));
                        last.imageView.setImageResource(R.drawable.player_play);
                        adapter.notifyItemChanged(last.getAdapterPosition());
                        lastMessageID = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when nothing is playing. It also drops lastMessageID and stops the timer, so no
     * row keeps being updated after release.
     */
    public void releaseMp() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        lastMessageID = null;
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }
    }
}

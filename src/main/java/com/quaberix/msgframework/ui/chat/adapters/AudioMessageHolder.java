/*
 * Binds an audio chat message into a list row. A background thread reads the clip length from the
 * first media URL, then posts to the main thread to size the seek bar, show the length and wire
 * the play and seek controls to the MessageListener, which does the playback. For outgoing
 * messages, conversation type 0 takes its status icon from the message, while type 1 recomputes it
 * from per-recipient status rows. The constructor registers with BaseParser so later
 * MESSAGE_STATUS events repeat that recomputation. bind must run before any click, seek or update
 * callback, since they all read message.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.socket.BaseParser;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.HashMap;
import java.util.List;

public class AudioMessageHolder extends com.quaberix.msgframework.ui.chat.adapters.ReceivedMessageHolder implements BaseParser.UpdateListener {
    private RelativeLayout rlAllView;
    private ImageView ivMessageStatus;
    private LinearLayout llForwarded;
    public ImageView imageView;
    public TextView tvDuration, tvTime;
    public SeekBar seekBar;
    private List<String> mediaURLs;
    /**
     * Clip length in whole seconds, rounded up; it is also the seek bar maximum, so seek progress
     * is counted in seconds.
     */
    public int totalSeconds;
    /**
     * Reset to false on each bind and then set by every progress change.
     */
    public boolean lastSeekFromUser = false;

    public AudioMessageHolder(View itemView, final MessageListener messageListener, Context context) {
        super(itemView, messageListener, context);
        rlAllView = itemView.findViewById(R.id.rl_all_view);
        llForwarded = itemView.findViewById(R.id.ll_forwarded);
        imageView = itemView.findViewById(R.id.iv_play_pause);
        tvDuration = itemView.findViewById(R.id.tv_duration);
        tvTime = itemView.findViewById(R.id.tv_time);
        seekBar = itemView.findViewById(R.id.sb_audio);
        ivMessageStatus = itemView.findViewById(R.id.iv_message_status);

        // Makes onUpdate receive parser events for whichever message is currently bound to this
        // holder.
        BaseParser.addListener(this);

        rlAllView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // message is the field set by bind, so the menu acts on the message currently
                // shown in this row.
                showMenu(message, getAdapterPosition(), rlAllView);
                return false;
            }
        });

    }

    /**
     * Returns the duration metadata as a millisecond string, or "0" if reading fails;
     * extractMetadata can also return null, which makes the caller's parse throw. The finally
     * block releases the retriever even after a return.
     */
    public static String getDuration(String uri) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(uri, new HashMap<String, String>());

            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            return "0";
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void bind(final Message message) {

        this.message = message;
        mediaURLs = message.getMediaURLs();
        final List<String> urls = mediaURLs;

        // The duration is read off the main thread because setDataSource may have to open remote
        // media.
        new Thread() {
            @Override
            public void run() {
                int duration = 0;
                // With an empty URL list, or on a failed parse, duration stays 0 and the row shows
                // 0:00.
                if (urls.size() > 0) {
                    try {
                        duration = Integer.valueOf(getDuration(urls.get(0)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                // Rounds up: 61200 ms becomes 61.2, then 62 seconds, displayed as 1:02.
                final int seconds = (int) Math.ceil(duration / 1000.0);

                final int min = seconds / 60;
                final int sec = seconds % 60;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Holders are recycled, so if bind has since run for another message, this
                        // late result is dropped.
                        if (AudioMessageHolder.this.message != message) return;
                        lastSeekFromUser = false;
                        totalSeconds = seconds;
                        seekBar.setProgress(0);
                        seekBar.setMax(totalSeconds);
                        tvDuration.setText(min + ":" + String.format("%02d", sec));
                        tvTime.setText(Utility.convertDateToString(message.CreateDate, "HH:mm"));

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPlay();
                            }
                        });

                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                // Only user drags update the label here, showing the dragged
                                // position as m:ss.
                                lastSeekFromUser = fromUser;
                                if (fromUser) {
                                    int min = progress / 60;
                                    int sec = progress % 60;
                                    tvDuration.setText(min + ":" + String.format("%02d", sec));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Playback is paused during a drag only when this message is the
                                // one the listener last started.
                                if (messageListener.getLastMessageID() != null && message.MessageID.contentEquals(messageListener.getLastMessageID())) {
                                    messageListener.pauseMp();
                                }
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                if (messageListener.getLastMessageID() != null && message.MessageID.contentEquals(messageListener.getLastMessageID())) {
                                    // Resumes at the dragged progress, which is in seconds because
                                    // the seek bar maximum is totalSeconds.
                                    messageListener.resumeMp(seekBar.getProgress());
                                }

                            }
                        });
                    }
                });
            }
        }.start();

        // Type 0 uses the message's own status resource; type 1 runs the per-recipient computation
        // at once through onUpdate.
        if (message.fromMe()) {
            if (message.ConversationType == 0)
                ivMessageStatus.setImageResource(message.getMessageStatusResource());
            else if (message.ConversationType == 1)
                onUpdate(BaseParser.UpdateType.MESSAGE_STATUS);
        }

        // isForwarded is a Boolean, so null counts as not forwarded.
        if (message != null && message.isForwarded != null && message.isForwarded) {
            llForwarded.setVisibility(View.VISIBLE);
        } else {
            llForwarded.setVisibility(View.GONE);
        }
        ivStar.setVisibility(message.isStar() ? View.VISIBLE : View.GONE);
    }

    private void onPlay() {
        try {
            // Playback is handed to the listener; an empty URL list makes get(0) throw, and that
            // is caught and only printed.
            messageListener.startMp(mediaURLs.get(0), message.MessageID, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public String getUniqueID() {
        // Returns the bound message's ID, so the value changes when the holder is rebound.
        return message.MessageID;
    }

    @Override
    public void onUpdate(BaseParser.UpdateType updateType) {

        if (updateType == BaseParser.UpdateType.MESSAGE_STATUS) {
            // Posting to the main handler keeps the icon change on the UI thread, whichever thread
            // reports the update.
            MessageApplication.mainHandler.post(updateRunnable);
        }
    }

    // Group status icon: seen only if every recipient has seen it, delivered if every recipient has it
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // A holder with no adapter position is skipped.
                if (getAdapterPosition() < 0) return;

                boolean allSeen = true, allDeliver = true;
                // Example: statuses SEEN and DELIVERED give allSeen false and allDeliver true, so
                // the delivered icon shows; with no rows both flags stay true and the seen icon
                // shows.
                for (MessageStatus messageStatus : UserInfo.database.messageStatusModel().getMessageStatus(message.MessageID)) {
                    if (messageStatus.Status != Consts.MESSAGE_STATUS_SEEN)
                        allSeen = false;

                    if (messageStatus.Status != Consts.MESSAGE_STATUS_DELIVERED && messageStatus.Status != Consts.MESSAGE_STATUS_SEEN)
                        allDeliver = false;
                }

                if (allSeen) {
                    ivMessageStatus.setImageResource(R.drawable.ic_message_status_seen);
                } else if (allDeliver) {
                    ivMessageStatus.setImageResource(R.drawable.ic_message_status_delivered);
                } else if (message.isSync) {
                    ivMessageStatus.setImageResource(R.drawable.ic_message_status_sent);
                } else {
                    ivMessageStatus.setImageResource(R.drawable.ic_message_status_waiting);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}

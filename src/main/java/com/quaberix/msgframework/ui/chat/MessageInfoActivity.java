/*
 * Shows one message, read from the static message field, with its read and delivery report.
 * onCreate binds a preview of the message, either as an audio player through bindAudio or as text
 * and media through bindText, and then picks a report by ConversationType. For 0 it observes the
 * stored message for seen and delivered times. For 1 it rebuilds per-user seen and delivered lists
 * from status rows each time onUpdate gets a status update. For 2 it shows placeholder counts
 * through setChannelMessageReport. Audio playback shares one MediaPlayer between the play button,
 * the seek bar listeners and a repeating Timer.
 */
package com.quaberix.msgframework.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.socket.BaseParser;
import com.quaberix.msgframework.ui.chat.adapters.AudioMessageHolder;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageInfoActivity extends BaseActivity implements BaseParser.UpdateListener {

    /**
     * Holds the running instance from onCreate until onDestroy sets it back to null.
     */
    public static MessageInfoActivity messageInfoActivity;
    /**
     * Message to display; it is read from onCreate on without null checks, so it must be set
     * before the activity is created, and getUniqueID returns its MessageID.
     */
    public static Message message;

    private Context mContext;
    private RecyclerView rvSeen, rvDelivered, rvOneToOne;
    private LinearLayout llSeen, llDelivered, llForwarded, llMulipleImages, llMulipleImagesSecondRow;
    private RelativeLayout rlAllView, rlImage;
    private ImageView ivMessageStatus, imageView, ivVideo, ivImage1, ivImage2, ivImage3, ivImage4, ivStar;
    private TextView tvBody, tvTime, tvDuration, tvImageMore;

    /**
     * Progress and max are in whole seconds, so the player position is multiplied or divided by
     * 1000 when converting.
     */
    private SeekBar seekBar;
    private MediaPlayer mp;
    private Timer audioTimer;
    /**
     * Set by pauseMp when a drag starts, so resumeMp restarts only playback that was running at
     * that moment.
     */
    private boolean wasPlaying;
    /**
     * True only when the latest seek bar change came from the user; each programmatic setProgress,
     * from the timer or on completion, resets it to false, so startMp seeks only after a real
     * drag.
     */
    private boolean lastSeekFromUser = false;
    /**
     * Audio length rounded up to whole seconds; it is also the seek bar max and the text restored
     * when playback completes.
     */
    private int totalSeconds = 0;
    private int lastSeek = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);

        messageInfoActivity = this;
        // Application context used for image loading and drawable lookups in bindText.
        mContext = getApplicationContext();

        // These lookups must come before setMessageView, because its group path calls onUpdate,
        // which fills llSeen, rvSeen, llDelivered and rvDelivered.
        llSeen = findViewById(R.id.ll_seen);
        rvSeen = findViewById(R.id.rv_seen);
        rvSeen.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        llDelivered = findViewById(R.id.ll_delivered);
        rvDelivered = findViewById(R.id.rv_delivered);
        rvDelivered.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvOneToOne = findViewById(R.id.rv_one_to_one);
        rvOneToOne.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        setMessageView();

        // One-to-one hides both group lists and shows two rows in rvOneToOne, kept current by
        // setMessageInfo.
        if (message.ConversationType == 0) { // One to One
            llDelivered.setVisibility(View.GONE);
            llSeen.setVisibility(View.GONE);
            setMessageInfo();
        } else if (message.ConversationType == 1) { // Group
            // Group keeps the seen and delivered lists, which onUpdate fills and shows or hides.
            rvOneToOne.setVisibility(View.GONE);
        } else if (message.ConversationType == 2) { // Channel
            llDelivered.setVisibility(View.GONE);
            llSeen.setVisibility(View.GONE);
            // Requests the channel report, then shows placeholder rows at once, because passing -1
            // makes both rows show "...". Any other ConversationType leaves all three sections
            // visible with nothing filled in.
            Utility.getChannelMessageReport(message);
            setChannelMessageReport(-1, -1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and cancels the timer, so no scheduled tick keeps updating views of
        // the destroyed screen.
        releaseMp();
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }
        messageInfoActivity = null;
    }

    /**
     * Builds the two rows for the adapter's non-group mode, seen at position 0 and delivered at
     * position 1. A negative seenCount marks the counts as unknown, and deliverCount is then
     * ignored. For example (5, 12) gives "5 kişi" and "12 kişi". Each call replaces the adapter.
     */
    public void setChannelMessageReport(int seenCount, int deliverCount) {
        List<String> dateList = new ArrayList<>();
        if (seenCount < 0) {
            dateList.add("...");
            dateList.add("...");
        } else {
            dateList.add(seenCount + " kişi");
            dateList.add(deliverCount + " kişi");
        }

        MessageInfoAdapter mMessageInfoAdapter = new MessageInfoAdapter(null, dateList, false);
        rvOneToOne.setAdapter(mMessageInfoAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back goes through onBack, so the player is released before the activity finishes.
        onBack(null);
    }

    public void onBack(View v) {
        releaseMp();
        finish();
    }

    /**
     * Audio messages get the player layout; every other type gets the text and media layout. Each
     * branch looks up only the views its bind method uses, so tvBody and the image views stay null
     * for audio, and seekBar stays null for every other type.
     */
    private void setMessageView() {

        if (message.MessageType == Consts.MESSAGE_TYPE_AUDIO) {
            findViewById(R.id.ll_audio).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_body).setVisibility(View.GONE);

            rlAllView = findViewById(R.id.rl_all_view);
            llForwarded = findViewById(R.id.ll_forwarded);
            imageView = findViewById(R.id.iv_play_pause);
            tvDuration = findViewById(R.id.tv_duration);
            tvTime = findViewById(R.id.tv_time);
            seekBar = findViewById(R.id.sb_audio);
            ivMessageStatus = findViewById(R.id.iv_message_status);
            ivStar = findViewById(R.id.iv_star);

            bindAudio();
        } else {

            findViewById(R.id.tv_body).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_audio).setVisibility(View.GONE);

            imageView = findViewById(R.id.iv_image);
            ivVideo = findViewById(R.id.iv_image_video);
            tvBody = findViewById(R.id.tv_body);
            tvTime = findViewById(R.id.tv_time);
            ivMessageStatus = findViewById(R.id.iv_message_status);
            llForwarded = findViewById(R.id.ll_forwarded);
            rlImage = findViewById(R.id.rl_image);
            llMulipleImages = findViewById(R.id.ll_multiple_images);
            llMulipleImagesSecondRow = findViewById(R.id.ll_multiple_images_second_row);
            ivImage1 = findViewById(R.id.iv_image_1);
            ivImage2 = findViewById(R.id.iv_image_2);
            ivImage3 = findViewById(R.id.iv_image_3);
            ivImage4 = findViewById(R.id.iv_image_4);
            tvImageMore = findViewById(R.id.tv_image_more);
            ivStar = findViewById(R.id.iv_star);

            bindText();
        }
    }

    /**
     * Needs at least one media URL. The duration comes back as text in milliseconds and must parse
     * as an integer, or Integer.valueOf throws. For example 61500 gives ceil(61.5) = 62 seconds, a
     * seek bar max of 62, and "1:02".
     */
    void bindAudio() {

        String url = message.getMediaURLs().get(0);
        int duration = Integer.valueOf(AudioMessageHolder.getDuration(url));

        lastSeekFromUser = false;

        totalSeconds = (int) Math.ceil(duration / 1000.0);
        seekBar.setProgress(0);

        seekBar.setMax(totalSeconds);

        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        // Texts and listeners are set in a runnable posted to the main looper, so they apply after
        // the current main-thread work, including the status, forwarded and star code below.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tvDuration.setText(minutes + ":" + String.format("%02d", seconds));
                tvTime.setText(Utility.convertDateToString(message.CreateDate, "HH:mm"));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMp(message.getMediaURLs().get(0));
                    }
                });

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Recorded on every change, so a timer update sets it back to false and
                        // startMp then ignores the bar position.
                        lastSeekFromUser = fromUser;
                        if (fromUser) {
                            // While dragging, the label follows the thumb, for example progress 75
                            // shows "1:15".
                            int minutes = progress / 60;
                            int seconds = progress % 60;
                            tvDuration.setText(minutes + ":" + String.format("%02d", seconds));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Pausing at touch start stops the timer from moving the thumb under the
                        // finger.
                        pauseMp();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Resumes at the released position, in seconds, only if playback was
                        // running when the drag began.
                        resumeMp(seekBar.getProgress());
                    }
                });
            }
        });

        // The status icon is set only for the user's own messages. Group messages build it in
        // onUpdate from status rows, and channel messages get no icon here, unlike in bindText.
        if (message.fromMe()) {
            if (message.ConversationType == 0) { // One to One
                ivMessageStatus.setImageResource(message.getMessageStatusResource());
            } else if (message.ConversationType == 1) { // Group
                onUpdate(BaseParser.UpdateType.MESSAGE_STATUS);
            }
        }
        // isForwarded is a nullable Boolean; null counts as not forwarded.
        if (message != null && message.isForwarded != null && message.isForwarded) {
            llForwarded.setVisibility(View.VISIBLE);
        } else {
            llForwarded.setVisibility(View.GONE);
        }
        tvTime.setText(Utility.convertDateToString(message.CreateDate, "HH:mm"));
        ivStar.setVisibility(message.isStar() ? View.VISIBLE : View.GONE);

    }

    /**
     * The media block shows only for picture, video or location messages with at least one URL.
     * Several URLs use the grid: 2 fill the first row, 3 add the second row with one image, 4 fill
     * both rows, and 5 or more show four images plus a "+(n-3)" label, so 7 URLs show "+4". A
     * single URL uses the large view, with the video overlay for videos.
     */
    void bindText() {
        if ((message.MessageType == Consts.MESSAGE_TYPE_PICTURE || message.MessageType == Consts.MESSAGE_TYPE_VIDEO || message.MessageType == Consts.MESSAGE_TYPE_LOCATION)
                && message.MediaURLs != null && message.MediaURLs.size() > 0) {
            // Resets the second row and the "more" label first, so only the branches that need
            // them turn them back on.
            llMulipleImagesSecondRow.setVisibility(View.GONE);
            tvImageMore.setVisibility(View.GONE);
            rlImage.setVisibility(View.VISIBLE);
            if (message.MediaURLs.size() > 1) {
                imageView.setVisibility(View.GONE);
                ivVideo.setVisibility(View.GONE);

                llMulipleImages.setVisibility(View.VISIBLE);
                if (message.MediaURLs.size() == 2) {
                    Utility.showImage(mContext, ivImage1, message.mv, message.MediaURLs.get(0));
                    Utility.showImage(mContext, ivImage2, message.mv, message.MediaURLs.get(1));
                } else if (message.MediaURLs.size() == 3) {
                    Utility.showImage(mContext, ivImage1, message.mv, message.MediaURLs.get(0));
                    Utility.showImage(mContext, ivImage2, message.mv, message.MediaURLs.get(1));
                    Utility.showImage(mContext, ivImage3, message.mv, message.MediaURLs.get(2));
                    llMulipleImagesSecondRow.setVisibility(View.VISIBLE);
                } else if (message.MediaURLs.size() == 4) {
                    Utility.showImage(mContext, ivImage1, message.mv, message.MediaURLs.get(0));
                    Utility.showImage(mContext, ivImage2, message.mv, message.MediaURLs.get(1));
                    Utility.showImage(mContext, ivImage3, message.mv, message.MediaURLs.get(2));
                    Utility.showImage(mContext, ivImage4, message.mv, message.MediaURLs.get(3));
                    llMulipleImagesSecondRow.setVisibility(View.VISIBLE);
                } else {
                    Utility.showImage(mContext, ivImage1, message.mv, message.MediaURLs.get(0));
                    Utility.showImage(mContext, ivImage2, message.mv, message.MediaURLs.get(1));
                    Utility.showImage(mContext, ivImage3, message.mv, message.MediaURLs.get(2));
                    Utility.showImage(mContext, ivImage4, message.mv, message.MediaURLs.get(3));
                    llMulipleImagesSecondRow.setVisibility(View.VISIBLE);
                    tvImageMore.setVisibility(View.VISIBLE);
                    tvImageMore.setText("+" + (message.MediaURLs.size() - 3));
                }
            } else {
                llMulipleImages.setVisibility(View.GONE);

                imageView.setVisibility(View.VISIBLE);
                if (message.MessageType == Consts.MESSAGE_TYPE_VIDEO) {
                    Utility.showVideo(mContext, imageView, message.mv, message.MediaURLs.get(0));
                    ivVideo.setVisibility(View.VISIBLE);
                } else {
                    Utility.showImage(mContext, imageView, message.mv, message.MediaURLs.get(0));
                    ivVideo.setVisibility(View.GONE);
                }
            }
        } else {
            rlImage.setVisibility(View.GONE);
        }

        // Other-file messages get an icon chosen from the Body, and contacts get the default user
        // image, both sized square to ChatAdapter.leftImageDp because setCompoundDrawables uses
        // the drawable's bounds. Every other type has its drawables cleared.
        if (message.MessageType == Consts.MESSAGE_TYPE_OTHER) {
            Drawable res = ContextCompat.getDrawable(mContext, FileUtils.getMimetypeImage(message.Body));
            res.setBounds(0, 0, ChatAdapter.leftImageDp, ChatAdapter.leftImageDp);
            tvBody.setCompoundDrawables(res, null, null, null);
        } else if (message.MessageType == Consts.MESSAGE_TYPE_CONTACT) {
            Drawable res = ContextCompat.getDrawable(mContext, R.drawable.default_user);
            res.setBounds(0, 0, ChatAdapter.leftImageDp, ChatAdapter.leftImageDp);
            tvBody.setCompoundDrawables(res, null, null, null);
        } else {
            tvBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Contacts show formatted contact info, and other non-location messages with a non-empty
        // Body show that Body. Audio shows a fixed label. Everything else, including every
        // location message, hides and clears the text.
        if (message.MessageType == Consts.MESSAGE_TYPE_CONTACT) {
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText(Utility.getContactInfo(message.Body));
        } else if (message.MessageType != Consts.MESSAGE_TYPE_LOCATION && message.Body != null && message.Body.length() > 0) {
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText(message.Body);
        } else if (message.MessageType == Consts.MESSAGE_TYPE_AUDIO) {
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText("ses kaydı");
        } else {
            tvBody.setVisibility(View.GONE);
            tvBody.setText("");
        }
        llForwarded.setVisibility(message.isForwarded != null && message.isForwarded ? View.VISIBLE : View.GONE);
        tvTime.setText(Utility.convertDateToString(message.CreateDate, "HH:mm"));
        // Unlike bindAudio, this sets the icon whether or not the message is the user's own, and
        // uses the channel-specific resource for type 2.
        if (message.ConversationType == 0) { // One to One
            ivMessageStatus.setImageResource(message.getMessageStatusResource());
        } else if (message.ConversationType == 1) { // Group
            onUpdate(BaseParser.UpdateType.MESSAGE_STATUS);
        } else if (message.ConversationType == 2) { // Channel
            ivMessageStatus.setImageResource(message.getChannelMessageStatusResource());
        }
        ivStar.setVisibility(message.isStar() ? View.VISIBLE : View.GONE);
    }

    /**
     * The LiveData observer is tied to this activity's lifecycle, so each change to the stored
     * message rebuilds both rows. The seen row needs an exact SEEN status, while the delivered row
     * uses >=, so any status at or above DELIVERED shows the deliver date.
     */
    private void setMessageInfo() {
        UserInfo.database.messageModel().getLiveMessageById(message.MessageID).observe(this, new Observer<Message>() {
            @Override
            public void onChanged(Message mm) {

                // A missing row leaves the previous adapter in place.
                if (mm == null)
                    return;

                MessageStatus status = mm.getOneToOneMessageStatus(Consts.MESSAGE_STATUS_WAITING);

                List<String> dateList = new ArrayList<>();
                dateList.add(status.Status == Consts.MESSAGE_STATUS_SEEN ? Utility.getTimeAgo(status.SeenDate) : "...");
                dateList.add(status.Status >= Consts.MESSAGE_STATUS_DELIVERED ? Utility.getTimeAgo(status.DeliverDate) : "...");

                MessageInfoAdapter mMessageInfoAdapter = new MessageInfoAdapter(null, dateList, false);
                rvOneToOne.setAdapter(mMessageInfoAdapter);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so onUpdate callbacks come while the
        // screen is in the foreground.
        BaseParser.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseParser.removeListener(this);
    }

    @Override
    public String getUniqueID() {
        return message.MessageID;
    }

    @Override
    public void onUpdate(BaseParser.UpdateType updateType) {
        // Only status updates for group conversations do anything. The database read and the view
        // updates run in a runnable posted to MessageApplication.mainHandler.
        if (updateType == BaseParser.UpdateType.MESSAGE_STATUS && message.ConversationType == 1) {
            MessageApplication.mainHandler.post(new Runnable() {
                public void run() {
                    List<MessageStatus> statusList = UserInfo.database.messageStatusModel().getMessageStatus(message.MessageID);

                    if (statusList == null)
                        return;

                    List<MessageStatus> seenList = new ArrayList<MessageStatus>();
                    List<MessageStatus> deliveredList = new ArrayList<MessageStatus>();
                    // SEEN rows go to seenList and DELIVERED rows to deliveredList; any other
                    // status joins neither list. isSeenCompleted stays true only if every row is
                    // SEEN, and isDeliveredCompleted only if every row is DELIVERED or SEEN. With
                    // an empty list both flags stay true, so the seen icon shows.
                    boolean isSeenCompleted = true, isDeliveredCompleted = true;
                    for (MessageStatus messageStatus : statusList) {
                        if (messageStatus.Status == Consts.MESSAGE_STATUS_SEEN) {
                            seenList.add(messageStatus);
                        } else if (messageStatus.Status == Consts.MESSAGE_STATUS_DELIVERED) {
                            deliveredList.add(messageStatus);
                        }

                        if (messageStatus.Status != Consts.MESSAGE_STATUS_SEEN) {
                            isSeenCompleted = false;
                        }
                        if (messageStatus.Status == Consts.MESSAGE_STATUS_DELIVERED || messageStatus.Status == Consts.MESSAGE_STATUS_SEEN) {
                        } else {
                            isDeliveredCompleted = false;
                        }
                    }

                    // decide message status
                    if (isSeenCompleted) {
                        ivMessageStatus.setImageResource(R.drawable.ic_message_status_seen);
                    } else if (isDeliveredCompleted) {
                        ivMessageStatus.setImageResource(R.drawable.ic_message_status_delivered);
                    } else if (message.isSync) {
                        ivMessageStatus.setImageResource(R.drawable.ic_message_status_sent);
                    } else {
                        ivMessageStatus.setImageResource(R.drawable.ic_message_status_waiting);
                    }

                    // Each section is hidden when its list is empty, and otherwise gets a new
                    // adapter in group mode.
                    if (seenList.size() > 0) {
                        llSeen.setVisibility(View.VISIBLE);

                        MessageInfoAdapter mMessageInfoAdapter = new MessageInfoAdapter(seenList, null, true);
                        rvSeen.setAdapter(mMessageInfoAdapter);
                    } else {
                        llSeen.setVisibility(View.GONE);
                    }

                    if (deliveredList.size() > 0) {
                        llDelivered.setVisibility(View.VISIBLE);

                        MessageInfoAdapter mMessageInfoAdapter = new MessageInfoAdapter(deliveredList, null, true);
                        rvDelivered.setAdapter(mMessageInfoAdapter);
                    } else {
                        llDelivered.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void pauseMp() {
        // Remembers whether audio was playing when the drag began, and pauses only in that case.
        wasPlaying = mp != null && mp.isPlaying();
        if (wasPlaying) {
            mp.pause();
        }
    }

    public void resumeMp(int progress) {
        // Converts seconds to milliseconds, so progress 45 becomes 45000. If nothing was playing,
        // nothing starts here; the next startMp seeks to the bar because lastSeekFromUser is still
        // true.
        lastSeek = progress * 1000;
        if (wasPlaying) {
            mp.seekTo(lastSeek);
            mp.start();
        }
    }

    /**
     * Tapping toggles playback. A playing player pauses; a paused player optionally seeks and
     * resumes. With no player, one is created and prepared synchronously, and the progress timer
     * starts. Any exception is printed, and the player is released so the next tap builds a new one.
     */
    public void startMp(String url) {
        try {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.pause();
                    imageView.setImageResource(R.drawable.player_play);
                } else {
                    // Resuming after a pause seeks only if the last bar change was a drag;
                    // otherwise playback continues from where it paused.
                    if (lastSeekFromUser) {
                        mp.seekTo(seekBar.getProgress() * 1000);
                    }
                    mp.start();
                }
            } else {
                releaseMp();
                mp = new MediaPlayer();
                mp.setDataSource(url);
                mp.prepare();

                if (lastSeekFromUser && seekBar.getProgress() > 0) {
                    mp.seekTo(seekBar.getProgress() * 1000);
                }
                mp.start();

                // Cancels any earlier timer, so only one task moves the seek bar.
                if (audioTimer != null) {
                    audioTimer.cancel();
                    audioTimer = null;
                }

                audioTimer = new Timer();
                // Every 250 ms on the UI thread: if the player is null, the TimerTask cancels
                // itself. If playing, it shows the pause icon and moves the bar to the rounded-up
                // second, so 1200 ms shows 2. Otherwise it shows the play icon. The pause icon
                // therefore appears up to 250 ms after playback starts.
                audioTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mp == null) {
                                    cancel();
                                } else {
                                    if (mp.isPlaying()) {
                                        imageView.setImageResource(R.drawable.player_pause);
                                        int currentSecond = (int) Math.ceil(mp.getCurrentPosition() / 1000.0);
                                        seekBar.setProgress(currentSecond);

                                        int minutes = currentSecond / 60;
                                        int seconds = currentSecond % 60;
                                        tvDuration.setText(minutes + ":" + String.format("%02d", seconds));
                                    } else {
                                        imageView.setImageResource(R.drawable.player_play);
                                    }
                                }
                            }
                        });
                    }
                }, 250, 250);

                // On completion the timer stops, and the bar and label go back to 0 and the full
                // length. Resetting the bar clears lastSeekFromUser. Releasing the player makes
                // the next tap build a new one.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        audioTimer.cancel();
                        seekBar.setProgress(0);

                        int minutes = totalSeconds / 60;
                        int seconds = totalSeconds % 60;
                        tvDuration.setText(minutes + ":" + String.format("%02d", seconds));

                        imageView.setImageResource(R.drawable.player_play);

                        releaseMp();
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseMp();
        }
    }

    /**
     * Can be called repeatedly. Setting mp to null makes startMp build a new player and makes a
     * pending timer tick cancel its task.
     */
    public void releaseMp() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }
}

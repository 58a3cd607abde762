/*
 * Binds one chat message into a RecyclerView row and handles taps and long presses on it. The
 * constructor looks up the views and sends taps to onMessageClick and long presses to showMenu.
 * The public message field must be set before bind, which fills the media grid, body text,
 * forwarded flag, reply preview, time and star. Selection mode, read through ChatActivity's
 * adapter, changes what a tap does and stops the menu from opening. Sharing media starts one
 * download per URL and counts completions in onDownload, which opens the share chooser when the
 * count reaches zero; saving to DCIM uses a separate background download per URL.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.baselibrary.utils.DownloadFile;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.manager.StarManager;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.chat.ChatAdapter;
import com.quaberix.msgframework.ui.chat.media.ChatMediaActivity;
import com.quaberix.msgframework.utils.ColorUtil;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadFile.DownloadFileListener so the share downloads started in shareFiles report
 * back through onDownload and onError.
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder implements DownloadFile.DownloadFileListener {
    RelativeLayout rlReply;
    ImageView ivReplyImage;
    TextView tvReplyTitle;
    TextView tvReplyMessage;

    /**
     * The message shown in this row; it is set from outside before bind. The handlers registered
     * in the constructor read this field when they fire, so they always act on the message most
     * recently bound.
     */
    public Message message;
    MessageListener messageListener;
    Context mContext;
    TextView tvBody;
    public RelativeLayout rlAllView;
    LinearLayout llForwarded;
    RelativeLayout rlImage;
    LinearLayout llMulipleImages;
    LinearLayout llMulipleImagesSecondRow;
    ImageView ivImage1;
    ImageView ivImage2;
    ImageView ivImage3;
    ImageView ivImage4;
    TextView tvImageMore;
    ImageView imageView;
    ImageView ivVideo;
    TextView tvTime;
    ImageView ivStar;

    private int waitingShareCount = 0; //Share olurken kac dosyanin indirildigini kontrol etmek icin
    private List<String> filePaths; //Share olurken indirilen dosyalarin yollarini toplamak icin

    public BaseMessageHolder(View itemView, MessageListener listener, Context context) {
        super(itemView);
        this.messageListener = listener;
        this.mContext = context;
        llForwarded = (LinearLayout) itemView.findViewById(R.id.ll_forwarded);

        rlReply = (RelativeLayout) itemView.findViewById(R.id.rlReply);
        ivReplyImage = (ImageView) itemView.findViewById(R.id.ivReplyImage);
        tvReplyTitle = (TextView) itemView.findViewById(R.id.tvReplyTitle);
        tvReplyMessage = (TextView) itemView.findViewById(R.id.tvReplyMessage);

        rlImage = (RelativeLayout) itemView.findViewById(R.id.rl_image);
        llMulipleImages = (LinearLayout) itemView.findViewById(R.id.ll_multiple_images);
        llMulipleImagesSecondRow = (LinearLayout) itemView.findViewById(R.id.ll_multiple_images_second_row);
        ivImage1 = (ImageView) itemView.findViewById(R.id.iv_image_1);
        ivImage2 = (ImageView) itemView.findViewById(R.id.iv_image_2);
        ivImage3 = (ImageView) itemView.findViewById(R.id.iv_image_3);
        ivImage4 = (ImageView) itemView.findViewById(R.id.iv_image_4);
        tvImageMore = (TextView) itemView.findViewById(R.id.tv_image_more);
        imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        ivVideo = (ImageView) itemView.findViewById(R.id.iv_image_video);
        tvBody = (TextView) itemView.findViewById(R.id.tv_body);
        ivStar = (ImageView) itemView.findViewById(R.id.iv_star);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        rlAllView = (RelativeLayout) itemView.findViewById(R.id.rl_all_view);
        // Taps and long presses on the whole row and on the body text go to the same handlers.
        // tvBody is null-checked because a layout may lack it, while rl_all_view is used without a
        // check and so must exist.
        rlAllView.setOnClickListener(view -> {
            onMessageClick();
        });
        if (tvBody != null) {
            tvBody.setOnClickListener(view -> {
                onMessageClick();
            });
            tvBody.setOnLongClickListener(view -> {
                // getAdapterPosition is read when the long press happens, so the menu later
                // refreshes the row at the position it had when the menu opened.
                showMenu(message, getAdapterPosition(), tvBody);
                return true;
            });
        }
        rlAllView.setOnLongClickListener(view -> {
            showMenu(message, getAdapterPosition(), rlAllView);
            return true;
        });
    }

    /**
     * In selection mode a tap toggles this message's selection and repaints the background.
     * Otherwise it opens the contact, a map, the file or the media viewer depending on the type,
     * and ignores every other type.
     */
    private void onMessageClick() {
        if (message == null) {
            return;
        }
        ChatActivity chatActivity = ChatActivity.getInstance();
        if (chatActivity != null) {
            ChatAdapter adapter = chatActivity.getAdapter();
            if (adapter.getSelectionEnabled()) {
                boolean selected = chatActivity.toogleSelection(message.MessageID);
                rlAllView.setBackgroundColor(selected ? ColorUtil.getSelectionBgColor(mContext) : Color.TRANSPARENT);
                return;
            }
        }
        // 100: file, 1: image, 2: video, 4: location, 6: contact
        if (message.MessageType != Consts.MESSAGE_TYPE_OTHER &&
                message.MessageType != Consts.MESSAGE_TYPE_PICTURE &&
                message.MessageType != Consts.MESSAGE_TYPE_VIDEO &&
                message.MessageType != Consts.MESSAGE_TYPE_LOCATION &&
                message.MessageType != Consts.MESSAGE_TYPE_CONTACT) {
            return;
        }
        // Contact is handled before the media-URL check because it is built from Body alone.
        if (message.MessageType == Consts.MESSAGE_TYPE_CONTACT) {
            mContext.startActivity(Utility.getContactIntent(message.Body));
            return;
        }
        // Location, file and media types all need at least one URL; with none the tap does
        // nothing, even for a location whose coordinates are in Body.
        if (message.MediaURLs == null || message.MediaURLs.size() == 0) {
            return;
        }
        if (message.MessageType == Consts.MESSAGE_TYPE_LOCATION) {
            try {
                // Body holds a JSON object with string fields lat and lng; e.g. lat 41.0 and lng
                // 29.0 give geo:41.0,29.0?q=41.0,29.0, with the same point as the query. A missing
                // field or malformed JSON throws JSONException, and nothing opens.
                JSONObject jo = new JSONObject(message.Body);
                String lat = jo.getString("lat");
                String lng = jo.getString("lng");
                String uri = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s", lat, lng, lat, lng);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                mContext.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.MessageType == Consts.MESSAGE_TYPE_OTHER) {
            showFile();
        } else {
            // The media viewer receives its input through static fields, which are assigned before
            // startActivity; type is 3 for pictures and 4 for videos.
            ChatMediaActivity.type = message.MessageType == Consts.MESSAGE_TYPE_PICTURE ? 3 : 4;
            ChatMediaActivity.filePaths = message.getMediaURLs();
            ChatMediaActivity.listener = messageListener.getChatActivity();
            ChatMediaActivity.isCamera = false;
            Intent intent = new Intent(mContext, ChatMediaActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the first media URL with ACTION_VIEW only if some installed app can handle it; any
     * exception, such as an empty URL list, is printed and ignored.
     */
    void showFile() {
        try {
            String url = message.getMediaURLs().get(0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the row from message. Each block's visibility is set on every path because holders are
     * recycled and would otherwise keep the previous message's state.
     */
    void bind() {
        ChatActivity chatActivity = ChatActivity.getInstance();
        if (chatActivity != null) {
            ChatAdapter adapter = chatActivity.getAdapter();
            if (adapter.getSelectionEnabled() && adapter.getSelection(message.MessageID)) {
                rlAllView.setBackgroundColor(ColorUtil.getSelectionBgColor(mContext));
            } else {
                rlAllView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The media block appears for pictures, videos and locations that have at least one URL; a
        // location's first URL is drawn as an image.
        if ((message.MessageType == Consts.MESSAGE_TYPE_PICTURE || message.MessageType == Consts.MESSAGE_TYPE_VIDEO || message.MessageType == Consts.MESSAGE_TYPE_LOCATION) && message.MediaURLs != null && message.MediaURLs.size() > 0) {
            // The second row and the "more" badge start hidden and are turned back on below only
            // for three or more items.
            llMulipleImagesSecondRow.setVisibility(View.GONE);
            tvImageMore.setVisibility(View.GONE);
            rlImage.setVisibility(View.VISIBLE);
            // With several URLs, a grid of up to four tiles replaces the single image, and the
            // play icon overlays the grid for videos.
            if (message.MediaURLs.size() > 1) {
                imageView.setVisibility(View.GONE);
                ivVideo.setVisibility(message.MessageType == Consts.MESSAGE_TYPE_VIDEO ? View.VISIBLE : View.GONE);
                llMulipleImages.setVisibility(View.VISIBLE);
                if (message.MediaURLs.size() == 2) {
                    Utility.showImage(mContext, ivImage1, message.mv, message.MediaURLs.get(0));
                    Utility.showImage(mContext, ivImage2, message.mv, message.MediaURLs.get(1));
                } else if (message.MediaURLs.size() == 3) {
                    Utility.showImage(mContext, ivImage1, message.mv, message.MediaURLs.get(0));
                    Utility.showImage(mContext, ivImage2, message.mv, message.MediaURLs.get(1));
                    Utility.showImage(mContext, ivImage3, message.mv, message.MediaURLs.get(2));
                    // Glide.clear empties the fourth tile so a recycled holder does not keep an
                    // image from an earlier four-item message.
                    Glide.with(mContext).clear(ivImage4);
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
                    // Beyond four items, the first four are drawn and the badge shows size minus
                    // 3; for 6 URLs it reads +3.
                    tvImageMore.setText("+" + (message.MediaURLs.size() - 3));
                }
            } else {
                llMulipleImages.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (message.MessageType == Consts.MESSAGE_TYPE_VIDEO) {
                    // A single video goes through showVideo into the main image view, with the
                    // play icon shown.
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

        if (message.MessageType == Consts.MESSAGE_TYPE_OTHER) {
            // File messages get a type icon chosen from Body, and contacts get a default avatar,
            // each sized to a ChatAdapter.leftImageDp square. setCompoundDrawables needs these
            // bounds set, unlike the intrinsic-bounds call that clears the icon.
            Drawable dw = ContextCompat.getDrawable(mContext, FileUtils.getMimetypeImage(message.Body));
            dw.setBounds(0, 0, ChatAdapter.leftImageDp, ChatAdapter.leftImageDp);
            tvBody.setCompoundDrawables(dw, null, null, null);
        } else if (message.MessageType == Consts.MESSAGE_TYPE_CONTACT) {
            Drawable dw = ContextCompat.getDrawable(mContext, R.drawable.default_user);
            dw.setBounds(0, 0, ChatAdapter.leftImageDp, ChatAdapter.leftImageDp);
            tvBody.setCompoundDrawables(dw, null, null, null);
        } else {
            tvBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Text priority: contact info formatted from Body, then any non-empty Body except for
        // locations (whose Body is coordinate JSON), then a fixed label for an audio message with
        // an empty body; otherwise the text view is hidden and cleared.
        if (message.MessageType == Consts.MESSAGE_TYPE_CONTACT) {
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText(Utility.getContactInfo(message.Body));
        } else if (message.MessageType != Consts.MESSAGE_TYPE_LOCATION && message.Body != null && message.Body.length() > 0) {
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText(message.Body);
        } else if (message.MessageType == Consts.MESSAGE_TYPE_AUDIO) {//Audio message
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText("ses kaydı");
        } else {
            tvBody.setVisibility(View.GONE);
            tvBody.setText("");
        }
        // isForwarded is a nullable Boolean, so null counts as not forwarded.
        llForwarded.setVisibility(message.isForwarded != null && message.isForwarded ? View.VISIBLE : View.GONE);
        replyControl();
        tvTime.setText(Utility.convertDateToString(message.CreateDate, "HH:mm"));
        ivStar.setVisibility(message.isStar() ? View.VISIBLE : View.GONE);
    }

    /**
     * ReplyMessage holds a Message serialized as JSON and is parsed with the shared Gson instance.
     * The title is the quoted sender's visible contact name, and a tap jumps to the quoted message
     * by its ID. Any exception during parsing or lookup hides the block, and rlReply is
     * null-checked because a row layout may lack it.
     */
    public void replyControl() {
        if (rlReply != null && message.ReplyMessage != null && message.ReplyMessage.length() > 0) {
            try {
                Message replyMessage = UserInfo.gson.fromJson(message.ReplyMessage, Message.class);
                rlReply.setVisibility(View.VISIBLE);
                tvReplyTitle.setText(UserInfo.database.contactModel().getContactVisibleName(replyMessage.From));
                tvReplyMessage.setText(replyMessage.getNotificationText());
                rlReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageListener.goToReplyMessage(replyMessage.MessageID);
                    }
                });
                // The thumbnail uses the quoted message's first URL, with the same type rule as
                // the media block in bind.
                if ((replyMessage.MessageType == Consts.MESSAGE_TYPE_PICTURE || replyMessage.MessageType == Consts.MESSAGE_TYPE_VIDEO || replyMessage.MessageType == Consts.MESSAGE_TYPE_LOCATION) && replyMessage.MediaURLs != null && replyMessage.MediaURLs.size() > 0) {
                    ivReplyImage.setVisibility(View.VISIBLE);
                    Utility.showImage(mContext, ivReplyImage, replyMessage.mv, replyMessage.getMediaURLs().get(0));
                } else {
                    ivReplyImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                rlReply.setVisibility(View.GONE);
            }
        } else {
            if (rlReply != null) {
                rlReply.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds and shows the long-press menu; nothing opens while selection mode is on. Item
     * handlers act on the message parameter and the position captured at long-press time.
     */
    public void showMenu(Message message, int position, View positionView) {
        ChatActivity chatActivity = ChatActivity.getInstance();
        if (chatActivity != null) {
            ChatAdapter adapter = chatActivity.getAdapter();
            if (adapter.getSelectionEnabled()) {
                return;
            }
        }
        try {
            PopupMenu popup = new PopupMenu(mContext, positionView);
            //inflating menu from xml resource
            popup.inflate(R.menu.message);
            Menu menu = popup.getMenu();
            // In the starred-messages list, star, reply, info, save and delete are hidden; the
            // other items keep their menu-resource visibility, except forward, which is set below.
            if (messageListener.isStarMenu()) {
                menu.findItem(R.id.message_star).setVisible(false);
                menu.findItem(R.id.message_reply).setVisible(false);
                menu.findItem(R.id.message_info).setVisible(false);
                menu.findItem(R.id.message_save).setVisible(false);
                menu.findItem(R.id.message_delete).setVisible(false);
            } else {
                // Info shows only for own messages, copy only for text, and save only for pictures
                // and videos. When Config.starEnabled is on, star and unstar show whichever one
                // matches the current state.
                menu.findItem(R.id.message_info).setVisible(message.fromMe());
                menu.findItem(R.id.message_copy).setVisible(message.MessageType == Consts.MESSAGE_TYPE_TEXT);
                menu.findItem(R.id.message_save).setVisible(message.MessageType == Consts.MESSAGE_TYPE_PICTURE || message.MessageType == Consts.MESSAGE_TYPE_VIDEO);
                if (Config.starEnabled) {
                    boolean star = message.isStar();
                    menu.findItem(R.id.message_star).setVisible(!star);
                    menu.findItem(R.id.message_unstar).setVisible(star);
                } else {
                    menu.findItem(R.id.message_star).setVisible(false);
                    menu.findItem(R.id.message_unstar).setVisible(false);
                }
            }
            menu.findItem(R.id.message_forward).setVisible(message.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_DEFAULT);//silinmis ise iletme
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.message_reply) {
                        messageListener.onReply(message);
                        return true;
                    } else if (id == R.id.message_info) {
                        messageListener.onInfo(message);
                        return true;
                    } else if (id == R.id.message_forward) {
                        messageListener.onForward(message);
                        return true;
                    } else if (id == R.id.message_copy) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("spec", message.Body);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(mContext, "Mesaj panoya kopyaland\u0131", Toast.LENGTH_SHORT).show();
                        return true;
                    } else if (id == R.id.message_share) {
                        shareFiles();
                        return true;
                    } else if (id == R.id.message_delete) {
                        // Delete does not remove anything here; it turns on selection mode with
                        // this message preselected.
                        ChatActivity.getInstance().setSelectionEnabled(true, message.MessageID);
                        return true;
                    } else if (id == R.id.message_save) {

                        // Each URL is saved under the external DCIM directory with its last path
                        // segment as the file name; e.g. a URL ending in /photo.jpg becomes
                        // DCIM/photo.jpg. No result is reported back to the menu.
                        for (String url : message.MediaURLs) {
                            String[] pathArray = url.split("/");
                            String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/" + pathArray[pathArray.length - 1];
                            File dir = new File(path);
                            String downloadLink = Utility.getMediaURLString(message.mv, url);
                            downloadFile(downloadLink, dir);
                        }
                        return true;
                    } else if (id == R.id.message_star) {
                        StarManager.addStar(message, true);
                        messageListener.getAdapter().notifyItemChanged(position);
                        return true;
                    } else if (id == R.id.message_unstar) {
                        StarManager.removeStar(message);
                        // In the starred list the listener is told through onRemoveStar; elsewhere
                        // the row at the captured position is redrawn so its star icon updates.
                        if (messageListener.isStarMenu()) {
                            messageListener.onRemoveStar(message);
                        } else {
                            messageListener.getAdapter().notifyItemChanged(position);
                        }
                        return true;
                    }
                    return false;
                }
            });
            //displaying the popup
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares media as files, or shares the text body when there are no URLs. The counter and path
     * list are reset before the loop because a file already on disk calls onDownload
     * synchronously; e.g. with three URLs and two cached, the count falls to 1 inside the loop and
     * the last download brings it to zero.
     */
    private void shareFiles() {
        if (message.MediaURLs != null && message.MediaURLs.size() > 0) {
            waitingShareCount = message.MediaURLs.size();
            filePaths = new ArrayList<>();

            ChatActivity.getInstance().showLoading();
            FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
            for (String url : message.MediaURLs) {
                String[] pathArray = url.split("/");
                // Files are cached under LOCAL_FILE_DIR by the URL's last path segment and reused
                // when already present.
                String path = Consts.LOCAL_FILE_DIR + pathArray[pathArray.length - 1];
                String downloadLink = Utility.getMediaURLString(message.mv, url);
                File file = new File(path);
                if (file.exists()) {
                    onDownload(path);
                } else {
                    DownloadFile df = new DownloadFile(this, downloadLink, path, false);
                    df.execute();
                }

            }
        } else {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message.Body);
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, null);
            mContext.startActivity(shareIntent);
        }
    }

    @Override
    public void onDownload(String filePath) {
        waitingShareCount--;
        if (filePath != null) {
            filePaths.add(filePath);
        }
        if (waitingShareCount == 0) {
            ChatActivity.getInstance().closeLoading();
            if (filePaths.isEmpty()) {
                return;
            }
            ArrayList<Uri> fileUris = new ArrayList<Uri>();
            for (String file : filePaths) {
                File newFile = new File(file);
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", newFile);
                fileUris.add(uri);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            mContext.startActivity(Intent.createChooser(shareIntent, null));
        }
    }

    @Override
    public void onError(String error) {
        // A failed download counts as done with no file, so the share can still complete with the
        // files that did arrive.
        onDownload(null);
    }

    /**
     * Writes one URL to outputFile on a background task once WRITE_EXTERNAL_STORAGE is granted; if
     * permission is refused, nothing happens.
     */
    private void downloadFile(String url, File outputFile) {
        PermissionRequester.requestPermission(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL u = new URL(url);
                            URLConnection uc = u.openConnection();
                            int contentLength = uc.getContentLength();
                            byte[] buffer;
                            try (DataInputStream stream = new DataInputStream(u.openStream())) {
                                // With a known Content-Length, the body is read into a buffer of
                                // exactly that size; with -1 (unknown), it is read in 8192-byte
                                // chunks until the end of the stream. The whole file is held in
                                // memory before the output file is written.
                                if (contentLength >= 0) {
                                    buffer = new byte[contentLength];
                                    stream.readFully(buffer);
                                } else {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    byte[] chunk = new byte[8192];
                                    int n;
                                    while ((n = stream.read(chunk)) != -1) {
                                        bos.write(chunk, 0, n);
                                    }
                                    buffer = bos.toByteArray();
                                }
                            }

                            try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile))) {
                                fos.write(buffer);
                                fos.flush();
                            }
                        } catch (FileNotFoundException e) {
                            // download errors are ignored
                        } catch (IOException e) {
                            // download errors are ignored
                        }
                    }
                });
            }

            @Override
            public void onPermissionRejected() {

            }
        });

    }
}

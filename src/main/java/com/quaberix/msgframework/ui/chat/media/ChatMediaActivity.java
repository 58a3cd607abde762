/*
 * Lets the user review media picked for a chat message, add more or remove some, type a caption,
 * and then upload every item and hand one Message to the caller. Its inputs arrive through static
 * fields that must be set before launch, and onCreate copies filePaths into items, the list behind
 * both the pager and the thumbnail strip. Types 1 and 2 get the chat box with add and send
 * buttons, and other types are view-only. setAdapter rebuilds the pager and keeps the strip's
 * selection in step; for types 2 and 4 the pager holds just the selected item. Sending uploads
 * each item, compressing type 2 videos first, and finishes after items.size() successful uploads
 * or at the first failure.
 */
package com.quaberix.msgframework.ui.chat.media;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaberix.baselibrary.utils.BitmapUtil;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.baselibrary.videocompress.VideoCompress;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatMediaActivity extends BaseActivity {

    /**
     * Working media list, passed by reference to the preview adapter and, except for types 2 and
     * 4, to the pager adapter, so adds and removals here reach both once they are notified or
     * rebuilt.
     */
    private List<ChatMediaPagerAdapter.MediaItem> items;

    /**
     * Static inputs read in onCreate and in later callbacks; nothing here reads intent extras, so
     * the caller must assign them before starting the activity, and filePaths must not be null.
     */
    public static ChatMediaListener listener;
    public static List<String> filePaths;
    public static int type;
    public static String text;
    /**
     * When true the add button opens the camera for the current type; when false it opens the
     * document picker.
     */
    public static boolean isCamera = true;

    private RecyclerView rvPreview;
    private ViewPager viewPager;

    private ChatMediaPreviewAdapter adapter;
    private ChatMediaPagerAdapter mPagerAdapter;

    //chatBox
    private ImageView ivRemove;
    private LinearLayout chatbox;

    private EditText etMessage;
    private RelativeLayout buttons;
    private ImageButton btnSend, btnAdd;
    /**
     * Built on the first successful upload and then gathers one media URL per later success, so it
     * stays null until some upload succeeds.
     */
    private Message message;

    private ProgressDialog progress;
    /**
     * Successful uploads so far; reaching items.size() is the signal that the message is complete.
     */
    private int uploadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_media);

        rvPreview = findViewById(R.id.rvPreview);
        rvPreview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ivRemove = findViewById(R.id.iv_remove);
        chatbox = findViewById(R.id.layout_chatbox);
        rvPreview = findViewById(R.id.rvPreview);
        viewPager = findViewById(R.id.pager);

        items = new ArrayList<>();
        for (String s : filePaths) {
            items.add(new ChatMediaPagerAdapter.MediaItem(s, type));
        }

        // Types other than 1 and 2 are view-only: the chat box is hidden and the strip is pinned
        // to the bottom of the layout.
        if (type != 1 && type != 2) {
            rvPreview.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
            chatbox.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvPreview.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rvPreview.setLayoutParams(params);

        } else {
            chatbox.setVisibility(View.VISIBLE);
            etMessage = findViewById(R.id.et_message);
            buttons = findViewById(R.id.layout_buttons);
            buttons.setVisibility(View.VISIBLE);

            btnSend = findViewById(R.id.btn_send);
            btnAdd = findViewById(R.id.btn_add);

            if (type <= 2) {
                btnAdd.setVisibility(View.VISIBLE);
                btnAdd.setOnClickListener(addClickListener);

                // Adds a 48dp start margin to the message field so it sits beside the now visible
                // add button.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) etMessage.getLayoutParams();
                layoutParams.setMarginStart(Utility.dpToPx(48));
                etMessage.setLayoutParams(layoutParams);
                // The remove icon shows only when more than one item exists, so this button can
                // never empty the list.
                boolean show = type <= 2 && items.size() > 1;
                ivRemove.setVisibility(show ? View.VISIBLE : View.GONE);
                rvPreview.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
            }

            btnSend.setOnClickListener(sendClickListener);
            // Pre-fills the caption from the static text set by the caller.
            etMessage.setText(text);

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRemove();
                }
            });
        }

        // Both adapters are created only when write-storage permission is granted; until then the
        // pager and strip have no adapter.
        PermissionRequester.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                initAdapter();
            }

            @Override
            public void onPermissionRejected() {

            }
        });
    }

    /**
     * The strip always gets the whole list; for types 2 and 4 the pager gets a one-item list with
     * the first item, so only one video view exists at a time.
     */
    private void initAdapter() {
        adapter = new ChatMediaPreviewAdapter(items, this);
        rvPreview.setAdapter(adapter);

        if (type == 2 || type == 4) {
            List<ChatMediaPagerAdapter.MediaItem> list = new ArrayList<>();
            list.add(items.get(0));
            mPagerAdapter = new ChatMediaPagerAdapter(getSupportFragmentManager(), list);

        } else {
            mPagerAdapter = new ChatMediaPagerAdapter(getSupportFragmentManager(), items);
        }

        viewPager.setAdapter(mPagerAdapter);
        // Swiping the pager moves the strip's highlight to the same index; the scroll callbacks
        // are not needed.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                setPreview(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Called by strip taps, onRemove and after new media arrives; it replaces the pager adapter
     * every time instead of notifying it. For types 2 and 4 the new pager holds only
     * items[position]; otherwise it holds the full list and jumps to position. Example: tapping
     * the third thumbnail of a type 1 list shows page 2.
     */
    public void setAdapter(int position) {
        boolean show = type <= 2 && items.size() > 1;
        ivRemove.setVisibility(show ? View.VISIBLE : View.GONE);

        if (type == 2 || type == 4) {
            List<ChatMediaPagerAdapter.MediaItem> list = new ArrayList<>();
            list.add(items.get(position));
            mPagerAdapter = new ChatMediaPagerAdapter(getSupportFragmentManager(), list);
            viewPager.setAdapter(mPagerAdapter);

        } else {
            mPagerAdapter = new ChatMediaPagerAdapter(getSupportFragmentManager(), items);
            viewPager.setAdapter(mPagerAdapter);
            viewPager.setCurrentItem(position);
        }

        rvPreview.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        setPreview(position);
    }

    /**
     * Marks the index on the strip adapter, redraws every thumbnail so only that one is
     * highlighted, and scrolls the strip to it.
     */
    private void setPreview(int selectedIndex) {
        adapter.selectedIndex = selectedIndex;
        adapter.notifyDataSetChanged();
        rvPreview.smoothScrollToPosition(selectedIndex);
    }

    /**
     * Drops the item shown (for types 2 and 4 the preview strip's selection, as their pager holds
     * one item) and selects the one before it, clamped at 0. Removing index 2 selects 1; removing
     * index 0 stays at 0.
     */
    public void onRemove() {
        int position = (type == 2 || type == 4) && adapter != null ? adapter.selectedIndex : viewPager.getCurrentItem();
        items.remove(position);
        // The strip adapter is recreated on the shortened list; removing index 0 briefly sets
        // selectedIndex to -1 until setAdapter's setPreview sets it to the clamped 0.
        adapter = new ChatMediaPreviewAdapter(items, this);
        adapter.selectedIndex = position - 1;
        rvPreview.setAdapter(adapter);
        position = position - 1;
        position = position < 0 ? 0 : position;
        setAdapter(position);
    }

    /**
     * The camera writes to the fixed file image.jpg in LOCAL_FILE_DIR through a FileProvider URI
     * with authority package name plus ".provider"; onActivityResult copies it to a unique name.
     */
    private void onPhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File file = new File(Consts.LOCAL_FILE_DIR + "image.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
                startActivityForResult(intent, ChatActivity.REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(getApplicationContext(), "Cihazınız fotoğraf çekimini desteklemiyor.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception, such as one from building the FileProvider URI, is only printed and
            // nothing is launched.
            e.printStackTrace();
        }
    }

    private void onVideo() {
        // Makes sure LOCAL_FILE_DIR exists before the camera app is asked to write video.mp4 into
        // it.
        FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = new File(Consts.LOCAL_FILE_DIR + "video.mp4");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
            // Asks the camera app to stop recording after 60 seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            startActivityForResult(intent, ChatActivity.REQUEST_VIDEO_CAPTURE);
        } else {
            Toast.makeText(getApplicationContext(), "Cihazınız video çekimini desteklemiyor.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onGallery() {
        // This local shadows the type field and holds a MIME type built from it; types other than
        // 1 and 2 return without opening the picker.
        String type;
        if (this.type == 1) {
            type = "image/*";
        } else if (this.type == 2) {
            type = "video/*";
        } else {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        // Multiple selection is allowed, so results may come back as ClipData instead of a single
        // data URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{type});
        startActivityForResult(intent, ChatActivity.REQUEST_GALLERY);
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // View-only types ignore the add button.
            if (type > 2) return;

            if (!isCamera) {
                onGallery();
                return;
            }

            if (type == 1) {
                onPhoto();

            } else if (type == 2) {
                onVideo();
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == ChatActivity.REQUEST_IMAGE_CAPTURE) {
                    //resmi başar, mesaj pencerisine ekle
                    String fileName = UUID.randomUUID().toString();
                    // Each capture is copied from the fixed image.jpg to a UUID name, so the next
                    // capture overwrites image.jpg without changing items already in the list.
                    String fileUrl = Consts.LOCAL_FILE_DIR + fileName + ".jpg";
                    BitmapUtil.copyFile(new File(Consts.LOCAL_FILE_DIR + "image.jpg"), fileUrl);
                    items.add(new ChatMediaPagerAdapter.MediaItem(fileUrl, type));

                    mPagerAdapter.notifyDataSetChanged();
                    // Selects the newly added last item, rebuilding the pager and strip around it.
                    setAdapter(items.size() - 1);

                } else if (requestCode == ChatActivity.REQUEST_VIDEO_CAPTURE) {
                    //videoyu başar, mesaj pencerisine ekle
                    String fileName = UUID.randomUUID().toString();
                    String fileUrl = Consts.LOCAL_FILE_DIR + fileName + ".mp4";
                    // Same copy step as for photos, from the fixed video.mp4 to a unique .mp4
                    // name.
                    BitmapUtil.copyFile(new File(Consts.LOCAL_FILE_DIR + "video.mp4"), fileUrl);
                    items.add(new ChatMediaPagerAdapter.MediaItem(fileUrl, type));
                    setAdapter(items.size() - 1);
                } else if (requestCode == ChatActivity.REQUEST_GALLERY && data != null) {
                    // A multi-select result carries ClipData with one URI per item; a single pick
                    // uses getData, and an empty result adds nothing.
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();

                        for (int i = 0; i < count; i++) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            // Content URIs are resolved to file paths by FileUtils.getPath, since
                            // the items store paths.
                            String path = FileUtils.getPath(getApplicationContext(), uri);
                            items.add(new ChatMediaPagerAdapter.MediaItem(path, type));
                        }
                    } else {
                        if (data.getData() != null) {
                            Uri imageUri = data.getData();
                            String path = FileUtils.getPath(getApplicationContext(), imageUri);
                            items.add(new ChatMediaPagerAdapter.MediaItem(path, type));
                        }
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    setAdapter(items.size() - 1);
                }
            } catch (Exception e) {
                // Exceptions are only printed; items added before the failure stay in the list.
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // View-only types ignore the send button.
            if (type > 2) return;

            //yükleme başar ve mesaj paylaş
            if (progress == null) {
                // The progress dialog is created on the first send and reused on later ones.
                progress = ProgressDialog.show(ChatMediaActivity.this, "", "Gönderiliyor...");
            } else {
                progress.show();
            }

            // Compression is chosen by the type and the initial filePaths list, but it then runs
            // over every entry in items, including ones added later.
            if (type == 2 && filePaths.size() > 0) {
                for (ChatMediaPagerAdapter.MediaItem item : items) {
                    String input = item.filePath;
                    // A fresh UUID per output keeps parallel compressions from writing to the same
                    // file.
                    String output = Consts.LOCAL_FILE_DIR + UUID.randomUUID().toString() + "_compressed.mp4";

                    VideoCompress.compressVideoHigh(input, output, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            File f = new File(output);
                            // Size in KB by integer division, so an output under 1024 bytes counts
                            // as 0 and the original file is uploaded instead; for example 800
                            // bytes gives 0.
                            long size = f.length() / 1024;
                            if (size > 0) {
                                uploadFile(f);
                            } else {
                                File file = new File(input);
                                uploadFile(file);
                            }
                        }

                        @Override
                        public void onFail() {
                            // A failed compression falls back to uploading the uncompressed
                            // original.
                            File file = new File(input);
                            uploadFile(file);
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
                }
            } else {
                // Photos, and type 2 when filePaths is empty, are uploaded as they are, one upload
                // per item.
                for (ChatMediaPagerAdapter.MediaItem item : items) {
                    File file = new File(item.filePath);
                    uploadFile(file);
                }
            }
        }
    };

    /**
     * Each successful response adds its URL to the shared message, so URLs are in the order the
     * responses arrive, not the list order.
     */
    private void uploadFile(File file) {
        Utility.uploadFile(new Utility.UploadFileListener() {
            @Override
            public void onResponse(boolean isSuccess, String url) {
                if (isSuccess) {
                    if (message == null) {
                        // The caption is read and cleared once, when the first successful upload
                        // creates the message; for group conversations (type above 0) the
                        // recipient is the group ID and the conversation ID is empty, otherwise
                        // the contact ID and conversation ID are used.
                        String text = etMessage.getText().toString();
                        etMessage.setText("");
                        message = new Message(
                                listener.getConversationType() > 0 ? listener.getGroupID() : listener.getContactID(),
                                type,
                                text,
                                listener.getConversationType() > 0 ? "" : listener.getConversationID(),
                                listener.getConversationType());
                    }

                    message.addMediaURL(url);

                    uploadCount++;

                    // Only when successes reach the item count is the message handed to the
                    // listener with cacheFile true, the dialog dismissed and the activity closed.
                    if (uploadCount == items.size()) {
                        listener.sendMessage(message, true);
                        progress.dismiss();
                        ChatMediaActivity.this.finish();
                    }

                } else {
                    // One failed upload dismisses the dialog, shows an error toast and closes the
                    // activity; responses still in flight are not waited for.
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Mesaj gönderilemedi", Toast.LENGTH_LONG).show();
                    ChatMediaActivity.this.finish();
                }
            }
        }, file);
    }


    /**
     * Supplied by the caller through the static listener field; it provides recipient and
     * conversation IDs and receives the finished message.
     */
    public interface ChatMediaListener {
        void sendMessage(Message message, boolean cacheFile);

        String getContactID();

        String getConversationID();

        String getGroupID();

        int getConversationType();
    }
}

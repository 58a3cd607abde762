/*
 * Tests the chat's media path through ChatMediaActivity: previewing and sending a photo and a
 * video, showing received media full screen, and surviving recreation. The first test sets up the
 * camera resolver, MIME mapping and a fake video track before attaching files. It then checks the
 * packets Mehmet's peer receives, echoes them back, and opens each received row full screen. The
 * second test skips the chat entirely: it fills the activity's static filePaths and type before
 * building it, then recreates it. Both tests share those static fields with the activity, so their
 * values must be set before the screen is created.
 */
package com.quaberix.msgframework.ui.chat.media;

import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.chat.ChatScreens;
import com.quaberix.msgframework.ui.chat.adapters.BaseMessageHolder;
import com.quaberix.msgframework.utils.Consts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ChatMediaActivityTest extends ChatScreens {

    /** A camera photo with a caption and a picked video (compressed) go to Mehmet; his copies show and open full screen. */
    @Test
    public void photoAndVideo_sentWithPreview_receivedOnesOpenFullScreen() throws Exception {
        // The permissions are granted up front so the attach flow does not stop at a permission
        // request.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Maps the mp4 extension to video/mp4 in the test's MimeTypeMap, so the picked .mp4 file
        // gets a video MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Registers an activity for ACTION_IMAGE_CAPTURE in the test package manager, so the
        // camera intent resolves when the photo option is used.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatActivity chat = openChat(mehmet);
            File shot = file("image.jpg", ""); // where the camera writes
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // Fills the file with a real 64×48 JPEG at quality 80, giving the preview an image
                // to decode.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            // attach taps the llPhoto option and supplies the file. The chat then starts the
            // preview, whose intent is taken next.
            attach(chat, R.id.llPhoto, shot);
            ChatMediaActivity preview = start(ChatMediaActivity.class, shadowOf(chat).getNextStartedActivity());
            ImageView photo = preview.findViewById(R.id.iv_image);
            // The preview sets its drawable asynchronously, so the test waits for it before saving
            // the media-preview snapshot.
            TestSupport.waitFor(() -> photo.getDrawable() != null);
            TestSupport.savePng(preview, "media-preview");
            ((TextView) preview.findViewById(R.id.et_message)).setText("Bugünkü menü");
            preview.findViewById(R.id.btn_send).performClick();
            // Type 1 identifies the picture packet. Its Body must be the caption typed into
            // et_message, and sending closes the preview.
            JsonObject picture = mehmet.await(p -> isType(p, 1));
            assertEquals("Bugünkü menü", str(picture, "Body"));
            assertTrue(preview.isFinishing());

            File video = file("tarif.mp4", "");
            // Gives the video path one AVC track of 320×240 with 4096 bytes of sample data, so
            // compression finds a track to read. That size reappears in the final check on the
            // downloaded file.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[4096]);
            attach(chat, R.id.llGallery, video);
            preview = start(ChatMediaActivity.class, shadowOf(chat).getNextStartedActivity());
            assertNotNull(((VideoView) preview.findViewById(R.id.vv_video)));
            preview.findViewById(R.id.btn_send).performClick();
            // Type 2 identifies the video packet. Its URL must keep the .mp4 extension after
            // compression.
            JsonObject sentVideo = mehmet.await(p -> isType(p, 2));
            assertTrue(url(sentVideo).endsWith(".mp4"));

            // Mehmet sends them back: they show in the chat and open full screen
            JsonObject pictureBack = media(mehmet, 1, "", url(picture)), videoBack = media(mehmet, 2, "", url(sentVideo));
            BaseMessageHolder pictureRow = receive(chat, mehmet, pictureBack);
            receive(chat, mehmet, videoBack);
            ImageView thumbnail = pictureRow.itemView.findViewById(R.id.iv_image);
            TestSupport.waitFor(() -> thumbnail.getDrawable() != null);
            // Tapping the whole row opens the full-screen viewer. The static type must then be 3,
            // and the image view must be a zoomable PhotoView that receives a drawable.
            pictureRow.rlAllView.performClick();
            ChatMediaActivity full = start(ChatMediaActivity.class, shadowOf(chat).getNextStartedActivity());
            assertEquals(3, ChatMediaActivity.type);
            ImageView zoomable = full.findViewById(R.id.iv_image);
            assertTrue(zoomable instanceof com.github.chrisbanes.photoview.PhotoView);
            TestSupport.waitFor(() -> zoomable.getDrawable() != null);

            // The video row is found by the echoed packet's MessageID, and its play overlay
            // iv_image_video must be visible.
            BaseMessageHolder videoRow = waitForHolder(chat, m -> m.MessageID.equals(str(videoBack, "MessageID")));
            assertEquals(android.view.View.VISIBLE, videoRow.itemView.findViewById(R.id.iv_image_video).getVisibility());
            videoRow.rlAllView.performClick();
            full = start(ChatMediaActivity.class, shadowOf(chat).getNextStartedActivity());
            VideoView player = full.findViewById(R.id.vv_video);
            // name is the last path segment of the uploaded URL. The player's URI must end with
            // it, and the same name is looked up under Consts.LOCAL_FILE_DIR.
            String name = url(sentVideo).substring(url(sentVideo).lastIndexOf('/') + 1);
            TestSupport.waitFor(() -> shadowOf(player).getVideoURIString() != null);
            assertTrue(shadowOf(player).getVideoURIString().endsWith(name)); // downloaded to the app's files, then played
            // At least 4096 bytes means the whole sample data given to the extractor reached the
            // local file.
            assertTrue(new File(Consts.LOCAL_FILE_DIR, name).length() >= 4096);
        }
    }

    /** The device turns while a photo is shown: the screen, made anew, shows the photo again. */
    @Test
    public void photoShown_screenRecreated_showsItAgain() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shot = file("image.jpg", "");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // ChatMediaActivity reads these statics when created, so they are set before
        // buildActivity, with one path and type 1.
        ChatMediaActivity.filePaths = new ArrayList<>(Collections.singletonList(shot.getPath()));
        ChatMediaActivity.type = 1;
        ActivityController<ChatMediaActivity> screen = Robolectric.buildActivity(ChatMediaActivity.class);
        open(screen);
        // recreate destroys and rebuilds the activity as a configuration change would, so the
        // photo must load again in the new instance.
        screen.recreate();
        ImageView photo = screen.get().findViewById(R.id.iv_image);
        TestSupport.waitFor(() -> photo.getDrawable() != null);
    }
}

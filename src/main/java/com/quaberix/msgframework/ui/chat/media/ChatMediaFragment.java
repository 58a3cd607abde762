/*
 * Shows one media item as a pager page: types 1 and 3 as zoomable images loaded by Glide, types 2
 * and 4 as video with playback controls. Type 2 is a local file played through a FileProvider URI.
 * Type 4 is a remote address whose file is cached in LOCAL_FILE_DIR under a derived name; a cached
 * copy is played at once, otherwise DownloadFile fetches it and calls back onDownload or onError.
 * The item is also kept in the arguments so a fragment built by the empty constructor can rebuild
 * it.
 */
package com.quaberix.msgframework.ui.chat.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.quaberix.baselibrary.utils.AlertUtil;
import com.quaberix.baselibrary.utils.DownloadFile;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

import java.io.File;

public class ChatMediaFragment extends Fragment implements DownloadFile.DownloadFileListener {

    private PhotoView imageView;

    private VideoView videoView;
    private MediaController mediaControls;
    private ProgressBar progressBar;

    private ChatMediaPagerAdapter.MediaItem item;

    /**
     * Empty constructor for framework recreation; item is then rebuilt from the arguments in
     * onCreateView.
     */
    public ChatMediaFragment() {
    }

    public ChatMediaFragment(ChatMediaPagerAdapter.MediaItem item) {
        this.item = item;
        Bundle args = new Bundle();
        args.putString("filePath", item.filePath);
        args.putInt("type", item.type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_item, container, false);
        imageView = view.findViewById(R.id.iv_image);
        videoView = view.findViewById(R.id.vv_video);
        progressBar = view.findViewById(R.id.progressBar);
        if (item == null) {
            // Restores the item from the filePath and type arguments when the fragment was
            // recreated without it.
            item = new ChatMediaPagerAdapter.MediaItem(getArguments().getString("filePath"), getArguments().getInt("type"));
        }

        if (item.type == 1 || item.type == 3) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(item.filePath).into(imageView);
        } else if (item.type == 2 || item.type == 4) {
            mediaControls = new MediaController(getActivity());
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaControls);
            videoView.requestFocus();

            if (item.type == 2) {
                File file = new File(item.filePath);
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                playUri(uri);

            } else if (item.type == 4) {
                Uri uri = Uri.parse(item.filePath);
                // The cache name is the fn query parameter if present, else the last "/" segment
                // of the address, and getName then drops any directory part; for example
                // ".../media/abc.mp4" gives "abc.mp4", and fn "dir/clip.mp4" gives "clip.mp4".
                String fileName = uri.getQueryParameter("fn");
                if (fileName == null) {
                    String[] split = item.filePath.split("/");
                    fileName = split[split.length - 1];
                }
                fileName = new File(fileName).getName();

                String localPath = Consts.LOCAL_FILE_DIR + fileName;
                File file = new File(localPath);
                // A file already cached under that name is played without downloading again.
                if (file.exists()) {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                    playUri(uri);
                } else {

                    FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
                    // The progress bar shows until onDownload or onError hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    new DownloadFile(ChatMediaFragment.this, item.filePath, localPath, false).execute();

                }
            }
        }

        return view;
    }

    /**
     * A null URI is ignored; playback starts only once the player reports it is prepared.
     */
    private void playUri(Uri uri) {
        if (uri != null) {
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
        }
    }

    @Override
    public void onDownload(String filePath) {
        // Hides the progress bar and plays the downloaded file from its FileProvider URI; any
        // exception is only printed.
        try {
            progressBar.setVisibility(View.GONE);

            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            playUri(uri);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        // Hides the progress bar, shows the download error in an alert and writes it to the log.
        progressBar.setVisibility(View.GONE);
        AlertUtil.showAlert(getActivity(), message);
        Utility.log(message);
    }
}

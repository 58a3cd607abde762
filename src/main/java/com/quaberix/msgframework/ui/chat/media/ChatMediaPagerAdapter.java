package com.quaberix.msgframework.ui.chat.media;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of ChatMediaActivity, one ChatMediaFragment per item. A state adapter, so that a new
 * adapter over another list never gets back a fragment of the old one.
 */
public class ChatMediaPagerAdapter extends FragmentStatePagerAdapter {

    private List<MediaItem> items;

    public ChatMediaPagerAdapter(FragmentManager fm, List<MediaItem> items) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return new ChatMediaFragment(items.get(position));
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * type: 1 local image, 2 local video, 3 remote image, 4 remote video (as ChatMediaActivity.type).
     */
    public static class MediaItem {
        public String filePath;
        public int type;

        public MediaItem(String filePath, int type) {
            this.filePath = filePath;
            this.type = type;
        }
    }
}

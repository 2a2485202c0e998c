package idm.downloader.downloadmanager.browser;

import android.widget.BaseAdapter;

/**
 * Adapter base for a SwipeMenuListView: a row can be swiped open only where
 * getSwipEnableByPosition is true.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}

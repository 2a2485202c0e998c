package idm.downloader.downloadmanager.browser;

import android.widget.BaseAdapter;

/**
 * Adapter base for the rows of a SwipeMenuListView. getSwipEnableByPosition tells whether a row may
 * be swiped; every row may unless a subclass says otherwise.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

  public boolean getSwipEnableByPosition(int position) {
    return true;
  }
}

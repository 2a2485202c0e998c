/*
 * Lists the browser history that TinyDB stores under Const.KEY_HISTORY_BROWSER in a swipe list
 * whose rows reveal an Open and a Delete button. Open hands the entry's URL back to the calling
 * activity with RESULT_OK and finishes; Delete removes one entry and its favicon file, and the
 * toolbar delete removes them all. historyList is the one list that the adapter, the swipe
 * listener and both delete paths share, so each change edits it in place, saves the whole list
 * back and notifies the adapter. A banner ad is requested on create and is shown once it loads.
 */
package idm.downloader.downloadmanager.browser;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import idm.downloader.downloadmanager.Const;
import idm.downloader.downloadmanager.R;
import idm.downloader.downloadmanager.lib.TinyDB;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity {
  private SwipeMenuListView mListView;
  private HistoryAdapter    historyAdapter;
  private ArrayList<Link>   historyList;
  private TinyDB            tinyDb;
  private AdView            admobView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser_history);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    setTitle(R.string.history);
    mListView = (SwipeMenuListView) findViewById(R.id.listViewSwipe);
    tinyDb = new TinyDB(this);
    // Read once here; changes made elsewhere are not seen until the activity is created again.
    historyList = tinyDb.getListObject(Const.KEY_HISTORY_BROWSER, Link.class);
    historyAdapter = new HistoryAdapter();
    mListView.setAdapter(historyAdapter);

    // step 1. create a MenuCreator
    SwipeMenuCreator creator = new SwipeMenuCreator() {

      @Override
      public void create(SwipeMenu menu) {
        // create "open" item
        SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
        // set item background
        openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
            0xCE)));
        // set item width
        openItem.setWidth(dp2px(90));
        // set item title
        openItem.setTitle(getString(R.string.open));
        // set item title fontsize
        openItem.setTitleSize(18);
        // set item title font color
        openItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(openItem);

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(
            getApplicationContext());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
            0x3F, 0x25)));
        // set item width
        deleteItem.setWidth(dp2px(90));
        // set a icon
        deleteItem.setIcon(R.drawable.ic_delete);
        // add to menu
        menu.addMenuItem(deleteItem);
      }
    };
    // set creator
    mListView.setMenuCreator(creator);
    // step 2. listener item click event
    mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The position indexes historyList directly, since the adapter shows that list in the same
        // order.
        Link item = historyList.get(position);
        switch (index) {
          case 0:
            open(position, item);
            break;
          case 1:
            delete(position, item);
            break;
        }
        return false;
      }
    });

    //assign variables
    admobView = (AdView) findViewById(R.id.adView);
    loadAds();
  }

  public void loadAds() {
    AdRequest adRequest = new AdRequest.Builder().build();
    admobView.loadAd(adRequest);
    // The banner is made visible only in onAdLoaded; a failed load leaves its visibility as it
    // was.
    admobView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        admobView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
      }
    });
  }

  /**
   * The favicon file is deleted while the entry still holds its name, then the shortened list is
   * saved and the adapter refreshed.
   */
  private void delete(int position, Link item) {
    item.deleteFileFavIcon(this);
    historyList.remove(position);
    tinyDb.putListObject(Const.KEY_HISTORY_BROWSER, historyList);
    historyAdapter.notifyDataSetChanged();
  }

  /**
   * The URL goes back under Const.RESULT_ITEM_SELECTED to the activity that started this one for a
   * result.
   */
  private void open(int position, Link item) {
    Intent returnIntent = new Intent();
    returnIntent.putExtra(Const.RESULT_ITEM_SELECTED, item.getUrl());
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  /**
   * At density 2.0, 90 dp gives 180 px; the float result is truncated by the cast.
   */
  private int dp2px(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        getResources().getDisplayMetrics());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.history_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_delete) {
      // remove the favicon files before the entries are cleared
      for (Link link : historyList) {
        link.deleteFileFavIcon(this);
      }
      // Removing the list from itself empties the same object the adapter reads, so the empty list
      // is what gets saved.
      historyList.removeAll(historyList);
      historyAdapter.notifyDataSetChanged();
      tinyDb.putListObject(Const.KEY_HISTORY_BROWSER, historyList);
    }
    else if (id == android.R.id.home) {
      onBackPressed();
    }

    // Every id, handled or not, is also passed to the superclass.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Called after super.onBackPressed so the finishing activity slides out with these animations.
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
  }

  /**
   * Reads historyList live, so its count and rows follow every edit once it is notified.
   */
  class HistoryAdapter extends BaseSwipListAdapter {

    @Override
    public int getCount() {
      return historyList.size();
    }

    @Override
    public Link getItem(int position) {
      return historyList.get(position);
    }

    @Override
    public long getItemId(int id) {
      return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        convertView = View.inflate(getApplicationContext(), R.layout.item_list_history, null);
        // The ViewHolder sets itself as the view's tag, so getTag below works for both new and
        // recycled rows.
        new ViewHolder(convertView);
      }
      ViewHolder holder = (ViewHolder) convertView.getTag();
      Link item = getItem(position);

      // A missing or unreadable favicon yields null, which clears the image a recycled row may
      // still show.
      holder.iv_icon.setImageBitmap(item.getFavicon(HistoryActivity.this));
      if (item.getTitle() != null && !item.getTitle().equals("")) {
        holder.tv_name.setText(item.getTitle());
      }
      else {
        // With no title, the first 30 characters of the URL are shown; a 45-character URL shows
        // characters 0 to 29.
        int sub = item.getUrl().length() <= 30 ? item.getUrl().length() : 30;
        holder.tv_name.setText((item.getUrl()).substring(0, sub));
      }

      // Listeners are set again on every bind so the captured position matches the row now shown.
      holder.iv_icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mListView.smoothOpenMenu(position);
        }
      });

      holder.tv_name.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mListView.smoothOpenMenu(position);
        }
      });
      return convertView;
    }

    class ViewHolder {
      ImageView iv_icon;
      TextView  tv_name;

      public ViewHolder(View view) {
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        view.setTag(this);
      }
    }
  }
}

/*
 * Base screen that browses a remote folder tree in a RecyclerView. Subclasses implement
 * callService to fetch a folder's entries and pass them to setRecyclerView. The url list holds the
 * opened folder names, each ending in "/", and joinUrl concatenates them into the path given to
 * callService. While a folder is open, row 0 is the backData entry: tapping it pops one level, and
 * other rows map to response at position minus one. Tapping a file opens
 * OfficeFileDownloaderActivity with that entry's URL.
 */
package com.quaberix.baselibrary.activity.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.RecyclerTouchListener;
import com.quaberix.baselibrary.activity.BaseActivityWithTitle;
import com.quaberix.baselibrary.activity.models.ModelFiles;
import com.quaberix.baselibrary.adapter.DosyalarAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class FilesActivity extends BaseActivityWithTitle {
  public RecyclerView mRecyclerView;
  public RecyclerView.Adapter mAdapter;
  public RecyclerView.LayoutManager mLayoutManager;
  /**
   * Entry that setRecyclerView places at row 0 while inside a subfolder; tapping it goes up one
   * level.
   */
  public ModelFiles backData;

  /**
   * Stack of opened folder names, each with a trailing "/"; empty at the root listing.
   */
  private List<String> url = new ArrayList<>();

  /**
   * Builds the initial adapter over the response field; onCreate calls it once, and subclasses may
   * override it.
   */
  public RecyclerView.Adapter getAdapter() {
    return new DosyalarAdapter(response);
  }

  public List<ModelFiles> response = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_files);

    mRecyclerView = findViewById(R.id.dosyalar_recycler_view);

    mLayoutManager = new LinearLayoutManager(getApplicationContext());

    mRecyclerView.setHasFixedSize(true);

    mRecyclerView.setLayoutManager(mLayoutManager);

    mAdapter = getAdapter();

    mRecyclerView.setAdapter(mAdapter);

    mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
      @Override
      public void onClick(View view, final int position) {

        // Row 0 is the back entry only when a folder is open. Example: url ["a/", "b/"] becomes
        // ["a/"], and callService("a/") reloads the parent.
        if (url.size() >= 1 && position == 0) {
          url.remove( url.size() - 1 );
          callService( joinUrl() );

        } else {

          // Skips the back row. Example: inside a folder, a tap on row 3 reads response.get(2).
          int pos = position;
          if (url.size() >= 1) {
            pos = position - 1;
          }

          if (response.get( pos ).isDirectory()) {
            // The trailing slash lets joinUrl build nested paths such as "a/b/".
            url.add( response.get( pos ).getName() + "/" );
            callService( joinUrl() );
          } else {
            Intent myIntent = new Intent( FilesActivity.this, OfficeFileDownloaderActivity.class );
            myIntent.putExtra( "url", response.get( pos ).getURL() );
            startActivity( myIntent );
          }
        }
      }

      @Override
      public void onLongClick(View view, int position) {

      }
    }));
  }

  /**
   * Call Service
   */

  public abstract void callService(String folder);

  /**
   * Configure recyclerview - set layoutManager and set adapter
   *
   * @param response Array
   */
  public void setRecyclerView(List<ModelFiles> response) {

    // Each listing gets a new layout manager and adapter instead of updating the existing adapter.
    mLayoutManager = new LinearLayoutManager( getApplicationContext() );
    mRecyclerView.setHasFixedSize( true );
    mRecyclerView.setLayoutManager( mLayoutManager );
    if (url.size() >= 1) {
      // Inserts into the list that was passed in, so its own entries shift by one index.
      response.add( 0, backData );
    }
    mAdapter = new DosyalarAdapter( response );
    mRecyclerView.setAdapter( mAdapter );
  }

  /**
   * Join child raw entry
   *
   * @return joined path of the opened folders
   */
  public String joinUrl() {
    // Returns an empty string at the root; ["a/", "b/"] gives "a/b/".
    String link = "";
    for (String str : this.url) {
      link = link + str;
    }

    return link;
  }
}

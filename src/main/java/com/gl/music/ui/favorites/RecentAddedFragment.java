/*
 * Shows recently added songs either as a vertical list with a toolbar or as a compact horizontal
 * strip, loaded through the base fragment's loader using this class's selection and sort hooks.
 * Arguments set by newInstance are read in onCreate. initViews binds the list and toolbar, and
 * setupAdapter configures the list and calls onDataRefreshed, which picks the layout, starts the
 * loader and attaches the adapter and click listener. The options menu saves a chosen sort order
 * in PrefsManager and restarts the loader, while the search view filters the songs field into the
 * adapter on submit. Taps either start playback in MainActivity or open the song menu, whose
 * refresh callback also restarts the loader.
 */
package com.gl.music.ui.favorites;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.Config;
import com.gl.music.base.BaseSongListFragment;
import com.gl.music.base.listeners.OnItemClickListener;
import com.gl.music.data.models.Song;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.SongMenuHelper;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.ui.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import fm.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

public  class RecentAddedFragment extends BaseSongListFragment implements SearchView.OnQueryTextListener {

    private FastScrollRecyclerView recyclerView;
    /**
     * Format pattern for the sort clause; getSortOrder puts "date_modified DESC" in place of its
     * %s, so it must be set before the loader asks for the sort order.
     */
    private String limit;
    /**
     * Chooses the layout in onDataRefreshed: true gives the vertical list with toolbar, false the
     * horizontal strip; it is read from the arguments but set to true in setupAdapter.
     */
    private boolean gridView;
    private Toolbar toolbar;
    private SearchView searchView;
    private SongMenuHelper songMenuHelper;



    /**
     * Packs both values into the arguments bundle under "Limit" and "IsgridView", the keys
     * onCreate reads back, so they survive the framework recreating the fragment; it returns a new
     * fragment, not this one.
     */
    public RecentAddedFragment newInstance(String limit, boolean isgridView) {

        Bundle bundle = new Bundle();
        bundle.putString("Limit", limit);
        bundle.putBoolean("IsgridView", isgridView);
        RecentAddedFragment fragment = new RecentAddedFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, limit stays null and gridView stays false.
        if (bundle != null) {

            setLimit(bundle.getString("Limit"));
            setGridView(bundle.getBoolean("IsgridView"));
        }

        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        // Applies the theme to the activity. This is skipped when the fragment
        // has no activity.
        PrefsManager.getInstance().applyTheme(getActivity());

    }

    private void initLoader() {
        // initLoader reuses a running loader with the same id and its data, while reloadData uses
        // restartLoader to force a fresh query.
        getLoaderManager().initLoader(albumLoaderId, null, this);
    }

    @Override
    protected void initViews(View view) {

        recyclerView = view.findViewById(R.id.recentrv);
        toolbar = view.findViewById(R.id.toolbar);
    }

    @Override
    protected void setupAdapter() {
        songMenuHelper = new SongMenuHelper(getContext());
        String themeName = SongMenuHelper.getThemeKey(getContext());
        int accentColor = Config.accentColor(getContext(), themeName);


        // Replaces the value read from the arguments, so the onDataRefreshed call below always
        // takes the vertical list branch.
        gridView = true;
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setPopupBgColor(accentColor);
        recyclerView.setHasFixedSize(true);

        // Runs before songs is reset and before the toolbar becomes the action bar, and needs
        // recyclerView and toolbar already bound by initViews.
        onDataRefreshed();
        toolbar.showOverflowMenu();

        songs = new ArrayList<>();


        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

        // The toolbar replaces the action bar, with an up arrow, only when the activity already
        // has a support action bar.
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.setSupportActionBar(toolbar);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected String getSortOrder() {
        // limit is a format pattern that receives the sort order
        return String.format(limit, "date_modified DESC");
    }
     /**
      * Shared by both layouts; the id of the tapped view picks the action, and any id other than
      * the three checked is ignored.
      */
     private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
             int viewId = v.getId();
            // Plays the whole current adapter list from the tapped position, so after a search
            // only the matches are played.
            if (viewId == R.id.album_artwork || viewId == R.id.item_view) {
                ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
            }  else if (viewId == R.id.menu_button) {
                final Song song = adapter.getItem(position);
                songMenuHelper.showSongMenu(false, new MenuCallback() {
                    @Override
                    public void onRefresh() {
                        // Uses loader id 1 with restartLoader, the same call reloadData makes, so edits from
                        // the song menu refresh this list.
                        getLoaderManager().restartLoader(albumLoaderId, null, RecentAddedFragment.this);
                    }

                    @Override
                    public Fragment getFragment() {
                        return RecentAddedFragment.this;
                    }


                }, (MainActivity) getActivity(), v, getContext(), song);
            }
        }
    };

    @Override
    protected void onDataRefreshed() {
        // A new layout manager is built on every call, with scrolling enabled in both branches.
        CustomLayoutManager layoutManager = new CustomLayoutManager(getActivity());
        layoutManager.setCanScroll(true);
        // The vertical branch uses song_list rows and shows the toolbar; the horizontal branch
        // uses recent_list rows, turns off nested scrolling and the scrollbars, and hides the
        // toolbar.
        if (isGridView()) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 75, false));
            adapter.setItemLayout(R.layout.song_list);
            initLoader();
            toolbar.setVisibility(View.VISIBLE);
        } else {
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            adapter.setItemLayout(R.layout.recent_list);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
            recyclerView.setScrollBarSize(0);
            recyclerView.setAutoHideEnabled(true);
            initLoader();
            toolbar.setVisibility(View.GONE);
        }

        // In both branches the adapter and listener are attached after the loader has been
        // started.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recentadded;
    }

    @Override
    protected int getSourceId() {
        return 0;
    }



    @Override
    protected  String getSelectionClause() {
        // The bare column name is the selection, and getSelectionArgs supplies no arguments for
        // it.
        return MediaStore.Audio.AudioColumns.DATE_ADDED;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected boolean isAlbumLoaderEnabled() {
        // Only the album loader is enabled, and albumLoaderId is the id that every init and
        // restart call in this class uses.
        return true;
    }

    @Override
    protected boolean isArtistLoaderEnabled() {
        return false;
    }

    @Override
    protected boolean isGenreLoaderEnabled() {
        return false;
    }


    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_sort_by, menu);
        // The search view reports to this fragment, which filters only on submit.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.song_search));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_song));
        // Hides the grid toggle and default folder entries of the shared sort menu for this
        // screen.
        menu.findItem(R.id.grid_view).setVisible(false);
        menu.findItem(R.id.default_folder).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        PrefsManager prefsManager = PrefsManager.getInstance();


        // Checked before any case, since shuffle casts the activity to MainActivity.
        if (getActivity() == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.shuffle_all:
                // An empty list is skipped, so playAll never receives zero songs.
                if (adapter.getItems().size() > 0) {
                    ((MainActivity) getActivity()).playAll(adapter.getItems(), true);
                }
                break;
            case R.id.menu_sort_by_az:
                // Each sort case saves its order in PrefsManager and then restarts the loader.
                prefsManager.setSongSortOrder(MediaStore.Audio.AudioColumns.TITLE_KEY);
                reloadData();
                break;
            case R.id.menu_sort_by_za:
                prefsManager.setSongSortOrder(MediaStore.Audio.AudioColumns.TITLE_KEY + " DESC");
                reloadData();
                break;
            case R.id.menu_sort_by_year:
                prefsManager.setSongSortOrder(MediaStore.Audio.AudioColumns.YEAR + " DESC");
                reloadData();
                break;
            case R.id.menu_sort_by_artist:
                prefsManager.setSongSortOrder(MediaStore.Audio.AudioColumns.ARTIST);
                reloadData();
                break;
            case R.id.menu_sort_by_album:
                prefsManager.setSongSortOrder(MediaStore.Audio.AudioColumns.ALBUM);
                reloadData();
                break;
            case R.id.menu_sort_by_date:
                prefsManager.setSongSortOrder(MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");
                reloadData();
                break;
            case R.id.menu_sort_by_duration:
                prefsManager.setSongSortOrder(MediaStore.Audio.AudioColumns.DURATION + " DESC");
                reloadData();
                break;
            case R.id.menu_refresh:
                reloadData();
                break;
        }
        // Handled items still fall through to the superclass, so this method returns whatever the
        // base class returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves the search view's default handling in place and filters nothing
        // while typing.
        return false;
    }

    // Filters the loaded songs by the search text
    @Override
    public boolean onQueryTextSubmit(String value) {
        List<Song> filteritem = songMenuHelper.searchSongs(songs, value);

        // A match replaces the adapter items and consumes the submit; no match shows a toast and
        // keeps the current items. songs itself is not changed, so each search starts from it
        // rather than from an earlier result.
        if (filteritem.size() > 0) {

            adapter.setItems(filteritem);

            return true;
        } else {
            Toast.makeText(getContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void reloadData() {
        // restartLoader drops the loader's previous result and queries again, unlike initLoader.
        getLoaderManager().restartLoader(albumLoaderId, null, this);
    }

    public boolean isGridView() {
        return gridView;
    }

    public void setGridView(boolean gridView) {
        this.gridView = gridView;
    }
}

/*
 * Shows the user's favorite songs in a searchable list. The favorites are read from a song
 * database opened under the name "Favorites", and the base class's genre loader is started to fill
 * the adapter. Typed search text filters the full favorites list only when submitted, and the
 * shown list then replaces the adapter's items. Tapping a row plays the adapter's current items
 * from that row, while its menu button opens a song menu that can restart the loader.
 */
package com.gl.music.ui.favorites;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.appthemeengine.Config;
import com.gl.music.base.BaseSongListFragment;
import com.gl.music.base.listeners.OnItemClickListener;
import com.gl.music.data.models.Song;
import com.gl.music.database.SongDatabase;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.SongMenuHelper;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.ui.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import fm.musicplayer.mp3player.R;

import java.util.List;

public class FavoritesFragment extends BaseSongListFragment implements
        SearchView.OnQueryTextListener {

    private Toolbar toolbar;

    private SongMenuHelper songHelper;

    private SearchView searchView;

    private FastScrollRecyclerView recyclerView;

    private SongDatabase favoritesDb;
    /**
     * Created once with the fragment, so every call to onDataRefreshed gives the adapter the same
     * listener, which forwards to onItemClicked.
     */
    private OnItemClickListener itemClickListener= (position, view) -> onItemClicked(position, view);

    public FavoritesFragment() {
    }

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_fav;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.favrv);
        toolbar=view.findViewById(R.id.toolbar);
    }

    @Override
    protected void setupAdapter() {
        // Runs before songHelper is created and before songs is read from the database, so the
        // adapter and loader are in place first.
        onDataRefreshed();
        setHasOptionsMenu(true);
        recyclerView.hasFixedSize();

        String themeName = SongMenuHelper.getThemeKey(getContext());
        int color = Config.accentColor(getContext(), themeName);
        recyclerView.setPopupBgColor(color);

        songHelper = new SongMenuHelper(getContext());

        AppCompatActivity supportActivity = (AppCompatActivity) getActivity();
        // The toolbar is installed only if the activity already has a support action bar.
        if (supportActivity != null && supportActivity.getSupportActionBar() != null) {
            supportActivity.setSupportActionBar(toolbar);
            // The Up arrow is shown unless the activity's launching intent carries an "isTablet"
            // extra.
            if (!getActivity().getIntent().hasExtra("isTablet"))
                supportActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        favoritesDb = new SongDatabase(getContext(), "Favorites", true);
        // The finally block closes the database even if getSongs throws, so songs is left unset in
        // that case.
        try {
            songs = favoritesDb.getSongs(-1, null);
        } finally {
            favoritesDb.close();
        }
    }

    @Override
    protected int getSourceId() {
        return -1;
    }

    @Override
    protected boolean isArtistLoaderEnabled() {
        return false;
    }

    @Override
    protected boolean isAlbumLoaderEnabled() {
        return false;
    }

    /**
     * The genre loader is the only one switched on here, and loadSongs, reloadData and the menu
     * refresh all use genreLoaderId.
     */
    @Override
    protected boolean isGenreLoaderEnabled() {
        return true;
    }

    @Override
    protected String getSelectionClause() {
        return null;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected String getSortOrder() {
        return null;
    }

    @Override
    protected void onDataRefreshed() {
        CustomLayoutManager layoutManager = new CustomLayoutManager(getContext());
        layoutManager.setCanScroll(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 75, false));
        adapter.setItemLayout(R.layout.song_list);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        loadSongs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_sort_by, menu);
        searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.song_search));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_song));
        // Grid view, sorting, default folder and refresh are hidden from the shared menu; search
        // and shuffle stay visible.
        menu.findItem(R.id.grid_view).setVisible(false);
        menu.findItem(R.id.menu_sort_by).setVisible(false);
        menu.findItem(R.id.default_folder).setVisible(false);
        menu.findItem(R.id.menu_refresh).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without an activity the item is not handled, which also skips the MainActivity cast
        // below.
        if (getActivity() == null) {
            return false;
        }
        // Shuffle plays the whole songs list, not a filtered view, and the item still goes on to
        // super afterward.
        if (item.getItemId() == R.id.shuffle_all) {
            ((MainActivity) getActivity()).playAll(songs, true);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void reloadData() {
        // restartLoader drops any earlier result and queries again, while initLoader in loadSongs
        // reuses an existing loader with the same id.
        getLoaderManager().restartLoader(genreLoaderId, null, this);
    }

    private void loadSongs() {
        getLoaderManager().initLoader(genreLoaderId, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        // The theme is applied only while the fragment is attached to an activity.
        PrefsManager.peekInstance().applyTheme(getActivity());
    }


    @Override
    public boolean onQueryTextChange(String s) {
        // Returns false so that typing alone never filters; only a submitted query does.
        return false;
    }

    // Filters the favorites by the query text
    @Override
    public boolean onQueryTextSubmit(String s) {
        // The search runs over the full songs list rather than the adapter's items, so each new
        // query starts from all favorites. For example, searching "a" and then "b" shows matches
        // for "b" alone.
        List<Song> filteredSongs = songHelper.searchSongs(songs, s);
        if (filteredSongs.size() > 0) {
            adapter.setItems(filteredSongs);
        } else {
            Toast.makeText(getContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void onItemClicked(int position, View view) {
        switch (view.getId()) {
            case R.id.item_view:
                ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                break;
            case R.id.menu_button:
                Song song = adapter.getItem(position);
                songHelper.showSongMenu(false, new MenuCallback() {
                    @Override
                    public void onRefresh() {
                        // Restarting the loader refreshes the list after a menu action changes the
                        // data.
                        getLoaderManager().restartLoader(genreLoaderId, null, FavoritesFragment.this);
                    }

                    @Override
                    public androidx.fragment.app.Fragment getFragment() {
                        return FavoritesFragment.this;
                    }
                }, (MainActivity) getActivity(), view, getContext(), song);
                break;

        }
    }
}

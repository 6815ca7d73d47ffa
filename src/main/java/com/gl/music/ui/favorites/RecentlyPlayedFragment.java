/*
 * Shows recently played songs, with a per-song menu, shuffle and a search that runs on submit.
 * Loading follows BaseSongListFragment. This class supplies limit as the source id and null
 * selection, arguments and sort order, enables only the artist loader, and starts that loader with
 * itself as callback. setupAdapter builds the menu and search helper, forces the full-list mode
 * and calls onDataRefreshed. onDataRefreshed picks the layout manager, row layout and toolbar
 * visibility, starts the loader and attaches the adapter. Playback, shuffle and search read the
 * inherited adapter and songs field.
 */
package com.gl.music.ui.favorites;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.Config;
import com.gl.music.base.BaseSongListFragment;
import com.gl.music.base.listeners.OnItemClickListener;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.data.models.Song;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.SongMenuHelper;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.ui.activities.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import fm.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayedFragment extends BaseSongListFragment implements SearchView.OnQueryTextListener {

    /**
     * Returned as the source id from getSourceId; onCreate sets it from the Limit argument.
     */
    private int limit;
    private FastScrollRecyclerView recyclerView;
    /**
     * onDataRefreshed reads this flag: true selects the vertical list with a toolbar, false a
     * horizontal strip without one.
     */
    private boolean gridView;
    private Toolbar toolbar;
    private SearchView searchView;
    private SongMenuHelper searchHelper;

    /**
     * This is an instance method, so it needs an existing fragment to call. It returns a separate
     * new instance whose onCreate reads these two keys.
     */
    public RecentlyPlayedFragment newInstance(int limit, boolean gridView) {

        Bundle args = new Bundle();
        args.putInt("Limit", limit);
        args.putBoolean("Isgridview", gridView);
        RecentlyPlayedFragment fragment = new RecentlyPlayedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as 0 and false through Bundle getInt and getBoolean.
            setLimit(bundle.getInt("Limit"));
            setGridView(bundle.getBoolean("Isgridview"));

        }
    }

    @Override
    protected void initViews(View root) {
        recyclerView = root.findViewById(R.id.recentplayedrv);
        toolbar = root.findViewById(R.id.toolbar);

    }

    @Override
    protected void setupAdapter() {

        // This one helper serves both the per-song menu and searchSongs in onQueryTextSubmit.
        searchHelper=new SongMenuHelper(getContext());
        String themeKey = SongMenuHelper.getThemeKey(getContext());
        int accentColor = Config.accentColor(getContext(), themeKey);
        // The full list layout with toolbar is always used here, whatever the arguments said
        gridView=true;
        recyclerView.setPopupBgColor(accentColor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        setHasOptionsMenu(true);
        // gridView must be set before this call, because onDataRefreshed reads isGridView to
        // choose the layout.
        onDataRefreshed();
          toolbar.showOverflowMenu();
           songs=new ArrayList<>();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar becomes the action bar only if the activity already has one, and only then
        // is the up arrow shown.
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_sort_by, menu);
        // The search action view is wired to this fragment, so submitted queries reach
        // onQueryTextSubmit.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.song_search));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_song));
        // song_sort_by is a shared menu. Grid switching, sorting, default folder and refresh are
        // hidden here, leaving search and shuffle.
        menu.findItem(R.id.grid_view).setVisible(false);
        menu.findItem(R.id.menu_sort_by).setVisible(false);
        menu.findItem(R.id.default_folder).setVisible(false);
        menu.findItem(R.id.menu_refresh).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (getActivity() == null) {
            return false;
        }

        // Shuffle passes the songs field, not the possibly filtered adapter rows, with true as
        // playAll's second argument.
        if (item.getItemId() == R.id.shuffle_all) {
            ((MainActivity) getActivity()).playAll(songs, true);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDataRefreshed() {
        CustomLayoutManager layoutManager = new CustomLayoutManager(getContext());
        layoutManager.setCanScroll(true);

        // List mode uses song_list rows with spacing and shows the toolbar. The horizontal branch
        // uses recent_list rows, hides the scroll bars and the toolbar, and turns off nested
        // scrolling with the parent.
        if (isGridView()) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 75, false));
            adapter.setItemLayout(R.layout.song_list);
            toolbar.setVisibility(View.VISIBLE);
            startLoader();
        } else {
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
            adapter.setItemLayout(R.layout.recent_list);
            toolbar.setVisibility(View.GONE);
            recyclerView.setScrollBarSize(0);
            startLoader();
        }

        // In both branches the adapter and click listener are attached after the loader has been
        // started.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected int getSourceId() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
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
    protected boolean isArtistLoaderEnabled() {
        // Only the artist loader is enabled, which matches startLoader and reloadData, since both
        // use artistLoaderId.
        return true;
    }

    @Override
    protected boolean isAlbumLoaderEnabled() {
        return false;
    }

    @Override
    protected boolean isGenreLoaderEnabled() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        PrefsManager.peekInstance().applyTheme(getActivity());
    }

    private void startLoader() {
        // initLoader, with this fragment as callbacks, reuses any loader already registered under
        // artistLoaderId along with its data.
        getLoaderManager().initLoader(artistLoaderId, null, this);
    }

    @Override
    public void reloadData() {
        // Called from the song menu's refresh callback. restartLoader discards cached data and
        // queries again.
        getLoaderManager().restartLoader(artistLoaderId, null, this);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(final int position, View v) {
            int viewId = v.getId();
            // Tapping the artwork or the row plays the adapter's current list from that position.
            // After a successful search, that is the filtered list.
            if (viewId == R.id.album_artwork || viewId == R.id.item_view) {
                ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
            } else if (viewId == R.id.menu_button) {
                Song song=adapter.getItem(position);
                searchHelper.showSongMenu(false, new MenuCallback() {
                        @Override
                        public void onRefresh() {
                            reloadData();
                        }

                        @Override
                        public Fragment getFragment() {
                            return RecentlyPlayedFragment.this;
                        }
                    }, (MainActivity) getActivity(), v, getContext(), song);
                }
            }
       };

    public boolean isGridView() {
        return gridView;
    }

    public void setGridView(boolean gridView) {
        this.gridView = gridView;
    }

    /**
     * Filtering happens only on submit; onQueryTextChange returns false and does nothing while
     * text is typed.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        // Each search starts from the full songs field, so a new query is not narrowed by an
        // earlier one.
        List<Song> searchList = searchHelper.searchSongs(songs, query);
        // For example, if two songs match, the adapter shows just those two. With no match, the
        // rows stay as they were, a toast appears, and returning false leaves the submit to the
        // SearchView's default handling.
        if (searchList.size() > 0) {
            adapter.setItems(searchList);
        } else {
            Toast.makeText(getContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recentlyplayed;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}

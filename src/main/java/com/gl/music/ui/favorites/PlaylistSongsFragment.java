/*
 * Shows the songs of one playlist in a fast-scroll list and plays them when tapped. The playlist's
 * id and name travel through the fragment arguments set by newInstance, and onCreate rebuilds them
 * into a Playlist. setupViews then builds the list and starts a loader keyed by loaderId, whose
 * callbacks fill both the adapter and the songs field. Row taps, the per-song menu and the shuffle
 * action all hand the loaded songs to MainActivity. When the song menu reports a change, the same
 * loader is restarted.
 */
package com.gl.music.ui.favorites;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.appthemeengine.Config;
import com.gl.music.base.BaseListFragment;
import com.gl.music.base.listeners.OnItemClickListener;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.data.loaders.PlaylistSongLoader;
import com.gl.music.data.models.Playlist;
import com.gl.music.data.models.Song;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.SongMenuHelper;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import fm.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongsFragment extends BaseListFragment{
    private FastScrollRecyclerView recyclerView;
    private Toolbar toolbar;
    private Playlist playlist;
    private int loaderId = -1;
    private SongAdapter songAdapter;
    private SongMenuHelper menuHelper;
    private List<Song> songs;

    /**
     * Only the id and name go into the arguments, so onCreate rebuilds a Playlist that holds just
     * these two values.
     */
    public static PlaylistSongsFragment newInstance(Playlist playlist){
        PlaylistSongsFragment fragment=new PlaylistSongsFragment();
        Bundle bundle=new Bundle();
        bundle.putLong("playlist_id",playlist.getId());
        bundle.putString("playlist_name",playlist.getName());
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        // If there are no arguments, playlist stays null, and the loader callbacks read it when
        // the loader is created.
        if (bundle!=null){
            playlist= new Playlist();
            playlist.setId(bundle.getLong("playlist_id"));
            playlist.setName(bundle.getString("playlist_name"));
        }
    }

    /**
     * initLoader keeps a loader that already exists under this id, along with its data, instead of
     * creating a new one.
     */
    private void startLoader() {
        getLoaderManager().initLoader(loaderId,null,loaderCallbacks);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity()==null){
            return;
        }
        PrefsManager.peekInstance().applyTheme(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_list,menu);
        // The playlist_list menu is shared with the playlists screen. Sorting and creating make no
        // sense for one playlist's songs, so those entries are hidden and shuffle stays visible.
        menu.findItem(R.id.menu_sort_by).setVisible(false);
        menu.findItem(R.id.action_create_playlist).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (getActivity()==null){
            return false;
        }
        // Shuffle passes the songs list last delivered by onLoadFinished, with true as playAll's
        // second argument. The item still falls through to the superclass afterwards.
        if (item.getItemId() == R.id.shuffle_all) {
            ((MainActivity) getActivity()).playAll(songs, true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void findViews(View rootView) {
        recyclerView=rootView.findViewById(R.id.playlistrv);
        toolbar=rootView.findViewById(R.id.toolbar);
    }

    @Override
    protected void setupViews() {
        CustomLayoutManager layoutManager=new CustomLayoutManager(getActivity());
        layoutManager.setCanScroll(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), 75, false));
        songAdapter=new SongAdapter(getContext());
        songAdapter.setItemLayout(R.layout.song_list);
        songAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(songAdapter);
        recyclerView.hasFixedSize();
        String themeKey= SongMenuHelper.getThemeKey(getContext());
        // The fast-scroll popup takes the accent colour of the current theme key.
        int accentColor= Config.accentColor(getContext(),themeKey);
        recyclerView.setPopupBgColor(accentColor);
        toolbar.setVisibility(View.VISIBLE);
        final AppCompatActivity activity=(AppCompatActivity)getActivity();
        if (activity!=null) {
            // The toolbar replaces the action bar only when the activity already has one.
            // Otherwise the toolbar is shown but not attached, and no up arrow is set.
            if (activity.getSupportActionBar() != null) {
                activity.setSupportActionBar(toolbar);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        menuHelper=new SongMenuHelper(getContext());
        // songAdapter must already exist here, because onLoadFinished writes straight into it.
        startLoader();
        songs=new ArrayList<>();
    }

    @Override
    public void reload() {
        // restartLoader drops the old loader and its cached data and queries again, unlike the
        // initLoader call in startLoader.
        getLoaderManager().restartLoader(loaderId,null,loaderCallbacks);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_playlist;
    }

    private LoaderManager.LoaderCallbacks<List<Song>> loaderCallbacks=new LoaderManager.LoaderCallbacks<List<Song>>() {
        @Override
        public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
            // A playlist with id 0 gets no loader. PlaylistsFragment likewise never opens a
            // playlist whose id is 0.
            if (playlist.getId()==0){
                return null;
            }
            PlaylistSongLoader playLoader=new PlaylistSongLoader(getContext(), playlist.getId());
            // Only this fragment's own loaderId gets a loader; any other id yields null.
            if (id==loaderId){
                   return playLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
            // A null result leaves both the list rows and the songs field as they were.
            if (data==null){
                return;
            }
            songs=data;
            songAdapter.setItems(data);
        }

        @Override
        public void onLoaderReset(Loader<List<Song>> loader) {
            // The discarded loader is stopped and the adapter emptied, so no rows remain from its
            // data.
            loader.stopLoading();
            songAdapter.clear();
        }
    };
    private OnItemClickListener itemClickListener=PlaylistSongsFragment.this::handleItemClick;

    /**
     * position indexes the adapter's current items. The id of the tapped child view v decides
     * between playing and opening the song menu.
     */
    private void handleItemClick(final int position, View v){
        int viewId=v.getId();
        // Tapping a row passes the whole adapter list plus the position, for example position 3
        // for the fourth row, rather than only the tapped song.
        if (viewId==R.id.item_view) {
            ((MainActivity)getActivity()).playSongs(songAdapter.getItems(),position);
        } else if (viewId==R.id.menu_button){
            Song song=songAdapter.getItem(position);
            menuHelper.showSongMenu(false,new MenuCallback() {
                @Override
                public void onRefresh() {
                    // The loader is restarted rather than re-initialised, so changes made from the
                    // song menu are queried afresh.
                    getLoaderManager().restartLoader(loaderId,null,loaderCallbacks);
                }

                @Override
                public Fragment getFragment() {
                    return PlaylistSongsFragment.this;
                }
            },(MainActivity) getActivity(),v,getContext(),song);
        }
    }
}

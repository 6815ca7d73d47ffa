/*
 * Lists the playlists from PlaylistLoader and lets the user open, create, rename, delete and sort
 * them. The fragment is its own loader callback. setupViews starts the loader under loaderId,
 * onCreateLoader applies the sort order saved in PrefsManager, and onLoadFinished fills the
 * adapter. Each create, rename, delete, sort or refresh action ends in reload, which restarts the
 * loader so the list shows the new state and order. Tapping a row saves the playlist id in
 * preferences and shows a PlaylistSongsFragment for it through MainActivity.
 */
package com.gl.music.ui.favorites;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.gl.music.base.BaseListFragment;
import com.gl.music.base.listeners.OnItemClickListener;
import com.gl.music.callbacks.PlaylistRefreshCallback;
import com.gl.music.data.loaders.PlaylistLoader;
import com.gl.music.data.models.Playlist;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.PlaylistDialogHelper;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapters.PlaylistAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import fm.musicplayer.mp3player.R;

import java.util.List;

public class PlaylistsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<Playlist>> {
    private FastScrollRecyclerView recyclerView;
    private int loaderId=-1;
    private PlaylistAdapter playlistAdapter;

    /**
     * Builds a popup anchored to the tapped view, offering rename and delete. Each dialog gets a
     * callback whose onRefresh reloads the list.
     */
    private void showPlaylistMenu(View v, Playlist playlist) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.playlist_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_playlist_rename:
                        // Rename identifies the playlist by its id, while delete below is given
                        // only the playlist name.
                        PlaylistDialogHelper.showRenameDialog(getActivity(), new PlaylistRefreshCallback() {
                            @Override
                            public void onRefresh() {
                                reload();
                            }
                        }, playlist.getId());
                        break;
                    case R.id.action_playlist_delete:
                        PlaylistDialogHelper.showDeleteDialog(getActivity(), playlist.getName(), new PlaylistRefreshCallback() {
                            @Override
                            public void onRefresh() {
                                reload();
                            }
                        });
                        break;
                }
                // Returning false reports the click as not consumed. The chosen dialog has already
                // been started above.
                return false;
            }
        });

        // Any Throwable thrown by show() is swallowed, so the click then has no further effect and
        // nothing is reported.
        try {
            popupMenu.show();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_list, menu);
        // Shuffle is hidden here because this screen lists playlists, not songs.
        // PlaylistSongsFragment hides the other entries of the same menu instead.
        menu.findItem(R.id.shuffle_all).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The preferences are fetched once up front, though only the three sort cases use them.
        PrefsManager prefsManager = PrefsManager.peekInstance();
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                reload();
                break;
            case R.id.action_create_playlist:
                PlaylistDialogHelper.showCreateDialog(getActivity(), new PlaylistRefreshCallback() {
                    @Override
                    public void onRefresh() {
                        reload();
                    }
                });
                break;
            case R.id.menu_sort_by_az:
                // The stored text goes unchanged to PlaylistLoader.setSortOrder on the next load,
                // so each sort case must call reload for the new order to show.
                prefsManager.setPlaylistSort("name");
                reload();
                break;
            case R.id.menu_sort_by_za:
                prefsManager.setPlaylistSort("name DESC");
                reload();
                break;
            case R.id.menu_sort_by_date:
                prefsManager.setPlaylistSort("date_modified DESC");
                reload();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<Playlist>> onCreateLoader(int id, @Nullable Bundle args) {
        PlaylistLoader loader=new PlaylistLoader(getContext());

        if(id==loaderId) {
            // The sort order is read only when a loader is created. A changed preference therefore
            // takes effect only through restartLoader in reload, which builds a fresh loader.
            loader.setSortOrder(PrefsManager.peekInstance().getPlaylistSort());
            return loader;
        }
            return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Playlist>> loader, @Nullable List<Playlist> data) {
        // A null result leaves the current rows in place.
        if (data==null ){
            return;
        }
      playlistAdapter.setItems(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Playlist>> loader) {
        // The discarded loader is stopped and the adapter emptied, so no playlists from it stay on
        // screen.
        loader.stopLoading();
        playlistAdapter.clear();
    }

    @Override
    protected void findViews(View rootView) {
       recyclerView=rootView.findViewById(R.id.commonrv);
    }

    @Override
    protected void setupViews() {
        CustomLayoutManager layoutManager=new CustomLayoutManager(getContext());
          layoutManager.setCanScroll(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 75, false));
        playlistAdapter=new PlaylistAdapter(getContext());
        playlistAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(playlistAdapter);
       // The options menu is enabled here in setupViews rather than in onCreate.
       setHasOptionsMenu(true);
        // initLoader keeps a loader already registered under this id, together with its data,
        // instead of querying again.
        getLoaderManager().initLoader(loaderId,null,this);
    }

    @Override
    public void reload() {
        getLoaderManager().restartLoader(loaderId,null,this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.common_rv;
    }
    private OnItemClickListener itemClickListener=new OnItemClickListener() {
        @Override
        public void onItemClick(final int position, final View v) {
            if (getActivity()==null){
                return;
            }
            // Ignores taps on positions beyond the adapter's current item count, for example after
            // a reload shrank the list.
            if (position<playlistAdapter.getItemCount()) {
                Playlist playlist = playlistAdapter.getItem(position);
                int viewId=v.getId();
                if (viewId==R.id.item_view){
                 // The size checks repeat the outer bound. The extra id check skips playlists with
                 // id 0, for which PlaylistSongsFragment would create no loader.
                 if (playlistAdapter.getItems().size()>0&&position<playlistAdapter.getItems().size()&&playlist.getId()!=0) {
                     // The opened playlist's id is saved in preferences before its fragment is
                     // shown.
                     PrefsManager.peekInstance().setPlaylistId(playlist.getId());
                     PlaylistSongsFragment fragment = PlaylistSongsFragment.newInstance(playlist);
                     ((MainActivity) getActivity()).showFragment(fragment);
                 }
                }else if (viewId==R.id.delete_playlist){
                    // The delete_playlist view opens the full popup with both rename and delete,
                    // not a direct delete.
                    showPlaylistMenu(v, playlistAdapter.getItem(position));
                }
            }
        }
    };
}

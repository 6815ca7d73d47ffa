/*
 * Base fragment for song lists. Subclasses supply the layout, the views, which loaders are enabled
 * and the query parts. This class builds one of three loaders by id, saves each finished list into
 * a song database and hands the list to the adapter. onCreateView creates the adapter, the list
 * and the database, and onResume calls reloadData every time the fragment resumes.
 */
package com.gl.music.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gl.music.data.loaders.ArtistSongLoader;
import com.gl.music.data.loaders.GenreSongLoader;
import com.gl.music.data.loaders.SongLoader;
import com.gl.music.data.models.Song;
import com.gl.music.database.SongDatabase;
import com.gl.music.ui.adapters.SongAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSongListFragment extends androidx.fragment.app.Fragment implements
        androidx.loader.app.LoaderManager.LoaderCallbacks<List<Song>> {

    public List<Song> songs;
    public SongAdapter adapter;
    /**
     * These ids pick the loader in onCreateLoader; each one is honored only while its matching
     * isXLoaderEnabled method returns true.
     */
    public final int albumLoaderId = 1;
    public final int artistLoaderId = 2;
    public final int genreLoaderId = 3;
    private SongDatabase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {


        final View root = inflater.inflate(getLayoutResId(), container, false);
        // The adapter and list are created before initViews and setupAdapter run, so subclass code
        // in those methods can use them.
        adapter = new SongAdapter(getContext());
        songs = new ArrayList<>();
        initViews(root);
        setupAdapter();
        database = new SongDatabase(getContext(), "DownloadAlbum", true);

        return root;
    }


    protected abstract int getLayoutResId();

    protected abstract void initViews(View root);

    protected abstract void setupAdapter();


    protected abstract String getSelectionClause();

    protected abstract String[] getSelectionArgs();

    protected abstract String getSortOrder();


    @Override
    public androidx.loader.content.Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // Only the album loader uses the selection, its arguments and the sort order; the artist
        // and genre loaders take just getSourceId. An id whose flag is off, or an unknown id,
        // returns null.
        if (isAlbumLoaderEnabled() && id == albumLoaderId) {
            SongLoader loader = new SongLoader(getContext());
            loader.setSelection(getSelectionClause(), getSelectionArgs());
            loader.setSortOrder(getSortOrder());
            return loader;
        } else if (isArtistLoaderEnabled() && id == artistLoaderId) {
            return new ArtistSongLoader(getContext(), getSourceId());
        } else if (isGenreLoaderEnabled() && id == genreLoaderId) {
            return new GenreSongLoader(getContext(), getSourceId());
        }
        return null;
    }

    protected abstract boolean isAlbumLoaderEnabled();

    protected abstract boolean isArtistLoaderEnabled();

    protected abstract boolean isGenreLoaderEnabled();

    protected abstract int getSourceId();

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<Song>> loader, List<Song> data) {
        // A null result leaves both the adapter and the songs field as they were.
        if(data == null)
            return;

        if (isAlbumLoaderEnabled() || isGenreLoaderEnabled() || isArtistLoaderEnabled()) {
            // Failures while saving are swallowed so the list is still shown; the database is
            // closed whether or not saving succeeded.
            try {
                database.addSongs(data);
            } catch (Throwable ignored) {

            } finally {
                database.close();
            }
            adapter.setItems(data);
            songs = data;
        }
    }

    protected abstract void onDataRefreshed();

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<Song>> loader) {
        // The adapter is cleared only when at least one loader type is enabled, matching the
        // condition in onLoadFinished.
        if(isAlbumLoaderEnabled() || isGenreLoaderEnabled() || isArtistLoaderEnabled()) {
            adapter.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    public abstract void reloadData();
}

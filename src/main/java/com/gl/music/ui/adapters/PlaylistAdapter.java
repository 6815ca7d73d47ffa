/*
 * Playlist rows: the whole row and its delete_playlist button both report clicks through the base
 * listener with the row position, and binding writes the playlist name into the title view.
 */
package com.gl.music.ui.adapters;

import android.content.Context;
import android.widget.TextView;

import com.gl.music.data.models.Playlist;

import fm.musicplayer.mp3player.R;

/**
 * Rows of playlists: the name and the button of the rename/delete menu.
 */
public class PlaylistAdapter extends ItemAdapter<Playlist> {

    public PlaylistAdapter(Context context) {
        super(context, R.layout.playlist_list);
    }

    @Override
    protected int[] getClickableIds() {
        return new int[]{R.id.item_view, R.id.delete_playlist};
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getItem(position).getName());
    }
}

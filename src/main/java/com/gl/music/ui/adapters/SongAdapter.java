/*
 * Song rows bound from each Song's title, artist and album id; the whole row, the artwork and the
 * menu button each report clicks through the base listener.
 */
package com.gl.music.ui.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.music.data.models.Song;
import com.gl.music.misc.utils.ImageUtils;

import fm.musicplayer.mp3player.R;

/**
 * Rows of songs: title, artist and album artwork.
 */
public class SongAdapter extends ItemAdapter<Song> {

    public SongAdapter(Context context) {
        super(context, R.layout.song_list);
    }

    @Override
    protected int[] getClickableIds() {
        return new int[]{R.id.item_view, R.id.album_artwork, R.id.menu_button};
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(song.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.artist)).setText(song.getArtist());
        // Glide is bound to the application context, so the request follows the application
        // lifecycle rather than the activity's; the launcher icon shows while the album art loads.
        Glide.with(context.getApplicationContext()).load(ImageUtils.getAlbumArtUri(song.getAlbumId()))
                .placeholder(R.mipmap.ic_launcher)
                .into((ImageView) holder.itemView.findViewById(R.id.album_artwork));
    }
}

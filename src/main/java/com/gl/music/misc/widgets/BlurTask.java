/*
 * Blurs a bitmap off the main thread with RenderScript's intrinsic blur and shows the result in an
 * ImageView. The constructor creates the RenderScript context, doInBackground hands the execute
 * arguments to blur, and onPostExecute passes blur's drawable to applyDrawable. applyDrawable sets
 * the drawable on the view and then destroys the RenderScript context, allocations and script.
 * Since those objects are destroyed after one run, each instance serves a single execution.
 */
package com.gl.music.misc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.gl.music.misc.utils.ImageUtils;

import fm.musicplayer.mp3player.R;

public class BlurTask extends AsyncTask {

        private Context context;
        private int radius;
        private ImageView imageView;
        private BitmapDrawable blurredDrawable;
        private Bitmap sourceBitmap, blurredBitmap;
        /**
         * These RenderScript objects stay null until blur creates them; the null checks in
         * applyDrawable skip any that were never made.
         */
        private RenderScript renderScript = null;
        private Allocation inputAllocation = null;
        private Allocation outputAllocation = null;
        private ScriptIntrinsicBlur blurScript = null;

        public BlurTask(Context context, int radius, Bitmap sourceBitmap, ImageView imageView, int themeRes) {
            this.context = context;
            this.radius = radius;
            this.sourceBitmap = sourceBitmap;
            this.imageView = imageView;

            renderScript = RenderScript.create(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return blur((Drawable[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            applyDrawable((Drawable) object);
        }

        protected Drawable blur(Drawable... drawable) {

            // The bitmap returned here is the one that gets blurred and then overwritten by copyTo
            // below.
            blurredBitmap = ImageUtils.scaleBitmap( sourceBitmap, sourceBitmap.getWidth());

            // If scaling yields no bitmap, or one with no known config, the launcher icon is
            // returned instead and applyDrawable shows it unblurred.
            if (blurredBitmap == null || blurredBitmap.getConfig() == null)
                return ContextCompat.getDrawable(context, R.mipmap.ic_launcher);

            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            inputAllocation = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
            // The output allocation takes the input's type, so its size and pixel element match
            // and copyTo can write straight back into blurredBitmap.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            blurScript.setRadius(radius);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(blurredBitmap);

            blurredDrawable = new BitmapDrawable(context.getResources(), blurredBitmap);

            return blurredDrawable;

        }

        protected void applyDrawable(Drawable value) {
            super.onPostExecute(value);
            // Resources are released only when a drawable arrives; a null result leaves the view
            // and the RenderScript objects untouched.
            if (value != null) {
                imageView.setImageDrawable(value);
                try {
                    if (renderScript != null) {
                        renderScript.destroy();
                    }
                    if (inputAllocation != null) {
                        inputAllocation.destroy();
                    }
                    if (outputAllocation != null) {
                        outputAllocation.destroy();
                    }
                    if (blurScript != null) {
                        blurScript.destroy();
                    }
                } catch (Throwable e) {
                    // failures while releasing RenderScript resources are ignored
                }
            }
        }

    }

/*
 * Shows local images as ViewPager pages. setImageParams turns ContentImageParams into items and
 * sets the page count. For each position, instantiateItem inflates a page, reads the file's
 * dimensions, and shows the image either as a downsampled bitmap or through the shared
 * ImageLoader, with a progress bar that hides once loading ends. destroyItem removes the page
 * view, and isViewFromObject matches pages by the view that instantiateItem returned. items stays
 * null and count zero until setImageParams runs, so the pager asks for no pages before then.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.utils.BitmapUtil2;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valvirex.android.R;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.business.po.ContentImageParams;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ContentImageViewerAdapter extends PagerAdapter {


    /**
     * Stores the child found by viewId in the item view's tag under that same id, so
     * instantiateItem can fetch the photo view and progress bar with getTag instead of searching
     * the tree again.
     */
    private static void cacheViewById(View itemView, int viewId) {
        itemView.setTag(viewId, itemView.findViewById(viewId));
    }

    /**
     * Data for one page. index is the 1-based position and total is the list size, so the third of
     * five images has index 3 and total 5.
     */
    static class ContentImageItem {
        final String thumbnail;
        final String path;
        final int index;
        final int total;
        final String label;

        ContentImageItem(String thumbnail, String path, int index, int total, String label) {
            this.thumbnail = thumbnail;
            this.path = path;
            this.index = index;
            this.total = total;
            this.label = label;
        }
    }
    
    private List<ContentImageItem> items;
    /**
     * Page count reported to the pager; it is set together with items, so every position below it
     * indexes a real item.
     */
    private int count;
    private final int sourceType;
    private final PhotoViewAttacher.OnViewTapListener tapListener;
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;

    public ContentImageViewerAdapter(Context context, int sourceType, PhotoViewAttacher.OnViewTapListener tapListener) {
        inflater = LayoutInflater.from(context);
        this.sourceType = sourceType;

        // Only types 0 and 1 are accepted, and both use the same ImageLoader singleton; any other
        // value throws before the adapter can be used.
        if (sourceType == 0) {
            imageLoader = ImageLoader.getInstance();
        } else if (sourceType == 1) {
            imageLoader = ImageLoader.getInstance();
        } else {
            throw new IllegalArgumentException("not http or local");
        }
        this.tapListener = tapListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View itemView = inflateItemView(container);

        final ProgressBar progressBar = (ProgressBar) itemView.getTag(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        PhotoView photoView = (PhotoView) itemView.getTag(R.id.image_view);
        
        photoView.setOnViewTapListener(tapListener);

        ContentImageItem item = items.get(position);

        // setImageParams always passes a null thumbnail, so items built there skip this preload.
        if (item.thumbnail != null) {
            imageLoader.load(item.thumbnail, photoView);
        }
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
        // allocating pixels; if the file cannot be decoded, both are -1 and the image loader
        // branch is taken.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.path, opts);
        // very large local images are decoded downsampled instead of through Glide
        if(opts.outHeight > 4128 || opts.outWidth > 2322){
            // Asks for half of each dimension: an image 6000 high and 3000 wide requests 3000 and
            // 1500. The decode runs synchronously, so the progress bar can be hidden right away.
            Bitmap bitmap = BitmapUtil2.loadSampledBitmap(new File(item.path), opts.outHeight/2, opts.outWidth/2);
            photoView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.INVISIBLE);
        }else{
            // Both callbacks return false, so the loader still delivers the image or the failure
            // to the photo view. The callbacks only hide the progress bar, whether loading
            // succeeded or failed.
            imageLoader.loadWithListener(item.path, photoView, R.color.transparent, new RequestListener() {
               
                @Override
                public boolean onResourceReady(Object resource, Object model,
                        Target target, DataSource dataSource, boolean isFirstResource) {
                    return hideProgress((Bitmap)resource, model, target, dataSource, isFirstResource);
                }
                
                public boolean hideProgress(Bitmap bitmap, Object model ,Target<Bitmap> target , DataSource dataSource, boolean isFirstResource){
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
                
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            });
        }
        // The page was inflated with attachToRoot false, so it is added to the container here;
        // destroyItem removes this same view.
        container.addView(itemView);

        return itemView;
    }

    private View inflateItemView(ViewGroup container) {
        View view = inflater.inflate(R.layout.item_image_viewer, container, false);
        cacheViewById(view, R.id.image_view);
        cacheViewById(view, R.id.progress);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Only sourceType 0 rebuilds the list; for other types, items and count keep their previous
     * values. Each param's path becomes an item numbered from 1, with total equal to the list
     * size.
     */
    public void setImageParams(List<ContentImageParams> itemParams) {
        if (sourceType == 0) {
            List<ContentImageItem> tmpItems = new ArrayList<>(itemParams.size());
            for (int i = 0; i < itemParams.size(); i++) {
                ImageParams params = itemParams.get(i).getImageParams();
                tmpItems.add(new ContentImageItem(null, params.path, i + 1, itemParams.size(), null));
            }
            items = tmpItems;
            count = itemParams.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}

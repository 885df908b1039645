/*
 * Shows images from ShareModel lists as ViewPager pages. setShareModels flattens every model's
 * images into one item list and count. instantiateItem inflates a page per position and loads its
 * thumbnail and full image through the shared ImageLoader while a progress bar shows. loadBitmap
 * offers the same path as an Observable. Source type 0 takes upload file paths and type 1 takes
 * stored album items with encoded URLs; the type is fixed at construction. Until setShareModels
 * runs, items is null and count is zero.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.ShareModel;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.j256.ormlite.dao.ForeignCollection;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerAdapter extends PagerAdapter {

    private final PhotoViewAttacher.OnViewTapListener tapListener;
    private final ImageLoader imageLoader;

    private final LayoutInflater inflater;

    /**
     * Keeps each child view in the item view's tag under its own id, so instantiateItem reads the
     * progress bar and photo view back with getTag.
     */
    private static void cacheViewById(View itemView, int viewId) {
        itemView.setTag(viewId, itemView.findViewById(viewId));
    }

    /**
     * index restarts at 1 for each share model, and total is that model's image count, not the
     * overall page count.
     */
    static class ImageItem {
        final String thumbnail;
        final String path;
        final int index;
        final int total;
        final String label;

        public ImageItem(String thumbnail, String path, int index, int total, String label) {
            this.thumbnail = thumbnail;
            this.path = path;
            this.index = index;
            this.total = total;
            this.label = label;
        }
    }

    /**
     * Builds the encoded album URL for an item's stored URL through UrlManager; type 1 pages load
     * their full image from it.
     */
    private static String resolveItemUrl(AlbumItem item){
        return UrlManager.getInstance().getEncodedAlbumUrl(item.getUrl());
    }
    
    private List<ImageItem> items;
    private int count;
    private final int sourceType;

    public ImageViewerAdapter(Context context, int sourceType, PhotoViewAttacher.OnViewTapListener tapListener) {
        inflater = LayoutInflater.from(context);
        this.sourceType = sourceType;

        // Only types 0 and 1 are accepted, both using the ImageLoader singleton; any other value
        // throws, so setShareModels never sees another type.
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

        ImageItem item = items.get(position);

        // Only type 1 items carry a thumbnail. It is requested into the same photo view before the
        // full image request is made.
        if (item.thumbnail != null) {
            imageLoader.load(item.thumbnail, photoView);
        }
        
        // Returning false from both callbacks lets the loader still apply the result to the photo
        // view; the callbacks only hide the progress bar, on success or failure.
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
        container.addView(itemView);

        return itemView;
    }
    
    /**
     * Returns an Observable for the full image at position, using the same path the page loads.
     * position must be below count, or items.get throws.
     */
    public io.reactivex.Observable<Bitmap> loadBitmap(int position){
        ImageItem item = items.get(position);
        return imageLoader.loadBitmapObservable(item.path);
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
     * Both branches walk all models in order and set count to the number of items added. For
     * example, two type 0 models with 2 and 3 files give indices 1,2,1,2,3, totals 2,2,3,3,3 and
     * count 5. The list's initial capacity is only the model count.
     */
    public void setShareModels(List<ShareModel> models) {
        if (sourceType == 0) {
            List<ImageItem> tmpItems = new ArrayList<>(models.size());
            int totalItemCount = 0;
            for (ShareModel model : models) {
                ArrayList<String> uploadFiles = model.getUploadFiles();
                int size = uploadFiles.size();
                totalItemCount += size;
                for (int i = 0; i < size; i++) {
                    tmpItems.add(new ImageItem(null, uploadFiles.get(i), i + 1, size, null));
                }
            }
            items = tmpItems;
            count = totalItemCount;
        } else if (sourceType == 1) {
            List<ImageItem> tmpItems = new ArrayList<>(models.size());
            int totalItemCount = 0;
            for (ShareModel model : models) {
                // Album items come from an ORMLite ForeignCollection and are read in its iteration
                // order; i is the 1-based position within this model.
                ForeignCollection<AlbumItem> albumItems = model.getItems();
                int size = albumItems.size();
                totalItemCount += size;
                int i = 1;
                for(AlbumItem item : albumItems) {
                    tmpItems.add(new ImageItem(item.getThumbnail(), resolveItemUrl(item), i, size, null));
                    i++;
                }
            }
            items = tmpItems;
            count = totalItemCount;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}

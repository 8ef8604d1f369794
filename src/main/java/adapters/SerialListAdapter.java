/*
 * Shows SerialModel posters in a grid and loads each poster over the network with AQuery. Each
 * time a holder is created, the adapter reads the screen width and derives one poster size. The
 * load callback scales every downloaded bitmap to that size before showing it. On each bind, the
 * holder is given the adapter, its position, the item and the whole list.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import fragments.holders.SerialListViewHolder;

import java.util.List;

import models.SerialModel;

import ru.cylavio.kirillbereza.tskg.R;

import settings.SiteSettingController;

public class SerialListAdapter extends RecyclerView.Adapter<SerialListViewHolder> {

    protected ViewGroup parent;
    protected AQuery aq;
    protected int posterHeight, posterWidth;
    protected WindowManager windowManager;
    protected DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Scale factor applied to the screen width when sizing posters; worked sizes are in the two
     * methods below.
     */
    protected double posterWeight = 1.16;
    protected int gridLayout = R.layout.grid_item;
    protected List<SerialModel> serials;

    public SerialListAdapter(List<SerialModel> serials) {
        this.serials = serials;
    }

    /**
     * Lets a caller choose another item layout in place of the default R.layout.grid_item.
     */
    public SerialListAdapter(List<SerialModel> serials, int gridLayout) {
        this.serials = serials;
        this.gridLayout = gridLayout;
    }

    @Override
    public SerialListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        aq = new AQuery(parent);
        windowManager = (WindowManager) parent.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        View v = LayoutInflater.from(parent.getContext())
                .inflate(gridLayout, parent, false);
        // Height comes first because getPosterHeight fills metrics from the display, and
        // getPosterWidth reads those metrics without refreshing them.
        this.posterHeight = getPosterHeight();
        this.posterWidth = getPosterWidth();
        SerialListViewHolder pvh = new SerialListViewHolder(v, parent);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final SerialListViewHolder holder, final int position) {
        holder.adapter = this;
        holder.position = position;
        holder.currentItem = serials.get(holder.position);
        holder.mSerialTitle.setText(holder.currentItem.getTitle());
        holder.serials = serials;

        if (holder.serials == null)
            holder.serials = serials;

        if (holder.currentItem.getImageSrc() != null) {
            // The url is the site base url from SiteSettingController joined to the item's image
            // path, and an item with a null path starts no load. Memory and file caching are both
            // turned on.
            aq.id(holder.mSerialImage).progress(holder.mProgress).image(new SiteSettingController(parent.getContext()).getUrl() + holder.currentItem.getImageSrc(), true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // bm is null when the image could not be loaded
                    if (bm == null) {
                        return;
                    }

                    // Stretches the bitmap to the fixed poster size, ignoring the source aspect
                    // ratio.
                    Bitmap pq = Bitmap.createScaledBitmap(bm, posterWidth, posterHeight, true);

                    iv.setImageBitmap(pq);
                }
            });
        }
    }

    private int getPosterHeight() {
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The weight terms reduce to width * 407 * 1.16 / 512. For a 1080-pixel-wide screen, 1080
        // * 407 = 439560; times 1.16 gives 509889.6, and over 512 gives about 995.9, truncated to
        // 995.
        return (int) ((metrics.widthPixels * 407 * (posterWeight * posterWeight)) / (512 * posterWeight));
    }

    private int getPosterWidth() {
        // For a 1080-pixel-wide screen, 1080 * 1.16 = 1252.8, truncated to 1252.
        return (int) (metrics.widthPixels * posterWeight);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(SerialListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public int getItemCount() {
        return serials.size();
    }


}

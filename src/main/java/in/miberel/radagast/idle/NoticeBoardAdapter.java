/*
 * Binds a list of notice-board cards to rows that each hold one image, loaded with Picasso from
 * the card's URL. The list reference is kept as given, so its current size sets the row count.
 */
package in.miberel.radagast.idle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.miberel.radagast.R;
import in.miberel.radagast.utils.StringUtils;

import java.util.ArrayList;

public class NoticeBoardAdapter extends RecyclerView.Adapter<NoticeBoardAdapter.ViewHolder> {

    private Context context;
    private ArrayList<NoticeBoardData.Notices> noticeList;

    public NoticeBoardAdapter(Context context, ArrayList<NoticeBoardData.Notices> noticeList) {
        this.context = context;
        this.noticeList = noticeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idle, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NoticeBoardData.Notices notices = noticeList.get(position);
        // A notice without a usable URL loads no image into its row, and the row drops the image
        // and any pending load of the notice it showed before.
        if (StringUtils.isValidString(notices.getUrl())) {
            Picasso picasso = Picasso.with(context);
            Drawable placeHolderDraw = AppCompatResources.getDrawable(context, R.drawable.ic_autorenew_black_24dp);
            Drawable errorDraw = AppCompatResources.getDrawable(context, R.drawable.ic_error_black_24dp);

            // Shows the placeholder drawable while loading and the error drawable if the load
            // fails. fit() scales the image to the view's measured size, so Picasso waits until
            // the row is laid out.
            picasso
                    .load(notices.getUrl())
                    .placeholder(placeHolderDraw)
                    .error(errorDraw)
                    .fit()
                    .into(holder.noticeBoardImage);
        } else {
            Picasso.with(context).cancelRequest(holder.noticeBoardImage);
            holder.noticeBoardImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return noticeList.size();
    }

    /**
     * Caches the row's image view so that binding skips the lookup each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView noticeBoardImage;

        public ViewHolder(View itemView) {
            super(itemView);
            noticeBoardImage = itemView.findViewById(R.id.imageView_noticeBoardImage);
        }
    }

}

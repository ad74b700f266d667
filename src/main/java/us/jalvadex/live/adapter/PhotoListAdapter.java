/*
 * Binds article list items into single-type rows showing only a title and a photo, the photo going
 * through ImageLoadController.loadFull with the no_image_medium drawable id. Row creation and
 * binding follow the BaseRecyclerViewAdapter hooks.
 */
package us.jalvadex.live.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;

import us.jalvadex.live.R;
import us.jalvadex.live.controller.ImageLoadController;
import us.jalvadex.live.foundation.recyclerview.BaseRecyclerViewAdapter;
import us.jalvadex.live.model.ArticleListItem;

public class PhotoListAdapter extends BaseRecyclerViewAdapter<ArticleListItem, PhotoListAdapter.ViewHolder> {

    public PhotoListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    protected int getViewLayout(int viewType) {
        return R.layout.list_item_photo_list;
    }

    @Override
    protected ViewHolder getViewHolder(ViewGroup parent, int viewType, View itemView) {
        // Unlike the article list holder, this one has no rank view and takes no visibility flag.
        return new ViewHolder(itemView, this);
    }

    @Override
    protected void onItemClick(View v, int position, boolean isLongClick) {

    }

    @Override
    protected void bindDataAndViewHolder(ViewHolder holder, int position) {
        ArticleListItem item = getItem(position);
        // The title is overwritten on every bind, so a recycled holder never shows the previous
        // row's title.
        holder.mTitleView.setText(item.getTitle());
        ImageLoadController.loadFull(getContext(), item.getPhoto(), R.drawable.no_image_medium, holder.mPhotoView);
    }

    public static class ViewHolder extends BaseRecyclerViewAdapter.ViewHolderBase {
        AppCompatTextView mTitleView;
        AppCompatImageView mPhotoView;

        public ViewHolder(View view, BaseRecyclerViewAdapter adapter) {
            super(view, adapter);
            mTitleView = (AppCompatTextView) view.findViewById(R.id.title);
            mPhotoView = (AppCompatImageView) view.findViewById(R.id.image);
        }
    }
}

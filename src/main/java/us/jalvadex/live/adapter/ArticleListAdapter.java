/*
 * Binds article list items into rows of one layout with title, formatted date, photo and an
 * optional rank number. Rank visibility is fixed per adapter by the constructor flag and applied
 * once when each ViewHolder is created; rows are built and bound through the
 * BaseRecyclerViewAdapter hooks.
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
import us.jalvadex.live.utils.DateUtils;

public class ArticleListAdapter extends BaseRecyclerViewAdapter<ArticleListItem, ArticleListAdapter.ViewHolder> {
    boolean showRank = false;

    public ArticleListAdapter(Context context, boolean showRank) {
        super(context);
        this.showRank = showRank;
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same view type, so getViewLayout ignores its argument.
        return 0;
    }

    @Override
    protected int getViewLayout(int viewType) {
        return R.layout.list_item_article_list;
    }

    @Override
    protected ViewHolder getViewHolder(ViewGroup parent, int viewType, View itemView) {
        return new ViewHolder(itemView, this, showRank);
    }

    @Override
    protected void onItemClick(View v, int position, boolean isLongClick) {

    }

    @Override
    protected void bindDataAndViewHolder(ViewHolder holder, int position) {
        ArticleListItem item = getItem(position);
        // Rank is the one-based position: position 0 shows 1. It is set even when hidden, since
        // visibility was decided in the ViewHolder.
        holder.mRankView.setText(String.valueOf(position+1));
        holder.mTitleView.setText(item.getTitle());
        holder.mDateView.setText(DateUtils.getDefaultDisplayDateFormat(item.getDate()));

        // The photo URL is passed to ImageLoadController together with the no_image_small drawable
        // id.
        ImageLoadController.load(getContext(), item.getPhoto(), R.drawable.no_image_small, holder.mPhotoView);
    }

    public static class ViewHolder extends BaseRecyclerViewAdapter.ViewHolderBase {
        AppCompatTextView mRankView, mTitleView, mDateView;
        AppCompatImageView mPhotoView;

        public ViewHolder(View view, BaseRecyclerViewAdapter adapter, boolean showRank) {
            super(view, adapter);
            mTitleView = (AppCompatTextView) view.findViewById(R.id.title);
            mDateView = (AppCompatTextView) view.findViewById(R.id.date);
            mPhotoView = (AppCompatImageView) view.findViewById(R.id.image);
            mRankView = (AppCompatTextView) view.findViewById(R.id.rankView);
            mRankView.setVisibility(showRank ? View.VISIBLE : View.GONE);
        }
    }
}

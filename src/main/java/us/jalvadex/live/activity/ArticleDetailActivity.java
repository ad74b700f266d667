/*
 * Shows one article by reading its id, title, thumbnail URL and list category from the launching
 * intent and hosting an ArticleDetailFragment built from them in the rootView container. The
 * fragment is created only on first launch, and back navigation finishes through the transition
 * path.
 */
package us.jalvadex.live.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import us.jalvadex.live.R;
import us.jalvadex.live.fragment.ArticleDetailFragment;
import us.jalvadex.live.fragment.ArticleListFragment;

public class ArticleDetailActivity extends AppCompatActivity {
    public static final String PARAM_TITLE = "article_title";
    public static final String PARAM_ID = "article_id";
    public static final String PARAM_THUMB_URL = "article_thumb_url";
    public static final String PARAM_LIST_CATEGORY = "article_list_category";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        String articleId = getIntent().getStringExtra(PARAM_ID);
        String title = getIntent().getStringExtra(PARAM_TITLE);
        String thumbPhotoUrl = getIntent().getStringExtra(PARAM_THUMB_URL);
        // The category arrives as an enum ordinal defaulting to 0, so a missing extra maps to the
        // first ArticleListCategory constant.
        ArticleListFragment.ArticleListCategory category = ArticleListFragment.ArticleListCategory.values()[
                getIntent().getIntExtra(PARAM_LIST_CATEGORY, 0)];
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.rootView);
        // After recreation the fragment manager has already restored the fragment, so adding
        // another here would stack a duplicate.
        if (f == null) {
            ArticleDetailFragment articleDetailFragment =
                    ArticleDetailFragment.newInstance(articleId, title, thumbPhotoUrl, category);
            getSupportFragmentManager().beginTransaction().replace(R.id.rootView, articleDetailFragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }
}

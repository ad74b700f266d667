/*
 * Paged reply whose list items are ArticleListItem values, through BaseListResult.
 */
package us.jalvadex.live.model.response;

import us.jalvadex.live.model.ArticleListItem;
import us.jalvadex.live.model.base.BaseListResult;

public class ArticleListResponse extends BaseListResult<ArticleListItem> {
}

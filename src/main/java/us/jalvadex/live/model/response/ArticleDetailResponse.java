/*
 * Reply type whose single payload is an Article, with BaseResponse's success flag.
 */
package us.jalvadex.live.model.response;

import us.jalvadex.live.model.Article;
import us.jalvadex.live.model.base.BaseResponse;

public class ArticleDetailResponse extends BaseResponse<Article> {
}

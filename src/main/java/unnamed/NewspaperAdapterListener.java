package unnamed;

import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.BaseAd;
import com.qualaza.epaper.object.SpecialArticle;

/**
 * 报纸版面的回调接口: what the pages of a newspaper issue report to the screen that shows them
 * (taps on articles, ads, categories and specials, and the list's refresh and load-more).
 */
public interface NewspaperAdapterListener {

    /**
     * 打开文章
     *
     * @param article           the article tapped
     * @param date              the date
     * @param title             the category's name
     * @param currentCategoryId the position of the category
     */
    public void onArticleClick(Article article, String date, String title, int currentCategoryId);

    /**
     * 广告被点击
     */
    public void onAdClick(BaseAd ad);

    /**
     * 分类(版面)被点击
     */
    public void onCategoryClick(int currentCategoryId);

    /**
     * 分享广告
     *
     * @param position the position of the ad page
     */
    public void onAdShare(int position);

    /**
     * 专题被点击
     */
    public void onSpecialClick(SpecialArticle specialArticle);

    public void onRefresh();

    public void onLoadMore();
}

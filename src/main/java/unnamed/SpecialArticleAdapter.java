/*
 * Fills each special-topic row. The image is the cover, or the plain image when there is no cover.
 * The title is the section name, or the article title when there is none. The subtitle is the
 * summary, except in a VIDEO list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.SpecialArticle;

import java.util.List;

/**
 * 聚焦专题列表: each special with its cover and section name; a special already opened is shown
 * in the read colour.
 */
public class SpecialArticleAdapter extends SimpleRowAdapter<SpecialArticle> {

    private final MenuType listType;

    public SpecialArticleAdapter(Context context, List<SpecialArticle> articles, MenuType listType) {
        super(context, articles);
        this.listType = listType;
    }

    @Override
    protected void bind(Row row, SpecialArticle article) {
        row.titleView.setId(R.id.specialTV);
        row.setImage(article.getCoverUrl() != null ? article.getCoverUrl() : article.getImageUrl());
        row.titleView.setText(article.getSectionName() != null ? article.getSectionName() : article.getTitle());
        // Pinned specials are drawn gray and all others black. Setting the colour on every bind
        // stops a recycled row from keeping another item's colour.
        row.titleView.setTextColor(article.isPinned() ? Color.GRAY : Color.BLACK);
        // In a VIDEO list the subtitle is cleared, even on recycled rows.
        row.subtitleView.setText(listType == MenuType.VIDEO ? null : article.getSummary());
    }
}

package com.qualaza.epaper.object;

import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜单条目
 */
public class Menu implements Serializable {

    private static final long serialVersionUID = 3172007038901525618L;

    public static final String CACHE_PATH = Constant.CACHE_PATH;

    private String name;

    private String thumbUrl;

    private String link;

    private List<Menu> childList;

    private MenuType type;

    private String color;

    private List<Article> articleList;

    private long lastUpdateTime;

    private ImageAd imageAd;
    
    private String bannerUrl;
    
    private List<String> clicksArticle;
    
    private boolean loadingData;
    
    private ListItemAd listItemAd;
    
    /**
     * Starts at 1, not 0.
     */
    private int currentPage = 1;

    /**
     * 数据更新的时间间隔，单位毫秒
     */
    private static final long UPDATE_INTERVAL = 10 * 60 * 1000;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public ImageAd getImageAd() {
        return imageAd;
    }

    public void setImageAd(ImageAd imageAd) {
        this.imageAd = imageAd;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public List<String> getClicksArticle() {
        return clicksArticle;
    }

    public void setClicksArticle(List<String> clicksArticle) {
        this.clicksArticle = clicksArticle;
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    public void setLoadingData(boolean loadingData) {
        this.loadingData = loadingData;
    }

    public ListItemAd getListItemAd() {
        return listItemAd;
    }

    public void setListItemAd(ListItemAd listItemAd) {
        this.listItemAd = listItemAd;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLastUpdateTimeStr() {
        // A value of 0 means the data has never been loaded, so the placeholder text is shown
        // instead of formatting time zero.
        return lastUpdateTime != 0 ? PublicFunction.getLastUpdateTimeStr(lastUpdateTime) : "暂未更新";
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setDataUpdated() {
        this.setLastUpdateTime(System.currentTimeMillis());
    }

    public boolean dataNeed2Update() {
        // While lastUpdateTime is 0, as on a new menu, this is always true.
        return System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public List<Menu> getChildList() {
        return childList;
    }

    public void setChildList(List<Menu> subList) {
        this.childList = subList;
    }

    public MenuType getType() {
        return type;
    }

    public void setType(MenuType type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<Article> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<Article> articleList) {
        this.articleList = articleList;
    }

    /**
     * 子菜单中默认类型菜单的数量
     */
    public int getArticleListViewCount() {
        // A null child list gives 0. Children of other types, or with a null type, are not
        // counted.
        int count = 0;
        if (childList != null) {
            for (Menu menu : childList) {
                if (menu.getType() == MenuType.DEFAULT) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * 小菜单详情，管理ViewPager的数据
     */
    public List<Menu> getRealChildList() {
        // Without a child list the menu itself is the only page, so the result holds one item. An
        // empty child list gives an empty result. EPAPER, LINK and SPECIAL children are left out,
        // children with a null type are kept, and grandchildren are not included.
        List<Menu> result = new ArrayList<Menu>();
        if (this.childList == null) {
            result.add(this);
        } else {
            for (Menu menu : childList) {
                if (menu.getType() != MenuType.EPAPER && menu.getType() != MenuType.LINK
                        && menu.getType() != MenuType.SPECIAL) {
                    result.add(menu);
                }
            }
        }

        return result;
    }
}

package com.qualaza.epaper.object;

import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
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
    
    private transient boolean loadingData;
    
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

    /*
     * The members below belong to the newer menu config (the columns of the tabbed main screen).
     * Where a newer screen calls an older value by another name, the alias returns the same field.
     */

    /**
     * Cache key prefix of a column's data (AppCache): the prefix plus a hash of the column.
     */
    public static final String CACHE_KEY_PREFIX = "menu_";

    /**
     * How long a column's list stays fresh before needsRefresh() asks for a new one, in ms.
     */
    private static long cacheExpireTime = UPDATE_INTERVAL;

    private Integer id;

    /**
     * 菜单类型代码 of the newer config (e.g. 82 the stock tab, 772 a special column).
     */
    private int typeCode;

    private String category;

    private String description;

    private String subtitle;

    private String iconUrl;

    private String bgColor;

    private String textColor;

    private int listStyle;

    private String extraInfo;

    /**
     * The column refreshes each time it is opened.
     */
    private boolean autoRefresh;

    /**
     * Set when the user's stocks or channels changed, so the pages are rebuilt.
     */
    private boolean changed;

    private List<Integer> readIds;

    private List<Integer> checkedIds;

    private List<SpecialArticle> specialArticles;

    /**
     * "nav" or "home": where MenuList.groupMenus() puts a menu of the newer config
     */
    private String group;

    public static void setCacheExpireTime(long expireTime) {
        cacheExpireTime = expireTime;
    }

    /**
     * 判断数据是否需要刷新 (older than the cache expire time; always true before the first load)
     */
    public boolean needsRefresh() {
        return System.currentTimeMillis() - lastUpdateTime > cacheExpireTime;
    }

    /**
     * @return the time of the last refresh, or null if the column was never loaded
     */
    public Date getLastRefreshDate() {
        return lastUpdateTime != 0 ? new Date(lastUpdateTime) : null;
    }

    /** The same value as {@link #getLastUpdateTime()}. */
    public long getUpdateTime() {
        return lastUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.lastUpdateTime = updateTime;
    }

    /** The same value as {@link #getName()}. */
    public String getTitle() {
        return name;
    }

    /** The same list as {@link #getChildList()}. */
    public List<Menu> getSubMenus() {
        return childList;
    }

    public void setSubMenus(List<Menu> subMenus) {
        this.childList = subMenus;
    }

    /** The same list as {@link #getChildList()}. */
    public List<Menu> getChildren() {
        return childList;
    }

    public void setChildren(List<Menu> children) {
        this.childList = children;
    }

    /** The same list as {@link #getArticleList()}. */
    public List<Article> getArticles() {
        return articleList;
    }

    public void setArticles(List<Article> articles) {
        this.articleList = articles;
    }

    /** The same value as {@link #getLink()}: the column's api url. */
    public String getUrl() {
        return link;
    }

    /** The same value as {@link #getLink()}. */
    public String getApiUrl() {
        return link;
    }

    public void setApi(String api) {
        this.link = api;
    }

    /** The same value as {@link #getCurrentPage()}. */
    public int getPage() {
        return currentPage;
    }

    public void setPage(int page) {
        this.currentPage = page;
    }

    /** The same value as {@link #isLoadingData()}. */
    public boolean isLoading() {
        return loadingData;
    }

    public void setLoading(boolean loading) {
        this.loadingData = loading;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    /** The same value as {@link #getType()}, under the name the newer screens use. */
    public MenuType getMenuType() {
        return type;
    }

    public void setMenuType(MenuType menuType) {
        this.type = menuType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getListStyle() {
        return listStyle;
    }

    public void setListStyle(int listStyle) {
        this.listStyle = listStyle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public List<Integer> getReadIds() {
        return readIds;
    }

    public void setReadIds(List<Integer> readIds) {
        this.readIds = readIds;
    }

    public List<Integer> getCheckedIds() {
        return checkedIds;
    }

    public void setCheckedIds(List<Integer> checkedIds) {
        this.checkedIds = checkedIds;
    }

    public List<SpecialArticle> getSpecialArticles() {
        return specialArticles;
    }

    public void setSpecialArticles(List<SpecialArticle> specialArticles) {
        this.specialArticles = specialArticles;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}

/*
 * A serializable bag of article data with no behaviour beyond getters and setters. Many fields
 * have two or three accessor names that read and write the same field, so a value stored under one
 * name, such as setUrl, is read back by getLink and getLinkUrl too. The nested lists of related
 * articles and image ads are kept by reference and are written out with the article, so every
 * object they hold must be Serializable as well. No setter validates or copies its input, and an
 * unset field stays null, 0 or false.
 */
package com.qualaza.epaper.object;

import com.qualaza.epaper.enums.ArticleType;

import java.io.Serializable;
import java.util.List;

/**
 * 文章 (the summary of a list row and, once fetched, the article itself). Cached to files and
 * passed in Intents, so it is Serializable. The subclasses (TextArticle, PhotoArticle, LinkArticle,
 * AlbumArticle, SpecialArticle, LiveItem, MyCommentedArticle) are told apart with instanceof.
 */
public class Article implements Serializable {

    /**
     * Objects serialized under a different value fail to deserialize with InvalidClassException,
     * so change it only when old stored articles may be dropped.
     */
    private static final long serialVersionUID = -3412276315418736731L;

    /**
     * Numeric id, separate from the string articleId; nothing here keeps the two in step, so
     * setting one leaves the other unchanged.
     */
    private int id;
    /**
     * the server's article id as text (web and live articles)
     */
    private String articleId;
    /**
     * Backs both getCategoryId/setCategoryId and getCatId/setCatId; it stays 0 until either setter
     * runs.
     */
    private int categoryId;
    private String categoryName;
    private String columnName;
    private String name;
    /**
     * Typed kind of the article, separate from the string articleType; neither is derived from the
     * other here, so either can be null while the other is set.
     */
    private ArticleType type;
    /**
     * "album", "live", ... on the user's lists (comments, history)
     */
    private String articleType;
    /**
     * row kind in a channel list, e.g. "vchannelBanner"
     */
    private String itemType;
    private String title;
    private String subtitle;
    private String desc;
    private String summary;
    private String introduction;
    private String content;
    private String author;
    private String copyfrom;
    private String location;
    private String source;
    private String sourceId;
    private String newsDate;
    private String publishTime;
    private String publishDate;
    private String updateTime;
    /**
     * A long, unlike the string date and time fields around it; nothing here converts between
     * them, and it stays 0 when unset.
     */
    private long time;
    private String fileName;
    private String hash;
    /**
     * Kept as text, so callers that need a page number must parse it.
     */
    private String pageNum;
    private String tag;
    private String titleColor;
    private String thumbUrl;
    /**
     * Backs both getViedoThumbUrl and getVideoThumb.
     */
    private String viedoThumbUrl;
    private String imageUrl;
    private String coverUrl;
    private String bannerUrl;
    private String photo;
    /**
     * Backs three accessor pairs: LinkUrl, Link and Url. For example, setLink("a") then
     * setUrl("b") leaves getLinkUrl() returning "b", because the last write wins.
     */
    private String linkUrl;
    private String webUrl;
    private String shareUrl;
    private String videoUrl;
    private String audioUrl;
    private String recordInfo;
    /**
     * These flags are strings, not booleans; the class gives no meaning to their values and
     * compares nothing.
     */
    private String highlightFlag;
    private String topFlag;
    private String backNumber;
    private int rank;
    private int viewCount;
    private int channelId;
    private String channelName;
    private int channelType;
    /**
     * Independent of the string topFlag; neither is set from the other here.
     */
    private boolean topNews;
    /**
     * Backs both isHasRead and isRead; false until either setter runs.
     */
    private boolean hasRead;
    /**
     * Not transient, so it is written out with the article, and a copy read back keeps whatever
     * value it had.
     */
    private boolean selected;
    /**
     * Articles nested in this one; serializing the article writes the whole list, and Java
     * serialization writes an object that appears twice only once, so a list that refers back to
     * this article does not loop.
     */
    private List<Article> relatedNewsList;
    /**
     * Backs both getAdList and getPageAds.
     */
    private List<ImageAd> adList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /** The same value as {@link #getCategoryId()}, under the name the newer screens use. */
    public int getCatId() {
        return categoryId;
    }

    /**
     * Overwrites the same categoryId as setCategoryId, so setCategoryId(3) followed by setCatId(5)
     * leaves both getters returning 5.
     */
    public void setCatId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /** The same value as {@link #getCategoryName()}, under the name the newer screens use. */
    public String getCatName() {
        return categoryName;
    }

    /**
     * Writes categoryName, so getCategoryName returns this value at once.
     */
    public void setCatName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArticleType getType() {
        return type;
    }

    public void setType(ArticleType type) {
        this.type = type;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** The same value as {@link #getDesc()}, under the name the newer screens use. */
    public String getDescription() {
        return desc;
    }

    /**
     * Writes desc; a later setDesc call replaces what this stored, and the other way round.
     */
    public void setDescription(String desc) {
        this.desc = desc;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCopyfrom() {
        return copyfrom;
    }

    public void setCopyfrom(String copyfrom) {
        this.copyfrom = copyfrom;
    }

    /** The same value as {@link #getCopyfrom()}, under the name the newer screens use. */
    public String getCopyFrom() {
        return copyfrom;
    }

    /**
     * Writes copyfrom, the one field behind both spellings of the accessor.
     */
    public void setCopyFrom(String copyfrom) {
        this.copyfrom = copyfrom;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    /** The same value as {@link #getNewsDate()}, under the name the newer screens use. */
    public String getDate() {
        return newsDate;
    }

    /**
     * Writes newsDate, so getNewsDate and getDate always return the same value.
     */
    public void setDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** The same value as {@link #getThumbUrl()}, under the name the newer screens use. */
    public String getPictureUrl() {
        return thumbUrl;
    }

    /**
     * Writes thumbUrl; passing null also makes getThumbUrl return null.
     */
    public void setPictureUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getViedoThumbUrl() {
        return viedoThumbUrl;
    }

    public void setViedoThumbUrl(String viedoThumbUrl) {
        this.viedoThumbUrl = viedoThumbUrl;
    }

    /** The same value as {@link #getViedoThumbUrl()}, under the name the newer screens use. */
    public String getVideoThumb() {
        return viedoThumbUrl;
    }

    /**
     * Writes viedoThumbUrl, the field setViedoThumbUrl also writes.
     */
    public void setVideoThumb(String viedoThumbUrl) {
        this.viedoThumbUrl = viedoThumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** The same value as {@link #getLinkUrl()}, under the name the newer screens use. */
    public String getLink() {
        return linkUrl;
    }

    /**
     * Writes linkUrl, the one field behind getLinkUrl, getLink and getUrl.
     */
    public void setLink(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** The same value as {@link #getLinkUrl()}, under the name the newer screens use. */
    public String getUrl() {
        return linkUrl;
    }

    /**
     * Also writes linkUrl, replacing any value given earlier through setLink or setLinkUrl.
     */
    public void setUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /** The same value as {@link #getVideoUrl()}, under the name the newer screens use. */
    public String getVideo() {
        return videoUrl;
    }

    /**
     * Writes videoUrl, so getVideoUrl returns this value.
     */
    public void setVideo(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /** The same value as {@link #getAudioUrl()}, under the name the newer screens use. */
    public String getAudio() {
        return audioUrl;
    }

    /**
     * Writes audioUrl, the field setAudioUrl also writes.
     */
    public void setAudio(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(String recordInfo) {
        this.recordInfo = recordInfo;
    }

    public String getHighlightFlag() {
        return highlightFlag;
    }

    public void setHighlightFlag(String highlightFlag) {
        this.highlightFlag = highlightFlag;
    }

    public String getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(String topFlag) {
        this.topFlag = topFlag;
    }

    public String getBackNumber() {
        return backNumber;
    }

    public void setBackNumber(String backNumber) {
        this.backNumber = backNumber;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public boolean isTopNews() {
        return topNews;
    }

    public void setTopNews(boolean topNews) {
        this.topNews = topNews;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    /** The same value as {@link #isHasRead()}, under the name the newer screens use. */
    public boolean isRead() {
        return hasRead;
    }

    /**
     * Writes hasRead, so setRead(true) makes isHasRead() true as well.
     */
    public void setRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the stored list itself, or null when none was set, so check for null before
     * iterating.
     */
    public List<Article> getRelatedNewsList() {
        return relatedNewsList;
    }

    public void setRelatedNewsList(List<Article> relatedNewsList) {
        this.relatedNewsList = relatedNewsList;
    }

    /** The same value as {@link #getRelatedNewsList()}, under the name the newer screens use. */
    public List<Article> getRelations() {
        return relatedNewsList;
    }

    /**
     * Stores the caller's list as relatedNewsList without copying it, so later changes to that
     * list show through getRelatedNewsList and getRelations.
     */
    public void setRelations(List<Article> relatedNewsList) {
        this.relatedNewsList = relatedNewsList;
    }

    public List<ImageAd> getAdList() {
        return adList;
    }

    public void setAdList(List<ImageAd> adList) {
        this.adList = adList;
    }

    /** The same value as {@link #getAdList()}, under the name the newer screens use. */
    public List<ImageAd> getPageAds() {
        return adList;
    }

    /**
     * Stores the list as adList, so getAdList returns this same list object.
     */
    public void setPageAds(List<ImageAd> adList) {
        this.adList = adList;
    }
}

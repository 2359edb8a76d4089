/*
 * Holds the home screen's content: the top photo news, herald, headline, news, video and image
 * article lists, four image ad slots, the menu list and the file names of articles already read.
 * saveRead() records a read file name into the bounded clicksArticle list. initRead() later walks
 * the top photo, headline, news, video and image lists and flags each article whose file name
 * appears in that list, so read marks survive reloading the cached object. setDataUpdated() and
 * dataNeed2Update() stamp and test a ten-minute freshness window. getArticleCount() and
 * getCommonArticleList() derive an entry count and a combined list from the sections.
 */
package com.qualaza.epaper.object;

import android.text.TextUtils;

import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据
 */
public class HomeData implements Serializable {

    private static final long serialVersionUID = 739845944063868845L;

    /**
     * "home" is appended to the shared cache path directly, with no separator added here.
     */
    public static final String CACHE_FILE_PATH = Constant.CACHE_PATH + "home";

    /**
     * Ten minutes in ms (600000), which dataNeed2Update() compares the age of the data against.
     */
    private static final long UPDATE_INTERVAL = 10 * 60 * 1000;

    /**
     * Upper bound on the number of remembered read file names. saveRead() drops the oldest entry
     * once an add pushes the list past this bound.
     */
    private static final int MAX_CLICKS_COUNT = 100;

    /**
     * 头条新闻
     */
    private List<Article> topPhotoNews;

    /**
     * Only its getter and setter touch this list; initRead(), getArticleCount() and
     * getCommonArticleList() all leave it out.
     */
    private List<Article> heraldList;

    /**
     * 第一个广告位
     */
    private ImageAd ad1;

    /**
     * 第二个广告位
     */
    private ImageAd ad2;

    /**
     * 第三个广告位
     */
    private ImageAd ad3;

    /**
     * 第四个广告位
     */
    private ImageAd ad4;

    /**
     * Together with topPhotoNews and newsList, this list makes up getCommonArticleList().
     */
    private List<Article> headlineList;

    private List<Article> newsList;

    /**
     * 视频列表
     */
    private List<Article> videoList;

    /**
     * 图集列表
     */
    private List<Article> imageList;

    /**
     * 已读文章列表
     */
    private List<String> clicksArticle;

    /**
     * 菜单列表
     */
    private List<Menu> menuList;

    /**
     * 上次更新时间
     */
    private long lastUpdateTime;

    public HomeData() {
    }

    public List<Article> getHeraldList() {
        return heraldList;
    }

    public void setHeraldList(List<Article> heraldList) {
        this.heraldList = heraldList;
    }

    public ImageAd getAd1() {
        return ad1;
    }

    public void setAd1(ImageAd ad1) {
        this.ad1 = ad1;
    }

    public ImageAd getAd2() {
        return ad2;
    }

    public void setAd2(ImageAd ad2) {
        this.ad2 = ad2;
    }

    public ImageAd getAd3() {
        return ad3;
    }

    public void setAd3(ImageAd ad3) {
        this.ad3 = ad3;
    }

    public ImageAd getAd4() {
        return ad4;
    }

    public void setAd4(ImageAd ad4) {
        this.ad4 = ad4;
    }

    /**
     * Matches each article's file name against clicksArticle and sets hasRead to true on a match.
     * It never clears the flag, and it returns at once when nothing has been read.
     */
    public void initRead() {

        if (clicksArticle == null || clicksArticle.size() == 0) {
            return;
        } else {
            // The size is read once because the list does not change during the scan. Each article
            // costs a linear search, so the work is the list length times the clicks count.
            int clicksCount = clicksArticle.size();
            String code;
            if (topPhotoNews != null) {
                int count = topPhotoNews.size();
                for (int i = 0; i < count; i++) {
                    code = topPhotoNews.get(i).getFileName();
                    // A null or empty file name ends the scan of this list, so the articles after
                    // it stay unmarked even if they were read; the following lists are still
                    // scanned.
                    if (TextUtils.isEmpty(code)) {
                        break;
                    }
                    for (int j = 0; j < clicksCount; j++) {
                        if (code.equals(clicksArticle.get(j))) {
                            topPhotoNews.get(i).setHasRead(true);
                            break;
                        }
                    }
                }
            }
            // The same scan repeats for headlines, news, videos and image sets, each with its own
            // stop on an empty file name.
            if (headlineList != null) {
                int count = headlineList.size();
                for (int i = 0; i < count; i++) {
                    code = headlineList.get(i).getFileName();
                    if (TextUtils.isEmpty(code)) {
                        break;
                    }
                    for (int j = 0; j < clicksCount; j++) {
                        if (code.equals(clicksArticle.get(j))) {
                            headlineList.get(i).setHasRead(true);
                            break;
                        }
                    }
                }
            }

            if (newsList != null) {
                int count = newsList.size();
                for (int i = 0; i < count; i++) {
                    code = newsList.get(i).getFileName();
                    if (TextUtils.isEmpty(code)) {
                        break;
                    }
                    for (int j = 0; j < clicksCount; j++) {
                        if (code.equals(clicksArticle.get(j))) {
                            newsList.get(i).setHasRead(true);
                            break;
                        }
                    }
                }
            }

            if (videoList != null) {
                int count = videoList.size();
                for (int i = 0; i < count; i++) {
                    code = videoList.get(i).getFileName();
                    if (TextUtils.isEmpty(code)) {
                        break;
                    }
                    for (int j = 0; j < clicksCount; j++) {
                        if (code.equals(clicksArticle.get(j))) {
                            videoList.get(i).setHasRead(true);
                            break;
                        }
                    }
                }
            }

            if (imageList != null) {
                int count = imageList.size();
                for (int i = 0; i < count; i++) {
                    code = imageList.get(i).getFileName();
                    if (TextUtils.isEmpty(code)) {
                        break;
                    }
                    for (int j = 0; j < clicksCount; j++) {
                        if (code.equals(clicksArticle.get(j))) {
                            imageList.get(i).setHasRead(true);
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Records a file name as read and returns true only when the list changed, which tells the
     * caller whether to persist. Null or empty names, and names already present, return false.
     */
    public boolean saveRead(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return false;

        boolean needToUpdate = false;
        if (null != clicksArticle) {
            boolean hasInList = false;
            int clicksCount = clicksArticle.size();
            for (int i = 0; i < clicksCount; i++) {
                if (fileName.equals(clicksArticle.get(i))) {
                    hasInList = true;
                    break;
                }
            }
            if (!hasInList) {
                clicksArticle.add(fileName);
                needToUpdate = true;
            }
        } else {
            // The first read creates the list lazily.
            clicksArticle = new ArrayList<String>();
            clicksArticle.add(fileName);
            needToUpdate = true;
        }

        if (needToUpdate) {
            // Each call adds at most one name, so removing one entry keeps the size at
            // MAX_CLICKS_COUNT. For example, the 101st distinct name evicts index 0, which is the
            // oldest.
            if (clicksArticle != null && clicksArticle.size() > MAX_CLICKS_COUNT) {
                clicksArticle.remove(0);
            }
        }
        return needToUpdate;
    }

    public List<String> getClicksArticle() {
        return clicksArticle;
    }

    public void setClicksArticle(List<String> clicksArticle) {
        this.clicksArticle = clicksArticle;
    }

    public List<Menu> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<Menu> menuList) {
        this.menuList = menuList;
    }

    public List<Article> getTopPhotoNews() {
        return topPhotoNews;
    }

    public void setTopPhotoNews(List<Article> topNewsList) {
        this.topPhotoNews = topNewsList;
    }

    public List<Article> getHeadlineList() {
        return headlineList;
    }

    public void setHeadlineList(List<Article> headlineList) {
        this.headlineList = headlineList;
    }

    public List<Article> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<Article> newsList) {
        this.newsList = newsList;
    }

    public List<Article> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<Article> videoList) {
        this.videoList = videoList;
    }

    public List<Article> getImageList() {
        return imageList;
    }

    public void setImageList(List<Article> imageList) {
        this.imageList = imageList;
    }

    public String getLastUpdateTimeStr() {
        return PublicFunction.getLastUpdateTimeStr(lastUpdateTime);
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setDataUpdated() {
        this.setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * Strictly more than ten minutes must have passed since the last stamp. While lastUpdateTime
     * is still 0, the age is the whole epoch time, so a new object asks for data.
     */
    public boolean dataNeed2Update() {
        return System.currentTimeMillis() - this.lastUpdateTime > UPDATE_INTERVAL;
    }

    /**
     * The top photo news counts as one entry however many items it holds. Each headline, news and
     * video counts once, and the image list is grouped as described below. For example, 3 top
     * photos, 5 headlines, 0 news, 2 videos and 4 images give 1 + 5 + 2 + (4 - 2 + 1) = 11.
     */
    public int getArticleCount() {
        int count = 0;
        if (topPhotoNews != null && topPhotoNews.size() > 0) {
            count++;
        }

        if (headlineList != null && headlineList.size() > 0) {
            count += headlineList.size();
        }
        if (newsList != null && newsList.size() > 0) {
            count += newsList.size();
        }
        if (videoList != null && videoList.size() > 0) {
            count += videoList.size();
        }
        if (imageList != null && imageList.size() > 0) {
            int imageNews = imageList.size();

            // One or two images make one entry. From three images on, the first two share one
            // entry and each further image adds one, so 5 images add 5 - 2 + 1 = 4.
            if (imageNews <= 2) {
                count += 1;
            } else {
                count = count + imageNews - 2 + 1;
            }
        }
        return count;
    }

    /**
     * Builds a new list of top photo news, then headlines, then news, and leaves out videos and
     * images. The list holds the same Article objects, so changing one here changes this HomeData.
     * It is empty when all three sections are null or empty.
     */
    public List<Article> getCommonArticleList() {
        List<Article> articleList = new ArrayList<>();

        if (topPhotoNews != null && topPhotoNews.size() > 0) {
            articleList.addAll(topPhotoNews);
        }
        if (headlineList != null && headlineList.size() > 0) {
            articleList.addAll(headlineList);
        }

        if (newsList != null && newsList.size() > 0) {
            articleList.addAll(newsList);
        }
        return articleList;
    }
}

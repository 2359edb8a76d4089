/*
 * Turns JSON response text from the server into the app's model objects: home page sections,
 * menus, article lists and details, ads, newspapers and categories, comments, search results and
 * user data. The parsers that take response text return null, or 0 for the page count, on null or
 * empty text, and parse the rest with org.json; several first pass it through string2Json to
 * rewrite control-character escapes. Item parsers such as getHomePageArticle,
 * getHomePageVideoArticle, getPhotoArticle and getImageAd are shared by the list and section
 * parsers, so their field rules apply to every caller. Only JSONException is caught: it is printed
 * and usually turns the result into null, though some methods return the partial list or map built
 * so far, and a number that fails to parse throws NumberFormatException to the caller.
 */
package com.qualaza.epaper.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.qualaza.epaper.enums.ArticleType;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.Comment;
import com.qualaza.epaper.object.HomeData;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.InsertAd;
import com.qualaza.epaper.object.ListItemAd;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.User;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no fields, so no state is shared between calls and
 * methods can be called in any order; each SimpleDateFormat is created inside the call that uses
 * it.
 */
public class JsonUtil {

	// for some json invalid escape
	public static String string2Json(String s) {
        // Works on the raw text before any parsing. It deletes the two-character sequences
        // backslash-b, backslash-f and backslash-t, and turns backslash-n and backslash-r into an
        // HTML line break, so the text a\nb becomes a<br />b and then parses as an ordinary
        // string. Other escapes, such as quotes or unicode ones, are left for the JSON parser.
        return s.replace("\\b", "").replace("\\f","").replace("\\n", "<br />").replace("\\r", "<br />").replace("\\t", "");
	}

    /**
     * Looks up one named ad inside the "indexAd" object. It returns null when the content is
     * empty, when "indexAd" is absent, when "indexAd" has no entry for adType, or when id,
     * imageUrl or linkUrl is missing.
     */
    public static ImageAd getHomeAd(String content, String adType){
        ImageAd ad = null;
        if(TextUtils.isEmpty(content)){
            return null;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Without "indexAd" the ImageAd is never created, so the method returns null.
            if(jsonObject.has("indexAd")){
                ad = new ImageAd();
                
                JSONObject indexAdJsonObject = jsonObject.getJSONObject("indexAd");
                if(indexAdJsonObject.has(adType)){
                    JSONObject adObject = indexAdJsonObject.getJSONObject(adType);
                    
                    // The id arrives as a string and is parsed here, so "15" gives 15.
                    int id = Integer.parseInt(adObject.getString("id"));
                    String imageUrl = adObject.getString("imageUrl");
                    String linkUrl = adObject.getString("linkUrl");

                    ad.setId(id);
                    ad.setImageUrl(imageUrl);
                    ad.setLinkUrl(linkUrl);
                }else{
                    ad = null;
                }
            }
            
        } catch (JSONException e) {
            ad = null;
            e.printStackTrace();
        }
        return ad;
    }
	
	/**
	 * Builds HomeData one section at a time. A section whose key is absent is simply never set on
	 * the result, while a JSONException in any section discards the whole object and returns null.
	 */
	public static HomeData getHomeData(String content){
		HomeData homeData = null;
		if(TextUtils.isEmpty(content))
			return null;
		
		try {
			// Created before the parse starts so that each section can be filled as it is read;
			// the catch block resets it to null.
			homeData = new HomeData();
			JSONObject json = new JSONObject(content);

			if(json.has("headline")){
				JSONArray array = json.getJSONArray("headline");
				int size = array.length();
				// top 3
				List<Article> topPhotoList = new ArrayList<Article>();
				List<Article> headlineList = new ArrayList<Article>();
				// The index alone decides the list. With five headline items, indexes 0 to 2 go to
				// the top photo list and indexes 3 and 4 go to the headline list. Three or fewer
				// items leave headlineList empty. A null result from getHomePageArticle is still
				// added, so positions are kept.
				for(int i = 0; i < size; i++) {
					Article article = getHomePageArticle(array.getJSONObject(i));
					if(i < 3)
                        topPhotoList.add(article);
					else
                        headlineList.add(article);
				}
				homeData.setTopPhotoNews(topPhotoList);
				homeData.setHeadlineList(headlineList);
			}
			if(json.has("news")){
				JSONArray array = json.getJSONArray("news");
				int size = array.length();
				List<Article> newsList = new ArrayList<Article>();
				for(int i = 0; i < size; i++){
					Article article = getHomePageArticle(array.getJSONObject(i));
					newsList.add(article);
				}
				homeData.setNewsList(newsList);
			}
			
			if(json.has("video")){
            	JSONArray array = json.getJSONArray("video");
                int size = array.length();
                List<Article> videoList = new ArrayList<Article>();
                for(int i = 0; i < size; i++){
                    // Video items go through the video parser, which also reads "video_thumb" and
                    // takes the news date from the publish time.
                    Article article = getHomePageVideoArticle(array.getJSONObject(i));
                    videoList.add(article);
                }
                homeData.setVideoList(videoList);
            }
			
			if(json.has("image")){
            	JSONArray array = json.getJSONArray("image");
                int size = array.length();
                List<Article> imageList = new ArrayList<Article>();
                for(int i = 0; i < size; i++){
                    // Image items are parsed as PhotoArticle objects and stored in a list of
                    // Article.
                    Article article = getPhotoArticle(array.getJSONObject(i));
                    imageList.add(article);
                }
                homeData.setImageList(imageList);
            }
			
			if(json.has("special")){
            	List<Menu> menuList = new ArrayList<Menu>();
				JSONArray array = json.getJSONArray("special");
				int size = array.length();
				for(int i = 0; i < size; i++){
					JSONObject item = array.getJSONObject(i);
					
					// name, api, type and color are required for every special item. A missing one
					// throws, and getHomeData then returns null.
					String name = item.getString("name");
                    String api = item.getString("api");
					String typeStr = item.getString("type");
					String color = item.getString("color");
					
					String bannerUrl = null;
					if(item.has("banner")){
						bannerUrl = item.getString("banner");
					}
					String thumbUrl = null;
					if(item.has("thumb")){
						thumbUrl = item.getString("thumb");
					}
				
					Menu menu = new Menu();
					menu.setName(name);
					menu.setColor(color);
					menu.setBannerUrl(bannerUrl);
					// api is the default link; the "link" branch below overwrites it.
					menu.setLink(api);
					menu.setThumbUrl(thumbUrl);
					
					// Any type string other than "link" is treated as SPECIAL. Items of type
					// "link" must carry a "link" field.
					MenuType type = MenuType.SPECIAL;
					if(typeStr.equals("link")){
						type = MenuType.LINK;
						String link = item.getString("link");
                        menu.setLink(link);
					}
					menu.setType(type);
					
					// Only SPECIAL items read children, so the "children" of a LINK item are
					// ignored.
					if(type == MenuType.SPECIAL){
					    if(item.has("children")){
					        List<Menu> childList = new ArrayList<Menu>();
					        JSONArray childArray = item.getJSONArray("children");
					        int childSize = childArray.length();
					        for(int j = 0; j< childSize; j++){
					            JSONObject childJsonObject = childArray.getJSONObject(j);
					            String childName = childJsonObject.getString("name");
	                            String childApi = childJsonObject.getString("api");
	                            String childTypeStr = childJsonObject.getString("type");
	                            String childColor = childJsonObject.getString("color");
	                            
	                            String childBannerUrl = null;
	                            if(childJsonObject.has("banner")){
	                                childBannerUrl = childJsonObject.getString("banner");
	                            }
	                            Menu childMenu = new Menu();
	                            childMenu.setName(childName);
	                            childMenu.setLink(childApi);
	                            childMenu.setColor(childColor);
	                            childMenu.setBannerUrl(childBannerUrl);
	                            
	                            // A child is DEFAULT unless its type is "link". It never becomes
	                            // SPECIAL and gets no thumb.
	                            MenuType childType = MenuType.DEFAULT;
	                            if(childTypeStr.equals("link")){
	                                childType = MenuType.LINK;
	                            }
	                            childMenu.setType(childType);
	                            childList.add(childMenu);
					        }
	                        menu.setChildList(childList);
					    }
					}
					menuList.add(menu);
				}
                homeData.setMenuList(menuList);
			}

			if(json.has("herald")){
				List<Article> heraldList = new ArrayList<Article>();
				JSONArray array = json.getJSONArray("herald");
				int size = array.length();
	
				for(int i = 0; i < size; i++){
					JSONObject item = array.getJSONObject(i);
					// Herald items use the general home-page article parser, so they need the same
					// full set of fields.
					Article article = getHomePageArticle(item);
					
					heraldList.add(article);
				}
				homeData.setHeraldList(heraldList);
			}
		} catch (JSONException e) {
			homeData = null;
			e.printStackTrace();
		}
		return homeData;
	}
	
	/**
	 * Every field is read with getString, so each key listed here is required. If any key is
	 * missing, the JSONException is printed and null is returned in place of a partly filled
	 * Article.
	 */
	public static Article getHomePageArticle(JSONObject json){
        Article article = null;
		try {
			int id = Integer.parseInt(json.getString("id"));
            int categoryId = Integer.parseInt(json.getString("catid"));
			String typeStr = json.getString("type");
            // The type defaults to TEXT. "photo" gives PHOTO and "link" gives LINK; any other
            // value stays TEXT.
            ArticleType type = ArticleType.TEXT;
            if("photo".equals(typeStr)){
                type = ArticleType.PHOTO;
            }
            if("link".equals(typeStr)){
                type = ArticleType.LINK;
            }
			String title = json.getString("title");
            String newsDate = json.getString("issuedate");
			String author = json.getString("author");
			String desc = json.getString("description");
			String thumbUrl = json.getString("thumb");
            String publishTime = json.getString("inputtime");
			// The update time is stored as the article's hash.
			String hash = json.getString("updatetime");
            String tag = json.getString("tag");
            String titleColor = json.getString("titleColor");
            String fileName = json.getString("api");
            if(!TextUtils.isEmpty(fileName)){
                // Keeps what follows the first slash and removes ".json", so "news/123.json"
                // becomes "123". With no slash, indexOf returns -1, the substring starts at 0 and
                // the whole string is kept.
                fileName = fileName.substring(fileName.indexOf("/")+1);
                fileName = fileName.replace(".json", "");
            }
            String linkUrl = json.getString("link");
            
            article = new Article();
            article.setId(id);
            article.setCategoryId(categoryId);
            article.setType(type);
            article.setTitle(title);
            article.setNewsDate(newsDate);
            article.setAuthor(author);
            article.setDesc(desc);
            article.setThumbUrl(thumbUrl);
            article.setPublishTime(publishTime);
            article.setHash(hash);
            article.setTag(tag);
            article.setTitleColor(titleColor);
            article.setFileName(fileName);
            article.setLinkUrl(linkUrl);
            if(json.has("subcat"))
                article.setCategoryName(json.getString("subcat"));
		} catch (JSONException e) {
            article = null;
			e.printStackTrace();
		}
		return article;
	}
	
	/**
	 * Follows the same required-field rule as getHomePageArticle, plus "video_thumb". Here
	 * "subcat" and "link" are optional, and there is no "issuedate": the news date comes from the
	 * publish time.
	 */
	public static Article getHomePageVideoArticle(JSONObject json){
        Article article = null;
        try {
            int id = Integer.parseInt(json.getString("id"));
            int categoryId = Integer.parseInt(json.getString("catid"));
            String typeStr = json.getString("type");
            ArticleType type = ArticleType.TEXT;
            if("photo".equals(typeStr)){
                type = ArticleType.PHOTO;
            }
            if("link".equals(typeStr)){
                type = ArticleType.LINK;
            }
            String title = json.getString("title");
            String thumbUrl = json.getString("thumb");
            String videoThumbUrl = json.getString("video_thumb");
            String desc = json.getString("description");
            String publishTime = json.getString("inputtime");
            String hash = json.getString("updatetime");
            String author = json.getString("author");
            String tag = json.getString("tag");
            String titleColor = json.getString("titleColor");
            String fileName = json.getString("api");
            if(!TextUtils.isEmpty(fileName)){
                fileName = fileName.substring(fileName.indexOf("/")+1);
                fileName = fileName.replace(".json", "");
            }
            
            article = new Article();
            article.setId(id);
            article.setCategoryId(categoryId);
            article.setType(type);
            article.setTitle(title);
            article.setAuthor(author);
            article.setDesc(desc);
            article.setThumbUrl(thumbUrl);
            article.setViedoThumbUrl(videoThumbUrl);
            article.setPublishTime(publishTime);
            article.setHash(hash);
            article.setTag(tag);
            article.setTitleColor(titleColor);
            article.setFileName(fileName);
            if(json.has("subcat"))
                article.setCategoryName(json.getString("subcat"));
            if(json.has("link"))
                article.setLinkUrl(json.getString("link"));
            
            // The news date is the part before the first space, so a value shaped "yyyy-MM-dd
            // HH:mm:ss" gives "yyyy-MM-dd". A publish time without a space leaves the news date
            // unset.
            if(!TextUtils.isEmpty(publishTime)){
                if(publishTime.contains(" ")){
                    String[] strings = publishTime.split(" ");
                    String newsDate = strings[0];
                    article.setNewsDate(newsDate);
                }
            }
        } catch (JSONException e) {
            article = null;
            e.printStackTrace();
        }
        return article;
    }
	
	/**
	 * On success it returns a map with "status" "1" and "url"; otherwise "status" "0" and the
	 * server's "msg". It returns null on empty input or a parse error.
	 */
	public static Map<String, String> getUploadPhotoResult(String content){
		Map<String, String> map = null;
		if(TextUtils.isEmpty(content))
			return null;
		try {
			map = new HashMap<String, String>();
			JSONObject json = new JSONObject(content);
			// "r" must be present and numeric, and any value other than 1 is treated as a failure.
			int r = json.getInt("r");
			if(r == 1){
				map.put("status", "1");
				String url = json.getString("url");
				map.put("url", url);
			}else{
				map.put("status", "0");
				map.put("msg", json.getString("msg"));
			}

		} catch (JSONException e) {
			map = null;
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Parses the top-level "menu" array into Menu objects. A missing "menu" key or a missing
	 * required field in any item makes the whole call return null.
	 */
	public static List<Menu> getMenuList(String content){
		List<Menu> menuList = null;
		if(content==null || content.length() ==0)
			return null;
		
		try {
			menuList = new ArrayList<Menu>();
			JSONObject json = new JSONObject(content);
			JSONArray array = json.getJSONArray("menu");
			int size = array.length();
			
			for(int i = 0; i < size; i++){
				JSONObject item = array.getJSONObject(i);
				
				String name = item.getString("name");
				String api = item.getString("api");
				String typeStr = item.getString("type");
				String color = item.getString("color");
				
				String bannerUrl = null;
				if(item.has("banner")){
					bannerUrl = item.getString("banner");
				}
				
				Menu menu = new Menu();
				menu.setName(name);
				menu.setColor(color);
				menu.setBannerUrl(bannerUrl);
				
				// Each known type string maps to the matching MenuType; an unknown string stays
				// DEFAULT.
				MenuType type = MenuType.DEFAULT;
				if(typeStr.equals("epaper")){
					type = MenuType.EPAPER;
					// Only epaper menus get a fixed base address put in front of api. Other types
					// keep api exactly as received.
					api = "http://app.epaper.example/iPaper/api/newsDate/" + api;
				}else if(typeStr.equals("link")){
					type = MenuType.LINK;
				}else if(typeStr.equals("photo")){
					type = MenuType.PHOTO;
				}else if(typeStr.equals("special")){
					type = MenuType.SPECIAL;
				}else if(typeStr.equals("index")){
					type = MenuType.INDEX;
				}else if(typeStr.equals("video")){
					type = MenuType.VIDEO;
				}
				// The link is set after the type branch so that the epaper prefix is kept.
				menu.setLink(api);
				menu.setType(type);
				
				// Epaper menus never get children, even when "children" is present.
				if(type != MenuType.EPAPER){
				    if(item.has("children")){
	                    List<Menu> childList = new ArrayList<Menu>();
	                    JSONArray childArray = item.getJSONArray("children");
	                    int childSize = childArray.length();
	                    for(int j = 0; j< childSize; j++){
	                        JSONObject childJsonObject = childArray.getJSONObject(j);
	                        String childName = childJsonObject.getString("name");
	                        String childApi = childJsonObject.getString("api");
	                        String childTypeStr = childJsonObject.getString("type");
	                        String childColor = childJsonObject.getString("color");
	                        
	                        String childBannerUrl = null;
	                        if(childJsonObject.has("banner")){
	                            childBannerUrl = childJsonObject.getString("banner");
	                        }
	                        Menu childMenu = new Menu();
	                        childMenu.setName(childName);
	                        childMenu.setLink(childApi);
	                        childMenu.setColor(childColor);
	                        childMenu.setBannerUrl(childBannerUrl);
	                        
	                        MenuType childType = MenuType.DEFAULT;
	                        if(childTypeStr.equals("link")){
	                            childType = MenuType.LINK;
	                        }
	                        childMenu.setType(childType);
	                        childList.add(childMenu);
	                    }
	                    menu.setChildList(childList);
	                }
				}
				menuList.add(menu);
			}
			
		} catch (JSONException e) {
			menuList = null;
			e.printStackTrace();
		}
		return menuList;
	}
	
	/**
	 * Parses the "list" array, and the menu type chooses the item parser. PHOTO items go through
	 * getPhotoArticle. Every other type builds an Article here with an optional tag, title color
	 * and top flag, plus a video thumb for VIDEO only.
	 */
	public static List<Article> getCommonNewsList(String content, MenuType type){
		List<Article> newsList = null;
		if(content==null || content.length() ==0)
			return null;
		try {
			newsList = new ArrayList<Article>();
			JSONObject json = new JSONObject(content);
			JSONArray array = json.getJSONArray("list");
			int size = array.length();
			
			if(type != MenuType.PHOTO){
				for(int i = 0; i < size; i++){
					JSONObject item = array.getJSONObject(i);
					
					int id = Integer.parseInt(item.getString("id"));
					int categoryId = Integer.parseInt(item.getString("catid"));
					String title = item.getString("title");
					String thumbUrl = item.getString("thumb");
					String desc = item.getString("description");
					String publishTime = item.getString("inputtime");
					String author = item.getString("author");
					String fileName = item.getString("api");
					String hash = item.getString("updatetime");
					// Same file-name rule as in getHomePageArticle: the text after the first
					// slash, without ".json".
					if(fileName!=null && fileName.length() > 0){
						fileName = fileName.substring(fileName.indexOf("/")+1);
						fileName = fileName.replace(".json", "");
					}
					
					// Stays null unless the publish time contains a space; in that case it is the
					// date part before the space.
					String newsDate = null;
					ArticleType articleType = ArticleType.TEXT;
					if(item.has("type")){
						String typeStr = item.getString("type");
						if("photo".equals(typeStr)){
							articleType = ArticleType.PHOTO;
						}
						if("link".equals(typeStr)){
                            articleType = ArticleType.LINK;
                        }
					}
					Article article = new Article();
					article.setId(id);
					article.setCategoryId(categoryId);
					article.setTitle(title);
					article.setThumbUrl(thumbUrl);
					article.setDesc(desc);
					article.setPublishTime(publishTime);
					article.setAuthor(author);
					article.setFileName(fileName);
					article.setHash(hash);
                    if(!TextUtils.isEmpty(publishTime)){
                        if(publishTime.contains(" ")){
                            String[] strings = publishTime.split(" ");
                            newsDate = strings[0];
                            
                            article.setNewsDate(newsDate);
                        }
                    }
					article.setType(articleType);
					if(item.has("tag")){
                        String tag = item.getString("tag");
                        article.setTag(tag);
                    }
					if(item.has("titleColor")){
                        String titleColor = item.getString("titleColor");
                        article.setTitleColor(titleColor);
                    }
					// video_thumb is read only for VIDEO menus, even when items of other lists
					// carry it.
					if(type == MenuType.VIDEO && item.has("video_thumb")){
					    String videoThumbUrl = item.getString("video_thumb");
					    article.setViedoThumbUrl(videoThumbUrl);
					}
					
					if(item.has("top")){
                        String top = item.getString("top");
                        // Only the exact string "1" marks a top item. "0", "true" or any other
                        // value gives false.
                        article.setTopNews("1".equals(top));
                    }
						
					newsList.add(article);
				}
				
			}else if(type == MenuType.PHOTO){
				for(int i = 0; i < size; i++){
					JSONObject item = array.getJSONObject(i);
					// A null result from getPhotoArticle is still added to the list.
					PhotoArticle newsItem = getPhotoArticle(item);
					newsList.add(newsItem);
				}
			}
		} catch (JSONException e) {
			newsList = null;
			e.printStackTrace();
		}
		return newsList;
	}
	
	/**
	 * Requires id, catid, title, thumb, image, description and inputtime; "link", "type" and "tag"
	 * are optional. The type defaults to PHOTO rather than TEXT, and only the value "link" changes
	 * it.
	 */
	public static PhotoArticle getPhotoArticle(JSONObject json){
        PhotoArticle article = null;
		try {
			int id = Integer.parseInt(json.getString("id"));
			int categoryId = Integer.parseInt(json.getString("catid"));
			String title = json.getString("title");
			String thumbUrl = json.getString("thumb");
			String imageUrl = json.getString("image");
			String desc = json.getString("description");
			String publishTime = json.getString("inputtime");
			String linkUrl = null;
			if(json.has("link"))
			    linkUrl = json.getString("link");
			ArticleType type = ArticleType.PHOTO;
			if(json.has("type")){
			    String typeStr = json.getString("type");
			    if(typeStr.equals("link")){
			        type = ArticleType.LINK;
			    }
			}

			String newsDate = null;
			article = new PhotoArticle();
			article.setId(id);
			article.setCategoryId(categoryId);
			article.setTitle(title);
			article.setThumbUrl(thumbUrl);
			article.setImageUrl(imageUrl);
			article.setDesc(desc);
			article.setPublishTime(publishTime);
            if(publishTime!=null && publishTime.contains(" ")){
                String[] strings = publishTime.split(" ");
                newsDate = strings[0];
                
                article.setNewsDate(newsDate);
            }
            article.setType(type);
            // The file name is built from the id, so id 42 gives "photo_42". Photo items are not
            // given a name from an "api" path.
            article.setFileName("photo_" + id);
            if(json.has("tag")){
                String tag = json.getString("tag");
                article.setTag(tag);
            }
            article.setLinkUrl(linkUrl);
		} catch (JSONException e) {
			article = null;
			e.printStackTrace();
		}
		return article;
	}
	
	@SuppressLint("SimpleDateFormat")
    public static List<Article> getHeraldArticleList(String content, String newsDate){
		List<Article> articleList = null;
		if(content == null || content.length() <= 0)
			return null;
		try {
			JSONObject json = new JSONObject(content);
			JSONArray array = json.getJSONArray("herald");
			int size = array.length();
			articleList = new ArrayList<Article>();
			
			for(int i = 0; i < size; i++){
				JSONObject item = array.optJSONObject(i);
				Article article = new Article();
				// Each item needs id, title and desc; "time" is optional.
				article.setId(Integer.parseInt(item.getString("id")));
				article.setTitle(item.getString("title"));
				article.setDesc(item.getString("desc"));
				// The file name joins a prefix and the raw id string, so id "7" gives "herald_7".
				article.setFileName("herald_" + item.getString("id"));
				article.setNewsDate(newsDate);
				
				if(item.has("time")){
				    String time = item.getString("time");
				    if(time != null ){
				        // "time" is in epoch seconds. Because publishTime is a long,
				        // 1000*publishTime is computed as a long and gives the milliseconds that
				        // Date expects. The result is then formatted as "yyyy-MM-dd HH:mm" in the
				        // device's default time zone.
				        long publishTime = Long.parseLong(time);
				        Date date = new Date(1000*publishTime);
				        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				        
				        String publishTimeStr = simpleDateFormat.format(date);
				        article.setPublishTime(publishTimeStr);
				    }
				}
				articleList.add(article);
			}
		} catch (JSONException e) {
			articleList = null;
			e.printStackTrace();
		}
		return articleList;
	}
	
	/**
	 * Works like getHeraldArticleList, but it reads "yesterday", uses the "yesterday_" prefix and
	 * sets no publish time.
	 */
	public static List<Article> getYesterdayArticleList(String content, String newsDate){
        List<Article> articleList = null;
        if(content == null || content.length() <= 0)
            return null;
        try {
            JSONObject json = new JSONObject(content);
            JSONArray array = json.getJSONArray("yesterday");
            int size = array.length();
            articleList = new ArrayList<Article>();
            
            for(int i = 0; i < size; i++){
                JSONObject item = array.optJSONObject(i);
                Article article = new Article();
                article.setId(Integer.parseInt(item.getString("id")));
                article.setTitle(item.getString("title"));
                article.setDesc(item.getString("desc"));
                article.setFileName("yesterday_" + item.getString("id"));
                article.setNewsDate(newsDate);
                
                articleList.add(article);
            }
        } catch (JSONException e) {
            articleList = null;
            e.printStackTrace();
        }
        return articleList;
    }
	
	/**
	 * Reads "wholepageAd.list", an object keyed by page number, into InsertAd objects. It returns
	 * null when "wholepageAd" is absent or on a parse error, and an empty list when the list
	 * object has no keys.
	 */
	public static List<InsertAd> getNewspaperWholePageAdList(String content){
		List<InsertAd> insertAdList = null;
		if(content == null || content.length() == 0)
			return null;
		
		try {
			JSONObject json = new JSONObject(content);
			if(json.has("wholepageAd")){
				insertAdList = new ArrayList<InsertAd>();
				
				JSONObject object = json.getJSONObject("wholepageAd");
				JSONObject object2 = object.getJSONObject("list");
				Iterator<?> keys = object2.keys();
				while(keys.hasNext()){
					// The key is the page number, so a key "3" gives pageNum 3.
					String str = (String) keys.next();
					JSONObject jsonObject = object2.getJSONObject(str);
					
					InsertAd insertAd = new InsertAd();
					insertAd.setId(Integer.parseInt(jsonObject.getString("id")));
					insertAd.setImageUrl(jsonObject.getString("img"));
					insertAd.setLinkUrl(jsonObject.getString("link"));
					insertAd.setPageNum(Integer.parseInt(str));
					insertAdList.add(insertAd);
				}
				// The ads are sorted with ComparatorWholePageAd only after every key has been
				// read; an empty list skips the sort.
				if(insertAdList.size() > 0){
					ComparatorWholePageAd cml = new ComparatorWholePageAd();
					Collections.sort(insertAdList, cml);
				}
			}
		} catch (JSONException e) {
			insertAdList = null;
			e.printStackTrace();
		}
		return insertAdList;
	}
	
	/**
	 * Returns the ads for one page from "pageAd.list", where the page number as a string keys an
	 * array. A pageNum below 1, or no entry for that page, gives null rather than an empty list.
	 */
	public static List<ImageAd> getCategoryAdList(String content, int pageNum){
		List<ImageAd> adList = null;
		if(content == null || content.length() == 0 || pageNum < 1)
			return null;
		try {
			JSONObject json = new JSONObject(content);
			if(json.has("pageAd")){
				JSONObject pageAdJsonObject = json.getJSONObject("pageAd");
				JSONObject listJsonObject = pageAdJsonObject.getJSONObject("list");
				// pageNum 2 looks up the key "2".
				String key = String.valueOf(pageNum);
				if( listJsonObject.has(key) ){
					adList = new ArrayList<ImageAd>();
					JSONArray array = listJsonObject.getJSONArray(key);
					int size = array.length();
					for(int i = 0; i < size; i++){
						// Each element must be an object with link, img and id.
						JSONObject item = array.optJSONObject(i);
						String linkUrl = item.getString("link");
						String imageUrl = item.getString("img");
						int id = Integer.parseInt(item.getString("id"));
						
						ImageAd ad = new ImageAd();
						ad.setId(id);
						ad.setImageUrl(imageUrl);
						ad.setLinkUrl(linkUrl);
						adList.add(ad);
					}
				}
			}
		} catch (JSONException e) {
			adList = null;
			e.printStackTrace();
		}
		return adList;
	}
	
	/**
	 * Returns null when content is empty, when "articleTextAd" is absent, or when id, title or
	 * linkUrl is missing.
	 */
	public static TextAd getTextAd(String content){
        TextAd textAd = null;
        if(content!=null && content.length() > 0){
            try {
                JSONObject json = new JSONObject(content);
                if(json.has("articleTextAd")){
                    textAd = new TextAd();
                    JSONObject adObject = json.getJSONObject("articleTextAd");
                    int id = Integer.parseInt(adObject.getString("id"));
                    String title = adObject.getString("title");
                    String linkUrl = adObject.getString("linkUrl");
                    
                    textAd.setId(id);
                    textAd.setTitle(title);
                    textAd.setLinkUrl(linkUrl);
                }
            } catch (JSONException e) {
                textAd = null;
                e.printStackTrace();
            }
        }
        return textAd;
    }
	
	/**
	 * The server's "text" field becomes the ad's title, and imageUrl is also required.
	 */
	public static ListItemAd getListItemAd(String content){
	    ListItemAd textAd = null;
        if(content!=null && content.length() > 0){
            try {
                JSONObject json = new JSONObject(content);
                if(json.has("heraldAd")){
                    textAd = new ListItemAd();
                    JSONObject adObject = json.getJSONObject("heraldAd");
                    
                    int id = Integer.parseInt(adObject.getString("id"));
                    String title = adObject.getString("text");
                    String linkUrl = adObject.getString("linkUrl");
                    String imageUrl = adObject.getString("imageUrl");
                    
                    textAd.setId(id);
                    textAd.setTitle(title);
                    textAd.setLinkUrl(linkUrl);
                    textAd.setImageUrl(imageUrl);
                }
            } catch (JSONException e) {
                textAd = null;
                e.printStackTrace();
            }
        }
        return textAd;
	}
	
	/**
	 * Uses the same field names as getHomeAd (id, imageUrl and linkUrl) but reads them from
	 * "articleAd".
	 */
	public static ImageAd getArticleAd(String content){
		ImageAd imageAd = null;
		if(content!=null && content.length() > 0){
			try {
				JSONObject json = new JSONObject(content);
				if(json.has("articleAd")){
					imageAd = new ImageAd();
					JSONObject adObject = json.getJSONObject("articleAd");
					int id = Integer.parseInt(adObject.getString("id"));
					String imageUrl = adObject.getString("imageUrl");
					String linkUrl = adObject.getString("linkUrl");
					
					imageAd.setId(id);
					imageAd.setImageUrl(imageUrl);
					imageAd.setLinkUrl(linkUrl);
				}
			} catch (JSONException e) {
				imageAd = null;
				e.printStackTrace();
			}
		}
		return imageAd;
	}
	
	/**
	 * Finds the column ad keyed by category name under "columnAd.list". A null category name
	 * returns null before any parsing.
	 */
	public static ImageAd getCommonNewsListAd(String content, String categoryName){
	    if(categoryName == null)
            return null;
	    
		ImageAd ad = null;
		if(content!=null && content.length() > 0){
			try {
				JSONObject json = new JSONObject(content);
				if(json.has("columnAd")){
					JSONObject columnAd = json.getJSONObject("columnAd");
					if(columnAd.has("list")){
						JSONObject list = columnAd.getJSONObject("list");
						ad = getImageAd(list, categoryName);
					}
				}
			} catch (JSONException e) {
				ad = null;
				e.printStackTrace();
			}
		}
		return ad;
	}
	
	/**
	 * Reads the ad under the key name, using the field names "img" and "link" like the page ads,
	 * where getHomeAd, getArticleAd and getInsertAd use "imageUrl" and "linkUrl". It catches its
	 * own JSONException, so the caller's catch only sees errors from reaching the list.
	 */
	public static ImageAd getImageAd(JSONObject jsonObject, String name){
        ImageAd ad = null;
        try {
            if(jsonObject.has(name)){
                JSONObject adObject = jsonObject.getJSONObject(name);
                int id = Integer.parseInt(adObject.getString("id"));
                String imageUrl = adObject.getString("img");
                String linkUrl = adObject.getString("link");
                
                ad = new ImageAd();
                ad.setId(id);
                ad.setImageUrl(imageUrl);
                ad.setLinkUrl(linkUrl);
            }
        } catch (JSONException e) {
            ad = null;
            e.printStackTrace();
        }
        return ad;
    }
	
	/**
	 * pageNum is read with getInt, so it may arrive as a number or as numeric text.
	 */
	public static InsertAd getInsertAd(String content){
		InsertAd insertAd = null;
		if(content!=null && content.length() > 0){
			try {
				JSONObject json = new JSONObject(content);
				if(json.has("insertAd")){
					insertAd = new InsertAd();
					JSONObject adObject = json.getJSONObject("insertAd");
					int id = Integer.parseInt(adObject.getString("id"));
					String imageUrl = adObject.getString("imageUrl");
					String linkUrl = adObject.getString("linkUrl");
					int pageNum = adObject.getInt("pageNum");
					
					insertAd.setId(id);
					insertAd.setImageUrl(imageUrl);
					insertAd.setLinkUrl(linkUrl);
					insertAd.setPageNum(pageNum);
				}
			} catch (JSONException e) {
				insertAd = null;
				e.printStackTrace();
			}
		}
		return insertAd;
	}
	
	/**
	 * Parses the "openingAd_v1" array into OpeningAd objects and picks one image per ad by screen
	 * density. It returns null on empty input, on a missing key or on any JSON error, and an empty
	 * list when the array is empty.
	 */
	public static List<OpeningAd> getOpeningAd(String content, String density){
		if(content==null || content.length() <= 0)
			return null;

		List<OpeningAd> adList = new ArrayList<OpeningAd>();
		// The density is mapped one step down: "xhdpi" uses hdpi, "hdpi" uses mdpi, and "mdpi" and
		// "ldpi" both use ldpi. Any other value, including null, keeps hdpi.
		String dpi = "hdpi";
		if("xhdpi".equals(density)){
            dpi = "hdpi";
        }
		if("hdpi".equals(density)){
			dpi = "mdpi";
		}
		if("mdpi".equals(density)){
			dpi = "ldpi";
		}
		if("ldpi".equals(density)){
			dpi = "ldpi";
		}
		String json = string2Json(content);
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.has("openingAd_v1")){
				JSONArray array = jsonObject.getJSONArray("openingAd_v1");
				int size = array.length();
				for(int i = 0; i < size; i++){
					JSONObject adObject = array.getJSONObject(i);
					
					int id = Integer.parseInt(adObject.getString("id"));
					JSONObject imgObject = adObject.getJSONObject("imgUrl");
					String displayTime = adObject.getString("displayTime");
					// startdate and enddate are epoch seconds; multiplying by 1000 stores them as
					// milliseconds.
					long startTime = Long.parseLong( adObject.getString("startdate") )*1000;
					long endTime = Long.parseLong( adObject.getString("enddate") )*1000;
					
					String imageUrlHDPI = imgObject.getString("hdpi");
					// getString throws when a key is missing, so every ad needs both "hdpi" and
					// the chosen density key. The fallback below applies only when the chosen URL
					// is an empty string.
					String imageUrlOther = imgObject.getString(dpi);
					String imageUrl = imageUrlOther;          // 直接使用对应的分辨率
					if(imageUrl == null || "".equals(imageUrl))
					    imageUrl = imageUrlHDPI;
					
					OpeningAd openingAd = new OpeningAd();
					openingAd.setId(id);
					openingAd.setImageUrl(imageUrl);
					openingAd.setDisplayTime(displayTime);
					openingAd.setStartTime(startTime);
					openingAd.setEndTime(endTime);
					
					adList.add(openingAd);
				}
			}else{
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return adList;
	}

	/**
	 * Returns versionCode, downloadUrl and description as strings. The map is created before the
	 * reads and is not cleared in the catch, so a missing key returns a map with only the fields
	 * read before it: without "description", the map holds versionCode and downloadUrl.
	 */
	public static Map<String, String> getVersionInfo(String content){
		Map<String, String> versionInfo = null;
		if(content==null || content.length() <= 0)
			return null;
		String json = string2Json(content);
		try {
			JSONObject jsonObject = new JSONObject(json);
			versionInfo = new HashMap<String, String>();
			versionInfo.put("versionCode", jsonObject.getString("versionCode"));
			versionInfo.put("downloadUrl", jsonObject.getString("downloadUrl"));
			versionInfo.put("description", jsonObject.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}
	
	/**
	 * Copies "r" and "msg" as strings into "status" and "msg". Both are required, and a missing
	 * one gives null.
	 */
	public static Map<String,String> getInfo(String content){
		Map<String,String> map = null;
		if(content!=null && content.length() > 0){
			String json = string2Json(content);
			try {
				map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject(json);
				map.put("status", jsonObject.getString("r"));
				map.put("msg", jsonObject.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
				map = null;
			}
		}
		return map;
	}
	
	
	
	/**
	 * Here "r" must be an integer, which is turned back into a string for "status", and "msg" is
	 * optional, unlike in getInfo.
	 */
	public static Map<String, String> getRegResult(String content){
		Map<String, String> map = null;
		if(content != null && content.length() > 0){
			String json = string2Json(content);
			try {
				map = new HashMap<String, String>();
				JSONObject jObject = new JSONObject(json);
				map.put("status", String.valueOf(jObject.getInt("r")));
				if(jObject.has("msg"))
					map.put("msg", jObject.getString("msg"));
			} catch (JSONException e) {
				map = null;
				e.printStackTrace();
			}			
		}
		return map;
		
	}
	
	/**
	 * Returns a User when "r" is 1 and the server's "msg" string otherwise, so callers must check
	 * the type of the result. It returns null on empty input or a parse error.
	 */
	public static Object getUserInfo(String content){
		Object obj = null;
		if(TextUtils.isEmpty(content)){
			return null;
		}
		try {
			
			JSONObject jObject = new JSONObject(content);
			int status = jObject.getInt("r");
			if(status == 1){
				User user = new User();
				obj = user;
				
				user.setUserName(jObject.getString("username"));
				user.setEmail(jObject.getString("email"));
				// "t" is in seconds; multiplying by 1000 gives milliseconds.
				long time = jObject.getLong("t");
				time = time * 1000;
				user.setExpires(time); // 毫秒
				user.setSid(jObject.getString("sid"));
				
				// "subs" is required even though only its first entry is read. An empty array
				// leaves the profile fields unset, and "age" must be numeric text.
				JSONArray jArray = jObject.getJSONArray("subs");
				if(jArray.length() > 0){
					JSONObject profileObject = jArray.getJSONObject(0);
					user.setPhone(profileObject.getString("phone"));
					user.setTrueName(profileObject.getString("truename"));
					user.setCompany(profileObject.getString("company"));
					user.setPosition(profileObject.getString("position"));
					user.setIndustry(profileObject.getString("industry"));
					user.setPhotoUrl(profileObject.getString("profile"));
					user.setAge(Integer.parseInt(profileObject.getString("age")));
				}
			}else{
				obj = jObject.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static List<Comment> getCommentList(String content){
		List<Comment> cl = null;
		if(content != null && content.length() > 0){
			String json = string2Json(content);
			cl = new ArrayList<Comment>();
			try {
				JSONArray jArray = new JSONArray(json);
				int length = jArray.length();
				for(int i = 0;  i < length; i++){
					// The cast requires every element to be a JSON object.
					JSONObject jObject = (JSONObject) jArray.opt(i);
					String userName = jObject.getString("username");
					String content2 = jObject.getString("content");					
					String at = jObject.getString("addtime");
					
					// "addtime" is in epoch seconds. It is formatted as "MM-dd HH:mm", without a
					// year, in the default time zone.
					long time = Long.parseLong(at);
					Date date = new Date(time*1000);
					
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					String addTime = sdf.format(date);
					String avatar = null;
                    if(jObject.has("avatar")){
                        avatar = jObject.getString("avatar");
                    }
					
					
					Comment comment = new Comment(userName, content2, addTime, avatar);
					cl.add(comment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return cl;
	}
	
	@SuppressLint("SimpleDateFormat")
    public static Article getArticle(String string){
		Article article = null;
		
		if(string != null && string.length() > 0){
			// The text a\nb becomes a</p><p>b.
			String content = string.replace("\\n", "</p><p>");
			String json = string2Json(content);
			try {
				article = new Article();
				JSONObject jObject = new JSONObject(json) ;
				String articleContent = jObject.getString("content");
				// Makes the content start with an opening paragraph tag and end with a closing
				// one, in either letter case. So "a</p><p>b" becomes "<p>a</p><p>b</p>", and
				// content that already has both tags is left as it is.
				if(!(articleContent.startsWith("<p>") || articleContent.startsWith("<P>")))
					articleContent = "<p>" + articleContent;
				
				if(!(articleContent.endsWith("</p>") || articleContent.endsWith("</P>")))
					articleContent += "</p>";
				
				// "articleid", "content" and "url" are required. author, copyfrom, location, desc,
				// video, audio and thumb are optional.
				article.setId(Integer.parseInt(jObject.getString("articleid")));
				article.setContent(articleContent);
				article.setWebUrl(jObject.getString("url"));
				if(jObject.has("author"))
					article.setAuthor(jObject.getString("author"));
				if(jObject.has("copyfrom"))
					article.setCopyfrom(jObject.getString("copyfrom"));
				if(jObject.has("location"))
					article.setLocation(jObject.getString("location"));
				
				// isNull is true both for a missing key and for an explicit null, so either one
				// skips related articles. An empty array leaves the related list unset.
				if(!jObject.isNull("relations")){
					JSONArray jArray = jObject.getJSONArray("relations");
					int length = jArray.length();	
					if(length > 0){
						List<Article> relatedNewsList = new ArrayList<Article>();
						for(int i = 0; i < length; i++){
							JSONObject json2 = (JSONObject) jArray.opt(i);
							Article article2 = new Article();
							article2.setTitle(json2.getString("title"));
							// Related items use "guid" as the file name and get no id.
							article2.setFileName(json2.getString("guid"));
							
							// inputtime is in seconds and is formatted as "yyyy-MM-dd" in the
							// default time zone.
							long time = Long.parseLong(json2.getString("inputtime"));
							Date date = new Date(time*1000);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							String newsDate = sdf.format(date);
							article2.setNewsDate(newsDate);
							
							ArticleType type = ArticleType.TEXT;
							if(json2.has("type")){
	                            String typeStr = json2.getString("type");
	                            if("photo".equals(typeStr)){
	                                type = ArticleType.PHOTO;
	                            }
	                            if("link".equals(typeStr)){
	                                type = ArticleType.LINK;
	                            }
	                        }
							article2.setType(type);
	
							relatedNewsList.add(article2);				
						}
						article.setRelatedNewsList(relatedNewsList);
					}
				}				
				
				if(jObject.has("desc"))
					article.setIntroduction(jObject.getString("desc"));
				
				if(jObject.has("video"))
					article.setVideoUrl(jObject.getString("video"));
				
				if(jObject.has("audio"))
					article.setAudioUrl(jObject.getString("audio"));
				
				if (jObject.has("thumb")) {
					article.setThumbUrl(jObject.getString("thumb"));
				}
				
			} catch (JSONException e) {
				article = null;
				e.printStackTrace();
			}
		}
		return article;
	}
	
	/**
	 * Parses "dataList" into Newspaper objects in array order and stops at the first entry whose
	 * paperDate equals date, so only the entries before it are returned; a null date reads every
	 * entry. On a JSON error the entries built so far are returned.
	 */
	public static List<Newspaper> getNewspaperList(String content, String date){
		List<Newspaper> npList = null;
		
		if(content != null && content.length() > 0){
			String json = string2Json(content);
			
			try {
				JSONObject jObject = new JSONObject(json);
				if(!jObject.isNull("dataList")){
					npList = new ArrayList<Newspaper>();
					JSONArray jArray = jObject.getJSONArray("dataList");
					int length = jArray.length();
					for(int i = 0; i < length; i++){
						Newspaper np = new Newspaper();
						JSONObject jObject1 = (JSONObject) jArray.opt(i);
						
						// Starts empty so that the cover template below still has a value when
						// paperDate is missing.
						String newsDate = "";
						if(!jObject1.isNull("paperDate")){
							newsDate = jObject1.getString("paperDate");
							// The loop breaks before the date is set, so the matching entry itself
							// is not added.
							if(date != null && newsDate.equals(date))
								break;
							np.setDate(newsDate);
						}
						
						if(!jObject1.isNull("coverUrl"))
							np.setCoverUrl(jObject1.getString("coverUrl"));
						else{
							// Builds a default cover address by filling the "newsDate" placeholder
							// with the date without dashes, so a "yyyy-MM-dd" date becomes
							// "yyyyMMdd". With no paperDate, the placeholder becomes empty.
							String coverUrl = "http://app.epaper.example/download/ipadPaper/newsDate/01_340_half-0.png".replace("newsDate",
								newsDate.replace("-", ""));
							np.setCoverUrl(coverUrl);
						}
							
						
						if(jObject1.has("pageCount"))
							np.setPageCount(Integer.parseInt(jObject1.getString("pageCount")));
						
						npList.add(np);
					}
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}	
            
		}
		
		
		return npList;
	}
	
	/**
	 * Returns the pageCount of the first dataList entry whose paperDate equals targetDate. It
	 * returns 0 when content or targetDate is null, when no entry matches, or on a JSON error.
	 * Unlike the other readers it does not run string2Json, and every entry before the match must
	 * have paperDate.
	 */
	public static int getNewspaperPageCount(String content, String targetDate){
		int pageCount = 0;
		if(content != null && targetDate != null){
			try {
				JSONObject jObject = new JSONObject(content);
				if(!jObject.isNull("dataList")){
					JSONArray jArray = jObject.getJSONArray("dataList");
					int length = jArray.length();
					for(int i = 0; i < length; i++){
						JSONObject jObject1 = (JSONObject) jArray.opt(i);
						String newsDate = jObject1.getString("paperDate");
						if(newsDate.equals(targetDate)){
							pageCount = Integer.parseInt(jObject1.getString("pageCount"));
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pageCount;
	}
	
	/**
	 * Treats each top-level key as a category name whose value is that category's article array.
	 * Each category records its first page and its run of page numbers, and the finished list is
	 * sorted with ComparatorCategory.
	 */
	public static List<Category> getCategoryList2(String content, String newsDate) {
        List<Category> ncList = null;
        
        if(content != null && content.length() > 0){
            String json = string2Json(content);
            // Created before the parse, so on a JSON error the categories built so far are still
            // sorted and returned.
            ncList = new ArrayList<Category>();
            
            try {
                JSONObject jObject = new JSONObject(json);
                Iterator<?> keys = jObject.keys();
                
                while(keys.hasNext()){
                    String name = (String) keys.next();
                    
                    Category nc = new Category();
                    nc.setName(name);
                    
                    String pageNum = "";
                    String temPageNum = "";
                    List<String> pageList = new ArrayList<String>();
                    List<Article> articleList = new ArrayList<Article>();
                    JSONArray jArray = jObject.getJSONArray(name);
                    int length = jArray.length();
                    for(int i = 0; i < length; i++){
                        Article article = new Article();
                        JSONObject jo = (JSONObject)jArray.opt(i);
                        if(jo.has("page_num")){
                            // pageNum is taken only from the first article. If that article lacks
                            // "page_num", pageNum stays empty and the category gets no page list
                            // or cover, even when later articles have pages.
                            if(i == 0)
                            	pageNum = jo.getString("page_num");
                            // A page is added only when it differs from the previous one, so
                            // repeated pages in a row collapse: pages 1,1,2,2,1 give [1,2,1].
                            if(!temPageNum.equals(jo.getString("page_num"))){
                                temPageNum = jo.getString("page_num");
                                pageList.add(temPageNum);
                            }
                            article.setPageNum(jo.getString("page_num"));
                        }
                        article.setFileName(jo.getString("id"));
                        article.setNewsDate(newsDate);
                        article.setTitle(jo.getString("title"));
                        String desc = jo.getString("desc");
                        // Removes every whitespace character, including the spaces between words.
                        desc = desc.replaceAll("\\s*", "");
                        article.setDesc(desc);
                        if(jo.has("hash"))
                        	article.setHash(jo.getString("hash"));
                        if(jo.has("type")){
                            // The type is set only when "type" is present; otherwise Article keeps
                            // its own default.
                            ArticleType type = ArticleType.TEXT;
                            String typeStr = jo.getString("type");
                            if("photo".equals(typeStr)){
                                type = ArticleType.PHOTO;
                            }
                            if("link".equals(typeStr)){
                                type = ArticleType.LINK;
                            }
                            article.setType(type);
                        }
                        if(jo.has("tag"))
                            article.setTag(jo.getString("tag"));
                        if(jo.has("titleColor"))
                            article.setTitleColor(jo.getString("titleColor"));
                        
                        articleList.add(article);
                    }
                    nc.setArticleList(articleList);
                    if( !"".equals(pageNum) ){
                        nc.setPageList(pageList);
                        nc.setPageNum(pageNum);
                        // The cover address fills the date placeholder with the date without
                        // dashes and the page placeholder with the first page number; a null
                        // newsDate would fail here.
                        String coverUrl = "http://app.epaper.example/download/ipadPaper/newsDate/pageNum_340.png".replace("newsDate",
                                newsDate.replace("-", ""));
                        coverUrl = coverUrl.replace("pageNum", pageNum);
                        nc.setCoverUrl(coverUrl);
                    }
                    ncList.add(nc);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            } 
            
            // The sort runs after the try block, so it also covers a partly filled list.
            if(ncList != null && ncList.size() > 0){
		        ComparatorCategory cml = new ComparatorCategory();
		        Collections.sort(ncList, cml);
            }
        }
        
        return ncList;
    }
	
	/**
	 * Reads categories from the "data" array in order, each with a name and a type. "link"
	 * categories carry only a url. Other categories are built from their "list" articles, with the
	 * same page and article rules as getCategoryList2.
	 */
	public static List<Category> getCategoryList1(String content, String newsDate) {
        List<Category> ncList = null;
        
        if(content != null && content.length() > 0){
            String json = string2Json(content);
            ncList = new ArrayList<Category>();
            
            try {
                JSONObject jObject = new JSONObject(json);
                JSONArray array = jObject.getJSONArray("data");
                int categoryCount = array.length();
                
                for(int i = 0; i < categoryCount; i++){
                    JSONObject categoryJSONObject = array.getJSONObject(i);
                    String name = categoryJSONObject.getString("name");
                    
                    Category nc = new Category();
                    nc.setName(name);
                    String type = categoryJSONObject.getString("type");
                    MenuType menuType = MenuType.DEFAULT;
                    // Categories other than link must have a "list" array.
                    if(!"link".equals(type)){
                        String pageNum = "";
                        String temPageNum = "";
                        List<String> pageList = new ArrayList<String>();
                        List<Article> articleList = new ArrayList<Article>();
                        JSONArray articleArray = categoryJSONObject.getJSONArray("list");
                        int length = articleArray.length();
                        for(int j = 0; j < length; j++){
                            Article article = new Article();
                            JSONObject jo = articleArray.getJSONObject(j);
                            if(jo.has("page_num")){
                                if(j == 0)
                                    pageNum = jo.getString("page_num");
                                if(!temPageNum.equals(jo.getString("page_num"))){
                                    temPageNum = jo.getString("page_num");
                                    pageList.add(temPageNum);
                                }
                                article.setPageNum(jo.getString("page_num"));
                            }
                            article.setFileName(jo.getString("id"));
                            article.setNewsDate(newsDate);
                            article.setTitle(jo.getString("title"));
                            String desc = jo.getString("desc");
                            desc = desc.replaceAll("\\s*", "");
                            article.setDesc(desc);
                            if(jo.has("hash"))
                                article.setHash(jo.getString("hash"));
                            if(jo.has("type")){
                                ArticleType articleType = ArticleType.TEXT;
                                String typeStr = jo.getString("type");
                                if("photo".equals(typeStr)){
                                    articleType = ArticleType.PHOTO;
                                }
                                if("link".equals(typeStr)){
                                    articleType = ArticleType.LINK;
                                }
                                article.setType(articleType);
                            }
                            if(jo.has("tag"))
                                article.setTag(jo.getString("tag"));
                            if(jo.has("titleColor"))
                                article.setTitleColor(jo.getString("titleColor"));
                            
                            articleList.add(article);
                        }
                        nc.setArticleList(articleList);
                        
                        if( !"".equals(pageNum) ){
                            nc.setPageList(pageList);
                            nc.setPageNum(pageNum);
                            String coverUrl = "http://app.epaper.example/download/ipadPaper/newsDate/pageNum_340.png".replace("newsDate",
                                    newsDate.replace("-", ""));
                            coverUrl = coverUrl.replace("pageNum", pageNum);
                            nc.setCoverUrl(coverUrl);
                        }else{
                            // Categories with no first page number get the page number "99", as
                            // link categories do below. One fixed category name also gets a fixed
                            // column cover.
                            nc.setPageNum("99");
                            if("昨日回放".equals(name)){
                                nc.setCoverUrl("http://app.epaper.example/download/epaper/column_yesterday.png");
                            }
                        }
                        
                    }else{
                        menuType = MenuType.LINK;
                        String link = categoryJSONObject.getString("url");
                        nc.setLink(link);
                        nc.setPageNum("99");
                    }
                    // menuType stays DEFAULT unless the category is a link.
                    nc.setMenuType(menuType);
                    ncList.add(nc);
                    
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            } 
            
            if(ncList != null && ncList.size() > 0){
		        ComparatorCategory cml = new ComparatorCategory();
		        Collections.sort(ncList, cml);
            }
        }
        
        return ncList;
    }
	
	/**
	 * Parses search results from "list". Photo items become PhotoArticle objects with an optional
	 * image. A non-null author overrides every item's author, and "author" is read only when the
	 * parameter is null.
	 */
	public static List<Article> getNewsSearchList(String content, String author){
		List<Article> newsSearchList = null;
		if(content != null && content.length() > 0){
			String json = string2Json(content);
			newsSearchList = new ArrayList<Article>();
			
			try {
				JSONObject jObject = new JSONObject(json);
				JSONArray jArray = jObject.getJSONArray("list");
				int size = jArray.length();
				for(int i = 0; i < size; i++){
					JSONObject item = jArray.getJSONObject(i);
					
					ArticleType articleType = ArticleType.TEXT;
					if(item.has("type")){
                        String typeStr = item.getString("type");
                        if("photo".equals(typeStr)){
                            articleType = ArticleType.PHOTO;
                        }
                        if("link".equals(typeStr)){
                            articleType = ArticleType.LINK;
                        }
                    }
					int id = Integer.parseInt(item.getString("id"));
                    int catId = Integer.parseInt(item.getString("catid"));
					String title = item.getString("title");
					String newsDate = item.getString("issuedate");
					String authorStr = author;
					if(author == null)
					    authorStr = item.getString("author");
					
					String desc = null;
					// The description comes from "desc", then from "description"; if neither is
					// present it stays null.
					if(item.has("desc")){
						desc = item.getString("desc");
					}else if(item.has("description")){
					    desc = item.getString("description");
					}
					// "pagename" is required even when "catname" is present and replaces it.
					String category = item.getString("pagename");
					if(item.has("catname"))
					    category = item.getString("catname");
					
					// Same file-name rule as the list parsers: "news/5.json" becomes "5", and an
					// empty api gives a null file name.
					String fileName = item.getString("api");
					if(fileName != null && fileName.length() > 0){
						fileName = fileName.substring(fileName.indexOf("/")+1);
						if(fileName.contains(".json"))
							fileName = fileName.replace(".json", "");
					}else{
						fileName = null;
					}
					
					String tag = null;
					
					Article newsItem = null;
					if(articleType == ArticleType.PHOTO){
						newsItem = new PhotoArticle();
						if(item.has("image"))
						    ((PhotoArticle)newsItem).setImageUrl(item.getString("image"));
					}else{
						newsItem = new Article();
					}
					newsItem.setId(id);
					newsItem.setFileName(fileName);
					newsItem.setNewsDate(newsDate);
					newsItem.setTitle(title);
					newsItem.setDesc(desc);
					newsItem.setAuthor(authorStr);
					newsItem.setCategoryId(catId);
					newsItem.setCategoryName(category);
					newsItem.setType(articleType);
					if(item.has("tag")){
						tag = item.getString("tag");
						newsItem.setTag(tag);
					}
					if(item.has("thumb")){
                        newsItem.setThumbUrl(item.getString("thumb"));
                    }
					if(item.has("link")){
                        newsItem.setLinkUrl(item.getString("link"));
                    }
					newsSearchList.add(newsItem);
				}
			} catch (JSONException e) {
				newsSearchList = null;
				e.printStackTrace();
			}
		}
		return newsSearchList;
	}

	/**
	 * Lists the top-level key names in the order they appear in the text. It uses Gson's streaming
	 * JsonReader, so the values are skipped without being built, and one fixed name is left out.
	 */
	public static List<String> getCategoryNamesList(String content){
		List<String> namesList = null;
		if(content != null && content.length() > 0){
			String json = string2Json(content);
			namesList = new ArrayList<String>();
			JsonReader reader = new JsonReader(new StringReader(json));
			try {
				reader.beginObject();
				while(reader.hasNext()){
					String name = reader.nextName();
					if(!"广告".equals(name))
					    namesList.add(name);
					// skipValue must run for every name, including the excluded one. Otherwise the
					// next call to nextName would find a value where it expects a name.
					reader.skipValue();
				}
				reader.endObject();
			} catch (IOException e) {
				// Gson reports malformed text as an IOException, so in that case the names read so
				// far are returned.
				e.printStackTrace();
			}
		}
		return namesList;
	}
	
}

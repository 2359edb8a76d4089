/*
 * The reading endpoints, part of the backend stand-in: search by keyword, author and tag, the lists
 * of a special and its columns, an article's detail by id (text or album), comments (listed and posted) and
 * the read and share counts. The articles are the digital newspaper's (NewspaperRoutes: one issue a day, the
 * last PAPER_DAYS days), newest first, each with catid 48 (数字报) and its page's name as its tag; a list pages
 * them PAGE_SIZE at a time. The albums are ALBUMS below. Comments are kept per article (newspaperid, catid) for
 * the run, newest first.
 */
package server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the reading endpoints from articles that articles() builds anew on every call, counting
 * back from today over the paper's days. Every lookup by id therefore scans the whole generated
 * list, and no article is ever stored. Comments and counts are kept only in static maps, so they
 * are gone when the process ends.
 */
public class ArticleRoutes {

	/** A page of a list: the screens take a shorter page as the last one. */
	static final int PAGE_SIZE = 20;
	/** The catid of the paper's articles. */
	static final String CATID = "48";
	static final String CATNAME = "数字报";
	/** The author of the paper's articles, as NewspaperRoutes.article writes it. */
	static final String AUTHOR = "本报记者";
	/** Albums: id, title, then picture captions. */
	static final String[][] ALBUMS = {
			{ "900001", "城市夜景", "外滩的灯光", "陆家嘴天际线", "南京路步行街", "黄浦江游船" },
			{ "900002", "春耕时节", "田间播种", "插秧", "灌溉" } };
	/** The catid of the albums. */
	static final String ALBUM_CATID = "60";

	/** newspaperid/catid -> comments {username, content, addtime, avatar}, newest first */
	private static final Map<String, List<Map<String, String>>> COMMENTS = new LinkedHashMap<String, List<Map<String, String>>>();
	/** "view" or "forward" + id -> count */
	private static final Map<String, Integer> COUNTS = new LinkedHashMap<String, Integer>();

	/** One article of the paper: its date, page and number. */
	static class Item {
		Date date;
		int page;
		int n;

		int id() {
			return NewspaperRoutes.articleId(date, page, n);
		}

		String pageName() {
			return NewspaperRoutes.PAGE_NAMES[(page - 1) % NewspaperRoutes.PAGE_NAMES.length];
		}

		String title() {
			return NewspaperRoutes.title(date, page, n);
		}

		String desc() {
			return title() + "的摘要";
		}
	}

	/** A test on an article: which of them a list holds. */
	interface Filter {
		boolean holds(Item item);
	}

	static void register(File dataDir) {
		// Search (JsonUtil.getNewsSearchList): the articles whose title or summary holds the keywords.
		BackendServer.ROUTES.put("/search", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				final String keywords = request.param("keywords");
				return list(request, new Filter() {
					@Override
					public boolean holds(Item item) {
						return keywords != null && keywords.trim().length() > 0
								&& (item.title().contains(keywords.trim()) || item.desc().contains(keywords.trim()));
					}
				});
			}
		});
		// AuthorsArticle: the articles of one author ("name").
		BackendServer.ROUTES.put("/search/author", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				final String name = request.param("name");
				return list(request, new Filter() {
					@Override
					public boolean holds(Item item) {
						// Ignores the item and tests only the name. A request for AUTHOR gets
						// every generated article, and any other name gets an empty list.
						return AUTHOR.equals(name);
					}
				});
			}
		});
		// TagsArticle: the articles of one tag.
		BackendServer.ROUTES.put("/search/listByTag", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				final String tag = request.param("tag");
				return list(request, new Filter() {
					@Override
					public boolean holds(Item item) {
						return item.pageName().equals(tag);
					}
				});
			}
		});
		// Special and ColumnsNews (a special's link, or its column's): the articles of the topic "zt", a page name.
		BackendServer.ROUTES.put("/zhuanti/list", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				final String topic = request.param("zt");
				return list(request, new Filter() {
					@Override
					public boolean holds(Item item) {
						return item.pageName().equals(topic);
					}
				});
			}
		});
		// ContentTest, Album (LiveUrlBuilder): an article's detail by id ("id", "catid"); text articles in the
		// form JsonParser.parseTextArticle reads (the body with its related articles: NewspaperRoutes.article),
		// albums in the form of parseAlbumArticle, the KingV columns' articles as StockRoutes.article, those of the
		// accounts' collections, comments and messages as AccountRoutes.article. An unknown id: {}.
		BackendServer.ROUTES.put("/news/getDetailByCatid", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String id = request.param("id");
				for (String[] album : ALBUMS) {
					if (album[0].equals(id)) {
						return album(album);
					}
				}
				Item item = find(id);
				if (item == null) {
					String article = StockRoutes.article(id) != null ? StockRoutes.article(id) : AccountRoutes.article(id);
					return article != null ? article : "{}";
				}
				String body = NewspaperRoutes.article(item.date, id);
				String day = new SimpleDateFormat("yyyy-MM-dd").format(item.date);
				return body.substring(0, body.length() - 1) + ",\"title\":"
						+ Routes.quote(item.title()) + ",\"catid\":" + CATID
						+ ",\"catname\":" + Routes.quote(CATNAME) + ",\"newsDate\":" + Routes.quote(day) + ",\"tag\":"
						+ Routes.quote(item.pageName()) + ",\"shareUrl\":\"https://m.newspaper.example/epaper/"
						+ day.replace("-", "") + "/" + id + ".html\"}";
			}
		});
		// An article's comments (JsonUtil.getCommentList): a bare array, newest first, paged by "page".
		BackendServer.ROUTES.put("/comment/getList", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				List<Map<String, String>> comments = comments(request);
				int page = page(request);
				StringBuilder json = new StringBuilder("[");
				synchronized (COMMENTS) {
					for (int i = (page - 1) * PAGE_SIZE; i < Math.min(comments.size(), page * PAGE_SIZE); i++) {
						Map<String, String> comment = comments.get(i);
						json.append(json.length() > 1 ? "," : "").append("{\"username\":")
								.append(Routes.quote(comment.get("username"))).append(",\"content\":")
								.append(Routes.quote(comment.get("content"))).append(",\"addtime\":")
								.append(Routes.quote(comment.get("addtime")));
						if (comment.get("avatar") != null) {
							json.append(",\"avatar\":").append(Routes.quote(comment.get("avatar")));
						}
						json.append('}');
					}
				}
				return json.append(']').toString();
			}
		});
		// Posting a comment (JsonUtil.getInfo: {"r", "msg"}). A reader who sends no sid posts under the name he
		// gives; one who sends a sid posts as that user (and the article joins his posts, /user/MyPosts), and an
		// unknown or expired sid is refused with r 6. An empty comment or no article is refused.
		BackendServer.ROUTES.put("/comment/add", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String content = request.param("content");
				String articleId = request.param("newspaperid");
				String userName = request.param("username");
				if (content == null || content.trim().length() == 0) {
					return "{\"r\":0,\"msg\":\"评论内容不能为空\"}";
				} else if (articleId == null || !articleId.matches("\\d+")) {
					return "{\"r\":0,\"msg\":\"文章不存在\"}";
				}
				String sid = request.param("sid");
				String user = null;
				if (sid != null && sid.length() > 0) {
					user = AccountRoutes.userOfSid(sid);
					if (user == null) {
						return "{\"r\":6,\"msg\":\"登录已过期，请重新登录\"}";
					}
					userName = user;
				}
				if (userName == null || userName.trim().length() == 0) {
					return "{\"r\":0,\"msg\":\"缺少用户名\"}";
				}
				Map<String, String> comment = new LinkedHashMap<String, String>();
				comment.put("username", userName);
				comment.put("content", content.trim());
				comment.put("addtime", String.valueOf(System.currentTimeMillis() / 1000L));
				List<Map<String, String>> comments = comments(request);
				synchronized (COMMENTS) {
					// The comment goes into memory only: it is never written anywhere and lasts
					// for this process alone.
					comments.add(0, comment);
				}
				if (user != null) {
					Item item = find(articleId);
					Map<String, String> post = new LinkedHashMap<String, String>();
					post.put("id", articleId);
					post.put("catid", catid(request));
					post.put("title", item != null ? item.title() : "");
					post.put("newsDate", item != null ? new SimpleDateFormat("yyyy-MM-dd").format(item.date) : "");
					post.put("commentContent", content.trim());
					post.put("publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
					AccountRoutes.addItem("post", user, post);
				}
				return "{\"r\":1,\"msg\":\"发表成功\"}";
			}
		});
		// The read and share counts (PublicFunction.articleViewStat / articleShareStat, ArticleTracker).
		BackendServer.ROUTES.put("/article/view", count("view"));
		BackendServer.ROUTES.put("/article/forward", count("forward"));
	}

	/**
	 * Fills in what a list shows of an article the stand-in holds (a collected one, AccountRoutes): its title,
	 * date, category, author and summary, where the item lacks them.
	 */
	static void describe(Map<String, String> item) {
		String id = item.get("id");
		for (String[] album : ALBUMS) {
			if (album[0].equals(id)) {
				putMissing(item, "title", album[1]);
				putMissing(item, "catid", ALBUM_CATID);
				return;
			}
		}
		Item article = find(id);
		if (article != null) {
			putMissing(item, "title", article.title());
			putMissing(item, "newsDate", new SimpleDateFormat("yyyy-MM-dd").format(article.date));
			putMissing(item, "publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(article.date));
			putMissing(item, "catid", CATID);
			putMissing(item, "catname", CATNAME);
			putMissing(item, "author", AUTHOR);
			putMissing(item, "description", article.desc());
		}
	}

	private static void putMissing(Map<String, String> item, String key, String value) {
		String old = item.get(key);
		if (old == null || old.length() == 0 || old.equals("0")) {
			item.put(key, value);
		}
	}

	private static BackendServer.Route count(final String kind) {
		return new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String id = request.param("id");
				if (id == null || !id.matches("\\d+")) {
					return "{\"r\":0,\"msg\":\"缺少文章\"}";
				}
				synchronized (COUNTS) {
					Integer count = COUNTS.get(kind + id);
					// Each count starts at 1 on the first call for an id in this process and is
					// never stored. The id is not checked against any article, so any run of
					// digits gets a count.
					COUNTS.put(kind + id, count == null ? 1 : count + 1);
					return "{\"r\":1,\"count\":" + COUNTS.get(kind + id) + "}";
				}
			}
		};
	}

	/** The paper's articles, newest issue first, page by page. */
	static List<Item> articles() {
		List<Item> items = new ArrayList<Item>();
		Calendar day = NewspaperRoutes.startOfToday();
		for (int d = 0; d < Routes.PAPER_DAYS; d++) {
			for (int page = 1; page <= Routes.PAGE_COUNT; page++) {
				for (int n = 1; n <= NewspaperRoutes.ARTICLES; n++) {
					Item item = new Item();
					item.date = day.getTime();
					item.page = page;
					item.n = n;
					items.add(item);
				}
			}
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		return items;
	}

	static Item find(String id) {
		for (Item item : articles()) {
			if (String.valueOf(item.id()).equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** A page ("page", from 1) of the articles the filter holds: {"list": [...]} as getNewsSearchList reads it. */
	static String list(BackendServer.Request request, Filter filter) {
		int page = page(request);
		int index = 0;
		StringBuilder json = new StringBuilder("{\"list\":[");
		boolean first = true;
		for (Item item : articles()) {
			if (!filter.holds(item)) {
				continue;
			}
			if (index >= (page - 1) * PAGE_SIZE && index < page * PAGE_SIZE) {
				String paper = new SimpleDateFormat("yyyyMMdd").format(item.date);
				json.append(first ? "" : ",").append("{\"id\":\"").append(item.id()).append("\",\"catid\":\"").append(CATID)
						.append("\",\"title\":").append(Routes.quote(item.title())).append(",\"issuedate\":\"")
						.append(new SimpleDateFormat("yyyy-MM-dd").format(item.date)).append("\",\"author\":")
						.append(Routes.quote(AUTHOR)).append(",\"desc\":").append(Routes.quote(item.desc()))
						.append(",\"pagename\":").append(Routes.quote(item.pageName())).append(",\"api\":\"").append(paper)
						.append('/').append(item.id()).append(".json\",\"tag\":").append(Routes.quote(item.pageName()))
						.append(",\"type\":\"text\"}");
				first = false;
			}
			index++;
		}
		return json.append("]}").toString();
	}

	/** An album in the form JsonParser.parseAlbumArticle reads ("data" with "items"). */
	static String album(String[] album) {
		StringBuilder items = new StringBuilder();
		for (int i = 2; i < album.length; i++) {
			items.append(i == 2 ? "" : ",").append("{\"title\":\"https://res.newspaper.example/album/").append(album[0])
					.append('/').append(i - 1).append(".jpg\",\"caption\":").append(Routes.quote(album[i])).append('}');
		}
		return "{\"error_code\":1,\"data\":{\"id\":" + album[0] + ",\"catid\":" + ALBUM_CATID + ",\"title\":"
				+ Routes.quote(album[1]) + ",\"shareUrl\":\"https://m.newspaper.example/album/" + album[0]
				+ ".html\",\"caption\":" + Routes.quote(album[1]) + ",\"items\":[" + items + "]}}";
	}

	private static List<Map<String, String>> comments(BackendServer.Request request) {
		String key = request.param("newspaperid") + "/" + catid(request);
		synchronized (COMMENTS) {
			List<Map<String, String>> comments = COMMENTS.get(key);
			if (comments == null) {
				comments = new ArrayList<Map<String, String>>();
				COMMENTS.put(key, comments);
			}
			return comments;
		}
	}

	/** The catid of a request; none is 0, as CommentList sends an article without one. */
	private static String catid(BackendServer.Request request) {
		String catid = request.param("catid");
		return catid == null || catid.length() == 0 ? "0" : catid;
	}

	private static int page(BackendServer.Request request) {
		try {
			return Math.max(1, Integer.parseInt(request.param("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}

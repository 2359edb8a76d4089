/*
 * The digital newspaper's endpoints, part of the backend stand-in: an issue's pages (its categories,
 * each with its articles), an article's body, a page as PDF and the issue's ads. The issues are those of the
 * paper list (Routes: one a day, the last PAPER_DAYS days); each has PAGE_COUNT pages of ARTICLES articles.
 * An article's id (and file name) is yyMMdd * 1000 + page * 10 + n. A date or a name the list does not hold
 * is not found, as a missing issue is on the real server.
 */
package server;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewspaperRoutes {

	static final String[] PAGE_NAMES = { "头版", "时论", "时局", "国际", "金融", "财经", "产业公司", "科技" };
	static final int ARTICLES = 3;

	static void register(File dataDir) {
		// An issue's pages, in the form JsonUtil.getCategoryList1 reads: MenuList.getPaperUrl() of the newer menu
		// (res.*/json/ipadPaper/<yyyyMMdd>/pageList.json) and the older menu's epaper api
		// (app.*/iPaper/api/<yyyyMMdd>/ + its api, epaper.json). /iPaper/api/<yyyyMMdd>/<fileName>.json is an article's body
		// (JsonUtil.getArticle), as DownloadArticleThread and the reader fetch it.
		BackendServer.Route issue = new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String[] parts = request.path.split("/");
				if (parts.length != 5 || !parts[4].endsWith(".json")) {
					return null;
				}
				Date date = issueDate(parts[3]);
				String name = parts[4].substring(0, parts[4].length() - ".json".length());
				if (date == null) {
					return null;
				} else if (name.equals("pageList") || name.equals("epaper")) {
					return pages(date);
				} else if (parts[1].equals("iPaper")) {
					return article(date, name);
				}
				return null;
			}
		};
		BackendServer.ROUTES.put("/json/ipadPaper/*", issue);
		BackendServer.ROUTES.put("/iPaper/api/*", issue);
		// A page as PDF (PDFReaderActivity: the page's preview .../<yyyyMMdd>/<NN>_340.png as .../<NN>.pdf).
		// Other files under the path (covers, page previews) are images: the placeholder.
		BackendServer.ROUTES.put("/download/ipadPaper/*", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String[] parts = request.path.split("/");
				if (parts.length != 5 || !parts[4].matches("\\d\\d\\.pdf")) {
					return null;
				}
				Date date = issueDate(parts[3]);
				int page = Integer.parseInt(parts[4].substring(0, 2));
				if (date == null || page < 1 || page > Routes.PAGE_COUNT) {
					return null;
				}
				return pdf("Page " + parts[4].substring(0, 2) + " of " + new SimpleDateFormat("yyyy-MM-dd").format(date));
			}
		});
		// The ads of an issue ("date" yyyy-MM-dd), in the forms JsonParser and JsonUtil read: a whole-page ad before
		// page 3, an insert ad before page 5, an image ad under the first article, an image and a text ad at the
		// foot of every article (the older screens' articleAd, articleTextAd) and an opening ad.
		// An issue the list does not hold has none.
		BackendServer.ROUTES.put("/ad/getEpaperAd", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String day = request.param("date");
				Date date = day == null ? null : issueDate(day.replace("-", ""));
				if (date == null) {
					return "{}";
				}
				String paper = new SimpleDateFormat("yyyyMMdd").format(date);
				String ad = "https://res.paper.example/download/ad/" + paper;
				String link = "https://m.newspaper.example/ad/";
				long today = startOfToday().getTimeInMillis() / 1000L;
				return "{\"wholepageAd\":{\"list\":{\"3\":{\"id\":\"301\",\"img\":\"" + ad + "/wholepage_3.png\",\"link\":\""
						+ link + "301\"}}},"
						+ "\"insertAd\":{\"id\":\"401\",\"imageUrl\":\"" + ad + "/insert.png\",\"linkUrl\":\"" + link
						+ "401\",\"pageNum\":5,\"viewUrls\":[\"https://api.paper.example/ad/adView?id=401\"],"
						+ "\"clickUrls\":[\"https://api.paper.example/ad/adClick?id=401\"]},"
						+ "\"articleImageAd\":{\"list\":{\"" + articleId(date, 1, 1) + "\":[{\"id\":\"501\",\"img\":\"" + ad
						+ "/article.png\",\"link\":\"" + link + "501\"}]}},"
						+ "\"articleAd\":{\"id\":\"801\",\"imageUrl\":\"" + ad + "/article_bottom.png\",\"linkUrl\":\"" + link
						+ "801\"},"
						+ "\"articleTextAd\":{\"id\":\"601\",\"title\":\"" + paper + " 数字报订阅\",\"linkUrl\":\"" + link
						+ "601\"},"
						+ "\"openingAd_v1\":[{\"id\":\"701\",\"displayTime\":\"3\",\"startdate\":\"" + today
						+ "\",\"enddate\":\"" + (today + 24 * 3600) + "\",\"imgUrl\":{\"hdpi\":\"" + ad
						+ "/opening_hdpi.png\",\"mdpi\":\"" + ad + "/opening_mdpi.png\",\"ldpi\":\"" + ad
						+ "/opening_ldpi.png\"}}]}";
			}
		});
	}

	/** The issue of a yyyyMMdd date if the paper list holds it (today and the PAPER_DAYS - 1 days before), else null. */
	static Date issueDate(String paper) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date date;
		try {
			date = paper.length() == 8 ? format.parse(paper) : null;
		} catch (ParseException e) {
			return null;
		}
		Calendar first = startOfToday();
		Calendar tomorrow = startOfToday();
		first.add(Calendar.DAY_OF_MONTH, 1 - Routes.PAPER_DAYS);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return date != null && !date.before(first.getTime()) && date.before(tomorrow.getTime()) ? date : null;
	}

	static Calendar startOfToday() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	static int articleId(Date date, int page, int n) {
		return Integer.parseInt(new SimpleDateFormat("yyMMdd").format(date)) * 1000 + page * 10 + n;
	}

	static String title(Date date, int page, int n) {
		return new SimpleDateFormat("M月d日").format(date) + PAGE_NAMES[(page - 1) % PAGE_NAMES.length] + "第" + n + "篇";
	}

	/** {"data": [{"name", "type", "list": [{"id", "contentId", "title", "desc", "page_num", "hash", "type"}]}]} */
	static String pages(Date date) {
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int page = 1; page <= Routes.PAGE_COUNT; page++) {
			String pageNum = (page < 10 ? "0" : "") + page;
			json.append(page == 1 ? "" : ",").append("{\"name\":\"").append(PAGE_NAMES[(page - 1) % PAGE_NAMES.length])
					.append("\",\"type\":\"default\",\"list\":[");
			for (int n = 1; n <= ARTICLES; n++) {
				int id = articleId(date, page, n);
				json.append(n == 1 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"contentId\":\"").append(id)
						.append("\",\"title\":\"").append(title(date, page, n)).append("\",\"desc\":\"")
						.append(title(date, page, n)).append("的摘要\",\"page_num\":\"").append(pageNum)
						.append("\",\"hash\":\"").append(Integer.toHexString(id)).append("\",\"type\":\"text\"}");
			}
			json.append("]}");
		}
		return json.append("]}").toString();
	}

	/**
	 * An article of the issue, by file name (its id), in the form JsonUtil.getArticle reads, with the other
	 * articles of its page as related ones (the first of a page has a picture in its body); null for a name the
	 * issue does not hold.
	 */
	static String article(Date date, String name) {
		for (int page = 1; page <= Routes.PAGE_COUNT; page++) {
			for (int n = 1; n <= ARTICLES; n++) {
				int id = articleId(date, page, n);
				if (name.equals(String.valueOf(id))) {
					String title = title(date, page, n);
					// related: the other articles of its page ("guid" is the file name, "inputtime" in seconds)
					StringBuilder relations = new StringBuilder();
					for (int other = 1; other <= ARTICLES; other++) {
						if (other != n) {
							relations.append(relations.length() == 0 ? "" : ",").append("{\"title\":\"")
									.append(title(date, page, other)).append("\",\"guid\":\"")
									.append(articleId(date, page, other)).append("\",\"inputtime\":\"")
									.append(date.getTime() / 1000L).append("\",\"type\":\"text\"}");
						}
					}
					return "{\"articleid\":\"" + id + "\",\"url\":\"https://m.newspaper.example/epaper/"
							+ new SimpleDateFormat("yyyyMMdd").format(date) + "/" + id + ".html\",\"author\":\"本报记者\","
							+ "\"copyfrom\":\"数字报\",\"location\":\"北京\",\"desc\":\"" + title + "的摘要\","
							+ "\"content\":\"" + (n == 1 ? "<img src=\\\"https://res.newspaper.example/upload/" + id + ".jpg\\\" />" : "")
							+ title + "的正文。\\n" + PAGE_NAMES[(page - 1) % PAGE_NAMES.length]
							+ "第" + n + "篇。\",\"relations\":[" + relations + "]}";
				}
			}
		}
		return null;
	}

	/** A PDF of one page that shows the text (ASCII), with its cross-reference table. */
	static String pdf(String text) {
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				null,
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		String stream = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET";
		objects[3] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString();
	}
}

/*
 * Shares an item through ShareSDK, either through the one-key share panel or straight to one named
 * platform. Both paths first turn the item into a four-element array of title, text, url and image
 * with contentOf, then initialise the SDK and pass those values on. The panel path uses the
 * context held by the shared instance, while the direct path takes its own context.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.LiveArticle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享（ShareSDK）：分享面板，或直接分享到某个平台
 */
public class ShareManager {

	/**
	 * 用户确认分享时回调
	 */
	public interface ShareCallback {
		void onConfirm();
	}

	private static ShareManager instance = new ShareManager();

	private Context context;

	public static ShareManager getInstance() {
		return instance;
	}

	public static ShareManager getInstance(Context context) {
		// Every caller shares this one instance, so the last context given here is the one the
		// panel share uses.
		instance.context = context;
		return instance;
	}

	/**
	 * 分享的标题、描述、链接和图片
	 */
	private static String[] contentOf(Object item, String link) {
		String title = null;
		String text = null;
		String url = null;
		String image = null;
		// LinkArticle is tested before Article, so an item matching both is read as a LinkArticle.
		// Any other non-null item yields only a title, taken from toString().
		if (item instanceof LinkArticle) {
			LinkArticle article = (LinkArticle) item;
			title = article.getTitle();
			text = article.getSummary();
			url = article.getLink();
			image = article.getIcon();
		} else if (item instanceof Article) {
			Article article = (Article) item;
			title = article.getTitle();
			text = article.getDescription();
			url = article.getShareUrl() != null ? article.getShareUrl() : article.getWebUrl();
			image = article.getThumbUrl();
		} else if (item instanceof LiveArticle) {
			LiveArticle article = (LiveArticle) item;
			title = article.getTitle();
			text = article.getDescription();
			// A LiveArticle carries no image, so the image slot stays null.
			url = article.getShareUrl();
		} else if (item != null) {
			title = item.toString();
		}
		// a web page's share names its own link; the caller's link stands in when it names none
		if (link != null && link.startsWith("http") && (url == null || !(item instanceof LinkArticle))) {
			// For example, a LinkArticle with its own link keeps it, while an Article's share url
			// is replaced by any caller link that begins with http.
			url = link;
		}
		// A missing text falls back to the title, so an item known only through toString() shares
		// that string as both title and text.
		return new String[]{title, text == null ? title : text, url, image};
	}

	/**
	 * 打开分享面板
	 */
	public void share(Object item, ShareType type, String link) {
		String[] content = contentOf(item, link);
		// The panel needs the instance context, so getInstance(Context) must have run before this
		// is called.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(content[0]);
		oks.setText(content[1]);
		oks.setUrl(content[2]);
		oks.setImageUrl(content[3]);
		oks.setSilent(false);
		oks.show(context);
	}

	/**
	 * 直接分享到名为platformName的平台；withImage为false时不带图片
	 */
	public void share(Context context, Object item, String platformName, boolean withImage) {
		// No caller link is passed, so the item's own url is always the one shared.
		String[] content = contentOf(item, null);
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// An unknown platform name ends the call without sharing and without any error.
		if (platform == null) {
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(content[0]);
		params.setText(content[1]);
		params.setUrl(content[2]);
		// With withImage false the image url is left out, even when the item has one.
		params.setImageUrl(withImage ? content[3] : null);
		platform.share(params);
	}
}

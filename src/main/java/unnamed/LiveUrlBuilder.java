/*
 * Builds the article detail request address and checks phone numbers and ID numbers. All methods
 * are static and keep no state. The ID check first matches the form, then checks the final digit
 * for 18-character numbers.
 */
package unnamed;

import com.qualaza.epaper.object.Article;

import java.util.regex.Pattern;

/**
 * 文章详情的地址，以及输入内容（手机号、身份证号）的校验
 */
public class LiveUrlBuilder {

	private static final String DETAIL_URL = "https://api.news.example/news/getDetailByCatid";

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern ID_CARD = Pattern.compile("^\\d{15}$|^\\d{17}[\\dXx]$");

	/**
	 * 文章（图集、直播、文字）详情的地址：按文章id和栏目id
	 */
	public static String build(Article article) {
		String id = article.getArticleId();
		// A blank string id falls back to the numeric id.
		if (isEmpty(id)) {
			id = String.valueOf(article.getId());
		}
		return DETAIL_URL + "?id=" + id + "&catid=" + article.getCatId();
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * 11位手机号
	 */
	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE.matcher(text.trim()).matches();
	}

	/**
	 * 15位或18位身份证号，18位时校验最后一位校验码
	 */
	public static boolean isIdCardNumber(String text) {
		if (text == null || !ID_CARD.matcher(text.trim()).matches()) {
			return false;
		}
		String id = text.trim().toUpperCase();
		// A 15-digit number passes on its form alone; it has no check character.
		if (id.length() == 15) {
			return true;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		char[] codes = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		// Each of the first 17 digits is multiplied by its weight and summed, and sum % 11 selects
		// the expected last character, e.g. a remainder of 2 requires 'X'. The earlier toUpperCase
		// makes a lowercase 'x' match.
		return codes[sum % 11] == id.charAt(17);
	}
}

package com.qualaza.epaper.listener;

/**
 * 基金开户各步骤的回调接口
 */
public interface FundAccountApplyListener {

	/**
	 * 记录一项开户信息 (a step hands on a value the user entered)
	 * 
	 * @param key
	 *            开户信息的名称, e.g. "identityNo"
	 * @param value
	 *            开户信息的值
	 */
	public void onApplyFailure(String key, String value);

	/**
	 * 一步完成, 进入下一步
	 * 
	 * @param tag
	 *            下一步的fragment的tag
	 * @param position
	 *            下一步的序号
	 */
	public void onApplyResult(String tag, int position);
}

/*
 * Hands an alias to JPush through a lazily created singleton; only beans flagged as alias actions
 * whose action is ACTION_SET reach JPush, and every other request is ignored.
 */
package com.example.mytt.testpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * 别名/标签设置：action 为 ACTION_SET 且 isAliasAction 时把 alias 交给 JPush
 */
public class TagAliasOperatorHelper {
	public static final int ACTION_SET = 2;

	private static TagAliasOperatorHelper mInstance;

	public static TagAliasOperatorHelper getInstance() {
		if (mInstance == null) {
			synchronized (TagAliasOperatorHelper.class) {
				if (mInstance == null) {
					mInstance = new TagAliasOperatorHelper();
				}
			}
		}
		return mInstance;
	}

	/**
	 * sequence goes straight to JPush so the caller can match the result callback to this request.
	 */
	public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
		if (tagAliasBean == null || !tagAliasBean.isAliasAction) {
			return;
		}
		if (tagAliasBean.action == ACTION_SET) {
			Log.e("TagAliasOperatorHelper", "设置别名：" + tagAliasBean.alias);
			JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
		}
	}

	public static class TagAliasBean {
		public int action;
		public String alias;
		public boolean isAliasAction;
	}
}

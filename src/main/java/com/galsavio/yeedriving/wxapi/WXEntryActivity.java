package com.galsavio.yeedriving.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调入口，位于包名下的wxapi包中
 */
public class WXEntryActivity extends WXCallbackActivity {
}

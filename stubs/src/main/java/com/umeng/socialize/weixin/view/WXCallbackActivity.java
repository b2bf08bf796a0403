/* Stand-in for the Umeng share SDK (WXCallbackActivity): the share service is not rebuilt; a plain Activity. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

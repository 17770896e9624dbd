package com.tencent.tmgp.sccq.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

/**
 * 微信回调接口会回调该Activity，在包名根目录下新建wxapi文件夹并建立 WXEntryActivity 类，继承自com.tencent.msdk.weixin.BaseWXEntryActivity ：
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}

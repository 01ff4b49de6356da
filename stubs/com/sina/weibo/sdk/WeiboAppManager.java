/* Stand-in for the Weibo SDK's WeiboAppManager (not served): the app only declares a field of it. */
package com.sina.weibo.sdk;

public class WeiboAppManager {
}

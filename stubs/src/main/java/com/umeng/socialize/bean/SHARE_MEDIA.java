// Stand-in for the share SDK (no registry here serves it): the platforms that UMengShare offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

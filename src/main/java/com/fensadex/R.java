package com.fensadex;

// 资源字符串常量类
// 用于存储应用名称等字符串资源
public final class R {

    public static final class string {
        private string() {
        }

        // 应用名称字符串资源ID
        public static final int app_name = 2131558450;
    }

}

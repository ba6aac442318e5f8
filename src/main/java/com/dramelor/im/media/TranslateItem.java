package com.dramelor.im.media;

/**
 * 用于翻译的bean对象,保存原文和译文
 */
class TranslateItem {
    /**
     * One segment between stripped tags, paired with its translated text.
     */
    String text;//原文
    String translation;//译文
}

package com.dramelor.section.center.adapter;

/**
 * 询盘/报价详情页里声明的辅助对象，详情页没有使用它的任何成员
 */
public class EnquiryListAdapter {

}

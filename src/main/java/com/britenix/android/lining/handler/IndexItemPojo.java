package com.britenix.android.lining.handler;

/**
 * 首页专题中的一项. Only a list type of ClothesListForListViewActivity, which keeps its items as
 * IndexItemBean; no member is read.
 */
public class IndexItemPojo {
}
